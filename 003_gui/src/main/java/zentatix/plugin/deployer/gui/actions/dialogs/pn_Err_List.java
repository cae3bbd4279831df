/*
 * A single row of two labels, a path label that stretches to fill the width and an address label
 * at its right. Callers fill in the texts through setPath and setAddress after construction. The
 * panel is transparent, so the background of its container shows behind the labels.
 */
package zentatix.plugin.deployer.gui.actions.dialogs;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class pn_Err_List extends javax.swing.JPanel {
    
    /** Creates new form pn_Err_List */
    public pn_Err_List() {
        initComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        lbl_path = new javax.swing.JLabel();
        lbl_Address = new javax.swing.JLabel();

        setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The path label starts at 398 pixels wide and takes all extra width. The address label
        // keeps its preferred width at the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lbl_path, GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Address))
        );
        // Both labels share one row that starts at 15 pixels high and may grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lbl_path, GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
            .addComponent(lbl_Address, GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * The labels exist once the constructor has run initComponents, so either setter can be called
     * any time after that.
     */
    public void setPath(String path) {
        lbl_path.setText(path);
    }
    
    public void setAddress(String address) {
        lbl_Address.setText(address);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lbl_Address;
    private javax.swing.JLabel lbl_path;
    // End of variables declaration//GEN-END:variables
    
}
