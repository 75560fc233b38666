package xyz.belretra.fs;

import java.io.IOError;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Walks a tree of files depth first. Every file is exited after the entries of its folder, so
 * a subclass can delete the tree in {@link #exit(Stack)}.
 */
public class FileVisitor {
    private boolean followLink = false;

    /**
     * @param followLink true - enter folders that are symbolic links
     */
    public void setFollowLink( boolean followLink ){
        this.followLink = followLink;
    }

    /**
     * Called once for every file, after the entries of its folder.
     * @param path the files from the root to the one on top
     */
    public void exit( Stack<File> path ){
    }

    /**
     * Visits root and every file below it.
     * @param root where the walk starts
     */
    public void walk( File root ){
        visit(root, new Stack<File>(), null);
    }

    /**
     * @param root where the walk starts
     * @return root and every file below it, a folder before its entries
     */
    public Iterable<File> walkIterable( File root ){
        List<File> files = new ArrayList<File>();
        visit(root, new Stack<File>(), files);
        return files;
    }

    private void visit( File file, Stack<File> path, List<File> entered ){
        path.push(file);
        if( entered!=null )entered.add(file);
        if( isEnterable(path) ){
            for( File child : file.listFiles() ){
                visit(child, path, entered);
            }
        }
        exit(path);
        path.pop();
    }

    private boolean isEnterable( Stack<File> path ){
        File file = path.peek();
        if( !file.isDirectory() )return false;
        if( !Files.isSymbolicLink(Paths.get(file.getPath())) )return true;
        if( !followLink )return false;
        // a link back to a folder of the path would loop
        String target = canonical(file);
        for( int i=0; i<path.size()-1; i++ ){
            if( target.equals(canonical(path.get(i))) )return false;
        }
        return true;
    }

    private static String canonical( File file ){
        try{
            return new java.io.File(file.getPath()).getCanonicalPath();
        }catch( IOException ex ){
            throw new IOError(ex);
        }
    }
}
