/*
 * Provides a transparent panel with a hand cursor that holds one label, exposed with the flag as
 * public fields. The label shows a default cursor and placeholder text. The layout indents the
 * label by a container gap, fixes its height at 50 pixels, and lets it stretch horizontally. The
 * flag starts false.
 */
package zentatix.templates;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.GroupLayout;
import javax.swing.JLabel;

import zentatix.plugin.classMod.Panel_Opaque;

/**
 * This template has the interaction.
 */
public class pn_PluginTemplate extends Panel_Opaque {
    public boolean flash = false;
    public JLabel lbl_Plugin;
    
    public pn_PluginTemplate() {
        init();
    }
    
    private void init() {
        initComponents();
        setOpaque(false);
    }
              
    private void initComponents() {
        lbl_Plugin = new JLabel();

        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setOpaque(false);

        lbl_Plugin.setBackground(new Color(255, 255, 255));
        lbl_Plugin.setForeground(new Color(204, 204, 204));
        lbl_Plugin.setText("<Insert text>");
        // Overrides the panel's hand cursor, so the hand shows only over the panel area outside
        // the label.
        lbl_Plugin.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Plugin, GroupLayout.PREFERRED_SIZE, 23, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lbl_Plugin, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
        );
    }
}
