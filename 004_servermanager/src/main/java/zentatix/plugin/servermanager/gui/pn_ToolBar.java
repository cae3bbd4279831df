/*
 * Shows a row of six icon labels that act as toolbar buttons. Each click calls one method of the
 * main panel: go to root, wizard, add group, add server, remove the selected node, or
 * configuration. The panel keeps no state beyond that reference, and every action is carried out
 * by pn_Main.
 */
package zentatix.plugin.servermanager.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class pn_ToolBar extends JPanel {

    /**
     * Target of every click handler; it is set before the components are built.
     */
    private pn_Main main;

    private JLabel lbl_Config;
    private JLabel lbl_Remove;
    private JLabel lbl_addGroup;
    private JLabel lbl_addServer;
    private JLabel lbl_toRoot;
    private JLabel lbl_wizard;
    private JToolBar tb_Actions;
    
    public pn_ToolBar(pn_Main panel) {
        main=panel;
        initComponents();
    }


    /**
     * Builds each label, wires its click handler and adds it to the toolbar. The order of the add
     * calls is the left-to-right order on screen.
     */
    private void initComponents() {

        tb_Actions = new JToolBar();
        lbl_toRoot=new JLabel();
        lbl_wizard= new JLabel();
        lbl_addGroup = new JLabel();
        lbl_addServer = new JLabel();
        lbl_Remove = new JLabel();
        lbl_Config = new JLabel();

        setOpaque(false);

        // Borderless, fixed in place and transparent, like the panel itself, so the toolbar blends
        // into whatever background the parent paints.
        tb_Actions.setBorder(null);
        tb_Actions.setFloatable(false);
        tb_Actions.setBorderPainted(false);
        tb_Actions.setOpaque(false);
        
        lbl_toRoot.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/toRoot.png"))); // NOI18N
        // Only this label carries a tooltip; the others show just their icon.
        lbl_toRoot.setToolTipText("Go to root");
        lbl_toRoot.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_toRoot.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_toRootMouseClicked(evt);
            }
        });
        // Adding each label right after configuring it fixes its position in the row, so moving an
        // add call reorders the buttons.
        tb_Actions.add(lbl_toRoot);
        lbl_wizard.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/wizard.png"))); // NOI18N
        lbl_wizard.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_wizard.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_wizardMouseClicked(evt);
            }
        });
        tb_Actions.add(lbl_wizard);

        lbl_addGroup.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/folder-new.png"))); // NOI18N
        lbl_addGroup.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_addGroup.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_addGroupMouseClicked(evt);
            }
        });
        tb_Actions.add(lbl_addGroup);

        lbl_addServer.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/add-server.png"))); // NOI18N
        lbl_addServer.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_addServer.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_addServerMouseClicked(evt);
            }
        });
        tb_Actions.add(lbl_addServer);

        lbl_Remove.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/remove.png"))); // NOI18N
        lbl_Remove.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_Remove.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_RemoveMouseClicked(evt);
            }
        });
        tb_Actions.add(lbl_Remove);

        lbl_Config.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/configure.png"))); // NOI18N
        lbl_Config.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_Config.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_ConfigMouseClicked(evt);
            }
        });
        tb_Actions.add(lbl_Config);

        // The toolbar fills the whole panel, with a preferred size of 205 by 56 px, and grows in
        // both directions.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tb_Actions, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tb_Actions, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
        );
    }

    /**
     * Each handler ignores the mouse event and only delegates to the main panel.
     */
    private void lbl_ConfigMouseClicked(MouseEvent evt) {
        main.loadConfig();
    }

    private void lbl_addGroupMouseClicked(MouseEvent evt) {
        main.loadAddGroup();
    }

    private void lbl_addServerMouseClicked(MouseEvent evt) {
       main.loadAddServer();

    }

    /**
     * Which node is removed is decided by pn_Main from its current selection.
     */
    private void lbl_RemoveMouseClicked(MouseEvent evt) {
        main.delSelectedNode();
    }

    private void lbl_toRootMouseClicked(MouseEvent evt) {
        main.goToRoot();
    }

    private void lbl_wizardMouseClicked(MouseEvent evt) {
        main.loadWizard();
    }

}
