/*
 * Builds an undecorated splash dialog whose content pane is a white layered pane. The pane holds a
 * 530 by 300 logo label and a white, right-aligned version label over the logo's lower right
 * corner. GroupLayout gives the layered pane a preferred size of 529 by 300, and pack sizes the
 * dialog from that.
 */
package zentatix;

import javax.swing.GroupLayout;

import zentatix.util.Image;

/**
 * The splash screen: an undecorated dialog showing the logo and the version.
 */
public class Splash extends javax.swing.JDialog {
    private javax.swing.JLabel lbl_Logo;
    private javax.swing.JLabel lbl_Version;
    private javax.swing.JLayeredPane lpn_Container;
    
    public Splash() {        
        initComponents();
        // Runs after initComponents, which sets the label's 530 by 300 bounds. The icon is then
        // replaced by what Image.resize returns for those dimensions.
        lbl_Logo.setIcon(Image.resize(lbl_Logo.getIcon(),lbl_Logo.getWidth(),lbl_Logo.getHeight()));
        
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        lpn_Container = new javax.swing.JLayeredPane();
        lbl_Version = new javax.swing.JLabel();
        lbl_Logo = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);

        lpn_Container.setBackground(new java.awt.Color(255, 255, 255));
        lpn_Container.setOpaque(true);

        lbl_Version.setForeground(new java.awt.Color(255, 255, 255));
        lbl_Version.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lbl_Version.setText("Version: 0.01dev");
        lbl_Version.setBounds(380, 270, 130, 15);
        // Added before the logo on the same layer, so it sits nearer the front and is painted over
        // the logo. Its bounds span x 380 to 510 and y 270 to 285, inside the logo's area.
        lpn_Container.add(lbl_Version, javax.swing.JLayeredPane.DEFAULT_LAYER);

        lbl_Logo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/zentatix.png"))); 
        lbl_Logo.setBounds(0, 0, 530, 300);
        lpn_Container.add(lbl_Logo, javax.swing.JLayeredPane.DEFAULT_LAYER);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lpn_Container, GroupLayout.DEFAULT_SIZE, 529, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lpn_Container, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );

        pack();
    }
    

}
