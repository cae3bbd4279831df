/*
 * Shows a map of entries that failed to load and blocks a calling thread until the user presses
 * Ignore, Check again or Abort. loadData repacks each map value, with a name at index 0 and a
 * detail at index 1, into a three-element row that also holds the key. ErrorCellRenderer draws
 * those rows in the list. Selecting a row reveals its detail in the hidden info label, and
 * Ctrl-clicking that label copies the text to the system clipboard. A worker thread calls
 * WaitAnswer, which sleeps on this panel's monitor until a button handler calls answer and WakeUp.
 * The thread then reads getAnswer to decide whether to check again and getAbort to see whether
 * Abort was pressed.
 */
package zentatix.plugin.deployer.gui.actions.dialogs;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;

import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.gui.classmod.JMarqueeLabel;

public class pn_BinErr extends AbstractPanel {

    /**
     * Holds rows of {name, detail, key} built by loadData; the list reads them through
     * ErrorCellRenderer.
     */
    private DefaultListModel model = new DefaultListModel();
    /**
     * True only after Check again; Ignore and Abort both leave it false. getAnswer returns it.
     */
    private boolean recheck = false;
    /**
     * Set only by the Abort handler and never cleared.
     */
    private boolean abort = false;
    /**
     * Set by any button, so WaitAnswer returns only once an answer is given.
     */
    private boolean answered = false;
    // Variables declaration - do not modify                     
    private JButton btn_Check;
    private JButton btn_OK;
    private JButton btn_abort;
    private JLabel lbl_Info;
    private JLabel lbl_Subtitle;
    private JLabel lbl_Title;
    private JList lst_Errors;
    private JPanel pn_Data;
    private JScrollPane spn_Errors;
    private JScrollPane spn_Marquee;
    // End of variables declaration                   

    /** Creates new form pn_BinErr
     * @param errors
     */
    public pn_BinErr(HashMap<String, String[]> errors) {
        initComponents();
        loadData(errors);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        lbl_Title = new javax.swing.JLabel();
        lbl_Subtitle = new javax.swing.JLabel();
        pn_Data = new javax.swing.JPanel();
        spn_Errors = new javax.swing.JScrollPane();
        lst_Errors = new javax.swing.JList();
        spn_Marquee = new javax.swing.JScrollPane();
        lbl_Info = new JMarqueeLabel();
        btn_OK = new javax.swing.JButton();
        btn_Check = new javax.swing.JButton();
        btn_abort = new javax.swing.JButton();

        setOpaque(false);

        lbl_Title.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 24)); // NOI18N
        lbl_Title.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Title.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/badbin.png"))); // NOI18N
        lbl_Title.setText("Error loading VM data");

        lbl_Subtitle.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Subtitle.setText("There were problems loading next VM listed above");

        pn_Data.setOpaque(false);

        lst_Errors.setModel(model);
        // Rows are String arrays, so the list needs this renderer to show their name instead of
        // the array itself.
        lst_Errors.setCellRenderer(new ErrorCellRenderer());
        lst_Errors.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lst_ErrorsValueChanged(evt);
            }
        });
        spn_Errors.setViewportView(lst_Errors);

        // Empty borders, no scroll bars and a transparent pane let the info label sit as one bare
        // line over the panel background.
        spn_Marquee.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Marquee.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        spn_Marquee.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        spn_Marquee.setViewportBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Marquee.setOpaque(false);

        lbl_Info.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Info.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // This listener drives the Ctrl-click copy of the detail text.
        lbl_Info.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lbl_InfoMouseClicked(evt);
            }
        });
        spn_Marquee.setViewportView(lbl_Info);

        // Hidden until the first real selection, so no empty detail line shows at start.
        lbl_Info.setVisible(false);

        GroupLayout pn_DataLayout = new GroupLayout(pn_Data);
        pn_Data.setLayout(pn_DataLayout);
        pn_DataLayout.setHorizontalGroup(
            pn_DataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(spn_Errors, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
            .addGroup(pn_DataLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(spn_Marquee, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                .addContainerGap())
        );
        pn_DataLayout.setVerticalGroup(
            pn_DataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pn_DataLayout.createSequentialGroup()
                .addComponent(spn_Errors, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spn_Marquee, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The viewport paints its own background, so it must also be transparent for the
        // non-opaque scroll pane to show through.
        spn_Marquee.getViewport().setOpaque(false);

        btn_OK.setBackground(new java.awt.Color(0, 0, 0));
        btn_OK.setForeground(new java.awt.Color(204, 204, 204));
        btn_OK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/ignore.png"))); // NOI18N
        btn_OK.setText("Ignore");
        btn_OK.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_OK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_OKActionPerformed(evt);
            }
        });

        btn_Check.setBackground(new java.awt.Color(0, 0, 0));
        btn_Check.setForeground(new java.awt.Color(204, 204, 204));
        btn_Check.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/redo.png"))); // NOI18N
        btn_Check.setText("Check again");
        btn_Check.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_Check.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_CheckActionPerformed(evt);
            }
        });

        btn_abort.setBackground(new java.awt.Color(0, 0, 0));
        btn_abort.setForeground(new java.awt.Color(204, 204, 204));
        btn_abort.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/abort16.png"))); // NOI18N
        btn_abort.setText("Abort");
        btn_abort.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_abort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_abortActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addComponent(pn_Data, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(243, Short.MAX_VALUE)
                        .addComponent(btn_abort)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_Check)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_OK))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(lbl_Subtitle, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(lbl_Title, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                                .addGap(157, 157, 157)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(lbl_Title, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Subtitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Data, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_OK)
                    .addComponent(btn_Check)
                    .addComponent(btn_abort))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

private void btn_CheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_CheckActionPerformed
    // Asks the waiting thread to check the entries again.
    answer(true);
}//GEN-LAST:event_btn_CheckActionPerformed

