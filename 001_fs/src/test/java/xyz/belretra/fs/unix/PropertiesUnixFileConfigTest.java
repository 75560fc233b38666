/*
 * Checks how the flags of a PropertiesUnixFileConfig, read from a Map or from Properties, make a
 * UnixFileBasic keep its first answer. Each test builds files with and without a flag, changes the
 * disk behind them, and expects the flagged file to keep the old value while the others see the
 * change.
 */
package xyz.belretra.fs.unix;

import static org.junit.Assert.*;
import static xyz.belretra.fs.unix.UnixFileBasicTest.unix;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.belretra.unix.libc.UnixFileIO;

public class PropertiesUnixFileConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the same one-flag config either way, so a test can run the Map and the Properties
     * constructors on equal input.
     */
    private static UnixFileBasic unixWith( String path, String flag, String value, boolean asMap ){
        Properties props = new Properties();
        props.setProperty(flag, value);
        UnixFileIO io = new UnixFileIO();
        Map<String,String> map = Collections.singletonMap(flag, value);
        return new UnixFileBasic(new UnixFileSystem(),
                asMap ? new PropertiesUnixFileConfig(io, map) : new PropertiesUnixFileConfig(io, props), path);
    }

    /**
     * Only the exact text "true" caches: "false", "TRUE" and no flag at all are read afresh, so
     * after the folder is deleted those three report false while both cached files still report a
     * folder.
     */
    @Test
    public void onlyTrueKeepsTheFirstAnswer() throws Exception {
        String dir = tmp.newFolder("d").getPath();
        UnixFileBasic[] cached = { unixWith(dir, "isDirectory_cache", "true", true),
                unixWith(dir, "isDirectory_cache", "true", false) };
        UnixFileBasic[] fresh = { unixWith(dir, "isDirectory_cache", "false", true),
                unixWith(dir, "isDirectory_cache", "TRUE", false), unix(dir) };
        for( UnixFileBasic f : cached )assertTrue(f.isDirectory());
        for( UnixFileBasic f : fresh )assertTrue(f.isDirectory());
        new File(dir).delete();
        for( UnixFileBasic f : cached )assertTrue(f.isDirectory());
        for( UnixFileBasic f : fresh )assertFalse(f.isDirectory());
    }

    /**
     * The casts pick the Map or the Properties overload, which a bare null could not; a null
     * UnixFileIO is refused too.
     */
    @Test
    public void nullIoOrMapIsRefused(){
        try{
            new PropertiesUnixFileConfig(null, new Properties());
            fail();
        }catch( IllegalArgumentException expected ){}
        try{
            new PropertiesUnixFileConfig(new UnixFileIO(), (Map<String,String>)null);
            fail();
        }catch( IllegalArgumentException expected ){}
        try{
            new PropertiesUnixFileConfig(new UnixFileIO(), (Properties)null);
            fail();
        }catch( IllegalArgumentException expected ){}
    }

    /**
     * After three bytes are appended, getLength_cache keeps 0 while a file flagged only for
     * getParent reads 3.
     */
    @Test
    public void getLengthIsCachedByItsOwnFlag() throws Exception {
        File f = tmp.newFile("f");
        UnixFileBasic cached = unix(f.getPath(), "getLength_cache");
        UnixFileBasic parentCached = unix(f.getPath(), "getParent_cache");
        assertEquals(0, cached.getLength());
        assertEquals(0, parentCached.getLength());
        Files.write(f.toPath(), new byte[3], StandardOpenOption.APPEND);
        assertEquals(0, cached.getLength());
        assertEquals(3, parentCached.getLength());
    }

    /**
     * isFile_cache does not make isExists keep its answer: after the delete only the file flagged
     * for isExists still says it exists.
     */
    @Test
    public void isExistsIsCachedByItsOwnFlag() throws Exception {
        File f = tmp.newFile("f");
        UnixFileBasic cached = unix(f.getPath(), "isExists_cache");
        UnixFileBasic fileCached = unix(f.getPath(), "isFile_cache");
        assertTrue(cached.isExists());
        assertTrue(fileCached.isExists());
        f.delete();
        assertTrue(cached.isExists());
        assertFalse(fileCached.isExists());
    }
}
