/*
 * Represents one Unix path as a file object, answering type, permission, owner and time queries
 * from an lstat snapshot or from java.io.File, and changing the file through the native calls of
 * the UnixFileIO returned by the configuration. Most query methods ask the UnixFileConfig, passing
 * this object, whether to reuse a value already held in a transient field or to fetch it again, so
 * caching can differ per file. Several queries share the private lstat snapshot, which is taken
 * only after an existence check and is dropped by every method that changes mode, owner or time.
 * Derived files such as the parent, children, canonical, absolute and link targets share this
 * object's file system and configuration. renameTo moves the file natively, then points this
 * object at the new path and clears every held value.
 */
package xyz.belretra.fs.unix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.common.Reciver;
import xyz.belretra.fs.AbstractFile;
import xyz.belretra.fs.FileSystem;
import xyz.belretra.fs.FileVisitor;
import xyz.belretra.fs.OpenMode;
import xyz.belretra.fs.Path;
import xyz.belretra.fs.UnixFileStat;
import xyz.belretra.fs.UnixPath;
import xyz.belretra.fs.VisitOptions;
import xyz.belretra.fs.unix.impl.FileStatImpl;
import xyz.belretra.fs.unix.impl.UnixPathImpl;
import xyz.belretra.unix.libc.FileStatMode;
import xyz.belretra.unix.libc.ResourcesInfo;
import xyz.belretra.unix.libc.UnixFileIO;

/**
 * Unix файл (аналог java.io.File дополненый unix функцианализом).
 * Работа с файлом может производится с кешированием отдельных свойств.
 * Кеширование задается конфигурацие {@link UnixFileConfig}.
 * 
 * <h1>Кеширование</h1>
 * 
 * <p>Кеширование нужно для более попадания ввызова методов файлов, что бы еще раз не выоплнять 
 * нативные вызов или методы java.io.File</p>
 * 
 * <p>Недостатоком кеширование является то, что данные о файле могут устареть.</p> 
 */
public class UnixFileBasic extends AbstractFile implements xyz.belretra.fs.UnixFile
{
    /**
     * Each logging helper looks the logger up by this class name on every call and hands the
     * varargs to it as message parameters, so formatting only happens when the level is enabled.
     */
    private static void logFine( String message, Object ... args ){
        Logger.getLogger( UnixFileBasic.class.getName() ).log(Level.FINE, message, args );
    }
    private static void logFiner( String message, Object ... args ){
        Logger.getLogger( UnixFileBasic.class.getName() ).log(Level.FINER, message, args );
    }
    private static void logFinest( String message, Object ... args ){
        Logger.getLogger( UnixFileBasic.class.getName() ).log(Level.FINEST, message, args );
    }
    private static void logInfo( String message, Object ... args ){
        Logger.getLogger( UnixFileBasic.class.getName() ).log(Level.INFO, message, args );
    }
    private static void logWarning( String message, Object ... args ){
        Logger.getLogger( UnixFileBasic.class.getName() ).log(Level.WARNING, message, args );
    }
    private static void logSevere( String message, Object ... args ){
        Logger.getLogger( UnixFileBasic.class.getName() ).log(Level.SEVERE, message, args );
    }
    /**
     * Logs at SEVERE with a null message, so only the throwable and its stack trace are recorded;
     * delete uses this to report each failure it swallows.
     */
    private static void logException( Throwable ex ){
        Logger.getLogger( UnixFileBasic.class.getName() ).log(Level.SEVERE, null, ex);
    }

    /**
     * Конфигурация файла
     */
    private UnixFileConfig config = null;

    /**
     * Handed unchanged to every file derived from this one (parent, children, canonical, absolute,
     * link target, clone), so the whole tree reports the same file system.
     */
    private final UnixFileSystem unixFileSystem;

    /**
     * Конструктор
     * @param unixFileSystem Система файлов
     * @param conf конфигурация файла {@link #config}
     * @param filePath путь файла {@link #unixPath}
     */
    public UnixFileBasic( UnixFileSystem unixFileSystem, UnixFileConfig conf, String filePath ){
        // Both checks run before any field is set, so a failed call leaves no half-built object;
        // the path string is parsed through the overridable createUnixPath.
        if( conf==null )throw new IllegalArgumentException( "conf==null" );
        if( filePath==null )throw new IllegalArgumentException( "filePath==null" );        
        unixPath = createUnixPath(filePath);
        
        config = conf;
        
        this.unixFileSystem = unixFileSystem;
    }
    
    /**
     * Конструктор
     * @param unixFileSystem Система файлов
     * @param conf конфигурация файла {@link #config}
     * @param unixPath путь файла {@link #unixPath}
     */
    public UnixFileBasic( UnixFileSystem unixFileSystem, UnixFileConfig conf, UnixPath unixPath ){
        // Unlike the string constructor, the given path object is kept as is, without going
        // through createUnixPath.
        if( conf==null )throw new IllegalArgumentException( "conf==null" );
        if( unixPath==null )throw new IllegalArgumentException( "unixPath==null" );
        this.unixPath = unixPath;
        
        config = conf;
        
        this.unixFileSystem = unixFileSystem;
    }
    
