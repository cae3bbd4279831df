package zentatix.plugin.servermanager.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import org.jdom.Element;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.servermanager.Config;
import zentatix.plugin.servermanager.classmod.pn_Icon;
import zentatix.plugin.servermanager.gui.actions.pn_AddGroup;
import zentatix.plugin.servermanager.gui.actions.pn_AddServer;
import zentatix.plugin.servermanager.gui.actions.pn_Wizard;
import zentatix.plugin.servermanager.gui.infoserver.pn_Hvs;
import zentatix.plugin.utils.XML;

/**
 * Main panel of the plug-in: the groups and servers of the current group of the servers tree
 * ($PLUGINDIR/servermanager/servers.xml), shown as icons. A double click opens a group or a server.
 */
public class pn_Main extends AbstractPanel {

    /**
     * Path of the shown group in the servers tree, as XML.getElementOnPath reads it.
     */
    private String onAir = "/";
    private DefaultListModel model = new DefaultListModel();

    private JLabel lbl_Path;
    private JList lst_Nodes;
    private JScrollPane scp_Nodes;

    public pn_Main() {
        // The plug-in folder must exist before pn_Config writes its file into it.
        checkPaths();
        Config.loadConfig();
        initComponents();
        scp_Nodes.getViewport().setOpaque(false);
        fillNodes();
    }

