/*
 * Lets the user switch between a server and its hypervisors, showing either the server data panel
 * or a hypervisor's virtual machines panel below a combo box. loadData first gathers credentials
 * through loadSecrets, then opens one socket session and asks each hypervisor for its engine name.
 * It fills the combo with String[]{name, code} pairs, where the {null, null} entry stands for the
 * server itself, and then shows the server panel. Changing the selection swaps the single child of
 * pn_hv, building each new panel from the same address, port and credential fields. Those fields
 * are set only by loadData, so it must run before a selection can load anything.
 */
package zentatix.plugin.servermanager.gui.infoserver;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;

import zentatix.plugin.servermanager.Config;
import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;
import zentatix.plugin.utils.dialogs.dg_KeyStore;
import zentatix.plugin.utils.dialogs.dg_Username;
import zentatix.plugin.utils.pn_Info;

/**
 * Panel with a combo box to choose between the server itself and its hypervisors.
 * Under the combo box it shows the server data panel or the virtual machines panel
 * of the selected hypervisor.
 */
public class pn_Hvs extends JPanel {

    /**
     * Credentials filled by loadSecrets and handed unchanged to the socket and to every child
     * panel built here.
     */
    private char[] kspwd;
    private char[] userpwd;
    private String ks;
    private String user;
    
    /**
     * Target of every connection; port falls back to the global configured port when the text is
     * not a number.
     */
    private String address;
    private int port;

    /**
     * Each combo item is a String[2] of {engine name, hypervisor code}; a null name marks the
     * server entry.
     */
    private JComboBox cmb_hvs;
    private JPanel pn_hv;

    /**
     * Constructor of Class
     * @param address Server address to connect to
     * @param port Server Port number
     */
    public pn_Hvs(String address, String port) {
        this.address = address;
        try {
            // For example, "abc" throws NumberFormatException and the port becomes
            // Config.GlobalServerCFG.port.
            this.port = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            this.port = Config.GlobalServerCFG.port;
        }
        initComponents();
    }

