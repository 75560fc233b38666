/*
 * Checks how UnixFile and UnixPath handle path text. The tests cover splitting a path into
 * components, getting its parent and children, folding "." and ".." into canonical form, root and
 * top-level parents, and resolving a symbolic link's target from the link's own folder. Relative
 * paths are made absolute against the working directory that UnixFileIO.getcwd reports.
 */
package xyz.belretra.fs.unix;

import static org.junit.Assert.*;
import static xyz.belretra.fs.unix.UnixFileBasicTest.unix;

import org.junit.Test;

import xyz.belretra.fs.UnixFile;
import xyz.belretra.fs.UnixPath;
import xyz.belretra.unix.libc.UnixFileIO;

public class UnixPathTest {
    @Test
    public void pathHandlingOfUnixFile(){
        UnixFile file = unix("/A/B/./C/../D");
        assertTrue(file.isAbsolute());
        assertFalse(file.isRoot());
        assertEquals("/A/B/./C/../D", file.getPath());
        // Components keep "." and ".." exactly as written; only getCanonical folds them.
        assertArrayEquals(new String[]{"A", "B", ".", "C", "..", "D"}, file.getComponents());
        assertEquals("D", file.getName());
        // Trace: A, B, ., C, .., D; the "." is dropped, the ".." removes C, and D stays, giving
        // /A/B/D.
        assertEquals("/A/B/D", file.getCanonical().getPath());
        // The parent only drops the last component, so "." and ".." stay in it.
        assertEquals("/A/B/./C/..", file.getParent().getPath());
        assertEquals("/A/B/./C/../D/e/f", file.getChild("e/f").getPath());
        assertTrue(unix("/").isRoot());
        assertEquals(file, file.clone());
        assertTrue(unix("/A/B").compareTo(unix("/A/C")) < 0);

        UnixFile relative = unix("x//y/");
        assertFalse(relative.isAbsolute());
        // Repeated and trailing slashes are dropped when the path is stored, so "x//y/" becomes
        // "x/y".
        assertEquals("x/y", relative.getPath());
        assertEquals(new UnixFileIO().getcwd()+"/x/y", relative.getAbsolute().getPath());
    }

    @Test
    public void canonicalTakesAwayDotDot(){
        assertEquals("/A", new UnixPath("/A/B/C/../..").getCanonical().toString());
        // For an absolute path, a ".." at the root has nothing above it and stays at "/".
        assertEquals("/", new UnixPath("/../..").getCanonical().toString());
        // For a relative path, a ".." with nothing left to cancel is kept: "a" cancels the first
        // "..", and the second remains, giving "../b".
        assertEquals("../b", new UnixPath("a/../../b").getCanonical().toString());
        assertEquals("../..", new UnixPath("../..").getCanonical().toString());
    }

    @Test
    public void rootAndItsParent(){
        // The root has no components, an empty name and no parent.
        assertArrayEquals(new String[0], unix("/").getComponents());
        assertEquals("", unix("/").getName());
        assertNull(unix("/").getParent());
        assertEquals("/", unix("/a").getParent().getPath());
        assertTrue(unix("/a").getParent().isRoot());
        // A one-component relative path has no parent, while "/a" has the root as its parent.
        assertNull(unix("a").getParent());
        assertEquals("a", unix("a/b").getParent().getPath());
    }

    @Test
    public void relativeLinkTargetIsTakenFromTheLinkFolder(){
        UnixPath cwd = new UnixPath("/home/u");
        // A relative target is joined to the link's folder /a/b and then folded, giving /a/c/d.
        assertEquals("/a/c/d", new UnixPath("/a/b/link").resolveLink(new UnixPath("../c/./d"), cwd).toString());
        // A relative link path is first placed under cwd, so the folder is /home/u/x.
        assertEquals("/home/u/x/t", new UnixPath("x/link").resolveLink(new UnixPath("t"), cwd).toString());
        assertEquals("/home/u/t", new UnixPath("link").resolveLink(new UnixPath("t"), cwd).toString());
        // An absolute target ignores the link's folder.
        assertEquals("/t", new UnixPath("/a/link").resolveLink(new UnixPath("/t"), cwd).toString());
        assertNull(new UnixPath("/a/link").resolveLink(null, cwd));
    }
}
