package xyz.belretra.fs;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.List;

import xyz.belretra.common.Reciver;

/**
 * A file or folder, the API shared by the file classes.
 */
public interface File extends Path {
    /**
     * @return a file of the same path
     */
    File clone();

    FileSystem getFileSystem();

    /**
     * @return the path without "." and ".." sequences
     */
    File getCanonical();

    File getAbsolute();

    boolean isAbsolute();

    boolean isRoot();

    /**
     * @return the folder holding this file, or null
     */
    File getParent();

    File getChild( String name );

    boolean isDirectory();

    boolean isFile();

    boolean isExists();

    /**
     * @return the files of this folder, without "." and ".."
     */
    List<File> listFiles();

    Date getModifyDate();

    void setModifyDate( Date modifyDate );

    long getLength();

    String[] getComponents();

    String getName();

    InputStream openRead();

    OutputStream openWrite();

    OutputStream openAppend();

    RandomAccessFile openReadWrite( OpenMode mode );

    /**
     * @return this file and every file below it, following symbolic links
     */
    Iterable<File> walk();

    Iterable<File> walk( VisitOptions opts );

    boolean isReadable();

    void setReadable( boolean readable );

    void setReadable( boolean readable, boolean ownerOnly );

    boolean isWritable();

    void setWritable( boolean writable );

    void setWritable( boolean writable, boolean ownerOnly );

    boolean isExecutable();

    void setExecutable( boolean executable );

    void setExecutable( boolean executable, boolean ownerOnly );

    /**
     * Deletes this file or the whole tree below it, without following symbolic links.
     */
    void delete();

    /**
     * @param deleted gets each removed entry, the deepest first
     */
    void delete( Reciver<File> deleted );

    void delete( Reciver<File> deleted, VisitOptions opts );

    void mkdir();

    void mkdirs();

    void renameTo( File file );
}
