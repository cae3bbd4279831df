/*
 * Runs VBoxManage as a child process for each hypervisor operation and turns its exit code and
 * output into the VMCommands answers. Every public method goes through run, which puts
 * Config.VBoxManage before the arguments on each call, collects the stdout lines, and gives -1
 * when the process cannot start. An operation succeeds only on exit code 0. Name lookups list the
 * machines again through listVMs on every call, so nothing is cached. createMachine chains
 * createvm and modifyvm, and unregisters the new machine when the second step fails.
 */
package elrera.Services.Com.vms.virtualbox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elrera.Services.Com.vms.VMCommands;

/**
 * The hypervisor operations of VirtualBox: each one runs Config.VBoxManage and reads its output.
 */
public class Commands implements VMCommands {

    /** A line of "VBoxManage list vms": "name" {uuid} */
    private static final Pattern VM_LINE = Pattern.compile("^\"(.*)\" \\{(.*)\\}$");

    public Commands() {
    }

    @Override
    public String getEngineName() {
        return "VirtualBox";
    }

    @Override
    public String[] listMachines() {
        ArrayList<String> names = new ArrayList<>();
        // The names come in the order VBoxManage listed them. A failed listing gives an empty
        // array.
        for (String[] vm : listVMs()) names.add(vm[0]);
        return names.toArray(new String[0]);
    }

    @Override
    public String getUUID(String name) {
        for (String[] vm : listVMs()) {
            // The match is exact and case-sensitive, and the first listed machine with the name
            // wins. The method returns null when no machine matches or the listing fails.
            if (vm[0].equals(name)) return vm[1];
        }
        return null;
    }

    @Override
    public boolean isRunning(String uuid) {
        List<String> out = new ArrayList<>();
        // A nonzero exit answers false rather than an error: an unknown uuid, or -1 when
        // VBoxManage cannot start. Any VMState other than exactly running, with its quotes, also
        // gives false.
        if (run(out, "showvminfo", uuid, "--machinereadable") != 0) return false;
        return out.contains("VMState=\"running\"");
    }

    @Override
    public boolean startMachine(String uuid) {
        // Headless starts the machine without opening a window on the server.
        return run(null, "startvm", uuid, "--type", "headless") == 0;
    }

    @Override
    public boolean resetMachine(String uuid) {
        return run(null, "controlvm", uuid, "reset") == 0;
    }

    @Override
    public boolean shutdownMachine(String uuid) {
        // Exit 0 means only that the power-button request was sent. The guest decides whether and
        // when it stops.
        return run(null, "controlvm", uuid, "acpipowerbutton") == 0;
    }

    @Override
    public boolean powerOffMachine(String uuid) {
        return run(null, "controlvm", uuid, "poweroff") == 0;
    }

    @Override
    public boolean deleteMachine(String uuid) {
        return run(null, "unregistervm", uuid, "--delete") == 0;
    }

    @Override
    public String createMachine(String name, long memory) {
        List<String> out = new ArrayList<>();
        // createvm reports the new machine in a line beginning UUID:. If several such lines
        // appear, the last one is kept, trimmed.
        if (run(out, "createvm", "--name", name, "--register") != 0) return null;
        String uuid = null;
        for (String l : out) {
            if (l.startsWith("UUID:")) uuid = l.substring("UUID:".length()).trim();
        }
        // The memory value is passed as a decimal string. When modifyvm fails, the new machine is
        // unregistered and deleted, and the result of that deletion is ignored. When no UUID line
        // was found, modifyvm is skipped and null is returned.
        if (uuid != null && run(null, "modifyvm", uuid, "--memory", Long.toString(memory)) != 0) {
            deleteMachine(uuid);
            return null;
        }
        return uuid;
    }

    /** The controller on a bus is named after it: "SATA" for sata. */
    @Override
    public boolean addController(String uuid, String bus) {
        // The lower-case bus is the controller type passed to --add. The upper-cased name is what
        // attachDisk passes as --storagectl, so both methods must receive the same bus string.
        return run(null, "storagectl", uuid, "--name", bus.toUpperCase(), "--add", bus) == 0;
    }

    /** The folder of the machine's settings file (CfgFile). */
    @Override
    public String getMachineFolder(String uuid) {
        List<String> out = new ArrayList<>();
        if (run(out, "showvminfo", uuid, "--machinereadable") != 0) return null;
        for (String l : out) {
            if (l.startsWith("CfgFile=\"")) return new File(l.substring(9, l.length() - 1)).getParent();
        }
        return null;
    }

    /** An IDE controller has two ports of two devices: slot 3 is port 1, device 1. */
    @Override
    public boolean attachDisk(String uuid, String bus, int slot, String file) {
        // The test is case-sensitive. On ide, slot 2 becomes port 1, device 0. On any other bus,
        // slot 2 becomes port 2, device 0.
        boolean ide = bus.equals("ide");
        return run(null, "storageattach", uuid, "--storagectl", bus.toUpperCase(),
                "--port", Integer.toString(ide ? slot / 2 : slot), "--device", Integer.toString(ide ? slot % 2 : 0),
                "--type", "hdd", "--medium", file) == 0;
    }

    @Override
    public boolean setNetwork(String uuid, int nic, String mode) {
        // The adapter number is joined to the flag. For example, nic 2 with mode bridged gives
        // --nic2 bridged.
        return run(null, "modifyvm", uuid, "--nic" + nic, mode) == 0;
    }

    /** {name, uuid} of every registered machine. */
    private List<String[]> listVMs() {
        List<String> out = new ArrayList<>();
        List<String[]> vms = new ArrayList<>();
        // A failed listing yields an empty list. getUUID then answers null and listMachines gives
        // an empty array. Lines that do not match VM_LINE, such as an empty line, are skipped.
        if (run(out, "list", "vms") != 0) return vms;
        for (String line : out) {
            Matcher m = VM_LINE.matcher(line);
            if (m.matches()) vms.add(new String[]{m.group(1), m.group(2)});
        }
        return vms;
    }

    /**
     * Runs VBoxManage with the arguments, puts its output lines in out (when given) and returns
     * its exit code, -1 when it cannot run. Errors go to the server's log.
     */
    private int run(List<String> out, String... args) {
        List<String> cmd = new ArrayList<>();
        // Config.VBoxManage is read on every call, so a change to that static field applies to the
        // next command.
        cmd.add(Config.VBoxManage);
        for (String a : args) cmd.add(a);
        try {
            Process p = new ProcessBuilder(cmd).start();
            String stdout = new String(p.getInputStream().readAllBytes());
            String stderr = new String(p.getErrorStream().readAllBytes());
            int code = p.waitFor();
            // split drops trailing empty strings, so "a\nb\n" gives [a, b]. Empty output gives one
            // empty line.
            if (out != null) for (String l : stdout.split("\n")) out.add(l);
            // Only nonzero exits are logged, with the trimmed stderr. The stdout lines are handed
            // back either way.
            if (code != 0) System.err.println("[virtualbox.Commands] " + String.join(" ", args) + ": " + stderr.trim());
            return code;
        } catch (IOException | InterruptedException ex) {
            System.err.println("[virtualbox.Commands] " + String.join(" ", args) + ": " + ex.getMessage());
            return -1;
        }
    }
}
