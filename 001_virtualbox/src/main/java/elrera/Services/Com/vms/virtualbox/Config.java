package elrera.Services.Com.vms.virtualbox;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Settings of the VirtualBox engine plug-in. The settings file is ~/.elrera/virtualbox.conf, or
 * the file named by the system property elrera.virtualbox.config; its line vboxmanage=PATH gives
 * the VBoxManage to run (default: VBoxManage on the PATH).
 */
public class Config {

    public static String EngineCode = "VBX";

    public static String VBoxManage = "VBoxManage";

    public static void load() {
        File file = new File(System.getProperty("elrera.virtualbox.config",
                System.getProperty("user.home") + File.separator + ".elrera" + File.separator + "virtualbox.conf"));
        VBoxManage = "VBoxManage";
        if (!file.exists()) return;
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.startsWith("vboxmanage=")) VBoxManage = line.substring("vboxmanage=".length()).trim();
            }
        } catch (IOException ex) {
            System.err.println("[virtualbox.Config] " + file + ": " + ex.getMessage());
        }
    }
}
