/*
 * Checks JavaFile against a temporary folder. The tests cover path operations, the parent chain up
 * to RootJavaFile, and equality with a UnixFileBasic for the same path text. They also cover
 * queries and permission setters, the stream open modes, mkdir and mkdirs on folders that already
 * exist, and renameTo. The unix helper builds a UnixFileBasic with a config from empty Properties,
 * for comparisons across the two classes.
 */
package xyz.belretra.fs.java;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.belretra.fs.File;
import xyz.belretra.fs.OpenMode;
import xyz.belretra.fs.unix.PropertiesUnixFileConfig;
import xyz.belretra.fs.unix.UnixFileBasic;
import xyz.belretra.fs.unix.UnixFileSystem;
import xyz.belretra.unix.libc.UnixFileIO;

public class JavaFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static UnixFileBasic unix( String path ){
        return new UnixFileBasic(new UnixFileSystem(), new PropertiesUnixFileConfig(new UnixFileIO(), new Properties()), path);
    }

    private String path( String name ){
        return tmp.getRoot()+"/"+name;
    }

    @Test
    public void pathHandling() throws Exception {
        JavaFile file = new JavaFile(path("a/../b"));
        assertTrue(file.isAbsolute());
        assertFalse(file.isRoot());
        assertEquals(path("a/../b"), file.getPath());
        // getPath keeps "a/../b" as given, while the canonical form folds it to b.
        assertEquals(path("b"), file.getCanonical().getPath());
        assertEquals("b", file.getName());
        assertEquals(path("a/../b/c"), file.getChild("c").getPath());
        // The leading slash is cut off before the split, so no empty first component is expected.
        assertArrayEquals((tmp.getRoot().getPath().substring(1)+"/a/../b").split("/"), file.getComponents());
        assertTrue(file.getFileSystem() instanceof JavaFileSystem);

        File top = file;
        while( top.getParent()!=RootJavaFile.get() )top = top.getParent();
        assertEquals("/", top.getPath());
        assertTrue(top.isRoot());
        RootJavaFile root = RootJavaFile.get();
        // Expects exactly one root, "/", which is what listRoots returns on a system with a single
        // root.
        assertEquals(Collections.singletonList(new JavaFile("/")), root.listFiles());
        assertTrue(root.isRoot() && root.isDirectory() && root.isExists() && !root.isFile());
        assertNull(root.getParent());

        JavaFile relative = new JavaFile("rel");
        assertFalse(relative.isAbsolute());
        // A relative one-component path has no parent, while absolute chains end at RootJavaFile.
        assertNull(relative.getParent());
        // getAbsolute resolves against the user.dir system property.
        assertEquals(System.getProperty("user.dir")+"/rel", relative.getAbsolute().getPath());

        assertTrue(new JavaFile("/a").compareTo(new JavaFile("/b")) < 0);
        assertEquals(file, file.clone());
        assertEquals(file.hashCode(), file.clone().hashCode());
        // Equality must hold in both directions across the two classes for the same path text.
        assertEquals(file, unix(path("a/../b")));
        assertEquals(unix(path("a/../b")), file);
        // path("b") is not equal even though it names the same canonical file; the text of the
        // path must match.
        assertNotEquals(file, new JavaFile(path("b")));
        assertNotEquals(file, root);
    }

    @Test
    public void queries() throws Exception {
        JavaFile dir = new JavaFile(tmp.newFolder("d"));
        JavaFile file = dir.getChild("f");
        Files.write(file.getFile().toPath(), "abc".getBytes());
        assertTrue(dir.isDirectory() && !dir.isFile() && dir.isExists());
        assertTrue(file.isFile() && !file.isDirectory());
        assertFalse(dir.getChild("missing").isExists());
        assertEquals(Collections.singletonList(file), dir.listFiles());
        assertEquals(3, file.getLength());
        file.setModifyDate(new Date(1500000000000L));
        assertEquals(new Date(1500000000000L), file.getModifyDate());

        // The expected -wx-wx-wx shows that false as the second argument applies the change to
        // owner, group and others alike.
        file.setReadable(false, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
        assertEquals("-wx-wx-wx", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.getFile().toPath())));
        // The one-argument forms change only the owner bits: owner becomes r--, and group and
        // others keep -wx.
        file.setReadable(true);
        file.setWritable(false);
        file.setExecutable(false);
        assertEquals("r---wx-wx", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.getFile().toPath())));
        assertTrue(file.isReadable() && file.isWritable() && file.isExecutable());
    }

    @Test
    public void streams() throws Exception {
        JavaFile file = new JavaFile(path("f"));
        // openWrite writes "abc", then openAppend adds "de" at the end, giving "abcde".
        try( OutputStream out = file.openWrite() ){ out.write("abc".getBytes()); }
        try( OutputStream out = file.openAppend() ){ out.write("de".getBytes()); }
        try( RandomAccessFile raf = file.openReadWrite(OpenMode.ReadWrite) ){
            raf.seek(1);
            // Offset 1 overwrites b, so the content becomes "aXcde".
            raf.write('X');
        }
        try( InputStream in = file.openRead() ){
            // Scanner.next reads up to whitespace, and the file has none, so it returns the whole
            // content.
            assertEquals("aXcde", new Scanner(in).next());
        }
    }

    @Test
    public void folders() throws Exception {
        JavaFile dir = new JavaFile(path("d"));
        dir.mkdir();
        assertTrue(dir.isDirectory());
        JavaFile deep = new JavaFile(path("a/b/c"));
        deep.mkdirs();
        assertTrue(deep.isDirectory());
        try{
            dir.mkdir();
            fail();
        }catch( Error expected ){}
        try{
            deep.mkdirs();
            fail();
        }catch( Error expected ){}
    }

    @Test
    public void renameTo() throws Exception {
        JavaFile file = new JavaFile(tmp.newFile("old"));
        // renameTo changes the path held by this JavaFile, so later calls see the new name.
        file.renameTo(new JavaFile(path("new")));
        assertEquals(path("new"), file.getPath());
        assertTrue(file.isExists());
        // The target may be a UnixFileBasic instead of a JavaFile.
        file.renameTo(unix(path("unix")));
        assertEquals(path("unix"), file.getPath());
        assertTrue(file.isExists());
        // After two moves, neither earlier name exists on disk.
        assertFalse(new java.io.File(path("old")).exists() || new java.io.File(path("new")).exists());
    }
}
