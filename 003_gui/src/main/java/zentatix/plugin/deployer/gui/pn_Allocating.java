/*
 * Runs the allocation step of the deploy wizard. startScanning launches th_Allocate, which logs in
 * to every server leaf of servers to read its free memory, the largest free file-system space and
 * its hypervisor list, then loads every VM leaf of vms and places the VMs greedily. Rows are
 * string arrays whose fields 2 and 3 hold sizes in MB for CompareVMArrays to order. A placed VM is
 * a clone of its element, tagged with the chosen server's name, address and port. Status text and
 * the final change of screen are passed to the event thread with invokeLater.
 */
package zentatix.plugin.deployer.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.gui.actions.CompareVMArrays;
import zentatix.plugin.deployer.gui.actions.DeployData;
import zentatix.plugin.deployer.gui.actions.ServerLogin;
import zentatix.plugin.deployer.gui.actions.dialogs.pn_AllocateErr;
import zentatix.plugin.deployer.gui.classmod.JMarqueeLabel;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;

import org.jdom.Element;

/**
 * Wizard step that reads each server's free memory, free disk and hypervisors, then places each VM
 * on a server with its hypervisor and room for it: biggest VMs first, each on the smallest server
 * that takes it, by memory then disk (RAM first) or by disk then memory (space first). What cannot
 * be placed goes to pn_AllocateErr; otherwise pn_Deploy starts with the placed VMs.
 */
public class pn_Allocating extends AbstractPanel {

    /**
     * The index of a unit is its power of 1024 over bytes. toMB scales by 1024^(index-2), so MB
     * counts as 1, GB as 1024 and KB as 1/1024.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};
    /**
     * The VM and server trees are only read here: placement works on cloned elements, so the
     * originals keep no server attributes.
     */
    private Element vms;
    private Element servers;
    /**
     * Chooses the CompareVMArrays order and the title icon, so it must be set before
     * initComponents runs.
     */
    private boolean ramFirst;
    /** The first step of the wizard, where the end screens return. */
    private JPanel first;
    /**
     * Declared as a JLabel but created as a JMarqueeLabel, so long server or VM names scroll
     * instead of being cut off.
     */
    private JLabel lbl_Info;
    private JLabel lbl_Title;
    private JProgressBar pgb_Scan;

    /**
     * previous, the strategy step, is not kept: this step ends in the error list or the deploy,
     * and both lead back to first.
     */
    public pn_Allocating(Element vms, Element servers, boolean ramFirst, JPanel first, JPanel previous) {
        // previous is ignored, and first is passed on to pn_AllocateErr or pn_Deploy.
        this.vms = vms;
        this.servers = servers;
        this.ramFirst = ramFirst;
        this.first = first;
        initComponents();
    }

    private void initComponents() {

        lbl_Title = new JLabel();
        pgb_Scan = new JProgressBar();
        lbl_Info = new JMarqueeLabel();

        this.setOpaque(false);

        lbl_Title.setFont(new Font("Dialog", Font.BOLD, 28)); // NOI18N
        lbl_Title.setForeground(new Color(204, 204, 204));
        lbl_Title.setIcon(new ImageIcon(getClass().getResource(ramFirst ? "/zentatix/plugin/deployer/icons/mem48.png" : "/zentatix/plugin/deployer/icons/space48.png"))); // NOI18N
        lbl_Title.setText("Allocating");

        // No code here sets a value, so the bar stays indeterminate for the whole scan.
        pgb_Scan.setIndeterminate(true);

        lbl_Info.setForeground(new Color(204, 204, 204));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Title, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                    .addComponent(pgb_Scan, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                    .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The 120-pixel gaps above and below the bar both grow without limit, which keeps the bar
        // and its text centred vertically.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Title, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 120, Short.MAX_VALUE)
                .addComponent(pgb_Scan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Info, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(120, Short.MAX_VALUE))
        );
    }

    /**
     * Scans and allocates in its own thread; the panel should already be shown.
     */
    public void startScanning() {
        // Every call starts a new th_Allocate, so calling it twice runs two allocations over the
        // same trees.
        new th_Allocate().start();
    }

