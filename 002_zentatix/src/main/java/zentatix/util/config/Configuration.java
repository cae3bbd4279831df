package zentatix.util.config;

import java.io.File;

/**
 * Where the program keeps its data: ~/.zentatix/ unless -Dzentatix.home=DIR says otherwise.
 */
public class Configuration {

    /** The program's home; always ends with a separator. */
    public static String startDir;

    static {
        String home = System.getProperty("zentatix.home",
                System.getProperty("user.home") + File.separator + ".zentatix");
        startDir = home.endsWith(File.separator) ? home : home + File.separator;
    }
}
