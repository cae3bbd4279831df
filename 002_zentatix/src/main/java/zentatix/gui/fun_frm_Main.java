/*
 * Builds the main window: a header with the Plug-ins button and a note label, a toolbar slot, and
 * a content area that shows one panel at a time. The plug-in list itself is one of those panels.
 * Each line of the plugin list file becomes a clickable row that creates its panel class, and
 * optionally a toolbar class, by reflection. GUI.setFrame publishes this window, so calls that
 * plug-ins make through GUI reach the public load, toolbar and note methods here. unLoadPlugin
 * returns to the list and hides the toolbar.
 */
package zentatix.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import zentatix.plugin.Intercom.GUI;
import zentatix.templates.pn_PluginTemplate;
import zentatix.util.config.Configuration;
import zentatix.util.config.pn_Config;

/**
 * The main window: the plug-in list, the toolbar slot of the shown plug-in and its content area.
 */
public class fun_frm_Main extends javax.swing.JFrame {

    /** The plug-in list, one "Title=main panel class[,toolbar class]" line a plug-in. */
    public static final String PLUGIN_LIST = "pluginlist";

    /**
     * This one-shot timer clears lbl_Info five seconds after the last note.
     */
    private Timer tmr_Info;

    public fun_frm_Main() {
        initComponents();
        // The frame is published only after the components exist, so GUI calls made while rows are
        // built find them ready.
        GUI.setFrame(this);
        loadPluginList();
        // The constructor ends on the plug-in list with the toolbar empty and hidden.
        unLoadPlugin();
    }

