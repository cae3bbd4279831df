/*
 * Shows the interface addresses passed in by a pn_Wizard as host/prefix entries in a JList, which
 * allows multiple selection by default. On Accept, it copies the chosen InterfaceAddress objects
 * into selected and loads the wizard again. The model is filled in the same order as the input
 * list, so a list index maps straight back to its InterfaceAddress. getList hands out the chosen
 * addresses.
 */
package zentatix.plugin.servermanager.gui.actions;

import java.net.InterfaceAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;

/**
 * Panel to select which subnets, obtained from its parent, are going to be
 * tested.
 */

public class pn_Addresses extends AbstractPanel {

    /**
     * Panel loaded again when Accept is pressed.
     */
    private pn_Wizard parent;
    /**
     * Raw model holding one display string per entry of list, in the same order; initComponents
     * sets it on lst_addresses.
     */
    private DefaultListModel model = new DefaultListModel();
    /**
     * Source addresses, kept so that selected indices can be turned back into InterfaceAddress
     * objects.
     */
    private List<InterfaceAddress> list;
    /**
     * Filled anew on each Accept.
     */
    private List<InterfaceAddress> selected = new ArrayList();

    /**
     * Initialize the GUI, fill the list, and save parent panel's reference
     *
     * @param parent Panel that requests to this panel for more info about the
     * scan to be made.
     * @param list Subnets
     */
    public pn_Addresses(pn_Wizard parent, List<InterfaceAddress> list) {
        // The fields are set before initComponents and the model is filled after it. Because the
        // JList shares this model, the entries added afterwards still appear in it.
        this.list = list;
        this.parent = parent;
        initComponents();

        for (InterfaceAddress IA : list) {
            model.addElement(IA.getAddress().getHostAddress() + "/" + IA.getNetworkPrefixLength());
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lbl_title = new javax.swing.JLabel();
        lbl_addresses = new javax.swing.JLabel();
        spn_addresses = new javax.swing.JScrollPane();
        lst_addresses = new javax.swing.JList<String>();
        bt_accept = new javax.swing.JButton();

        setOpaque(false);

        lbl_title.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        lbl_title.setForeground(new java.awt.Color(204, 204, 204));
        lbl_title.setText("Select networks you wish to search");

        lbl_addresses.setForeground(new java.awt.Color(204, 204, 204));
        lbl_addresses.setText("Available networks:");

        lst_addresses.setModel(model);
        spn_addresses.setViewportView(lst_addresses);

        bt_accept.setBackground(new java.awt.Color(0, 0, 0));
        bt_accept.setForeground(new java.awt.Color(204, 204, 204));
        bt_accept.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-ok-apply.png"))); // NOI18N
        bt_accept.setText("Accept");
        bt_accept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bt_acceptActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addComponent(spn_addresses, javax.swing.GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lbl_title)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(lbl_addresses))))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap(379, Short.MAX_VALUE)
                        .addComponent(bt_accept)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_title)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lbl_addresses)
                .addGap(18, 18, 18)
                .addComponent(spn_addresses, javax.swing.GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bt_accept)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void bt_acceptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bt_acceptActionPerformed
        // Clearing first keeps a second Accept from adding to the previous choice. A press with
        // nothing selected leaves selected empty.
        selected.clear();
        // getSelectedIndices returns indices in increasing order, so selected keeps the order of
        // the input list.
        for (int i : lst_addresses.getSelectedIndices()) {
            selected.add(list.get(i));
        }
        // Returns to the wizard with the toolbar kept hidden.
        GUI.loadPlugin(parent);
        GUI.invisibleToolBar();
    }//GEN-LAST:event_bt_acceptActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bt_accept;
    private javax.swing.JLabel lbl_addresses;
    private javax.swing.JLabel lbl_title;
    private javax.swing.JList<String> lst_addresses;
    private javax.swing.JScrollPane spn_addresses;
    // End of variables declaration//GEN-END:variables

    protected List<InterfaceAddress> getList() {
        // Returns the field itself, not a copy, so a later Accept changes what a caller already
        // holds. Before any Accept, the list is empty.
        return selected;
    }
}
