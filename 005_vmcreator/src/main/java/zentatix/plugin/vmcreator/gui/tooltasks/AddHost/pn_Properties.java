/*
 * Builds a read-only panel that shows one VM's settings map as a single HTML label in a
 * transparent scroll pane under a bold "Properties" title. The constructor lays out the components
 * and then fills the label once from getHTML. getHTML is static and package-visible, so pn_Summary
 * renders the same text from the wizard's map. The map must hold "hv", "os.id", "mem", "safe" and
 * "net"; "dev" is optional.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.vmcreator.gui.pn_Main;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.devicesFeat.ModAttributes;

/**
 * Read-only view of a VM's data, shown by pn_Main in place of the list. The toolbar offers Edit
 * and Close meanwhile.
 */
public class pn_Properties extends AbstractPanel {

    private JLabel lbl_Data;
    private JLabel lbl_Title;
    private JScrollPane spn_Data;

    /**
     * The parent argument is not stored. The label text is fixed here and never refreshed from the
     * map.
     */
    public pn_Properties(pn_Main parent, HashMap<String, Object> map) {
        initComponents();
        lbl_Data.setText(getHTML(map));
    }

    private void initComponents() {

        lbl_Title = new JLabel();
        spn_Data = new JScrollPane();
        lbl_Data = new JLabel();

        setOpaque(false);

        lbl_Title.setFont(new java.awt.Font("DejaVu Sans", java.awt.Font.BOLD, 14));
        lbl_Title.setForeground(new Color(204, 204, 204));
        lbl_Title.setText("Properties");

        spn_Data.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Data.setOpaque(false);
        spn_Data.getViewport().setOpaque(false);

        lbl_Data.setForeground(new Color(204, 204, 204));
        lbl_Data.setVerticalAlignment(SwingConstants.TOP);
        spn_Data.setViewportView(lbl_Data);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Title)
                    .addComponent(spn_Data, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Title)
                .addGap(12, 12, 12)
                .addComponent(spn_Data, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * The VM's data as HTML lines: hypervisor, OS, memory, safe mode, controllers with their
     * devices, and the adapters that are on.
     */
    static String getHTML(HashMap<String, Object> map) {
        StringBuilder html = new StringBuilder("<html>");
        // The hypervisor code is turned into a display name by its position in pn_AddHV.CODES. A
        // code not in CODES gives indexOf -1, and the array access then throws
        // ArrayIndexOutOfBoundsException.
        html.append("<b>Hypervisor:</b> ").append(pn_AddHV.NAMES[Arrays.asList(pn_AddHV.CODES).indexOf(map.get("hv"))]).append("<br>");
        // "os.id" is used directly as an index into pn_AddOS.NAMES, so it must be an Integer in
        // range.
        html.append("<b>Operating System:</b> ").append(pn_AddOS.NAMES[(Integer) map.get("os.id")]).append("<br>");
        // The stored value is printed as it is, so 2048L shows as "2048 MB".
        html.append("<b>Memory:</b> ").append(map.get("mem")).append(" MB<br>");
        // Boolean.TRUE.equals makes a missing or null "safe" read as off.
        html.append("<b>Safe Mode:</b> ").append(Boolean.TRUE.equals(map.get("safe")) ? "on" : "off").append("<br>");
        html.append("<b>Storage:</b><br>");
        // Without a "dev" model the Storage heading is followed by no lines.
        if (map.get("dev") != null) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) map.get("dev")).getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode module = (DefaultMutableTreeNode) root.getChildAt(i);
                // A module's user object is an Object[]: [0] is the Integer row of
                // ModAttributes.TYPES, [1] is the label, and [2] is a HashMap whose "type" picks
                // the column.
                Object[] data = (Object[]) module.getUserObject();
                // For example, data {0, "IDE", {type=1}} prints the label "IDE" followed by
                // TYPES[0][1] in brackets.
                html.append("&nbsp;&nbsp;").append(data[1]).append(" (")
                    .append(ModAttributes.TYPES[(Integer) data[0]][(Integer) ((HashMap) data[2]).get("type")]).append(")<br>");
                for (int j = 0; j < module.getChildCount(); j++) {
                    // Each device's user object has its label at [1] and a map holding "slot" at
                    // [2].
                    Object[] device = (Object[]) ((DefaultMutableTreeNode) module.getChildAt(j)).getUserObject();
                    html.append("&nbsp;&nbsp;&nbsp;&nbsp;Slot ").append(((HashMap) device[2]).get("slot"))
                        .append(": ").append(device[1]).append("<br>");
                }
            }
        }
        html.append("<b>Network:</b><br>");
        String[] net = (String[]) map.get("net");
        // The adapter number is the array position plus one, and null entries are skipped without
        // renumbering. {"nat", null, null, null} prints only "Adapter 1". A null "net" array
        // throws here.
        for (int i = 0; i < net.length; i++) {
            if (net[i] == null) continue;
            html.append("&nbsp;&nbsp;Adapter ").append(i + 1).append(": ")
                .append(pn_AddNetwork.MODE_NAMES[Arrays.asList(pn_AddNetwork.MODES).indexOf(net[i])]).append("<br>");
        }
        return html.append("</html>").toString();
    }
}
