/*
 * End-to-end Swing tests that drive VM Creator through the main window, clicking the plug-in's
 * real buttons. A static block makes a temporary home with a pluginlist before the frame is built.
 * One frame is shared by all tests, while @BeforeEach empties the network tree and the nodes and
 * favorites files so that no test sees another's data. All UI work runs on the event thread
 * through on and run. Private fields are reached by reflection, and panels are found by searching
 * the frame's component tree for showing instances.
 */
package zentatix.plugin.vmcreator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom.Element;
import org.junit.jupiter.api.*;

import zentatix.gui.fun_frm_Main;
import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.vmcreator.gui.Favorites.pn_Favorites;
import zentatix.plugin.vmcreator.gui.pn_Main;
import zentatix.plugin.vmcreator.gui.pn_ToolBar;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.*;
import zentatix.plugin.vmcreator.utils.Others;
import zentatix.templates.pn_PluginTemplate;

/**
 * The plug-in's jobs as a user does them: from the main window's plug-in list, clicking the
 * plug-in's real buttons.
 */
class VmCreatorTest {

    /**
     * Temporary home directory that all plug-in folders live under.
     */
    static final File HOME;
    /**
     * The single main window, created once in start and disposed in stop.
     */
    static fun_frm_Main frame;

    static {
        try {
            HOME = Files.createTempDirectory("vmc").toFile();
            // Set before any frame exists, so the home is read from this property when the main
            // window starts.
            System.setProperty("zentatix.home", HOME.getPath());
            // Each line maps a display name to the main panel class and the toolbar class,
            // separated by a comma.
            Files.writeString(new File(HOME, "pluginlist").toPath(),
                    "VM Creator=zentatix.plugin.vmcreator.gui.pn_Main,zentatix.plugin.vmcreator.gui.pn_ToolBar\n");
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so any failure is wrapped.
            throw new ExceptionInInitializerError(e);
        }
    }

    static File dir(String sub) {
        return new File(HOME, "plugins/vmcreator/" + sub);
    }

    /**
     * The live network tree held in ODR, so tests read and change the same elements the plug-in
     * uses.
     */
    static Element net() {
        return (Element) ODR.getValue("vmcreator.network");
    }

    @BeforeAll
    static void start() throws Exception {
        // The frame is built and shown on the event thread, and the test thread waits for it.
        frame = on(() -> {
            fun_frm_Main f = new fun_frm_Main();
            f.setSize(900, 650);
            f.setVisible(true);
            return f;
        });
    }

    @AfterAll
    static void stop() throws Exception {
        on(() -> { frame.dispose(); return null; });
    }