private void lst_ErrorsValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_lst_ErrorsValueChanged
    if (!evt.getValueIsAdjusting()) {
        // getSelectedValue returns null when the selection is cleared. In that case the label
        // keeps its previous text.
        String data[] =
                (String[]) lst_Errors.getSelectedValue();
        if (data == null) {
            return;
        }
        // Index 1 is the detail text that loadData copied from the map value.
        lbl_Info.setText(data[1]);
        lbl_Info.setVisible(true);
    }
}//GEN-LAST:event_lst_ErrorsValueChanged

private void lbl_InfoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lbl_InfoMouseClicked
    // Only a Ctrl-click copies; a plain click does nothing. The null owner means no callback when
    // the clipboard content is later replaced.
    if (evt.isControlDown()) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection string = new StringSelection(lbl_Info.getText());
        clipboard.setContents(string, null);
    }
}//GEN-LAST:event_lbl_InfoMouseClicked

private void btn_OKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_OKActionPerformed
    // Ignore answers without a recheck, and abort stays false.
    answer(false);
}//GEN-LAST:event_btn_OKActionPerformed

private void btn_abortActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_abortActionPerformed
    // abort is written before answer reaches the synchronized WakeUp, so the woken thread is sure
    // to see true when it calls getAbort.
    abort = true;
    answer(false);
}//GEN-LAST:event_btn_abortActionPerformed

    private void answer(boolean recheck) {
        // recheck is written before the synchronized notify for the same reason: the thread
        // leaving WaitAnswer reads it through getAnswer.
        this.recheck = recheck;
        WakeUp();
    }

    /**
     * Waits until user answers the question
     */
    public synchronized void WaitAnswer() {
        try {
            // The loop absorbs spurious wakeups. answered is never reset, so once any button has
            // been pressed, later calls return at once.
            while (!answered) {
                wait();
            }
        } catch (InterruptedException ex) {
        }
    }

    private synchronized void WakeUp() {
        answered = true;
        // notify wakes just one thread waiting in WaitAnswer.
        notify();
    }

    private void loadData(HashMap<String, String[]> errors) {
        // Clearing the model first lets a second call replace the rows rather than add to them.
        model.removeAllElements();
        Iterator<String> keys = errors.keySet().iterator();
        String key;
        String data[];

        // Rows appear in HashMap iteration order, not the order the map was filled.
        while (keys.hasNext()) {
            key = keys.next();
            data = errors.get(key);
            // Each value needs at least two entries. For example, key "a" with value {"web",
            // "parse failed"} becomes the row {"web", "parse failed", "a"}.
            model.addElement(new String[]{data[0], data[1], key});
        }
    }

    /**
     * True means Check again was pressed; it should be read after WaitAnswer returns.
     */
    public boolean getAnswer() {
        return recheck;
    }

    /**
     * True only if Abort was pressed; getAnswer is then false.
     */
    public boolean getAbort() {
        return abort;
    }

    class ErrorCellRenderer extends JLabel implements ListCellRenderer {

        public ErrorCellRenderer() {
        }

        /**
         * Returns a new JLabel for each cell showing index 0 of the row.
         */
        public Component getListCellRendererComponent(JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            String data[] = (String[]) value;
            String title = data[0];
            // A blank or all-space name is replaced by a prompt that asks the user to click the
            // row to see the detail.
            if (title.trim().isEmpty()) {
                title = "<ERROR GETTING NAME. CLICK HERE FOR MORE INFO>";
            }
            JLabel label = new JLabel(title);
            label.setBackground(new java.awt.Color(184, 207, 229));
            // The light blue background paints only when the cell is selected, because an
            // unselected label is transparent.
            label.setOpaque(isSelected);
            return label;
        }
    } //end cell renderer
}
