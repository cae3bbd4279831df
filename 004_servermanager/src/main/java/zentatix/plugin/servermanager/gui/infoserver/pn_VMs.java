/*
 * Shows the virtual machines of one remote server in a list and lets the user start, reset, shut
 * down, power off or delete the selected one. Each list entry is a String array of name, UUID and
 * a "true"/"false" running flag, filled by loadVMs, and the selection handler enables only the
 * buttons that fit that flag. Every action opens its own connection through startInHVMode, calls
 * one Machine operation on the entry's UUID, then tears the connection down with exitInHVMode, so
 * no socket outlives a single button press. Nothing is fetched until a caller invokes loadData or
 * the user presses reload.
 */
package zentatix.plugin.servermanager.gui.infoserver;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.Machine;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;
import zentatix.plugin.utils.pn_Info;

public class pn_VMs extends javax.swing.JPanel {
    /**
     * Raw model whose elements are three-item String arrays {name, uuid, running}; every handler
     * casts the selected value back to String[] and reads index 1 for the UUID and index 2 for the
     * running flag.
     */
    private DefaultListModel model=new DefaultListModel();
    /**
     * Passed to Server.enterHVMode on every connection and shown in the error title if that step
     * fails.
     */
    private String EngineCode;
    private String address;
    private String ks;
    private String user;
    /**
     * Keystore and user passwords kept as char arrays and handed unchanged to SSocketTools and
     * Connection.checkServer each time a connection is opened.
     */
    private char[] kspwd;
    private char[] userpwd;
    private int port;
    
    /**
     * Only stores the connection settings and builds the widgets; the list stays empty until
     * loadData is called.
     */
    public pn_VMs(String EngineCode,String address,int port,String ks,char[] kspwd,String user,char[] userpwd) {
        this.EngineCode=EngineCode;
        this.address=address;
        this.port=port;
        this.ks=ks;
        this.user=user;
        this.kspwd=kspwd;
        this.userpwd=userpwd;
        initComponents();
    }
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btn_reload = new javax.swing.JButton();
        pn_Left = new javax.swing.JPanel();
        btn_Delete = new javax.swing.JButton();
        btn_Run = new javax.swing.JButton();
        btn_Reset = new javax.swing.JButton();
        btn_Shutdown = new javax.swing.JButton();
        btn_PowerOff = new javax.swing.JButton();
        spn_VMs = new javax.swing.JScrollPane();
        lst_VMs = new javax.swing.JList();

        // Buttons that set no cursor of their own, such as Shutdown, inherit this hand cursor
        // through pn_Left.
        setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        setOpaque(false);