    /**
     * Конструктор, клонирующий файл
     * @param src Исходный файл
     */
    public UnixFileBasic( UnixFileBasic src ){
        // Only the file system, the configuration and a new path object built from the source path
        // are taken; no held values such as stat or type flags are carried over, so the copy
        // fetches them afresh.
        if( src==null )throw new IllegalArgumentException( "src==null" );
        this.unixFileSystem = src.unixFileSystem;
        this.config = src.config;
        this.unixPath = new UnixPath( src.unixPath );
    }

    /**
     * Клонирование файла
     * @return объект с такой же конфигурацией и путем, как исходная
     */
    @Override
    public UnixFileBasic clone(){
        // Returns a copy through the copying constructor instead of Object.clone, so transient
        // held values start empty in the copy.
        return new UnixFileBasic(this);
    }

    @Override
    public FileSystem getFileSystem(){
        return unixFileSystem;
    }

    /**
     * Создание пути из строки
     * @param path путь
     * @return путь
     */
    protected UnixPath createUnixPath( String path ){
        // Used by the string constructor, getAbsolute and renameTo; a subclass can override both
        // factory methods to change how paths are parsed and joined.
        return new UnixPathImpl(path);
    }

    /**
     * Создание пути из родительского и дочернего пути
     * @param parent родительский путь
     * @param child дочерний путь
     * @return путь
     */
    protected UnixPath createUnixPath( UnixPath parent, String child ){
        return new UnixPathImpl( parent, child );
    }

    /**
     * Обрабатываемый путь
     */
    private UnixPath unixPath = null;

    /**
     * Путь файла абсолютный ?, при абсолютном пути начинается с "/"
     * @return true - абсолютный путь
     */
    @Override
    public boolean isAbsolute(){
        // Delegates to the path object; no file system access is made.
        return unixPath.isAbsolute();
    }
    
    /**
     * Возвращается ли этот путь к корню ?
     * @return true - корень
     */
    @Override
    public boolean isRoot(){
        // Decided only from the path components: a null array, an empty array, or a first
        // component that is null or empty all count as root, so no file system call is made.
        String[] cmpts = unixPath.getComponents();
        if( cmpts==null )return true;
        if( cmpts.length==0 )return true;
        if( cmpts[0]==null )return true;
        if( cmpts[0].length()==0 )return true;
        return false;
    }

    /**
     * Возвращение каноничного пути файла из текущего пути.
     * Проще: /A/B/C/../..  == /A
     * @return каноничный путь
     */
    @Override
    public xyz.belretra.fs.UnixFile getCanonical(){
        // Canonicalisation is done on the path text by the path object; the file system is not
        // consulted, so symbolic links are not followed.
        return new UnixFileBasic(unixFileSystem, config, unixPath.getCanonical());
    }

    /**
     * Возвращает абсолютный путь, относительный путь разрешается от текущего каталога процесса
     * @return абсолютный путь
     */
    @Override
    public xyz.belretra.fs.UnixFile getAbsolute(){
        // A relative path is resolved against the process working directory as reported by the
        // native getcwd at the time of this call, so the result changes if the working directory
        // changes between calls.
        UnixPath abs = unixPath.getAbsolute(createUnixPath(io().getcwd()));
        return new UnixFileBasic(unixFileSystem, config, abs);
    }
    
    @Override
    public UnixFileStat getFileStat(){
        // Returns the private lstat snapshot, which is null when isExists reports false; the
        // delete visitor relies on that null.
        return filestat();
    }

    /**
     * Возвращает используемый путь
     * @return путь файла
     */
    public UnixPath getUnixPath(){
        return unixPath;
    }
    
    /**
     * Held weakly so that a cached parent can be garbage collected once no caller holds it;
     * getParent then builds a new one.
     */
    private transient WeakReference<xyz.belretra.fs.UnixFile> getParent = null;
    
    /**
     * Возвращает родительский каталог (или null)
     * @see #config
     * @return Родительский каталог
     */
    @Override
    public xyz.belretra.fs.UnixFile getParent(){
        // With caching on, a parent still reachable through the weak reference is returned;
        // otherwise a new file is built from the parent path. Both branches store the new parent,
        // so the weak reference always holds the most recently built one. A path with no parent
        // path yields null.
        if( config.getParent_cache(this) ){
            if( getParent!=null ){
                xyz.belretra.fs.UnixFile f = getParent.get();
                if( f!=null )return f;
            }
            
            UnixPath parentPath = unixPath.getParent();
            if( parentPath!=null ){
                xyz.belretra.fs.UnixFile f = new UnixFileBasic(unixFileSystem, config, parentPath);
                getParent = new WeakReference<xyz.belretra.fs.UnixFile>(f);
                return f;
            }
        }else{
            UnixPath parentPath = unixPath.getParent();
            if( parentPath!=null ){
                xyz.belretra.fs.UnixFile f = new UnixFileBasic(unixFileSystem, config, parentPath);
                getParent = new WeakReference<xyz.belretra.fs.UnixFile>(f);
                return f;
            }
        }
        return null;
    }

