/*
 * Sorts a stat mode into a file type and tests its permission bits. Each constant holds one value
 * of the type field, and the static tests mask the mode before comparing, so a FileStat can be
 * classified by getType or by one isX call.
 */
package xyz.belretra.unix.libc;

/**
 * The type of a file, and static tests of a stat's mode bits.
 */
public enum FileStatMode {
    Directory(0040000),
    RegularFile(0100000),
    SymbolicLink(0120000),
    Fifo(0010000),
    CharDevice(0020000),
    BlockDevice(0060000),
    Socket(0140000);

    /**
     * Mask of the type field: for mode 0100644, 0100644 & 0170000 = 0100000, which is RegularFile.
     */
    private static final int S_IFMT = 0170000;

    private final int bits;

    FileStatMode( int bits ){
        this.bits = bits;
    }

    /**
     * Compares the whole masked field, not single bits, since the type values share bits:
     * BlockDevice 0060000 holds the bits of both Directory and CharDevice.
     */
    private boolean is( FileStat st ){
        return (st.getMode() & S_IFMT)==bits;
    }

    /**
     * @param st stat of the file
     * @return the file's type, or null when the mode names none
     */
    public static FileStatMode getType( FileStat st ){
        // Tries the constants in declaration order; since their values differ at most one matches,
        // and a type field with no listed value gives null.
        for( FileStatMode type : values() ){
            if( type.is(st) )return type;
        }
        return null;
    }

    public static boolean isDirectory( FileStat st ){ return Directory.is(st); }
    public static boolean isRegularFile( FileStat st ){ return RegularFile.is(st); }
    public static boolean isSymbolicLink( FileStat st ){ return SymbolicLink.is(st); }
    public static boolean isFifo( FileStat st ){ return Fifo.is(st); }
    public static boolean isCharDevice( FileStat st ){ return CharDevice.is(st); }
    public static boolean isBlockDevice( FileStat st ){ return BlockDevice.is(st); }
    public static boolean isSocket( FileStat st ){ return Socket.is(st); }

    private static boolean bit( FileStat st, int bit ){
        return (st.getMode() & bit)!=0;
    }

    /**
     * Permission bits lie below the type field, so the type does not affect these tests; 0640
     * gives user read and write and group read.
     */
    public static boolean isUserRead( FileStat st ){ return bit(st, 0400); }
    public static boolean isUserWrite( FileStat st ){ return bit(st, 0200); }
    public static boolean isUserExec( FileStat st ){ return bit(st, 0100); }
    public static boolean isGroupRead( FileStat st ){ return bit(st, 040); }
    public static boolean isGroupWrite( FileStat st ){ return bit(st, 020); }
    public static boolean isGroupExec( FileStat st ){ return bit(st, 010); }
    public static boolean isOtherRead( FileStat st ){ return bit(st, 04); }
    public static boolean isOtherWrite( FileStat st ){ return bit(st, 02); }
    public static boolean isOtherExec( FileStat st ){ return bit(st, 01); }
}
