/*
 * Accepts files whose name ends in ".bin" in any letter case, for listing favorites.
 */
package zentatix.plugin.vmcreator.gui.Favorites;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the favorite files, "*.bin".
 */
public class BinFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.getName().toLowerCase().endsWith(".bin");
    }
}