    /**
     * Keyed by the child name; as a WeakHashMap it drops an entry once its key string is no longer
     * strongly reachable, so cached children can disappear and are then rebuilt.
     */
    private transient WeakHashMap<String, xyz.belretra.fs.UnixFile> child_cache_map = null;

    /**
     * Creates the map lazily on first use; renameTo also goes through this accessor before
     * clearing it.
     */
    private WeakHashMap<String, xyz.belretra.fs.UnixFile> child_cache_map(){
        if( child_cache_map!=null )return child_cache_map;
        child_cache_map = new WeakHashMap<String, xyz.belretra.fs.UnixFile>();
        return child_cache_map;
    }
    
    /**
     * Возвращает дочерний файл
     * @see #config
     * @param name имя файла
     * @return указатель на файл
     * @throws IllegalArgumentException name==null
     */
    @Override
    public xyz.belretra.fs.UnixFile getChild( String name ){
        // With child caching on, the same object is returned for repeated names while the entry
        // lives, so values it caches are shared between callers. Both branches put the newly built
        // child into the map.
        if( name==null )throw new IllegalArgumentException( "name==null" );
        
        if( config.getChild_cache(this) ){
            xyz.belretra.fs.UnixFile ucfile = child_cache_map().get(name);
            if( ucfile!=null )return ucfile;

            UnixPath cname = createUnixPath(unixPath, name);
            ucfile = new UnixFileBasic(unixFileSystem, config, cname);

            child_cache_map().put(name, ucfile);

            return ucfile;
        }else{
            UnixPath cname = createUnixPath(unixPath, name);
            xyz.belretra.fs.UnixFile ucfile = new UnixFileBasic(unixFileSystem, config, cname);

            child_cache_map().put(name, ucfile);

            return ucfile;
        }
    }

    /**
     * Boxed so that null means no value held yet; the same pattern is used by the other transient
     * Boolean, Long, Date and String fields.
     */
    private transient Boolean isDirectory = null;
    
    /**
     * Файл является каталогом ?
     * @see #config
     * @return true - каталог; false - нет
     */
    @Override
    public boolean isDirectory(){
        // The lstat path and the java.io.File path can disagree on a symbolic link to a directory:
        // lstat reports the link itself, while java.io.File follows it and answers true. Whichever
        // branch runs, the answer is stored in the field.
        if(config.isDirectory_cache(this)){
            if( isDirectory!=null )return isDirectory;
            if(config.isDirectory_useFileStat(this)){
                FileStatImpl fs = filestat();
                // No snapshot means isExists was false; java.io.File is asked instead and also
                // answers false for a missing path.
                if( fs==null ){
                    isDirectory = new File(unixPath.toString()).isDirectory();
                    return isDirectory;
                }
                isDirectory = FileStatMode.isDirectory(fs);
                return isDirectory;
            }else{
                isDirectory = new File(unixPath.toString()).isDirectory();
                return isDirectory;
            }
        }else{
            isDirectory = new File(unixPath.toString()).isDirectory();
            return isDirectory;
        }
    }
    
    private transient Boolean isFile = null;
    
    /**
     * Файл является файлом ?
     * Под файлом подразумевается обычные файлы
     * @see #config
     * @return true - файл; false - иное
     */
    @Override
    public boolean isFile(){
        // Same structure as isDirectory: a symbolic link to a regular file is false through lstat
        // but true through java.io.File.isFile, which follows links.
        if(config.isFile_cache(this)){
            if( isFile!=null )return isFile;
            if(config.isFile_useFileStat(this)){
                FileStatImpl fs = filestat();
                if( fs==null ){
                    isFile = new File(unixPath.toString()).isFile();
                    return isFile;
                }
                isFile = FileStatMode.isRegularFile(fs);
                return isFile;
            }else{
                isFile = new File(unixPath.toString()).isFile();
                return isFile;
            }
        }else{
            isFile = new File(unixPath.toString()).isFile();
            return isFile;
        }
    }

    private transient Boolean isExists = null;

