/*
 * Shows a wizard step where the user picks one of two orderings, RAM first or space first, and
 * passes the choice on as a boolean. The constructor keeps the VM and server XML elements and the
 * panel to return to, then builds the Swing layout. Each choice button stores its flag in ramfirst
 * and then calls goNext. goNext builds a pn_Allocating from the stored elements, the flag, the
 * earlier panel and this panel, shows it through GUI and starts its scan. The Back button reloads
 * the stored earlier panel through goPrevious.
 */
package zentatix.plugin.deployer.gui;

import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.gui.classmod.I_Panels;

import org.jdom.Element;

/**
 * Implements I_Panels so the wizard can move forward and back through goNext and goPrevious, the
 * same two calls the buttons reach.
 */
public class pn_Strategy extends AbstractPanel implements I_Panels {

    /**
     * The elements and the earlier panel are held by reference and only read again in goNext and
     * goPrevious, so the next panel gets them in whatever state they are in at click time.
     */
    public pn_Strategy(Element vms, Element servers, JPanel previous) {
        this.previous = previous;
        this.servers = servers;
        this.vms = vms;
        initComponents();
    }
    
    private JLabel Title;
    private JButton btn_Back;
    private JButton btn_ram;
    private JButton btn_space;
    private JPanel pn_Cont;
    private JPanel pn_Sub;
    private JPanel pn_down;
    private JPanel pn_left;
    private JPanel pn_right;
    private JPanel pn_up;

    /**
     * Panel shown before this one; Back reloads it, and it is also handed to pn_Allocating along
     * with this panel.
     */
    private JPanel previous;
    /**
     * False stands for space first and true for RAM first. Each button overwrites it just before
     * calling goNext, so a button-driven step passes on the choice just clicked; a direct goNext
     * call sees false until a button is pressed.
     */
    private boolean ramfirst = false;

    private Element servers;
    private Element vms;

