package xyz.belretra.fs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Unix path, worked on as a string alone: it never touches the disk.
 * It is absolute when it starts with "/"; its components are the names between the slashes,
 * without empty ones; "." and ".." stay components.
 */
public class UnixPath {
    private final boolean absolute;
    private final String[] components;

    /**
     * @param path path string, e.g. <code>/etc/apache2</code>
     */
    public UnixPath( String path ){
        if( path==null )throw new IllegalArgumentException( "path==null" );
        absolute = path.startsWith("/");
        List<String> cmpts = new ArrayList<String>();
        for( String c : path.split("/") ){
            if( c.length()>0 )cmpts.add(c);
        }
        components = cmpts.toArray(new String[0]);
    }

    /**
     * Copy
     * @param src source path
     */
    public UnixPath( UnixPath src ){
        this( src.absolute, src.components );
    }

    protected UnixPath( boolean absolute, String[] components ){
        this.absolute = absolute;
        this.components = components;
    }

    public boolean isAbsolute(){
        return absolute;
    }

    /**
     * @return the names of the path, with no entry for the leading "/"
     */
    public String[] getComponents(){
        return components.clone();
    }

    /**
     * @return the last component, "" for the root
     */
    public String getName(){
        return components.length==0 ? "" : components[components.length-1];
    }

    /**
     * @return the path less its last component, or null for "/" and a one-name relative path
     */
    public UnixPath getParent(){
        if( components.length==0 || (components.length==1 && !absolute) )return null;
        return new UnixPath( absolute, Arrays.copyOf(components, components.length-1) );
    }

    /**
     * @return the path with "." dropped and ".." taking away the component before it
     */
    public UnixPath getCanonical(){
        List<String> cmpts = new ArrayList<String>();
        for( String c : components ){
            if( c.equals(".") )continue;
            if( c.equals("..") ){
                int last = cmpts.size()-1;
                if( last>=0 && !cmpts.get(last).equals("..") ){
                    cmpts.remove(last);
                    continue;
                }
                // ".." above "/" stays "/"; a relative path keeps it
                if( absolute )continue;
            }
            cmpts.add(c);
        }
        return new UnixPath( absolute, cmpts.toArray(new String[0]) );
    }

    /**
     * @param cwd the folder a relative path starts from
     * @return this path if absolute, else this path appended to cwd
     */
    public UnixPath getAbsolute( UnixPath cwd ){
        if( absolute )return this;
        return append(cwd, components);
    }

    /**
     * Resolves the target of this path taken as a symbolic link.
     * @param target text of the link
     * @param cwd current working directory
     * @return absolute canonical path of the target, or null when target is null
     */
    public UnixPath resolveLink( UnixPath target, UnixPath cwd ){
        if( target==null )return null;
        UnixPath resolved = target;
        if( !target.absolute ){
            UnixPath folder = getParent();
            resolved = folder==null ? target : append(folder, target.components);
        }
        return resolved.getAbsolute(cwd).getCanonical();
    }

    protected static UnixPath append( UnixPath parent, String[] child ){
        String[] cmpts = Arrays.copyOf(parent.components, parent.components.length+child.length);
        System.arraycopy(child, 0, cmpts, parent.components.length, child.length);
        return new UnixPath( parent.absolute, cmpts );
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        for( String c : components ){
            if( sb.length()>0 || absolute )sb.append('/');
            sb.append(c);
        }
        if( absolute && components.length==0 )return "/";
        return sb.toString();
    }
}
