/*
 * Draws any Icon into an ARGB image at its own size, then wraps a smoothly scaled copy in a new
 * ImageIcon.
 */
package zentatix.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Image helpers.
 */
public class Image {

    /**
     * Scales an icon to w x h.
     */
    public static Icon resize(Icon icon, int w, int h) {
        // The icon's width and height must be positive, because BufferedImage rejects a zero size.
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return new ImageIcon(img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH));
    }
}
