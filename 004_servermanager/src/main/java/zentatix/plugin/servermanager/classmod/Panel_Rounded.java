/*
 * A panel that fills its whole bounds with a light rounded rectangle while the protected selected
 * flag is true, and draws nothing while it is false. Nothing in this class sets the flag.
 */
package zentatix.plugin.servermanager.classmod;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class Panel_Rounded extends JPanel
{	
	protected boolean selected = false;

    // Paints a rounded highlight background only while selected
    @Override
    protected void paintComponent(Graphics g)
    {
        if (selected==false) return;
        // Drawing on a disposable copy keeps the antialiasing hint and paint from leaking into the
        // caller's Graphics.
        Graphics2D g2 = (Graphics2D)g.create();
        float width = getWidth();
        float height = getHeight();
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(new Color(234,240,248));
        
        g2.fill(new RoundRectangle2D.Double(0, 0, width, height, 10, 10));

        g2.setPaint(Color.black);
        g2.dispose();
    }
}
