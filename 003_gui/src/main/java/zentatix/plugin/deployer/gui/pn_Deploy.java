/*
 * Shows a deployment step: a title, a center area whose content can be swapped, two status labels
 * under it and an Abort button. Nothing runs until start is called. start creates a th_Deploy over
 * the vms element and this panel, and keeps it in deploy so Abort can reach it. The panel keeps
 * first, the panel it was built with, and hands it to the step that follows. That is pn_AllOK on
 * success, or pn_AllocateErr together with the error list. Both are loaded through GUI.loadPlugin,
 * followed by GUI.updateUI.
 */
package zentatix.plugin.deployer.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.gui.actions.dialogs.pn_AllocateErr;
import zentatix.plugin.deployer.gui.actions.th_Deploy;
import zentatix.plugin.deployer.gui.classmod.I_Panels;
import zentatix.plugin.deployer.gui.classmod.JMarqueeLabel;

import org.jdom.Element;

/**
 * Wizard step shown while a th_Deploy thread runs. The thread gets this panel and reports back
 * through setInfo, setCurrentMachine and changePanel, and ends the step through goNext or
 * showErrors.
 */
public class pn_Deploy extends AbstractPanel implements I_Panels {

    /**
     * Panel given at construction; it is never shown here, only passed to pn_AllOK or
     * pn_AllocateErr when the step ends.
     */
    private JPanel first;
    /**
     * Element passed unchanged to th_Deploy when start runs.
     */
    private Element vms;
    /**
     * Null until start runs, which is why the Abort handler checks it before calling stopclean.
     */
    private th_Deploy deploy;
    private JButton btn_Stop;
    private JLabel lbl_Current;
    private JLabel lbl_Info;
    private JLabel lbl_Title;
    private JPanel pn_Buttons;
    private JPanel pn_Center;
    private JPanel pn_Left;
    private JPanel pn_Lower;
    private JPanel pn_Right;
    private JPanel pn_Title;
    private JPanel pn_Upper;

    public pn_Deploy(JPanel pStart, Element pVms) {
        first = pStart;
        vms = pVms;
        initComponents();
    }

    private void initComponents() {

        pn_Title = new JPanel();
        lbl_Title = new JLabel();
        pn_Buttons = new JPanel();
        btn_Stop = new JButton();
        pn_Center = new JPanel();
        pn_Left = new JPanel();
        pn_Right = new JPanel();
        pn_Upper = new JPanel();
        pn_Lower = new JPanel();
        // Both status labels are JMarqueeLabel instances in fields typed JLabel, so only JLabel
        // methods are used on them here.
        lbl_Info = new JMarqueeLabel();
        lbl_Current = new JMarqueeLabel();

        this.setOpaque(false);

        pn_Title.setOpaque(false);

        lbl_Title.setFont(new Font("Dialog", Font.BOLD, 24)); // NOI18N
        lbl_Title.setForeground(new Color(204, 204, 204));
        lbl_Title.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/start.png"))); // NOI18N
        lbl_Title.setText("Deploying");

        // The title label has a fixed width of 571 px, and a flexible gap above it pushes it to
        // the bottom of its strip.
        GroupLayout pn_TitleLayout = new GroupLayout(pn_Title);
        pn_Title.setLayout(pn_TitleLayout);
        pn_TitleLayout.setHorizontalGroup(
            pn_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pn_TitleLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Title, GroupLayout.PREFERRED_SIZE, 571, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pn_TitleLayout.setVerticalGroup(
            pn_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_TitleLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lbl_Title)
                .addContainerGap())
        );

        pn_Buttons.setOpaque(false);

