/*
 * Builds the hardware step of an add-host wizard: a memory size with a unit, a safe-mode toggle,
 * and a tree of storage modules under a "System" root with disk devices beneath them. Each tree
 * node carries an Object[] of {module id, label, property map}; for a device the id is its parent
 * module's, and the map holds "isdevice", "slot", "file" and the device kind under "id".
 * Per-module boolean arrays in module_slots record which slots are taken, and getSlot, delSlot,
 * remModule and addDevice keep them in step with the tree. Selecting a node refreshes the icon
 * labels and shows a ModAttributes or Attributes panel on the right. Load restores earlier values
 * from the toolbar's data map in the constructor, and save writes them back before Next advances.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.devicesFeat.Attributes;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.devicesFeat.ModAttributes;

public class pn_SetFeatures extends AbstractPanel {

    /**
     * Unit indices: they follow the order of cmb_unit's entries and are the power of 1024 that
     * memToMB multiplies by and MBToMem counts, so 1 in GIGA is 1024 MB.
     */
    public static final int MEGA = 0;
    public static final int GIGA = 1;
    public static final int TERA = 2;
    /**
     * Module ids are stored as element 0 of a module node's Object[], index module_slots, and pick
     * a menu entry in EnableModules; the root uses -1 instead.
     */
    public static final int IDE_MODULE = 0;
    public static final int SATA_MODULE = 1;
    public static final int SCSI_MODULE = 2;
    public static final int SAS_MODULE = 3;
    public static final int FLOPPY_MODULE = 4;
    /**
     * Device kinds, stored under the "id" key of a device node's map and passed to selectHDD to
     * choose file filters.
     */
    public static final int DVD_DEVICE = 0;
    public static final int HDD_DEVICE = 1;
    public static final int FLOPPY_DEVICE = 2;
    /*
     * --------------
     * module_slots
     * --------------
     * <index><size>
     * --------------
     * 0 - IDE - 4
     * 1 - SATA - 30
     * 2 - SCSI - 16
     * 3 - SAS - 8
     * 4 - Floppy - 2
     */
    Object[] module_slots = new Object[5];
    /**
     * Wizard owner: its data map is read in Load and written in save, and its previous, next and
     * exit calls move the wizard.
     */
    private pn_TB_AddHost toolbar = null;
    /**
     * Toggled by clicking lbl_SafeMode and stored under the "safe" key by save.
     */
    private boolean safeMode = false;
    /**
     * Model shown in tre_Devices; Load may swap in the model saved earlier, so it is not
     * necessarily the one built in the constructor.
     */
    private DefaultTreeModel model;
    /**
     * Root built in the constructor; its id of -1 is what updateButtons and loadFeatures test to
     * treat it as the root.
     */
    private DefaultMutableTreeNode root;
    /**
     * Number of module types not yet in the tree, starting at five; addModule lowers it and
     * disables lbl_addModule at zero, remModule raises it again.
     */
    private int total_Mods = 5;
    /**
     * Features panel currently inside spn_Features, kept so the resize handler can stretch it;
     * null until a module or device is first selected.
     */
    private Component panel = null;
    /**
     * Clears the info label five seconds after setInfo starts the timer, then stops so it fires
     * once per message.
     */
    Timer tim_Info = new Timer(5000, new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
            pn_SetFeatures.this.lbl_Info.setText("");
            pn_SetFeatures.this.tim_Info.stop();
        }
    });
    private JButton btn_Cancel;
    private JButton btn_Next;
    private JButton btn_Previous;
    private JComboBox cmb_unit;
    private JLabel lbl_Disks;
    private JLabel lbl_Info;
    private JLabel lbl_SafeMode;
    private JLabel lbl_addDevice;
    private JLabel lbl_addModule;
    private JLabel lbl_mem;
    private JLabel lbl_remDevice;
    private JLabel lbl_remModule;
    private JMenuItem mni_IDE;
    private JMenuItem mni_SAS;
    private JMenuItem mni_SATA;
    private JMenuItem mni_SCSI;
    private JMenuItem mni_addDVD;
    private JMenuItem mni_addHDD;
    private JMenuItem mni_floppy;
    private JPopupMenu pmn_addDevices;
    private JPopupMenu pmn_addModule;
    private JScrollPane spn_Devices;
    private JScrollPane spn_Features;
    private JTree tre_Devices;
    private JTextField txt_mem;

    /**
     * initSlots runs before Load so saved slot arrays can replace the fresh ones, and
     * initComponents runs before any widget field below is used.
     */
    public pn_SetFeatures(final pn_TB_AddHost toolbar) {
        this.toolbar = toolbar;
        this.initSlots();
        this.initComponents();
        // Viewports are made non-opaque so the panel background shows through the features and
        // device panes.
        this.spn_Features.getViewport().setOpaque(false);
        //Add info to device tree
        this.model = new DefaultTreeModel(null);
        // A color with alpha 0 is fully transparent, so the tree shows the panel background.
        this.tre_Devices.setBackground(new Color(0, 0, 0, 0));
        this.spn_Devices.getViewport().setOpaque(false);
        this.tre_Devices.setModel(this.model);
        this.tre_Devices.setCellRenderer(new TreeCellModRenderer());
        // The root uses the same {id, label, map} shape as every other node, with id -1 and
        // isdevice false, so updateButtons and loadFeatures can read it like any node.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("isdevice", false);
        final Object[] data = {-1, "System", map};
        this.root = new DefaultMutableTreeNode(data);
        this.model.setRoot(this.root);
        // The selection listener from initComponents is already attached, so selecting the root
        // runs updateButtons and sets the labels for the root.
        this.tre_Devices.setSelectionRow(0);
        // Single selection matters because every handler reads only getLastSelectedPathComponent.
        this.tre_Devices.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        //loads data from toolbar
        this.Load();
    }

    /**
     * Sizes each module's slot array to its device capacity: IDE 4, SATA 30, SCSI 16, SAS 8,
     * floppy 2, the same limits checkModuleSelection tests against child counts.
     */
    private void initSlots() {
        this.module_slots[IDE_MODULE] = new boolean[4];
        this.module_slots[SATA_MODULE] = new boolean[30];
        this.module_slots[SCSI_MODULE] = new boolean[16];
        this.module_slots[SAS_MODULE] = new boolean[8];
        this.module_slots[FLOPPY_MODULE] = new boolean[2];
    }

    /**
     * Widgets are created and wired to the handler methods further down, then positioned with a
     * GroupLayout.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {

    // pmn_addModule holds one entry per module type; EnableModules greys out an entry while that
    // type is in the tree.
    pmn_addModule = new JPopupMenu();
    mni_IDE = new JMenuItem();
    mni_SATA = new JMenuItem();
    mni_SCSI = new JMenuItem();
    mni_SAS = new JMenuItem();
    mni_floppy = new JMenuItem();
    // pmn_addDevices is only shown for IDE modules, which take either a CD/DVD or a hard disk.
    pmn_addDevices = new JPopupMenu();
    mni_addDVD = new JMenuItem();
    mni_addHDD = new JMenuItem();
    btn_Previous = new JButton();
    btn_Next = new JButton();
    btn_Cancel = new JButton();
    lbl_mem = new JLabel();
    txt_mem = new JTextField();
    cmb_unit = new JComboBox<>();
    lbl_SafeMode = new JLabel();
    lbl_Disks = new JLabel();
    spn_Devices = new JScrollPane();
    tre_Devices = new JTree();
    lbl_addDevice = new JLabel();
    lbl_remDevice = new JLabel();
    lbl_addModule = new JLabel();
    lbl_remModule = new JLabel();
    lbl_Info = new JLabel();
    spn_Features = new JScrollPane();

    mni_IDE.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/ide_add.png"))); // NOI18N
    mni_IDE.setText("Add IDE Module");
    mni_IDE.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mni_IDEActionPerformed(evt);
      }
    });
    pmn_addModule.add(mni_IDE);

    mni_SATA.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/sata_add.png"))); // NOI18N
    mni_SATA.setText("Add SATA Module");
    mni_SATA.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mni_SATAActionPerformed(evt);
      }
    });
    pmn_addModule.add(mni_SATA);

    mni_SCSI.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/scsi_add.png"))); // NOI18N
    mni_SCSI.setText("Add SCSI Module");
    mni_SCSI.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mni_SCSIActionPerformed(evt);
      }
    });
    pmn_addModule.add(mni_SCSI);

    mni_SAS.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/sata_add.png"))); // NOI18N
    mni_SAS.setText("Add SAS Controller");
    mni_SAS.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mni_SASActionPerformed(evt);
      }
    });
    pmn_addModule.add(mni_SAS);

    mni_floppy.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/floppy_add.png"))); // NOI18N
    mni_floppy.setText("Add Floppy Module");
    mni_floppy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mni_floppyActionPerformed(evt);
      }
    });
    pmn_addModule.add(mni_floppy);

    mni_addDVD.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/cd_device_add.png"))); // NOI18N
    mni_addDVD.setText("Add CD/DVD Device");
    mni_addDVD.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mni_addDVDActionPerformed(evt);
      }
    });
    pmn_addDevices.add(mni_addDVD);

    mni_addHDD.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/hdd_device_add.png"))); // NOI18N
    mni_addHDD.setText("Add Hard Disk");
    mni_addHDD.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mni_addHDDActionPerformed(evt);
      }
    });
    pmn_addDevices.add(mni_addHDD);

    setOpaque(false);

    btn_Previous.setBackground(new Color(0, 0, 0));
    btn_Previous.setForeground(new Color(204, 204, 204));
    btn_Previous.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/dialog-previous.png"))); // NOI18N
    btn_Previous.setText("Previous");
    btn_Previous.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btn_PreviousActionPerformed(evt);
      }
    });

    btn_Next.setBackground(new Color(0, 0, 0));
    btn_Next.setForeground(new Color(204, 204, 204));
    btn_Next.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/dialog-next.png"))); // NOI18N
    btn_Next.setText("Next");
    btn_Next.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btn_NextActionPerformed(evt);
      }
    });

    btn_Cancel.setBackground(new Color(0, 0, 0));
    btn_Cancel.setForeground(new Color(204, 204, 204));
    btn_Cancel.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/dialog-cancel.png"))); // NOI18N
    btn_Cancel.setText("Cancel");
    btn_Cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btn_CancelActionPerformed(evt);
      }
    });

    lbl_mem.setForeground(new Color(204, 204, 204));
    lbl_mem.setText("Memory :");

    txt_mem.setFont(new Font("DejaVu Sans", Font.PLAIN, 18)); // NOI18N
    txt_mem.setForeground(new Color(0, 0, 0));
    txt_mem.setHorizontalAlignment(JTextField.CENTER);
    // Starting memory value, read as megabytes because the first unit entry is selected by
    // default.
    txt_mem.setText("512");
    txt_mem.setOpaque(false);
    txt_mem.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent evt) {
        txt_memFocusGained(evt);
      }
      public void focusLost(FocusEvent evt) {
        txt_memFocusLost(evt);
      }
    });

    // Entry order must stay Mb, Gb, Tb, because the selected index goes straight into memToMB and
    // is set from MBToMem's unit.
    cmb_unit.setModel(new DefaultComboBoxModel<>(new String[] { "Mb", "Gb", "Tb" }));

    lbl_SafeMode.setForeground(new Color(204, 204, 204));
    lbl_SafeMode.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/security-medium.png"))); // NOI18N
    lbl_SafeMode.setCursor(new Cursor(Cursor.HAND_CURSOR));
    lbl_SafeMode.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent evt) {
        lbl_SafeModeMouseReleased(evt);
      }
    });

    lbl_Disks.setForeground(new Color(204, 204, 204));
    lbl_Disks.setText("Disks :");

    spn_Devices.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    spn_Devices.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    spn_Devices.setOpaque(false);

    tre_Devices.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    // Placeholder model, replaced in the constructor right after initComponents returns.
    DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("root");
    tre_Devices.setModel(new DefaultTreeModel(treeNode1));
    tre_Devices.setOpaque(false);
    tre_Devices.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent evt) {
        tre_DevicesValueChanged(evt);
      }
    });
    spn_Devices.setViewportView(tre_Devices);

    lbl_addDevice.setForeground(new Color(204, 204, 204));
    lbl_addDevice.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/noGPL/addDevice22.png"))); // NOI18N
    lbl_addDevice.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // The add-device, remove-device and remove-module labels start disabled; updateButtons enables
    // them according to the selected node.
    lbl_addDevice.setEnabled(false);
    lbl_addDevice.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        lbl_addDeviceMouseClicked(evt);
      }
    });

    lbl_remDevice.setForeground(new Color(204, 204, 204));
    lbl_remDevice.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/noGPL/remDevice22.png"))); // NOI18N
    lbl_remDevice.setCursor(new Cursor(Cursor.HAND_CURSOR));
    lbl_remDevice.setEnabled(false);
    lbl_remDevice.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        lbl_remDeviceMouseClicked(evt);
      }
    });

    lbl_addModule.setForeground(new Color(204, 204, 204));
    lbl_addModule.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/noGPL/addModule22.png"))); // NOI18N
    lbl_addModule.setCursor(new Cursor(Cursor.HAND_CURSOR));
    lbl_addModule.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        lbl_addModuleMouseClicked(evt);
      }
    });

    lbl_remModule.setForeground(new Color(204, 204, 204));
    lbl_remModule.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/noGPL/remModule22.png"))); // NOI18N
    lbl_remModule.setCursor(new Cursor(Cursor.HAND_CURSOR));
    lbl_remModule.setEnabled(false);
    lbl_remModule.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        lbl_remModuleMouseClicked(evt);
      }
    });

    lbl_Info.setForeground(new Color(204, 204, 204));
    lbl_Info.setText(" ");

    spn_Features.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    spn_Features.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    spn_Features.setOpaque(false);
    // Resizing the features pane stretches the current attributes panel to match, since that panel
    // is placed with absolute bounds.
    spn_Features.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent evt) {
        spn_FeaturesComponentResized(evt);
      }
    });

    // The left column holds memory and the device tree, a middle strip holds the icon labels, the
    // features pane fills the right, and the info label and wizard buttons run along the bottom.
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(35, 35, 35)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
          .addComponent(lbl_Disks)
          .addComponent(lbl_mem))
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
          .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(txt_mem)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cmb_unit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addComponent(spn_Devices, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(lbl_SafeMode)
          .addComponent(lbl_remModule)
          .addComponent(lbl_addDevice)
          .addComponent(lbl_remDevice)
          .addComponent(lbl_addModule))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(spn_Features, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
        .addGap(25, 25, 25))
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(btn_Previous)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(btn_Next)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(btn_Cancel)
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(31, 31, 31)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(spn_Features, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
          .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
              .addComponent(lbl_SafeMode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addGroup(GroupLayout.Alignment.LEADING, layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lbl_mem)
                .addComponent(txt_mem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(cmb_unit, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                .addComponent(lbl_addDevice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_remDevice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_addModule)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_remModule))
              .addComponent(spn_Devices, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
              .addComponent(lbl_Disks))))
        .addGap(39, 39, 39)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(btn_Cancel)
          .addComponent(btn_Next)
          .addComponent(btn_Previous)
          .addComponent(lbl_Info))
        .addContainerGap())
    );
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Goes back without calling save, so memory and safe-mode values changed here are not written to
   * the toolbar data.
   */
  private void btn_PreviousActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_btn_PreviousActionPerformed
      this.toolbar.previous();
  }//GEN-LAST:event_btn_PreviousActionPerformed

  /**
   * save returns false on a bad memory field, which keeps the wizard on this step.
   */
  private void btn_NextActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_btn_NextActionPerformed
      if (this.save()) {
          this.toolbar.next();
      }
  }//GEN-LAST:event_btn_NextActionPerformed

  private void btn_CancelActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_btn_CancelActionPerformed
      this.toolbar.exit();
  }//GEN-LAST:event_btn_CancelActionPerformed

  /**
   * Selecting the whole text lets a new value be typed over the old one.
   */
  private void txt_memFocusGained(final FocusEvent evt) {//GEN-FIRST:event_txt_memFocusGained
      this.txt_mem.selectAll();
  }//GEN-LAST:event_txt_memFocusGained

    /**
     * Toggles safe mode and shows the high or medium security icon to match; the value is only
     * stored when save runs.
     */
    private void lbl_SafeModeMouseReleased(final MouseEvent evt) {//GEN-FIRST:event_lbl_SafeModeMouseReleased
        this.safeMode = !this.safeMode;
        if (this.safeMode) {
            this.lbl_SafeMode.setIcon(new ImageIcon(this.getClass().getResource("/zentatix/plugin/vmcreator/icons/security-high.png")));
        } else {
            this.lbl_SafeMode.setIcon(new ImageIcon(this.getClass().getResource("/zentatix/plugin/vmcreator/icons/security-medium.png")));
        }
        GUI.updateUI();
    }//GEN-LAST:event_lbl_SafeModeMouseReleased

  /**
   * Clears the selection left by the focus-gained handler.
   */
  private void txt_memFocusLost(final FocusEvent evt) {//GEN-FIRST:event_txt_memFocusLost
      this.txt_mem.select(0, 0);
  }//GEN-LAST:event_txt_memFocusLost

  /**
   * A disabled JLabel still receives mouse events, so each label handler checks isEnabled itself.
   * The popup opens at the click point within the label.
   */
  private void lbl_addModuleMouseClicked(final MouseEvent evt) {//GEN-FIRST:event_lbl_addModuleMouseClicked
      if (!this.lbl_addModule.isEnabled()) {
          return;
      }
      this.pmn_addModule.show(this.lbl_addModule, evt.getX(), evt.getY());
  }//GEN-LAST:event_lbl_addModuleMouseClicked

  /**
   * Each add-module menu handler passes its module id to addModule.
   */
  private void mni_IDEActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_mni_IDEActionPerformed
      this.addModule(IDE_MODULE);
  }//GEN-LAST:event_mni_IDEActionPerformed

  private void mni_SATAActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_mni_SATAActionPerformed
      this.addModule(SATA_MODULE);
  }//GEN-LAST:event_mni_SATAActionPerformed

  private void mni_SCSIActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_mni_SCSIActionPerformed
      this.addModule(SCSI_MODULE);
  }//GEN-LAST:event_mni_SCSIActionPerformed

  private void mni_SASActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_mni_SASActionPerformed
      this.addModule(SAS_MODULE);
  }//GEN-LAST:event_mni_SASActionPerformed

  private void mni_floppyActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_mni_floppyActionPerformed
      this.addModule(FLOPPY_MODULE);
  }//GEN-LAST:event_mni_floppyActionPerformed

  /**
   * Every selection change, including those made in code through setSelectionPath, refreshes the
   * labels and the features pane.
   */
  private void tre_DevicesValueChanged(final TreeSelectionEvent evt) {//GEN-FIRST:event_tre_DevicesValueChanged
      this.updateButtons();
  }//GEN-LAST:event_tre_DevicesValueChanged

  /**
   * remModule acts on the selected node; the label is only enabled while that node is a module.
   */
  private void lbl_remModuleMouseClicked(final MouseEvent evt) {//GEN-FIRST:event_lbl_remModuleMouseClicked
      if (!this.lbl_remModule.isEnabled()) {
          return;
      }
      this.remModule();
  }//GEN-LAST:event_lbl_remModuleMouseClicked

  /**
   * The label is only enabled by checkModuleSelection, so the selected node is a module with room
   * for another device.
   */
  private void lbl_addDeviceMouseClicked(final MouseEvent evt) {//GEN-FIRST:event_lbl_addDeviceMouseClicked
      if (!this.lbl_addDevice.isEnabled()) {
          return;
      }
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tre_Devices.getLastSelectedPathComponent();
      final Object[] data = (Object[]) node.getUserObject();
      // IDE_MODULE is the only module that takes both CD/DVD and hard disks, so the user picks
      // from a menu. Floppy modules take floppies and all other modules take hard disks.
      if ((Integer) data[0] == IDE_MODULE) {
          this.pmn_addDevices.show(this.lbl_addDevice, evt.getX(), evt.getY());
          return;
      }
      if ((Integer) data[0] == pn_SetFeatures.FLOPPY_MODULE) {
          this.addDevice(pn_SetFeatures.FLOPPY_DEVICE, node);
          return;
  }
      this.addDevice(pn_SetFeatures.HDD_DEVICE, node);
  }//GEN-LAST:event_lbl_addDeviceMouseClicked

  /**
   * The popup is only opened from lbl_addDevice on an IDE module, so the selected node is that
   * module.
   */
  private void mni_addDVDActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_mni_addDVDActionPerformed
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tre_Devices.getLastSelectedPathComponent();
      this.addDevice(pn_SetFeatures.DVD_DEVICE, node);
  }//GEN-LAST:event_mni_addDVDActionPerformed

  private void mni_addHDDActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_mni_addHDDActionPerformed
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tre_Devices.getLastSelectedPathComponent();
      this.addDevice(pn_SetFeatures.HDD_DEVICE, node);
  }//GEN-LAST:event_mni_addHDDActionPerformed

  /**
   * remDevice removes the selected node; the label is only enabled while a device is selected.
   */
  private void lbl_remDeviceMouseClicked(final MouseEvent evt) {//GEN-FIRST:event_lbl_remDeviceMouseClicked
      if (!this.lbl_remDevice.isEnabled()) {
          return;
      }
      this.remDevice();
  }//GEN-LAST:event_lbl_remDeviceMouseClicked

  /**
   * panel is null until the first module or device is shown, so the check avoids acting before
   * then.
   */
  private void spn_FeaturesComponentResized(final ComponentEvent evt) {//GEN-FIRST:event_spn_FeaturesComponentResized
      if (this.panel != null) {
          this.panel.setBounds(0, 0, this.spn_Features.getWidth(), this.spn_Features.getHeight());
      }
  }//GEN-LAST:event_spn_FeaturesComponentResized

    /**
     * Turns the add-module menu entry for one module id on or off; ids outside 0 to 4 change
     * nothing.
     */
    private void EnableModules(final int id, final boolean state) {
        switch (id) {
            case IDE_MODULE:
                this.mni_IDE.setEnabled(state);
                break;
            case SATA_MODULE:
                this.mni_SATA.setEnabled(state);
                break;
            case SCSI_MODULE:
                this.mni_SCSI.setEnabled(state);
                break;
            case SAS_MODULE:
                this.mni_SAS.setEnabled(state);
                break;
            case FLOPPY_MODULE:
                this.mni_floppy.setEnabled(state);
                break;
            default:
        }
    }

    /**
     * Reorders a node and its siblings by their "slot" values and keeps the given node selected.
     * Slots are collected and sorted, then each is matched back to the sibling that holds it, so
     * siblings in slots 2, 0, 1 come back in the order 0, 1, 2. Every sibling is read for a "slot"
     * key, which only device maps carry, so this fits device nodes.
     */
    public void treeSort(final DefaultMutableTreeNode childNode) {
        final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) childNode.getParent();//this will get selected node's parent
        // The path is captured before the siblings are detached, so the same node can be
        // reselected afterwards.
        final TreeNode[] selected = childNode.getPath();//getting selected path
        final Enumeration<TreeNode> children = parent.children(); //getting child nodes of the parent node
        final ArrayList<DefaultMutableTreeNode> childNodes = new ArrayList<>();
        final ArrayList<Integer> slots = new ArrayList<>();
        DefaultMutableTreeNode child;
        while (children.hasMoreElements()) {
            child = (DefaultMutableTreeNode) children.nextElement();
            slots.add((Integer)((HashMap)((Object[])child.getUserObject())[2]).get("slot"));
            childNodes.add(child);
        }
        Collections.sort(slots);
        final ArrayList<DefaultMutableTreeNode> sortedChildNodes = new ArrayList<>();
        for (final Integer slot : slots) {
            for (final DefaultMutableTreeNode sibling : childNodes) {
                if ((Integer)((HashMap)((Object[])sibling.getUserObject())[2]).get("slot") == slot) {
                    sortedChildNodes.add(sibling);
                }
            }
        }
        // The parent is refilled in sorted order, and nodeStructureChanged then makes the tree
        // reload that subtree.
        parent.removeAllChildren(); //removing all child nodes of the parent node
        for (final DefaultMutableTreeNode sibling : sortedChildNodes) {
            parent.add(sibling);
        }
        ((DefaultTreeModel) this.tre_Devices.getModel()).nodeStructureChanged(parent);
        this.tre_Devices.setSelectionPath(new TreePath(selected));
        childNodes.clear();
    }

    /**
     * Swaps in a new slot array for one module id; later getSlot and delSlot calls, and features
     * panels built afterwards, read the new array.
     */
    public void replaceSlots(final int module, final boolean[] slots) {
        this.module_slots[module] = slots;
    }

    /**
     * Picks the node to select after a removal: previous sibling, else next sibling, else parent.
     * It has to run before the removal, while the node still has its siblings and parent.
     */
    private DefaultMutableTreeNode getNewSelectedNode(final DefaultMutableTreeNode node) {
        DefaultMutableTreeNode selnode = node.getPreviousSibling();
        if (selnode == null) {
            selnode = (DefaultMutableTreeNode) node.getNextSibling();
            if (selnode == null) {
                selnode = (DefaultMutableTreeNode) node.getParent();
            }
        }
        return selnode;
    }

    /**
     * Enables lbl_addDevice only for a module node with fewer children than its capacity, using
     * the same limits as initSlots. A SATA module with 29 devices still allows one more, at 30 it
     * does not. The root and unknown ids fall to the default and disable it.
     */
    private void checkModuleSelection(final DefaultMutableTreeNode node) {
        final Object[] data = (Object[]) node.getUserObject();
        boolean state = true;
        switch ((Integer) data[0]) {
            case pn_SetFeatures.IDE_MODULE:
                if (node.getChildCount() >= 4) state = false;
                break;
            case pn_SetFeatures.SATA_MODULE:
                if (node.getChildCount() >= 30) state = false;
                break;
            case pn_SetFeatures.SCSI_MODULE:
                if (node.getChildCount() >= 16) state = false;
                break;
            case pn_SetFeatures.SAS_MODULE:
                if (node.getChildCount() >= 8) state = false;
                break;
            case pn_SetFeatures.FLOPPY_MODULE:
                if (node.getChildCount() >= 2) state = false;
                break;
            default:
                state = false;
        }
        this.lbl_addDevice.setEnabled(state);
    }

    private void updateButtons() {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tre_Devices.getLastSelectedPathComponent();
        // The last selected node is null when the selection is cleared, such as when a selected
        // node is removed, and nothing is changed then.
        if (node == null) return;
        final Object[] data = (Object[]) node.getUserObject();
        // Modules and the root have isdevice false; of those only modules, with an id above -1,
        // can be removed.
        if (!(Boolean) ((HashMap) data[2]).get("isdevice")) {
            if ((Integer) data[0] > -1) {
                this.lbl_remModule.setEnabled(true);
            } else {
                this.lbl_remModule.setEnabled(false);
            }
            this.lbl_remDevice.setEnabled(false);
            this.checkModuleSelection(node);
        } else {
            // A selected device can only be removed; it takes no children and is not a module.
            this.lbl_remDevice.setEnabled(true);
            this.lbl_addDevice.setEnabled(false);
            this.lbl_remModule.setEnabled(false);
        }
        this.loadFeatures(node);
    }

    /**
     * Replaces the right-hand pane's content for the selected node: nothing for the root, a
     * ModAttributes for a module, an Attributes for a device. Both panels receive the node and
     * this panel as arguments.
     */
    private void loadFeatures(final DefaultMutableTreeNode node) {
        final Object[] data = (Object[]) node.getUserObject();
        // Old content is removed first so only one panel is shown at a time.
        this.spn_Features.removeAll();
        if ((Integer) data[0] == -1) {
            this.spn_Features.updateUI();
            return;
        }
        if (!(Boolean) ((HashMap) data[2]).get("isdevice")) {
            this.panel = new ModAttributes(node, this);
            this.panel.setBounds(0, 0, this.spn_Features.getWidth(), this.spn_Features.getHeight());
        } else {
            // A device's element 0 is its module's id, so this picks the slot array of the module
            // it belongs to.
            final boolean[] slots = (boolean[]) this.module_slots[(Integer) data[0]];
            this.panel = new Attributes(node, slots, this);
            this.panel.setBounds(0, 0, this.spn_Features.getWidth(), this.spn_Features.getHeight());
        }
        this.spn_Features.add(this.panel, null);
        this.spn_Features.updateUI();
    }

    /**
     * Frees the device's slot before detaching it, then selects a neighbour or the module. For a
     * device in slot 2 of a SATA module, module_slots[SATA_MODULE][2] becomes false, so the next
     * getSlot on that module returns 2 if slots 0 and 1 are still taken.
     */
    private void remDevice() {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tre_Devices.getLastSelectedPathComponent();
        final DefaultMutableTreeNode selnode = this.getNewSelectedNode(node);
        this.delSlot(node);
        this.model.removeNodeFromParent(node);
        this.lbl_remDevice.setEnabled(false);
        if (selnode != null) {
            this.tre_Devices.setSelectionPath(new TreePath(selnode.getPath()));
        }
    }

    private void remModule() {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tre_Devices.getLastSelectedPathComponent();
        final Object[] data = (Object[]) node.getUserObject();
        // Re-enables the menu entry so this module type can be added again, with its slots free.
        this.EnableModules((Integer) data[0], true);
        // All slots of this module type are marked free, since its devices leave with the node.
        Arrays.fill((boolean[]) this.module_slots[(Integer) data[0]], false);
        final DefaultMutableTreeNode selnode = this.getNewSelectedNode(node);
        this.model.removeNodeFromParent(node);
        this.lbl_remModule.setEnabled(false);
        if (!this.lbl_addModule.isEnabled()) {
            this.lbl_addModule.setEnabled(true);
        }
        // Gives back the type counted down by addModule.
        this.total_Mods++;
        this.tre_Devices.updateUI();
        if (selnode != null) {
            this.tre_Devices.setSelectionPath(new TreePath(selnode.getPath()));
        }
    }

    /**
     * Appends a module node of the given type as the last child of the root and selects it. Each
     * type starts with its own "type" and "cache" values in the map; an id outside 0 to 4 gets the
     * label "Unknow Module" and id -2.
     */
    private void addModule(final int id) {
        DefaultMutableTreeNode node = null;
        final Object[] data = new Object[3];
        final HashMap<String, Object> map = new HashMap<String, Object>();
        data[0] = id;
        switch (id) {
            case IDE_MODULE:
                data[1] = "IDE Module";
                map.put("type", 1);
                map.put("cache", true);
                break;
            case SATA_MODULE:
                data[1] = "SATA Module";
                map.put("type", 0);
                map.put("cache", false);
                break;
            case SCSI_MODULE:
                data[1] = "SCSI Module";
                map.put("type", 0);
                map.put("cache", false);
                break;
            case SAS_MODULE:
                data[1] = "SAS Controller";
                map.put("type", 0);
                map.put("cache", false);
                break;
            case FLOPPY_MODULE:
                data[1] = "Floppy Module";
                map.put("type", 0);
                map.put("cache", true);
                break;
            default:
                data[1] = "Unknow Module";
                data[0] = -2;
        }
        map.put("isdevice", false);
        data[2] = map;
        node = new DefaultMutableTreeNode(data);
        // Greys out this type's menu entry, so the menu cannot add the same type again while it is
        // present; remModule turns it back on.
        this.EnableModules(id, false);
        ((DefaultTreeModel) this.tre_Devices.getModel()).insertNodeInto(
                node, (DefaultMutableTreeNode) this.model.getRoot(), ((DefaultMutableTreeNode) this.model.getRoot()).getChildCount());

        this.tre_Devices.updateUI();
        // With five types, the add-module label goes grey once all five are in the tree.
        this.total_Mods--;
        if (this.total_Mods == 0) {
            this.lbl_addModule.setEnabled(false);
        }
        // Selecting the new node fires the selection listener, which shows its features panel.
        this.tre_Devices.setSelectionPath(new TreePath(node.getPath()));
    }

    /**
     * Opens an open-file dialog with filters for the device kind and returns the chosen file, or
     * null on cancel, close or error. Hard disks get a single filter when the toolbar's "hv" entry
     * is "VPC", and otherwise two extra choices with the combined filter preselected.
     */
    public File selectHDD(final int device) {
        final JFileChooser chooser = new JFileChooser();
        chooser.resetChoosableFileFilters();
        switch (device) {
            case DVD_DEVICE:
                chooser.setFileFilter(new ExtensionFilter("CD/DVD-ROM Disk Image (*.iso)", ".iso"));
                break;
            case HDD_DEVICE:
                if (this.toolbar.data.get("hv").toString().equals("VPC")) {
                    chooser.setFileFilter(new ExtensionFilter("Virtual Machine Disk (*.vmdk *.vdi *.vhd *.hdd *.bin)", new String[]{".vmdk", ".vdi", ".vhd", ".hdd", ".bin"}));
                } else {
                    // addChoosableFileFilter only adds choices, while setFileFilter below adds the
                    // combined filter and makes it the selected one.
                    chooser.addChoosableFileFilter(new ExtensionFilter("Zentatix Disk Image (*.kdi)", ".kdi"));
                    chooser.addChoosableFileFilter(new ExtensionFilter("Virtual Machine Disk (*.vmdk *.vdi *.vhd *.hdd *.bin)", new String[]{".vmdk", ".vdi", ".vhd", ".hdd", ".bin"}));
                    chooser.setFileFilter(new ExtensionFilter("All Supported Machine Disks (*.kdi *.vmdk *.vdi *.vhd *.hdd *.bin)", new String[]{".kdi", ".vmdk", ".vdi", ".vhd", ".hdd", ".bin"}));
                }
                break;
            case FLOPPY_DEVICE:
                chooser.setFileFilter(new ExtensionFilter("Floppy images (*.img)", ".img"));
        }
        chooser.setDialogTitle("Select a Disk Image");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        // showOpenDialog blocks until the dialog is closed.
        final int action = chooser.showOpenDialog(this);
        switch (action) {
            // An error result only prints a message and then falls through to return null.
            case JFileChooser.ERROR_OPTION:
                System.err.println("Error selecting image disk file");
                break;
            case JFileChooser.APPROVE_OPTION:
                return chooser.getSelectedFile();
            case JFileChooser.CANCEL_OPTION:
            default:
        }
        return null;
    }

    private void addDevice(final int id, final DefaultMutableTreeNode node) {
        final Object[] data = new Object[3];
        // A device stores its module's id here, not its own kind; the kind goes under "id" in the
        // map.
        data[0] = (Integer) ((Object[]) node.getUserObject())[0];
        // The slot is reserved before the file dialog, so the early return for a cancelled hard
        // disk has to release it.
        final int slot = this.getSlot(((Integer) data[0]));
        final HashMap<String, Object> map = new HashMap<String, Object>();
        File file = null;
        switch (id) {
            case DVD_DEVICE:
                file = null;
                data[1] = "Empty";
                map.put("passthrough", false);
                break;
            case HDD_DEVICE:
                // Only hard disks ask for a file now; CD/DVD and floppy devices start as "Empty"
                // with a null file.
                file = this.selectHDD(id);
                if (file == null) {
                    // release the slot reserved above
                    if (slot >= 0) {
                        ((boolean[]) this.module_slots[(Integer) data[0]])[slot] = false;
                    }
                    return;
                }
                map.put("diff", false);
                data[1] = file.getName();
                break;
            case FLOPPY_DEVICE:
                file = null;
                data[1] = "Empty";
        }
        // The slot doubles as the child index: getSlot returns the lowest free slot, so with
        // children kept in slot order every lower slot already has a node before that index. With
        // slots 0 and 1 used, the new device gets slot 2 and is inserted as child 2.
        map.put("slot", slot);
        map.put("file", file);
        map.put("isdevice", true);
        map.put("id", id);
        data[2] = map;
        final DefaultMutableTreeNode device = new DefaultMutableTreeNode(data);
        ((DefaultTreeModel) this.tre_Devices.getModel()).insertNodeInto(device, node, slot);
        // The module stays selected and is expanded so the new device shows; checkModuleSelection
        // then re-tests capacity, disabling the add label once the module is full.
        this.tre_Devices.setSelectionPath(new TreePath(node.getPath()));
        this.tre_Devices.expandPath(new TreePath(node.getPath()));
        this.tre_Devices.updateUI();
        this.checkModuleSelection(node);
    }

    /**
     * Clears, in its module's array, the slot recorded in a device node's map; a null node does
     * nothing. The node must be a device, since only device maps hold "slot".
     */
    private void delSlot(final DefaultMutableTreeNode node) {
        if (node == null) {
            return;
        }
        final Object[] data = (Object[]) node.getUserObject();
        final boolean[] slots = (boolean[]) this.module_slots[(Integer) data[0]];
        final HashMap<String, Object> map = (HashMap<String, Object>) data[2];
        final int slot = (Integer) map.get("slot");
        slots[slot] = false;
    }

    /**
     * Claims and returns the lowest free slot of a module, marking it taken, or returns -1 when
     * every slot is taken. For an IDE module with slots 0 and 2 taken, it returns 1.
     */
    private int getSlot(final int module) {
        final boolean[] slots = (boolean[]) this.module_slots[module];
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i]) {
                slots[i] = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows a message in the info label; the timer clears it after five seconds.
     */
    public void setInfo(final String text) {
        this.lbl_Info.setText(text);
        this.tim_Info.start();
    }

    /**
     * Converts a value in the chosen unit to megabytes by multiplying by 1024 once per unit index:
     * 2 with GIGA gives 2048, 3 with TERA gives 3145728. The long result holds terabyte values
     * that would pass the int range.
     */
    private long memToMB(final int memory, final int unit) {
        long total = memory;
        for (int i = 0; i < unit; i++) {
            total *= 1024;
        }
        return total;
    }

    /**
     * Inverse of memToMB. It divides by 1024 while the value divides evenly, at most twice (TERA),
     * and returns {value, unit index}. 2048 gives {2, GIGA}, while 1536 stays {1536, MEGA}.
     */
    private Object[] MBToMem(long mega) {
        final Object[] data = new Object[2];
        int unit = MEGA;
        // Zero also divides evenly, so 0 MB comes back as {0, TERA}.
        while (mega % 1024 == 0 && unit < TERA) {
            mega = mega / 1024;
            unit++;
        }
        data[0] = (int) mega;
        data[1] = unit;
        return data;
    }

    /**
     * Restores this step from the toolbar's data map, each key only when present: "mem" as a long
     * in MB, "safe", the device tree model "dev", and the slot arrays "dev.slots".
     */
    private void Load() {
        Object[] data;
        if (this.toolbar.data.get("mem") != null) {
            data = this.MBToMem((Long) this.toolbar.data.get("mem"));
            this.txt_mem.setText(String.valueOf((Integer) data[0]));
            this.cmb_unit.setSelectedIndex((Integer) data[1]);
        }
        if (this.toolbar.data.get("safe") != null) {
            this.safeMode = (Boolean) this.toolbar.data.get("safe");
            if (this.safeMode) {
                this.lbl_SafeMode.setIcon(new ImageIcon(this.getClass().getResource("/zentatix/plugin/vmcreator/icons/security-high.png")));
            }
        }
        if (this.toolbar.data.get("dev") != null) {
            // The stored model itself is used, so later edits in this step change the same object
            // held in the data map.
            final TreeModel devices = (TreeModel) this.toolbar.data.get("dev");
            this.tre_Devices.setModel(devices);
            this.model = (DefaultTreeModel) devices;
            // Each module already in the saved tree uses up one of the five types and has its menu
            // entry disabled, matching what addModule does.
            this.total_Mods = this.total_Mods - this.model.getChildCount(this.model.getRoot());
            for (int i = 0; i < this.model.getChildCount(this.model.getRoot()); i++) {
                this.EnableModules((Integer) ((Object[]) ((DefaultMutableTreeNode) this.model.getChild(this.model.getRoot(), i)).getUserObject())[0], false);
            }
        }
        if (this.toolbar.data.get("dev.slots") != null) {
            // The array object itself is taken, so it stays shared with the data map too.
            this.module_slots = (Object[]) this.toolbar.data.get("dev.slots");
        }
    }

    /**
     * A memory field that is not an integer returns false before anything is written, so the tree,
     * slots and safe mode are not stored either, and the step stays.
     */
    private boolean save() {
        int memory_size;
        try {
            memory_size = Integer.parseInt(this.txt_mem.getText());
        } catch (final NumberFormatException e) {
            this.setInfo("Bad memory size.");
            return false;
        }
        // Memory is stored in megabytes: 4 with Gb selected is saved as 4096.
        this.toolbar.data.put("mem", memToMB(memory_size, this.cmb_unit.getSelectedIndex()));
        // The model and slot arrays are stored as references, so Load gets the same objects back
        // when this step is built again.
        this.toolbar.data.put("dev", this.tre_Devices.getModel());
        this.toolbar.data.put("dev.slots", this.module_slots);
        this.toolbar.data.put("safe", this.safeMode);
        return true;
    }


}
