package xyz.belretra.fs.java;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.common.Reciver;
import xyz.belretra.fs.AbstractFile;
import xyz.belretra.fs.File;
import xyz.belretra.fs.FileSystem;
import xyz.belretra.fs.FileVisitor;
import xyz.belretra.fs.OpenMode;
import xyz.belretra.fs.Path;
import xyz.belretra.fs.UnixFile;
import xyz.belretra.fs.UnixPath;
import xyz.belretra.fs.VisitOptions;

/**
 * Обертка над {@link java.io.File}
 */
public class JavaFile extends AbstractFile implements File 
{
    private static void logFine(String message, Object... args) {
        Logger.getLogger(JavaFile.class.getName()).log(Level.FINE, message, args);
    }
    private static void logFiner(String message, Object... args) {
        Logger.getLogger(JavaFile.class.getName()).log(Level.FINER, message, args);
    }
    private static void logFinest(String message, Object... args) {
        Logger.getLogger(JavaFile.class.getName()).log(Level.FINEST, message, args);
    }
    private static void logInfo(String message, Object... args) {
        Logger.getLogger(JavaFile.class.getName()).log(Level.INFO, message, args);
    }
    private static void logWarning(String message, Object... args) {
        Logger.getLogger(JavaFile.class.getName()).log(Level.WARNING, message, args);
    }
    private static void logSevere(String message, Object... args) {
        Logger.getLogger(JavaFile.class.getName()).log(Level.SEVERE, message, args);
    }
    private static void logException(Throwable ex) {
        Logger.getLogger(JavaFile.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    /**
     * Ссылка на {@link java.io.File}
     */
    protected java.io.File file = null;
    
    /**
     * Конструктор
     */
    protected JavaFile(){
        file = null;
    }
    
    /**
     * Конструктор
     * @param path Путь к файлу
     */
    public JavaFile(String path){
        if( path==null ){
            throw new IllegalArgumentException( "path==null" );
        }
        
        file = new java.io.File(path);
    }
    
    /**
     * Конструктор
     * @param path Путь к файлу
     */
    public JavaFile(java.io.File path){
        if( path==null ){
            throw new IllegalArgumentException( "path==null" );
        }
        
        file = path;
    }
    
    /**
     * Конструктор копирования
     * @param src источник
     */
    public JavaFile(JavaFile src){
        // A null source, or one whose file is null, leaves file null, as the protected constructor
        // does. Most methods here dereference file without a check.
        if( src!=null ){
            java.io.File f = src.getFile();
            if( f!=null ){
                this.file = new java.io.File( f.getPath() );
            }
        }
    }
    
    /**
     * Копирование
     * @return Копия файла
     */
    @Override
    public JavaFile clone(){
        return new JavaFile(this);
    }
    
    /**
     * Получение ссылки на файл
     * @return файл
     */
    public java.io.File getFile(){
        return file;
    }

    /**
     * Проверка на равенство объекта
     * @param obj объект 
     * @return true - равно, false - не равны
     */
    @Override
    public boolean equals(Object obj) {
        if( obj instanceof JavaFile ){
            if( file==null ){
                return ((JavaFile)obj).file == null;
            }
            // Compares raw path strings, so "a/../b" and "b" are not equal here.
            return ((JavaFile)obj).file != null && file.getPath().equals( ((JavaFile)obj).file.getPath() );
        }
        // Objects that are not JavaFile are left to AbstractFile.equals.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // When file is null the hash is 97 * 7 + 0 = 679.
        hash = 97 * hash + (this.file != null ? this.file.hashCode() : 0);
        return hash;
    }
    
    /**
     * Файловая система в которой данный файл определен
     * @return Файловая система
     */
    @Override
    public FileSystem getFileSystem() {
        // Each call builds a new JavaFileSystem instance.
        return new JavaFileSystem();
    }
    
    /**
     * Преобразует путь к каноническому (без последовательностей "." или "..")
     * @return путь
     */
    @Override
    public JavaFile getCanonical() {
        try {
            return new JavaFile( file.getCanonicalFile() );
        } catch (IOException ex) {
            // A failed canonical resolution returns null instead of throwing, so callers must
            // check for null.
            return null;
        }
    }
    
    /**
     * Возвращает полный абсолютный путь к файлу
     * @return путь
     */
    @Override
    public JavaFile getAbsolute() {
        return new JavaFile(file.getAbsoluteFile());
    }
    
    /**
     * Является ли путь абсолютным
     * @return true - абсолютный
     */
    @Override
    public boolean isAbsolute() {
        return file.isAbsolute();
    }

    /**
     * Является ли путь коренным (формат файловой системы не важен)
     * @return true - путь является корневым
     */
    @Override
    public boolean isRoot() {
        // A relative path is resolved against the working directory and canonicalized, so "." run
        // from the filesystem root counts as root. An IOException is rethrown unchecked as
        // IOError.
        if( !isAbsolute() ){
            try {
                java.io.File cf = file.getAbsoluteFile().getCanonicalFile();
                return cf.getParentFile()==null;
            } catch (IOException ex) {
                throw new IOError(ex);
            }
        }
        
        // An absolute path is root exactly when it has no parent, e.g. "/" or "C:\".
        return file.getParentFile()==null;
    }

    @Override
    public JavaFile getParent() {
        java.io.File p = file.getParentFile();
        // An absolute path with no parent maps to RootJavaFile.get(). A relative single-name path
        // such as "a" has no parent and yields null.
        if( p==null ){
            if( file.isAbsolute() ){
                return RootJavaFile.get();
            }
            return null;
        }
        return new JavaFile(p);
    }

    @Override
    public JavaFile getChild(String name) {
        if( name==null ){
            throw new IllegalArgumentException( "name==null" );
        }
        return new JavaFile(new java.io.File(file, name));
    }
    
    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }
    
    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isExists() {
        return file.exists();
    }

    @Override
    public List<File> listFiles() {
        java.io.File[] files = file.listFiles();
        
        List<File> res = new ArrayList<File>();
        
        // java.io.File.listFiles returns null for a non-directory or an I/O error. Both cases give
        // an empty list here.
        if( files==null )return res;
        for( java.io.File f : files  ){
            if( f==null )continue;
            // Entries named "." or ".." are dropped so a walk never re-enters the directory or its
            // parent.
            if( f.getName().equals(".") )continue;
            if( f.getName().equals("..") )continue;
            res.add(new JavaFile(f));
        }
        return res;
    }

    @Override
    public Date getModifyDate() {
        // lastModified is 0 for a missing file, so the result is then the epoch date.
        return new Date(file.lastModified());
    }

    @Override
    public long getLength() {
        // length is 0 for a missing file as well as for an empty one.
        return file.length();
    }
        
    private boolean windows_isAbsPath(String p){
        // Needs at least three characters, so a bare "C:" is not taken as a drive path and goes
        // through the plain split as ["C:"].
        if( p.length()>2 ){
            char c0 = p.charAt(0);
            char c1 = p.charAt(1);
            
            if( Character.isLetter(c0) && c1==':' ){
                return true;
            }
        }
        return false;
    }
    
    private String[] windows_getComponents(){
        String p = file.getPath();
        
        String filesep = System.getProperty("file.separator", "\\");
        // Falls back to a backslash when the property is missing or empty.
        char filesepc = filesep.length() > 0 ? filesep.charAt(0) : '\\';  
        
        if( windows_isAbsPath(p) ){
            // буква диска - первый компонент, разделитель после нее пропускается
            String drive = p.substring(0, 2);
            
            StringBuilder sb = new StringBuilder();
            ArrayList<String> cmpts = new ArrayList<String>();
            // Starts after the drive letter, the colon and a separator after them, so "C:\a\b"
            // and the drive-relative "C:a\b" both yield ["C:", "a", "b"].
            for( int i=(p.charAt(2)==filesepc ? 3 : 2); i<p.length(); i++ ){
                char c = p.charAt(i);
                if( c==filesepc ){
                    cmpts.add( sb.toString() );
                    sb.setLength(0);
                }else{
                    sb.append(c);
                }
            }
            // A trailing separator leaves the builder empty, so it adds no empty last component.
            // Doubled separators do keep an empty component between them.
            if( sb.length()>0 )cmpts.add( sb.toString() );
            
            cmpts.add(0, drive);
            
            return cmpts.toArray( new String[0] );
        }else{
            StringBuilder sb = new StringBuilder();
            ArrayList<String> cmpts = new ArrayList<String>();
            // Paths without a drive prefix split from index 0, so a leading separator gives an
            // empty first component: "\a\b" yields ["", "a", "b"].
            for( int i=0; i<p.length(); i++ ){
                char c = p.charAt(i);
                if( c==filesepc ){
                    cmpts.add( sb.toString() );
                    sb.setLength(0);
                }else{
                    sb.append(c);
                }
            }
            if( sb.length()>0 )cmpts.add( sb.toString() );
            
            return cmpts.toArray( new String[0] );
        }
    }
    
    private String[] unix_getComponents(){
        return new UnixPath( file.getPath() ).getComponents();
    }
    
    private static Boolean isOS_Windows = null;
    
    /**
     * Проверка на ОС
     * @return true - ОС windows
     */
    protected boolean isOS_Windows(){
        // The answer is cached in a static field after the first successful lookup. If "os.name"
        // is null, false is returned without caching, so the lookup repeats on the next call.
        if( isOS_Windows!=null ){
            return isOS_Windows;
        }
        String os = System.getProperty("os.name");
        if( os!=null ){
            isOS_Windows = os.toLowerCase().contains("windows");
            return isOS_Windows;
        }
        return false;
    }

    @Override
    public String[] getComponents() {
        return isOS_Windows() ? windows_getComponents() : unix_getComponents();
    }

    @Override
    public String getName() {
        return file.getName();
    }
    
    /**
     * Путь с настоящим разделителем файловой системы
     * @return путь
     */
    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public int compareTo(Path o) {
        String thisPath = getPath();
        String otherPath = o.getPath();
        
        // On Windows the ordering ignores case; elsewhere it is case-sensitive.
        return isOS_Windows() ? 
                thisPath.compareToIgnoreCase( otherPath ) :
                thisPath.compareTo( otherPath );
    }
    
    /**
     * Открывает файл на чтение 
     * @return Поток чтения
     */
    public BufferedInputStream openRead() {
        try {
            // The caller owns the returned stream and must close it.
            return new BufferedInputStream(new FileInputStream(file));
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }
    
    /**
     * Открывает файл на запись
     * @return Поток записи
     */
    public BufferedOutputStream openWrite() {
        try {
            // Truncates an existing file. Open failures surface as the unchecked IOError, not
            // IOException.
            return new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }
    
    /**
     * Открывает файл на запись дополнение данных к существующим
     * @return поток записи
     */
    public BufferedOutputStream openAppend(){
        try {
            // The append flag keeps existing contents and writes after them.
            return new BufferedOutputStream(new FileOutputStream(file, true));
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }
    
    /**
     * Открывает поток для записи/чтения в файл
     * @param mode Режим открытия файла
     * @return Поток записи/чтения
     */
    public RandomAccessFile openReadWrite(OpenMode mode){
        if( mode==null ){
            throw new IllegalArgumentException( "mode==null" );
        }
        try {
            // "r" stays in place if no case matches. The strings are RandomAccessFile modes, and
            // "r" on a missing file fails with an IOError.
            String m = "r";
            switch( mode ){
                case Read : 
                    m = "r";
                    break;
                case ReadWrite : 
                    m = "rw";
                    break;
                case ReadWriteSync : 
                    m = "rwd";
                    break;
                case ReadWriteSyncMeta : 
                    m = "rws";
                    break;
            }
            
            return new RandomAccessFile(file,m);
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }

    public Iterable<File> walk( VisitOptions opts ) {
        FileVisitor visit = new FileVisitor();
        
        // A null opts falls back to the same options that walk() uses.
        VisitOptions vopt = opts==null ? new VisitOptions(true) : opts;
        
        apply(visit,vopt);
        
        return visit.walkIterable(this);
    }

    @Override
    public Iterable<File> walk() {
        FileVisitor visit = new FileVisitor();
        
        VisitOptions vopt = new VisitOptions(true);
        apply(visit,vopt);
        
        return visit.walkIterable(this);
    }

    /**
     * Проверка, доступен ли файл на чтение
     * @return true, доступен
     */
    @Override
    public boolean isReadable(){
        return file.canRead();
    }
    
    public void setReadable(boolean readable){
        file.setReadable(readable);
    }

    /**
     * Устанавливает свойство, доступен ли файл на чтение
     * @param readable true доступен
     * @param ownerOnly применяется только к владельцу или более общим группам 
     */
    public void setReadable(boolean readable,boolean ownerOnly){
        file.setReadable(readable,ownerOnly);
    }
    
    /**
     * Проверка, доступен ли файл на запись
     * @return true, доступен
     */
    @Override
    public boolean isWritable(){
        return file.canWrite();
    }
    
    public void setWritable(boolean writable){
        file.setWritable(writable);
    }
    
    /**
     * Установка или снятие разрешения на запись файла
     * @param writable true - доступен, false - не доступен
     * @param ownerOnly true - файл доступен только для записи владельцу (или пользователю) файла <br>
     * false - файл доступен на запись вcем.  
     */
    public void setWritable(boolean writable, boolean ownerOnly){
        file.setWritable(writable,ownerOnly);
    }

    /**
     * Проверка, доступен ли файл на исполнение
     * @return true, доступен
     */
    @Override
    public boolean isExecutable(){
        return file.canExecute();
    }
    
    public void setExecutable(boolean executable){
        file.setExecutable(executable);
    }
    
    /**
     * Установка или снятие разрешения на исполнение файла
     * @param executable true - доступен 
     * @param ownerOnly true - только пользователю, false - всем  
     */
    public void setExecutable(boolean executable, boolean ownerOnly){
        file.setExecutable(executable,ownerOnly);
    }
    
    /**
     * Установка даты модификации файла
     * @param modifyDate дата модификации файла
     */
    public void setModifyDate(Date modifyDate) {
        if( modifyDate==null ){
            throw new IllegalArgumentException( "modifyDate==null" );
        }
        file.setLastModified(modifyDate.getTime());
    }

    private void apply( FileVisitor visitor, VisitOptions opts ) {
        // Only the follow-link setting is copied. A null value leaves the visitor's own default in
        // place.
        if( visitor==null || opts==null )return;
        
        Boolean v = opts.isFollowLink();
        if( v!=null ){
            visitor.setFollowLink(v);
        }
    }
    
    /**
     * Удаление файла
     */
    public void delete(){
        delete( null );
    }
    
    /**
     * Удаление файла подтверджаемое событиями
     * @param deleted событие - файл удален 
     */
    public void delete( final Reciver<File> deleted ){
        // Deletion uses VisitOptions(false), while walk() defaults to VisitOptions(true).
        VisitOptions vopt = new VisitOptions(false);
        delete( deleted, vopt );
    }
    
    public void delete( final Reciver<File> deleted , VisitOptions opts ){
        final Throwable[] failure = new Throwable[1];
        FileVisitor visitor = new FileVisitor() {
            // On exit, deletes the entry on top of the path stack. Entries that are not JavaFile
            // are skipped. The receiver is notified only after a successful delete. Any failure,
            // including the Error for an undeletable entry, is caught, logged and kept, so the walk
            // goes on and the first failure is thrown once it ends.
            public synchronized void exit( Stack<File> path ) {
                try{
                    if( !path.empty() ){
                        File file = path.peek();
                        if( file instanceof JavaFile ){
                            JavaFile jfile = (JavaFile)file;
                            java.io.File f = jfile.getFile();
                            if( !f.delete() ){
                                throw new Error("can't delete "+f.getPath());
                            }else{
                                if( deleted!=null ){
                                    deleted.recive(jfile);
                                }
                            }
                        }
                    }
                }catch( Throwable e ){
                    JavaFile.logException(e);
                    if( failure[0]==null )failure[0] = e;
                }
            }
        };
        apply(visitor,opts);
        visitor.walk(this);
        if( failure[0]!=null )throw new Error("can't delete "+getPath(), failure[0]);
    }

    public void mkdir(){
        // mkdir returns false when the directory already exists or its parent is missing, and both
        // cases throw here. mkdirs likewise throws if the directory already exists.
        if( !file.mkdir() ){
            throw new Error("can't create directory "+file.getPath());
        }
    }
    
    public void mkdirs(){
        if( !file.mkdirs() ){
            throw new Error("can't create directory "+file.getPath());
        }
    }
    
    /** 
     * Переименование файла
     * @param file куда переместить/переименовать файл
     */
    public void renameTo( File file ){
        if( file==null ){
            throw new IllegalArgumentException( "file==null" );
        }
        
        // Only JavaFile and UnixFile targets are handled. Any other File type returns without
        // renaming.
        if( file instanceof JavaFile  ){
            java.io.File target = ((JavaFile)file).getFile();
            if( !this.file.renameTo(target) ){
                throw new Error("can't "+this.file.getPath()+" rename to "+target.getPath());
            }
            // This object is repointed only after a successful rename, so on failure it still
            // refers to the old path.
            this.file = target;
        }else if( file instanceof UnixFile ){
            java.io.File target = new java.io.File( file.getPath() );
            if( !this.file.renameTo(target) ){
                throw new Error("can't "+this.file.getPath()+" rename to "+target.getPath());
            }
            this.file = target;
        }
    }
    
    @Override
    public String toString(){
        String path = getPath();
        return path==null ? super.toString() : path;
    }
}
