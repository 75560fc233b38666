package xyz.belretra.fs;

/**
 * Base of the file classes: two files are equal when their path strings are.
 */
public abstract class AbstractFile implements File {
    @Override
    public abstract File clone();

    @Override
    public boolean equals( Object obj ){
        if( !(obj instanceof File) )return false;
        String path = getPath();
        String other = ((File)obj).getPath();
        return path==null ? other==null : path.equals(other);
    }

    @Override
    public int hashCode(){
        String path = getPath();
        return path==null ? 0 : path.hashCode();
    }
}
