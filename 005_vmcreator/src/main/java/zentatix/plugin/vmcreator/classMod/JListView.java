/*
 * Shows list entries as a grid of icon-over-name cells that fills the width and wraps into rows.
 * Each model element is an Object[] read by Config.VMList index constants: the renderer draws its
 * ICON and NAME, and mouse motion copies the NAME of the cell under the pointer into the JLabel
 * stored at LABEL. One renderer instance is reused for every cell.
 */
package zentatix.plugin.vmcreator.classMod;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import zentatix.plugin.vmcreator.Config;

/**
 * List of the groups and VMs of a folder, shown as icons in rows. Each cell is the Object[5]
 * that pn_Main.fillList builds (see Config.VMList); the cell's LABEL shows the name of the entry
 * under the mouse.
 */
public class JListView extends JList {

    public JListView() {
        // Together with a visible row count of -1, horizontal wrap fills the available width and
        // adds as many rows as the entries need.
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        setVisibleRowCount(-1);
        setCellRenderer(new CellRender());
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
    }

    private void formMouseMoved(MouseEvent evt) {
        int index = locationToIndex(evt.getPoint());
        // locationToIndex returns the nearest cell even past the last one, and -1 for an empty
        // list, so the bounds check skips gaps.
        if (index < 0 || !getCellBounds(index, index).contains(evt.getPoint())) return;
        Object cell[] = (Object[]) getModel().getElementAt(index);
        ((JLabel) cell[Config.VMList.LABEL]).setText((String) cell[Config.VMList.NAME]);
    }

    /**
     * Icon over name, with the rounded highlight of Panel_Rounded on selected cells.
     */
    private static class CellRender extends Panel_Rounded implements ListCellRenderer {

        /**
         * These labels belong to the single shared renderer and are rewritten for each cell.
         */
        private JLabel lbl_Icon = new JLabel();
        private JLabel lbl_Text = new JLabel();

        CellRender() {
            setOpaque(false);
            lbl_Icon.setHorizontalAlignment(SwingConstants.CENTER);
            lbl_Text.setFont(new Font("DejaVu Sans", Font.PLAIN, 12));
            lbl_Text.setHorizontalAlignment(SwingConstants.CENTER);
            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            // Both labels are fixed at 110 wide; vertically, 4 + 48 + 24 + 4 gives each cell a
            // height of 80.
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Icon, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lbl_Text, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE));
            layout.setVerticalGroup(
                layout.createSequentialGroup()
                    .addGap(4)
                    .addComponent(lbl_Icon, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lbl_Text, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addGap(4));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Object cell[] = (Object[]) value;
            lbl_Icon.setIcon((Icon) cell[Config.VMList.ICON]);
            lbl_Text.setText((String) cell[Config.VMList.NAME]);
            // Black text on selected cells, light grey (204, 204, 204) otherwise.
            lbl_Text.setForeground(isSelected ? Color.black : new Color(204, 204, 204));
            // Sets the inherited selected flag; because one instance paints every cell, it must be
            // reset on each call.
            selected = isSelected;
            return this;
        }
    }
}
