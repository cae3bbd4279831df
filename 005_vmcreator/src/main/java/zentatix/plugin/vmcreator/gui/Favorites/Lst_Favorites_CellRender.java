package zentatix.plugin.vmcreator.gui.Favorites;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders a favorite row, an Object[2] of {icon, name}.
 */
public class Lst_Favorites_CellRender extends JLabel implements ListCellRenderer {

    public Lst_Favorites_CellRender() {
        setOpaque(false);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object[] data = (Object[]) value;
        setIcon((Icon) data[0]);
        setText(data[1].toString());
        // Selected rows are shown by a brighter text on the transparent list.
        setForeground(isSelected ? Color.white : new Color(204, 204, 204));
        return this;
    }
}
