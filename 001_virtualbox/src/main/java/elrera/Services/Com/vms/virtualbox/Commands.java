package elrera.Services.Com.vms.virtualbox;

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
        for (String[] vm : listVMs()) names.add(vm[0]);
        return names.toArray(new String[0]);
    }

    @Override
    public String getUUID(String name) {
        for (String[] vm : listVMs()) {
            if (vm[0].equals(name)) return vm[1];
        }
        return null;
    }

    @Override
    public boolean isRunning(String uuid) {
        List<String> out = new ArrayList<>();
        if (run(out, "showvminfo", uuid, "--machinereadable") != 0) return false;
        return out.contains("VMState=\"running\"");
    }

    @Override
    public boolean startMachine(String uuid) {
        return run(null, "startvm", uuid, "--type", "headless") == 0;
    }

    @Override
    public boolean resetMachine(String uuid) {
        return run(null, "controlvm", uuid, "reset") == 0;
    }

    @Override
    public boolean shutdownMachine(String uuid) {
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

    /** {name, uuid} of every registered machine. */
    private List<String[]> listVMs() {
        List<String> out = new ArrayList<>();
        List<String[]> vms = new ArrayList<>();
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
        cmd.add(Config.VBoxManage);
        for (String a : args) cmd.add(a);
        try {
            Process p = new ProcessBuilder(cmd).start();
            String stdout = new String(p.getInputStream().readAllBytes());
            String stderr = new String(p.getErrorStream().readAllBytes());
            int code = p.waitFor();
            if (out != null) for (String l : stdout.split("\n")) out.add(l);
            if (code != 0) System.err.println("[virtualbox.Commands] " + String.join(" ", args) + ": " + stderr.trim());
            return code;
        } catch (IOException | InterruptedException ex) {
            System.err.println("[virtualbox.Commands] " + String.join(" ", args) + ": " + ex.getMessage());
            return -1;
        }
    }
}
