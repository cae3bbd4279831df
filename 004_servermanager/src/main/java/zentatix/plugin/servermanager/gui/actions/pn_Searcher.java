package zentatix.plugin.servermanager.gui.actions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InterfaceAddress;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.servermanager.gui.pn_Main;
import zentatix.plugin.utils.XML;
import zentatix.plugin.utils.pn_Info;

/**
 * pn_Searcher.java
 *
 * @category UI.panel
 * @description
 *      Panel to search servers in local network, manage the detection and list
 *      server detected.
 *
 */
public class pn_Searcher extends AbstractPanel {

/**
 * Principal panel
 */
    private pn_Main main;
    
/**
 * Thread to start scanners
 */
    private th_Scan scan;
/**
 * Name of the group
 */
    private String groupName;
/**
 * InetAddresses where make the searching
 */
    List<InterfaceAddress> ias = null;
/**
 * Model of table to hold servers detected
 */
    DefaultTableModel tableModel = createTableModel();
        
/*
 * Variable to get the data from login form
 */

    boolean checkUser;
    String user;
    char[] pass;
    String keyStore;
    char[] kspass;
    boolean dnie;
    int port;

/*
 * Components
 */

    private JButton btn_Cancel;
    private JButton btn_OK;
    private JButton btn_stop;
    private JLabel lbl_log;
    private JProgressBar pb_Progress;
    private JScrollPane spn_Servers;
    private JScrollPane spn_log;
    private JTable tbl_Servers;
    private JTextArea txa_log;
    
    
/**
 * Creates new form pn_Searcher
 * @param ias List of InterfaceAddress to start the searching
 * @param groupName Name of the new group to start
 * @param keystore Keystore route
 * @param kspass Passfrase to access keystore directory
 * @param dnie If a DNIE card will be use in the connection
 * @param user UserName to authenticate the servers
 * @param pass Passfrase to authenticate the user
 * @param checkUser If the server must authenticate the user name
 * @param port Server port to connect
 * @param main Parent panel
 */
    public pn_Searcher(List<InterfaceAddress> ias,int port, String groupName, String keystore, char[] kspass,
                        boolean dnie, String user, char[] pass, boolean checkUser,
                        pn_Main main) {
        
        this.main = main;
        this.groupName = groupName;
        
        this.checkUser = checkUser;
        this.user = user;
        this.pass = pass;
        
        this.keyStore = keystore;
        this.kspass = kspass;
        this.dnie = dnie;
        
        this.ias = ias;
        this.port = port;
        
        // Components must exist before the two lines below touch them. The constructor does not
        // start scanning; startSearch does that separately.
        initComponents();
        
        // Both the table and its viewport must be non-opaque for the panel background to show
        // through the fully transparent table.
        this.spn_Servers.getViewport().setOpaque(false);
        // The model's column 0 class is String, like column 1, so this renderer is used for both
        // the Hostname and Address cells.
        this.tbl_Servers.setDefaultRenderer(tbl_Servers.getColumnClass(0), new CellRenderer());
   }

/**
 * Initialization of the components and the panel
 */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        spn_Servers = new JScrollPane();
        tbl_Servers = new JTable();
        pb_Progress = new JProgressBar();
        btn_OK = new JButton();
        lbl_log = new JLabel();
        spn_log = new JScrollPane();
        txa_log = new JTextArea();
        btn_Cancel = new JButton();
        btn_stop = new JButton();

        setOpaque(false);

        spn_Servers.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Servers.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Servers.setOpaque(false);

        // Alpha 0 makes the table background fully transparent rather than black.
        tbl_Servers.setBackground(new Color(0F, 0F, 0F, 0F));
        tbl_Servers.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tbl_Servers.setForeground(new Color(204,204,204));
        tbl_Servers.setModel(tableModel);
        tbl_Servers.setOpaque(false);
        // With no table header, the column names from createTableModel are never shown.
        tbl_Servers.setTableHeader(null);
        spn_Servers.setViewportView(tbl_Servers);

        pb_Progress.setString("");
        pb_Progress.setStringPainted(true);

