/*
 * Renders every row of a JTree with one shared panel holding a single label, reconfigured on each
 * call from a String array stored as the node's user object. Entry 1 gives the text, and entries 2
 * and 3 choose among a warning, folder or computer icon, or an icon named by entry 3, all loaded
 * from resources.
 */
package zentatix.plugin.deployer.gui.classmod;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import zentatix.plugin.deployer.Config;

/**
 * Crea una celda de uno de los árboles de Zentatix con íconos e información
 * relativa al nodo que representen, en los que puedan mostrarse carpetas
 * y computadoras.
 */
public class pn_TreeCellRenderer extends javax.swing.JPanel implements TreeCellRenderer {

    /**
     * Constructor del componente, solo inicializa los elementos de la ventana.
     */
    public pn_TreeCellRenderer() {
        initComponents();
    }

    private void initComponents() {

        lbl_Text = new javax.swing.JLabel();

        setOpaque(false);

        // Light gray text, drawn over the tree background because the panel is not opaque.
        lbl_Text.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Text.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/folder16.png"))); // NOI18N
        lbl_Text.setText("<text>");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Text, javax.swing.GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Text, javax.swing.GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
        );
    }                      

    private javax.swing.JLabel lbl_Text;

    /**
     * Ignores selection, expansion and focus, so every row is drawn the same way. When value or
     * its user object is null, the panel is returned with whatever text and icon the previous row
     * left.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value == null) return this;
        // Throws ClassCastException unless the node is a DefaultMutableTreeNode carrying a String
        // array.
        String[] data = (String[]) ((DefaultMutableTreeNode) value).getUserObject();
        if (data == null) return this;
        lbl_Text.setText(data[1]);
        if (data[2] == null) { // warning icon
            lbl_Text.setIcon(new ImageIcon(
                    getClass().getResource("/zentatix/plugin/deployer/icons/warning16.png")));
        } else if (data[2].isEmpty()) { // folder icon
            lbl_Text.setIcon(new ImageIcon(
                    getClass().getResource("/zentatix/plugin/deployer/icons/folder16.png")));
        } else if (data[3] == null) { // computer icon
            lbl_Text.setIcon(new ImageIcon(
                    getClass().getResource("/zentatix/plugin/deployer/icons/computer16.png")));
        } else {
            // Builds the resource path by plain concatenation; for example, a data[3] of "x.png"
            // loads Config.VMicondir + "netlist/16x.png".
            lbl_Text.setIcon(new ImageIcon(
                    getClass().getResource(Config.VMicondir + "netlist/16" + data[3])));
        }
        return this;
    }
}
