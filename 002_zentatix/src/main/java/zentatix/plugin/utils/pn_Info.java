/*
 * Load builds an info panel that remembers its container and the panel it replaces, and swaps it
 * into that panel's place. Pressing OK swaps the remembered panel back through the same swap
 * method, so the container ends up as before. swap keeps the slot: with GroupLayout through
 * replace, and otherwise by reusing the old panel's BorderLayout region, child index and bounds.
 */
package zentatix.plugin.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * A message that takes the place of a panel until the user presses OK, then gives the place back.
 */
public class pn_Info extends JPanel {

    /**
     * The two fields record what OK must restore: the container to change, and the panel to put
     * back in place of this one.
     */
    private final JPanel container;
    private final JPanel current;

    private pn_Info(JPanel container, JPanel current, String title, String msg) {
        this.container = container;
        this.current = current;
        initComponents();
        lbl_Title.setText(title);
        // The html wrapper makes the label wrap long text and render markup in msg. msg is
        // inserted as given.
        lbl_Message.setText("<html>" + msg + "</html>");
    }

    /**
     * Shows the message in container in place of current; OK puts current back. kind is 3 (error).
     */
    public static void Load(JPanel container, JPanel current, String title, String htmlMsg, int kind) {
        pn_Info info = new pn_Info(container, current, title, htmlMsg);
        swap(container, current, info);
    }

    /**
     * out must currently be a child of container, because its position, constraints and bounds are
     * read from it.
     */
    private static void swap(JPanel container, JPanel out, JPanel in) {
        LayoutManager layout = container.getLayout();
        if (layout instanceof GroupLayout) {
            ((GroupLayout) layout).replace(out, in);
        } else {
            // Keeps out's region, for example CENTER, under a BorderLayout. Other layouts get null
            // constraints.
            Object constraints = layout instanceof BorderLayout
                    ? ((BorderLayout) layout).getConstraints(out) : null;
            // Read before the removal, which would make out's index unavailable. Re-adding at the
            // same index keeps order-based layouts in the same arrangement.
            int index = container.getComponentZOrder(out);
            // The copied bounds cover containers without a layout manager, which would otherwise
            // leave in at zero size.
            in.setBounds(out.getBounds());
            container.remove(out);
            container.add(in, constraints, index);
        }
        // Both calls are needed after changing children: revalidate redoes the layout, and repaint
        // clears the old pixels.
        container.revalidate();
        container.repaint();
    }

    private void initComponents() {
        lbl_Title = new JLabel();
        lbl_Message = new JLabel();
        btn_OK = new JButton();

        // Transparent, so the container's background shows behind the light grey text.
        setOpaque(false);

        lbl_Title.setFont(new java.awt.Font("Ubuntu", java.awt.Font.PLAIN, 24));
        lbl_Title.setForeground(new Color(205, 205, 205));

        lbl_Message.setForeground(new Color(205, 205, 205));
        lbl_Message.setVerticalAlignment(SwingConstants.TOP);

        btn_OK.setText("OK");
        btn_OK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_OKActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The title, message and button share one column aligned to the right. The labels start at
        // 300 pixels and can grow.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(lbl_Title, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addComponent(lbl_Message, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addComponent(btn_OK))
                .addContainerGap()
        );
        // The title has a fixed height of 44. The message takes the remaining height, which pins
        // OK to the bottom.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Title, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Message, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_OK)
                .addContainerGap()
        );
    }

    private void btn_OKActionPerformed(ActionEvent evt) {
        // The same swap with the roles reversed: this panel leaves and the remembered panel
        // returns to its slot.
        swap(container, this, current);
    }

    private JButton btn_OK;
    private JLabel lbl_Message;
    private JLabel lbl_Title;
}
