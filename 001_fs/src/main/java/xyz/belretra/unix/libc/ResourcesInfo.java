package xyz.belretra.unix.libc;

import jnr.constants.platform.Sysconf;
import jnr.posix.POSIXFactory;

/**
 * What the system tells of its resources.
 */
public class ResourcesInfo {
    private static int pageSize = 0;

    /**
     * @return the memory page size, sysconf(_SC_PAGESIZE)
     */
    public static int getPageSize(){
        if( pageSize==0 ){
            pageSize = (int)POSIXFactory.getNativePOSIX().sysconf(Sysconf._SC_PAGESIZE);
        }
        return pageSize;
    }
}
