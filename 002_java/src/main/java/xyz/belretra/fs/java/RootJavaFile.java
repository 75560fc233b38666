/*
 * Models the level above the file-system roots as one shared JavaFile. It reports itself as an
 * existing, absolute root directory with no path, name, components or parent. Its listing is
 * rebuilt on each call from java.io.File.listRoots, one JavaFile per root.
 */
package xyz.belretra.fs.java;

import java.util.ArrayList;
import java.util.List;

import xyz.belretra.fs.File;

/**
 * Stands above the file-system roots: its files are the roots, and it has no path.
 */
public class RootJavaFile extends JavaFile {
    /**
     * Built when the class loads; the private constructor leaves get as the only way to reach it.
     */
    private static final RootJavaFile instance = new RootJavaFile();

    /**
     * @return the shared instance
     */
    public static RootJavaFile get(){
        return instance;
    }

    private RootJavaFile(){
        super();
    }

    @Override
    public String getPath(){
        // A null path sets it apart from the real roots, which have paths such as "/".
        return null;
    }

    @Override
    public String getName(){
        return "";
    }

    @Override
    public String[] getComponents(){
        return new String[0];
    }

    @Override
    public JavaFile getParent(){
        return null;
    }

    @Override
    public boolean isRoot(){
        return true;
    }

    @Override
    public boolean isAbsolute(){
        return true;
    }

    @Override
    public boolean isDirectory(){
        return true;
    }

    @Override
    public boolean isExists(){
        return true;
    }

    @Override
    public boolean isFile(){
        return false;
    }

    @Override
    public List<File> listFiles(){
        List<File> res = new ArrayList<File>();
        for( java.io.File root : java.io.File.listRoots() ){
            res.add(new JavaFile(root));
        }
        return res;
    }
}
