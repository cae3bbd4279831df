/*
 * Shows the screen that ends a deploy with no errors: a bold title, a large image, a one-line
 * message and a Finish button, laid out with GroupLayout on a panel that is not opaque. The
 * constructor keeps the panel passed as the wizard's first step, and Finish hands that panel to
 * GUI.loadPlugin and then calls GUI.updateUI. Besides that panel the screen holds no state, and
 * its texts and icons never change after construction.
 */
package zentatix.plugin.deployer.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;

/**
 * The end screen of a deploy with no errors. Finish returns to the first step.
 */
public class pn_AllOK extends AbstractPanel {

    /**
     * The panel that Finish reloads; it is set once by the constructor and never replaced, so it
     * must be a panel the host can show again.
     */
    private JPanel first;
    private JButton btn_Finish;
    private JLabel lbl_Image;
    private JLabel lbl_Info;
    private JLabel lbl_title;
    private JPanel pn_Sub;

    /**
     * first is stored before initComponents runs, although only the Finish handler reads it.
     */
    public pn_AllOK(JPanel pFirst) {
        first = pFirst;
        initComponents();
    }

    /**
     * Each icon comes from the classpath through getResource. A missing resource gives a null URL,
     * and new ImageIcon throws on a null URL, so the panel cannot be built without these images.
     */
    private void initComponents() {

        lbl_title = new JLabel();
        lbl_Image = new JLabel();
        lbl_Info = new JLabel();
        pn_Sub = new JPanel();
        btn_Finish = new JButton();

        // The panel is not opaque, so the host's own background shows through; the light gray text
        // colors below depend on that.
        this.setOpaque(false);

        lbl_title.setFont(new Font("Dialog", Font.BOLD, 28)); // NOI18N
        lbl_title.setForeground(new Color(204, 204, 204));
        lbl_title.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/start.png"))); // NOI18N
        lbl_title.setText("Deployed!");

        lbl_Image.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_Image.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/ok128.png"))); // NOI18N

        lbl_Info.setForeground(new Color(204, 204, 204));
        lbl_Info.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_Info.setText("All virtual machines were created.");

        // pn_Sub is not opaque for the same reason, so the button row adds no background band of
        // its own.
        pn_Sub.setOpaque(false);

        btn_Finish.setBackground(new Color(0, 0, 0));
        btn_Finish.setForeground(new Color(204, 204, 204));
        btn_Finish.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/next22.png"))); // NOI18N
        btn_Finish.setText("Finish");
        btn_Finish.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The anonymous listener only forwards the event, so any change to what Finish does
        // belongs in btn_FinishActionPerformed.
        btn_Finish.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btn_FinishActionPerformed(evt);
            }
        });

        GroupLayout pn_SubLayout = new GroupLayout(pn_Sub);
        pn_Sub.setLayout(pn_SubLayout);
        // A leading gap of at least 430 pixels that may grow without limit pushes Finish against
        // the right edge of pn_Sub.
        pn_SubLayout.setHorizontalGroup(
            pn_SubLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_SubLayout.createSequentialGroup()
                .addContainerGap(430, Short.MAX_VALUE)
                .addComponent(btn_Finish)
                .addContainerGap())
        );
        pn_SubLayout.setVerticalGroup(
            pn_SubLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(btn_Finish)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // All four rows share one column between the container gaps. Each may stretch to
        // Short.MAX_VALUE, and the labels default to 533 pixels wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pn_Sub, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lbl_Image, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                    .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                    .addComponent(lbl_title, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE))
                .addContainerGap())
        );
        // From the top: the title is fixed at 58 pixels, the image takes the spare height (225
        // preferred), the message is fixed at 27, and the button row keeps its preferred height
        // after a wider, unrelated gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_title, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Image, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Info, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pn_Sub, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }

    /**
     * Switches the host back to the first step. loadPlugin comes before updateUI, the same order
     * the other steps use when they change screens.
     */
    private void btn_FinishActionPerformed(ActionEvent evt) {
        GUI.loadPlugin(first);
        GUI.updateUI();
    }
}
