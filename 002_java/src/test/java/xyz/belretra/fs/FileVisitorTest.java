/*
 * Runs the same walk and delete checks against both File classes, using the JUnit Parameterized
 * runner; the kind string picks which class file() builds. Before each test, a tree is built in a
 * temporary folder with three symbolic links: one looping back up to t, one to the folder ext
 * outside t, and one dangling. names turns results into paths relative to tmp and checks each
 * entry's position against its folder's: walks must list folders first, deletes must report
 * contents first.
 */
package xyz.belretra.fs;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import xyz.belretra.fs.java.JavaFile;
import xyz.belretra.fs.unix.PropertiesUnixFileConfig;
import xyz.belretra.fs.unix.UnixFileBasic;
import xyz.belretra.fs.unix.UnixFileSystem;
import xyz.belretra.unix.libc.UnixFileIO;

/** Walk and delete, for UnixFileBasic and for JavaFile. */
@RunWith(Parameterized.class)
public class FileVisitorTest {
    @Parameters(name = "{0}")
    public static Object[] kinds(){
        // Each string gives one run of every test, and it shows in the test name through "{0}".
        return new Object[]{ "UnixFileBasic", "JavaFile" };
    }

    @Parameter
    public String kind;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file( String name ){
        String path = tmp.getRoot()+"/"+name;
        if( kind.equals("JavaFile") )return new JavaFile(path);
        // Each call builds a new UnixFileSystem and a config from empty Properties.
        return new UnixFileBasic(new UnixFileSystem(), new PropertiesUnixFileConfig(new UnixFileIO(), new Properties()), path);
    }

    /** t/a/b/f, t/a/up a link back to t, t/link a link to the folder ext outside t, t/gone a dangling link. */
    @Before
    public void tree() throws Exception {
        tmp.newFolder("t", "a", "b");
        tmp.newFile("t/a/b/f");
        tmp.newFolder("ext");
        tmp.newFile("ext/g");
        Files.createSymbolicLink(Paths.get(tmp.getRoot()+"/t/link"), Paths.get(tmp.getRoot()+"/ext"));
        // The target ".." is resolved from t/a, so up points back at t and makes a cycle.
        Files.createSymbolicLink(Paths.get(tmp.getRoot()+"/t/a/up"), Paths.get(".."));
        // Nothing named missing is ever created, so gone dangles.
        Files.createSymbolicLink(Paths.get(tmp.getRoot()+"/t/gone"), Paths.get("missing"));
    }

    /** The names below tmp, each checked to come after (or, reversed, before) its folder. */
    private List<String> names( Iterable<File> files, boolean foldersFirst ){
        List<String> names = new ArrayList<String>();
        // The +1 also strips the slash after the tmp root, so entries read like "t/a".
        for( File f : files )names.add(f.getPath().substring(tmp.getRoot().getPath().length()+1));
        for( String name : names ){
            // Example: for "t/a/b" the parent name is "t/a". For "t", lastIndexOf gives -1,
            // clamped to 0, so the parent name is "". That is never listed, so the order check is
            // skipped.
            int parent = names.indexOf(name.substring(0, Math.max(name.lastIndexOf('/'), 0)));
            // The whole list is the failure message; with foldersFirst true, the folder's index
            // must be the smaller one.
            if( parent>=0 )assertEquals(names.toString(), foldersFirst, parent<names.indexOf(name));
        }
        return names;
    }

    private static TreeSet<String> set( String... names ){
        return new TreeSet<String>(Arrays.asList(names));
    }

    @Test
    public void walk(){
        // Nothing under t/a/up is expected, so the looping link is listed but not entered.
        // t/link/g is expected, so the link to ext is followed. gone is listed even though its
        // target is missing.
        TreeSet<String> all = set("t", "t/a", "t/a/b", "t/a/b/f", "t/a/up", "t/gone", "t/link", "t/link/g");
        assertEquals(all, new TreeSet<String>(names(file("t").walk(), true)));
        // Null options must give the same result as the walk without arguments.
        assertEquals(all, new TreeSet<String>(names(file("t").walk(null), true)));
        all.remove("t/link/g");
        // With VisitOptions(false), t/link/g must not appear, so the walk does not go through
        // t/link into ext.
        assertEquals(all, new TreeSet<String>(names(file("t").walk(new VisitOptions(false)), true)));
    }

    @Test
    public void delete(){
        final List<File> deleted = new ArrayList<File>();
        file("t").delete(new xyz.belretra.common.Reciver<File>() {
            @Override
            public void recive( File value ){
                deleted.add(value);
            }
        });
        // Reversed order: each entry must be reported before its folder.
        List<String> names = names(deleted, false);
        // ext/g is not reported, so t/link is removed as a link and what it points to is not
        // touched.
        assertEquals(set("t", "t/a", "t/a/b", "t/a/b/f", "t/a/up", "t/gone", "t/link"), new TreeSet<String>(names));
        assertEquals("t", names.get(names.size()-1));
        assertFalse(Files.exists(Paths.get(tmp.getRoot()+"/t")));
        // The link's target survives the deletion of t.
        assertTrue(Files.exists(Paths.get(tmp.getRoot()+"/ext/g")));
        file("ext").delete();
        assertFalse(Files.exists(Paths.get(tmp.getRoot()+"/ext")));
    }
}
