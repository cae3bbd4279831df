package zentatix.plugin.servermanager.gui.infoserver;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * DiskCellRenderer.java
 *
 * @category UI.panel
 * @description
 *      List cell render that show partition data inside a
 *      pn_ListCellRendererDisk panel: path, type, total, free and used space
 *      and the percentage of used space.
 *
 */
 class DiskCellRenderer implements ListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The layout matches pn_Disks.loadData: [0] path, [1] whole percent used, [2] type, [3..5]
        // total, free and used as text.
        String[] values = (String[]) value;
        pn_ListCellRendererDisk cell = new pn_ListCellRendererDisk();
        // [1] must parse as an int, otherwise this throws NumberFormatException.
        cell.setProgressValue(Integer.parseInt(values[1]));
        cell.setPath(values[0]);
        // For example, a type of ext4 is shown as "[ ext4 ]".
        cell.setType("[ "+values[2]+" ]");
        cell.setTotal(values[3]);
        cell.setFree(values[4]);
        cell.setUsed(values[5]);
        if(isSelected)
            cell.setSelected();
        return cell;
    }

}
