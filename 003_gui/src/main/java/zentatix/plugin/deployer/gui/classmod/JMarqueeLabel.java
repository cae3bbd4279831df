package zentatix.plugin.deployer.gui.classmod;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A label whose text, when too long to fit the part of it on screen (its own width, or the
 * viewport's when it sits in a scroll pane), scrolls from right to left in a loop. Text that fits
 * is shown as a plain label.
 */
public class JMarqueeLabel extends JLabel {

    /** Blank space between the end of the text and its next turn. */
    private static final int GAP = 40;
    private int offset = 0;
    private Timer tim_Scroll = new Timer(40, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (isTooLong()) {
                offset = (offset + 1) % (textWidth() + GAP);
                repaint();
            } else if (offset != 0) {
                offset = 0;
                repaint();
            }
        }
    });

    public JMarqueeLabel() {
        super();
    }

    @Override
    public void setText(String text) {
        offset = 0;
        super.setText(text);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        tim_Scroll.start();
    }

    @Override
    public void removeNotify() {
        tim_Scroll.stop();
        super.removeNotify();
    }

    private int textWidth() {
        String text = getText();
        return text == null ? 0 : getFontMetrics(getFont()).stringWidth(text);
    }

    private boolean isTooLong() {
        Insets in = getInsets();
        return textWidth() > getVisibleRect().width - in.left - in.right;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!isTooLong()) {
            super.paintComponent(g);
            return;
        }
        Insets in = getInsets();
        Rectangle shown = getVisibleRect();
        FontMetrics fm = getFontMetrics(getFont());
        int y = in.top + (getHeight() - in.top - in.bottom - fm.getHeight()) / 2 + fm.getAscent();
        int x = shown.x + in.left - offset;
        Graphics g2 = g.create(shown.x + in.left, 0, shown.width - in.left - in.right, getHeight());
        g2.translate(-shown.x - in.left, 0);
        g2.setFont(getFont());
        g2.setColor(getForeground());
        g2.drawString(getText(), x, y);
        g2.drawString(getText(), x + textWidth() + GAP, y);
        g2.dispose();
    }
}
