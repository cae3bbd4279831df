package zentatix.plugin.deployer.gui.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import zentatix.plugin.deployer.gui.actions.infopns.pn_Connecting;
import zentatix.plugin.deployer.gui.actions.infopns.pn_Creating;
import zentatix.plugin.deployer.gui.pn_Deploy;
import zentatix.plugin.utils.Machine;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;

import org.jdom.Element;

/**
 * Creates each placed VM (children of vms, with the server, address and port pn_Allocating set) on
 * its server: the machine with its memory, its controllers, its disks (copied to the server) and
 * its network adapters. A VM whose step fails is removed again. Ends in pn_Deploy's goNext, or
 * showErrors with a row {key, VM name, detail} for each VM not created.
 */
public class th_Deploy extends Thread {

    /** Bus of each of vmcreator's controller ids, in their order. */
    private static final String[] BUS = {"ide", "sata", "scsi", "sas", "floppy"};
    private Element vms;
    private pn_Deploy deploy;
    private volatile boolean stop = false;
    /** The panel shown in the deploy step; read and written on the event thread. */
    private JPanel current;
    private pn_Creating creating;

    public th_Deploy(Element pVms, pn_Deploy pDeploy) {
        vms = pVms;
        deploy = pDeploy;
    }

    /**
     * Abort: the deploy stops after the step under way and removes the VM it was making. Called on
     * the event thread.
     */
    public void stopclean() {
        stop = true;
        deploy.setInfo("Aborting after the current step...");
    }

    @Override
    public void run() {
        ArrayList<String[]> errors = new ArrayList<String[]>();
        List children = vms.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element vm = (Element) children.get(i);
            String error = stop ? "Aborted by the user before it was created." : create(vm);
            if (error != null) {
                errors.add(new String[]{vm.getAttributeValue("path"), vm.getAttributeValue("name"), error});
            }
        }
        SwingUtilities.invokeLater(() -> {
            changePanel(null);
            if (errors.isEmpty()) {
                deploy.goNext();
            } else {
                deploy.showErrors(errors);
            }
        });
    }

    /** @return null when the VM was created, else why not */
    private String create(Element vm) {
        String name = vm.getAttributeValue("name");
        String server = vm.getAttributeValue("server");
        SwingUtilities.invokeLater(() -> {
            deploy.setCurrentMachine(name + " on " + server);
            deploy.setInfo("Connecting to " + server + " (" + vm.getAttributeValue("address") + ")");
            changePanel(new pn_Connecting());
        });
        HashMap<String, Object> map;
        try {
            map = DeployData.loadVM(vm);
        } catch (Exception ex) {
            return "Error loading VM data: " + ex.getMessage();
        }
        SSocketTools st = new ServerLogin(vm).open();
        if (st == null) {
            return "Could not connect to " + server + ".";
        }
        String hv = map.get("hv").toString();
        String error;
        if (Server.enterHVMode(st, hv)) {
            error = build(st, name, server, map);
            Server.exitHVMode(st);
        } else {
            error = server + " has no hypervisor " + hv + ".";
        }
        ServerLogin.close(st);
        return error;
    }

    /** Creates the VM in the hypervisor mode of st, step by step. */
    private String build(SSocketTools st, String name, String server, HashMap<String, Object> map) {
        long memory = DeployData.getMemory(map);
        ArrayList<Integer> controllers = DeployData.getControllers(map);
        ArrayList<Object[]> disks = DeployData.getDisks(map);
        String[] net = (String[]) map.get("net");
        int total = 1 + controllers.size() + disks.size() + net.length;

        SwingUtilities.invokeLater(() -> {
            creating = new pn_Creating();
            changePanel(creating);
        });
        setInfo("Creating " + name + " with " + memory + " MB of memory");
        String uuid = Machine.createMachine(st, name, memory);
        if (uuid == null) {
            return "Could not create " + name + " on " + server + ".";
        }
        int done = 1;
        setProgress(done, total);

        for (Integer controller : controllers) {
            if (stop) {
                return remove(st, uuid, "Aborted by the user.");
            }
            setInfo("Adding the " + BUS[controller] + " controller");
            if (!Machine.addController(st, uuid, BUS[controller])) {
                return remove(st, uuid, "Could not add the " + BUS[controller] + " controller.");
            }
            setProgress(++done, total);
        }
        for (Object[] disk : disks) {
            if (stop) {
                return remove(st, uuid, "Aborted by the user.");
            }
            File file = (File) disk[2];
            setInfo("Copying the disk " + file.getName() + " to " + server);
            SwingUtilities.invokeLater(() -> {
                creating.setValueDisk(0);
                creating.showPBDisk(true);
            });
            String path = Machine.copyDisk(st, uuid, file, (int percent) -> SwingUtilities.invokeLater(() -> creating.setValueDisk(percent)));
            SwingUtilities.invokeLater(() -> creating.showPBDisk(false));
            if (path == null || !Machine.attachDisk(st, uuid, BUS[(Integer) disk[0]], (Integer) disk[1], path)) {
                return remove(st, uuid, "Could not copy or attach the disk " + file + ".");
            }
            setProgress(++done, total);
        }
        for (int i = 0; i < net.length; i++) {
            if (stop) {
                return remove(st, uuid, "Aborted by the user.");
            }
            if (net[i] != null) {
                setInfo("Setting network adapter " + (i + 1) + " to " + net[i]);
                if (!Machine.setNetwork(st, uuid, i + 1, net[i])) {
                    return remove(st, uuid, "Could not set network adapter " + (i + 1) + ".");
                }
            }
            setProgress(++done, total);
        }
        return null;
    }

    /** Removes the half-made VM. */
    private String remove(SSocketTools st, String uuid, String why) {
        setInfo("Removing the half-made VM");
        if (Machine.deleteMachine(st, uuid)) {
            return why + " The half-made VM was removed.";
        }
        return why + " The half-made VM (" + uuid + ") could not be removed.";
    }

    private void setInfo(String text) {
        SwingUtilities.invokeLater(() -> deploy.setInfo(text));
    }

    private void setProgress(int done, int total) {
        SwingUtilities.invokeLater(() -> creating.setValueGlobal(done * 100 / total));
    }

    /** Shows panel (null: none) in the deploy step and stops the animation of the one before. */
    private void changePanel(JPanel panel) {
        if (current instanceof pn_Connecting) {
            ((pn_Connecting) current).stopAnimation();
        } else if (current instanceof pn_Creating) {
            ((pn_Creating) current).stopAnimation();
        }
        current = panel;
        if (panel != null) {
            deploy.changePanel(panel);
        }
    }
}
