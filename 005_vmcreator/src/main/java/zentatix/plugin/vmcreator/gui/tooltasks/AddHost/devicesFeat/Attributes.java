/*
 * Edits one storage device attached to a tree node: the slot it occupies, the image file behind
 * it, and a checkbox whose meaning depends on the device kind. The node's user object is an Object
 * array. Element 0 is the controller model, element 1 a short display name, and element 2 a map
 * holding "id", "file", "slot" and the checkbox flags. The handlers write straight into that map
 * and into the slots array handed in by the caller, so there is no separate save step. Load fills
 * the widgets once while the loading flag is raised, and the listeners ignore events while that
 * flag is set.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost.devicesFeat;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.pn_SetFeatures;

public class Attributes extends AbstractPanel {

    private pn_SetFeatures parent;
    private DefaultMutableTreeNode node;
    /**
     * Occupancy of the controller's slots, indexed by slot number and true where a device sits; it
     * is the caller's array and saveSlots changes it in place before passing it back through
     * replaceSlots.
     */
    private boolean[] slots;
    /**
     * Raised during Load so the item and change events fired while the widgets are filled are not
     * taken as user edits and written back into the map.
     */
    private boolean loading =false;
    /**
     * Device kind read from the map's "id" entry; it decides the checkbox meaning (passthrough for
     * CD/DVD, differencing for hard disk, hidden for floppy) and which shortcuts may empty the
     * image.
     */
    private int device;
    private JCheckBox ccb_Differencing;
    private JComboBox cmb_Slots;
    private JLabel lbl_Image;
    private JLabel lbl_Image_Path;
    private JLabel lbl_Slots;
    private JTextField txt_Image_Path;

    /**
     * The map must hold Integer "id" and "slot" entries, plus a Boolean "passthrough" or "diff"
     * for CD/DVD and hard-disk devices, because Load unboxes them. device is read before
     * initComponents and Load because Load's switch depends on it. The text field starts hidden so
     * only the path label shows.
     */
    public Attributes(DefaultMutableTreeNode node, boolean[] slots, pn_SetFeatures parent) {
       this.node=node;
       this.slots=slots;
       this.parent=parent;
       Object[] data = (Object[]) node.getUserObject();
       device=(Integer)((HashMap) data[2]).get("id");
       initComponents();
       txt_Image_Path.setVisible(false);
       Load((Integer)data[0],(HashMap) data[2]);
    }

    private void initComponents() {

        lbl_Slots = new JLabel();
        cmb_Slots = new JComboBox<Object>();
        lbl_Image = new JLabel();
        lbl_Image_Path = new JLabel();
        txt_Image_Path = new JTextField();
        ccb_Differencing = new JCheckBox();

        setOpaque(false);

        lbl_Slots.setForeground(new Color(204, 204, 204));
        lbl_Slots.setText("Slot:");

        // Placeholder entry only; Load clears the list and refills it with slot names.
        cmb_Slots.setModel(new DefaultComboBoxModel<Object>(new String[] { "" }));
        cmb_Slots.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmb_SlotsItemStateChanged(evt);
            }
        });

        lbl_Image.setForeground(new Color(204, 204, 204));
        lbl_Image.setText("Hard Disk:");

        lbl_Image_Path.setText(" ");
        lbl_Image_Path.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                lbl_Image_PathMouseReleased(evt);
            }
        });

        txt_Image_Path.setText(" ");
        txt_Image_Path.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txt_Image_PathKeyReleased(evt);
            }
        });

        ccb_Differencing.setForeground(new Color(204, 204, 204));
        ccb_Differencing.setText("Differencing Disks");
        ccb_Differencing.setOpaque(false);
        // A ChangeListener also fires on rollover, press and enable changes, not only on
        // selection, so the handler rewrites the current selection each time; repeated calls store
        // the same value.
        ccb_Differencing.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                ccb_DifferencingStateChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Image)
                    .addComponent(lbl_Slots))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ccb_Differencing)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lbl_Image_Path, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txt_Image_Path, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
                    .addComponent(cmb_Slots, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Slots)
                    .addComponent(cmb_Slots, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Image)
                    .addComponent(lbl_Image_Path)
                    .addComponent(txt_Image_Path, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(ccb_Differencing)
                .addContainerGap(188, Short.MAX_VALUE))
        );
    }

    /**
     * Enter commits the typed text, Escape reverts it to the label's path, and Shift+Delete clears
     * the image for devices other than hard disks.
     */
    private void txt_Image_PathKeyReleased(KeyEvent evt) {
        switch(evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                // Typing "empty" in any letter case detaches the image for every device kind, hard
                // disks included; in this branch the text field stays visible.
                if (txt_Image_Path.getText().toLowerCase().equals("empty")) {
                    saveHDD(null);
                } else if (txt_Image_Path.getText().trim().isEmpty() && device != pn_SetFeatures.HDD_DEVICE ) {
                    saveHDD(null);
                    txt_Image_Path.setText("Empty");
                    lbl_Image_Path.setText("Empty");
                } else {
                    File file = new File(txt_Image_Path.getText());
                    // A path that does not exist is reported through the parent and nothing is
                    // saved; the text field stays open so the user can correct it.
                    if (!file.exists()) {
                        parent.setInfo("File \""+txt_Image_Path.getText()+"\" no exists");
                        return;
                    }
                    saveHDD(file);
                    txt_Image_Path.setVisible(false);
                    lbl_Image_Path.setVisible(true);
                }
                break;
            case KeyEvent.VK_ESCAPE:
                // Discards the edit by copying the label's current path back, so the next
                // shift-click starts from the saved value.
                txt_Image_Path.setText(lbl_Image_Path.getText());
                txt_Image_Path.setVisible(false);
                lbl_Image_Path.setVisible(true);
                break;
            case KeyEvent.VK_DELETE:
                // Hard disks cannot be emptied with Shift+Delete, and plain Delete is left to the
                // text field for ordinary editing.
                if (device == pn_SetFeatures.HDD_DEVICE) break;
                if (evt.isShiftDown()) {
                   txt_Image_Path.setText("Empty");
                   lbl_Image_Path.setText("Empty");
                   saveHDD(null);
                   txt_Image_Path.setVisible(false);
                   lbl_Image_Path.setVisible(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shift-click swaps the label for the editable text field. A plain click opens the parent's
     * picker for this device kind; a null result leaves everything unchanged.
     */
    private void lbl_Image_PathMouseReleased(MouseEvent evt) {
        if (evt.isShiftDown()) {
            txt_Image_Path.setVisible(true);
            lbl_Image_Path.setVisible(false);
        } else {
            File file = parent.selectHDD(device);
            if (file==null) return;
            lbl_Image_Path.setText(file.getAbsolutePath());
            // Keeps the hidden text field in step with the label so a later Escape or Enter starts
            // from the new path.
            txt_Image_Path.setText(lbl_Image_Path.getText());
            saveHDD(file);
        }
    }

    /**
     * A combo change fires DESELECTED for the old entry and SELECTED for the new one, so only the
     * second triggers a save; nothing is saved while Load refills the list.
     */
    private void cmb_SlotsItemStateChanged(ItemEvent evt) {
        if (loading) return;
        if (evt.getStateChange() == ItemEvent.DESELECTED) return;
        saveSlots();
    }

    private void ccb_DifferencingStateChanged(ChangeEvent evt) {
        if (loading) return;
        // Floppy devices give the checkbox no meaning, so nothing is stored for them.
        switch(device) {
            case pn_SetFeatures.DVD_DEVICE:
                ((HashMap)((Object[])node.getUserObject())[2]).put("passthrough", ccb_Differencing.isSelected());
                break;
            case pn_SetFeatures.HDD_DEVICE:
                ((HashMap)((Object[])node.getUserObject())[2]).put("diff", ccb_Differencing.isSelected());
                break;
        }
    }

    private void saveSlots() {
        int old = (Integer) ((HashMap)((Object[])node.getUserObject())[2]).get("slot");
        // Freeing the old slot first lets it count as free in the loop below, which matches the
        // combo listing this device's own slot among the free ones.
        slots[old]=false;
        // the combo lists only free slots, so map the selected entry back to its slot index
        int i=0,j=0;
        // Example: slots [true,false,true,false] with old slot 2 become [true,false,false,false];
        // choosing index 2 counts free slots 1, 2 and 3, ends with i=4, and slot 3 is taken.
        while(j!=cmb_Slots.getSelectedIndex()+1) {
            if (!slots[i]) j++;
            i++;
        }
        // The loop leaves i one past the matched slot, hence i-1.
        slots[i-1]=true;
        ((HashMap)((Object[])node.getUserObject())[2]).put("slot",i-1);
        // The parent receives the updated array for this node's model and then re-sorts the node,
        // since its slot changed.
        parent.replaceSlots((Integer)((Object[])node.getUserObject())[0], slots);
        parent.treeSort(node);
    }

    /**
     * A null file detaches the image. The map gets null, the short name becomes "Empty", and the
     * checkbox is disabled because there is no image. An attached CD/DVD shows its stored
     * passthrough again.
     */
    private void saveHDD(File file) {
        ((HashMap)((Object[])node.getUserObject())[2]).put("file",file);
        if (file==null) {
            ((Object[])node.getUserObject())[1]="Empty";
            lbl_Image_Path.setText("Empty");
            ccb_Differencing.setEnabled(false);
        } else {
            ((Object[])node.getUserObject())[1]=file.getName();
            lbl_Image_Path.setText(file.getAbsolutePath());
            ccb_Differencing.setEnabled(true);
            if (device == pn_SetFeatures.DVD_DEVICE) {
                // Restores the stored passthrough flag; setSelected fires the change listener,
                // which writes the same value back because loading is false here.
                ccb_Differencing.setSelected((Boolean) ((HashMap)((Object[])node.getUserObject())[2]).get("passthrough"));
            }
        }
    }

    /**
     * Fills the widgets from the device map, with model choosing the slot names. The loading flag
     * must be raised first: removeAllItems, addItem and setSelected fire listeners that would
     * otherwise write back into the map and the slots array.
     */
    private void Load(int model, HashMap<String, Object> data) {
        loading =true;
        File file = (File) data.get("file");
        String path;
        if (file==null) {
            path="Empty";
        } else {
            path = file.getAbsolutePath();
        }
        lbl_Image_Path.setText(path);
        txt_Image_Path.setText(path);
        txt_Image_Path.setLocation(lbl_Image_Path.getLocation());
        int curslot = (Integer) data.get("slot");
        int selslot = 0;
        switch(device) {
            case pn_SetFeatures.DVD_DEVICE:
                ccb_Differencing.setSelected((Boolean) ((HashMap)((Object[])node.getUserObject())[2]).get("passthrough"));
                lbl_Image.setText("CD/DVD Disk");
                ccb_Differencing.setText("Passthrough");
                // With no image, the passthrough box is forced off and disabled. Only the widget
                // changes, not the stored flag, because loading suppresses the listener.
                if (file==null) {
                    ccb_Differencing.setSelected(false);
                    ccb_Differencing.setEnabled(false);
                }else{
                    ccb_Differencing.setEnabled(true);
                }
                break;
            case pn_SetFeatures.HDD_DEVICE:
                ccb_Differencing.setSelected((Boolean) ((HashMap)((Object[])node.getUserObject())[2]).get("diff"));
                lbl_Image.setText("Hard Disk");
                ccb_Differencing.setText("Differencing Disks");
                break;
            case pn_SetFeatures.FLOPPY_DEVICE:
                ccb_Differencing.setVisible(false);
                lbl_Image.setText("Floppy Disk");
                break;
        }
        // Occupied slots other than this device's own are skipped, and selslot records the combo
        // index of its own slot. Example: slots [true,false,true,false] with curslot 2 give
        // entries for slots 1, 2 and 3, and selslot 1.
        cmb_Slots.removeAllItems();
        for(int i=0;i<slots.length;i++) {
           if (slots[i]) {
               if (curslot == i) {
                  selslot = cmb_Slots.getItemCount();
                  cmb_Slots.addItem(getSlotName(model,i));
               }
           } else {
               cmb_Slots.addItem(getSlotName(model,i));
           }
        }
        cmb_Slots.setSelectedItem(cmb_Slots.getItemAt(selslot));
        loading=false;
   }

    /**
     * IDE has only four named positions, so an IDE index must be 0 to 3. The other buses number
     * their ports directly, and an unknown driver yields an empty name.
     */
    private String getSlotName(int driver, int index) {
        String[] ideslotname = {"IDE Primary Master","IDE Secondary Master","IDE Primary Slave","IDE Secondary Slave"};
        switch(driver) {
            case pn_SetFeatures.IDE_MODULE: return ideslotname[index];
            case pn_SetFeatures.SATA_MODULE: return "SATA Port "+index;
            case pn_SetFeatures.SCSI_MODULE: return "SCSI Port "+index;
            case pn_SetFeatures.SAS_MODULE: return "SAS Port "+index;
            case pn_SetFeatures.FLOPPY_MODULE: return "Floppy Device "+index;
        }
        return "";
    }

}
