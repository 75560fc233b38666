package xyz.belretra.fs;

/**
 * A path, ordered by its string form.
 */
public interface Path extends Comparable<Path> {
    /**
     * @return the path string, e.g. <code>/etc/apache2</code>
     */
    String getPath();
}