    private void initComponents() {

        cmb_hvs = new JComboBox<>();
        pn_hv = new JPanel();

        setOpaque(false);

        // Placeholder list shown until loadData installs the real model and renderer.
        cmb_hvs.setModel(new DefaultComboBoxModel<>(new String[]{"---"}));
        cmb_hvs.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cmb_hvsItemStateChanged(evt);
            }
        });

        pn_hv.setOpaque(false);
        // Children of pn_hv are positioned with explicit bounds, so this listener resizes them
        // whenever the container changes size.
        pn_hv.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                pn_hvComponentResized(evt);
            }
        });

        GroupLayout pn_hvLayout = new GroupLayout(pn_hv);
        pn_hv.setLayout(pn_hvLayout);
        pn_hvLayout.setHorizontalGroup(
                pn_hvLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 567, Short.MAX_VALUE)
        );
        pn_hvLayout.setVerticalGroup(
                pn_hvLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 378, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(pn_hv, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmb_hvs, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cmb_hvs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_hv, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

    }

    private void pn_hvComponentResized(ComponentEvent evt) {
        // Only the first child is stretched; both loading paths call removeAll before adding, so
        // it is the only one.
        if (pn_hv.getComponentCount() > 0) {
            pn_hv.getComponent(0).setBounds(0, 0, pn_hv.getWidth(), pn_hv.getHeight());
        }
        pn_hv.updateUI();
    }

    private void cmb_hvsItemStateChanged(ItemEvent evt) {
        // Swing fires one event for the deselected item and one for the selected item; acting only
        // on SELECTED rebuilds the panel once per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            String selected[] = (String[]) cmb_hvs.getSelectedItem();
            // The {null, null} entry added first by loadData leads back to the server panel.
            if (selected[0] == null) {
                loadServerPanel();
                return;
            }
            // selected[1] is the hypervisor code read from the server, passed so the panel lists
            // that hypervisor's machines.
            pn_VMs vms = new pn_VMs(selected[1], address, port, ks, kspwd, user, userpwd);
            pn_hv.removeAll();
            // Bounds are set explicitly because the child must fill pn_hv without relying on a
            // layout manager.
            vms.setBounds(0, 0, pn_hv.getWidth(), pn_hv.getHeight());
            pn_hv.add(vms);
            pn_hv.updateUI();
            vms.loadData();
        }
    }

    /**
     * Method to load all panels information
     * @return false if there is some error. true if not.
     */
    public boolean loadData() {
        DefaultComboBoxModel model = new DefaultComboBoxModel<>();
        // Added first, so the server entry is always at the top of the list and selected by
        // default.
        model.addElement(new String[]{null, null});

        // Stops before any network work when the user dismisses a credentials dialog.
        if (!loadSecrets()) {
            return false;
        }

        SSocketTools st = new SSocketTools(address, port, ks, kspwd, user, userpwd);
        if (!st.initSocket()) {
            // The failed socket is followed by a diagnostic check so the message can describe why
            // the server was unreachable.
            int status = Connection.checkServer(address, port, ks, kspwd, user, userpwd, false);
            pn_Info.Load((JPanel) getParent(), this,
                    "Error connecting to server",
                    "Impossible connect to the server <p> Message error :: " + Connection.getErrorDescription(status), 3);
            return false;
        }

        if (!Server.startConnection(st)) {
            pn_Info.Load((JPanel) getParent(), this,
                    "Error connecting to server",
                    "It was impossible to connect to the server", 3);
            st.closeAll();
            // Besides closing the socket, a failed session start discards the stored user secret
            // for this address.
            Connection.removeUserSecret(address);
            return false;
        }

        // For each hypervisor the session enters its mode, asks for the engine name, and leaves
        // the mode before the next one.
        ArrayList<String> hvs = Server.getHypervisors(st);
        for (String hv : hvs) {
            Server.enterHVMode(st, hv);
            try {
                st.sendLine(">getenginename");
                String answer = st.readLine((short) 1);
                model.addElement(new String[]{answer, hv});
                Server.exitHVMode(st);
            } catch (IOException ex) {
                // Any read failure aborts the whole load and closes the socket; the combo keeps
                // its previous model.
                pn_Info.Load((JPanel) getParent(), this,
                        "Error getting Hypervisor names",
                        "There was a problem while it was recollect hypervisor names. Maybe was a connexion error <p> Error was: " + ex.getMessage(),
                        3);
                st.closeAll();
                return false;
            } catch (SSocketTools.IllegalStatement ex) {
                pn_Info.Load((JPanel) getParent(), this,
                        "Error getting Hypervisor names",
                        "Servers sent an illegal statement. Check if elrera server is an old version" + ex.getMessage(),
                        3);
                st.closeAll();
                return false;
            }
        }
        // The session is ended before the socket is closed; child panels get the credentials
        // rather than this socket.
        Server.closeServer(st);
        st.closeAll();

        // The model, renderer and server panel are installed only after every hypervisor name has
        // been read.
        cmb_hvs.setModel(model);
        cmb_hvs.setRenderer(new cmbRenderer());
        loadServerPanel();
        return true;
    }

    /**
     * Resolves each credential in order: value stored for the address, then the global default,
     * then a dialog. The keystore dialog appears only when no keystore is stored for the address,
     * and the user dialog only for non-DNIe addresses with no stored user name. For example, an
     * address with a stored keystore but no user name shows just the login dialog, prefilled with
     * Connection.guser and the stored or global password. Returns false when a dialog yields a
     * null keystore or user.
     */
    private boolean loadSecrets() {
        ks = Connection.getKeyStore(address);
        kspwd = Connection.getKeyStorePWD(address);
        userpwd = Connection.getUserPwd(address);


        if (ks == null) {

            ks = Connection.gkeystore;
            if (kspwd == null) {
                kspwd = Connection.gkssecret;
            }

            dg_KeyStore dks = new dg_KeyStore(null, true, address);

            // "Check" is shown when the global keystore prefilled the dialog, "Insert" when
            // nothing is known.
            dks.setHeader((ks == null ? "Insert your KeyStore" : "Check your KeyStore"));
            dks.setData(ks, kspwd);
            dks.setVisible(true);

            // Get KeyStore data
            ks = dks.getKeyStore();
            kspwd = dks.getPassword();

            if (ks == null) {
                return false;
            }
        }

        boolean dialoguser = false;

        // DNIe addresses use an empty user name and never show the login dialog, but still fall
        // back to the global password.
        if (!Connection.isDNIe(address)) {
            user = Connection.getUserName(address);
            if (user == null) {
                user = Connection.guser;
                dialoguser = true;
            }
        } else {
            user = "";
        }

        if (userpwd == null) {
            userpwd = Connection.gusersecret;
        }

        if (dialoguser) {
            // Prepare user data
            dg_Username dun = new dg_Username(null, true, address);


            // The header reflects whether the global user name gave the dialog a starting value.
            dun.setHeader((user == null ? "Insert your login data" : "Check your login data"));
            dun.setData(user, userpwd);

            dun.setVisible(true);

            // Get User data
            user = dun.getUserName();
            userpwd = dun.getPassword();

            if (user == null) {
                return false;
            }
        }

        return true;
    }

    class ComboBoxRenderer extends JLabel implements ListCellRenderer {

        /**
         * Maps a three-letter hypervisor code to a bundled icon, with a generic icon for any other
         * code; the code must not be null because equals is called on it.
         */
        private Icon getHIcon(String code) {
            String imagepath = null;

            if (code.equals("VBX")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/virtualbox.png";
            } else if (code.equals("VMW")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/vmware.png";
            } else if (code.equals("QEM")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/qemu.png";
            } else if (code.equals("XEN")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/xen.png";
            } else if (code.equals("VPC")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/virtualpc.png";
            } else {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/unknownhv.png";
            }
            return new ImageIcon(getClass().getResource(imagepath));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            System.err.println("Line2");
            return this;
        }
    }

    /**
     * Builds a fresh server data panel every time, replaces pn_hv's content with it, and loads its
     * data before refreshing the display.
     */
    private void loadServerPanel() {
        pn_ServerData pn_serverData = new pn_ServerData(address, port, ks, kspwd, user, userpwd);
        pn_serverData.setBounds(0, 0, pn_hv.getWidth(), pn_hv.getHeight());
        pn_hv.removeAll();
        pn_hv.add(pn_serverData);
        pn_serverData.loadData();
        pn_hv.updateUI();
    }

    /**
     * Draws combo entries by reusing one label for every cell; both branches set text and icon, so
     * no state leaks from the previous cell. Selection and focus are ignored, so selected entries
     * look the same as the others.
     */
    class cmbRenderer extends JLabel implements ListCellRenderer {

        /**
         * Same mapping as ComboBoxRenderer: for example, "XEN" resolves to xen.png and "ABC" to
         * unknownhv.png.
         */
        private Icon getHIcon(String code) {
            String imagepath = null;

            if (code.equals("VBX")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/virtualbox.png";
            } else if (code.equals("VMW")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/vmware.png";
            } else if (code.equals("QEM")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/qemu.png";
            } else if (code.equals("XEN")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/xen.png";
            } else if (code.equals("VPC")) {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/virtualpc.png";
            } else {
                imagepath = "/zentatix/plugin/servermanager/icons/nogpl/unknownhv.png";
            }
            return new ImageIcon(getClass().getResource(imagepath));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Values are the String[2] pairs built in loadData; a null name draws "Server" with
            // the home icon, otherwise the engine name with the hypervisor code's icon.
            String data[] = (String[]) value;
            if (data[0] == null) {
                setText("Server");
                setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/home22.png")));
                return this;
            }

            setText(data[0]);
            setIcon(getHIcon(data[1]));
            return this;
        }
    }
}
