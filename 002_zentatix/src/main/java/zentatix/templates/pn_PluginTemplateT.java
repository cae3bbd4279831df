/*
 * Builds a transparent hand-cursor JPanel with one public label and a public flag that starts
 * false. The label has placeholder text and a default cursor, is indented by a container gap, is
 * fixed at 50 pixels high and stretches horizontally. Unlike pn_PluginTemplate it extends JPanel
 * directly and adds a one-pixel empty border.
 */
package zentatix.templates;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This template has the interaction.
 */
public class pn_PluginTemplateT extends JPanel {
    public boolean flash = false;
    public JLabel lbl_Plugin;
    
    public pn_PluginTemplateT() {
        init();
    }

    private void init() {
        initComponents();
        setOpaque(false);
    }

     
    private void initComponents() {
        lbl_Plugin = new JLabel();

        // GroupLayout lays out inside the border insets, so the 50-pixel label gives the panel a
        // preferred height of 52.
        setBorder( javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1) );
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setOpaque(false);

        lbl_Plugin.setBackground(new Color(255, 255, 255));
        lbl_Plugin.setForeground(new Color(204, 204, 204));
        lbl_Plugin.setText("<Insert text>");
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
