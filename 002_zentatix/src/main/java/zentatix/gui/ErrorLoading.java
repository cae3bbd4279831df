/*
 * Shows a load failure as a transparent panel with a planet icon on the left. To its right sit a
 * fixed "We Crashed!" heading and a top-aligned message label below it. The constructor builds the
 * components first, then fills the message from its argument, using a placeholder when the
 * argument is null or empty. GroupLayout keeps the icon at a fixed size and lets the title and
 * message take extra width, and the message extra height.
 */
package zentatix.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import zentatix.plugin.classMod.AbstractPanel;

/**
 * This class is the visual part of the error loading.
 */
public class ErrorLoading extends AbstractPanel {
    private JLabel lbl_Icon;
    private JLabel lbl_Info;
    private JLabel lbl_Title;
    
    public ErrorLoading(String error) {
        initComponents();
        // Null is tested before isEmpty, which would throw NullPointerException on a null
        // argument.
        if(error == null) {
            lbl_Info.setText("Undefined.");
        } else if (error.isEmpty()) {
            lbl_Info.setText("Undefined");
        } else {
            lbl_Info.setText(error);
        }
    }

    @SuppressWarnings("unchecked")  
    private void initComponents() {

        lbl_Icon = new JLabel();
        lbl_Title = new JLabel();
        lbl_Info = new JLabel();

        setOpaque(false);

        lbl_Icon.setIcon(new ImageIcon(getClass().getResource("/icons/planet.png"))); 

        lbl_Title.setFont(new Font("Ubuntu", Font.PLAIN, 24));
        lbl_Title.setForeground(new Color(205, 205, 205));
        lbl_Title.setText("We Crashed!");

        lbl_Info.setForeground(new Color(205, 205, 205));
        // Top alignment keeps a short message at the top of its area instead of centred in a space
        // that grows with the panel's height.
        lbl_Info.setVerticalAlignment(SwingConstants.TOP);
        lbl_Info.setVerticalTextPosition(SwingConstants.TOP);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The icon column keeps a fixed 269-pixel width. The title and message share the trailing
        // column, which both stretch up to Short.MAX_VALUE, and the message ends 28 pixels short
        // of the edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lbl_Icon, GroupLayout.PREFERRED_SIZE, 269, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(6)
                            .addComponent(lbl_Title, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addGap(12)
                            .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
                            .addGap(28)))
                ));

        // The title starts 48 pixels down at a fixed 44-pixel height, and the message below it has
        // a preferred height of 129 that can grow. The icon column is laid out on its own beside
        // them at a fixed height of 239, and 23 pixels close the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup() 
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(48)
                            .addComponent(lbl_Title, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
                            .addGap(24))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(lbl_Icon, GroupLayout.PREFERRED_SIZE, 239, GroupLayout.PREFERRED_SIZE)))
                    .addGap(23)));
    }

}