    private void initComponents() {

        lbl_Path = new JLabel();
        scp_Nodes = new JScrollPane();
        lst_Nodes = new JList();

        setOpaque(false);

        lbl_Path.setFont(new Font("Dialog", Font.BOLD, 14));
        lbl_Path.setForeground(new Color(204, 204, 204));
        lbl_Path.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/home22.png"))); // NOI18N

        scp_Nodes.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        scp_Nodes.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        scp_Nodes.setOpaque(false);

        lst_Nodes.setModel(model);
        lst_Nodes.setCellRenderer(new pn_Node());
        // Icons fill each row and wrap to the next one.
        lst_Nodes.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        lst_Nodes.setVisibleRowCount(-1);
        lst_Nodes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lst_Nodes.setOpaque(false);
        lst_Nodes.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lst_Nodes.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lst_NodesMouseClicked(evt);
            }
        });
        scp_Nodes.setViewportView(lst_Nodes);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Path, GroupLayout.DEFAULT_SIZE, 445, Short.MAX_VALUE)
                    .addComponent(scp_Nodes, GroupLayout.DEFAULT_SIZE, 445, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Path)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scp_Nodes, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    private void lst_NodesMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() < 2) return;
        Element node = (Element) lst_Nodes.getSelectedValue();
        if (node == null) return;
        // A group has an empty type; the element name is already adapted, so goTo takes it as is.
        if (node.getAttributeValue("type", "").isEmpty()) {
            goTo(node.getName());
        } else {
            openServer(node);
        }
    }

    /**
     * The server's view takes the place of this panel; the toolbar stays, and "Go to root" comes
     * back.
     */
    private void openServer(Element server) {
        pn_Hvs hvs = new pn_Hvs(server.getAttributeValue("address"), server.getAttributeValue("port"));
        // Shown first: its error messages are loaded into its parent.
        GUI.loadPlugin(hvs);
        hvs.loadData();
    }

    private Element getRoot() {
        return (Element) ODR.getValue(Config.PluginName + "." + Config.servers);
    }

    private Element getCurrent() {
        return XML.getElementOnPath(onAir, getRoot());
    }

    private boolean save() {
        return XML.Save(Config.PluginName, Config.servers, getRoot());
    }

    /**
     * Refills the icons with the children of the shown group, groups first, each sorted by name.
     */
    private void fillNodes() {
        lbl_Path.setText(onAir);
        model.removeAllElements();
        TreeMap<String, Element> tm = new TreeMap<String, Element>();
        List children = getCurrent().getChildren();
        for (Object child : children) {
            Element el = (Element) child;
            tm.put((el.getAttributeValue("type", "").isEmpty() ? "0" : "1") + el.getName(), el);
        }
        for (Element el : tm.values()) {
            model.addElement(el);
        }
    }

    private void checkPaths() {
        File file = new File((String) ODR.getValue("$PLUGINDIR") + File.separator + Config.PluginName);
        if ((!file.exists()) && (!file.mkdirs())) {
            zentatix.util.Error.console("servermanager", "I couldn't make the plug-in directory " + file);
        }
    }

    public void loadConfig() {
        GUI.invisibleToolBar();
        GUI.loadPlugin(new pn_Config(this));
    }

    public void loadAddGroup() {
        pn_AddGroup addGroup = new pn_AddGroup(this);
        GUI.loadPlugin(addGroup);
        addGroup.setFocus();
    }

    public void loadAddServer() {
        GUI.loadPlugin(new pn_AddServer(this));
    }

    public void loadWizard() {
        GUI.invisibleToolBar();
        GUI.loadPlugin(new pn_Wizard(this));
    }

    /**
     * Removes the selected group (with all it holds) or server from the shown group and saves.
     */
    public void delSelectedNode() {
        Element node = (Element) lst_Nodes.getSelectedValue();
        if (node == null) {
            GUI.launchInfo("Select a group or a server first.");
            return;
        }
        XML.RemoveElement(onAir, getRoot(), node.getName());
        if (save()) {
            GUI.launchInfo("Item deleted successfully!");
        }
        fillNodes();
    }

    /**
     * Shows the root group, also when a server's view took this panel's place.
     */
    public void goToRoot() {
        onAir = "/";
        fillNodes();
        GUI.loadPlugin(this);
        GUI.visibleToolBar();
    }

    /**
     * Opens the child group of the shown group with that name.
     */
    public void goTo(String group) {
        String name = XML.adaptName(group);
        if (name == null || getCurrent().getChild(name) == null) return;
        onAir = onAir.endsWith("/") ? onAir + name : onAir + "/" + name;
        fillNodes();
    }

    /**
     * True when the shown group holds a group or server of that name (display or element name).
     */
    public boolean childExists(String name) {
        String xmlName = XML.adaptName(name);
        return xmlName != null && getCurrent().getChild(xmlName) != null;
    }

    public boolean addGroup(String name) {
        // The scan's Save adds its group and opens it; when Save is pressed again for the rows
        // left, the group is already the shown one.
        if (!onAir.equals("/") && getCurrent().getName().equals(XML.adaptName(name))) return true;
        if (newNode(name, "") == null) return false;
        fillNodes();
        return save();
    }

    public boolean addServer(String name, String address, int port) {
        Element server = newNode(name, "server");
        if (server == null) return false;
        server.setAttribute("address", address.trim());
        server.setAttribute("port", String.valueOf(port));
        fillNodes();
        return save();
    }

    /**
     * Adds a child to the shown group; null when the name is invalid or taken.
     */
    private Element newNode(String name, String type) {
        String xmlName = XML.adaptName(name);
        if (xmlName == null || childExists(xmlName)) return null;
        Element node = new Element(xmlName);
        node.setAttribute("name", name.trim());
        node.setAttribute("type", type);
        getCurrent().addContent(node);
        return node;
    }

    /**
     * Icon of a group or a server in the list; the rounded highlight marks the selected one.
     */
    private class pn_Node extends pn_Icon implements ListCellRenderer {

        private ImageIcon groupIcon = new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/folder.png"));
        private ImageIcon serverIcon = new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/server.png"));

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Element node = (Element) value;
            lbl_Icon.setIcon(node.getAttributeValue("type", "").isEmpty() ? groupIcon : serverIcon);
            lbl_Text.setText(node.getAttributeValue("name"));
            lbl_Text.setForeground(isSelected ? Color.BLACK : new Color(204, 204, 204));
            selected = isSelected;
            return this;
        }
    }
}
