/*
 * Runs the Server Manager plug-in end to end through its real Swing main window. A static
 * initializer points the zentatix.home property at a fresh temp directory. start() then writes the
 * plug-in list, a users file and a wrapper script for the machine tool, registers two machines and
 * boots a StandInServer. Before each test, open() rewrites the plug-in config, empties the servers
 * tree and reloads the plug-in, and the test then clicks through its forms. Every Swing access
 * goes through edt or call, which run the work on the event thread and rethrow its failures here,
 * while waitFor polls that thread until asynchronous checks finish. Components are reached by tree
 * search with find or by reflection on private fields with get, so renaming a field breaks tests
 * only at run time.
 */
package zentatix.plugin.servermanager;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import elrera.stub.StandInServer;
import zentatix.gui.fun_frm_Main;
import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.servermanager.gui.pn_Config;
import zentatix.plugin.servermanager.gui.pn_Main;
import zentatix.plugin.servermanager.gui.pn_ToolBar;
import zentatix.plugin.servermanager.gui.actions.pn_AddGroup;
import zentatix.plugin.servermanager.gui.actions.pn_AddServer;
import zentatix.plugin.servermanager.gui.actions.pn_Addresses;
import zentatix.plugin.servermanager.gui.actions.pn_Searcher;
import zentatix.plugin.servermanager.gui.actions.pn_Wizard;
import zentatix.plugin.servermanager.gui.infoserver.pn_Disks;
import zentatix.plugin.servermanager.gui.infoserver.pn_Hvs;
import zentatix.plugin.servermanager.gui.infoserver.pn_ServerData;
import zentatix.plugin.servermanager.gui.infoserver.pn_VMs;
import zentatix.plugin.servermanager.network.utils.IP;
import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.XML;
import zentatix.plugin.utils.dialogs.dg_KeyStore;
import zentatix.plugin.utils.dialogs.dg_Username;
import zentatix.templates.pn_PluginTemplate;

/**
 * The plug-in's jobs, run from the real main window against the stand-in elrera server (loopback
 * only) with the VirtualBox engine and the VBoxManage stand-in.
 */
class ServerManagerTest {

    /**
     * Temp home shared by every test; it is set in the static initializer so zentatix.home is in
     * place before start() builds the main window.
     */
    static final Path HOME;

    static {
        try {
            HOME = Files.createTempDirectory("sm-home");
        } catch (IOException ex) {
            // A checked exception cannot leave a static initializer, so it is wrapped; class
            // initialization then fails and no test runs.
            throw new ExceptionInInitializerError(ex);
        }
        System.setProperty("zentatix.home", HOME.toString());
    }

    /**
     * Started once in start() and stopped in stop(); it is given port 0, and the tests read the
     * real port back with getPort().
     */
    static StandInServer server;
    /**
     * Main window shared by all tests, built and shown on the event thread.
     */
    static fun_frm_Main frame;
    /**
     * Keystore file handed to the server and written into the plug-in config as "keystore=".
     */
    static File ks;
    /**
     * Wrapper script that every call to the machine tool goes through.
     */
    static Path vbox;
    /**
     * Instance field, so open() fills it again for each test; JUnit creates a new test instance
     * per method by default.
     */
    pn_Main main;

