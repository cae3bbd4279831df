/*
 * Starts the whole program once through Main.main, waits for its splash window and then its main
 * frame, and drives the core as a user would: reading plugin rows, clicking them, pressing buttons
 * and checking the labels on screen. Every Swing action goes through onEdt, which runs it on the
 * event thread and rethrows its exception on the test thread; waitFor polls such calls until a
 * window appears. All tests share one frame and one home folder, so a test that changes the plugin
 * list, the skins folder or the GUI frame puts it back before it ends.
 */
package zentatix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zentatix.gui.fun_frm_Main;
import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.utils.XML;
import zentatix.plugin.utils.pn_Info;
import zentatix.templates.pn_PluginTemplate;
import zentatix.util.config.Configuration;

/** The core's jobs, run from the program's start as a user would. */
public class CoreTest {

    /**
     * Set once by start and used by every test.
     */
    static fun_frm_Main frame;

    @BeforeAll
    static void start() throws Exception {
        // Only when no home is set, the program's home becomes a new temporary folder, where
        // preferences, the plugin list and saved trees are then read and written.
        if (System.getProperty("zentatix.home") == null)
            System.setProperty("zentatix.home", Files.createTempDirectory("zhome").toString());
        Main.main(new String[0]);
        // The splash is looked for among top-level windows only; waitFor retries up to 100 times,
        // 100 ms apart, so about ten seconds.
        Splash splash = waitFor(() -> find(Window.getWindows(), Splash.class));
        assertTrue(texts(splash).contains("Version: 0.01dev"));
        // The probe returns null until the frame both exists and is showing, which keeps waitFor
        // polling.
        frame = waitFor(() -> { fun_frm_Main f = find(Window.getWindows(), fun_frm_Main.class);
            return f != null && f.isShowing() ? f : null; });
    }

    @Test
    void startListsPluginsAndPreferences() throws Exception {
        // Unloading any open plugin first makes the row list visible; rows are read in
        // component-tree order.
        onEdt(() -> { frame.unLoadPlugin(); return null; });
        List<String> rows = new ArrayList<>();
        for (pn_PluginTemplate row : all(frame, pn_PluginTemplate.class)) rows.add(row.lbl_Plugin.getText());
        assertEquals(List.of("Server Manager", "VM Creator", "Deployer", "Preferences"), rows);
    }

    @Test
    void pluginThatCannotLoadShowsCrashScreen() throws Exception {
        // The plugin list is replaced by one entry naming a class that does not exist, a new frame
        // is built, and the old content is written back before the click, so the new frame took
        // its rows from the replaced file and other tests see the real list.
        File list = new File(Configuration.startDir, fun_frm_Main.PLUGIN_LIST);
        String before = Files.readString(list.toPath());
        Files.writeString(list.toPath(), "Broken=no.such.Panel\n");
        fun_frm_Main other = onEdt(() -> { fun_frm_Main f = new fun_frm_Main(); f.setVisible(true); return f; });
        Files.writeString(list.toPath(), before);
        onEdt(() -> { click(row(other, "Broken")); return null; });
        List<String> shown = texts(other);
        assertTrue(shown.contains("We Crashed!"));
        assertTrue(shown.stream().anyMatch(t -> t.contains("ClassNotFoundException: no.such.Panel")), shown.toString());
        // GUI.setFrame(frame) makes later GUI calls act on the shared frame again after the second
        // frame is gone.
        onEdt(() -> { other.dispose(); GUI.setFrame(frame); return null; });
    }

    @Test
    void preferencesSaveAndCancel() throws Exception {
        File prefs = new File(Configuration.startDir, "preferences");
        // With the file gone beforehand, its absence after Cancel shows Cancel wrote nothing.
        prefs.delete();
        onEdt(() -> { frame.unLoadPlugin(); click(row(frame, "Preferences")); button(frame, "Cancel").doClick(); return null; });
        assertFalse(prefs.exists());
        assertNotNull(row(frame, "Preferences"));
        onEdt(() -> { click(row(frame, "Preferences")); button(frame, "Save").doClick(); return null; });
        // Saving the defaults writes two key=value lines, language before skin.
        assertEquals(List.of("i18n=English", "skin=Default"), Files.readAllLines(prefs.toPath()));
        assertTrue(texts(frame).contains("Preferences have been saved!"));
        assertNotNull(row(frame, "Preferences"));
        // With no skin folder Preferences still opens, and Save keeps the language alone.
        File skins = new File(Configuration.startDir, "skins"), moved = new File(Configuration.startDir, "skins.off");
        // The folder is renamed rather than deleted so it can be moved back right after the Save.
        assertTrue(skins.renameTo(moved));
        onEdt(() -> { click(row(frame, "Preferences")); button(frame, "Save").doClick(); return null; });
        assertTrue(moved.renameTo(skins));
        assertEquals(List.of("i18n=English"), Files.readAllLines(prefs.toPath()));
    }

