/*
 * Defines the status codes of a connection check and their messages, runs a one-off check of a
 * server through SSocketTools, and keeps credentials keyed by server address. Keystore paths and
 * passwords are stored in a Properties file that is loaded lazily by the first getter or save;
 * every save rewrites the whole file. User names, passwords and DNIe flags are kept only in static
 * maps for the current run, and removeUserSecret clears all three for an address.
 */
package zentatix.plugin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import zentatix.util.config.Configuration;

/**
 * Credentials of each server address and the check of a server. Keystores and their passwords
 * per address are saved in the file "kssecrets" of the program's home; user secrets are kept
 * for the session. The global values come from servermanager's config file.
 */
public class Connection {

    /**
     * checkServer returns these codes. getErrorDescription gives each one its message and answers
     * Unknown error for any other value.
     */
    public static final int OK = 0;
    public static final int NO_SOCKET = 1;
    public static final int BAD_KEYSTORE = 2;
    public static final int UNTRUSTED = 3;
    public static final int NOT_ELRERA = 4;
    public static final int LOGIN_REFUSED = 5;

    public static String gkeystore;
    public static char[] gkssecret;
    public static String guser;
    public static char[] gusersecret;

    /**
     * This stays null until the first getter or save loads the file.
     */
    private static Properties kssecrets;
    private static HashMap<String, String> users = new HashMap<>();
    private static HashMap<String, char[]> userpwds = new HashMap<>();
    private static HashMap<String, Boolean> dnies = new HashMap<>();

    /**
     * Connects to the server and tells how it went.
     * @param checkUser also send the login
     * @return OK or the code of the first step that failed
     */
    public static int checkServer(String address, int port, String ks, char[] kspwd, String user, char[] upwd, boolean checkUser) {
        SSocketTools st = new SSocketTools(address, port, ks, kspwd, user, upwd);
        // A failed open is returned as is without trying the login. For example, UNTRUSTED comes
        // straight back. A refused login turns OK into LOGIN_REFUSED.
        int status = st.open();
        if (status == OK && checkUser && !st.login()) {
            status = LOGIN_REFUSED;
        }
        // The sockets are closed after both steps, before the status is returned.
        st.closeAll();
        return status;
    }

    public static String getErrorDescription(int status) {
        switch (status) {
            case OK:
                return "The server answered; no error.";
            case NO_SOCKET:
                return "Cannot open a socket: no server answers on that address and port.";
            case BAD_KEYSTORE:
                return "Cannot read the keystore: wrong file or password.";
            case UNTRUSTED:
                return "Secure connection refused: the server's certificate is not in your keystore.";
            case NOT_ELRERA:
                return "The server on that port is not an elrera server.";
            case LOGIN_REFUSED:
                return "The server refused the login: wrong user or password.";
            default:
                return "Unknown error.";
        }
    }

    private static File secretsFile() {
        // No separator is added, so startDir must end with one. For example, a startDir ending in
        // home/ gives home/kssecrets.
        return new File(Configuration.startDir + "kssecrets");
    }

    /** (Re)reads the saved keystores and their passwords. */
    public static void loadKSSecrets() {
        // A fresh Properties object drops any earlier in-memory entries. A missing file leaves it
        // empty.
        kssecrets = new Properties();
        if (!secretsFile().exists()) return;
        try (InputStream is = new FileInputStream(secretsFile())) {
            kssecrets.load(is);
        } catch (IOException ex) {
            zentatix.util.Error.console("Connection", "loading " + secretsFile() + ": " + ex.getMessage());
        }
    }

    private static void saveKSSecret(String key, String value) {
        // Loading first ensures that store, which rewrites the file, keeps the keys already saved
        // there and does not write only this one.
        if (kssecrets == null) loadKSSecrets();
        kssecrets.setProperty(key, value);
        // The parent folders are created for the first save into a new home.
        secretsFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(secretsFile())) {
            kssecrets.store(os, "keystores by address");
        } catch (IOException ex) {
            zentatix.util.Error.console("Connection", "saving " + secretsFile() + ": " + ex.getMessage());
        }
    }

    public static void saveKeyStore(String ks, String address) {
        // The key is keystore. followed by the address, so the address host1 gives keystore.host1.
        saveKSSecret("keystore." + address, ks);
    }

    public static void saveKSPassword(char[] pwd, String address) {
        // The password is saved as plain text in the same file, under the kspwd. prefix.
        saveKSSecret("kspwd." + address, new String(pwd));
    }

    public static String getKeyStore(String address) {
        if (kssecrets == null) loadKSSecrets();
        return kssecrets.getProperty("keystore." + address);
    }

    public static char[] getKeyStorePWD(String address) {
        if (kssecrets == null) loadKSSecrets();
        String pwd = kssecrets.getProperty("kspwd." + address);
        // The method answers null when nothing is saved for the address.
        return pwd == null ? null : pwd.toCharArray();
    }

    public static void addUserSecret(String address, String user, char[] pwd, boolean dnie) {
        users.put(address, user);
        // The map keeps the caller's array itself, so clearing that array later also clears the
        // stored password.
        userpwds.put(address, pwd);
        dnies.put(address, dnie);
    }

    public static void removeUserSecret(String address) {
        users.remove(address);
        userpwds.remove(address);
        dnies.remove(address);
    }

    public static String getUserName(String address) {
        return users.get(address);
    }

    public static char[] getUserPwd(String address) {
        return userpwds.get(address);
    }

    public static boolean isDNIe(String address) {
        // An address with no entry gives false rather than throwing on a null Boolean.
        return Boolean.TRUE.equals(dnies.get(address));
    }
}
