package zentatix.plugin.utils;

import java.io.IOException;

/**
 * Virtual machine operations of the hypervisor whose mode the SSocketTools is in
 * (Server.enterHVMode). Machines are named by uuid. Failures are logged and answered with false,
 * null or an empty list.
 */
public class Machine {

    /** Hypervisor operations may take a while. */
    private static final short TIMEOUT = 120;

    /** Sends a hypervisor-mode line and reads the one-line answer; null on failure. */
    private static String ask(SSocketTools st, String line) {
        try {
            st.sendLine(line);
            return st.readLine(TIMEOUT);
        } catch (IOException | SSocketTools.IllegalStatement ex) {
            zentatix.util.Error.console("Machine", line + ": " + ex.getMessage());
            return null;
        }
    }

    public static String[] getMachines(SSocketTools st) {
        try {
            st.sendLine(">getmachines");
            String[] names = new String[Integer.parseInt(st.readLine(TIMEOUT))];
            for (int i = 0; i < names.length; i++) {
                names[i] = st.readLine(TIMEOUT);
            }
            return names;
        } catch (IOException | SSocketTools.IllegalStatement | NumberFormatException ex) {
            zentatix.util.Error.console("Machine", ">getmachines: " + ex.getMessage());
            return new String[0];
        }
    }

    public static String getMachineUUID(SSocketTools st, String name) {
        return ask(st, ">getuuid " + name);
    }

    public static boolean isRunning(SSocketTools st, String uuid) {
        return "true".equals(ask(st, ">isrunning " + uuid));
    }

    public static boolean startMachine(SSocketTools st, String uuid) {
        return "true".equals(ask(st, ">start " + uuid));
    }

    public static boolean resetMachine(SSocketTools st, String uuid) {
        return "true".equals(ask(st, ">reset " + uuid));
    }

    public static boolean shutDownMachine(SSocketTools st, String uuid) {
        return "true".equals(ask(st, ">shutdown " + uuid));
    }

    public static boolean powerOffMachine(SSocketTools st, String uuid) {
        return "true".equals(ask(st, ">poweroff " + uuid));
    }

    public static boolean deleteMachine(SSocketTools st, String uuid) {
        return "true".equals(ask(st, ">delete " + uuid));
    }
}
