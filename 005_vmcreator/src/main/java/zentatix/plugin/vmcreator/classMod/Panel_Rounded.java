/*
 * Panel that fills a light rounded background only while its selected flag is set.
 */
package zentatix.plugin.vmcreator.classMod;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class Panel_Rounded extends JPanel {
  protected boolean selected = false;

  @Override
  protected void paintComponent(Graphics g) {
    // Unselected panels paint nothing at all, not even the normal JPanel background.
    if (!selected)
      return;
    // Drawing on a copy keeps the antialiasing hint and paint from reaching the caller's Graphics;
    // dispose frees only the copy.
    Graphics2D g2 = (Graphics2D) g.create();
    float width = this.getWidth();
    float height = this.getHeight();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setPaint(new Color(234,240,248));
    // Covers the whole panel, with 10-pixel corner arcs.
    g2.fill(new RoundRectangle2D.Double(0, 0, width, height, 10, 10));
    g2.setPaint(Color.black);
    g2.dispose();
    
  }
  
}
