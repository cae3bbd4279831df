/*
 * Shows a toolbar of five step icons for a host-creation wizard and swaps the matching step panel
 * into the GUI on an icon click or a call to next, previous or exit. The showing field tracks the
 * current step from 0 to 4. getPanel maps that index to pn_AddHV, pn_AddOS, pn_SetFeatures,
 * pn_AddNetwork or pn_Summary and builds a new panel each time. Each panel is given this object,
 * so it can reach the data map, name and filename kept here. With the one-argument constructor
 * only the first icon is visible and next reveals each later icon as it is reached; the
 * four-argument constructor shows all of them at once.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.vmcreator.gui.pn_Main;

public class pn_TB_AddHost extends javax.swing.JPanel {

    /**
     * Wizard state reachable from every step; the one-argument constructor starts it as a new
     * empty map.
     */
    protected HashMap<String, Object> data = null;
    protected pn_Main panel;
    /**
     * Index of the step panel on screen, 0 to 4; next, previous and loadPanel each update it to
     * match the panel they load.
     */
    protected int showing =0;
    /**
     * Set only by the four-argument constructor and null otherwise.
     */
    protected String name=null,filename=null;
    private JToolBar.Separator jSeparator1;
    private JToolBar jToolBar1;
    private JLabel lbl_level0;
    private JLabel lbl_level1;
    private JLabel lbl_level2;
    private JLabel lbl_level3;
    private JLabel lbl_level4;
    private JLabel lbl_sep0;
    private JLabel lbl_sep1;
    private JLabel lbl_sep2;
    private JLabel lbl_sep3;

    /**
     * Starts a fresh wizard with an empty data map; icons 1 to 4 and their arrows stay hidden
     * until next reveals them.
     */
    public pn_TB_AddHost(pn_Main panel) {
       Load(panel,new HashMap<String, Object>());
       hideLevels();
    }

    /**
     * Opens the wizard with the given data. hideLevels is not called, so every step icon is
     * clickable from the start.
     */
    public pn_TB_AddHost(pn_Main panel, HashMap<String, Object> data, String name, String filename) {
        this.name=name;
        this.filename=filename;
        Load(panel,data);
    }

    /**
     * Stores the main panel for exit, builds the toolbar and loads the first step panel; showing
     * keeps its initial 0, which matches that panel.
     */
    private void Load(pn_Main panel, HashMap<String,Object> data) {
        this.panel=panel;
        this.data=data;
        initComponents();
        GUI.loadPlugin(new pn_AddHV(this));
    }


    /**
     * Lays the icons left to right after a toolbar separator, with an arrow icon after each step
     * icon except the last. The icons come from classpath resources, so a missing file makes
     * ImageIcon throw here.
     */
    @SuppressWarnings("unchecked")
    //GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar1 = new JToolBar();
        jSeparator1 = new JToolBar.Separator();
        lbl_level0 = new JLabel();
        lbl_sep0 = new JLabel();
        lbl_level1 = new JLabel();
        lbl_sep1 = new JLabel();
        lbl_level2 = new JLabel();
        lbl_sep2 = new JLabel();
        lbl_level3 = new JLabel();
        lbl_sep3 = new JLabel();
        lbl_level4 = new JLabel();

        setMaximumSize(new Dimension(330, 60));
        setOpaque(false);
        setPreferredSize(new Dimension(330, 60));

        jToolBar1.setBorder(null);
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setOpaque(false);
        jToolBar1.setPreferredSize(new Dimension(340, 48));
        jToolBar1.add(jSeparator1);

        lbl_level0.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/hvs.png")));
        lbl_level0.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_level0.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                lbl_level0MouseReleased(evt);
            }
        });
        jToolBar1.add(lbl_level0);

        lbl_sep0.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/next-separate.png")));
        jToolBar1.add(lbl_sep0);

        lbl_level1.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/noGPL/os.png")));
        lbl_level1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_level1.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                lbl_level1MouseReleased(evt);
            }
        });
        jToolBar1.add(lbl_level1);

        lbl_sep1.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/next-separate.png")));
        jToolBar1.add(lbl_sep1);

        lbl_level2.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/media.png")));
        lbl_level2.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_level2.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                lbl_level2MouseReleased(evt);
            }
        });
        jToolBar1.add(lbl_level2);

        lbl_sep2.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/next-separate.png")));
        jToolBar1.add(lbl_sep2);

        lbl_level3.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/net.png")));
        lbl_level3.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_level3.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                lbl_level3MouseReleased(evt);
            }
        });
        jToolBar1.add(lbl_level3);

        lbl_sep3.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/next-separate.png")));
        jToolBar1.add(lbl_sep3);

        lbl_level4.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/legalmoves.png")));
        lbl_level4.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_level4.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                lbl_level4MouseReleased(evt);
            }
        });
        jToolBar1.add(lbl_level4);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
        );
    }//GEN-END:initComponents

    /**
     * Each icon jumps straight to its step through loadPanel without changing icon visibility, so
     * hidden steps cannot be reached this way.
     */
    private void lbl_level0MouseReleased(MouseEvent evt) {//GEN-FIRST:event_lbl_level0MouseReleased
       loadPanel(0);
    }//GEN-LAST:event_lbl_level0MouseReleased

    private void lbl_level1MouseReleased(MouseEvent evt) {//GEN-FIRST:event_lbl_level1MouseReleased
        loadPanel(1);
    }//GEN-LAST:event_lbl_level1MouseReleased

    private void lbl_level2MouseReleased(MouseEvent evt) {//GEN-FIRST:event_lbl_level2MouseReleased
        loadPanel(2);
    }//GEN-LAST:event_lbl_level2MouseReleased

    private void lbl_level3MouseReleased(MouseEvent evt) {//GEN-FIRST:event_lbl_level3MouseReleased
        loadPanel(3);
    }//GEN-LAST:event_lbl_level3MouseReleased

    private void lbl_level4MouseReleased(MouseEvent evt) {//GEN-FIRST:event_lbl_level4MouseReleased
        loadPanel(4);
    }//GEN-LAST:event_lbl_level4MouseReleased

    /**
     * Jumps to any step by index; unlike next it reveals no icons, and showing is updated only
     * after the panel is loaded.
     */
    protected void loadPanel(int index) {
        GUI.loadPlugin(getPanel(index));
        GUI.updateUI();
        showing=index;
    }

    /**
     * Leaves only the first icon showing.
     */
    private void hideLevels() {
        lbl_level1.setVisible(false);
        lbl_level2.setVisible(false);
        lbl_level3.setVisible(false);
        lbl_level3.setVisible(false);
        lbl_level4.setVisible(false);
        lbl_sep0.setVisible(false);
        lbl_sep1.setVisible(false);
        lbl_sep2.setVisible(false);
        lbl_sep3.setVisible(false);
        lbl_sep3.setVisible(false);
    }

    /**
     * Reveals the icon for the given step and the arrow before it; an index outside 1 to 4 changes
     * nothing. Icons stay shown once revealed, because previous does not hide them.
     */
    private void showLevels(int index) {
        switch(index) {
            case 1:
                lbl_level1.setVisible(true);
                lbl_sep0.setVisible(true);
                break;
            case 2:
                lbl_level2.setVisible(true);
                lbl_sep1.setVisible(true);
                break;
            case 3:
                lbl_level3.setVisible(true);
                lbl_sep2.setVisible(true);
                break;
            case 4:
                lbl_level4.setVisible(true);
                lbl_sep3.setVisible(true);
                break;
        }
    }

    /**
     * Returns a newly built panel for indexes 0 to 4 and null for any other, which next uses to
     * stop at the last step.
     */
    private JPanel getPanel(int index) {
        switch(index) {
            case 0:
                return new pn_AddHV(this);
            case 1:
                return new pn_AddOS(this);
            case 2:
                return new pn_SetFeatures(this);
            case 3:
                return new pn_AddNetwork(this);
            case 4:
                return new pn_Summary(this);
        }
        return null;
    }

    protected void next() {
        // The next panel is built before the bounds check; at step 4, getPanel(5) returns null and
        // nothing changes.
        JPanel aux = getPanel(showing+1);
        if (aux == null) return;
        showing++;
        GUI.loadPlugin(aux);
        GUI.updateUI();
        showLevels(showing);
    }

    protected void previous() {
        // Stops at step 0 so showing never goes negative.
        if(showing-1 == -1) return;
        showing--;
        GUI.loadPlugin(getPanel(showing));
        GUI.updateUI();
    }

    /**
     * Leaves the wizard by putting the main panel and its own toolbar back in place of this one.
     */
    protected void exit() {
        GUI.loadPlugin(panel);
        GUI.unLoadToolBar();
        GUI.loadToolBar(panel.tb);
        GUI.updateUI();
    }

}
