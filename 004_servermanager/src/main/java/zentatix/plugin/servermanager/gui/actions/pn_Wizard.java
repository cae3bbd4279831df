/*
 * Gathers the inputs for a network scan (new group name, port, user, password, a check-user flag
 * and the networks to search), checks them and starts a pn_Searcher with them. The port, user and
 * check box start from Config.GlobalServerCFG, and the user field is disabled when DNIe is set.
 * "Select..." builds a pn_Addresses from the up IPv4 interface addresses and loads it in place of
 * this panel; when this panel is shown again, the ancestor listener lists what that panel holds.
 * Search stops at the first failed check, asks for a keystore only when Connection has no global
 * one, then loads the searcher and starts it.
 */
package zentatix.plugin.servermanager.gui.actions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.servermanager.Config;
import zentatix.plugin.servermanager.gui.pn_Main;
import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.XML;
import zentatix.plugin.utils.dialogs.dg_KeyStore;

/**
 * pn_Wizard.java
 *
 * @category UI.panel
 * @description
 *      First step of the network scan: the name of the new group, the port and
 *      login of the servers, and the networks to search (chosen in
 *      pn_Addresses). Search hands them to pn_Searcher.
 *
 */
public class pn_Wizard extends AbstractPanel {

    /**
     * Loaded again by Cancel, asked by Search whether the group name already exists, and handed to
     * pn_Searcher.
     */
    private pn_Main main;
    /**
     * Networks panel of the last "Select" press; null until then.
     */
    private pn_Addresses addresses = null;

    private JButton btn_Cancel;
    private JButton btn_Networks;
    private JButton btn_Search;
    private JCheckBox cb_cuser;
    private JLabel lbl_Error;
    private JLabel lbl_group;
    private JLabel lbl_networks;
    private JLabel lbl_password;
    private JLabel lbl_port;
    private JLabel lbl_selected;
    private JLabel lbl_title;
    private JLabel lbl_user;
    private JPasswordField pwd_password;
    private JTextField txt_group;
    private JTextField txt_port;
    private JTextField txt_user;

    /**
     * The fields are filled from GlobalServerCFG only here, so a settings change made after this
     * panel is built does not reach it.
     */
    public pn_Wizard(pn_Main main) {
        this.main = main;
        initComponents();
        // The label has its icon but no text yet; showError gives it both text and visibility.
        lbl_Error.setVisible(false);
        txt_port.setText(String.valueOf(Config.GlobalServerCFG.port));
        // With DNIe the card logs in, so no user name is asked.
        if (Config.GlobalServerCFG.dnie) {
            // The field keeps its empty text, so Search passes an empty user together with dnie
            // set to true.
            txt_user.setEnabled(false);
        } else if (Config.GlobalServerCFG.user != null) {
            txt_user.setText(Config.GlobalServerCFG.user);
        }
        // Only the initial state comes from the global setting; Search passes what the box shows
        // at that moment.
        cb_cuser.setSelected(Config.GlobalServerCFG.checkUser);
    }

