/*
 * Answers every UnixFileConfig query from a string map or a Properties object given at
 * construction, plus one fixed UnixFileIO. Each constructor rejects null arguments, stores the io,
 * and builds a lookup function over its source. Each boolean query calls that function with a key
 * equal to its own method name and a default of false. The UnixFile argument is ignored
 * throughout, so every file gets the same answers. The source is read on each call rather than
 * snapshotted, so later changes to the map or Properties affect later answers.
 */
package xyz.belretra.fs.unix;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.fs.UnixFile;
import xyz.belretra.unix.libc.UnixFileIO;
import xyz.belretra.unix.utils.Func2;

public class PropertiesUnixFileConfig implements UnixFileConfig {

    /**
     * Each logging helper fetches the logger named after this class on every call and passes the
     * arguments as message parameters at a fixed level.
     */
    private static void logFine(String message, Object ... args){
        Logger.getLogger(PropertiesUnixFileConfig.class.getName()).log(Level.FINE,message,args);
    }

    private static void logFiner(String message, Object ... args){
        Logger.getLogger(PropertiesUnixFileConfig.class.getName()).log(Level.FINER,message,args);
    }

    private static void logFinest(String message, Object ... args){
        Logger.getLogger(PropertiesUnixFileConfig.class.getName()).log(Level.FINEST,message,args);
    }

    private static void logInfo(String message, Object ... args){
        Logger.getLogger(PropertiesUnixFileConfig.class.getName()).log(Level.INFO,message,args);
    }

    private static void logWarning(String message, Object ... args){
        Logger.getLogger(PropertiesUnixFileConfig.class.getName()).log(Level.WARNING,message,args);
    }

    private static void logSevere(String message, Object ... args){
        Logger.getLogger(PropertiesUnixFileConfig.class.getName()).log(Level.SEVERE,message,args);
    }

    private static void logException(Throwable ex){
        Logger.getLogger(PropertiesUnixFileConfig.class.getName()).log(Level.SEVERE,null,ex);
    }

    /**
     * Lookup shared by all boolean queries, taking a key and a default; it is set by whichever
     * constructor ran.
     */
    private Func2<Boolean, String, Boolean> getBool = null;

    /**
     * The properties are checked before io, so when both are null the exception names props.
     */
    public PropertiesUnixFileConfig( final UnixFileIO io, final Map<String,String> props ){
        if( props==null )throw new IllegalArgumentException("props==null");
        if( io==null )throw new IllegalArgumentException("io==null");
        this.io = io;
        getBool = new Func2<Boolean, String, Boolean>() {
            @Override
            public Boolean apply(String prop, Boolean def) {
                String v = props.get(prop);
                if( v==null ){
                    return def;
                }
                // Matching is exact and case-sensitive: "true" gives true, while "TRUE", " true"
                // or "1" fall through to the default, so with the default of false they read as
                // false.
                if(v.equals("true")){
                    return true;
                } else if(v.equals("false")){
                    return false;
                }
                return def;
            }
        };
    }

    /**
     * Same rules as the map constructor, but getProperty with a null fallback also searches the
     * Properties object's own default list before returning null.
     */
    public PropertiesUnixFileConfig( final UnixFileIO io, final Properties props ){
        if( props==null )throw new IllegalArgumentException("props==null");
        if( io==null )throw new IllegalArgumentException("io==null");
        this.io = io;
        getBool = new Func2<Boolean, String, Boolean>() {
            @Override
            public Boolean apply(String prop, Boolean def) {
                String v = props.getProperty(prop, null);
                if( v==null )return def;
                if(v.equals("true")){
                    return true;
                } else if(v.equals("false")){
                    return false;
                }
                return def;
            }
        };
    }
    
    @Override
    public boolean isDirectory_cache(UnixFile unixFile) {
        // For example, the entry isDirectory_cache=true makes this return true; if the entry is
        // missing or misspelled, it returns false.
        return getBool.apply("isDirectory_cache", false);
    }

    @Override
    public boolean isFile_cache(UnixFile unixFile) {
        return getBool.apply("isFile_cache", false);
    }

    @Override
    public boolean isExists_cache(UnixFile unixFile) {
        return getBool.apply("isExists_cache", false);
    }

    @Override
    public boolean getModifyDate_cache(UnixFile unixFile) {
        return getBool.apply("getModifyDate_cache", false);
    }

    /**
     * Assigned only in the constructors, which never leave it null.
     */
    private UnixFileIO io = null;
    @Override
    public UnixFileIO io(UnixFile unixFile) {
        // The same instance is returned for every file.
        return io;
    }

    @Override
    public boolean filestat_cache(UnixFile unixFile){
        return getBool.apply("filestat_cache",false);
    }

    @Override
    public boolean isSymbolicLink_cache(UnixFile unixFile) {
        return getBool.apply("isSymbolicLink_cache",false);
    }

    @Override
    public boolean readLink_cache(UnixFile unixFile) {
        return getBool.apply("readLink_cache",false);
    }

    @Override
    public boolean resolveLink_cache(UnixFile unixFile) {
        return getBool.apply("resolveLink_cache",false);
    }

    @Override
    public boolean getParent_cache(UnixFile unixFile) {
        return getBool.apply("getParent_cache",false);
    }

    @Override
    public boolean getChild_cache(UnixFile unixFile) {
        return getBool.apply("getChild_cache",false);
    }

    @Override
    public boolean getLength_cache(UnixFile unixFile) {
        return getBool.apply("getLength_cache",false);
    }

    @Override
    public boolean isDirectory_useFileStat(UnixFile unixFile) {
        return getBool.apply("isDirectory_useFileStat",false);
    }

    @Override
    public boolean isFile_useFileStat(UnixFile unixFile) {
        return getBool.apply("isFile_useFileStat",false);
    }
}