        btn_Stop.setBackground(new Color(0, 0, 0));
        btn_Stop.setForeground(new Color(204, 204, 204));
        btn_Stop.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/abort22.png"))); // NOI18N
        btn_Stop.setText("Abort");
        btn_Stop.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btn_StopActionPerformed(evt);
            }
        });

        GroupLayout pn_ButtonsLayout = new GroupLayout(pn_Buttons);
        pn_Buttons.setLayout(pn_ButtonsLayout);
        pn_ButtonsLayout.setHorizontalGroup(
            pn_ButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_ButtonsLayout.createSequentialGroup()
                .addContainerGap(488, Short.MAX_VALUE)
                .addComponent(btn_Stop)
                .addContainerGap())
        );
        pn_ButtonsLayout.setVerticalGroup(
            pn_ButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pn_ButtonsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btn_Stop, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pn_Center.setOpaque(false);

        // pn_Center starts empty with a preferred area of 509 by 217 px; changePanel fills it
        // later.
        GroupLayout pn_CenterLayout = new GroupLayout(pn_Center);
        pn_Center.setLayout(pn_CenterLayout);
        pn_CenterLayout.setHorizontalGroup(
            pn_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 509, Short.MAX_VALUE)
        );
        pn_CenterLayout.setVerticalGroup(
            pn_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 217, Short.MAX_VALUE)
        );

        // pn_Left and pn_Right are empty columns 37 px wide, and pn_Upper is an empty strip 39 px
        // high; they only pad the center area.
        pn_Left.setOpaque(false);

        GroupLayout pn_LeftLayout = new GroupLayout(pn_Left);
        pn_Left.setLayout(pn_LeftLayout);
        pn_LeftLayout.setHorizontalGroup(
            pn_LeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 37, Short.MAX_VALUE)
        );
        pn_LeftLayout.setVerticalGroup(
            pn_LeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 306, Short.MAX_VALUE)
        );

        pn_Right.setOpaque(false);

        GroupLayout pn_RightLayout = new GroupLayout(pn_Right);
        pn_Right.setLayout(pn_RightLayout);
        pn_RightLayout.setHorizontalGroup(
            pn_RightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 37, Short.MAX_VALUE)
        );
        pn_RightLayout.setVerticalGroup(
            pn_RightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 306, Short.MAX_VALUE)
        );

        pn_Upper.setOpaque(false);

        GroupLayout pn_UpperLayout = new GroupLayout(pn_Upper);
        pn_Upper.setLayout(pn_UpperLayout);
        pn_UpperLayout.setHorizontalGroup(
            pn_UpperLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 509, Short.MAX_VALUE)
        );
        pn_UpperLayout.setVerticalGroup(
            pn_UpperLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 39, Short.MAX_VALUE)
        );

        pn_Lower.setOpaque(false);

        lbl_Info.setForeground(new Color(204, 204, 204));

        lbl_Current.setForeground(new Color(204, 204, 204));
        // Initial text, replaced once the thread calls setCurrentMachine.
        lbl_Current.setText("a");

        GroupLayout pn_LowerLayout = new GroupLayout(pn_Lower);
        pn_Lower.setLayout(pn_LowerLayout);
        pn_LowerLayout.setHorizontalGroup(
            pn_LowerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
            .addComponent(lbl_Current, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
        );
        // lbl_Current sits above lbl_Info, each 14 px high, with a gap of at least 10 px between
        // them that grows with the panel.
        pn_LowerLayout.setVerticalGroup(
            pn_LowerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_LowerLayout.createSequentialGroup()
                .addComponent(lbl_Current, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                .addComponent(lbl_Info, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The center column (upper, center, lower) sits between the left and right padding, and
        // the title and buttons span the full width. The column's group is non-resizable, so it
        // keeps its preferred width, 509 px from the center panels, and any extra width goes to
        // pn_Left and pn_Right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pn_Buttons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pn_Left, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(pn_Lower, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pn_Center, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pn_Upper, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Right, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(pn_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // From top to bottom come the title, the padded center block and the buttons. pn_Center
        // keeps its preferred height, while pn_Upper and pn_Lower take any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pn_Title, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(pn_Right, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pn_Left, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pn_Upper, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pn_Center, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pn_Lower, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Buttons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private void btn_StopActionPerformed(ActionEvent evt) {
        // Before start has run, Abort does nothing.
        if (deploy != null) {
            deploy.stopclean();
        }
    }


    public void start(){
        // Each call builds a new th_Deploy and replaces the stored one, so Abort reaches only the
        // thread started last.
        deploy = new th_Deploy(vms, this);
        deploy.start();
    }

    @Override
    public void goNext() {
        // The success step gets first, and GUI.updateUI follows so the swapped content is redrawn.
        GUI.loadPlugin(new pn_AllOK(first));
        GUI.updateUI();
    }

    @Override
    public void goPrevious() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void changePanel(JPanel pPanel) {
        // Clearing first leaves pn_Center with exactly one child, the panel just passed in.
        pn_Center.removeAll();
        pn_Center.add(pPanel);
        // Bounds come from pn_Center's current size. If pn_Center has not been laid out yet,
        // getWidth and getHeight return 0 and the new panel starts at 0 by 0.
        pPanel.setBounds(0, 0, pn_Center.getWidth(), pn_Center.getHeight());
        pPanel.setVisible(true);
        // updateUI on pn_Center revalidates and repaints it, so the new child shows.
        pn_Center.updateUI();
    }

    /**
     * Each call replaces the label's earlier text; setCurrentMachine does the same for
     * lbl_Current.
     */
    public void setInfo(String pMsg){
        lbl_Info.setText(pMsg);
    }

    public void setCurrentMachine(String pMachine){
        lbl_Current.setText(pMachine);
    }

    public void showErrors(ArrayList<String[]> pError) {
        // The error list goes to pn_AllocateErr unchanged, together with first. An empty list is
        // passed on too, since nothing here checks it.
        GUI.loadPlugin(new pn_AllocateErr(pError, first));
        GUI.updateUI();
    }

}
