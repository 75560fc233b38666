package xyz.belretra.fs.unix;

import xyz.belretra.fs.FileSystem;

/**
 * The Unix file system, which {@link UnixFileBasic} belongs to.
 */
public class UnixFileSystem implements FileSystem {
}