    private void initComponents() {

        lbl_title = new JLabel();
        lbl_group = new JLabel();
        txt_group = new JTextField();
        lbl_port = new JLabel();
        txt_port = new JTextField();
        lbl_user = new JLabel();
        txt_user = new JTextField();
        lbl_password = new JLabel();
        pwd_password = new JPasswordField();
        cb_cuser = new JCheckBox();
        lbl_networks = new JLabel();
        lbl_selected = new JLabel();
        btn_Networks = new JButton();
        lbl_Error = new JLabel();
        btn_Cancel = new JButton();
        btn_Search = new JButton();

        setOpaque(false);
        // Coming back from pn_Addresses shows the networks chosen there.
        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent evt) {
                formAncestorAdded(evt);
            }
            public void ancestorRemoved(AncestorEvent evt) {
            }
            public void ancestorMoved(AncestorEvent evt) {
            }
        });

        lbl_title.setFont(new Font("Dialog", Font.BOLD, 18));
        lbl_title.setForeground(new Color(204, 204, 204));
        lbl_title.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/wizard.png"))); // NOI18N
        lbl_title.setText("Search servers");

        lbl_group.setForeground(new Color(204, 204, 204));
        lbl_group.setText("New group:");

        txt_group.setBackground(new Color(0, 0, 0, 0));
        txt_group.setForeground(new Color(204, 204, 204));
        txt_group.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_group.setOpaque(false);

        lbl_port.setForeground(new Color(204, 204, 204));
        lbl_port.setText("Port:");

        txt_port.setBackground(new Color(0, 0, 0, 0));
        txt_port.setForeground(new Color(204, 204, 204));
        txt_port.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_port.setOpaque(false);

        lbl_user.setForeground(new Color(204, 204, 204));
        lbl_user.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/users.png"))); // NOI18N
        lbl_user.setText("Username:");

        txt_user.setBackground(new Color(0, 0, 0, 0));
        txt_user.setForeground(new Color(204, 204, 204));
        txt_user.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_user.setOpaque(false);

        lbl_password.setForeground(new Color(204, 204, 204));
        lbl_password.setText("Password:");

        pwd_password.setBackground(new Color(0, 0, 0, 0));
        pwd_password.setForeground(new Color(204, 204, 204));
        pwd_password.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        pwd_password.setOpaque(false);

        cb_cuser.setForeground(new Color(204, 204, 204));
        cb_cuser.setText("Check User");
        cb_cuser.setOpaque(false);

        lbl_networks.setForeground(new Color(204, 204, 204));
        lbl_networks.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/net.png"))); // NOI18N
        lbl_networks.setText("Networks:");

        lbl_selected.setForeground(new Color(204, 204, 204));
        // The same "None" that formAncestorAdded puts back when no networks are chosen.
        lbl_selected.setText("None");

        btn_Networks.setBackground(new Color(0, 0, 0));
        btn_Networks.setForeground(new Color(204, 204, 204));
        btn_Networks.setText("Select...");
        btn_Networks.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Networks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_NetworksActionPerformed(evt);
            }
        });

        lbl_Error.setForeground(new Color(204, 204, 204));
        lbl_Error.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/forbidden.png"))); // NOI18N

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

        btn_Search.setBackground(new Color(0, 0, 0));
        btn_Search.setForeground(new Color(204, 204, 204));
        btn_Search.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-ok-apply.png"))); // NOI18N
        btn_Search.setText("Search");
        btn_Search.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Search.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_SearchActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_title)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(76, 76, 76)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(lbl_group)
                            .addComponent(lbl_port)
                            .addComponent(lbl_user)
                            .addComponent(lbl_password)
                            .addComponent(lbl_networks))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(txt_group, GroupLayout.PREFERRED_SIZE, 196, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_port, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(txt_user, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(cb_cuser))
                            .addComponent(pwd_password, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(btn_Networks)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lbl_selected, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))))
                    .addComponent(lbl_Error, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btn_Cancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_Search)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_title)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_group)
                    .addComponent(txt_group, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_port)
                    .addComponent(txt_port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_user)
                    .addComponent(txt_user, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cb_cuser))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_password)
                    .addComponent(pwd_password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_networks)
                    .addComponent(btn_Networks)
                    .addComponent(lbl_selected))
                .addGap(18, 18, 18)
                .addComponent(lbl_Error)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_Cancel)
                    .addComponent(btn_Search))
                .addContainerGap())
        );
    }

    private void formAncestorAdded(AncestorEvent evt) {
        if (addresses == null || addresses.getList().isEmpty()) {
            lbl_selected.setText("None");
            return;
        }
        // The separator is added only before the second and later entries, so no leading comma
        // appears.
        String text = "";
        for (InterfaceAddress ia : addresses.getList()) {
            text += (text.isEmpty() ? "" : ", ") + ia.getAddress().getHostAddress() + "/" + ia.getNetworkPrefixLength();
        }
        lbl_selected.setText(text);
    }

    /**
     * Each press replaces the previous pn_Addresses with a new one built from a fresh interface
     * list, so an earlier selection is not carried over.
     */
    private void btn_NetworksActionPerformed(ActionEvent evt) {
        addresses = new pn_Addresses(this, getNetworks());
        GUI.loadPlugin(addresses);
    }

    /**
     * Returns to main without starting any search; the values typed here are dropped with this
     * panel.
     */
    private void btn_CancelActionPerformed(ActionEvent evt) {
        GUI.loadPlugin(main);
        GUI.visibleToolBar();
    }

    /**
     * Checks the group name, the port and the networks; the first failure shows its message.
     * Without a global keystore, the keystore dialog asks for one.
     */
    private void btn_SearchActionPerformed(ActionEvent evt) {
        String group = txt_group.getText().trim();
        // A port that is not an integer leaves 0, so the range check below reports "Bad port"
        // instead of an exception; "abc" gives 0, while "70000" parses but fails the range.
        int port = 0;
        try {
            port = Integer.parseInt(txt_port.getText().trim());
        } catch (NumberFormatException ex) {
        }
        // The name was trimmed, so a name of only spaces counts as empty.
        if (group.length() == 0) {
            showError("Please, insert a group name.");
            return;
        }
        // A null from adaptName marks a name it rejects, and the search stops there.
        if (XML.adaptName(group) == null) {
            showError("Name only can contains letters, numbers and spaces.");
            return;
        }
        // Compared with the trimmed name, so " Lab " clashes with an existing "Lab".
        if (main.childExists(group)) {
            showError("Group exists, Please check the name and try again.");
            return;
        }
        // Only 1 to 65535 pass, the range of a TCP port.
        if (port < 1 || port > 65535) {
            showError("Bad port");
            return;
        }
        // Covers both never pressing "Select..." and returning from pn_Addresses with nothing
        // chosen.
        if (addresses == null || addresses.getList().isEmpty()) {
            showError("Please, select the networks to search.");
            return;
        }

        // These globals come from Config.loadConfig, which turns empty config entries into null,
        // so an empty keystore entry also leads to the dialog below.
        String ks = Connection.gkeystore;
        char[] kspwd = Connection.gkssecret;
        // The dialog opens only without a global keystore and starts with the global password, if
        // any; a null keystore from it ends the action with the panel unchanged and no message.
        if (ks == null) {
            dg_KeyStore dks = new dg_KeyStore(null, true, null);
            dks.setHeader("Insert your KeyStore");
            dks.setData(ks, kspwd);
            dks.setVisible(true);
            ks = dks.getKeyStore();
            kspwd = dks.getPassword();
            if (ks == null) {
                return;
            }
        }

        // User and password come from this panel's fields and the check flag from its box, while
        // dnie comes from the global settings.
        pn_Searcher searcher = new pn_Searcher(addresses.getList(), port, group, ks, kspwd,
                Config.GlobalServerCFG.dnie, txt_user.getText().trim(), pwd_password.getPassword(),
                cb_cuser.isSelected(), main);
        // The searcher is put in view first and only then told to start its search.
        GUI.loadPlugin(searcher);
        searcher.startSearch();
    }

    /**
     * A later error only replaces the text; nothing in this panel hides the label again.
     */
    private void showError(String error) {
        lbl_Error.setText(error);
        lbl_Error.setVisible(true);
    }

    /**
     * The IPv4 addresses of the interfaces that are up, with their prefix lengths.
     */
    private List<InterfaceAddress> getNetworks() {
        List<InterfaceAddress> list = new ArrayList<InterfaceAddress>();
        try {
            // A SocketException from listing the interfaces or from isUp is logged, and the
            // addresses gathered so far are returned, possibly none.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getAddress() instanceof Inet4Address) list.add(ia);
                }
            }
        } catch (SocketException ex) {
            zentatix.util.Error.console("servermanager.pn_Wizard", "Networks not read: " + ex.getMessage());
        }
        return list;
    }
}
