/*
 * Exercises UnixFileBasic on files in a temporary folder, checking its answers against java.nio
 * attributes and against shell commands run through sh. Every file is built by the unix helper,
 * which PropertiesUnixFileConfigTest reuses, so a named flag is the only setting that varies. The
 * fixtures call mkfifo, mknod, python3 and stat, and the device numbers and ownership checks
 * depend on Linux and on a process allowed to create device nodes and change owners.
 */
package xyz.belretra.fs.unix;

import static org.junit.Assert.*;

import java.io.IOError;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.belretra.fs.File;
import xyz.belretra.fs.OpenMode;
import xyz.belretra.fs.UnixFile;
import xyz.belretra.fs.UnixFileStat;
import xyz.belretra.unix.libc.UnixFileIO;

public class UnixFileBasicTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A file as a caller builds it, with the named flags set to "true". */
    static UnixFileBasic unix( String path, String... trueFlags ){
        Properties props = new Properties();
        for( String flag : trueFlags )props.setProperty(flag, "true");
        return new UnixFileBasic(new UnixFileSystem(), new PropertiesUnixFileConfig(new UnixFileIO(), props), path);
    }

    /**
     * Merges error output into standard output, reads it whole as one token through the \A
     * delimiter, and fails with that text as the message when the exit code is not 0.
     */
    static String sh( String... cmd ) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Scanner out = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String text = out.hasNext() ? out.next().trim() : "";
        assertEquals(text, 0, p.waitFor());
        return text;
    }

    /**
     * Builds the path as a plain string, the same form the assertions compare getPath against.
     */
    private String path( String name ){
        return tmp.getRoot()+"/"+name;
    }

    private String write( String name, String text ) throws Exception {
        Files.write(Paths.get(path(name)), text.getBytes(StandardCharsets.UTF_8));
        return path(name);
    }

    /**
     * The link points at reg, so isFile is expected to follow it and answer true, while
     * isRegularFile and getType see the link itself.
     */
    @Test
    public void fileType() throws Exception {
        tmp.newFolder("dir");
        write("reg", "x");
        Files.createSymbolicLink(Paths.get(path("link")), Paths.get(path("reg")));
        sh("mkfifo", path("fifo"));
        sh("mknod", path("block"), "b", "7", "0");
        sh("python3", "-c", "import socket,sys; socket.socket(socket.AF_UNIX).bind(sys.argv[1])", path("sock"));

        UnixFile dir = unix(path("dir"));
        assertTrue(dir.isDirectory() && dir.isExists() && !dir.isFile());
        assertEquals("Directory", dir.getType());
        UnixFile reg = unix(path("reg"));
        assertTrue(reg.isFile() && reg.isRegularFile() && !reg.isDirectory() && !reg.isSymbolicLink());
        assertEquals("RegularFile", reg.getType());
        UnixFile link = unix(path("link"));
        assertTrue(link.isSymbolicLink() && link.isFile() && !link.isRegularFile());
        assertEquals("SymbolicLink", link.getType());
        // With the useFileStat flags the same link is expected not to count as a file, while a
        // real folder still counts as a directory.
        assertFalse(unix(path("link"), "isFile_cache", "isFile_useFileStat").isFile());
        assertTrue(unix(path("dir"), "isDirectory_cache", "isDirectory_useFileStat").isDirectory());
        assertTrue(unix(path("fifo")).isFifo());
        assertEquals("Fifo", unix(path("fifo")).getType());
        assertTrue(unix("/dev/null").isCharDevice());
        assertEquals("CharDevice", unix("/dev/null").getType());
        assertTrue(unix(path("block")).isBlockDevice());
        assertEquals("BlockDevice", unix(path("block")).getType());
        assertTrue(unix(path("sock")).isSocket());
        assertEquals("Socket", unix(path("sock")).getType());
        // A missing path answers false to every type test instead of throwing.
        UnixFile missing = unix(path("missing"));
        assertFalse(missing.isExists() || missing.isFile() || missing.isDirectory() || missing.isRegularFile());
    }

    /**
     * Each stat field is compared with the java.nio unix attribute of the same name; the modify
     * time is whole seconds, hence millis/1000, and stat -c "%b %o %X %Z" prints blocks, I/O block
     * size, access time and change time, the last being what getCreateTime gives.
     */
    @Test
    public void statAndSize() throws Exception {
        String f = write("f", "hello");
        UnixFileStat st = unix(f).getFileStat();
        java.nio.file.Path p = Paths.get(f);
        assertEquals(5, st.getSize());
        assertEquals(5, unix(f).getLength());
        assertEquals(Files.getAttribute(p, "unix:mode"), st.getMode());
        assertEquals(Files.getAttribute(p, "unix:uid"), st.getUID());
        assertEquals(Files.getAttribute(p, "unix:gid"), st.getGID());
        assertEquals(Files.getAttribute(p, "unix:nlink"), st.getNlink());
        assertEquals(Files.getAttribute(p, "unix:ino"), st.getINO());
        assertEquals(Files.getAttribute(p, "unix:dev"), st.getDev());
        assertEquals(Files.getAttribute(p, "unix:rdev"), st.getRDev());
        assertEquals(Files.getLastModifiedTime(p).toMillis()/1000, st.getModifyTime());
        assertEquals(sh("stat", "-c", "%b %o %X %Z", f),
                st.getBlocks()+" "+st.getBlockSize()+" "+st.getAccessTime()+" "+st.getCreateTime());
        // rdev is the device number a device node stands for; on Linux /dev/null is major 1, minor
        // 3.
        UnixFileStat dev = unix("/dev/null").getFileStat();
        assertEquals(1, dev.getMajor(dev.getRDev()));
        assertEquals(3, dev.getMinor(dev.getRDev()));
        // A missing file gives a null stat rather than the lstat failure.
        assertNull(unix(path("missing")).getFileStat());
    }

    /**
     * stat keeps whole seconds, so the chosen millisecond values end in 000 to round-trip exactly,
     * and the change time is cut to seconds and multiplied back before it is compared with
     * getCreateDate.
     */
    @Test
    public void times() throws Exception {
        String f = write("f", "x");
        UnixFile file = unix(f);
        file.setModifyDate(new Date(1500000000000L));
        assertEquals(new Date(1500000000000L), file.getModifyDate());
        Files.setAttribute(Paths.get(f), "lastAccessTime", FileTime.fromMillis(1400000000000L));
        assertEquals(new Date(1400000000000L), file.getAccessDate());
        long ctime = ((FileTime)Files.getAttribute(Paths.get(f), "unix:ctime")).toMillis()/1000;
        assertEquals(new Date(ctime*1000), file.getCreateDate());
    }

    /**
     * Sorted because the listing order is not fixed; entries come back as full paths, and a
     * regular file lists as empty, not null.
     */
    @Test
    public void listFiles() throws Exception {
        tmp.newFolder("d", "sub");
        write("d/a", "");
        write("d/b", "");
        List<String> names = new ArrayList<String>();
        for( File f : unix(path("d")).listFiles() )names.add(f.getPath());
        Collections.sort(names);
        assertEquals("["+path("d/a")+", "+path("d/b")+", "+path("d/sub")+"]", names.toString());
        assertTrue(unix(path("d/a")).listFiles().isEmpty());
    }

    /**
     * readLink gives the stored text, while resolveLink reads "../target" from the folder d
     * holding the link: tmp/d plus ../target canonicalizes to tmp/target. A plain file gives null
     * from both.
     */
    @Test
    public void links() throws Exception {
        tmp.newFolder("d");
        write("target", "x");
        Files.createSymbolicLink(Paths.get(path("d/rel")), Paths.get("../target"));
        Files.createSymbolicLink(Paths.get(path("d/abs")), Paths.get(path("target")));
        assertEquals("../target", unix(path("d/rel")).readLink());
        assertEquals(path("target"), unix(path("d/rel")).resolveLink().getPath());
        assertEquals(path("target"), unix(path("d/abs")).readLink());
        assertEquals(path("target"), unix(path("d/abs")).resolveLink().getPath());
        assertNull(unix(path("target")).readLink());
        assertNull(unix(path("target")).resolveLink());
    }

    /**
     * getMode carries the type bits too (0100640 here), hence the 07777 mask. From 0640, clearing
     * user read, user write and group read leaves 0; setting all nine gives 0777; clearing the
     * three exec bits and group and other write leaves 0644.
     */
    @Test
    public void permissions() throws Exception {
        UnixFile file = unix(write("f", "x"));
        file.setMode(0640);
        assertEquals(0640, file.getMode() & 07777);
        assertTrue(file.isUserRead() && file.isUserWrite() && !file.isUserExec());
        assertTrue(file.isGroupRead() && !file.isGroupWrite() && !file.isGroupExec());
        assertFalse(file.isOtherRead() || file.isOtherWrite() || file.isOtherExec());
        file.setUserRead(false); file.setUserWrite(false); file.setGroupRead(false);
        assertEquals(0, file.getMode() & 07777);
        file.setUserRead(true); file.setUserWrite(true); file.setUserExec(true);
        file.setGroupRead(true); file.setGroupWrite(true); file.setGroupExec(true);
        file.setOtherRead(true); file.setOtherWrite(true); file.setOtherExec(true);
        assertEquals(0777, file.getMode() & 07777);
        file.setUserExec(false); file.setGroupExec(false); file.setOtherExec(false);
        file.setGroupWrite(false); file.setOtherWrite(false);
        assertEquals(0644, file.getMode() & 07777);

        // One-argument setters touch only the owner bit, ownerOnly false all three: 0644 plus user
        // exec is 0744, all exec 0755, all write 0777, no user read 0377, no user write 0177, all
        // read 0577.
        assertTrue(file.isReadable() && file.isWritable() && !file.isExecutable());
        file.setExecutable(true);
        assertTrue(file.isExecutable());
        assertEquals(0744, file.getMode() & 07777);
        file.setExecutable(true, false);
        file.setWritable(true, false);
        file.setReadable(false);
        assertEquals(0377, file.getMode() & 07777);
        file.setWritable(false);
        file.setReadable(true, false);
        assertEquals(0577, file.getMode() & 07777);
    }

    /**
     * Giving the file to uid 1234 or to root needs a process allowed to chown.
     */
    @Test
    public void ownership() throws Exception {
        UnixFile file = unix(write("f", "x"));
        file.setUID(1234);
        file.setGID(4321);
        assertEquals(1234, file.getUID());
        assertEquals(4321, file.getGID());
        file.setOwner(0, 0);
        assertEquals(0, file.getUID());
        assertEquals(0, file.getGID());
    }

    @Test
    public void streams() throws Exception {
        UnixFile file = unix(path("f"));
        try( OutputStream out = file.openWrite() ){ out.write("abc".getBytes()); }
        try( OutputStream out = file.openAppend() ){ out.write("de".getBytes()); }
        try( InputStream in = file.openRead() ){
            assertEquals("abcde", new Scanner(in).next());
        }
        try( RandomAccessFile raf = file.openReadWrite(OpenMode.Read) ){
            assertEquals('a', raf.read());
        }
        OpenMode[] writing = { OpenMode.ReadWrite, OpenMode.ReadWriteSync, OpenMode.ReadWriteSyncMeta };
        // Pass i writes X at offset i+1, so offsets 1, 2 and 3 turn abcde into aXXXe and the kept
        // e shows no mode truncates.
        for( int i=0; i<writing.length; i++ ){
            try( RandomAccessFile raf = file.openReadWrite(writing[i]) ){
                raf.seek(i+1);
                raf.write('X');
            }
        }
        assertEquals("aXXXe", new String(Files.readAllBytes(Paths.get(path("f")))));
        try{
            unix(path("missing")).openReadWrite(OpenMode.Read);
            fail();
        }catch( IOError expected ){}
    }

    /**
     * mkdirs gives each folder it creates the mode, top and bottom alike, and getMode adds the
     * directory type bits 040000; mkdirs on an existing path is expected to throw.
     */
    @Test
    public void folders() throws Exception {
        unix(path("a/b/c")).mkdirs(0700);
        assertEquals(040700, unix(path("a")).getMode());
        assertEquals(040700, unix(path("a/b/c")).getMode());
        unix(path("x")).mkdir(0750);
        assertEquals(040750, unix(path("x")).getMode());
        try{
            unix(path("a/b")).mkdirs(0700);
            fail();
        }catch( RuntimeException expected ){}
    }

    /**
     * The object takes the new path and name, and its length follows the new content, 5 then 1,
     * even with getLength_cache set.
     */
    @Test
    public void renameTo() throws Exception {
        UnixFile file = unix(write("old", "12345"), "isExists_cache", "getLength_cache");
        assertEquals(5, file.getLength());
        file.renameTo(unix(path("new")));
        assertEquals(path("new"), file.getPath());
        assertEquals("new", file.getName());
        assertTrue(file.isExists());
        assertFalse(Files.exists(Paths.get(path("old"))));
        write("new", "1");
        assertEquals(1, file.getLength());
    }

    /**
     * rmdir fails on a folder that still holds sub, and the message names the call and the path;
     * chmod on a missing path gives the exact strerror text, while setUID is expected to throw an
     * Error.
     */
    @Test
    public void failedCallsThrow() throws Exception {
        tmp.newFolder("d", "sub");
        try{
            new UnixFileIO().rmdir(path("d"));
            fail();
        }catch( RuntimeException e ){
            assertTrue(e.getMessage(), e.getMessage().contains("rmdir") && e.getMessage().contains(path("d")));
        }
        try{
            unix(path("missing")).setMode(0644);
            fail();
        }catch( RuntimeException e ){
            assertEquals("native error calling chmod: No such file or directory "+path("missing"), e.getMessage());
        }
        try{
            unix(path("missing")).setUID(1);
            fail();
        }catch( Error expected ){}
    }
}
