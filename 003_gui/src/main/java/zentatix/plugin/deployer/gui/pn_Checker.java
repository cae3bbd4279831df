/*
 * Shows a wizard step that checks dependencies for a project and target, and shows progress while
 * the check runs. Building the panel lays out a title, an animated image with an info line under
 * it, and Back and Next buttons. It also starts a Swing timer that swaps animation frames every 50
 * ms, about 20 frames a second. start launches a th_checkVMs thread given this panel. The public
 * setInfoText, setVisibleNext and showFinished methods update the info line, reveal Next and show
 * the finished state. Back puts the earlier panel back into the same parent, and Next loads a
 * pn_Strategy step through GUI.loadPlugin.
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
import javax.swing.Timer;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.gui.actions.th_checkVMs;
import zentatix.plugin.deployer.gui.classmod.I_Panels;
import zentatix.plugin.utils.pn_Info;

import org.jdom.Element;

public class pn_Checker extends AbstractPanel implements I_Panels {

    /**
     * Public fields; start will not launch the check when either one is null, and goNext passes
     * both on to the next step.
     */
    public Element target;
    public Element project;
    /**
     * The panel that goPrevious puts back into the parent, and that goNext passes on to
     * pn_Strategy in place of this panel.
     */
    private JPanel previous;
    /**
     * Number of the frame shown last; it is 0 before the first tick, so the first tick loads frame
     * 1.
     */
    private int currentFrame = 0;
    // Cycles through the connection animation frames, restarting at frame 1 once a frame is missing
    private Timer imageConnection = new Timer(50, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            ImageIcon icon;
            // The frame number goes up before loading, so with frames 1 to N present, frame N+1 is
            // the first one that is missing.
            currentFrame++;
            try {
                icon = new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/connection/connection" + currentFrame + ".png"));
            }
            catch (NullPointerException ex) {
                currentFrame = 1;
                icon = new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/connection/connection" + currentFrame + ".png"));
            }
            lbl_Image.setIcon(icon);
        }
    });

    private JButton btn_Back;
    private JButton btn_Next;
    private JLabel lbl_Image;
    private JLabel lbl_Info;
    private JLabel lbl_left;
    private JLabel lbl_right;
    private JLabel lbl_title;
    private JPanel pn_Image;
    private JPanel pn_Sub;

    /**
     * The animation starts as soon as the panel is built, but the check itself starts only when
     * start() is called. showFinished and goPrevious stop the timer.
     */
    public pn_Checker(Element pProject, Element pTarget, JPanel pPrevious) {
        target = pTarget;
        project = pProject;
        previous = pPrevious;
        // initComponents has to run before the timer starts, because every tick writes to
        // lbl_Image, which stays null until initComponents creates it.
        this.initComponents();
        imageConnection.start();
    }

    private void initComponents() {

        lbl_title = new JLabel();
        pn_Image = new JPanel();
        lbl_Info = new JLabel();
        lbl_left = new JLabel();
        lbl_right = new JLabel();
        lbl_Image = new JLabel();
        pn_Sub = new JPanel();
        btn_Next = new JButton();
        btn_Back = new JButton();

        this.setOpaque(false);

        lbl_title.setFont(new Font("Dialog", Font.BOLD, 28)); // NOI18N
        lbl_title.setForeground(new Color(204, 204, 204));
        lbl_title.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/checking.png"))); // NOI18N
        lbl_title.setText("Checking");

        pn_Image.setOpaque(false);

        lbl_Info.setForeground(new Color(204, 204, 204));
        lbl_Info.setHorizontalAlignment(SwingConstants.CENTER);

        lbl_Image.setForeground(new Color(204, 204, 204));
        lbl_Image.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder frame, shown until the first timer tick about 50 ms after construction
        // replaces it.
        lbl_Image.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/connection/connection39.png"))); // NOI18N
        lbl_Image.setHorizontalTextPosition(SwingConstants.CENTER);
        lbl_Image.setVerticalTextPosition(SwingConstants.BOTTOM);

        // lbl_Image has a fixed width of 349 px between lbl_left and lbl_right. Those two get no
        // text or icon and only stretch to keep the image centered as the panel widens. lbl_Info
        // spans the full width below them.
        GroupLayout pn_ImageLayout = new GroupLayout(pn_Image);
        pn_Image.setLayout(pn_ImageLayout);
        pn_ImageLayout.setHorizontalGroup(
            pn_ImageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pn_ImageLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pn_ImageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, pn_ImageLayout.createSequentialGroup()
                        .addComponent(lbl_left, GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(lbl_Image, GroupLayout.PREFERRED_SIZE, 349, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(lbl_right, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pn_ImageLayout.setVerticalGroup(
            pn_ImageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_ImageLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pn_ImageLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(lbl_Image, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lbl_right, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)
                    .addComponent(lbl_left, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Info, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pn_Sub.setOpaque(false);

        btn_Next.setBackground(new Color(0, 0, 0));
        btn_Next.setForeground(new Color(204, 204, 204));
        btn_Next.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/next22.png"))); // NOI18N
        btn_Next.setText("Next");
        btn_Next.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Next.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btn_NextActionPerformed(evt);
            }
        });

        btn_Back.setBackground(new Color(0, 0, 0));
        btn_Back.setForeground(new Color(204, 204, 204));
        btn_Back.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/previous22.png"))); // NOI18N
        btn_Back.setText("Back");
        btn_Back.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Back.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btn_BackActionPerformed(evt);
            }
        });

        GroupLayout pn_SubLayout = new GroupLayout(pn_Sub);
        pn_Sub.setLayout(pn_SubLayout);
        pn_SubLayout.setHorizontalGroup(
            pn_SubLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_SubLayout.createSequentialGroup()
                .addContainerGap(338, Short.MAX_VALUE)
                .addComponent(btn_Back)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_Next)
                .addContainerGap())
        );
        pn_SubLayout.setVerticalGroup(
           pn_SubLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pn_SubLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(btn_Next)
                .addComponent(btn_Back))
        );

        // Next starts hidden, so the user can only go back until setVisibleNext(true) is called.
        btn_Next.setVisible(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pn_Sub, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pn_Image, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lbl_title, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_title, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Image, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pn_Sub, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }

    private void btn_BackActionPerformed(ActionEvent evt) {
        goPrevious();
    }

    private void btn_NextActionPerformed(ActionEvent evt) {
        goNext();
    }

    @Override
    public void goNext() {
        // The new step gets the same project, target and earlier panel that this one got, not this
        // panel itself.
        GUI.loadPlugin(new pn_Strategy(project, target, previous));
    }

    @Override
    public void goPrevious() {
        // Stopping the timer first keeps it from updating a label that is about to be detached.
        imageConnection.stop();
        // This panel must sit directly inside a JPanel; any other parent type makes this cast
        // throw ClassCastException.
        JPanel parent = (JPanel) this.getParent();
        // Removes this panel and any siblings, so previous becomes the parent's only child.
        parent.removeAll();
        // Sizes previous to the parent's full current area before it is added back.
        previous.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        parent.add(previous);
        // updateUI resets the look, then revalidates and repaints, so the swap shows on screen.
        parent.updateUI();
    }

    public void start() {
        // A null project or target is reported through pn_Info and no thread starts. The dialog
        // gets the ancestors three and two levels up, so this panel must be nested that deep
        // inside JPanels or the casts fail.
        if (target == null || project == null) {
            pn_Info.Load((JPanel)this.getParent().getParent().getParent(),(JPanel)this.getParent().getParent(), "Error getting targets","Checker has received a null object. Go back and try again.", 3);
        }
        else {
            // The check runs on a th_checkVMs started with this panel, so start returns at once
            // while the timer keeps animating.
            new th_checkVMs(this).start();
        }
    }

    public void setInfoText(String pText) {
        lbl_Info.setText(pText);
    }

    /**
     * The only way to reveal the Next button that initComponents hides.
     */
    public void setVisibleNext(boolean pState) {
        btn_Next.setVisible(pState);
    }

    public void showFinished() {
        lbl_title.setText("Checked!");
        // The timer stops before the icon is set; otherwise the next tick, at most 50 ms later,
        // would replace the ok icon with a connection frame.
        imageConnection.stop();
        lbl_Image.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/ok128.png")));
        this.lbl_Info.setText("All dependencies were solved.");
    }

}
