package zentatix.plugin.servermanager.gui.actions;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import zentatix.plugin.servermanager.Config;
import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.dialogs.dg_Username;

/**
 * pn_CheckServer.java
 *
 * @category UI.panel
 * @description
 *      Shown inside pn_AddServer while its thread checks the new server. On
 *      success the server is saved; otherwise pn_AddServer offers to save it
 *      anyway.
 *
 */
public class pn_CheckServer extends JPanel implements Runnable {

    private pn_AddServer addServer;
    private String address;
    private int port;
    private String ks, user;
    private char[] kspwd, upwd;
    /** Status of a check whose login dialog was cancelled. */
    private static final int NO_LOGIN = -1;

    private JLabel lbl_Status;
    private JProgressBar pb_Check;

    public pn_CheckServer(pn_AddServer addServer, String address, int port) {
        this.addServer = addServer;
        this.address = address;
        this.port = port;
        initComponents();
        lbl_Status.setText("Checking server " + address + ":" + port + " ...");
        ks = Connection.getKeyStore(address);
        kspwd = Connection.getKeyStorePWD(address);
        if (ks == null) {
            ks = Connection.gkeystore;
            if (kspwd == null) kspwd = Connection.gkssecret;
        }
        user = Connection.getUserName(address);
        if (user == null) user = Connection.guser;
        if (Connection.isDNIe(address) || Config.GlobalServerCFG.dnie) user = "";
        upwd = Connection.getUserPwd(address);
        if (upwd == null) upwd = Connection.gusersecret;
        if (Config.GlobalServerCFG.checkUser && upwd == null && !"".equals(user)) {
            // No password known for the address: asked for as pn_Hvs.loadSecrets does. A cancelled
            // dialog leaves user null and the check ends as not checked.
            dg_Username dun = new dg_Username(null, true, address);
            dun.setHeader((user == null ? "Insert your login data" : "Check your login data"));
            dun.setData(user, upwd);
            dun.setVisible(true);
            user = dun.getUserName();
            upwd = dun.getPassword();
        }
    }

    private void initComponents() {

        lbl_Status = new JLabel();
        pb_Check = new JProgressBar();

        setOpaque(false);

        lbl_Status.setForeground(new Color(204, 204, 204));
        lbl_Status.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/connect.png"))); // NOI18N

        pb_Check.setIndeterminate(true);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(76, 76, 76)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Status, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(pb_Check, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Status)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pb_Check, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Checks the server with the credentials the constructor took (stored for its address, else
     * the global ones); the login is tried too when the settings ask to check the user.
     */
    @Override
    public void run() {
        final int status = user == null && Config.GlobalServerCFG.checkUser ? NO_LOGIN
                : Connection.checkServer(address, port, ks, kspwd, user, upwd, Config.GlobalServerCFG.checkUser);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pb_Check.setVisible(false);
                if (status == Connection.OK) {
                    lbl_Status.setText("Server " + address + ":" + port + " checked.");
                    addServer.Save();
                } else {
                    lbl_Status.setText("<html>Server " + address + ":" + port + " not checked.<br>"
                            + (status == NO_LOGIN ? "No login given." : Connection.getErrorDescription(status)) + "</html>");
                    addServer.setManual();
                }
            }
        });
    }
}
