/*
 * Builds the first wizard step, where the user picks a project subtree and a target subtree from
 * two XML files read by XML.getRoot with locations from Config. Each file becomes a tree model:
 * untyped elements are recursed into as groups, and typed ones become leaves. Each node carries a
 * string array of tag name, name attribute, type and icon. On Next, the selected node in each tree
 * is turned into a slash path of tag names and looked up in a freshly read root; the whole root is
 * used when nothing is selected. Both resulting elements go to a pn_Checker.
 */
package zentatix.plugin.deployer.gui;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.Config;
import zentatix.plugin.deployer.gui.classmod.I_Panels;
import zentatix.plugin.deployer.gui.classmod.pn_TreeCellRenderer;
import zentatix.plugin.utils.XML;

import org.jdom.Element;

public class pn_Targets extends AbstractPanel implements I_Panels {

    /**
     * Placeholder models with an empty root. The trees are bound to these model objects in
     * initComponents, and loadProjects and loadTargets later swap in the real roots with setRoot,
     * which the bound trees then display.
     */
    private DefaultTreeModel tm_Projects = new DefaultTreeModel(new DefaultMutableTreeNode(null));
    private DefaultTreeModel tm_Servers = new DefaultTreeModel(new DefaultMutableTreeNode(null));

    /**
     * initComponents runs first so the trees are already attached to the models when their roots
     * are replaced.
     */
    public pn_Targets() {
        initComponents();
        loadProjects();
        loadTargets();
    }

    private JLabel Title;
    private JButton btn_Next;
    private JPanel jPanel1;
    private JLabel lbl_Projects;
    private JLabel lbl_Targets;
    private JScrollPane spn_Projects;
    private JScrollPane spn_Targets;
    private JTree tre_Projects;
    private JTree tre_Targets;

