/*
 * Toolbar panel that drives pn_Main's list view. Back and forward move between addresses by
 * reading and changing pn_Main's back and next stacks and its onAir field directly. The
 * constructor registers the toolbar as main.tb so pn_Main can reach it. New group edits the
 * network XML held under ODR and saves it, and Add Host swaps in the add-host wizard toolbar.
 * activateDialog and deactivateDialog switch between the list buttons and the Edit/Close pair, and
 * checkAddrAcc must be called after the stacks change so back and forward are enabled correctly.
 */
package zentatix.plugin.vmcreator.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.jdom.Element;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.utils.XML;
import zentatix.plugin.vmcreator.Config;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.pn_TB_AddHost;

/**
 * Toolbar of the VM list: back and forward over pn_Main's address stacks, the favorites panel
 * on/off, a new group and the add-host wizard. While a VM's properties are shown (dialog mode) it offers
 * Edit and Close instead.
 */
public class pn_ToolBar extends javax.swing.JPanel {

    /**
     * Shared list panel: its stacks, onAir address and info label are read and written here.
     */
    private pn_Main main;
    private JButton btn_AddHost;
    private JButton btn_Back;
    private JButton btn_Close;
    private JButton btn_Edit;
    private JToggleButton btn_Favorites;
    private JButton btn_Forward;
    private JButton btn_NewGroup;
    private JToolBar tb_Actions;

    public pn_ToolBar(pn_Main panel) {
        main = panel;
        // Registers this toolbar in the panel so pn_Main can reach it.
        main.tb = this;
        initComponents();
        // initComponents has to run first because deactivateDialog touches every button. The
        // toolbar starts in list mode, with back and forward enabled according to the stacks.
        deactivateDialog();
    }