    /**
     * Файл является существующим ?
     * Кеширование управляется признаком {@link UnixFileConfig#isExists_cache(xyz.belretra.fs.UnixFile)}
     * @see #config
     * @return true file is exists 
     */
    @Override
    public boolean isExists(){
        // java.io.File.exists follows symbolic links, so a link whose target is missing reports
        // false; filestat, readLink and the delete visitor all depend on this result.
        if(config.isExists_cache(this)){
            if( isExists!=null )return isExists;
            isExists = new File(unixPath.toString()).exists();
            return isExists;
        }else{
            isExists = new File(unixPath.toString()).exists();
            return isExists;
        }
    }
    
    /**
     * Возвращает список файлов в каталоге, без "." и ".."
     * @return список файлов
     */
    @Override
    public List<xyz.belretra.fs.File> listFiles(){
        // Entries come from the native readdir of the configured I/O object; a null result yields
        // an empty list. Null, "." and ".." entries are skipped, and each remaining name goes
        // through getChild, so cached child objects are reused when child caching is on.
        ArrayList<xyz.belretra.fs.File> res = new ArrayList<xyz.belretra.fs.File>();
        
        String[] content = config.io(this).readdir(unixPath.toString());
        if( content==null )return res;
        for( String c : content ){
            if( c==null )continue;
            if( c.equals(".") || c.equals("..") )continue;
            res.add( getChild(c) );
        }
        
        return res;
    }
    
    private transient Date getModifyDate = null;
    
    /**
     * Возвращает время когда файл был изменен в последний раз
     * @see #config
     * @return Время изменения файла
     */
    @Override
    public Date getModifyDate(){
        // The lstat modify time is in seconds and Date needs milliseconds, hence the factor of
        // 1000; for example 90 seconds becomes a Date of 90000 ms. Without a snapshot,
        // java.io.File.lastModified already returns milliseconds and is used unchanged.
        if( config.getModifyDate_cache(this) ){
            if( getModifyDate!=null )return getModifyDate;
            
            UnixFileStat fs = filestat();
            if( fs==null ){
                Date d = new Date(new File(getPath()).lastModified());
                getModifyDate = d;
                return d;
            }

            long sec = fs.getModifyTime();
            getModifyDate = new Date( sec * 1000L );
            return getModifyDate;
        }else{
            UnixFileStat fs = filestat();
            if( fs==null ){
                Date d = new Date(new File(getPath()).lastModified());
                getModifyDate = d;
                return d;
            }

            long sec = fs.getModifyTime();
            getModifyDate = new Date( sec * 1000L );
            return getModifyDate;
        }
    }

    /**
     * Возвращает время создания файла
     * @return Время создания файла
     */
    @Override
    public Date getCreateDate(){
        // This method and getAccessDate read no held field and go through filestat on every call,
        // so they follow the stat caching only.
        UnixFileStat fs = filestat();
        if( fs==null ){
            // без lstat используется время изменения
            return new Date(new File(getPath()).lastModified());
        }

        // The stat value is in seconds and is scaled to milliseconds, the same way as in
        // getModifyDate.
        return new Date( fs.getCreateTime() * 1000L );
    }
    
    /**
     * Возвращает время когда файл был последний раз доступен
     * @return время последнего доступа к файлу
     */
    @Override
    public Date getAccessDate(){
        UnixFileStat fs = filestat();
        if( fs==null ){
            // без lstat используется время изменения
            return new Date(new File(getPath()).lastModified());
        }

        // Scaled from seconds to milliseconds; with no snapshot the modify time from java.io.File
        // stands in for the access time.
        return new Date( fs.getAccessTime() * 1000L );
    }

    /**
     * Возвращает компоненты пути
     * @return массив, компонентов пути
     */
    @Override
    public String[] getComponents(){
        return unixPath.getComponents();
    }

    /**
     * Возвращение название файла без директории.
     * Простыми словами: его имя.
     * @return имя файла
     */
    @Override
    public String getName(){
        return unixPath.getName();
    }
    
    /**
     * Возвращает строку пути, например <code>/etc/apache2</code>
     * 
     * @return строковое представление пути
     */
    @Override
    public String getPath(){
        return unixPath.toString();
    }
    
    @Override
    public int compareTo( Path o ){
        // Plain lexicographic comparison of the path strings, so two spellings of the same file,
        // such as a relative and an absolute path, compare as different.
        return unixPath.toString().compareTo(o.getPath());
    }

    /**
     * Fetched from the configuration on each use, passing this file, so the configuration can hand
     * out a different I/O object per file.
     */
    private UnixFileIO io(){
        return config.io(this);
    }
    
    private transient FileStatImpl filestat = null;
    /**
     * The existence check comes before lstat, so a missing path or a dangling link gives null
     * instead of calling lstat. Every caller must handle that null. With caching off, a fresh
     * lstat is taken on each call and still stored, and setMode, setUID, setGID, setOwner,
     * setModifyDate and renameTo clear it.
     */
    private FileStatImpl filestat(){
        if( config.filestat_cache(this) ){
            if( filestat!=null )return filestat;            
            if(!isExists() )return null;            
            filestat = new FileStatImpl( io().lstat(unixPath.toString()) );            
            return filestat;
        }else{
            if(!isExists() )return null;            
            filestat = new FileStatImpl( io().lstat(unixPath.toString()) );
            return filestat;
        }
    }

