/*
 * Tests the deployer end to end through the program's real main window. A static block points
 * zentatix.home at a new temporary folder when the class loads. start writes the VM and server
 * XML, the node files and Server Manager's settings there, then launches StandInServer and
 * Main.main. Each test clicks through the wizard by button text and checks visible labels, list
 * rows and what VBOXMANAGE reports. The helpers run every Swing access on the event thread through
 * onEdt and poll with waitFor. All tests share one frame and one server, and clean resets stored
 * secrets and the VM state folder before each test.
 */
package zentatix.plugin.deployer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import elrera.stub.StandInServer;
import zentatix.Main;
import zentatix.gui.fun_frm_Main;
import zentatix.plugin.deployer.gui.actions.CompareVMArrays;
import zentatix.plugin.deployer.gui.actions.dialogs.pn_AllocateErr;
import zentatix.plugin.deployer.gui.pn_Checker;
import zentatix.plugin.deployer.gui.pn_Targets;
import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.XML;
import zentatix.plugin.utils.dialogs.dg_KeyStore;
import zentatix.plugin.utils.dialogs.dg_Username;
import zentatix.templates.pn_PluginTemplate;

/**
 * The deployer's jobs, from the program's start, against the stand-in server with the
 * VirtualBox plug-in over the VBoxManage stand-in (state folder VBOXSTUB_DIR, set by the pom).
 */
public class DeployerTest {

    static final File HOME;
    static final File VBOXMANAGE = new File("../stubs/VBoxManage").getAbsoluteFile();
    /**
     * When VBOXSTUB_DIR is unset, getenv returns null and new File throws NullPointerException, so
     * the class fails to load.
     */
    static final File STATE = new File(System.getenv("VBOXSTUB_DIR"));
    /**
     * Password for both keystores. The keystore dialog test types it into the password field.
     */
    static final char[] KSPWD = "changeit".toCharArray();
    /**
     * ks belongs to the running server. otherKs comes from a server that is stopped at once, so
     * the running server does not present it; saving it for the address gives UNTRUSTED.
     */
    static File ks, otherKs;
    static StandInServer server;
    static fun_frm_Main frame;