    @BeforeAll
    static void start() throws Exception {
        // Maps the display name "Server Manager" to its main and toolbar panel classes; open()
        // later clicks the entry with exactly that name.
        Files.writeString(HOME.resolve("pluginlist"),
                "Server Manager=zentatix.plugin.servermanager.gui.pn_Main,zentatix.plugin.servermanager.gui.pn_ToolBar\n");
        // One account, admin with password admin, which the login dialogs in the tests type in;
        // writeString returns the path for the server below.
        Path users = Files.writeString(HOME.resolve("users"), "admin=admin\n");
        // The VBoxManage stand-in, keeping its machines in the test's home.
        vbox = HOME.resolve("VBoxManage");
        // The wrapper sets VBOXSTUB_DIR to HOME/vms and execs the script found under ../stubs
        // relative to the working directory, forwarding every argument through "$@".
        Files.writeString(vbox, "#!/bin/sh\nVBOXSTUB_DIR='" + HOME.resolve("vms") + "' exec '"
                + Paths.get("../stubs/VBoxManage").toAbsolutePath().normalize() + "' \"$@\"\n");
        // Without the execute bit, ProcessBuilder could not start the script directly.
        vbox.toFile().setExecutable(true);
        // The property points at a one-line conf file naming the wrapper; writeString returns the
        // file's path, which is turned into text.
        System.setProperty("elrera.virtualbox.config",
                Files.writeString(HOME.resolve("virtualbox.conf"), "vboxmanage=" + vbox + "\n").toString());
        // waitFor makes each createvm finish before the server starts, so virtualMachines begins
        // with exactly "alpha=false beta=false".
        for (String vm : new String[]{"alpha", "beta"}) {
            new ProcessBuilder(vbox.toString(), "createvm", "--name", vm, "--register").start().waitFor();
        }
        ks = HOME.resolve("standin.p12").toFile();
        // Port 0, the keystore, its password "changeit", the users file and a service class name.
        server = StandInServer.start(0, ks, "changeit".toCharArray(), users.toFile(),
                "elrera.Services.Com.vms.virtualbox.Main");
        // The window is built on the event thread, as Swing requires for component creation.
        edt(() -> {
            frame = new fun_frm_Main();
            frame.setVisible(true);
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // The server stops first; the frame is then disposed on the event thread.
        server.stop();
        edt(() -> frame.dispose());
    }

    /** Global settings for the stand-in, an empty servers tree, then Server Manager from the list. */
    @BeforeEach
    void open() throws Exception {
        // Keystore, password, user and checkserver are set and the port is the server's live one,
        // so checks reach it with no dialog unless a test changes the settings.
        writeConfig("keystore=" + ks + "\nkspwd=changeit\nuser=admin\ncheckserver\nport=" + server.getPort() + "\n");
        edt(() -> {
            ((Element) ODR.getValue("servermanager.servers")).removeContent();
            // Unloads whatever plug-in is showing, so the single click on the entry labelled
            // "Server Manager" loads a fresh pn_Main.
            frame.unLoadPlugin();
            click(find(frame, pn_PluginTemplate.class, r -> r.lbl_Plugin.getText().equals("Server Manager")), 1);
            // The predicate always passes, so this is the first pn_Main found in the frame.
            main = find(frame, pn_Main.class, m -> true);
        });
    }

    @Test
    void openGroupAndGoToRoot() throws Exception {
        edt(() -> {
            // Both the main panel and its toolbar must be on screen once the plug-in is loaded.
            assertTrue(main.isShowing());
            assertTrue(find(frame, pn_ToolBar.class, t -> true).isShowing());
            assertNotNull(label(main, "/"));
            main.addGroup("Lab");
            JList list = find(main, JList.class, l -> true);
            list.setSelectedIndex(0);
            // A double click on the selected group enters it: the path label becomes "/Lab" and
            // the list shows its zero entries.
            click(list, 2);
            assertNotNull(label(main, "/Lab"));
            assertEquals(0, list.getModel().getSize());
            // The toRoot icon goes back to "/", where the single group is listed again.
            click(tool("toRoot.png"), 1);
            assertNotNull(label(main, "/"));
            assertEquals(1, list.getModel().getSize());
        });
    }

    @Test
    void addGroup() throws Exception {
        edt(() -> {
            // Made up front so the third bad case can hit a taken name.
            main.addGroup("Lab");
            click(tool("folder-new.png"), 1);
            pn_AddGroup form = find(frame, pn_AddGroup.class, f -> true);
            JTextComponent name = get(form, "txt_name");
            // Cases in turn: empty name, a disallowed character and an existing group; each must
            // show its message and leave the form open.
            String[][] bad = {{"", "Please, insert a name."},
                {"bad*name", "Name only can contains letters, numbers and spaces."},
                {"Lab", "Group exists, Please check the name and try again."}};
            for (String[] c : bad) {
                name.setText(c[0]);
                button(form, "Add").doClick();
                assertNotNull(label(form, c[1]), c[1]);
                assertTrue(form.isShowing());
            }
            name.setText("Office");
            button(form, "Add").doClick();
            assertTrue(main.isShowing());
        });
        // Read from disk after the edt block, so the group was written out; groups carry an empty
        // "type" attribute.
        assertEquals("", saved("/Office").getAttributeValue("type"));
    }

    @Test
    void addServer() throws Exception {
        edt(() -> {
            click(tool("add-server.png"), 1);
            pn_AddServer form = find(frame, pn_AddServer.class, f -> true);
            // A leading digit in the name, 300 as the first number and a non-numeric port are all
            // wrong, so all three error labels show.
            fill(form, "1name", "300.1.1.1", "port");
            button(form, "Check").doClick();
            for (String l : new String[]{"lbl_BAddress", "lbl_BName", "lbl_BPort"}) {
                assertTrue(((JLabel) get(form, l)).isVisible(), l);
            }
            // Valid values and the server's live port, so this check passes.
            fill(form, "Local", "127.0.0.1", "" + server.getPort());
            button(form, "Check").doClick();
        });
        // Checked against the stand-in: saved, and the close countdown runs.
        waitFor(() -> find(frame, AbstractButton.class, b -> b.getText().startsWith("Close (")) != null);
        // saved reads the file, so the server was written to disk before the countdown.
        assertEquals("127.0.0.1", saved("/Local").getAttributeValue("address"));
        edt(() -> button(frame, "Close (").doClick());

        // Opening and closing a socket on port 0 yields a port that has no listener afterwards, so
        // the check fails and offers "Save (Anyway)".
        int free;
        try (ServerSocket ss = new ServerSocket(0)) {
            free = ss.getLocalPort();
        }
        edt(() -> {
            click(tool("add-server.png"), 1);
            pn_AddServer form = find(frame, pn_AddServer.class, f -> true);
            fill(form, "Ghost", "127.0.0.1", "" + free);
            button(form, "Check").doClick();
        });
        waitFor(() -> find(frame, AbstractButton.class, b -> b.getText().equals("Save (Anyway)")) != null);
        edt(() -> button(frame, "Save (Anyway)").doClick());
        // Saved anyway, with the port that failed the check.
        assertEquals("" + free, saved("/Ghost").getAttributeValue("port"));
        // call returns the value from the event thread, so the visibility is read where Swing
        // allows it.
        assertTrue(call(() -> main.isShowing()));
    }

    @Test
    void removeSelected() throws Exception {
        edt(() -> {
            main.addGroup("Lab");
            main.addServer("Box", "127.0.0.1", 1234);
            // Lists groups before servers, so Box is at index 1; once it is removed, Lab is at
            // index 0.
            JList list = find(main, JList.class, l -> true);
            // Groups come first.
            list.setSelectedIndex(1);
            click(tool("remove.png"), 1);
            list.setSelectedIndex(0);
            click(tool("remove.png"), 1);
        });
        // Both removals reached the file on disk.
        assertNull(saved("/Box"));
        assertNull(saved("/Lab"));
    }

    @Test
    void settingsTakeEffectAtOnce() throws Exception {
        // A fresh home: nothing set when the settings open.
        writeConfig("");
        // The port is typed with spaces around it below; the saved line holds it trimmed.
        String port = "" + server.getPort();
        settings(cfg -> {
            AbstractButton cbServer = get(cfg, "cb_cconnection"), cbUser = get(cfg, "cb_cuser");
            // Check user implies check server; no check server, no check user.
            cbUser.setSelected(true);
            assertTrue(cbServer.isSelected());
            cbServer.setSelected(false);
            assertFalse(cbUser.isSelected());
            cbServer.setSelected(true);
            ((JLabel) get(cfg, "lbl_ksFile")).setText(ks.toString());
            ((JTextComponent) get(cfg, "pwd_password")).setText("changeit");
            ((JTextComponent) get(cfg, "txt_user")).setText("admin");
            ((JTextComponent) get(cfg, "txt_port")).setText(" " + port + " ");
        });
        // Exact file text, in this order: the same layout open() writes, so the settings form
        // writes it back unchanged.
        assertEquals("keystore=" + ks + "\nkspwd=changeit\nuser=admin\ncheckserver\nport=" + port + "\n",
                Files.readString(configFile()));
        // In the same session the form offers the saved port, and the check uses the saved keystore.
        addServer("Local", null);
        waitFor(() -> find(frame, AbstractButton.class, b -> b.getText().startsWith("Close (")) != null);
        // The form offered the saved port, since addServer with null keeps the text already in the
        // port field.
        assertEquals(port, saved("/Local").getAttributeValue("port"));
        edt(() -> button(frame, "Close (").doClick());
        // Reopening the settings shows the saved port again.
        settings(cfg -> assertEquals(port, ((JTextComponent) get(cfg, "txt_port")).getText()));
    }

    @Test
    void settingsCheckUserDnieAndNoCheck() throws Exception {
        // Check user turns on; the other settings keep the values open() wrote.
        settings(cfg -> ((AbstractButton) get(cfg, "cb_cuser")).setSelected(true));
        // No password known: the login dialog asks, pre-filled with the settings' user.
        for (String pwd : new String[]{null, "wrong", "admin"}) {
            addServer("Local", null);
            dg_Username dun = waitWindow(dg_Username.class);
            edt(() -> {
                assertEquals("admin", ((JTextComponent) get(dun, "txt_User")).getText());
                ((JTextComponent) get(dun, "pwd_Password")).setText(pwd);
                button(dun, pwd == null ? "Cancel" : "OK").doClick();
            });
            // The regex waits for either outcome: the "Save (Anyway)" offer after a failure or the
            // "Close (" countdown after a success.
            waitFor(() -> find(frame, AbstractButton.class, b -> b.getText().matches("Save \\(Anyway\\)|Close \\(.*")) != null);
            // The status label is the one whose text contains " checked".
            String status = call(() -> find(frame, JLabel.class, l -> l.getText() != null && l.getText().contains(" checked")).getText());
            if (pwd == null) assertTrue(status.contains("not checked.<br>No login given."), status);
            if ("wrong".equals(pwd)) assertTrue(status.contains("refused the login"), status);
            if ("admin".equals(pwd)) assertNotNull(saved("/Local"));
            // Failures are closed with Cancel, success with the countdown's Close button.
            edt(() -> button(frame, pwd == null || pwd.equals("wrong") ? "Cancel" : "Close (").doClick());
        }
        // DNIe in the settings: no dialog, the DNIe login is sent (and refused: no card reader).
        settings(cfg -> ((AbstractButton) get(cfg, "cb_DNIe")).setSelected(true));
        // System.err is captured so the refusal message can be read; the finally block restores it
        // even when the wait times out.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(log, true));
        try {
            addServer("Card", null);
            waitFor(() -> find(frame, AbstractButton.class, b -> b.getText().equals("Save (Anyway)")) != null);
        } finally {
            System.setErr(err);
        }
        // The captured log also serves as the failure message, showing what was printed.
        assertTrue(log.toString().contains("no DNIe card reader"), log.toString());
        edt(() -> button(frame, "Cancel").doClick());
        // "Check server" unticked: saved at once, with no server on that port.
        settings(cfg -> ((AbstractButton) get(cfg, "cb_cconnection")).setSelected(false));
        // Port "1" is passed as is, and the form saves at once because the check is off.
        addServer("Offline", "1");
        // Saving without a check goes straight back to the main panel.
        assertTrue(call(() -> main.isShowing()));
        assertEquals("1", saved("/Offline").getAttributeValue("port"));
    }

    @Test
    void networkScan() throws Exception {
        edt(() -> {
            // Exists so the first Search hits a taken group name.
            main.addGroup("Lab");
            click(tool("wizard.png"), 1);
            pn_Wizard wizard = find(frame, pn_Wizard.class, w -> true);
            JTextComponent group = get(wizard, "txt_group");
            // A taken name, then no network picked: the wizard stays.
            group.setText("Lab");
            button(wizard, "Search").doClick();
            assertNotNull(label(wizard, "Group exists, Please check the name and try again."));
            group.setText("Found");
            button(wizard, "Search").doClick();
            assertNotNull(label(wizard, "Please, select the networks to search."));
            button(wizard, "Select...").doClick();
            // Only the loopback network is picked, so no other address is probed.
            pn_Addresses nets = find(frame, pn_Addresses.class, a -> true);
            JList list = get(nets, "lst_addresses");
            // setSelectedIndex replaces the selection, so when several entries start with "127."
            // only the last one stays selected.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).toString().startsWith("127.")) list.setSelectedIndex(i);
            }
            button(nets, "Accept").doClick();
            // The chosen network is echoed in lbl_selected.
            assertTrue(((JLabel) get(wizard, "lbl_selected")).getText().startsWith("127."));
            button(wizard, "Search").doClick();
        });
        // Found on the event thread; the test then polls until btn_OK is enabled, which marks the
        // end of the scan.
        pn_Searcher searcher = call(() -> find(frame, pn_Searcher.class, s -> true));
        waitFor(() -> ((AbstractButton) get(searcher, "btn_OK")).isEnabled());
        edt(() -> {
            JTable table = get(searcher, "tbl_Servers");
            // Only the local server answers: one row, with the address in column 1.
            assertEquals(1, table.getRowCount());
            assertEquals("127.0.0.1", table.getValueAt(0, 1));
            // The /8 of loopback is searched in the /24 around the interface's address.
            assertTrue(((JTextComponent) get(searcher, "txa_log")).getText().contains("Searching 254 addresses"));
            // A bad name shows red and stays in the table.
            table.setValueAt("1bad", 0, 0);
            // prepareRenderer returns the component set up for cell (0,0), so its foreground is
            // the colour the table would draw.
            assertEquals(Color.RED, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getForeground());
            // Saving with a red name shows "Error saving data"; OK closes it, and the table keeps
            // its rows.
            button(searcher, "Save").doClick();
            assertNotNull(label(frame, "Error saving data"));
            button(frame, "OK").doClick();
            table.setValueAt("Local", 0, 0);
            assertNotEquals(Color.RED, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getForeground());
            // A duplicated name is red too.
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            // A second row named "Local" makes row 0 red again; it is removed before the save that
            // must succeed.
            model.addRow(new Object[]{"Local", "127.0.0.2"});
            assertEquals(Color.RED, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getForeground());
            model.removeRow(1);
            button(searcher, "Save").doClick();
            assertTrue(main.isShowing());
        });
        // The server is stored under the new group, which is not nested inside itself.
        assertEquals("127.0.0.1", saved("/Found/Local").getAttributeValue("address"));
        assertNull(saved("/Found/Found"));
    }

    @Test
    void serverView() throws Exception {
        // Runs past both login dialogs and returns once the server data panel shows.
        pn_Hvs hvs = openServer();
        edt(() -> {
            JComboBox cmb = get(hvs, "cmb_hvs");
            // Two entries; item 1 is a String[] whose first element is "VirtualBox".
            assertEquals(2, cmb.getItemCount());
            assertEquals("VirtualBox", ((String[]) cmb.getItemAt(1))[0]);
            pn_ServerData data = find(hvs, pn_ServerData.class, d -> true);
            // The total size label ends in " MB".
            assertTrue(((JLabel) get(data, "lbl_TotalSize")).getText().endsWith(" MB"));
            // Each disk item is a String[] with the mount point at index 0; the |= loop passes if
            // any entry is "/".
            button(data, "Disks").doClick();
            pn_Disks disks = find(hvs, pn_Disks.class, d -> true);
            JList list = get(disks, "lst_Disks");
            boolean root = false;
            for (int i = 0; i < list.getModel().getSize(); i++) {
                root |= ((String[]) list.getModel().getElementAt(i))[0].equals("/");
            }
            assertTrue(root, "the root file system is listed");
            ((AbstractButton) get(disks, "btn_Back")).doClick();
            assertTrue(data.isShowing());
        });
    }

    @Test
    void virtualMachines() throws Exception {
        pn_Hvs hvs = openServer();
        edt(() -> {
            ((JComboBox) get(hvs, "cmb_hvs")).setSelectedIndex(1);
            pn_VMs vms = find(hvs, pn_VMs.class, v -> true);
            JList list = get(vms, "lst_VMs");
            assertEquals("alpha=false beta=false", machines(list));
            // alpha is selected again before each action, so every button acts on alpha, or on
            // beta at the end.
            select(list, "alpha");
            button(vms, "Run").doClick();
            assertEquals("alpha=true beta=false", machines(list));
            select(list, "alpha");
            // Reset and Shutdown; the reload button then refreshes the list, which shows alpha
            // stopped.
            button(vms, "Reset").doClick();
            button(vms, "Shutdown").doClick();
            ((AbstractButton) get(vms, "btn_reload")).doClick();
            assertEquals("alpha=false beta=false", machines(list));
            select(list, "alpha");
            button(vms, "Run").doClick();
            select(list, "alpha");
            // Power Off stops alpha right after a fresh Run.
            button(vms, "Power Off").doClick();
            assertEquals("alpha=false beta=false", machines(list));
            select(list, "beta");
            // Deleting beta leaves only alpha in the list.
            button(vms, "Delete").doClick();
            assertEquals("alpha=false", machines(list));
        });
    }

    @Test
    void ipAddresses() {
        // The upper bound 255 and a private address pass.
        assertTrue(IP.isIP("255.255.255.255"));
        assertTrue(IP.isIP("10.0.0.1"));
        // Covers 256, three and five parts, an empty trailing part (split with -1 keeps it),
        // letters, the empty string and a sign.
        for (String bad : new String[]{"256.1.1.1", "1.2.3", "1.2.3.4.5", "1.2.3.", "a.b.c.d", "", "1.2.3.-4"}) {
            assertFalse(IP.isIP(bad), bad);
        }
    }

    @Test
    void configEmptyEntries() throws Exception {
        // Every key present but with an empty value, and no port or flag lines.
        writeConfig("keystore=\nkspwd=\nuser=\n");
        // Called directly, with no window, so only the config file is read.
        Config.loadConfig();
        // With no port line, the port is 46600; with no flag lines, all three flags are false.
        assertEquals(46600, Config.GlobalServerCFG.port);
        assertFalse(Config.GlobalServerCFG.dnie || Config.GlobalServerCFG.checkServer || Config.GlobalServerCFG.checkUser);
        // Empty entries are not set, so the connection asks for them.
        assertNull(Connection.gkeystore);
        assertNull(Connection.gkssecret);
        assertNull(Connection.guser);
    }

    // ---- helpers ----

    interface Form {
        /**
         * Lets the settings() lambdas throw checked exceptions, which java.util.function.Consumer
         * does not allow.
         */
        void fill(pn_Config cfg) throws Exception;
    }

    /** Opens the settings, changes them and saves. */
    private static void settings(Form change) throws Exception {
        // Opening the settings, making the change and clicking Save all run in one event-thread
        // task.
        edt(() -> {
            click(tool("configure.png"), 1);
            pn_Config cfg = find(frame, pn_Config.class, c -> true);
            change.fill(cfg);
            button(cfg, "Save").doClick();
        });
    }

    /** Adds the server 127.0.0.1 through the form, on the offered port unless one is given. */
    private static void addServer(String name, String port) throws Exception {
        // With port null, the form's own txt_Port text is kept, which is the port from the
        // settings.
        edt(() -> {
            click(tool("add-server.png"), 1);
            pn_AddServer form = find(frame, pn_AddServer.class, f -> true);
            JTextComponent txtPort = get(form, "txt_Port");
            fill(form, name, "127.0.0.1", port == null ? txtPort.getText() : port);
        });
        // Not waited for: the check may wait in the login dialog.
        SwingUtilities.invokeLater(() -> button(find(frame, pn_AddServer.class, f -> true), "Check").doClick());
    }

    /** Opens the server from the tree; with no stored keystore the two dialogs ask first. */
    private pn_Hvs openServer() throws Exception {
        // Adding the one server makes it index 0 in an empty tree.
        edt(() -> {
            main.addServer("Local", "127.0.0.1", server.getPort());
            JList list = find(main, JList.class, l -> true);
            list.setSelectedIndex(0);
        });
        // loadData waits in the modal dialogs, so the click must not be waited for.
        SwingUtilities.invokeLater(() -> click(find(main, JList.class, l -> true), 2));
        // The keystore dialog is accepted with what it shows.
        dg_KeyStore dks = waitWindow(dg_KeyStore.class);
        edt(() -> button(dks, "OK").doClick());
        dg_Username dun = waitWindow(dg_Username.class);
        edt(() -> {
            // The user field is pre-filled with "admin" from the settings.
            assertEquals("admin", ((JTextComponent) get(dun, "txt_User")).getText());
            ((JTextComponent) get(dun, "pwd_Password")).setText("admin");
            button(dun, "OK").doClick();
        });
        // pn_Hvs may show before its data, so the wait also needs a pn_ServerData inside it.
        waitFor(() -> {
            pn_Hvs hvs = find(frame, pn_Hvs.class, h -> true);
            return hvs != null && find(hvs, pn_ServerData.class, d -> true) != null;
        });
        // Looked up again on the event thread to return it.
        return call(() -> find(frame, pn_Hvs.class, h -> true));
    }

    /** "name=running" of each machine, sorted. */
    private static String machines(JList list) {
        // TreeSet sorts and drops repeats, so list order does not matter: alpha running and beta
        // not gives "alpha=true beta=false".
        java.util.TreeSet<String> s = new java.util.TreeSet<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            String[] vm = (String[]) list.getModel().getElementAt(i);
            s.add(vm[0] + "=" + vm[2]);
        }
        return String.join(" ", s);
    }

