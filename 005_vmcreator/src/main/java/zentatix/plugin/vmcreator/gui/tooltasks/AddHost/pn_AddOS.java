/*
 * Operating system step of the add-host wizard, a single combo over NAMES. The constructor
 * restores an earlier choice from the toolbar's shared data map. Next stores the combo index there
 * and asks the toolbar to advance. Previous and Cancel leave through the toolbar without storing
 * anything.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import zentatix.plugin.classMod.AbstractPanel;

/**
 * Wizard step 1: the operating system, stored under "os.id" as its index in NAMES. The icon of
 * each id is named by Others.getIcon.
 */
public class pn_AddOS extends AbstractPanel {

    /**
     * Order matters: the stored id is the position in this array, so Windows is 1 and Other is 4.
     * Reordering changes what already stored ids mean.
     */
    public static final String[] NAMES = {"Linux", "Windows", "Solaris", "BSD", "Other"};
    /**
     * Wizard toolbar whose data map holds the values of every step.
     */
    private pn_TB_AddHost toolbar;
    private JButton btn_Cancel;
    private JButton btn_Next;
    private JButton btn_Previous;
    private JComboBox cmb_OS;
    private JLabel lbl_Info;
    private JLabel lbl_OS;

    public pn_AddOS(pn_TB_AddHost toolbar) {
        this.toolbar = toolbar;
        initComponents();
        // A new host has no "os.id" and keeps the combo's first entry, Linux, which the model
        // selects by default. This must run after initComponents sets the model, and a stored id
        // must be 0 to 4, or setSelectedIndex throws IllegalArgumentException.
        if (toolbar.data.get("os.id") != null) {
            cmb_OS.setSelectedIndex((Integer) toolbar.data.get("os.id"));
        }
    }

    private void initComponents() {

        lbl_OS = new JLabel();
        cmb_OS = new JComboBox<>();
        lbl_Info = new JLabel();
        btn_Previous = new JButton();
        btn_Next = new JButton();
        btn_Cancel = new JButton();

        setOpaque(false);

        lbl_OS.setForeground(new Color(204, 204, 204));
        lbl_OS.setText("Operating System :");

        cmb_OS.setModel(new DefaultComboBoxModel<>(NAMES));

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
        // The combo is fixed at 180 pixels wide. The info label takes any extra width, which keeps
        // the buttons on the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addComponent(lbl_OS)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cmb_OS, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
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
            .addGroup(layout.createSequentialGroup()
                .addGap(31, 31, 31)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_OS)
                    .addComponent(cmb_OS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
        // Nothing is stored, so a change of OS made here is lost on going back.
        toolbar.previous();
    }

    private void btn_NextActionPerformed(ActionEvent evt) {
        // Example: choosing Windows stores 1 as an Integer, the type the constructor casts back.
        toolbar.data.put("os.id", cmb_OS.getSelectedIndex());
        toolbar.next();
    }

    private void btn_CancelActionPerformed(ActionEvent evt) {
        // Leaves without storing the combo's choice.
        toolbar.exit();
    }
}