    private void initComponents() {
        pn_Sub = new JPanel();
        btn_Back = new JButton();
        Title = new JLabel();
        pn_Cont = new JPanel();
        btn_space = new JButton();
        pn_left = new JPanel();
        pn_right = new JPanel();
        btn_ram = new JButton();
        pn_down = new JPanel();
        pn_up = new JPanel();

        setOpaque(false);
        pn_Sub.setOpaque(false);

        btn_Back.setBackground(new java.awt.Color(0, 0, 0));
        btn_Back.setForeground(new java.awt.Color(204, 204, 204));
        // The icon must be on the classpath: getResource returns null otherwise, and building an
        // ImageIcon from a null URL throws, which aborts the constructor.
        btn_Back.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/previous22.png"))); // NOI18N
        btn_Back.setText("Back");
        btn_Back.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_Back.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_BackActionPerformed(evt);
            }
        });

        GroupLayout pn_SubLayout = new GroupLayout(pn_Sub);
        pn_Sub.setLayout(pn_SubLayout);
        // A leading container gap of at least 405 pixels, free to grow, pushes the Back button
        // against the right edge.
        pn_SubLayout.setHorizontalGroup(
                pn_SubLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, pn_SubLayout.createSequentialGroup().addContainerGap(405, Short.MAX_VALUE).addComponent(btn_Back).addContainerGap()));
        pn_SubLayout.setVerticalGroup(
                pn_SubLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(btn_Back));

        Title.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 28)); // NOI18N
        Title.setForeground(new java.awt.Color(204, 204, 204));
        Title.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/strategy48.png"))); // NOI18N
        Title.setText("Select Strategy");

        pn_Cont.setOpaque(false);

        btn_space.setBackground(new java.awt.Color(0, 0, 0));
        btn_space.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 18)); // NOI18N
        btn_space.setForeground(new java.awt.Color(204, 204, 204));
        btn_space.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/space48.png"))); // NOI18N
        btn_space.setText("Space First");
        btn_space.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_space.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_spaceActionPerformed(evt);
            }
        });

        // pn_left, pn_right, pn_up and pn_down are empty transparent spacers. Their gaps set
        // preferred sizes (65 by 238 at the sides, 364 wide above and below) and can stretch to
        // Short.MAX_VALUE, so extra room is spread around the two buttons to keep them centred.
        pn_left.setOpaque(false);

        GroupLayout pn_leftLayout = new GroupLayout(pn_left);
        pn_left.setLayout(pn_leftLayout);
        pn_leftLayout.setHorizontalGroup(
                pn_leftLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 65, Short.MAX_VALUE));
        pn_leftLayout.setVerticalGroup(
                pn_leftLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 238, Short.MAX_VALUE));

        pn_right.setOpaque(false);

        GroupLayout pn_rightLayout = new GroupLayout(pn_right);
        pn_right.setLayout(pn_rightLayout);
        pn_rightLayout.setHorizontalGroup(
                pn_rightLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 65, Short.MAX_VALUE));
        pn_rightLayout.setVerticalGroup(
                pn_rightLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 238, Short.MAX_VALUE));

        btn_ram.setBackground(new java.awt.Color(0, 0, 0));
        btn_ram.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 18)); // NOI18N
        btn_ram.setForeground(new java.awt.Color(204, 204, 204));
        btn_ram.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/mem48.png"))); // NOI18N
        btn_ram.setText("RAM First");
        btn_ram.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btn_ram.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_ramActionPerformed(evt);
            }
        });

        pn_down.setOpaque(false);

        GroupLayout pn_downLayout = new GroupLayout(pn_down);
        pn_down.setLayout(pn_downLayout);
        pn_downLayout.setHorizontalGroup(
                pn_downLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 364, Short.MAX_VALUE));
        pn_downLayout.setVerticalGroup(
                pn_downLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 62, Short.MAX_VALUE));

        pn_up.setOpaque(false);

        GroupLayout pn_upLayout = new GroupLayout(pn_up);
        pn_up.setLayout(pn_upLayout);
        pn_upLayout.setHorizontalGroup(
                pn_upLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 364, Short.MAX_VALUE));
        pn_upLayout.setVerticalGroup(
                pn_upLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 41, Short.MAX_VALUE));

        GroupLayout pn_ContLayout = new GroupLayout(pn_Cont);
        pn_Cont.setLayout(pn_ContLayout);
        // Columns run left spacer, centre group, right spacer. The centre group is created
        // non-resizable (the false flag), so it stays at the 364-pixel width of the pinned buttons
        // and all horizontal stretch goes to the side spacers.
        pn_ContLayout.setHorizontalGroup(
                pn_ContLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pn_ContLayout.createSequentialGroup().addComponent(pn_left, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(pn_ContLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(pn_up, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pn_down, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(btn_ram, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 364, GroupLayout.PREFERRED_SIZE).addComponent(btn_space, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 364, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pn_right, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // The side spacers span the full height. The centre stacks, from top to bottom, the top
        // spacer, Space First, RAM First fixed at 59 pixels tall, and the bottom spacer.
        pn_ContLayout.setVerticalGroup(
                pn_ContLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pn_left, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pn_right, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(pn_ContLayout.createSequentialGroup().addComponent(pn_up, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btn_space).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btn_ram, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pn_down, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(pn_Cont, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pn_Sub, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(Title, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 506, Short.MAX_VALUE)).addContainerGap()));
        // The title is fixed at 49 pixels tall and the Back strip keeps its preferred height, so
        // the content panel absorbs any change in height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(Title, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pn_Cont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(pn_Sub, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

    }

    private void btn_BackActionPerformed(java.awt.event.ActionEvent evt) {
        goPrevious();
    }

    private void btn_spaceActionPerformed(java.awt.event.ActionEvent evt) {
        // Space first is encoded as false.
        ramfirst = false;
        goNext();

    }

    private void btn_ramActionPerformed(java.awt.event.ActionEvent evt) {
        // RAM first is encoded as true.
        ramfirst = true;
        goNext();
    }

    @Override
    public void goNext() {
        // Both previous and this are passed, so the allocating panel holds this strategy step and
        // the step before it.
        pn_Allocating alloc = new pn_Allocating(vms, servers, ramfirst, previous, this);
        GUI.loadPlugin(alloc);
        GUI.updateUI();

        // Scanning begins only after the new panel has been loaded into GUI and the UI refreshed.
        alloc.startScanning();
    }

    @Override
    public void goPrevious() {
        // Restores the panel given to the constructor; nothing chosen here is kept.
        GUI.loadPlugin(previous);
        GUI.updateUI();
    }
}
