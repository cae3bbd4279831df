package zentatix.plugin.utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Server-level questions to an elrera server over an open SSocketTools. Failures are logged and
 * answered with false, null, -1 or an empty list.
 */
public class Server {

    /** Sends a line and reads the one-line answer; null on failure. */
    private static String ask(SSocketTools st, String line) {
        try {
            st.sendLine(line);
            return st.readLine((short) 10);
        } catch (IOException | SSocketTools.IllegalStatement ex) {
            zentatix.util.Error.console("Server", line + ": " + ex.getMessage());
            return null;
        }
    }

    private static int askInt(SSocketTools st, String line) {
        try {
            return Integer.parseInt(ask(st, line));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /** Logs in with the socket's user. */
    public static boolean startConnection(SSocketTools st) {
        return st.login();
    }

    public static void closeServer(SSocketTools st) {
        ask(st, "BYE");
    }

    public static ArrayList<String> getHypervisors(SSocketTools st) {
        ArrayList<String> hvs = new ArrayList<>();
        String answer = ask(st, "HYPERVISORS");
        if (answer != null) {
            for (String code : answer.split(" ")) {
                if (!code.isEmpty()) hvs.add(code);
            }
        }
        return hvs;
    }

    public static boolean enterHVMode(SSocketTools st, String code) {
        return "OK".equals(ask(st, "HVMODE " + code));
    }

    public static void exitHVMode(SSocketTools st) {
        ask(st, "EXITHV");
    }

    public static int getFSSize(SSocketTools st) {
        return askInt(st, "FSSIZE");
    }

    public static String getFSPath(SSocketTools st, int i) {
        return ask(st, "FSPATH " + i);
    }

    public static int getFSPercentUsed(SSocketTools st, int i) {
        return askInt(st, "FSPERCENT " + i);
    }

    public static String getFSType(SSocketTools st, int i) {
        return ask(st, "FSTYPE " + i);
    }

    public static String getFSTotal(SSocketTools st, int i) {
        return ask(st, "FSTOTAL " + i);
    }

    public static String getFSFree(SSocketTools st, int i) {
        return ask(st, "FSFREE " + i);
    }

    public static String getFSUsed(SSocketTools st, int i) {
        return ask(st, "FSUSED " + i);
    }

    /** @return this server's memory in MB, -1 on failure */
    public static long getTotalMemory(SSocketTools st) {
        return askInt(st, "MEMTOTAL");
    }

    /** @return this server's free (available) memory in MB, -1 on failure */
    public static long getFreeMemory(SSocketTools st) {
        return askInt(st, "MEMFREE");
    }
}
