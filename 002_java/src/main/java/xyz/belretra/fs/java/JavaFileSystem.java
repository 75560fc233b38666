package xyz.belretra.fs.java;

import xyz.belretra.fs.FileSystem;

/**
 * The file system of {@link JavaFile}, the one java.io.File sees.
 */
public class JavaFileSystem implements FileSystem {
}
