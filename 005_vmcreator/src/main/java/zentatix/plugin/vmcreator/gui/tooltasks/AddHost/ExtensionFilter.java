package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for disk images: folders and files ending in one of the extensions
 * (given with their dot, e.g. ".iso"), in any letter case.
 */
public class ExtensionFilter extends FileFilter {

    private String description;
    private String[] extensions;

    public ExtensionFilter(String description, String extension) {
        this(description, new String[]{extension});
    }

    public ExtensionFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) return true;
        for (String ext : extensions) {
            if (file.getName().toLowerCase().endsWith(ext)) return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
