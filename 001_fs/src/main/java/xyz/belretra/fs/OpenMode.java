package xyz.belretra.fs;

/**
 * How {@link File#openReadWrite(OpenMode)} opens a file.
 */
public enum OpenMode {
    Read,
    ReadWrite,
    ReadWriteSync,
    ReadWriteSyncMeta
}
