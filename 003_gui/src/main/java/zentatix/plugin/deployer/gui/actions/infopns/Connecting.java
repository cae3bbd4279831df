/*
 * Animates a connection indicator by swapping numbered PNG frames into one centered label on a
 * Swing timer that the constructor starts and only stopAnimation halts. The timer callback
 * advances currentFrame from 0 and wraps it back to 1 when the next numbered resource does not
 * exist.
 */
package zentatix.plugin.deployer.gui.actions.infopns;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Muestra una animación de conexión mediante una serie de imágenes.
 */
public class Connecting extends javax.swing.JPanel {
    
    private int currentFrame = 0;
    /**
     * Ticks every 50 ms on the event dispatch thread. A missing frame makes getResource return
     * null, so the ImageIcon constructor throws NullPointerException; for example, after
     * connection5.png the try for connection6.png fails and frame 1 is shown instead.
     */
    private Timer imageConnection = new Timer(50, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            ImageIcon icon;
            currentFrame++;
            try {
                icon = new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/connection/connection" + currentFrame + ".png"));
            } catch (NullPointerException ex) {
                // No hay más fotogramas: se vuelve al primero
                currentFrame = 1;
                icon = new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/connection/connection" + currentFrame + ".png"));
            }
            lbl_Image.setIcon(icon);
        }
    });
    
    public Connecting() {
        // Must run before the timer starts so that lbl_Image exists when the first tick sets its
        // icon.
        initComponents();
        imageConnection.start();
    }
    

    /**
     * Para la animación.
     */
    public void stopAnimation() {
        imageConnection.stop();
    }

    private void initComponents() {

        lbl_Image = new javax.swing.JLabel();

        setOpaque(false);
        // A fixed preferred size replaces the 443-pixel width the layout would otherwise report
        // for the panel.
        setPreferredSize(new java.awt.Dimension(43, 184));

        lbl_Image.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_Image.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/connection/connection1.png"))); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Image, javax.swing.GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Image, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }                      
 
    private javax.swing.JLabel lbl_Image;

}
