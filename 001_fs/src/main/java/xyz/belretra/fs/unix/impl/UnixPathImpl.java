package xyz.belretra.fs.unix.impl;

import xyz.belretra.fs.UnixPath;

/**
 * The path that UnixFileBasic creates.
 */
public class UnixPathImpl extends UnixPath {
    public UnixPathImpl( String path ){
        super(path);
    }

    /**
     * @param parent parent path
     * @param child child path, its components follow the parent's
     */
    public UnixPathImpl( UnixPath parent, String child ){
        super(append(parent, new UnixPath(child).getComponents()));
    }
}
