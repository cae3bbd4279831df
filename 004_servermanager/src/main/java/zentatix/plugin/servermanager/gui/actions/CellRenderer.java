package zentatix.plugin.servermanager.gui.actions;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import zentatix.plugin.utils.XML;

/**
 * CellRenderer.java
 *
 * @category UI.panel
 * @description
 *      Table cell render for the servers detected by the search. A host name
 *      that can not be saved (bad name, or the same name as another row) is
 *      shown in red.
 *
 */
class CellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Transparent like the table, except for the selected row.
        setOpaque(isSelected);
        if (column == 0 && (!XML.isCorrectName((String) value) || isDuplicated(table, row, (String) value))) {
            setForeground(Color.RED);
        } else {
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        return this;
    }

    private boolean isDuplicated(JTable table, int row, String name) {
        String xmlName = XML.adaptName(name);
        for (int i = 0; i < table.getRowCount(); i++) {
            if (i != row && xmlName.equals(XML.adaptName((String) table.getValueAt(i, 0)))) {
                return true;
            }
        }
        return false;
    }
}