    private transient Boolean isSymbolicLink = null;

    /**
     * Возвращает признак того, что файл/каталог является символической ссылкой.
     * @return true - ссылка
     */
    @Override
    public boolean isSymbolicLink(){
        // Only the lstat snapshot can show a link, since java.io.File follows links; without a
        // snapshot the answer is false, which includes a dangling link, because isExists is false
        // for it.
        if( config.isSymbolicLink_cache(this) ){
            if( isSymbolicLink!=null )return isSymbolicLink;
            FileStatImpl fs = filestat();
            if( fs==null ){
                isSymbolicLink = false;
                return isSymbolicLink;
            }else{
                isSymbolicLink = FileStatMode.isSymbolicLink(fs);
                return isSymbolicLink;
            }
        }else{
            FileStatImpl fs = filestat();
            if( fs==null ){
                isSymbolicLink = false;
                return isSymbolicLink;
            }else{
                isSymbolicLink = FileStatMode.isSymbolicLink(fs);
                return isSymbolicLink;
            }
        }
    }

    private transient String readLink = null;

    /**
     * readlink
     * 
     * @return путь, на который указывает ссылка, или null если файла нет
     */
    @Override
    public String readLink(){
        // Returns null without calling readlink when isExists is false, which also happens for a
        // link whose target is missing.
        if( config.readLink_cache(this) ){
            if( readLink!=null )return readLink;
            if( !isExists() )return null;
            readLink = io().readlink(unixPath.toString());
            return readLink;
        }else{
            if( !isExists() )return null;
            readLink = io().readlink(unixPath.toString());
            return readLink;
        }
    }
    
    private transient UnixFileBasic resolveLink = null;

    /**
     * Возвращает файл по ссылке.
     * 
     * @see #isSymbolicLink() 
     * @return Файл на который указывает ссылка
     */
    @Override
    public UnixFileBasic resolveLink(){
        // The target text from readLink is resolved by the path object against this path and the
        // current working directory. When readLink gives null, or resolution gives null, null is
        // returned, and a null result is never stored, so it is worked out again on the next call.
        if( config.resolveLink_cache(this) ){
            if( resolveLink!=null )return resolveLink;
            String target = readLink();
            if( target!=null ){
                UnixPath resPath = unixPath.resolveLink(new UnixPath(target), new UnixPath(io().getcwd()));
                if( resPath!=null ){
                    resolveLink = new UnixFileBasic(unixFileSystem, config, resPath);
                    return resolveLink;
                }
            }
        }else{
            String target = readLink();
            if( target!=null ){
                UnixPath resPath = unixPath.resolveLink(new UnixPath(target), new UnixPath(io().getcwd()));
                if( resPath!=null ){
                    resolveLink = new UnixFileBasic(unixFileSystem, config, resPath);
                    return resolveLink;
                }
            }
        }
        return null;
    }

    private transient Long getLength = null;

    /**
     * Возвращает размер файла в байтах
     * @return размер файла
     */
    @Override
    public long getLength(){
        // java.io.File.length follows symbolic links and gives 0 for a missing path, so a missing
        // file and an empty file look the same here.
        if( config.getLength_cache(this) ){
            if( getLength!=null )return getLength;
            getLength = new File(unixPath.toString()).length();
            return getLength;
        }else{
            getLength = new File(unixPath.toString()).length();
            return getLength;
        }
    }

    /**
     * Файл имеет тип FIFO
     * @return true fifo
     */
    @Override
    public boolean isFifo(){
        // Each type and permission test below reads the lstat snapshot and answers false when
        // there is none, so a missing file has no type and no permissions.
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isFifo(st);
    }

    /**
     * Файл имеет тип character-device
     * @return true - character-device
     */
    @Override
    public boolean isCharDevice(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isCharDevice(st);
    }

    /**
     * Файл имеет тип block-device
     * @return true - block-device
     */
    @Override
    public boolean isBlockDevice(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isBlockDevice(st);
    }

    /**
     * Файл имеет тип regular-file
     * @return file
     */
    @Override
    public boolean isRegularFile(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isRegularFile(st);
    }

    /**
     * Файл имеет тип socket
     * @return socket
     */
    @Override
    public boolean isSocket(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isSocket(st);
    }

    @Override
    public boolean isUserRead(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isUserRead(st);
    }

    @Override
    public boolean isUserWrite(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isUserWrite(st);
    }

    @Override
    public boolean isUserExec(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isUserExec(st);
    }

    @Override
    public boolean isGroupRead(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isGroupRead(st);
    }

    @Override
    public boolean isGroupWrite(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isGroupWrite(st);
    }

