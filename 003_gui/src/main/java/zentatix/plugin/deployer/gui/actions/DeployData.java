package zentatix.plugin.deployer.gui.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.deployer.Config;

import org.jdom.Element;

/**
 * What the deployer's steps read from the two trees and from a VM's data file (the
 * HashMap&lt;String,Object&gt; vmcreator writes: "hv", "mem" in MB, "dev" the controllers tree).
 */
public class DeployData {

    /** Device kind of a hard disk under "id" in a device's map, as vmcreator stores it. */
    private static final int HDD_DEVICE = 1;

    /**
     * A tree element with a type (a VM or a server) alone, wrapped in a group so the steps can
     * drop it from its parent like any other.
     */
    public static Element asGroup(Element element) {
        String type = element.getAttributeValue("type");
        if (type == null || type.isEmpty()) {
            return element;
        }
        Element group = new Element("selection");
        group.setAttribute("name", "selection");
        group.setAttribute("type", "");
        group.addContent((Element) element.clone());
        return group;
    }

    /**
     * Every element with a type under root, at any depth (groups have an empty type).
     */
    public static ArrayList<Element> getLeaves(Element root) {
        ArrayList<Element> leaves = new ArrayList<Element>();
        List children = root.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String type = child.getAttributeValue("type");
            if (type == null || type.isEmpty()) {
                leaves.addAll(getLeaves(child));
            } else {
                leaves.add(child);
            }
        }
        return leaves;
    }

    /**
     * Path of leaf from root by element names, "/group/vm"; root itself adds no segment.
     */
    public static String getKey(Element root, Element leaf) {
        String key = "";
        for (Element e = leaf; e != null && e != root; e = e.getParentElement()) {
            key = "/" + e.getName() + key;
        }
        return key;
    }

    private static File getVMFile(Element vm) {
        return new File((String) ODR.getValue("$PLUGINDIR") + File.separator + Config.VMdir
                + File.separator + Config.VMnodes + File.separator + vm.getAttributeValue("path"));
    }

    /**
     * The VM's data file. Throws when it is missing, unreadable or has no hypervisor or memory
     * (vmcreator's wizard stores none when its field was left bad).
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> loadVM(Element vm) throws IOException, ClassNotFoundException {
        File file = getVMFile(vm);
        HashMap<String, Object> map;
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
            map = (HashMap<String, Object>) ois.readObject();
        }
        if (map.get("hv") == null || map.get("mem") == null) {
            throw new IOException("File " + file + " has no hypervisor or memory");
        }
        return map;
    }

    public static long getMemory(HashMap<String, Object> map) {
        return ((Number) map.get("mem")).longValue();
    }

    /**
     * The controller ids of the VM (vmcreator's module ids: 0 IDE, 1 SATA, 2 SCSI, 3 SAS, 4 floppy).
     */
    public static ArrayList<Integer> getControllers(HashMap<String, Object> map) {
        ArrayList<Integer> controllers = new ArrayList<Integer>();
        TreeModel dev = (TreeModel) map.get("dev");
        for (int i = 0; i < dev.getChildCount(dev.getRoot()); i++) {
            controllers.add((Integer) ((Object[]) ((DefaultMutableTreeNode) dev.getChild(dev.getRoot(), i)).getUserObject())[0]);
        }
        return controllers;
    }

    /**
     * The hard disk images of the VM as {controller id, slot, file}, controllers in tree order.
     */
    public static ArrayList<Object[]> getDisks(HashMap<String, Object> map) {
        ArrayList<Object[]> disks = new ArrayList<Object[]>();
        TreeModel dev = (TreeModel) map.get("dev");
        Object root = dev.getRoot();
        for (int i = 0; i < dev.getChildCount(root); i++) {
            Object module = dev.getChild(root, i);
            for (int j = 0; j < dev.getChildCount(module); j++) {
                Object[] data = (Object[]) ((DefaultMutableTreeNode) dev.getChild(module, j)).getUserObject();
                HashMap device = (HashMap) data[2];
                if (((Integer) device.get("id")) == HDD_DEVICE && device.get("file") != null) {
                    disks.add(new Object[]{data[0], device.get("slot"), device.get("file")});
                }
            }
        }
        return disks;
    }

    /**
     * Room the VM's disk images take, in MB rounded up.
     */
    public static long getDiskSpace(HashMap<String, Object> map) {
        long bytes = 0;
        for (Object[] disk : getDisks(map)) {
            bytes += ((File) disk[2]).length();
        }
        return (bytes + 1024 * 1024 - 1) / (1024 * 1024);
    }
}