        btn_reload.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/refresh.png"))); // NOI18N
        btn_reload.setBorderPainted(false);
        btn_reload.setContentAreaFilled(false);
        btn_reload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_reloadActionPerformed(evt);
            }
        });

        pn_Left.setOpaque(false);

        btn_Delete.setBackground(new java.awt.Color(255, 204, 204));
        btn_Delete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/delete22.png"))); // NOI18N
        btn_Delete.setText("Delete");
        btn_Delete.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_Delete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_DeleteActionPerformed(evt);
            }
        });

        btn_Run.setBackground(new java.awt.Color(0, 0, 0));
        btn_Run.setForeground(new java.awt.Color(204, 204, 204));
        btn_Run.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/run.png"))); // NOI18N
        btn_Run.setText("Run          ");
        btn_Run.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_Run.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_RunActionPerformed(evt);
            }
        });

        btn_Reset.setBackground(new java.awt.Color(0, 0, 0));
        btn_Reset.setForeground(new java.awt.Color(204, 204, 204));
        btn_Reset.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/reboot.png"))); // NOI18N
        btn_Reset.setText("Reset       ");
        btn_Reset.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_Reset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_ResetActionPerformed(evt);
            }
        });

        btn_Shutdown.setBackground(new java.awt.Color(0, 0, 0));
        btn_Shutdown.setForeground(new java.awt.Color(204, 204, 204));
        btn_Shutdown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/shutdown.png"))); // NOI18N
        btn_Shutdown.setText("Shutdown");
        btn_Shutdown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_ShutdownActionPerformed(evt);
            }
        });

        btn_PowerOff.setBackground(new java.awt.Color(0, 0, 0));
        btn_PowerOff.setForeground(new java.awt.Color(204, 204, 204));
        btn_PowerOff.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/poweroff.png"))); // NOI18N
        btn_PowerOff.setText("Power Off");
        btn_PowerOff.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_PowerOff.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_PowerOffActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pn_LeftLayout = new javax.swing.GroupLayout(pn_Left);
        pn_Left.setLayout(pn_LeftLayout);
        pn_LeftLayout.setHorizontalGroup(
            pn_LeftLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pn_LeftLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pn_LeftLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btn_Run, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                    .addComponent(btn_Reset, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                    .addComponent(btn_Shutdown, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                    .addComponent(btn_PowerOff, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                    .addComponent(btn_Delete, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The 58-pixel stretchable gap pushes Delete away from the four power buttons, down to the
        // bottom of pn_Left.
        pn_LeftLayout.setVerticalGroup(
            pn_LeftLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pn_LeftLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btn_Run)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_Reset)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_Shutdown)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_PowerOff)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 58, Short.MAX_VALUE)
                .addComponent(btn_Delete)
                .addContainerGap())
        );

        spn_VMs.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_VMs.setViewportBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_VMs.setOpaque(false);

        lst_VMs.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        lst_VMs.setModel(model);
        // The renderer is handed the String[] entries held in model, not plain strings.
        lst_VMs.setCellRenderer(new CellRenderer());

        lst_VMs.setOpaque(false);
        lst_VMs.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lst_VMsValueChanged(evt);
            }
        });
        spn_VMs.setViewportView(lst_VMs);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The list is fixed at 183 pixels wide while pn_Left takes the remaining width; the reload
        // button sits in a separate parallel group, so it is overlaid at the top-left corner
        // rather than getting its own row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(spn_VMs, javax.swing.GroupLayout.PREFERRED_SIZE, 183, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Left, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(btn_reload, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(552, Short.MAX_VALUE))
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(spn_VMs, javax.swing.GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE))
                    .addComponent(pn_Left, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(btn_reload)
                    .addContainerGap(298, Short.MAX_VALUE))
            )
        );
        // Together with the non-opaque scroll pane and list, a transparent viewport lets this
        // panel's background show behind the entries.
        spn_VMs.getViewport().setOpaque(false);

    }// </editor-fold>//GEN-END:initComponents

    private void lst_VMsValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_lst_VMsValueChanged
        // Reacts once per finished selection change, skipping the intermediate events a mouse drag
        // produces.
        if(!evt.getValueIsAdjusting()){
            String data[]=(String[])lst_VMs.getSelectedValue();
            // A cleared selection, for example after loadVMs empties the model, leaves the buttons
            // in whatever state they had.
            if(data==null)return;
            // Boolean.parseBoolean yields true only for "true" in any case; for an entry {"web",
            // uuid, "true"} Run is disabled and Reset, Power Off and Shutdown are enabled, while
            // Delete is never touched and stays enabled in both states.
            boolean running=Boolean.parseBoolean(data[2]);
            // Not running
            btn_Run.setEnabled(!running);
            // Running
            btn_Reset.setEnabled(running);
            btn_PowerOff.setEnabled(running);
            btn_Shutdown.setEnabled(running);
        }
    }//GEN-LAST:event_lst_VMsValueChanged

    private void btn_RunActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_RunActionPerformed
        String data[]=(String[])lst_VMs.getSelectedValue();
        if(data==null)return;
        // A null result means the connection failed and the error was already shown, so the
        // handler just stops.
        SSocketTools st=startInHVMode();
        if(st==null)return;
        boolean status=Machine.startMachine(st, data[1]);
        exitInHVMode(st);
        // The rebuilt list has no selection, so button states only change again when the user
        // picks an entry.
        if(status)loadVMs();
    }//GEN-LAST:event_btn_RunActionPerformed

    private void btn_ResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_ResetActionPerformed
        String data[]=(String[])lst_VMs.getSelectedValue();
        if(data==null)return;
        SSocketTools st=startInHVMode();
        if(st==null)return;
        // Unlike Run, Power Off and Delete, the reset result is not checked and the list is not
        // reloaded.
        Machine.resetMachine(st, data[1]);
        exitInHVMode(st);
    }//GEN-LAST:event_btn_ResetActionPerformed

    private void btn_ShutdownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_ShutdownActionPerformed
        String data[]=(String[])lst_VMs.getSelectedValue();
        if(data==null)return;
        SSocketTools st=startInHVMode();
        if(st==null)return;
        // The shutdown result is discarded and the list is not reloaded, so the entry keeps its
        // old running flag until the user presses reload.
        Machine.shutDownMachine(st, data[1]);
        exitInHVMode(st);
    }//GEN-LAST:event_btn_ShutdownActionPerformed

    private void btn_PowerOffActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_PowerOffActionPerformed
        String data[]=(String[])lst_VMs.getSelectedValue();
        if(data==null)return;
        SSocketTools st=startInHVMode();
        if(st==null)return;
        // Reloading only on success keeps the current list when the server refuses the power-off.
        boolean status=Machine.powerOffMachine(st, data[1]);
        exitInHVMode(st);
        if(status)loadVMs();
    }//GEN-LAST:event_btn_PowerOffActionPerformed

    private void btn_DeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_DeleteActionPerformed
        String data[]=(String[])lst_VMs.getSelectedValue();
        if(data==null)return;
        SSocketTools st=startInHVMode();
        if(st==null)return;
        // Power off the machine first, then delete it
        Machine.powerOffMachine(st, data[1]);
        // Deletion is attempted even if the power-off above fails, since that result is ignored;
        // only the delete result decides whether the list is reloaded.
        boolean status=Machine.deleteMachine(st, data[1]);
        exitInHVMode(st);
        if(status)loadVMs();
    }//GEN-LAST:event_btn_DeleteActionPerformed

    private void btn_reloadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_reloadActionPerformed
        loadVMs();
    }//GEN-LAST:event_btn_reloadActionPerformed
    
    /**
     * Public entry point for the owner of this panel; it discards the success flag that loadVMs
     * returns.
     */
    public void loadData(){
        loadVMs();
    }
    private boolean loadVMs(){
        // Clearing before connecting means a failed connection leaves an empty list rather than
        // stale entries.
        model.removeAllElements();
        SSocketTools st=startInHVMode();
        if(st==null)return false;
        String[] vms=Machine.getMachines(st);
        for (int i = 0; i < vms.length; i++) {
            // Each machine costs two extra requests: its name is resolved to a UUID, and that
            // UUID, not the name, is used to query the running state and by every later action.
            String uuid=Machine.getMachineUUID(st, vms[i]);
            model.addElement(new String[]{vms[i],uuid,Boolean.toString(Machine.isRunning(st, uuid))});
        }
        // The connection is closed only after every machine has been queried, so one session
        // serves the whole listing.
        exitInHVMode(st);
        return true;
    }
    /**
     * Opens a new connection in three stages (socket, server session, then HV mode for EngineCode)
     * and returns it ready for Machine calls, or null after showing an error panel in the parent,
     * which must be a JPanel for the cast to succeed.
     */
    private SSocketTools startInHVMode(){
        SSocketTools st=new SSocketTools(address, port, ks,kspwd,user,userpwd);
        if(!st.initSocket()){
            // The failed socket gives no reason, so the server is checked again just to obtain a
            // status code for Connection.getErrorDescription.
            int status=Connection.checkServer(address, port, ks,kspwd,user,userpwd, false);
            pn_Info.Load((JPanel)this.getParent(), this, "Error connecting to server", "Impossible connect to the server <p> Message error :: "+Connection.getErrorDescription(status), 3);
            return null;
        }
        if(!Server.startConnection(st)){
            pn_Info.Load((JPanel)this.getParent(), this, "Error connecting to server", "It was impossible to connect to the server", 3);
            st.closeAll();
            // A rejected session also drops what Connection keeps as the user secret for this
            // address.
            Connection.removeUserSecret(address);
            return null;
        }
        if(!Server.enterHVMode(st, EngineCode)){
            pn_Info.Load((JPanel)this.getParent(), this, "Error entering to "+EngineCode+" Mode", "There was an error when we're trying to enter to the HV mode", 3);
            // Sockets are closed here because the caller receives null and has no handle to
            // release them.
            st.closeAll();
            return null;
        }
        return st;
    }
    /**
     * Undoes startInHVMode in reverse order: leave HV mode, end the server session, then close the
     * sockets; every caller passes a non-null connection obtained from startInHVMode.
     */
    private void exitInHVMode(SSocketTools st){
        Server.exitHVMode(st);
        Server.closeServer(st);
        st.closeAll();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btn_Delete;
    private javax.swing.JButton btn_PowerOff;
    private javax.swing.JButton btn_Reset;
    private javax.swing.JButton btn_Run;
    private javax.swing.JButton btn_Shutdown;
    private javax.swing.JButton btn_reload;
    /**
     * Displays the String[] entries of model; its current selection is what every action handler
     * operates on.
     */
    private javax.swing.JList lst_VMs;
    private javax.swing.JPanel pn_Left;
    private javax.swing.JScrollPane spn_VMs;
    // End of variables declaration//GEN-END:variables
}