    @Override
    public boolean isGroupExec(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isGroupExec(st);
    }

    @Override
    public boolean isOtherRead(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isOtherRead(st);
    }

    @Override
    public boolean isOtherWrite(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isOtherWrite(st);
    }

    @Override
    public boolean isOtherExec(){
        FileStatImpl st = filestat();
        if( st==null )return false;
        return FileStatMode.isOtherExec(st);
    }

    @Override
    public int getMode(){
        UnixFileStat st = filestat();
        // With no snapshot the mode defaults to 0700 rather than failing, so the set methods below
        // build a new mode from it; for example setUserRead(false) on such a file computes 0700 &
        // ~0400 = 0300 and passes it to chmod.
        if( st==null )return 0700;
        return st.getMode();
    }

    @Override
    public void setMode( int mode ){
        // After chmod the snapshot is dropped, so the next mode or permission query takes a new
        // lstat; type flags held in other fields are left as they are.
        io().chmod(unixPath.toString(), mode);
        filestat = null;
    }

    @Override
    public void setUserRead( boolean read ){
        // Each setter reads the whole mode, flips one permission bit and writes the whole mode
        // back with setMode. For example, mode 0644 with setGroupWrite(true) becomes 0644 | 020 =
        // 0664. Two setters called in a row each read a fresh snapshot, because setMode clears it.
        int mode = getMode();
        if( read ){
            mode |= 0400;
        }else{
            mode &= ~0400;
        }
        setMode(mode);
    }

    @Override
    public void setUserWrite( boolean write ){
        int mode = getMode();
        if( write ){
            mode |= 0200;
        }else{
            mode &= ~0200;
        }
        setMode(mode);
    }

    @Override
    public void setUserExec( boolean exec ){
        int mode = getMode();
        if( exec ){
            mode |= 0100;
        }else{
            mode &= ~0100;
        }
        setMode(mode);
    }

    /**
     * Group bits are 040 read, 020 write and 010 execute; the matching other bits below are 04, 02
     * and 01.
     */
    @Override
    public void setGroupRead( boolean value ){
        int mode = getMode();
        if( value ){
            mode |= 040;
        }else{
            mode &= ~040;
        }
        setMode(mode);
    }

    @Override
    public void setGroupWrite( boolean value ){
        int mode = getMode();
        if( value ){
            mode |= 020;
        }else{
            mode &= ~020;
        }
        setMode(mode);
    }

    @Override
    public void setGroupExec( boolean value ){
        int mode = getMode();
        if( value ){
            mode |= 010;
        }else{
            mode &= ~010;
        }
        setMode(mode);
    }

    @Override
    public void setOtherRead( boolean value ){
        int mode = getMode();
        if( value ){
            mode |= 04;
        }else{
            mode &= ~04;
        }
        setMode(mode);
    }

    @Override
    public void setOtherWrite( boolean value ){
        int mode = getMode();
        if( value ){
            mode |= 02;
        }else{
            mode &= ~02;
        }
        setMode(mode);
    }

    @Override
    public void setOtherExec( boolean value ){
        int mode = getMode();
        if( value ){
            mode |= 01;
        }else{
            mode &= ~01;
        }
        setMode(mode);
    }

    @Override
    public int getUID(){
        UnixFileStat st = filestat();
        // A missing file reports uid 0 and, in getGID, gid 0.
        if( st==null )return 0;
        return st.getUID();
    }

    @Override
    public void setUID( int uid ){
        // chown needs both ids, so the current group is read from the snapshot to leave it
        // unchanged; without a snapshot an Error is thrown before chown is tried.
        UnixFileStat st = filestat();
        if( st==null )throw new Error("can't fetch lstat("+unixPath.toString()+")\nfilestat()==null");
        int gid = st.getGID();
        io().chown(unixPath.toString(), uid, gid);
        filestat = null;
    }

    @Override
    public int getGID(){
        UnixFileStat st = filestat();
        if( st==null )return 0;
        return st.getGID();
    }

    @Override
    public void setGID( int gid ){
        // Mirror of setUID: the current owner is kept from the snapshot and only the group
        // changes.
        UnixFileStat st = filestat();
        if( st==null )throw new Error("can't fetch lstat("+unixPath.toString()+")\nfilestat()==null");
        int uid = st.getUID();
        io().chown(unixPath.toString(), uid, gid);
        filestat = null;
    }

    @Override
    public String getType(){
        FileStatImpl st = filestat();
        // Needs a snapshot; for a missing path an Error is thrown rather than returning a value.
        // The result is the enum constant name from FileStatMode.
        if( st==null )throw new Error("can't fetch lstat("+unixPath.toString()+")\nfilestat()==null");
        return FileStatMode.getType(st).name();
    }

