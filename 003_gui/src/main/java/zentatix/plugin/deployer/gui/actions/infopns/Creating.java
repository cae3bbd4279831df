/*
 * Animates a creation indicator by swapping numbered PNG frames into a centered label on a
 * repeating Swing timer, laid out above two progress bars. The constructor builds the components
 * and then starts the timer, and stopAnimation halts it, leaving the last frame in place. The
 * timer callback owns currentFrame, which starts at 0, is incremented before each load and wraps
 * to 1 when the next numbered resource is absent.
 */
package zentatix.plugin.deployer.gui.actions.infopns;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Muestra una animación de creación mediante una serie de imágenes.
 */
public class Creating extends javax.swing.JPanel {
    
    
    private int currentFrame = 0;
    /**
     * Each 50 ms tick runs on the event dispatch thread. A missing frame makes getResource return
     * null and the ImageIcon constructor throw NullPointerException, so with three frames the
     * sequence shown is 1, 2, 3, 1, 2.
     */
    private Timer imageCreating = new Timer(50, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            currentFrame++;
            ImageIcon icon;
            try {
                icon = new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/creating/creating" + currentFrame + ".png"));
            } catch (NullPointerException ex) {
                // No hay más fotogramas: se vuelve al primero
                currentFrame = 1;
                // Frame 1 is required here, since a failure of this second load is not caught.
                icon = new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/creating/creating" + currentFrame + ".png"));
            }
            
            lbl_Image.setIcon(icon);
        }
    });
    
    /**
     * Constructor de la clase.
     */
    public Creating() {
        // Creates lbl_Image before the timer starts, since the first tick writes to it.
        initComponents();
        imageCreating.start();
    }
    

    /**
     * Para la animación.
     */
    public void stopAnimation() {
        imageCreating.stop();
    }

    private void initComponents() {

        pgb_global = new javax.swing.JProgressBar();
        pgb_disk = new javax.swing.JProgressBar();
        lbl_Image = new javax.swing.JLabel();

        setOpaque(false);

        lbl_Image.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_Image.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/creating/creating1.png"))); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Image, javax.swing.GroupLayout.PREFERRED_SIZE, 482, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(pgb_global, javax.swing.GroupLayout.PREFERRED_SIZE, 482, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(pgb_disk, javax.swing.GroupLayout.PREFERRED_SIZE, 482, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        // Stacks the image, which starts at 154 pixels and takes any extra height, over the
        // 14-pixel disk bar and then the global bar, all fixed at 482 pixels wide.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lbl_Image, javax.swing.GroupLayout.PREFERRED_SIZE, 154, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pgb_disk, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pgb_global, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }                      
 
    private javax.swing.JLabel lbl_Image;
    private javax.swing.JProgressBar pgb_disk;
    private javax.swing.JProgressBar pgb_global;

}
