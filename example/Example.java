/*
 * Runs the same steps through the File interface, once with UnixFileBasic and once with JavaFile,
 * on the folder named by args[0]. Each run works in its own subfolder: it creates a/ with mkdirs,
 * writes hello.txt and reads it back, then lists and walks the subfolder. Finally it deletes the
 * subfolder, printing each removed entry, and reports that it no longer exists.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import xyz.belretra.fs.File;
import xyz.belretra.fs.java.JavaFile;
import xyz.belretra.fs.unix.PropertiesUnixFileConfig;
import xyz.belretra.fs.unix.UnixFileBasic;
import xyz.belretra.fs.unix.UnixFileSystem;
import xyz.belretra.unix.libc.UnixFileIO;

/**
 * Uses both file classes on the folder named on the command line.
 */
public class Example {
    public static void main( String[] args ) throws Exception {
        Properties props = new Properties();
        File unix = new UnixFileBasic(new UnixFileSystem(), new PropertiesUnixFileConfig(new UnixFileIO(), props), args[0]);
        File java = new JavaFile(args[0]);
        // The separate subfolders unix and java keep the two runs from touching each other's
        // files.
        for( File dir : new File[]{ unix.getChild("unix"), java.getChild("java") } ){
            dir.getChild("a").mkdirs();
            System.out.println(dir.getClass().getSimpleName()+" created "+dir+", directory: "+dir.isDirectory());
            File file = dir.getChild("a").getChild("hello.txt");
            try( OutputStream out = file.openWrite() ){
                out.write("Hello".getBytes("UTF-8"));
            }
            try( InputStream in = file.openRead() ){
                // The buffer is sized from getLength, 5 bytes for "Hello".
                byte[] buf = new byte[(int)file.getLength()];
                // The count that read returns sets how many bytes of buf become the string.
                System.out.println("read "+file+": "+new String(buf, 0, in.read(buf), "UTF-8"));
            }
            System.out.println("list "+dir+": "+dir.listFiles());
            for( File f : dir.walk() ){
                System.out.println("walk: "+f);
            }
            // delete calls the lambda once for each entry it removes.
            dir.delete(f -> System.out.println("deleted: "+f));
            System.out.println("exists "+dir+": "+dir.isExists());
        }
    }
}
