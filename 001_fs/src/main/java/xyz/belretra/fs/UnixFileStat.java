package xyz.belretra.fs;

/**
 * What lstat tells of a file. Times are whole seconds since the epoch.
 */
public interface UnixFileStat {
    long getSize();
    int getMode();
    long getINO();
    int getNlink();
    int getUID();
    int getGID();
    long getAccessTime();
    long getModifyTime();
    long getCreateTime();
    long getBlocks();
    long getBlockSize();
    long getDev();
    long getRDev();
    int getMajor( long dev );
    int getMinor( long dev );
}