    /**
     * Selects by the name at index 0 of each entry; the last match wins, and no match leaves the
     * selection as it was.
     */
    private static void select(JList list, String name) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (((String[]) list.getModel().getElementAt(i))[0].equals(name)) list.setSelectedIndex(i);
        }
    }

    /**
     * Text fields are reached by their private names, so a rename breaks every add-server test.
     */
    private static void fill(pn_AddServer form, String name, String address, String port) {
        ((JTextComponent) get(form, "txt_hostname")).setText(name);
        ((JTextComponent) get(form, "txt_Address")).setText(address);
        ((JTextComponent) get(form, "txt_Port")).setText(port);
    }

    private static Path configFile() {
        // $PLUGINDIR comes from ODR at call time, giving $PLUGINDIR/servermanager/config.
        return Paths.get((String) ODR.getValue("$PLUGINDIR"), "servermanager", "config");
    }

    private static void writeConfig(String text) throws IOException {
        // The directory is created on the first call; later calls find it there.
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), text);
    }

    /** The element at that path of the servers tree as saved on disk. */
    private static Element saved(String path) {
        // The servers file is read again on each call, so this reflects disk, not the in-memory
        // tree; the tests expect null for a path that is absent.
        return XML.getElementOnPath(path, XML.getRoot("servermanager", "servers"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        try {
            // getDeclaredField sees the object's own class only, not superclasses; a missing name
            // fails the test as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        // Depth-first in component order; returns the first match or null. Windows that are
        // separate from the frame are not children, which is why waitWindow exists.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test((T) child)) return (T) child;
            if (child instanceof Container) {
                T found = find((Container) child, type, p);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JLabel label(Container c, String text) {
        // Exact text match, so formatted labels must be given in full.
        return find(c, JLabel.class, l -> text.equals(l.getText()));
    }

    private static AbstractButton button(Container c, String text) {
        // Trimmed prefix match, so "Close (" finds the countdown button whatever its number; the
        // assert fails with the searched text.
        AbstractButton b = find(c, AbstractButton.class, x -> x.getText() != null && x.getText().trim().startsWith(text));
        assertNotNull(b, text);
        return b;
    }

    /** A toolbar icon, by its file name. */
    private static JLabel tool(String icon) {
        // Toolbar entries are labels with icons, matched on the icon's description ending in "/"
        // plus the file name.
        return find(frame, JLabel.class, l -> l.getIcon() instanceof ImageIcon
                && ((ImageIcon) l.getIcon()).getDescription().endsWith("/" + icon));
    }

    private static void click(Component c, int count) {
        // A single MOUSE_CLICKED at (5,5) with the given click count is delivered synchronously to
        // the listeners, with no press or release; count 2 is a double click.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, count, false));
    }

    private static <T extends Window> T waitWindow(Class<T> type) throws Exception {
        waitFor(() -> {
            // Polls every window for a showing instance of the type.
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return true;
            return false;
        });
        // The second pass runs on the event thread to return the window itself.
        return call(() -> {
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            return null;
        });
    }

    interface Action {
        void run() throws Exception;
    }

    private static void edt(Action a) throws Exception {
        // Wraps the Action in a Callable that returns null, so it shares call's error handling.
        call(() -> {
            a.run();
            return null;
        });
    }

    private static <T> T call(Callable<T> c) throws Exception {
        // Slot 0 holds the result and slot 1 anything thrown, since a lambda cannot assign to a
        // local variable.
        Object[] result = new Object[2];
        // Blocks until the task has run on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        // Errors such as a failed assertion are rethrown as they are, so the test reports the
        // original failure rather than a wrapped one.
        if (result[1] instanceof Error) throw (Error) result[1];
        if (result[1] != null) throw (Exception) result[1];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // A 20-second deadline; the condition is checked on the event thread every 50 ms, and a
        // timeout fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!call(cond)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
