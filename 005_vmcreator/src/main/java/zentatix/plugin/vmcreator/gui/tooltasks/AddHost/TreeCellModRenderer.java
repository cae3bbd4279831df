/*
 * Tree cell renderer for the add-host device tree. It first lets DefaultTreeCellRenderer do its
 * usual setup. It then replaces the text and icon from the node's Object[3] user object, picking
 * device icons by the map's "id" and module icons by element 0.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of pn_SetFeatures' device tree, whose user objects are Object[3]: the label
 * is data[1]; modules get their module icon and devices the icon of their kind ("id").
 */
public class TreeCellModRenderer extends DefaultTreeCellRenderer {

    /**
     * Indexed by module id. Ids 1 and 3 share one icon.
     */
    private static final String[] MODULE_ICONS = {"ide_add.png", "sata_add.png", "scsi_add.png", "sata_add.png", "floppy_add.png"};
    private static final String[] DEVICE_ICONS = {"cd_device_add.png", "hdd_device_add.png", "floppy_add.png"};

    public TreeCellModRenderer() {
        setTextNonSelectionColor(new Color(204, 204, 204));
        // Fully transparent, so unselected rows show the tree's own background.
        setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The super call comes first because it sets colours, font and a default icon, which the
        // lines below then override.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object[] cell = (Object[]) ((DefaultMutableTreeNode) value).getUserObject();
        setText(cell[1].toString());
        HashMap map = (HashMap) cell[2];
        // Every node's map needs a Boolean "isdevice", since a missing one fails on unboxing.
        // Example: a device with "id" 1 gets hdd_device_add.png.
        if ((Boolean) map.get("isdevice")) {
            setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/" + DEVICE_ICONS[(Integer) map.get("id")])));
        } else if ((Integer) cell[0] >= 0) {
            setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/" + MODULE_ICONS[(Integer) cell[0]])));
        }
        return this;
    }
}
