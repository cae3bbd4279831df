package zentatix.plugin.servermanager.gui.infoserver;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;
import zentatix.plugin.utils.pn_Info;

/**
 * pn_Disks.java
 *
 * @category UI.panel
 * @description
 *      List of partition of the selected server.
 *      For each partition is shown your path, their type, total space, free
 *      and used space.
 *
 */
public class pn_Disks extends AbstractPanel {

/**
 * Main panel to start this panel
 */
    private JPanel parent;
/**
 * List data model
 */
    private DefaultListModel model = new DefaultListModel();
/**
 * Server address
 */
    private String address;
/**
 * Keystore file
 */
    private String ks;
/**
 * User name to compare with server
 */
    private String user;
/**
 * Password of keystore to open
 */
    private char[] kspwd;
/**
 * Password of user to compare
 */
    private char[] userpwd;
/**
 * Socket port to connect
 */
    private int port;

/*
 * Components
 */
    private JButton btn_Back;
    private JScrollPane jScrollPane1;
    private JList lst_Disks;
    private JScrollPane spn_Disks;
    /**
     *  Creates new form pn_Disks
     * @param parent Main panel
     * @param address Server to ask
     * @param port Socket port to connect
     * @param ks Keystore file
     * @param kspwd Password of keystore to open
     * @param user User name send to compare with server
     * @param userpwd Password of user to compare
     */
    public pn_Disks(JPanel parent, String address, int port, String ks, char[] kspwd, String user, char[] userpwd) {
        this.parent=parent;
        this.address=address;
        this.port=port;
        this.ks=ks;
        this.user = user;
        this.kspwd = kspwd;
        this.userpwd = userpwd;
        initComponents();
    }
/**
 * Initialize the components
 */
   @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        spn_Disks = new JScrollPane();
        // Elements are String[] rows, drawn by DiskCellRenderer in the order built by loadData.
        lst_Disks = new JList<String[]>();
        btn_Back = new JButton();

        setOpaque(false);

        spn_Disks.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Disks.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Disks.setOpaque(false);

        lst_Disks.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        lst_Disks.setModel(model);
        lst_Disks.setOpaque(false);
        spn_Disks.setViewportView(lst_Disks);
        // The renderer expects every list element to be a six-item String[].
        lst_Disks.setCellRenderer(new DiskCellRenderer());

        btn_Back.setBackground(new Color(0, 0, 0));
        btn_Back.setForeground(new Color(204, 204, 204));
        btn_Back.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/previous16.png"))); // NOI18N
        btn_Back.setBorderPainted(false);
        btn_Back.setContentAreaFilled(false);
        btn_Back.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Back.setSelectedIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/previous16.png"))); // NOI18N
        btn_Back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_BackActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(spn_Disks, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(btn_Back, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)))
                .addGap(12, 12, 12))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btn_Back, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spn_Disks, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                .addGap(12, 12, 12))
        );

        // Without this, the opaque viewport would hide the panel background behind the non-opaque
        // list.
        spn_Disks.getViewport().setOpaque(false);
    }// </editor-fold>//GEN-END:initComponents

    private void btn_BackActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btn_BackActionPerformed
        goBack();
    }//GEN-LAST:event_btn_BackActionPerformed
/**
 * Go to the main panel, recalculating their size for adjust to parent
 */
    private void goBack() {
        // This panel must sit inside a JPanel. The parent panel is resized to that container's
        // current size, since its old bounds may no longer fit.
        JPanel cont = (JPanel) getParent();
        parent.setBounds(0, 0, cont.getWidth(), cont.getHeight());
        cont.removeAll();
        cont.add(parent);
        // Refreshes the container so the swap from this panel back to the parent panel is shown at
        // once.
        cont.updateUI();
    }
/**
 * Open the socket and ask the server about the partitions
 */
    public void loadData(){
        // On failure startConnection has already shown the error, so this just returns.
        SSocketTools st = startConnection();
        if(st==null)
            return;
        //get partitions
        String[] data;
        // One round trip per partition and field, using indexes 0 to fsCount-1. A count of zero or
        // less adds no rows but still closes the connection.
        int fsCount = Server.getFSSize(st);
        for(int i=0; i<fsCount; i++){
            data = new String[6];
            data[0] = Server.getFSPath(st, i);
            data[1] = Integer.toString(Server.getFSPercentUsed(st, i));
            data[2] = Server.getFSType(st, i);
            data[3] = Server.getFSTotal(st, i);
            data[4] = Server.getFSFree(st, i);
            data[5] = Server.getFSUsed(st, i);
            // Rows are appended, so a second call adds the partitions again after the first set.
            model.addElement(data.clone());
        }
        //close connection
        Server.closeServer(st);
        st.closeAll();
    }
/**
 * Connect with server to ask about the partitions
 * @return The connection with the server or null if has a problem
 */
    private SSocketTools startConnection() {
        // A new connection is built on every call, using the stored keystore and user credentials.
        SSocketTools st = new SSocketTools(address, port, ks, kspwd, user, userpwd);
        //connect with server
        if(!st.initSocket()){
            // The socket could not be opened, so a separate check is run only to get a status code
            // for the error text.
            int status = Connection.checkServer(address, port, ks, kspwd, user, userpwd, false);
            pn_Info.Load((JPanel)getParent(), this, "Error connecting to sercer", "Impossible connect to the server"
                                           + " <p> Message error :: "
                                           + Connection.getErrorDescription(status), 3);
            return null;
        }
        //start the session with the server
        if(!Server.startConnection(st)){
            pn_Info.Load((JPanel)getParent(), this, "Error connecting to server", "It was impossible to connect to the server", 3);
            // The socket is open at this point, so it is closed before returning null.
            st.closeAll();
            return null;
        }
        return st;
    }
}
