/*
 * First step of the add-host wizard: it picks one hypervisor from a group of radio buttons built
 * from CODES and NAMES. It shares the toolbar's data map with the other steps. Load selects the
 * button for the stored "hv" code when the step is shown, and Next writes the chosen code back
 * before asking the toolbar to move on. Cancel leaves through toolbar.exit without writing
 * anything.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import zentatix.plugin.classMod.AbstractPanel;

/**
 * Wizard step 0: the hypervisor of the VM, stored under "hv" as its code.
 */
public class pn_AddHV extends AbstractPanel {

    /**
     * Parallel to NAMES: index i is the same hypervisor and also the index of its radio button.
     * Both arrays must keep the same length, because the loop reads NAMES[i] for each code.
     */
    public static final String[] CODES = {"VBX", "VMW", "QEM", "XEN", "VPC"};
    public static final String[] NAMES = {"VirtualBox", "VMware", "QEMU", "Xen", "Virtual PC"};
    /**
     * Wizard toolbar whose data map holds the values of every step.
     */
    private pn_TB_AddHost toolbar;
    private ButtonGroup bgr_HV;
    private JButton btn_Cancel;
    private JButton btn_Next;
    private JButton btn_Previous;
    private JLabel lbl_Info;
    private JLabel lbl_Title;
    private JRadioButton[] rbt_HV;

    public pn_AddHV(pn_TB_AddHost toolbar) {
        this.toolbar = toolbar;
        initComponents();
        Load();
    }

    private void initComponents() {

        bgr_HV = new ButtonGroup();
        // One button per code, so adding a code adds a row.
        rbt_HV = new JRadioButton[CODES.length];
        lbl_Title = new JLabel();
        lbl_Info = new JLabel();
        btn_Previous = new JButton();
        btn_Next = new JButton();
        btn_Cancel = new JButton();

        setOpaque(false);

        lbl_Title.setForeground(new Color(204, 204, 204));
        lbl_Title.setText("Hypervisor :");

        for (int i = 0; i < CODES.length; i++) {
            rbt_HV[i] = new JRadioButton(NAMES[i]);
            rbt_HV[i].setForeground(new Color(204, 204, 204));
            rbt_HV[i].setOpaque(false);
            // The button group makes the choice exclusive.
            bgr_HV.add(rbt_HV[i]);
        }

        lbl_Info.setForeground(new Color(204, 204, 204));
        lbl_Info.setText(" ");

        btn_Previous.setBackground(new Color(0, 0, 0));
        btn_Previous.setForeground(new Color(204, 204, 204));
        btn_Previous.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/dialog-previous.png"))); // NOI18N
        btn_Previous.setText("Previous");
        // The first step has nothing before it.
        btn_Previous.setEnabled(false);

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
        // The column and the rows are built in the loop below, so the layout follows the number of
        // radio buttons.
        GroupLayout.ParallelGroup hvH = layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lbl_Title);
        GroupLayout.SequentialGroup hvV = layout.createSequentialGroup().addGap(31, 31, 31).addComponent(lbl_Title).addGap(12, 12, 12);
        for (JRadioButton rbt : rbt_HV) {
            hvH.addComponent(rbt);
            hvV.addComponent(rbt).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addGroup(hvH))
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
        // The 39-pixel gap may grow without limit, so extra height goes there and the button row
        // stays at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(hvV
                .addGap(39, 39, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_Cancel)
                    .addComponent(btn_Next)
                    .addComponent(btn_Previous)
                    .addComponent(lbl_Info))
                .addContainerGap())
        );
    }

    private void btn_NextActionPerformed(ActionEvent evt) {
        // The choice is saved before next is called, so the following steps and the toolbar see
        // it.
        save();
        toolbar.next();
    }

    private void btn_CancelActionPerformed(ActionEvent evt) {
        // Leaves without save, so a change made on this step is not stored.
        toolbar.exit();
    }

    /**
     * Selects the stored hypervisor; a new host starts on the first one.
     */
    private void Load() {
        // Starting at 0 makes a missing "hv" (equals with null is false) or an unknown code fall
        // back to the first hypervisor. Example: "QEM" matches at i = 2, so QEMU is selected.
        int index = 0;
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(toolbar.data.get("hv"))) index = i;
        }
        // Exactly one button is selected after this and the group keeps it that way, so save
        // always finds one.
        rbt_HV[index].setSelected(true);
    }

    private void save() {
        for (int i = 0; i < CODES.length; i++) {
            // The code is stored, not the display name: choosing Xen puts "XEN".
            if (rbt_HV[i].isSelected()) toolbar.data.put("hv", CODES[i]);
        }
    }
}