    @Override
    public void setOwner( int uid, int gid ){
        // Both ids are given, so no snapshot is needed and this works even when filestat would
        // return null; the snapshot is then dropped.
        io().chown(unixPath.toString(), uid, gid);
        filestat = null;
    }

    /**
     * Открытие файла для чтение
     * @return Входной поток
     * @throws IOError ошибка ввода-вывода
     */
    @Override    
    public BufferedInputStream openRead(){
        // The buffer size is the system page size from ResourcesInfo. FileInputStream reports a
        // missing or unreadable file with FileNotFoundException, an IOException, which is rethrown
        // as the unchecked IOError; the caller owns and must close the stream.
        try{
            return new BufferedInputStream(new FileInputStream(getPath()), ResourcesInfo.getPageSize());
        }catch( IOException ex ){
            throw new IOError(ex);
        }
    }

    /**
     * Открытие файла на запись, если файл не существует, то он будет создан,
     * если файл существует, то он будет перезаписан.
     * @return Выходной поток
     * @throws IOError ошибка ввода-вывода
     */
    @Override
    public BufferedOutputStream openWrite(){
        try{
            // FileOutputStream without the append flag truncates an existing file to zero length
            // when it is opened.
            return new BufferedOutputStream(new FileOutputStream(getPath()), ResourcesInfo.getPageSize());
        }catch( IOException ex ){
            throw new IOError(ex);
        }
    }
    
    /**
     * Открытие файла на запись, если файл не существует, то он будет создан,
     * если файл существует, то данные для записи будут добавлены в конец файла.
     * @return Выходной поток
     * @throws IOError ошибка ввода-вывода
     */
    @Override 
    public BufferedOutputStream openAppend(){
        try{
            // The true flag makes every write go to the end of the file instead of truncating it.
            return new BufferedOutputStream(new FileOutputStream(getPath(),true), ResourcesInfo.getPageSize());
        }catch( IOException ex ){
            throw new IOError(ex);
        }
    }

    @Override
    public RandomAccessFile openReadWrite( OpenMode mode ){
        // Maps the OpenMode to a RandomAccessFile mode string: "rwd" makes each update of content
        // reach the storage device synchronously, "rws" does the same for content and metadata. A
        // value not handled by the switch keeps the initial "r".
        if( mode==null )throw new IllegalArgumentException( "mode==null" );
        try{
            String m= "r";
            switch( mode ){
                case Read:
                    m = "r";
                    break;
                case ReadWrite:
                    m = "rw";
                    break;
                case ReadWriteSync:
                    m = "rwd";
                    break;
                case ReadWriteSyncMeta:
                    m = "rws";
                    break;
            }
            
            return new RandomAccessFile(getPath(),m);
        }catch(IOException ex){
            throw new IOError(ex);
        }
    }
    
    @Override
    public String toString(){
        return unixPath.toString();
    }

    @Override
    public Iterable<xyz.belretra.fs.File> walk(){
        // Without options, walk applies VisitOptions(true); the iterable is produced by the
        // visitor starting from this file.
        FileVisitor visitor = new FileVisitor();
        VisitOptions vopt = new VisitOptions(true);
        apply(visitor,vopt);
        return visitor.walkIterable(this);
    }
    
    @Override
    public Iterable<xyz.belretra.fs.File> walk( VisitOptions opts ){
        FileVisitor visitor = new FileVisitor();
        // A null options argument falls back to the same default as walk().
        VisitOptions vopt = opts==null?new VisitOptions(true):opts;
        apply(visitor,vopt);
        return visitor.walkIterable(this);
    }

    @Override
    public boolean isReadable(){
        // These permission methods go through java.io.File, which reports access for the current
        // process, while isUserRead and the related methods read raw mode bits from lstat. The
        // java.io.File setters ignore their boolean result and do not clear the lstat snapshot.
        return new File( getPath() ).canRead();
    }

    @Override
    public void setReadable( boolean readable ){
        new File(getPath()).setReadable(readable);
    }

    @Override
    public void setReadable( boolean readable, boolean ownerOnly ){
        new File(getPath()).setReadable(readable, ownerOnly);
    }

    @Override
    public boolean isWritable(){
        return new File( getPath() ).canWrite();
    }

    @Override
    public void setWritable( boolean writable ){
        new File(getPath()).setWritable(writable);
    }

    @Override
    public void setWritable( boolean writable, boolean ownerOnly ){
        new File(getPath()).setWritable(writable, ownerOnly);
    }

    @Override
    public boolean isExecutable(){
        return new File( getPath() ).canExecute();
    }

    @Override
    public void setExecutable( boolean executable ){
        new File(getPath()).setExecutable(executable);
    }

    @Override
    public void setExecutable( boolean executable, boolean ownerOnly ){
        new File(getPath()).setExecutable(executable, ownerOnly);
    }