        btn_OK.setBackground(new Color(0, 0, 0));
        btn_OK.setForeground(new Color(204, 204, 204));
        btn_OK.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-ok-apply.png"))); // NOI18N
        btn_OK.setText("Save");
        btn_OK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // OK stays disabled while scanning. It is enabled by abortSearch or enableOK.
        btn_OK.setEnabled(false);
        btn_OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_OKActionPerformed(evt);
            }
        });

        lbl_log.setForeground(new Color(204, 204, 204));
        lbl_log.setText("Log:");

        txa_log.setColumns(20);
        txa_log.setEditable(false);
        txa_log.setRows(5);
        spn_log.setViewportView(txa_log);

        btn_Cancel.setBackground(new Color(0, 0, 0));
        btn_Cancel.setForeground(new Color(204, 204, 204));
        btn_Cancel.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-cancel.png"))); // NOI18N
        btn_Cancel.setText("Cancel");
        btn_Cancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_CancelActionPerformed(evt);
            }
        });

        btn_stop.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/stop.png"))); // NOI18N
        btn_stop.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        btn_stop.setBorderPainted(false);
        btn_stop.setContentAreaFilled(false);
        btn_stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_stopActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btn_stop)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pb_Progress, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_Cancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_OK))
                    .addComponent(spn_log, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE)
                    .addComponent(lbl_log, GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(38, 38, 38)
                        .addComponent(spn_Servers)
                        .addGap(35, 35, 35)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(spn_Servers, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_log)
                .addGap(4, 4, 4)
                .addComponent(spn_log)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(pb_Progress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btn_OK, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE)
                    .addComponent(btn_stop, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
                    .addComponent(btn_Cancel, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE))
                .addContainerGap(14, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void btn_CancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btn_CancelActionPerformed
        // Stop the scan before leaving, so it no longer writes into this panel after the main
        // panel is loaded.
        abortSearch();        
        GUI.loadPlugin(main);
        GUI.visibleToolBar();
    }//GEN-LAST:event_btn_CancelActionPerformed

    private void btn_stopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btn_stopActionPerformed
        abortSearch();
        enableOK();
    }//GEN-LAST:event_btn_stopActionPerformed

    private void btn_OKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btn_OKActionPerformed
        // On failure the panel stays open. The table then holds only the rows that were not saved,
        // so the user can rename them and press Save again.
        if(saveAll()){
            GUI.loadPlugin(main);
            GUI.visibleToolBar();
        }else{
            pn_Info.Load((JPanel)getParent(), this, "Error saving data", "All or some servers detected weren't saved. <p> Check for bad names (Red text) or duplicated names",3);
        }
    }//GEN-LAST:event_btn_OKActionPerformed

/**
 * Try to save all servers detected in groupName group.
 * Control if the names are correct and can be saved as XML name.
 * Control if names are duplicated.
 * <p>
 * The servers that cannot be saved are kept in the table.
 *
 * @return True if all servers has been saved, false otherwise
 */
    private boolean saveAll() {
        //if no have servers to save, return tue
        if(tableModel.getRowCount()==0)
            return true;
        //flag if all data has been saved
        boolean close=true;
        //aux table model to fill errors
        DefaultTableModel tmAux = createTableModel();
        //add group or warned
        if(!main.addGroup(groupName)){
            // Returning false here leaves the table untouched, so every row can be retried.
            pn_Info.Load((JPanel)getParent(), this, "Error saving groupname", "It was impossible to save the groupname.", 3);
            return false;
        }
        //select saved group
        main.goTo(groupName);
        //for each server
        for(int i=0;i<tableModel.getRowCount();i++){
            //get name
            String name = (String) tableModel.getValueAt(i, 0);
            //if the name is incorrect -> add to error table and don't save
            if(!XML.isCorrectName(name)){
                close = false;
                tmAux.addRow(new Object[]{tableModel.getValueAt(i, 0),tableModel.getValueAt(i, 1)});
            //if the name is duplicated -> add to error table and don't save
            }else if(main.childExists(name)){
                close = false;
                tmAux.addRow(new Object[]{tableModel.getValueAt(i, 0),tableModel.getValueAt(i, 1)});
            //if the server cannot be saved -> add to error table and don't save
            }else if(!main.addServer(name, (String) tableModel.getValueAt(i, 1), port)){
                close = false;
                tmAux.addRow(new Object[]{tableModel.getValueAt(i, 0),tableModel.getValueAt(i, 1)});
            }
        }
        //save error table
        tableModel = tmAux;
        tbl_Servers.setModel(tableModel);
        
        //return true if all is OK
        return close;
    }

