/*
 * Prepares the program's home folder under Configuration.startDir: a plugins folder, an empty
 * default skin config, and a copy of the bundled plugin list only when none exists, so an edited
 * list survives. On the event thread it then shows the splash for two seconds and replaces it with
 * the main window.
 */
package zentatix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import zentatix.gui.fun_frm_Main;
import zentatix.util.config.Configuration;

/**
 * Starts the program: prepares its home on the first start, shows the splash, then the main window.
 */
public class Main {

    public static void main(String[] args) throws IOException {
        File home = new File(Configuration.startDir);
        new File(home, "plugins").mkdirs();
        File skin = new File(home, "skins" + File.separator + "Default" + File.separator + "config");
        skin.getParentFile().mkdirs();
        // createNewFile leaves an existing config untouched.
        skin.createNewFile();
        File list = new File(home, fun_frm_Main.PLUGIN_LIST);
        if (!list.exists()) {
            try (InputStream in = Main.class.getResourceAsStream("/" + fun_frm_Main.PLUGIN_LIST)) {
                Files.copy(in, list.toPath());
            }
        }
        SwingUtilities.invokeLater(() -> {
            Splash splash = new Splash();
            splash.setLocationRelativeTo(null);
            splash.setVisible(true);
            Timer timer = new Timer(2000, evt -> {
                splash.dispose();
                new fun_frm_Main().setVisible(true);
            });
            // Without this, the timer would fire every two seconds and open another main window
            // each time.
            timer.setRepeats(false);
            timer.start();
        });
    }
}
