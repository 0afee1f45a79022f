/*
 * Accepts directory entries whose lowercased name ends in jpg, jpeg, gif or xbm, so the match
 * ignores case.
 */
import java.io.File;
import java.io.FilenameFilter;

class ImageFileFilter implements FilenameFilter {
    public boolean accept(File f,String name) {
        name = name.toLowerCase();
        if (! (name.endsWith("jpg") || 
               name.endsWith("jpeg") ||
               name.endsWith("gif") ||
               name.endsWith("xbm")  )) {
            return false;
        }
        return true;
    }
}