/**
 * Abort the scan if is running and enable the OK button
 */
    private void abortSearch() {
        // Safe to call before startSearch or after the scan has ended. In both cases it only
        // enables OK.
        if(scan!=null){
            if(scan.isAlive()){
                scan.abort();
                try {
                    // Blocks the caller until the scan thread has finished, so no row or log line
                    // can arrive after this returns.
                    scan.join();
                } catch (InterruptedException ex) {
                    // If the wait is interrupted, OK is still enabled below.
                    System.err.println("serverManager:\t Was impossible to wait scan process");
                }
            }
        }
        btn_OK.setEnabled(true);
    }

/**
 * Make a new thread to start the scan
 */
    protected void startSearch() {
        // A new thread is created on every call. The thread reads the interfaces and port back
        // from this panel.
        scan=new th_Scan(this);
        scan.start();
    }

/**
 * enable the button OK
 */
     public void enableOK() {
        btn_OK.setEnabled(true);
     }

/**
 * Create the table model to store the servers detected.
 * Only the hostname column is editable.
 * 
 * @return Table to hold and show the servers detected
 */
    private DefaultTableModel createTableModel() {
        // Columns are Hostname (0) and Address (1). Both arrays below are indexed by column, so
        // adding a column means extending both.
        DefaultTableModel model = new DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Hostname", "Address"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            // Only the hostname can be edited, so a bad or duplicate name can be corrected before
            // saving. The address is kept as detected.
            boolean[] canEdit = new boolean [] {
                true, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        };
        return model;
    }

/**
 * Add server to the table model
 * @param name the server name
 * @param IP the server IP
 */
    protected void addServer(String name, String IP) {
        tableModel.addRow(new Object[]{name,IP});
    }

/**
 * Change the maximun value of the progress bar.
 * @param max Value tha want set as maximun
 */
    protected void setMaxProgress(int max) {
        pb_Progress.setMaximum(max);
    }

/**
 * Set the progress as value and close de engrenage of the bar.
 * When you set a value of 0 or more, the bar start contring the value.
 * When you set a negative value, the bar as turn in infinite engrenage
 * @param progress Value that we want set
 */
    protected void setProgress(int progress) {
        // A negative value only switches the bar to indeterminate and keeps the old value. For
        // example, -1 starts the endless animation, and 5 then stops it and shows 5 against the
        // maximum from setMaxProgress.
        if(progress<0){
            // Switch modes only when the mode actually changes.
            if(!pb_Progress.isIndeterminate())
                pb_Progress.setIndeterminate(true);
        }else{
            if(pb_Progress.isIndeterminate())
                pb_Progress.setIndeterminate(false);
            pb_Progress.setValue(progress);
        }
    }

/**
 * Set the string of the bar progress
 * @param text String to we set in the bar
 */
    protected void setProgressText(String text) {
        pb_Progress.setString(text);
    }
/**
 * Don't show the stop button, so the search cannot be stopped
 */
    protected void hideStop() {
        // Only the button is hidden. Cancel still aborts a running scan through abortSearch.
        btn_stop.setVisible(false);
    }

    /**
     * Returns the same list passed to the constructor.
     */
    protected List<InterfaceAddress> getInterfaces() {
       return ias;
    }

    protected void addLog(String message) {
        txa_log.append(message+"\n");
        // Moving the caret to the end keeps the log scrolled to the newest line.
        txa_log.setCaretPosition(txa_log.getText().length());
    }

}
