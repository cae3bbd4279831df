/*
 * A dark panel that stacks an icon label above a light-grey name label, both centered; callers
 * fill it with setText and setIcon after construction, and getMaxIconSize gives them the 96-pixel
 * width the layout prefers so they can scale icons to it.
 */
package zentatix.util.config;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One entry of the skin list: the skin's screenshot above its name.
 */
public class ScreenShootTemplate extends JPanel {

    /**
     * Preferred width, in pixels, of both labels in the horizontal group, and the value
     * getMaxIconSize returns.
     */
    private static final int MAX_ICON_SIZE = 96;

    public ScreenShootTemplate() {
        // The labels are null until initComponents creates them, so setText and setIcon work only
        // after the constructor has run.
        initComponents();
    }

    private void initComponents() {
        lbl_Icon = new JLabel();
        lbl_Name = new JLabel();

        setBackground(new Color(51, 51, 51));

        lbl_Icon.setHorizontalAlignment(SwingConstants.CENTER);

        lbl_Name.setForeground(new Color(204, 204, 204));
        lbl_Name.setHorizontalAlignment(SwingConstants.CENTER);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Both labels share one parallel group with minimum at their own size, preferred 96 and
        // maximum Short.MAX_VALUE, so they stretch to the panel's width and their centered content
        // stays in the middle.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lbl_Icon, GroupLayout.DEFAULT_SIZE, MAX_ICON_SIZE, Short.MAX_VALUE)
                .addComponent(lbl_Name, GroupLayout.DEFAULT_SIZE, MAX_ICON_SIZE, Short.MAX_VALUE)
        );
        // Icon first, then the name directly below, each at its preferred height.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(lbl_Icon)
                .addComponent(lbl_Name)
        );
    }

    public void setText(String text) {
        lbl_Name.setText(text);
    }

    public void setIcon(Icon icon) {
        lbl_Icon.setIcon(icon);
    }

    public int getMaxIconSize() {
        return MAX_ICON_SIZE;
    }

    private JLabel lbl_Icon;
    private JLabel lbl_Name;
}