    private void initComponents() {
        pn_Background = new JPanel(new BorderLayout());
        pn_Top = new JPanel(new BorderLayout());
        pn_Header = new JPanel(new BorderLayout());
        btn_Home = new JButton();
        lbl_Info = new JLabel();
        pn_ToolBar = new JPanel(new BorderLayout());
        pn_Center = new JPanel(new BorderLayout());
        // pn_Content has no layout manager. Its child is sized by the resize listener below and by
        // loadPlugin.
        pn_Content = new JPanel(null);
        pn_List = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Zentatix");
        setMinimumSize(new Dimension(800, 560));

        pn_Background.setBackground(new Color(51, 51, 51));
        pn_Top.setOpaque(false);
        pn_Header.setOpaque(false);
        pn_ToolBar.setOpaque(false);
        pn_Center.setOpaque(false);
        pn_Content.setOpaque(false);
        pn_List.setOpaque(false);
        pn_List.setLayout(new BoxLayout(pn_List, BoxLayout.Y_AXIS));

        btn_Home.setText("Plug-ins");
        btn_Home.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_HomeActionPerformed(evt);
            }
        });

        lbl_Info.setForeground(new Color(204, 204, 204));
        lbl_Info.setText(" ");
        tmr_Info = new Timer(5000, (ActionEvent evt) -> lbl_Info.setText(" "));
        tmr_Info.setRepeats(false);

        pn_Header.add(btn_Home, BorderLayout.WEST);
        pn_Header.add(lbl_Info, BorderLayout.CENTER);
        pn_Top.add(pn_Header, BorderLayout.NORTH);
        pn_Top.add(pn_ToolBar, BorderLayout.CENTER);

        // The content area has no layout manager: its one child is sized to it by hand.
        pn_Content.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                for (Component c : pn_Content.getComponents()) {
                    // Each child is stretched to fill the area. Only one child is ever present,
                    // because loadPlugin removes all others first.
                    c.setBounds(0, 0, pn_Content.getWidth(), pn_Content.getHeight());
                }
            }
        });
        pn_Center.add(pn_Content, BorderLayout.CENTER);

        pn_Background.add(pn_Top, BorderLayout.NORTH);
        pn_Background.add(pn_Center, BorderLayout.CENTER);
        setContentPane(pn_Background);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * One row a line of the plug-in list, then the Preferences row.
     */
    private void loadPluginList() {
        // startDir is joined to the file name with no separator, so it must end with one for this
        // to read the same file that Main copies.
        try (BufferedReader br = new BufferedReader(new FileReader(Configuration.startDir + PLUGIN_LIST))) {
            String line;
            while ((line = br.readLine()) != null) {
                int eq = line.indexOf('=');
                // indexOf gives -1 when a line has no equals sign and 0 when the title is empty,
                // and both lines are skipped. For example, Machines=a.B,a.C gives the title
                // Machines and the classes [a.B, a.C].
                if (eq < 1) continue;
                final String[] classes = line.substring(eq + 1).trim().split(",");
                addRow(line.substring(0, eq).trim(), () -> loadPlugin(classes));
            }
        } catch (IOException ex) {
            // After a read error, only the rows read so far stay, and the Preferences row is still
            // added below.
            zentatix.util.Error.console("fun_frm_Main.loadPluginList", ex.getMessage());
        }
        addRow("Preferences", () -> loadPlugin(new pn_Config(this)));
    }

    private void addRow(String title, Runnable action) {
        pn_PluginTemplate row = new pn_PluginTemplate();
        row.lbl_Plugin.setText(title);
        // Under the vertical BoxLayout, this lets a row widen freely but caps its height at 50.
        row.setMaximumSize(new Dimension(Short.MAX_VALUE, 50));
        row.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                action.run();
            }
        });
        pn_List.add(row);
    }

    /**
     * Creates the plug-in's panel, then its toolbar by the constructor that takes the panel. Any
     * failure shows the crash screen with the message.
     */
    private void loadPlugin(String[] classes) {
        try {
            // The first class needs a no-argument constructor, and it must produce a JPanel.
            // Otherwise the cast or the reflection throws, and the catch shows the error panel
            // instead.
            JPanel panel = (JPanel) Class.forName(classes[0].trim()).getDeclaredConstructor().newInstance();
            loadPlugin(panel);
            if (classes.length > 1) {
                // Every public constructor with exactly one parameter whose type accepts the panel
                // is used, and each one replaces the toolbar. With no match, the toolbar stays as
                // it was: emptied and hidden when the list was showing.
                for (Constructor<?> c : Class.forName(classes[1].trim()).getConstructors()) {
                    if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(panel)) {
                        loadToolBar((JPanel) c.newInstance(panel));
                        visibleToolBar();
                    }
                }
            }
        } catch (Throwable ex) {
            // The constructor's own exception is unwrapped, so the message names what the plug-in
            // threw. Catching Throwable also covers linkage errors from a missing class.
            Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
            // The toolbar is cleared first, because a plug-in panel that already loaded is
            // replaced by the error panel and its toolbar would no longer apply.
            unLoadToolBar();
            loadPlugin(new ErrorLoading(cause.toString()));
        }
    }

    public void loadPlugin(JPanel panel) {
        pn_Content.removeAll();
        // Bounds are set here because the resize listener fires only on later resizes.
        panel.setBounds(0, 0, pn_Content.getWidth(), pn_Content.getHeight());
        pn_Content.add(panel);
        updateUI();
    }

    public void loadToolBar(JPanel toolBar) {
        // A new toolbar replaces the old one; toolbars are never stacked. Visibility is separate
        // and set by visibleToolBar.
        pn_ToolBar.removeAll();
        pn_ToolBar.add(toolBar, BorderLayout.CENTER);
        updateUI();
    }

    public void unLoadToolBar() {
        pn_ToolBar.removeAll();
        updateUI();
    }

    public void visibleToolBar() {
        pn_ToolBar.setVisible(true);
        updateUI();
    }

    public void invisibleToolBar() {
        pn_ToolBar.setVisible(false);
        updateUI();
    }

    private void btn_HomeActionPerformed(ActionEvent evt) {
        unLoadPlugin();
    }

    /** Back to the plug-in list. */
    public void unLoadPlugin() {
        // Clearing and hiding the toolbar before showing the list leaves no toolbar of the
        // previous plug-in behind.
        unLoadToolBar();
        invisibleToolBar();
        loadPlugin(pn_List);
    }

    /** A short note that stays a few seconds, whatever panel shows. */
    public void launchInfo(String info) {
        lbl_Info.setText(info);
        // restart gives each new note a full five seconds rather than the rest of an earlier
        // note's time.
        tmr_Info.restart();
    }

    public void updateUI() {
        // The whole window is revalidated and repainted after components are added or removed, so
        // the change is laid out and drawn.
        pn_Background.revalidate();
        pn_Background.repaint();
    }

    private JButton btn_Home;
    private JLabel lbl_Info;
    private JPanel pn_Background;
    private JPanel pn_Center;
    private JPanel pn_Content;
    private JPanel pn_Header;
    private JPanel pn_List;
    private JPanel pn_ToolBar;
    private JPanel pn_Top;
}
