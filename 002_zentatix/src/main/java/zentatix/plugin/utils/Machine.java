package zentatix.plugin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.IntConsumer;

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

    /** @return the new machine's uuid, or null */
    public static String createMachine(SSocketTools st, String name, long memory) {
        return ask(st, ">create " + memory + " " + name);
    }

    /** @param bus ide, sata, scsi, sas or floppy */
    public static boolean addController(SSocketTools st, String uuid, String bus) {
        return "true".equals(ask(st, ">addcontroller " + uuid + " " + bus));
    }

    /**
     * Copies a disk image into the machine's folder on the server, telling the percent sent to
     * progress as it goes.
     * @return the image's path on the server, or null
     */
    public static String copyDisk(SSocketTools st, String uuid, File file, IntConsumer progress) {
        try (InputStream is = new FileInputStream(file)) {
            long size = file.length();
            st.sendLine(">putdisk " + uuid + " " + size + " " + file.getName());
            st.readLine(TIMEOUT);
            byte[] buffer = new byte[48 * 1024];
            long sent = 0;
            int n;
            while (sent < size && (n = is.read(buffer)) > 0) {
                st.sendLine(Base64.getEncoder().encodeToString(Arrays.copyOf(buffer, n)));
                sent += n;
                progress.accept((int) (sent * 100 / size));
            }
            return st.readLine(TIMEOUT);
        } catch (IOException | SSocketTools.IllegalStatement ex) {
            zentatix.util.Error.console("Machine", ">putdisk " + file + ": " + ex.getMessage());
            return null;
        }
    }

    /** Attaches the disk image at path (on the server) to slot of the controller on bus. */
    public static boolean attachDisk(SSocketTools st, String uuid, String bus, int slot, String path) {
        return "true".equals(ask(st, ">attachdisk " + uuid + " " + bus + " " + slot + " " + path));
    }

    /** @param mode nat, bridged, hostonly or intnet, for adapter nic (1-4) */
    public static boolean setNetwork(SSocketTools st, String uuid, int nic, String mode) {
        return "true".equals(ask(st, ">setnic " + uuid + " " + nic + " " + mode));
    }
}