    /**
     * Called from th_Allocate, so the label is changed only on the event thread; fast calls may
     * queue several texts, and the last one stays.
     */
    private void setInfo(final String text) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                lbl_Info.setText(text);
            }
        });
    }

    /**
     * A size as the server writes it, "45.3 GB", in whole MB; -1 when it is not one.
     */
    private static long toMB(String size) {
        // A missing size counts as unreadable, the same -1 as a malformed one.
        if (size == null) {
            return -1;
        }
        // Example: "45.3 GB" splits into {"45.3","GB"}, unit 3, so 45.3 × 1024 = 46387.2, which
        // truncates to 46387. "45.3GB" (one part), "45.3  GB" (two spaces, three parts) and "45.3
        // gb" (units match case exactly) all give -1.
        String[] parts = size.trim().split(" ");
        int unit = parts.length == 2 ? Arrays.asList(UNITS).indexOf(parts[1]) : -1;
        if (unit < 0) {
            return -1;
        }
        try {
            // The cast truncates, so "512 KB" gives 0.5, which becomes 0 MB.
            return (long) (Double.parseDouble(parts[0]) * Math.pow(1024, unit - 2));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /** The most free space of the server's file systems, in MB; -1 on failure. */
    private static long getFreeDisk(SSocketTools st) {
        // Starting at -1 means a server that reports no file systems, or only unreadable ones,
        // returns -1, which run treats as a failed read.
        long free = -1;
        int n = Server.getFSSize(st);
        for (int i = 0; i < n; i++) {
            // Math.max keeps the largest value, so one unreadable entry (-1) does not lower the
            // result of the readable ones.
            free = Math.max(free, toMB(Server.getFSFree(st, i)));
        }
        return free;
    }

    private class th_Allocate extends Thread {

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            // Rows {key, name, message}, gathered from server reads, VM loads and placement, all
            // shown together by pn_AllocateErr.
            ArrayList<String[]> errors = new ArrayList<String[]>();

            // Server rows: {key, name, free disk MB, free memory MB, hypervisors, address, port}
            ArrayList<String[]> svRows = new ArrayList<String[]>();
            for (Element server : DeployData.getLeaves(servers)) {
                String name = server.getAttributeValue("name");
                setInfo("Reading free memory, disk and hypervisors of " + name);
                ServerLogin login = new ServerLogin(server);
                // A null socket means the login failed; the server is listed as an error and gets
                // no row, so no VM can be placed on it.
                SSocketTools st = login.open();
                if (st == null) {
                    errors.add(new String[]{DeployData.getKey(servers, server), name, "Could not connect to " + name + " to read its free memory and disk."});
                    continue;
                }
                long mem = Server.getFreeMemory(st);
                long disk = getFreeDisk(st);
                // The list is padded with spaces so that contains(" " + hv + " ") matches whole
                // names only: " VBX VMW " matches VBX, but a VM asking for "VB" gets no match.
                String hvs = " " + String.join(" ", Server.getHypervisors(st)) + " ";
                // The socket is closed before the values are checked, so it is released on both
                // paths.
                ServerLogin.close(st);
                if (mem < 0 || disk < 0) {
                    errors.add(new String[]{DeployData.getKey(servers, server), name, "Could not read the free memory and disk of " + name + "."});
                    continue;
                }
                svRows.add(new String[]{DeployData.getKey(servers, server), name, Long.toString(disk), Long.toString(mem), hvs, login.address, Integer.toString(login.port)});
            }

            // VM rows: {key, name, disk MB, memory MB, hypervisor}
            ArrayList<String[]> vmRows = new ArrayList<String[]>();
            HashMap<String, Element> vmElements = new HashMap<String, Element>();
            // A VM whose data cannot be loaded gets an error row and no VM row, so it is never
            // placed. A missing "hv" entry throws inside the try and is listed the same way.
            for (Element vm : DeployData.getLeaves(vms)) {
                String key = DeployData.getKey(vms, vm);
                try {
                    HashMap<String, Object> map = DeployData.loadVM(vm);
                    vmRows.add(new String[]{key, vm.getAttributeValue("name"), Long.toString(DeployData.getDiskSpace(map)),
                                Long.toString(DeployData.getMemory(map)), map.get("hv").toString()});
                    // Kept under the same key as the row, so each placed row finds its element
                    // again. If two VMs share a key, the later element wins.
                    vmElements.put(key, vm);
                } catch (Exception ex) {
                    errors.add(new String[]{key, vm.getAttributeValue("name"), "Error loading VM data: " + ex.getMessage()});
                }
            }

            CompareVMArrays order = new CompareVMArrays(ramFirst);
            // The reversed order puts the biggest VMs first, so they pick servers before smaller
            // ones fill them up.
            Collections.sort(vmRows, Collections.reverseOrder(order));
            Element placed = new Element("deploy");
            for (String[] vm : vmRows) {
                setInfo("Placing " + vm[1]);
                // Sorted again for every VM because each placement lowers one server's free sizes.
                // Example: servers with 2048 and 4096 MB free memory and a VM needing 1024 MB;
                // ascending order tries the 2048 server first, and it drops to 1024.
                Collections.sort(svRows, order);
                String[] target = null;
                for (String[] sv : svRows) {
                    // The first server in order that has the hypervisor and enough disk and memory
                    // takes the VM; the sort makes it the smallest one that fits.
                    if (sv[4].contains(" " + vm[4] + " ") && Long.parseLong(sv[2]) >= Long.parseLong(vm[2])
                            && Long.parseLong(sv[3]) >= Long.parseLong(vm[3])) {
                        target = sv;
                        break;
                    }
                }
                // A VM that fits nowhere is listed, and placement goes on with the rest.
                if (target == null) {
                    errors.add(new String[]{vm[0], vm[1], "No server with hypervisor " + vm[4] + " has " + vm[3]
                                + " MB of memory and " + vm[2] + " MB of disk free for " + vm[1] + "."});
                    continue;
                }
                // target is the same array held in svRows, so the lowered sizes carry into the
                // next sort and the next fit test.
                target[2] = Long.toString(Long.parseLong(target[2]) - Long.parseLong(vm[2]));
                target[3] = Long.toString(Long.parseLong(target[3]) - Long.parseLong(vm[3]));
                Element element = (Element) vmElements.get(vm[0]).clone();
                element.setAttribute("server", target[1]);
                element.setAttribute("address", target[5]);
                element.setAttribute("port", target[6]);
                placed.addContent(element);
            }

            // Any error row, from a server, a VM load or a placement, sends the whole run to
            // pn_AllocateErr, and nothing is deployed, not even the VMs that were placed.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (!errors.isEmpty()) {
                        GUI.loadPlugin(new pn_AllocateErr(errors, first));
                        GUI.updateUI();
                        return;
                    }
                    pn_Deploy deploy = new pn_Deploy(first, placed);
                    GUI.loadPlugin(deploy);
                    GUI.updateUI();
                    // Lays the new step out now, as the deploy thread sizes its panels by it.
                    deploy.validate();
                    // Started only after the panel is loaded and laid out.
                    deploy.start();
                }
            });
        }
    }
}
