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
