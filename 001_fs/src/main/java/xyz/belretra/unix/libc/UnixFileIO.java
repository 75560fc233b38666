package xyz.belretra.unix.libc;

import java.io.IOError;
import java.io.IOException;

import jnr.posix.POSIX;
import jnr.posix.POSIXFactory;

/**
 * The Unix file system calls, made through jnr-posix. Every failed call throws a
 * RuntimeException naming the call, the system's error text and the path.
 */
public class UnixFileIO {
    private final POSIX posix = POSIXFactory.getNativePOSIX();

    private void check( int rc, String call, String path ){
        if( rc<0 ){
            throw new RuntimeException(
                "native error calling "+call+": "+posix.strerror(posix.errno())+" "+path);
        }
    }

    public String getcwd(){
        return posix.getcwd();
    }

    /**
     * jnr-posix has no readdir, so the folder is read through java.io.File.
     * @param path folder
     * @return the names in the folder, or null when it cannot be read
     */
    public String[] readdir( String path ){
        return new java.io.File(path).list();
    }

    /**
     * @param path file
     * @return stat of the file itself, not of a link's target
     */
    public FileStat lstat( String path ){
        final jnr.posix.FileStat st = posix.allocateStat();
        check(posix.lstat(path, st), "lstat", path);
        return new FileStat() {
            @Override public long getSize(){ return st.st_size(); }
            @Override public int getMode(){ return st.mode(); }
            @Override public long getINO(){ return st.ino(); }
            @Override public int getNlink(){ return st.nlink(); }
            @Override public int getUID(){ return st.uid(); }
            @Override public int getGID(){ return st.gid(); }
            @Override public long getAccessTime(){ return st.atime(); }
            @Override public long getModifyTime(){ return st.mtime(); }
            @Override public long getCreateTime(){ return st.ctime(); }
            @Override public long getBlocks(){ return st.blocks(); }
            @Override public long getBlockSize(){ return st.blockSize(); }
            @Override public long getDev(){ return st.dev(); }
            @Override public long getRDev(){ return st.rdev(); }

            // Linux dev_t as glibc decodes it
            @Override public int getMajor( long dev ){
                return (int)(((dev & 0x00000000000fff00L) >>> 8) | ((dev & 0xfffff00000000000L) >>> 32));
            }

            @Override public int getMinor( long dev ){
                return (int)((dev & 0x00000000000000ffL) | ((dev & 0x00000ffffff00000L) >>> 12));
            }
        };
    }

    /**
     * @param path file
     * @return the link's text, or null when the path is not a symbolic link
     */
    public String readlink( String path ){
        try{
            return posix.readlink(path);
        }catch( IOException ex ){
            throw new IOError(ex);
        }
    }

    public void chmod( String path, int mode ){
        check(posix.chmod(path, mode), "chmod", path);
    }

    public void chown( String path, int uid, int gid ){
        check(posix.chown(path, uid, gid), "chown", path);
    }

    public void mkdir( String path, int mode ){
        check(posix.mkdir(path, mode), "mkdir", path);
    }

    public void rmdir( String path ){
        check(posix.rmdir(path), "rmdir", path);
    }

    public void unlink( String path ){
        check(posix.unlink(path), "unlink", path);
    }

    public void rename( String from, String to ){
        check(posix.rename(from, to), "rename", from+" -> "+to);
    }
}