    private void initComponents() {

        lbl_Projects = new JLabel();
        lbl_Targets = new JLabel();
        spn_Projects = new JScrollPane();
        tre_Projects = new JTree();
        spn_Targets = new JScrollPane();
        tre_Targets = new JTree();
        Title = new JLabel();
        jPanel1 = new JPanel();
        btn_Next = new JButton();

        setOpaque(false);

        lbl_Projects.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18)); // NOI18N
        lbl_Projects.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Projects.setText("Projects:");

        lbl_Targets.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18)); // NOI18N
        lbl_Targets.setForeground(new java.awt.Color(204, 204, 204));
        lbl_Targets.setText("Targets:");

        spn_Projects.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Projects.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Projects.setOpaque(false);

        tre_Projects.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tre_Projects.setModel(tm_Projects);
        tre_Projects.setCellRenderer(new pn_TreeCellRenderer());
        tre_Projects.setOpaque(false);
        // The root node holds a null user object and is hidden, so its children appear as the top
        // visible rows.
        tre_Projects.setRootVisible(false);
        spn_Projects.setViewportView(tre_Projects);
        // Single selection makes getSelectionPath in getTreeElement describe the one chosen node.
        tre_Projects.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        spn_Targets.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Targets.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Targets.setOpaque(false);

        tre_Targets.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tre_Targets.setModel(tm_Servers);
        tre_Targets.setCellRenderer(new pn_TreeCellRenderer());
        tre_Targets.setOpaque(false);
        tre_Targets.setRootVisible(false);
        spn_Targets.setViewportView(tre_Targets);
        tre_Targets.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        

        Title.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 28)); // NOI18N
        Title.setForeground(new java.awt.Color(204, 204, 204));
        Title.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/selection48.png"))); // NOI18N
        Title.setText("Select");

        jPanel1.setOpaque(false);

        btn_Next.setBackground(new java.awt.Color(0, 0, 0));
        btn_Next.setForeground(new java.awt.Color(204, 204, 204));
        btn_Next.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/next22.png"))); // NOI18N
        btn_Next.setText("Next");
        btn_Next.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_Next.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_NextActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // A leading gap of at least 442 pixels, free to grow, right-aligns the Next button.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap(442, Short.MAX_VALUE).addComponent(btn_Next).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(btn_Next).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(Title, GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(spn_Projects, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(spn_Targets, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(lbl_Projects, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lbl_Targets, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)).addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // The Targets pane has minimum and preferred height 0, so the Projects pane (preferred
        // 193) sets the row height and both stretch together.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(Title, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lbl_Targets).addComponent(lbl_Projects)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(spn_Targets, 0, 0, Short.MAX_VALUE).addComponent(spn_Projects, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        // The viewports are made transparent too, so the panel background shows through behind the
        // trees.
        spn_Projects.getViewport().setOpaque(false);
        spn_Targets.getViewport().setOpaque(false);

    }

    private void btn_NextActionPerformed(java.awt.event.ActionEvent evt) {
        goNext();
    }

    private void loadProjects() {
        // The file's root element is not added as a node; only its children go under a fresh node
        // with a null user object.
        Element root = XML.getRoot(Config.VMdir, Config.VMdata);
        tm_Projects.setRoot(addRecursiveElements(root, new DefaultMutableTreeNode(null)));
        
    }

    private void loadTargets() {
        Element root = XML.getRoot(Config.SMdir, Config.SMdata);
        tm_Servers.setRoot(addRecursiveElements(root, new DefaultMutableTreeNode(null)));
    }

    // Untyped children (groups) are added first, then typed ones; each set sorted by name.
    private DefaultMutableTreeNode addRecursiveElements(Element root, DefaultMutableTreeNode rootnode) {

        // Keys are name attributes, so each batch comes out sorted by name. Two siblings with the
        // same name leave only the later one in the tree.
        TreeMap<String, DefaultMutableTreeNode> tm = new TreeMap<String, DefaultMutableTreeNode>();
        List children = root.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            // Each child is expected to carry a type attribute. An empty value marks a group,
            // whose subtree is built by recursion before its node is stored.
            if (child.getAttributeValue("type").isEmpty()) {
                // Groups get an empty type and a null icon. Index 0 holds the element tag name,
                // which getXMLName later uses to rebuild paths.
                String[] data = {child.getName(), child.getAttributeValue("name"), "", null};
                DefaultMutableTreeNode node = addRecursiveElements(child, new DefaultMutableTreeNode(data));
                tm.put(child.getAttributeValue("name"), node);
            }
        }
        Iterator it = tm.keySet().iterator();
        while (it.hasNext()) {
            rootnode.add(tm.get((String) it.next()));
        }

        // Emptied so the groups already added are not added again in the typed pass.
        tm.clear();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            // Typed children become leaves, and their own children are never visited.
            if (!child.getAttributeValue("type").isEmpty()) {
                String[] data = {child.getName(), child.getAttributeValue("name"), child.getAttributeValue("type"), child.getAttributeValue("icon")};
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);
                tm.put(child.getAttributeValue("name"), node);
            }
        }
        it = tm.keySet().iterator();
        while (it.hasNext()) {
            rootnode.add(tm.get((String) it.next()));
        }

        return rootnode;
    }

    /**
     * Example: selecting a leaf inside one group yields the nodes root, group and leaf. The root
     * adds nothing, giving a path such as /groupTag/leafTag, built from the tag names in data[0]
     * rather than the name attributes.
     */
    private Element getTreeElement(Element root, JTree tree) {
        if (tree.getSelectionCount() == 0) {
            return root;
        } else {

            Object[] nodes = tree.getSelectionPath().getPath();
            String path = "";
            for (int i = 0; i < nodes.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[i];
                path = path + getXMLName(node);
            }
            // Only a path made of the hidden root alone can be empty; "/" is used for it instead.
            if (path.isEmpty()) {
                path = "/";
            }
            return XML.getElementOnPath(path, root);
        }
    }

    private String getXMLName(DefaultMutableTreeNode node) {
        // The tree root was built with a null user object, so it adds no path segment.
        if(node.getUserObject() == null){
            return "";
        }
        String[] data = (String[]) node.getUserObject();
        // data[0] is the element tag name stored by addRecursiveElements.
        return "/" + data[0];

    }

    public void goNext() {

        // Both XML files are read again here, not taken from the trees, and each selection is
        // looked up in the newly read root.
        Element projectNode = getTreeElement(XML.getRoot(Config.VMdir, Config.VMdata), tre_Projects);
        Element targetNode = getTreeElement(XML.getRoot(Config.SMdir, Config.SMdata), tre_Targets);

        // This panel becomes the checker's previous step. The checker is loaded into GUI before
        // start is called.
        pn_Checker checker = new pn_Checker(projectNode, targetNode, this);
        GUI.loadPlugin(checker);
        checker.start();
    }

    public void goPrevious() {
        // As the first step, this panel has no earlier step and rejects the call.
        throw new UnsupportedOperationException("Not supported.");
    }
}
