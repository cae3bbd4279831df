package zentatix.plugin.deployer.gui.actions.infopns;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Muestra una animación mediante una serie de imágenes, junto con dos
 * barras de progreso, una global y otra para los discos.
 */
public class pn_Creating extends javax.swing.JPanel {
    
    private int currentFrame = 0;
    /**
     * Prefix only: the frame number and ".png" are appended, so ".../creating" with frame 3 loads
     * ".../creating3.png". The leading "/" resolves it from the classpath root.
     */
    private String currentImage = "/zentatix/plugin/deployer/icons/animation/creating/creating";
    /**
     * Fires every 50 ms on the Swing event thread and reads currentFrame and currentImage on each
     * tick.
     */
    private Timer imageCreating = new Timer(50, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            ImageIcon icon;
            currentFrame++;
            try {
                // A missing frame gives a null URL and ImageIcon throws NullPointerException,
                // which sends the loop back to frame 1.
                icon = new ImageIcon(getClass().getResource(currentImage + currentFrame + ".png"));
            } catch (NullPointerException ex) {
                // No hay más fotogramas: se vuelve al primero
                currentFrame = 1;
                icon = new ImageIcon(getClass().getResource(currentImage + currentFrame + ".png"));
            }
            
            lbl_Image.setIcon(icon);
        }
    });
    
    /**
     * Constructor de la clase.
     */
    public pn_Creating() {
        initComponents();
        imageCreating.start();
    }
    
    /**
     * Rellena el valor de la barra de progreso global.
     * @param value Un entero con el valor a poner en dicha barra de progreso.
     */
    public void setValueGlobal(int value) {
        // With the default range of 0 to 100, the model clamps values outside it.
        pgb_global.setValue(value);
    }
    
    /**
     * Rellena el valor de la barra de progreso para los discos.
     * @param value Un entero con el valor a poner en dicha barra de progreso.
     */
    public void setValueDisk(int value) {
        pgb_disk.setValue(value);
    }
    
    /**
     * Muestra u oculta la barra de progreso de discos.
     * @param show Un boolean con el valor visibile(true) o invisible(false).
     */
    public void showPBDisk(boolean show) {
        // GroupLayout leaves out invisible components by default, so a hidden bar takes no height.
        pgb_disk.setVisible(show);
    }
    
    /**
     * Para la animación.
     */
    public void stopAnimation() {
        imageCreating.stop();
    }
    
    /**
     * Cambia la ruta de las imágenes mostradas en la animación.
     * @param path Un String con la ruta de dichas imagines.
     */
    public void changeCurrentImage(String path) {
        // Stop, reset to 0, then restart, so the next tick shows frame 1 of the new sequence. Call
        // this on the event thread so the listener never sees a new path with an old frame number.
        imageCreating.stop();
        currentFrame = 0;
        currentImage = path;
        imageCreating.start();
    }

    private void initComponents() {

        pgb_global = new javax.swing.JProgressBar();
        pgb_disk = new javax.swing.JProgressBar();
        lbl_Image = new javax.swing.JLabel();

        setOpaque(false);

        lbl_Image.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Frame 1 of the default sequence shows until the first tick, 50 ms after start.
        lbl_Image.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/animation/creating/creating1.png"))); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Image, javax.swing.GroupLayout.PREFERRED_SIZE, 482, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(pgb_global, javax.swing.GroupLayout.PREFERRED_SIZE, 482, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(pgb_disk, javax.swing.GroupLayout.PREFERRED_SIZE, 482, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lbl_Image, javax.swing.GroupLayout.PREFERRED_SIZE, 154, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pgb_disk, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pgb_global, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Hidden until showPBDisk(true). It stays in the layout, so showing it needs no relayout
        // code.
        pgb_disk.setVisible(false);
    }                      

    private javax.swing.JLabel lbl_Image;
    private javax.swing.JProgressBar pgb_disk;
    private javax.swing.JProgressBar pgb_global;

}
