package xyz.belretra.fs.unix;

import xyz.belretra.fs.UnixFile;
import xyz.belretra.unix.libc.UnixFileIO;

/**
 * Per-file switches. Each method receives the file, so an implementation may answer differently
 * for different files.
 */
public interface UnixFileConfig {
    boolean isDirectory_cache(UnixFile unixFile);

    boolean isDirectory_useFileStat(UnixFile unixFile);

    boolean isFile_cache(UnixFile unixFile);

    boolean isFile_useFileStat(UnixFile unixFile);

    boolean isExists_cache(UnixFile unixFile);

    boolean getModifyDate_cache(UnixFile unixFile);

    /**
     * Supplies the IO used for this file. Implementations may return a shared instance.
     */
    UnixFileIO io(UnixFile unixFile);

    boolean filestat_cache(UnixFile unixFile);

    boolean isSymbolicLink_cache(UnixFile unixFile);
    boolean readLink_cache(UnixFile unixFile);
    boolean resolveLink_cache(UnixFile unixFile);

    /**
     * Описание: Кэшировать путь родителя
     * @param unixFile целевой объект файла
     * @return true - кэшировать
     */
    boolean getParent_cache(UnixFile unixFile);

    /**
     * Описание: Кэшировать список дочерних файлов/директорий
     * @param unixFile целевой объект файла
     * @return true - кэшировать
     */
    boolean getChild_cache(UnixFile unixFile);

    /**
     * Описание: Кэшировать размер файла
     * @param unixFile целевой объект файла
     * @return true - кэшировать
     */
    boolean getLength_cache(UnixFile unixFile);
}
