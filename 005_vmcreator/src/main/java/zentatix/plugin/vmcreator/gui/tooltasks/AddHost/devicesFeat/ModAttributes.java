/*
 * Panel that edits a controller module of the add-host feature tree in place. Load fills the
 * chipset combo from TYPES for the module id and sets both controls from the node's map. After
 * that, each user change is written straight back into that same map, so the tree node holds the
 * edit without any save step. The loading flag stops Load's own control changes from being written
 * back.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost.devicesFeat;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.tree.DefaultMutableTreeNode;

import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.pn_SetFeatures;

/**
 * Editor for one controller module in the feature tree. The node's user object is an Object[]
 * whose element 0 is the module id and element 2 a map with "type" (index into the module's
 * chipset list) and "cache" (host I/O cache on or off).
 */
public class ModAttributes extends AbstractPanel {

    /**
     * Chipsets of each module, indexed by the module constants of pn_SetFeatures.
     */
    public static final String[][] TYPES = {
        {"PIIX3", "PIIX4", "ICH6"},
        {"AHCI"},
        {"LsiLogic", "BusLogic"},
        {"LsiLogic SAS"},
        {"I82078"}
    };
    /**
     * Node whose user object is read and written. The map inside it is the one the tree holds.
     */
    private DefaultMutableTreeNode node;
    /**
     * True only while Load is setting the controls.
     */
    private boolean loading = false;
    private JCheckBox ccb_Cache;
    private JComboBox cmb_Type;
    private JLabel lbl_Type;

    /**
     * initComponents runs before Load so that the combo and check box exist. Their listeners are
     * already attached at that point, which is why Load raises loading.
     */
    public ModAttributes(DefaultMutableTreeNode node, pn_SetFeatures parent) {
        this.node = node;
        initComponents();
        Load((Integer) ((Object[]) node.getUserObject())[0], (HashMap) ((Object[]) node.getUserObject())[2]);
    }

    private void initComponents() {

        lbl_Type = new JLabel();
        cmb_Type = new JComboBox<Object>();
        ccb_Cache = new JCheckBox();

        setOpaque(false);

        lbl_Type.setForeground(new Color(204, 204, 204));
        lbl_Type.setText("Type:");

        cmb_Type.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmb_TypeItemStateChanged(evt);
            }
        });

        ccb_Cache.setForeground(new Color(204, 204, 204));
        ccb_Cache.setText("Use host I/O cache");
        ccb_Cache.setOpaque(false);
        ccb_Cache.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                ccb_CacheItemStateChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(lbl_Type)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ccb_Cache)
                    .addComponent(cmb_Type, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Type)
                    .addComponent(cmb_Type, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(ccb_Cache)
                .addContainerGap(188, Short.MAX_VALUE))
        );
    }

    /**
     * A selection change fires DESELECTED for the old item and then SELECTED for the new one. Only
     * SELECTED is recorded, and by then getSelectedIndex already returns the new index.
     */
    private void cmb_TypeItemStateChanged(ItemEvent evt) {
        // Load fills the combo, which fires item events that are not user choices.
        if (loading || evt.getStateChange() == ItemEvent.DESELECTED) return;
        ((HashMap) ((Object[]) node.getUserObject())[2]).put("type", cmb_Type.getSelectedIndex());
    }

    /**
     * Both checking and unchecking fire here, so isSelected is stored either way.
     */
    private void ccb_CacheItemStateChanged(ItemEvent evt) {
        if (loading) return;
        ((HashMap) ((Object[]) node.getUserObject())[2]).put("cache", ccb_Cache.isSelected());
    }

    private void Load(int module, HashMap data) {
        loading = true;
        // module must be 0 to 4. Example: module 2 with "type" 1 lists LsiLogic and BusLogic, with
        // BusLogic selected.
        cmb_Type.setModel(new DefaultComboBoxModel<Object>(TYPES[module]));
        // "type" must be a valid index into TYPES[module], since setSelectedIndex throws
        // IllegalArgumentException for an index outside the list. Both "type" and "cache" must be
        // present, because a null fails on unboxing.
        cmb_Type.setSelectedIndex((Integer) data.get("type"));
        ccb_Cache.setSelected((Boolean) data.get("cache"));
        // Lowered last, so only user changes made after this point are stored.
        loading = false;
    }
}
