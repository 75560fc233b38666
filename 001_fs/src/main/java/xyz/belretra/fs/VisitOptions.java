package xyz.belretra.fs;

/**
 * Options of a walk over a tree of files.
 */
public class VisitOptions {
    private final Boolean followLink;

    /**
     * @param followLink true - enter folders that are symbolic links
     */
    public VisitOptions( boolean followLink ){
        this.followLink = followLink;
    }

    public Boolean isFollowLink(){
        return followLink;
    }
}
