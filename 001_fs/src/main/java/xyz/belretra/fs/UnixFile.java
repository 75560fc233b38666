package xyz.belretra.fs;

import java.util.Date;

/**
 * A file with what lstat and the Unix calls tell of it.
 */
public interface UnixFile extends File {
    @Override
    UnixFile getCanonical();

    @Override
    UnixFile getAbsolute();

    @Override
    UnixFile getParent();

    @Override
    UnixFile getChild( String name );

    /**
     * @return lstat of the file, or null when it does not exist
     */
    UnixFileStat getFileStat();

    Date getCreateDate();

    Date getAccessDate();

    boolean isSymbolicLink();

    String readLink();

    UnixFile resolveLink();

    boolean isFifo();

    boolean isCharDevice();

    boolean isBlockDevice();

    boolean isRegularFile();

    boolean isSocket();

    int getMode();

    void setMode( int mode );

    boolean isUserRead();

    boolean isUserWrite();

    boolean isUserExec();

    boolean isGroupRead();

    boolean isGroupWrite();

    boolean isGroupExec();

    boolean isOtherRead();

    boolean isOtherWrite();

    boolean isOtherExec();

    void setUserRead( boolean read );

    void setUserWrite( boolean write );

    void setUserExec( boolean exec );

    void setGroupRead( boolean value );

    void setGroupWrite( boolean value );

    void setGroupExec( boolean value );

    void setOtherRead( boolean value );

    void setOtherWrite( boolean value );

    void setOtherExec( boolean value );

    int getUID();

    void setUID( int uid );

    int getGID();

    void setGID( int gid );

    void setOwner( int uid, int gid );

    /**
     * @return the name of the file's type, e.g. "Directory"
     */
    String getType();

    void mkdir( int mode );

    void mkdirs( int mode );
}