    static {
        try {
            HOME = Files.createTempDirectory("zdeploy").toFile();
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
        // Set as soon as the class loads, before start writes any file under HOME or launches the
        // program.
        System.setProperty("zentatix.home", HOME.getPath());
    }

    @BeforeAll
    static void start() throws Exception {
        File conf = new File(HOME, "virtualbox.conf");
        Files.writeString(conf.toPath(), "vboxmanage=" + VBOXMANAGE + "\n");
        System.setProperty("elrera.virtualbox.config", conf.getPath());
        // One user entry, read by both servers started below.
        Files.writeString(new File(HOME, "users").toPath(), "admin=admin\n");
        ks = new File(HOME, "standin.p12");
        otherKs = new File(HOME, "other.p12");
        // Started on port 0 and stopped at once; only its keystore at otherKs is used later.
        StandInServer.start(0, otherKs, KSPWD, new File(HOME, "users")).stop();
        server = StandInServer.start(0, ks, KSPWD, new File(HOME, "users"), elrera.Services.Com.vms.virtualbox.Main.class.getName());

        // Main.main returns while the window may still be opening, so the frame is polled until a
        // fun_frm_Main is showing.
        Main.main(new String[0]);
        frame = waitFor(() -> { for (Window w : Window.getWindows()) if (w instanceof fun_frm_Main && w.isShowing()) return (fun_frm_Main) w; return null; });

        // Fixtures: Web has two valid VMs; Broken pairs Solo with Ghost, whose ghost.bin is never
        // written, so its load fails; Huge holds Giant, with memory far above what the server has,
        // and Alien, on VMW; Big holds Bulky, whose 96 << 20 = 100663296-byte disk is 96 MB.
        Element vms = new Element("root");
        vms.addContent(group("Web", vm("Front", "VBX", 256, 1, 0, 3000, "nat"), vm("Back", "VBX", 128, 0, 1, 2000, null)));
        vms.addContent(group("Broken", vm("Solo", "VBX", 64, 1, 0, 100, "nat"), new Element("Ghost").setAttribute("name", "Ghost")
                .setAttribute("type", "VBX").setAttribute("path", "ghost.bin")));
        vms.addContent(group("Huge", vm("Giant", "VBX", 100000000L, 1, 0, 100, "nat"), vm("Alien", "VMW", 64, 1, 0, 100, "nat")));
        vms.addContent(group("Big", vm("Bulky", "VBX", 64, 1, 0, 96L << 20, "nat")));
        assertTrue(XML.Save(Config.VMdir, Config.VMdata, vms));
        Element servers = new Element("root");
        // The server's port is read after it starts, because port 0 lets the system pick it.
        servers.addContent(group("Lab", new Element("Local").setAttribute("name", "Local").setAttribute("type", "server")
                .setAttribute("address", "127.0.0.1").setAttribute("port", String.valueOf(server.getPort()))));
        assertTrue(XML.Save(Config.SMdir, Config.SMdata, servers));
        // Server Manager's settings as its settings panel writes them; no Server Manager panel is built.
        Files.writeString(new File(HOME, "plugins/servermanager/config").toPath(),
                "keystore=" + ks + "\nkspwd=" + new String(KSPWD) + "\nuser=admin\ncheckserver\nport=46600\n");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void clean() throws Exception {
        // No keystore stored for the address; the password as pn_SvErr's users button gives it.
        new File(HOME, "kssecrets").delete();
        Connection.loadKSSecrets();
        Connection.addUserSecret("127.0.0.1", "admin", "admin".toCharArray(), false);
        // Paths are sorted in reverse so children come before their folders; each folder is empty
        // by the time it is deleted, STATE itself last.
        if (STATE.exists()) try (var files = Files.walk(STATE.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    void checksAllocatesAndDeploysAGroupWithEitherStrategy() throws Exception {
        for (String strategy : new String[]{"RAM First", "Space First"}) {
            // clean is called by hand because @BeforeEach runs once per test method, not once per
            // strategy.
            clean();
            pn_Targets targets = openDeployer("Web", "Lab");
            waitText("Checked!");
            click("Next");
            click(strategy);
            waitText("Deployed!");
            String front = vbox("showvminfo", "Front", "--machinereadable");
            assertTrue(front.contains("memory=256") && front.contains("storagecontrollername0=\"SATA\"") && front.contains("nic1=\"nat\""), front);
            // The created disk has the same 3000 bytes that vm() gave Front's source disk.
            assertEquals(3000, new File(STATE, "Front/front.vdi").length());
            assertTrue(front.contains("\"SATA-0-0\"=\"" + new File(STATE, "Front/front.vdi").getPath() + "\""), front);
            String back = vbox("showvminfo", "Back", "--machinereadable");
            assertTrue(back.contains("memory=128") && back.contains("storagecontrollername0=\"IDE\"") && back.contains("\"IDE-0-1\""), back);
            assertFalse(back.contains("nic1="), back);
            click("Finish");
            // Finish must bring back the same targets panel that openDeployer returned.
            waitFor(() -> targets.isShowing() ? true : null);
        }
    }

    @Test
    void missingVMDataIsListedIgnoreDropsItAbortGoesBack() throws Exception {
        pn_Targets targets = openDeployer("Broken", "Lab");
        waitText("Error loading VM data");
        // Only Ghost fails; Solo in the same group loads. Column 0 of the row is the name.
        assertEquals("Ghost", ((String[]) list().getModel().getElementAt(0))[0]);
        assertEquals(1, list().getModel().getSize());
        click("Ignore");
        waitText("Checked!");
        pn_Checker checker = onEdt(() -> all(frame, pn_Checker.class).get(0));
        List<String> left = new ArrayList<>();
        // After Ignore, Ghost is detached from the project, so only Solo remains among its
        // children.
        for (Object vm : checker.project.getChildren()) left.add(((Element) vm).getAttributeValue("name"));
        assertEquals(List.of("Solo"), left);

        click("Back");
        // Back pressed while the check runs stops the checker's animation.
        pn_Checker again = onEdt(() -> { button(frame, "Next").doClick(); pn_Checker c = all(frame, pn_Checker.class).get(0);
            button(c, "Back").doClick(); return c; });
        waitText("Error loading VM data");
        List<Object> icons = onEdt(() -> { List<Object> l = new ArrayList<>(); for (JLabel x : all(again, JLabel.class)) l.add(x.getIcon()); return l; });
        Thread.sleep(300);
        // Equal icon lists 300 ms apart show that the animation stopped.
        assertEquals(icons, onEdt(() -> { List<Object> l = new ArrayList<>(); for (JLabel x : all(again, JLabel.class)) l.add(x.getIcon()); return l; }));
        click("Abort");
        // Abort must remove the checker as well as show the targets panel.
        waitFor(() -> targets.isShowing() && all(frame, pn_Checker.class).isEmpty() ? true : null);
    }

    @Test
    void refusedKeyStoreIsListedAndSettingItThereChecksAgain() throws Exception {
        // Saving otherKs for the address makes the login fail with UNTRUSTED.
        Connection.saveKeyStore(otherKs.getPath(), "127.0.0.1");
        openDeployer("Web", "Lab");
        waitText("Error connecting to server.");
        String[] row = (String[]) list().getModel().getElementAt(0);
        assertEquals("Local", row[0]);
        assertEquals(Connection.getErrorDescription(Connection.UNTRUSTED), row[1]);
        dg_KeyStore dialog = openDialog("Set Certificate", dg_KeyStore.class);
        onEdt(() -> {
            // JPasswordField extends JTextField, so the instanceof check tells the password field
            // apart from the path field.
            for (JTextField t : all(dialog, JTextField.class)) t.setText(t instanceof JPasswordField ? new String(KSPWD) : ks.getPath());
            button(dialog, "OK").doClick();
            return null;
        });
        // Check again is pressed only once the keystore is stored; pressing it earlier could check
        // with the old one.
        waitFor(() -> ks.getPath().equals(Connection.getKeyStore("127.0.0.1")) ? true : null);
        click("Check again");
        waitText("Checked!");
    }

    @Test
    void serverManagerSettingsAndThePasswordFromTheUsersButton() throws Exception {
        // With the password removed, the keystore and user still come from Server Manager's
        // settings.
        Connection.removeUserSecret("127.0.0.1");
        openDeployer("Web", "Lab");
        waitText("Error connecting to server.");
        // The keystore and user come from Server Manager's settings; only the password is missing.
        assertEquals(Connection.getErrorDescription(Connection.LOGIN_REFUSED), ((String[]) list().getModel().getElementAt(0))[1]);
        dg_Username dialog = openDialog("Set user", dg_Username.class);
        onEdt(() -> {
            // Every text field gets "admin", as both the user and the password.
            for (JTextField t : all(dialog, JTextField.class)) t.setText("admin");
            button(dialog, "OK").doClick();
            return null;
        });
        click("Check again");
        waitText("Checked!");
    }

    @Test
    void vmsNoServerCanTakeAreListedAndAbortReturns() throws Exception {
        pn_Targets targets = openDeployer("Huge", "Lab");
        waitText("Checked!");
        click("Next");
        click("RAM First");
        pn_AllocateErr errors = waitFor(() -> all(frame, pn_AllocateErr.class).isEmpty() ? null : all(frame, pn_AllocateErr.class).get(0));
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list().getModel().getSize(); i++) names.add(list().getModel().getElementAt(i));
        // Exactly two rows: Giant for size and Alien for its hypervisor.
        assertTrue(names.containsAll(List.of("Giant", "Alien")) && names.size() == 2, names.toString());
        onEdt(() -> { list().setSelectedIndex(names.indexOf("Alien")); return null; });
        // Selecting Alien's row shows its message, which names the missing hypervisor.
        assertTrue(texts().stream().anyMatch(t -> t.contains("hypervisor VMW")), texts().toString());
        click("Abort");
        waitFor(() -> targets.isShowing() && !errors.isShowing() ? true : null);
        // An empty list shows that no VM was created, not even partly.
        assertEquals("", vbox("list", "vms"));
    }

    @Test
    void abortDuringDeployLeavesNoHalfMadeVM() throws Exception {
        openDeployer("Big", "Lab");
        waitText("Checked!");
        click("Next");
        click("Space First");
        // The disk bar shows while Bulky's 96 MB disk is being copied.
        waitFor(() -> all(frame, JProgressBar.class).stream().filter(Component::isShowing).count() == 2 ? true : null);
        click("Abort");
        waitFor(() -> all(frame, pn_AllocateErr.class).isEmpty() ? null : true);
        assertEquals("Bulky", list().getModel().getElementAt(0));
        assertEquals("", vbox("list", "vms"));
        assertFalse(new File(STATE, "Bulky").exists());
    }

    @Test
    void aVMThatCannotBeCreatedIsListedAndTheOthersAreMade() throws Exception {
        // Front is registered in advance so creating it fails while Back still goes through.
        vbox("createvm", "--name", "Front", "--register");
        openDeployer("Web", "Lab");
        waitText("Checked!");
        click("Next");
        click("RAM First");
        waitFor(() -> all(frame, pn_AllocateErr.class).isEmpty() ? null : true);
        assertEquals(1, list().getModel().getSize());
        assertEquals("Front", list().getModel().getElementAt(0));
        assertTrue(vbox("showvminfo", "Back", "--machinereadable").contains("memory=128"));
    }

    @Test
    void sizesCompareAsNumbers() {
        CompareVMArrays ram = new CompareVMArrays(true);
        // Sizes must compare as numbers: as strings "1024" sorts before "512" and "10" before "9".
        // RAM first compares column 3 before column 2; space first compares column 2 first.
        assertTrue(ram.compare(new String[]{"a", "b", "1", "1024"}, new String[]{"a", "b", "9", "512"}) > 0);
        assertTrue(ram.compare(new String[]{"a", "b", "10", "512"}, new String[]{"a", "b", "9", "512"}) > 0);
        assertTrue(new CompareVMArrays(false).compare(new String[]{"a", "b", "1024", "1"}, new String[]{"a", "b", "512", "9"}) > 0);
    }

    // --- data

    static Element group(String name, Element... children) {
        // A group carries an empty type, unlike the VM and server leaves.
        Element g = new Element(name).setAttribute("name", name).setAttribute("type", "");
        for (Element c : children) g.addContent(c);
        return g;
    }

    /** A VM element and its node file: one controller (0 IDE, 1 SATA) with one disk at slot. */
    static Element vm(String name, String hv, long mem, int controller, int slot, long diskBytes, String nic1) throws Exception {
        File disk = new File(HOME, name.toLowerCase() + ".vdi");
        try (RandomAccessFile f = new RandomAccessFile(disk, "rw")) {
            // setLength gives the disk file exactly diskBytes bytes, the size the deploy tests
            // later check.
            f.setLength(diskBytes);
        }
        // The map written below is what the deployer's loadVM reads back from the node file.
        HashMap<String, Object> device = new HashMap<>(), module = new HashMap<>(), map = new HashMap<>();
        device.put("isdevice", true);
        device.put("id", 1);
        device.put("slot", slot);
        device.put("file", disk);
        module.put("isdevice", false);
        // Node user objects are {controller, label, map}; the device map gives the slot and the
        // disk file.
        DefaultMutableTreeNode ctl = new DefaultMutableTreeNode(new Object[]{controller, "Module", module});
        ctl.add(new DefaultMutableTreeNode(new Object[]{controller, disk.getName(), device}));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Object[]{-1, "System", new HashMap<>()});
        root.add(ctl);
        map.put("hv", hv);
        map.put("os.id", 0);
        map.put("mem", mem);
        map.put("dev", new DefaultTreeModel(root));
        // With nic1 set, the first entry carries it; otherwise only the second entry is set, and
        // Back's check expects no nic1 after the deploy.
        map.put("net", nic1 == null ? new String[]{null, "intnet", null, null} : new String[]{nic1, null, null, null});
        File nodes = new File(HOME, "plugins/vmcreator/nodes");
        nodes.mkdirs();
        // Written as name.bin in plugins/vmcreator/nodes, the name that the path attribute gives.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(nodes, name + ".bin")))) {
            oos.writeObject(map);
        }
        return new Element(name).setAttribute("name", name).setAttribute("type", hv).setAttribute("path", name + ".bin");
    }

    static String vbox(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = VBOXMANAGE.getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        // stderr is discarded and all of stdout is read before waitFor, so a full output pipe
        // cannot block the process.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    // --- the user's side: the real main window

    /** Opens the Deployer from the plug-in list, selects a project and a target, presses Next. */
    static pn_Targets openDeployer(String project, String target) throws Exception {
        // All of it runs in one event-thread task: unload, a single MOUSE_CLICKED at (5,5) on the
        // Deployer row, then both selections. get(0) throws if the click did not show pn_Targets.
        pn_Targets targets = onEdt(() -> {
            frame.unLoadPlugin();
            for (pn_PluginTemplate row : all(frame, pn_PluginTemplate.class))
                if (row.lbl_Plugin.getText().equals("Deployer"))
                    row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            pn_Targets t = all(frame, pn_Targets.class).get(0);
            select(t, project);
            select(t, target);
            return t;
        });
        // Next is clicked outside that task because click itself polls and runs on the event
        // thread.
        click("Next");
        return targets;
    }

    /**
     * Looks at every row of every tree and selects the one whose label (column 1) matches; the
     * rows must hold String[] user objects.
     */
    static void select(Container panel, String name) {
        for (JTree tree : all(panel, JTree.class))
            for (int i = 0; i < tree.getRowCount(); i++) {
                Object node = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
                if (name.equals(((String[]) node)[1])) tree.setSelectionRow(i);
            }
    }

    static JList list() throws Exception {
        // Returns the first showing list, or null so that callers polling through waitFor keep
        // waiting.
        return onEdt(() -> { for (JList l : all(frame, JList.class)) if (l.isShowing()) return l; return null; });
    }

    /** Selects the first error row and presses the button with that tooltip, which opens a modal dialog. */
    static <T extends Window> T openDialog(String tooltip, Class<T> type) throws Exception {
        onEdt(() -> { list().setSelectedIndex(0); return null; });
        // invokeLater rather than invokeAndWait: the button opens a modal dialog, and doClick
        // would not return until the dialog closed.
        SwingUtilities.invokeLater(() -> { for (AbstractButton b : all(frame, AbstractButton.class))
            if (tooltip.equals(b.getToolTipText())) b.doClick(); });
        return waitFor(() -> { for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w); return null; });
    }

    static void click(String text) throws Exception {
        // Waits until a showing button with that text exists, then clicks it on the event thread.
        AbstractButton b = waitFor(() -> button(frame, text));
        onEdt(() -> { b.doClick(); return null; });
    }

    static void waitText(String text) throws Exception {
        waitFor(() -> texts().contains(text) ? true : null);
    }

    static List<String> texts() {
        List<String> t = new ArrayList<>();
        // Only showing labels count, so texts left on hidden panels do not satisfy waitText.
        for (JLabel l : all(frame, JLabel.class)) if (l.isShowing()) t.add(l.getText());
        return t;
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) if (b.isShowing() && text.equals(b.getText())) return b;
        return null;
    }

    static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        // Walks the whole component tree depth first, root included, in component order.
        if (root instanceof Container) for (Component c : ((Container) root).getComponents()) found.addAll(all(c, type));
        return found;
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        // Runs inline on the event thread, since invokeAndWait throws an Error when called from
        // it.
        if (SwingUtilities.isEventDispatchThread()) return task.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // Checked exceptions are caught on the event thread and rethrown to the caller below.
            try { result.set(task.call()); } catch (Exception e) { error.set(e); }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    static <T> T waitFor(Callable<T> probe) throws Exception {
        // Polls up to 600 times at 50 ms, about 30 seconds plus probe time, and fails listing the
        // texts then showing.
        for (int i = 0; i < 600; i++) {
            T t = onEdt(probe);
            if (t != null) return t;
            Thread.sleep(50);
        }
        throw new AssertionError("never appeared; showing: " + onEdt(DeployerTest::texts));
    }
}