    @Override
    public void setModifyDate( Date modifyDate ){
        // java.io.File.setLastModified takes milliseconds, which Date.getTime supplies directly;
        // both the snapshot and the held modify date are cleared, so the next read sees the new
        // time.
        if( modifyDate==null )throw new IllegalArgumentException("modifyDate==null");
        new File(getPath()).setLastModified(modifyDate.getTime());
        
        filestat = null;
        getModifyDate = null;
    }
    
    private void apply( FileVisitor visitor, VisitOptions opts ){
        // Only the follow-link flag is copied into the visitor, and only when the options set it;
        // a null flag leaves the visitor's own setting.
        if( visitor==null || opts==null )return;
        
        {
            Boolean v = opts.isFollowLink();
            if( v!=null )visitor.setFollowLink(v);
        }
    }

    @Override
    public void delete(){
        // Deletes with no receiver and with the link-free options of the two-argument form.
        delete(null);
    }
    
    @Override
    public void delete( final Reciver<xyz.belretra.fs.File> deleted ){
        VisitOptions vopt = new VisitOptions(false); // не даем пройти по ссылкам
        delete(deleted,vopt);
    }
    
    @Override
    public void delete( final Reciver<xyz.belretra.fs.File> deleted, VisitOptions opts ){
        // A one-element array lets the anonymous visitor record the first failure, since a local
        // variable it captures must stay effectively final.
        final Throwable[] failure = new Throwable[1];
        FileVisitor visitor = new FileVisitor(){
            @Override
            public synchronized void exit( Stack<xyz.belretra.fs.File> path ){
                try{
                    if( path.empty() )return;
                    xyz.belretra.fs.File file = path.peek();
                    if( file instanceof xyz.belretra.fs.UnixFile ){
                        xyz.belretra.fs.UnixFile ufile = (xyz.belretra.fs.UnixFile)file;
                        String p = ufile.getPath();
                        UnixFileStat fs = ufile.getFileStat();
                        // The type comes from lstat, so a symbolic link to a directory is unlinked
                        // rather than passed to rmdir, and its target is left alone. A dangling
                        // link has no stat (isExists follows links) and is unlinked too.
                        if( fs!=null && FileStatMode.isDirectory(new FileStatImpl(fs)))  { // rmdir
                            UnixFileBasic.this.io().rmdir(p);
                            if( deleted!=null )deleted.recive(ufile);
                        } else { // unlink
                            UnixFileBasic.this.io().unlink(p);
                            if( deleted!=null )deleted.recive(ufile);
                        }
                    }
                }catch( Throwable e ){
                    // Any failure, including a non-empty directory, is logged and kept, and the
                    // walk goes on. The first failure is thrown once the walk ends.
                    logException(e);
                    if( failure[0]==null )failure[0] = e;
                }
            }
        };
        // The options are applied before the walk starts, so the follow-link setting governs the
        // whole traversal.
        apply(visitor,opts);
        visitor.walk(this);
        // The first recorded failure becomes the cause, and the Error message names the path on
        // which delete was called, not the file that failed.
        if( failure[0]!=null )throw new Error("can't delete "+getPath(), failure[0]);
    }

    @Override
    public void mkdir( int mode ){
        // Creates only this directory; a missing parent makes the native call fail.
        io().mkdir(getPath(), mode);
    }

    @Override
    public void mkdirs( int mode ){
        // Missing ancestors are created first by recursion, each with the same mode, and the
        // recursion stops at a path with no parent or at an ancestor that already exists. The
        // final mkdir runs even when this directory already exists.
        xyz.belretra.fs.UnixFile parent = getParent();
        if( parent!=null ){
            if( !parent.isExists() ){
                parent.mkdirs(mode);
            }
        }
        io().mkdir(getPath(), mode);
    }
    
    private int default_mkdir_mode(){
        // Octal 0775 gives read, write and execute to owner and group, and read and execute to
        // others.
        return 0775;
    }

    @Override
    public void mkdir(){
        mkdir(default_mkdir_mode());
    }

    @Override
    public void mkdirs(){
        mkdirs(default_mkdir_mode());
    }

    @Override
    public void renameTo( xyz.belretra.fs.File file ){
        if( file==null )throw new IllegalArgumentException("file==null");
        String targetPath = file.getPath();
        String srcPath = getPath();

        // The native rename runs first; only when it returns without throwing is this object moved
        // to the target path.
        io().rename(srcPath, targetPath);

        // The target string is parsed again through createUnixPath, so this object does not share
        // the target file's path object.
        this.unixPath = createUnixPath(targetPath);

        // Every held value described the old path, so all are cleared; children are dropped from
        // the map because their paths lie under the old path.
        child_cache_map().clear();
        filestat = null;
        getLength = null;
        getModifyDate = null;
        getParent = null;
        isDirectory = null;
        isExists = null;
        isFile = null;
        isSymbolicLink = null;
        readLink = null;
        resolveLink = null;
    }
}