    @BeforeEach
    void clean() {
        // Clears only the in-memory tree; the files are deleted below.
        net().removeContent();
        for (String d : new String[]{"nodes", "favorites"}) {
            File[] files = dir(d).listFiles();
            // listFiles returns null when a folder is missing, for example after
            // firstOpenOnEmptyHomeMakesFolders, and the loop is then skipped.
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
    }

    // ---- helpers ----

    static <T> T on(Callable<T> c) throws Exception {
        // Single-slot arrays carry the result and any exception out of the lambda, because
        // captured locals must be effectively final.
        Object[] r = new Object[1];
        Exception[] ex = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { r[0] = c.call(); } catch (Exception e) { ex[0] = e; }
        });
        // invokeAndWait has already finished, so an exception from the callable is rethrown on the
        // test thread as the test's failure.
        if (ex[0] != null) throw ex[0];
        return (T) r[0];
    }

    static void run(Runnable r) throws Exception {
        on(() -> { r.run(); return null; });
    }

    static <T> T get(Object o, String name) throws Exception {
        // Walks up the superclasses, so fields declared in a parent class such as AbstractPanel
        // are found too. The most derived declaration wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }

    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            // Returns the first showing match in depth-first order. Hidden matches are skipped,
            // but their subtrees are still searched.
            if (type.isInstance(c) && c.isShowing()) return (T) c;
            if (c instanceof Container) {
                T t = find((Container) c, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void click(Object panel, String button) throws Exception {
        AbstractButton b = get(panel, button);
        // doClick runs the button's listeners synchronously on the event thread, as a press would.
        run(b::doClick);
    }

    static void mouse(Component c, int id) throws Exception {
        // A one-click event with button 1 at (0,0), handed straight to the component's listeners.
        run(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, 1, 1, 1, false)));
    }

    static void key(Component c, int code) throws Exception {
        // Only a release event is sent, so only handlers that react to key release fire.
        run(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Opens VM Creator from the main window's plug-in list, as a user does. */
    static pn_Main openPlugin() throws Exception {
        // Unloading first makes every test start with a new pn_Main.
        run(frame::unLoadPlugin);
        for (pn_PluginTemplate row : findAll(frame.getContentPane(), pn_PluginTemplate.class)) {
            // findAll is used rather than find, so rows that are not showing are also checked.
            if (row.lbl_Plugin.getText().equals("VM Creator")) mouse(row, MouseEvent.MOUSE_CLICKED);
        }
        // Returns null if the click did not load the plug-in.
        return find(frame.getContentPane(), pn_Main.class);
    }

    /**
     * Unlike find, this collects hidden components as well.
     */
    static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> all = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) all.add((T) c);
            if (c instanceof Container) all.addAll(findAll((Container) c, type));
        }
        return all;
    }

    static List<String> names(pn_Main main) throws Exception {
        JList list = get(main, "lst_Nets");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Each list entry is an Object[] row, and Config.VMList.NAME is the column that holds
            // its display name.
            names.add((String) ((Object[]) list.getModel().getElementAt(i))[Config.VMList.NAME]);
        }
        return names;
    }

    /** Selects the named entries of the list, then clicks (one entry) or presses Delete. */
    static void select(pn_Main main, String... names) throws Exception {
        JList list = get(main, "lst_Nets");
        List<String> all = names(main);
        int[] idx = new int[names.length];
        for (int i = 0; i < names.length; i++) idx[i] = all.indexOf(names[i]);
        // Only sets the selection; callers click or press Delete themselves.
        run(() -> list.setSelectedIndices(idx));
    }

    static void open(pn_Main main, String name) throws Exception {
        select(main, name);
        // A single click on the selection opens the entry: a folder becomes onAir, and a host
        // shows its properties.
        mouse(get(main, "lst_Nets"), MouseEvent.MOUSE_CLICKED);
    }

    static <T> T shown(Class<T> type) {
        return find(frame.getContentPane(), type);
    }

    /** A VM made without the wizard, as test data: a node file and its element. */
    static File vm(String path, String name, int osId) throws Exception {
        // Holds just the keys pn_Properties.getHTML reads. Without "dev" the Storage section stays
        // empty. "mem" is a Long, the type the wizard stores.
        HashMap<String, Object> map = new HashMap<>();
        map.put("hv", "VBX");
        map.put("os.id", osId);
        map.put("mem", 512L);
        map.put("safe", false);
        map.put("net", new String[]{"nat", null, null, null});
        dir("nodes").mkdirs();
        File f = Others.nextFileAvailable(dir("nodes").getPath());
        // Writes the file and adds the element under the given folder. For example, vm("/Lab",
        // "Web", 0) puts a "Web" element with icon linux.png under Lab.
        assertTrue(Others.saveXML(name, f, map, path, true));
        return f;
    }

    /** Makes a group in the shown folder with the toolbar's "New group" button, typing its name. */
    static void newGroup(String name) throws Exception {
        AbstractButton b = get(find(frame.getContentPane(), pn_ToolBar.class), "btn_NewGroup");
        // Not waited for: the button waits in the modal name dialog.
        SwingUtilities.invokeLater(b::doClick);
        JDialog dialog = null;
        // Polls every 50 ms, up to 200 times (about 10 s), for a showing dialog.
        for (int i = 0; dialog == null && i < 200; i++) {
            Thread.sleep(50);
            dialog = on(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return (JDialog) w; return null; });
        }
        JDialog d = dialog;
        run(() -> {
            find(d.getContentPane(), JTextField.class).setText(name);
            // Types into the dialog's first text field and presses its "OK" button.
            for (AbstractButton ok : findAll(d.getContentPane(), AbstractButton.class)) if ("OK".equals(ok.getText())) ok.doClick();
        });
        // An empty run is queued after the events raised when the dialog closes, so the list and
        // labels are updated before the test reads them.
        run(() -> { });
    }

    /** Goes from the hypervisor step to the summary with Next, letting `features` act on step 2. */
    static pn_Summary toSummary(java.util.function.Consumer<pn_SetFeatures> features) throws Exception {
        // The steps run in order: hypervisor, OS, features, network, summary. OS index 1 makes
        // saveXML pick the windows.png icon.
        click(shown(pn_AddHV.class), "btn_Next");
        JComboBox os = get(shown(pn_AddOS.class), "cmb_OS");
        run(() -> os.setSelectedIndex(1));
        click(shown(pn_AddOS.class), "btn_Next");
        pn_SetFeatures f = shown(pn_SetFeatures.class);
        // The features callback runs on the event thread.
        run(() -> features.accept(f));
        click(f, "btn_Next");
        click(shown(pn_AddNetwork.class), "btn_Next");
        return shown(pn_Summary.class);
    }

    static void set(Object panel, String field, String text) throws Exception {
        JTextField t = get(panel, field);
        run(() -> t.setText(text));
    }

    // ---- jobs ----

    @Test
    void listShowsFolderAndBackForwardMove() throws Exception {
        pn_Main main = openPlugin();
        pn_ToolBar tb = find(frame.getContentPane(), pn_ToolBar.class);
        assertNotNull(tb);
        newGroup("Lab");
        newGroup("Old");
        // A bad or repeated name is refused, with the reason.
        newGroup("9 lives");
        assertEquals("Only alfanumeric and spaces.", main.lbl_Info.getText());
        newGroup("Lab");
        assertEquals("Name exists!", main.lbl_Info.getText());
        assertEquals(List.of("Lab", "Old"), names(main));
        // The name is read back from the saved file, so making a group also saved the tree. A
        // group's element has an empty "type".
        assertEquals("", zentatix.plugin.utils.XML.getRoot("vmcreator", "network").getChild("Old").getAttributeValue("type"));
        vm("/Lab", "Web", 0);
        vm("/", "Db", 2);
        run(main::reloadList);
        // Db was saved after both groups but is listed first.
        assertEquals(List.of("Db", "Lab", "Old"), names(main));
        // Back is disabled until a folder has been opened.
        assertFalse(((JButton) get(tb, "btn_Back")).isEnabled());

        open(main, "Lab");
        assertEquals("/Lab", main.onAir);
        assertEquals(List.of("Web"), names(main));
        click(tb, "btn_Back");
        assertEquals(List.of("Db", "Lab", "Old"), names(main));
        assertTrue(((JButton) get(tb, "btn_Forward")).isEnabled());
        click(tb, "btn_Forward");
        assertEquals(List.of("Web"), names(main));
        // Forward turns off once the newest folder in the history is reached.
        assertFalse(((JButton) get(tb, "btn_Forward")).isEnabled());

        // Opening another folder after going back drops the forward history.
        click(tb, "btn_Back");
        open(main, "Old");
        assertEquals("/Old", main.onAir);
        assertFalse(((JButton) get(tb, "btn_Forward")).isEnabled());
    }

    @Test
    void addHostWizardWritesNodeAndElement() throws Exception {
        pn_Main main = openPlugin();
        click(find(frame.getContentPane(), pn_ToolBar.class), "btn_AddHost");
        pn_Summary sum = toSummary(f -> {
            try {
                ((JTextField) get(f, "txt_mem")).setText("2");
                ((JComboBox) get(f, "cmb_unit")).setSelectedIndex(pn_SetFeatures.GIGA);
                ((JMenuItem) get(f, "mni_IDE")).doClick();
                ((JMenuItem) get(f, "mni_addDVD")).doClick();
                ((JTree) get(f, "tre_Devices")).setSelectionRow(1);
                ((JMenuItem) get(f, "mni_addDVD")).doClick();
                // Second device (slot 1) moves to the third free entry of its combo: slot 3.
                ((JTree) get(f, "tre_Devices")).setSelectionRow(3);
                ((JComboBox) get(shownIn(f), "cmb_Slots")).setSelectedIndex(2);
            } catch (Exception e) {
                // Consumer cannot throw checked reflection exceptions, so they are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });

        // A blank or bad name is refused and nothing is written.
        click(sum, "btn_Finish");
        set(sum, "txt_Name", "9 lives");
        // Also checks the blank name tried just before: neither attempt writes anything.
        click(sum, "btn_Finish");
        assertEquals("Only alfanumeric and spaces.", ((JLabel) get(sum, "lbl_Info")).getText());
        // The folder exists because opening the plug-in makes it.
        assertEquals(0, dir("nodes").list().length);
        assertSame(sum, shown(pn_Summary.class));

        set(sum, "txt_Name", "Web Server");
        click(sum, "btn_Finish");
        // After Finish the main panel and the plug-in toolbar are shown again.
        assertSame(main, shown(pn_Main.class));
        assertSame(main.tb, shown(pn_ToolBar.class));
        assertEquals(List.of("Web Server"), names(main));
        // The element's tag replaces the space in the name, while its "name" attribute keeps "Web
        // Server".
        Element el = net().getChild("Web_Server");
        assertEquals("VBX", el.getAttributeValue("type"));
        assertEquals("windows.png", el.getAttributeValue("icon"));
        HashMap<String, Object> map = Others.getVM(new File(dir("nodes"), el.getAttributeValue("path")));
        // 2 with the GIGA unit is stored as 2048 MB.
        assertEquals(2048L, map.get("mem"));
        assertEquals(1, map.get("os.id"));
        assertArrayEquals(new String[]{"nat", null, null, null}, (String[]) map.get("net"));
        DefaultMutableTreeNode ide = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) ((DefaultTreeModel) map.get("dev")).getRoot()).getChildAt(0);
        assertEquals(3, ((HashMap) ((Object[]) ((DefaultMutableTreeNode) ide.getChildAt(1)).getUserObject())[2]).get("slot"));
    }

    @Test
    void featuresStepFreesSlotsOfARemovedModuleRefusesBadMemoryAndReloads() throws Exception {
        openPlugin();
        click(find(frame.getContentPane(), pn_ToolBar.class), "btn_AddHost");
        click(shown(pn_AddHV.class), "btn_Next");
        JComboBox os = get(shown(pn_AddOS.class), "cmb_OS");
        run(() -> os.setSelectedIndex(1));
        click(shown(pn_AddOS.class), "btn_Next");
        pn_SetFeatures f = shown(pn_SetFeatures.class);
        // A module removed with its device and added again gives its next device slot 0.
        click(f, "mni_IDE");
        click(f, "mni_addDVD");
        // The click removes the module selected after the DVD was added.
        mouse(get(f, "lbl_remModule"), MouseEvent.MOUSE_CLICKED);
        click(f, "mni_IDE");
        click(f, "mni_addDVD");
        DefaultMutableTreeNode ide = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) ((JTree) get(f, "tre_Devices")).getModel().getRoot()).getChildAt(0);
        assertEquals(0, ((HashMap) ((Object[]) ((DefaultMutableTreeNode) ide.getChildAt(0)).getUserObject())[2]).get("slot"));
        // Memory that is not a number keeps the step and says so.
        set(f, "txt_mem", "lots");
        click(f, "btn_Next");
        assertSame(f, shown(pn_SetFeatures.class));
        assertEquals("Bad memory size.", ((JLabel) get(f, "lbl_Info")).getText());
        // Memory 0 is saved, and the step shows it again on the way back.
        set(f, "txt_mem", "0");
        click(f, "btn_Next");
        click(shown(pn_AddNetwork.class), "btn_Previous");
        // A memory size of 0 is accepted and kept in the wizard data.
        assertEquals("0", ((JTextField) get(shown(pn_SetFeatures.class), "txt_mem")).getText());
    }

    static Component shownIn(pn_SetFeatures f) throws Exception {
        // The component held in pn_SetFeatures's private "panel" field, where cmb_Slots is looked
        // up.
        return ((Component) get(f, "panel"));
    }

    @Test
    void propertiesEditRewritesSameFileAndCloseReturns() throws Exception {
        File file = vm("/", "Db", 0);
        pn_Main main = openPlugin();
        pn_ToolBar tb = find(frame.getContentPane(), pn_ToolBar.class);
        open(main, "Db");
        pn_Properties prop = find(main, pn_Properties.class);
        // getHTML prints the stored 512L as "512 MB".
        assertTrue(((JLabel) get(prop, "lbl_Data")).getText().contains("512 MB"));
        assertTrue(((JButton) get(tb, "btn_Edit")).isVisible());

        click(tb, "btn_Edit");
        pn_Summary sum = toSummary(f -> {
            try { ((JTextField) get(f, "txt_mem")).setText("1024"); } catch (Exception e) { throw new RuntimeException(e); }
        });
        // In edit mode the name cannot be changed.
        assertFalse(((JTextField) get(sum, "txt_Name")).isEnabled());
        click(sum, "btn_Finish");
        assertEquals(1024L, Others.getVM(file).get("mem"));
        assertEquals(1, dir("nodes").list().length);
        // One file and one element show the host was rewritten in place rather than added again.
        assertEquals(1, net().getChildren().size());
        // Finishing an edit brings the list back in place of the properties panel.
        assertNull(find(main, pn_Properties.class));

        open(main, "Db");
        assertNotNull(find(main, pn_Properties.class));
        click(tb, "btn_Close");
        assertNull(find(main, pn_Properties.class));
        assertFalse(((JButton) get(tb, "btn_Edit")).isVisible());
        assertTrue(((JButton) get(tb, "btn_AddHost")).isVisible());
    }

    @Test
    void deleteRemovesSelectedElementsAndFilesOnly() throws Exception {
        pn_Main main = openPlugin();
        newGroup("Grp");
        File inGroup = vm("/Grp", "A", 0);
        File b = vm("/", "B", 0);
        File sibling = vm("/", "C", 0);
        run(main::reloadList);
        select(main, "Grp", "B");
        // Releasing Delete on the list removes the selected group and host. The group's element
        // takes the files of every host below it.
        key(get(main, "lst_Nets"), KeyEvent.VK_DELETE);
        assertFalse(inGroup.exists());
        assertFalse(b.exists());
        assertTrue(sibling.exists(), "a sibling of the deleted group keeps its file");
        assertEquals(List.of("C"), names(main));
        assertNotNull(net().getChild("C"));
        boolean note = false;
        for (JLabel l : findAll(frame.getContentPane(), JLabel.class)) {
            // The success message is searched for in any label of the window.
            note |= "Item(s) deleted successfully!".equals(l.getText());
        }
        assertTrue(note);
    }

    @Test
    void favoritesSaveListFilterAddRemove() throws Exception {
        pn_Main main = openPlugin();
        pn_ToolBar tb = find(frame.getContentPane(), pn_ToolBar.class);
        click(tb, "btn_Favorites");
        pn_Favorites fav = find(main, pn_Favorites.class);
        click(tb, "btn_AddHost");
        pn_Summary sum = toSummary(f -> { });
        set(sum, "txt_Name", "Base");
        click(sum, "ccb_Favorite");
        click(sum, "btn_Finish");
        File base = new File(dir("favorites"), "Base.bin");
        assertTrue(base.exists());
        // A second valid favorite, so the filter has something to exclude.
        Files.copy(base.toPath(), new File(dir("favorites"), "Other.bin").toPath());
        // A file that holds no VM is never listed.
        Files.writeString(new File(dir("favorites"), "broken.bin").toPath(), "no map");
        run(fav::reload);
        JList list = get(fav, "lst_Favorites");
        // Only the two map files are listed; broken.bin is left out.
        assertEquals(2, list.getModel().getSize());

        mouse(get(fav, "lbl_Search"), MouseEvent.MOUSE_RELEASED);
        set(fav, "txt_Filter", "BA");
        // "BA" keeps only "Base", so the filter match does not depend on case.
        key(get(fav, "txt_Filter"), KeyEvent.VK_A);
        assertEquals(1, list.getModel().getSize());
        assertEquals("Base", ((Object[]) list.getModel().getElementAt(0))[1]);

        run(() -> list.setSelectedIndex(0));
        set(fav, "txt_Name", "Copy");
        // Enter adds a host from the selected favorite, under the typed name, into the shown
        // folder.
        key(get(fav, "txt_Name"), KeyEvent.VK_ENTER);
        assertEquals(List.of("Base", "Copy"), names(main));
        assertEquals(2, dir("nodes").list().length);

        run(() -> list.setSelectedIndex(0));
        set(fav, "txt_Name", "Copy");
        key(get(fav, "txt_Name"), KeyEvent.VK_ENTER);
        assertEquals("Name exists!", ((JLabel) get(fav, "lbl_Info")).getText());

        // This label removes the selected favorite's file, and the list then starts with "Other".
        mouse(get(fav, "jLabel1"), MouseEvent.MOUSE_CLICKED);
        assertFalse(base.exists());
        assertEquals("Other", ((Object[]) list.getModel().getElementAt(0))[1]);
        // The Favorites button toggles the panel, so a second click hides it.
        click(tb, "btn_Favorites");
        assertNull(find(main, pn_Favorites.class));
    }

    @Test
    void standaloneLauncherShowsList() throws Exception {
        vm("/", "Solo", 3);
        // The launcher opens its own JFrame. Its checked exception is wrapped because Runnable
        // cannot throw one.
        run(() -> { try { Main.main(new String[0]); } catch (IllegalAccessException e) { throw new RuntimeException(e); } });
        // The launcher's window is the showing JFrame other than the shared test frame.
        for (Frame f : Frame.getFrames()) {
            if (f != frame && f.isShowing() && f instanceof JFrame) {
                pn_Main main = find(((JFrame) f).getContentPane(), pn_Main.class);
                assertEquals(List.of("Solo"), names(main));
                run(f::dispose);
                return;
            }
        }
        fail("no launcher window");
    }

    @Test
    void firstOpenOnEmptyHomeMakesFolders() throws Exception {
        // File.delete removes only empty folders; clean has already emptied them.
        for (String d : new String[]{"nodes", "favorites"}) dir(d).delete();
        pn_Main main = openPlugin();
        assertTrue(dir("nodes").isDirectory() && dir("favorites").isDirectory());
        assertEquals(List.of(), names(main));
    }
}
