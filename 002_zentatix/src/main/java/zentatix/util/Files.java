package zentatix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * File helpers.
 */
public class Files {

    /**
     * Reads key=value lines into a map; an absent file gives an empty map.
     */
    public static HashMap loadMap(String path) {
        HashMap<String, String> map = new HashMap<>();
        File file = new File(path);
        if (!file.isFile()) return map;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException ex) {
            Error.console("Files.loadMap", ex.getMessage());
        }
        return map;
    }

    /**
     * Names of the subfolders of dir, sorted; never null.
     */
    public static String[] getDirs(String dir) {
        String[] dirs = new File(dir).list((d, name) -> new File(d, name).isDirectory());
        if (dirs == null) return new String[0];
        java.util.Arrays.sort(dirs);
        return dirs;
    }
}
