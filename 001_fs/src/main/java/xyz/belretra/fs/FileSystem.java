package xyz.belretra.fs;

/**
 * The file system a file belongs to.
 */
public interface FileSystem {
}
