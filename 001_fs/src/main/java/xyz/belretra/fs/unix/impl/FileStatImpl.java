/*
 * Adapts either a libc stat result or a file-system stat object to both stat interfaces at once,
 * so either can be handed to code expecting the other. Each getter forwards to the libc source
 * when one was given and otherwise to the file-system source. No values are cached; every call
 * reads the wrapped object again.
 */
package xyz.belretra.fs.unix.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.fs.UnixFileStat;
import xyz.belretra.unix.libc.FileStat;

public class FileStatImpl implements FileStat, UnixFileStat {
    //<editor-fold defaultstate="collapsed" desc="logger">
    private static void logFine(String message, Object ... args){
        Logger.getLogger(FileStatImpl.class.getName()).log(Level.FINE,message,args);
    }

    private static void logFiner(String message, Object ... args){
        Logger.getLogger(FileStatImpl.class.getName()).log(Level.FINER,message,args);
    }

    private static void logFinest(String message, Object ... args){
        Logger.getLogger(FileStatImpl.class.getName()).log(Level.FINEST,message,args);
    }

    private static void logInfo(String message, Object ... args){
        Logger.getLogger(FileStatImpl.class.getName()).log(Level.INFO,message,args);
    }

    private static void logWarning(String message, Object ... args){
        Logger.getLogger(FileStatImpl.class.getName()).log(Level.WARNING,message,args);
    }

    private static void logSevere(String message, Object ... args){
        Logger.getLogger(FileStatImpl.class.getName()).log(Level.SEVERE,message,args);
    }

    private static void logException(Throwable ex){
        Logger.getLogger(FileStatImpl.class.getName()).log(Level.SEVERE,null,ex);
    }
    //</editor-fold>

    private FileStat srcLibc = null;
    /**
     * Exactly one of these two fields is set by a constructor, and the other stays null. If the
     * chosen constructor receives null, both stay null and every getter then throws
     * NullPointerException.
     */
    private UnixFileStat srcFS = null;

    /**
     * Fills srcLibc, so all getters read from the libc object.
     */
    public FileStatImpl(FileStat src){
        this.srcLibc = src;
    }

    /**
     * Fills srcFS, so all getters fall through to the file-system object.
     */
    public FileStatImpl(UnixFileStat src){
        this.srcFS = src;
    }

    @Override
    public long getSize() {
        // The null check on srcLibc picks the source: built from a libc stat reporting size 4096,
        // this returns 4096 without touching srcFS.
        return srcLibc!=null ? srcLibc.getSize() : srcFS.getSize();
    }

    @Override
    public int getMode() {
        return srcLibc!=null ? srcLibc.getMode() : srcFS.getMode();
    }

    @Override
    public long getINO() {
        return srcLibc!=null ? srcLibc.getINO() : srcFS.getINO();
    }

    @Override
    public int getNlink() {
        return srcLibc!=null ? srcLibc.getNlink() : srcFS.getNlink();
    }

    @Override
    public int getUID() {
        return srcLibc!=null ? srcLibc.getUID() : srcFS.getUID();
    }

    @Override
    public int getGID() {
        return srcLibc!=null ? srcLibc.getGID() : srcFS.getGID();
    }

    @Override
    public long getAccessTime() {
        return srcLibc!=null ? srcLibc.getAccessTime() : srcFS.getAccessTime();
    }

    @Override
    public long getModifyTime() {
        return srcLibc!=null ? srcLibc.getModifyTime() : srcFS.getModifyTime();
    }

    @Override
    public long getCreateTime() {
        return srcLibc!=null ? srcLibc.getCreateTime() : srcFS.getCreateTime();
    }

    @Override
    public long getBlocks() {
        return srcLibc!=null ? srcLibc.getBlocks() : srcFS.getBlocks();
    }

    @Override
    public long getBlockSize() {
        return srcLibc!=null ? srcLibc.getBlockSize() : srcFS.getBlockSize();
    }

    @Override
    public long getDev() {
        return srcLibc!=null ? srcLibc.getDev() : srcFS.getDev();
    }

    @Override
    public long getRDev() {
        return srcLibc!=null ? srcLibc.getRDev() : srcFS.getRDev();
    }

    /**
     * The dev argument is forwarded unchanged, so how the major number is extracted depends
     * entirely on the wrapped source.
     */
    @Override
    public int getMajor(long dev) {
        return srcLibc!=null ? srcLibc.getMajor(dev) : srcFS.getMajor(dev);
    }

    @Override
    public int getMinor(long dev) {
        return srcLibc!=null ? srcLibc.getMinor(dev) : srcFS.getMinor(dev);
    }
}
