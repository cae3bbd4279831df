/*
 * Form that collects a hostname, address and port for a new server entry, validates them, and
 * hands the entry to the parent pn_Main before returning to it. A press of the accept button shows
 * a red error label for each failed check, and the visibility of those labels alone decides what
 * happens next. When all checks pass, the entry is saved at once if
 * Config.GlobalServerCFG.checkServer is false. Otherwise a pn_CheckServer receives this form and
 * runs on its own thread inside pn_scan, and because setManual and Save are protected, classes in
 * this package can call them. Save, setManual and the autoclose timer share the autosave flag,
 * which chooses between a delayed return through the countdown and an immediate one.
 */
package zentatix.plugin.servermanager.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.servermanager.Config;
import zentatix.plugin.servermanager.gui.pn_Main;
import zentatix.plugin.servermanager.network.utils.IP;
import zentatix.plugin.utils.XML;

/**
 * Panel to add a Server to the Asociative panel
 */

public class pn_AddServer extends AbstractPanel {

    /**
     * Parent list: the new server is added to it through addServer and checked against it with
     * childExists. It is also the panel loaded again on cancel, after saving, and when the
     * countdown ends.
     */
    private pn_Main panel;
    /**
     * Seconds shown on the cancel button by the autoclose countdown. It is only ever decremented
     * and never reset, so the countdown can run only once per form.
     */
    private int timeLeft = 10;
    /**
     * True while the form is in check mode: a press of the accept button validates, and Save
     * starts the countdown. It is false after setManual or after a save with server check turned
     * off; then a press saves directly and Save returns to the parent at once.
     */
    private boolean autosave = true;
    /**
     * Port parsed during the last validation. Save sends this value rather than the current text,
     * so a save in manual mode uses the port as it was last validated.
     */
    private int port;
    
