/*
 * Network step of the add-host wizard: four fixed adapter rows, each with a check box that turns
 * the adapter on and a combo for its attachment mode. Load turns the "net" array in the toolbar's
 * shared data map into check and combo states. save turns them back and runs only on Next, before
 * the toolbar moves on. Previous and Cancel hand control to the toolbar without saving.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import zentatix.plugin.classMod.AbstractPanel;

/**
 * Wizard step 3: the VM's network adapters, stored under "net" as a String[4]. Entry i is the
 * attachment code of adapter i+1 (one of MODES), or null when that adapter is off.
 */
public class pn_AddNetwork extends AbstractPanel {

    /**
     * Parallel to MODE_NAMES: the combo shows the names, and its selected index picks the code
     * stored here.
     */
    public static final String[] MODES = {"nat", "bridged", "hostonly", "intnet"};
    public static final String[] MODE_NAMES = {"NAT", "Bridged Adapter", "Host-only Adapter", "Internal Network"};
    private pn_TB_AddHost toolbar;
    private JButton btn_Cancel;
    private JButton btn_Next;
    private JButton btn_Previous;
    private JCheckBox[] ccb_Adapter;
    private JComboBox[] cmb_Mode;
    private JLabel lbl_Info;
    private JLabel lbl_Net;

    public pn_AddNetwork(pn_TB_AddHost toolbar) {
        this.toolbar = toolbar;
        initComponents();
        Load();
    }

    private void initComponents() {

        ccb_Adapter = new JCheckBox[4];
        // The count 4 is fixed here and in every loop below, and it matches the length of the
        // "net" array.
        cmb_Mode = new JComboBox[4];
        lbl_Net = new JLabel();
        lbl_Info = new JLabel();
        btn_Previous = new JButton();
        btn_Next = new JButton();
        btn_Cancel = new JButton();

        setOpaque(false);

        lbl_Net.setForeground(new Color(204, 204, 204));
        lbl_Net.setText("Network :");

        for (int i = 0; i < 4; i++) {
            ccb_Adapter[i] = new JCheckBox("Adapter " + (i + 1));
            ccb_Adapter[i].setForeground(new Color(204, 204, 204));
            ccb_Adapter[i].setOpaque(false);
            // Each combo gets its own model, because a model shared between combos would also
            // share their selection.
            cmb_Mode[i] = new JComboBox<>(new DefaultComboBoxModel<>(MODE_NAMES));
        }

        lbl_Info.setForeground(new Color(204, 204, 204));
        lbl_Info.setText(" ");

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

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        GroupLayout.ParallelGroup ccbH = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup cmbH = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        // Rows are built in the loop: check boxes in one column and combos in a second column of
        // fixed width 180, with each row aligned on its baseline.
        GroupLayout.SequentialGroup rowsV = layout.createSequentialGroup().addGap(31, 31, 31).addComponent(lbl_Net).addGap(12, 12, 12);
        for (int i = 0; i < 4; i++) {
            ccbH.addComponent(ccb_Adapter[i]);
            cmbH.addComponent(cmb_Mode[i], GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE);
            rowsV.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ccb_Adapter[i])
                    .addComponent(cmb_Mode[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Net)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(ccbH)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(cmbH))))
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
            .addGroup(rowsV
                .addGap(39, 39, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_Cancel)
                    .addComponent(btn_Next)
                    .addComponent(btn_Previous)
                    .addComponent(lbl_Info))
                .addContainerGap())
        );
    }

    private void btn_PreviousActionPerformed(ActionEvent evt) {
        // Unlike Next, this does not call save, so data keeps what it held before this step was
        // shown.
        toolbar.previous();
    }

    private void btn_NextActionPerformed(ActionEvent evt) {
        // Saved first so that the next step and the toolbar see the adapters.
        save();
        toolbar.next();
    }

    private void btn_CancelActionPerformed(ActionEvent evt) {
        toolbar.exit();
    }

    /**
     * A new host starts with adapter 1 on NAT.
     */
    private void Load() {
        String[] net = (String[]) toolbar.data.get("net");
        // A new host gets this default: adapter 1 checked on NAT and the others unchecked.
        if (net == null) net = new String[]{"nat", null, null, null};
        for (int i = 0; i < 4; i++) {
            ccb_Adapter[i].setSelected(net[i] != null);
            // Adapters that are off show the first mode. Example: {"nat", null, "intnet", null}
            // checks adapters 1 and 3 with NAT and Internal Network, and leaves 2 and 4 unchecked
            // showing NAT.
            cmb_Mode[i].setSelectedIndex(net[i] == null ? 0 : java.util.Arrays.asList(MODES).indexOf(net[i]));
        }
    }

    private void save() {
        // A fresh array is built each time. Entries for unchecked adapters stay null whatever
        // their combo shows.
        String[] net = new String[4];
        for (int i = 0; i < 4; i++) {
            // Example: adapter 2 checked with Bridged Adapter shown gives net[1] = "bridged".
            if (ccb_Adapter[i].isSelected()) net[i] = MODES[cmb_Mode[i].getSelectedIndex()];
        }
        // Replaces the earlier array in data rather than editing it.
        toolbar.data.put("net", net);
    }
}