    private void initComponents() {

        tb_Actions = new JToolBar();
        btn_Back = new JButton();
        btn_Forward = new JButton();
        btn_Favorites = new JToggleButton();
        btn_NewGroup = new JButton();
        btn_AddHost = new JButton();
        btn_Edit = new JButton();
        btn_Close = new JButton();

        setOpaque(false);

        tb_Actions.setBorder(null);
        tb_Actions.setFloatable(false);
        tb_Actions.setBorderPainted(false);
        tb_Actions.setOpaque(false);

        btn_Back.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/go-previous.png"))); // NOI18N
        btn_Back.setToolTipText("Back");
        btn_Back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_BackActionPerformed(evt);
            }
        });
        tb_Actions.add(btn_Back);

        btn_Forward.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/go-next.png"))); // NOI18N
        btn_Forward.setToolTipText("Forward");
        btn_Forward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_ForwardActionPerformed(evt);
            }
        });
        tb_Actions.add(btn_Forward);

        btn_Favorites.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/favorites.png"))); // NOI18N
        btn_Favorites.setToolTipText("Favorites");
        btn_Favorites.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_FavoritesActionPerformed(evt);
            }
        });
        tb_Actions.add(btn_Favorites);

        btn_NewGroup.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/folder-new.png"))); // NOI18N
        btn_NewGroup.setToolTipText("New group");
        btn_NewGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_NewGroupActionPerformed(evt);
            }
        });
        tb_Actions.add(btn_NewGroup);

        btn_AddHost.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/add-host.png"))); // NOI18N
        btn_AddHost.setToolTipText("Add Host");
        btn_AddHost.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_AddHostActionPerformed(evt);
            }
        });
        tb_Actions.add(btn_AddHost);

        btn_Edit.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/edit.png"))); // NOI18N
        btn_Edit.setToolTipText("Edit");
        btn_Edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_EditActionPerformed(evt);
            }
        });
        tb_Actions.add(btn_Edit);

        btn_Close.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/close.png"))); // NOI18N
        btn_Close.setToolTipText("Close");
        btn_Close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_CloseActionPerformed(evt);
            }
        });
        tb_Actions.add(btn_Close);

        // Every component added above is a button, so the cast holds, but adding a non-button to
        // tb_Actions would make it throw ClassCastException. Non-focusable buttons leave keyboard
        // focus where it was when they are clicked.
        for (java.awt.Component c : tb_Actions.getComponents()) {
            ((javax.swing.AbstractButton) c).setFocusable(false);
            ((javax.swing.AbstractButton) c).setOpaque(false);
        }

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The toolbar prefers 205 pixels of width but may grow without limit.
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
     * The current address goes on the forward stack, and the list shows the last address left
     * behind without recording it again.
     */
    private void btn_BackActionPerformed(ActionEvent evt) {
        // Back is only enabled while back holds an address (see checkAddrAcc), so there is
        // something to pop.
        String address = main.back.pop();
        // onAir still holds the address being left, so it must be pushed before the next line
        // overwrites it. Example: with B on top of back and onAir C, B is popped, C goes on next,
        // onAir becomes B and the list shows B.
        main.next.push(main.onAir);
        main.onAir = address;
        main.fillList(address, false);
        // Both stacks changed, so the enabled state is refreshed here.
        checkAddrAcc();
    }

    /**
     * fillList consumes the top of the forward stack when it is the address reached.
     */
    private void btn_ForwardActionPerformed(ActionEvent evt) {
        // Forward is only enabled while next is non-empty, so peek has an address. Unlike Back,
        // this method neither sets onAir nor calls checkAddrAcc itself.
        main.fillList(main.next.peek(), true);
    }

    private void btn_FavoritesActionPerformed(ActionEvent evt) {
        // The toggle has already flipped when the action fires, so isSelected gives the new state.
        if (btn_Favorites.isSelected()) {
            main.showFavorites();
        } else {
            main.hideFavorites();
        }
        // Refreshes pn_Main after the favorites area was shown or hidden.
        main.updateUI();
    }

    /**
     * Asks for a name and adds an empty group of that name to the shown group. A bad or taken name
     * is refused, with the reason in the list's info line.
     */
    private void btn_NewGroupActionPerformed(ActionEvent evt) {
        String name = JOptionPane.showInputDialog(main, "Name of the new group:", "New group", JOptionPane.QUESTION_MESSAGE);
        // showInputDialog returns null when the dialog is cancelled or closed, and nothing is
        // added then. An empty name is not null and goes on to the name check.
        if (name == null) return;
        // root is the whole network tree stored under the plugin's network key. group is the node
        // at the currently shown address.
        Element root = (Element) ODR.getValue(Config.PluginName + "." + Config.network);
        Element group = XML.getElementOnPath(main.onAir, root);
        if (!XML.isCorrectName(name)) {
            main.lbl_Info.setText("Only alfanumeric and spaces.");
        } else if (group.getChild(XML.adaptName(name)) != null) {
            main.lbl_Info.setText("Name exists!");
        } else {
            // The adapted form becomes the element name, and the typed name is kept in the "name"
            // attribute along with an empty "type".
            group.addContent(new Element(XML.adaptName(name)).setAttribute("name", name).setAttribute("type", ""));
            XML.Save(Config.PluginName, Config.network, root);
            main.reloadList();
        }
    }

    private void btn_AddHostActionPerformed(ActionEvent evt) {
        // Replaces the toolbar in the host GUI with the wizard toolbar, which is given pn_Main to
        // work on.
        GUI.loadToolBar(new pn_TB_AddHost(main));
        GUI.updateUI();
    }

    private void btn_EditActionPerformed(ActionEvent evt) {
        main.editVM();
    }

    private void btn_CloseActionPerformed(ActionEvent evt) {
        main.restoreList();
    }

    /**
     * Back and forward are enabled only while their stack holds an address.
     */
    public void checkAddrAcc() {
        btn_Back.setEnabled(!main.back.isEmpty());
        btn_Forward.setEnabled(!main.next.isEmpty());
    }

    /**
     * Properties of a VM are shown: only Edit and Close are offered.
     */
    public void activateDialog() {
        setDialog(true);
    }

    public void deactivateDialog() {
        setDialog(false);
        checkAddrAcc();
    }

    /**
     * The two button sets are always set opposite to each other, so only one set is visible at a
     * time.
     */
    private void setDialog(boolean dialog) {
        btn_Back.setVisible(!dialog);
        btn_Forward.setVisible(!dialog);
        btn_Favorites.setVisible(!dialog);
        btn_NewGroup.setVisible(!dialog);
        btn_AddHost.setVisible(!dialog);
        btn_Edit.setVisible(dialog);
        btn_Close.setVisible(dialog);
    }
}