    /**
     * Ticks once a second after Save starts it. The label uses the value before the decrement, so
     * ticks 1 to 10 show Close (10) down to Close (1). The 11th tick, about 11 seconds in, finds
     * timeLeft at 0, stops the timer and returns to the parent with the toolbar shown.
     */
    private Timer autoclose = new Timer(1000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (timeLeft > 0) {
                bt_cancel.setText("Close (" + timeLeft-- + ")");
            } else {
                bt_cancel.setText("Closing");
                // Stopping here keeps further ticks from loading the parent again.
                autoclose.stop();
                GUI.visibleToolBar();
                GUI.loadPlugin(panel);
            }
        }
    });

    /**
     * Get a pn_Main's object as input to know which panel is going to use when you press
     * the given "Cancel" button and which panel could be asociated to the new host/server.
     *
     * @param panel New Host/Server's parent panel.
     */
    public pn_AddServer(pn_Main panel) {
        // The parent must be stored and the components built before hideErrors touches the labels.
        // The toolbar stays hidden while this form is up and is shown again on each path back to
        // the parent.
        this.panel = panel;
        initComponents();
        hideErrors();
        GUI.invisibleToolBar();
    }

    /**
     * Creates the widgets and nests them in GroupLayouts: the title and the three
     * label/field/error rows go on pn_Container with pn_scan beneath them, and the Cancel and
     * Check buttons sit at the bottom right.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pn_Container = new javax.swing.JPanel();
        lbl_title = new javax.swing.JLabel();
        lbl_hostname = new javax.swing.JLabel();
        txt_hostname = new javax.swing.JTextField();
        lbl_Address = new javax.swing.JLabel();
        txt_Address = new javax.swing.JTextField();
        lbl_BAddress = new javax.swing.JLabel();
        lbl_BName = new javax.swing.JLabel();
        pn_scan = new javax.swing.JPanel();
        lbl_Port = new javax.swing.JLabel();
        txt_Port = new javax.swing.JTextField();
        lbl_BPort = new javax.swing.JLabel();
        bt_accept = new javax.swing.JButton();
        bt_cancel = new javax.swing.JButton();

        setOpaque(false);

        pn_Container.setOpaque(false);

        lbl_title.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        lbl_title.setForeground(new java.awt.Color(204, 204, 204));
        lbl_title.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/server.png"))); // NOI18N
        lbl_title.setText("Add Server");

        lbl_hostname.setForeground(new java.awt.Color(204, 204, 204));
        lbl_hostname.setText("Hostname:");

        // A fully transparent background, together with opaque set to false, lets the panel behind
        // show through the field.
        txt_hostname.setBackground(new java.awt.Color(0, 0, 0, 0));
        txt_hostname.setForeground(new java.awt.Color(204, 204, 204));
        txt_hostname.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_hostname.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        txt_hostname.setOpaque(false);

        lbl_Address.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Address.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lbl_Address.setText("Address:");

        txt_Address.setBackground(new java.awt.Color(0, 0, 0, 0));
        txt_Address.setForeground(new java.awt.Color(204, 204, 204));
        txt_Address.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_Address.setOpaque(false);

        // The red error labels are hidden by hideErrors right after construction; later, their
        // visibility records which check failed.
        lbl_BAddress.setForeground(new java.awt.Color(204, 0, 0));
        lbl_BAddress.setText("Bad address");

        lbl_BName.setForeground(new java.awt.Color(204, 0, 0));
        lbl_BName.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/help.png"))); // NOI18N
        lbl_BName.setText("Bad name");
        // This tooltip and the help icon are cleared after a failed attempt and are restored only
        // when the name itself is malformed.
        lbl_BName.setToolTipText("Only alphanumeric and spaces. Name can not start with a number.");
        lbl_BName.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        lbl_BName.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        lbl_BName.setIconTextGap(8);

        // Empty 616 by 153 placeholder. A successful validation with server check enabled fills it
        // with a pn_CheckServer sized to its current bounds.
        pn_scan.setOpaque(false);

        javax.swing.GroupLayout pn_scanLayout = new javax.swing.GroupLayout(pn_scan);
        pn_scan.setLayout(pn_scanLayout);
        pn_scanLayout.setHorizontalGroup(
            pn_scanLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 616, Short.MAX_VALUE)
        );
        pn_scanLayout.setVerticalGroup(
            pn_scanLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 153, Short.MAX_VALUE)
        );

        lbl_Port.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Port.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lbl_Port.setText("Port:");

        txt_Port.setBackground(new java.awt.Color(0, 0, 0, 0));
        txt_Port.setForeground(new java.awt.Color(204, 204, 204));
        // Prefilled with the port from the global server settings.
        txt_Port.setText(String.valueOf(Config.GlobalServerCFG.port));
        txt_Port.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_Port.setOpaque(false);

        lbl_BPort.setForeground(new java.awt.Color(204, 0, 0));
        lbl_BPort.setText("Bad port");

        javax.swing.GroupLayout pn_ContainerLayout = new javax.swing.GroupLayout(pn_Container);
        pn_Container.setLayout(pn_ContainerLayout);
        pn_ContainerLayout.setHorizontalGroup(
            pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pn_ContainerLayout.createSequentialGroup()
                .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pn_ContainerLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lbl_title))
                    .addGroup(pn_ContainerLayout.createSequentialGroup()
                        .addGap(76, 76, 76)
                        .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(lbl_Address, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(lbl_hostname)
                            .addComponent(lbl_Port, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(txt_Address)
                                .addComponent(txt_hostname, javax.swing.GroupLayout.PREFERRED_SIZE, 196, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(txt_Port, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lbl_BPort)
                            .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(lbl_BAddress, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lbl_BName, javax.swing.GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE))))
                    .addGroup(pn_ContainerLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pn_scan, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pn_ContainerLayout.setVerticalGroup(
            pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pn_ContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_title)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_hostname)
                    .addComponent(txt_hostname, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lbl_BName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Address)
                    .addComponent(txt_Address, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lbl_BAddress))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pn_ContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Port)
                    .addComponent(txt_Port, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lbl_BPort))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_scan, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        bt_accept.setBackground(new java.awt.Color(0, 0, 0));
        bt_accept.setForeground(new java.awt.Color(204, 204, 204));
        bt_accept.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-ok-apply.png"))); // NOI18N
        bt_accept.setText("Check");
        bt_accept.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        bt_accept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bt_acceptActionPerformed(evt);
            }
        });

        bt_cancel.setBackground(new java.awt.Color(0, 0, 0));
        bt_cancel.setForeground(new java.awt.Color(204, 204, 204));
        bt_cancel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-cancel.png"))); // NOI18N
        bt_cancel.setText("Cancel");
        bt_cancel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        bt_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bt_cancelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(423, Short.MAX_VALUE)
                .addComponent(bt_cancel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bt_accept)
                .addContainerGap())
            .addComponent(pn_Container, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(pn_Container, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(bt_accept)
                    .addComponent(bt_cancel))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void bt_cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bt_cancelActionPerformed

        // Stopping a running countdown keeps its next tick from loading the parent a second time
        // after this cancel.
        if (autoclose.isRunning()) {
            autoclose.stop();
        }
        GUI.loadPlugin(panel);
        GUI.visibleToolBar();
    }//GEN-LAST:event_bt_cancelActionPerformed

    /**
     * Does one of two things depending on autosave. In manual mode it saves straight away with the
     * current field text and the last parsed port. In check mode it runs every check and shows
     * each failure, then either saves at once, starts a server check, or goes back to check mode.
     */
    private void bt_acceptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bt_acceptActionPerformed
        if (!autosave) {
            if (!Save()) {
                bt_accept.setText("Check");
            }
        } else {
            // Errors from a previous attempt are hidden first, because the decision below reads
            // only label visibility. The button is disabled so that a second press cannot start
            // another round meanwhile.
            hideErrors();
            bt_accept.setText("Checking...");
            bt_accept.setEnabled(false);

            if (!IP.isIP(txt_Address.getText().trim())) {//Search for the errors
                lbl_BAddress.setVisible(true);
            }
            // The name label is shared with the duplicate check, and an earlier attempt may have
            // changed its text or cleared its tooltip and icon, so all three are set back before
            // it is shown.
            if (!XML.isCorrectName(txt_hostname.getText().trim())) {
                lbl_BName.setText("Bad name");
                lbl_BName.setToolTipText("Only alphanumeric and spaces. Name can not start with a number.");
                lbl_BName.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/help.png")));
                lbl_BName.setVisible(true);
            }
            try {
                // The text is parsed without trimming, so " 22" throws and counts as a bad port.
                // "0" and "70000" parse but fall outside 1 to 65535, so they also show the error.
                port = Integer.parseInt(txt_Port.getText());
                if (port < 1 || port > 65535) {
                    lbl_BPort.setVisible(true);
                }
            } catch (NumberFormatException ex) {
                lbl_BPort.setVisible(true);
            }
            // This check runs even when the name is already malformed, and it overwrites the label
            // text, so the duplicate message replaces Bad name.
            if (panel.childExists(txt_hostname.getText().trim())) {
                lbl_BName.setText("Name alredy exists!");
                lbl_BName.setVisible(true);
            }
            // No visible error means every check passed. With server check off, autosave is
            // cleared before Save so that Save returns to the parent at once instead of starting
            // the countdown.
            if (!lbl_BAddress.isVisible() && !lbl_BName.isVisible() && !lbl_BPort.isVisible() && !Config.GlobalServerCFG.checkServer) {
                // "Check server" unticked in the settings: saved without connecting.
                autosave = false;
                Save();
            } else if (!lbl_BAddress.isVisible() && !lbl_BName.isVisible() && !lbl_BPort.isVisible()) {
                // The checker gets this form, the trimmed address and the parsed port. The accept
                // button stays disabled with Checking... in this branch; of the methods shown
                // here, only setManual enables it again.
                pn_CheckServer checker = new pn_CheckServer(this, txt_Address.getText().trim(), port);
                // Any checker left from an earlier attempt is removed first, so only the new one
                // is shown.
                pn_scan.removeAll();
                checker.setBounds(0, 0, pn_scan.getWidth(), pn_scan.getHeight());
                pn_scan.add(checker);
                pn_scan.setVisible(true);
                // The check runs on a separate thread so that the event thread handling this press
                // is not blocked.
                Thread thread = new Thread(checker);
                thread.start();
            } else {
                // At least one check failed, so the form goes back to check mode with the button
                // enabled. The name tooltip and help icon are removed, so a later duplicate-name
                // message appears without them unless the name is also malformed.
                bt_accept.setText("Check");
                autosave = true;
                lbl_BName.setToolTipText(null);
                lbl_BName.setIcon(null);
                bt_accept.setEnabled(true);
            }
        }
    }//GEN-LAST:event_bt_acceptActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bt_accept;
    private javax.swing.JButton bt_cancel;
    private javax.swing.JLabel lbl_Address;
    private javax.swing.JLabel lbl_BAddress;
    private javax.swing.JLabel lbl_BName;
    private javax.swing.JLabel lbl_BPort;
    private javax.swing.JLabel lbl_Port;
    private javax.swing.JLabel lbl_hostname;
    private javax.swing.JLabel lbl_title;
    private javax.swing.JPanel pn_Container;
    private javax.swing.JPanel pn_scan;
    private javax.swing.JTextField txt_Address;
    private javax.swing.JTextField txt_Port;
    private javax.swing.JTextField txt_hostname;
    // End of variables declaration//GEN-END:variables

    protected void setManual() {
        // Switches the form to manual mode. The relabelled, re-enabled button saves on its next
        // press without running the checks again, using the fields as they stand then and the port
        // from the last validation.
        bt_accept.setText("Save (Anyway)");
        autosave = false;
        bt_accept.setEnabled(true);

    }

    protected boolean Save() {

        // Adds the entry to the parent first, then leaves the form: after the countdown in check
        // mode, or at once in manual mode. It returns true in both cases.
        panel.addServer(txt_hostname.getText(), txt_Address.getText(), port);

        if (autosave) {
            // The form stays on screen while the countdown runs, and Cancel can cut it short.
            autoclose.start();
        } else {
            GUI.loadPlugin(panel);
            GUI.visibleToolBar();
        }

        return true;

    }

    private void hideErrors() {
        // Hides all three error labels. This runs before every round of checks so that visibility
        // reflects only the current attempt.
        lbl_BAddress.setVisible(false);
        lbl_BName.setVisible(false);
        lbl_BPort.setVisible(false);
    }
}
