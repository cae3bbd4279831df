package zentatix.plugin.servermanager.gui.infoserver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * CellRenderer.java
 *
 * @category UI.panel
 * @description
 *      List cell render that show server data.
 *      This shows a label with the server name and an icon that shows if the
 *      server is running or not running. The selected entry is shown in bold.
 *
 */

class CellRenderer implements ListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
                                        int index,
                                        boolean isSelected,
                                        boolean cellHasFocus) {
      // Each entry must be a String[] with at least three items: [0] is the label text and [2] is
      // the running flag. Item [1] is not used here.
      String[] data = (String[])value;
      JLabel cell = new JLabel(data[0]);
      cell.setForeground(new Color(204,204,204));
      // The bold font is set only for the selected entry; others keep the default font.
      if(isSelected)
          cell.setFont(new Font("Dialog", Font.BOLD, 18));
      
      // Only "true", in any letter case, counts as running. Any other text or null shows the
      // stopped icon.
      if(Boolean.parseBoolean(data[2]))
            cell.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/running.png")));
       else
          cell.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/stopped.png")));
     return cell;
    }
   
}

/**
 * cellRenderer.java
 *
 * @category UI.panel
 * @description
 *      List cell render that show partition data inside a
 *      pn_ListCellRendererDisk panel: path, type, total, free and used space
 *      and the percentage of used space.
 *
 */
 class cellRenderer implements ListCellRenderer {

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
