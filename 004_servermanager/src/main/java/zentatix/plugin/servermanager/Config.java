package zentatix.plugin.servermanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.utils.Connection;

/**
 * Names of the plug-in's files under $PLUGINDIR and the global server settings that
 * gui.pn_Config writes to $PLUGINDIR/servermanager/config.
 */
public final class Config {
    public final static String PluginName = "servermanager";
    /** The servers tree: $PLUGINDIR/servermanager/servers.xml */
    public final static String servers = "servers";
    public final static String config = "config";

    public final static class GlobalServerCFG {
        public static String keyStore = null;
        public static char[] ksPasswd = null;
        public static String user = null;
        public static boolean dnie = false;
        public static boolean checkServer = false;
        public static boolean checkUser = false;
        public static int port = 46600;
    }

    /**
     * Reads the config file (key=value lines and the bare flags dnie, checkserver, checkuser) into
     * GlobalServerCFG, and hands the keystore and user on to Connection's global values. A missing
     * file leaves the defaults.
     */
    public static void loadConfig() {
        GlobalServerCFG.keyStore = null;
        GlobalServerCFG.ksPasswd = null;
        GlobalServerCFG.user = null;
        GlobalServerCFG.dnie = false;
        GlobalServerCFG.checkServer = false;
        GlobalServerCFG.checkUser = false;
        GlobalServerCFG.port = 46600;

        File file = new File((String) ODR.getValue("$PLUGINDIR") + File.separator + PluginName + File.separator + config);
        if (file.isFile()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    int eq = line.indexOf('=');
                    String key = (eq < 0 ? line : line.substring(0, eq)).trim();
                    String value = (eq < 0 ? "" : line.substring(eq + 1));
                    if (key.equals("keystore")) GlobalServerCFG.keyStore = value;
                    else if (key.equals("kspwd")) GlobalServerCFG.ksPasswd = value.toCharArray();
                    else if (key.equals("user")) GlobalServerCFG.user = value;
                    else if (key.equals("dnie")) GlobalServerCFG.dnie = true;
                    else if (key.equals("checkserver")) GlobalServerCFG.checkServer = true;
                    else if (key.equals("checkuser")) GlobalServerCFG.checkUser = true;
                    else if (key.equals("port")) GlobalServerCFG.port = Integer.parseInt(value.trim());
                }
            } catch (IOException ex) {
                zentatix.util.Error.console("servermanager.Config", "Configuration not loaded: " + ex.getMessage());
            }
        }

        // Empty entries count as not set, so the connection asks for them.
        Connection.gkeystore = (GlobalServerCFG.keyStore == null || GlobalServerCFG.keyStore.isEmpty()) ? null : GlobalServerCFG.keyStore;
        Connection.gkssecret = (GlobalServerCFG.ksPasswd == null || GlobalServerCFG.ksPasswd.length == 0) ? null : GlobalServerCFG.ksPasswd;
        Connection.guser = (GlobalServerCFG.user == null || GlobalServerCFG.user.isEmpty()) ? null : GlobalServerCFG.user;
    }
}