    @Test
    void guiServicesDriveContentAndToolBar() throws Exception {
        JPanel plugin = new JPanel(), toolBar = new JPanel();
        onEdt(() -> { GUI.loadPlugin(plugin); GUI.loadToolBar(toolBar); GUI.visibleToolBar(); return null; });
        assertTrue(plugin.getParent().getParent().getParent() instanceof JPanel);
        assertTrue(plugin.getWidth() > 0 && toolBar.isShowing());
        onEdt(() -> { GUI.invisibleToolBar(); return null; });
        assertFalse(toolBar.isShowing());
        onEdt(() -> { GUI.visibleToolBar(); GUI.unLoadToolBar(); return null; });
        assertNull(toolBar.getParent());
        // The container the plugin was loaded into; pn_Info swaps the plugin out of it.
        JPanel container = (JPanel) plugin.getParent();
        // pn_Info.Load takes the plugin out of the container and shows the message there; pressing
        // OK puts the plugin back into the same container.
        onEdt(() -> { pn_Info.Load(container, plugin, "Oops", "first<p>second", 3); return null; });
        assertNull(plugin.getParent());
        assertTrue(texts(container).contains("Oops"));
        onEdt(() -> { button(container, "OK").doClick(); return null; });
        assertSame(container, plugin.getParent());
    }

    @Test
    void odrAndXmlTrees() {
        String pluginDir = (String) ODR.getValue("$PLUGINDIR");
        // The plugin folder is startDir with "plugins" appended by plain concatenation.
        assertEquals(Configuration.startDir + "plugins", pluginDir);
        Element live = (Element) ODR.getValue("test.tree");
        // Each lookup returns the same Element, so content added to live is seen by later lookups.
        assertSame(live, ODR.getValue("test.tree"));

        assertTrue(XML.isCorrectName("Web Server 2"));
        // A name starting with a digit, containing a slash, blank or empty is rejected, and
        // adaptName returns null for each.
        for (String bad : new String[] {"2web", "a/b", " ", ""}) {
            assertFalse(XML.isCorrectName(bad), bad);
            assertNull(XML.adaptName(bad), bad);
        }
        String name = XML.adaptName("Web Server 2");
        // adaptName leaves its own result unchanged.
        assertEquals(name, XML.adaptName(name));

        Element group = new Element("grp");
        group.addContent(new Element(name).setAttribute("type", "server"));
        live.addContent(group);
        assertSame(live, XML.getElementOnPath("/", live));
        assertEquals("server", XML.getElementOnPath("/grp/" + name, live).getAttributeValue("type"));
        assertNull(XML.getElementOnPath("/nope/x", live));
        // Save writes live to disk and getRoot reads it back, so after RemoveElement changes only
        // live, the saved copy still holds the element.
        assertTrue(XML.Save("test", "tree", live));
        assertNotNull(XML.getElementOnPath("/grp/" + name, XML.getRoot("test", "tree")));
        XML.RemoveElement("/grp", live, name);
        assertNull(XML.getElementOnPath("/grp/" + name, live));
        assertNotNull(XML.getElementOnPath("/grp/" + name, XML.getRoot("test", "tree")));
        // A tree never saved gives an empty root, not null.
        assertEquals(0, XML.getRoot("test", "missing").getChildren().size());
    }

    // --- helpers: walk the real component tree as a user's eye would

    static <T> T onEdt(Callable<T> task) throws Exception {
        // invokeAndWait neither returns a value nor passes on a checked exception, so both are
        // carried out of the event thread in these references.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(task.call()); } catch (Exception e) { error.set(e); }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /**
     * A null result means not yet; after 100 tries it fails with AssertionError.
     */
    static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T t = onEdt(probe);
            if (t != null) return t;
            Thread.sleep(100);
        }
        throw new AssertionError("never appeared");
    }

    static <T> T find(Component[] roots, Class<T> type) {
        // Only the given array is searched, not the children of its entries.
        for (Component c : roots) if (type.isInstance(c)) return type.cast(c);
        return null;
    }

    /**
     * Depth-first, each component listed before its children.
     */
    static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents()) found.addAll(all(c, type));
        return found;
    }

    static List<String> texts(Component root) {
        List<String> t = new ArrayList<>();
        // Labels that are not showing are skipped, so text on hidden panels never matches.
        for (JLabel l : all(root, JLabel.class)) if (l.isShowing()) t.add(l.getText());
        return t;
    }

    static pn_PluginTemplate row(Component root, String title) {
        for (pn_PluginTemplate r : all(root, pn_PluginTemplate.class))
            if (r.isShowing() && r.lbl_Plugin.getText().equals(title)) return r;
        return null;
    }

    static AbstractButton button(Component root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class))
            if (b.isShowing() && text.equals(b.getText())) return b;
        // Unlike row, it fails at once when no showing button has this text.
        throw new AssertionError("no button " + text);
    }

    static void click(Component c) {
        // A single click at (5,5) with no modifiers, handed straight to the component's listeners.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
    }
}
