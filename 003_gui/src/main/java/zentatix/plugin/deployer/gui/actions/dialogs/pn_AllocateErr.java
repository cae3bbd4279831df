/*
 * Lists error rows passed in as String arrays and shows the detail of whichever row the user
 * picks. Index 1 of each row fills the list, and selecting an entry puts index 2 of the same row
 * into the info label below it. The constructor stores the rows and the panel to return to, builds
 * the components, then copies the rows into the list model. The Abort button hands that stored
 * panel to GUI.loadPlugin and then calls GUI.updateUI.
 */
package zentatix.plugin.deployer.gui.actions.dialogs;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.gui.classmod.JMarqueeLabel;

public class pn_AllocateErr extends AbstractPanel {

    /**
     * Each row needs at least three entries: index 1 is listed and index 2 is the detail shown on
     * selection.
     */
    private ArrayList<String[]> errors;
    /**
     * Filled in the same order as errors, so a list index is also the index of its row in errors.
     */
    private DefaultListModel model = new DefaultListModel();
    /**
     * The panel given to GUI.loadPlugin when the user presses Abort.
     */
    private JPanel first;
    // Variables declaration - do not modify
    private JButton btn_Abortar;
    private JLabel lbl_Info;
    private JList lst_Errors;
    private JScrollPane spn_Errors;

    // End of variables declaration                   
    /** Creates new form pn_AllocateErr */
    public pn_AllocateErr(ArrayList<String[]> errors, JPanel first) {
        this.first = first;
        this.errors = errors;
        initComponents();
        loadErrors();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        spn_Errors = new javax.swing.JScrollPane();
        lst_Errors = new javax.swing.JList();
        btn_Abortar = new javax.swing.JButton();
        lbl_Info = new JMarqueeLabel();

        setOpaque(false);

        // The model is attached before loadErrors runs, so the rows added afterwards appear in the
        // list.
        lst_Errors.setModel(model);
        lst_Errors.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lst_ErrorsValueChanged(evt);
            }
        });
        spn_Errors.setViewportView(lst_Errors);

        btn_Abortar.setBackground(new java.awt.Color(0, 0, 0));
        btn_Abortar.setForeground(new java.awt.Color(204, 204, 204));
        btn_Abortar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/abort16.png"))); // NOI18N
        btn_Abortar.setText("Abort");
        btn_Abortar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_AbortarActionPerformed(evt);
            }
        });

        lbl_Info.setForeground(new java.awt.Color(204, 204, 204));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE)
                    .addComponent(spn_Errors, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE)
                    .addComponent(btn_Abortar, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(spn_Errors, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Info, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addGap(13, 13, 13)
                .addComponent(btn_Abortar)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

/**
 * Only a settled, non-empty selection updates the label.
 */
private void lst_ErrorsValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_lst_ErrorsValueChanged
    // Skips events sent while the selection is still changing, so the detail text updates once per
    // final choice.
    // A cleared selection gives -1, and the label keeps its last text.
    if (!evt.getValueIsAdjusting() && lst_Errors.getSelectedIndex() >= 0) {
        loadErrorDesc();
    }
}//GEN-LAST:event_lst_ErrorsValueChanged

private void btn_AbortarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_AbortarActionPerformed
    // The saved panel is loaded first, then the UI is refreshed; nothing else in this panel
    // changes.
    GUI.loadPlugin(first);
    GUI.updateUI();
}//GEN-LAST:event_btn_AbortarActionPerformed

private void loadErrorDesc() {
    // The list position picks the row directly. For example, selecting the third entry shows
    // errors.get(2)[2].
    lbl_Info.setText(errors.get(lst_Errors.getSelectedIndex())[2]);
}

private void loadErrors() {
    // An empty list of rows leaves the list blank. A row with fewer than two entries throws
    // ArrayIndexOutOfBoundsException here, during construction.
    for (String err[] : errors) {
        model.addElement(err[1]);
    }
}
}
