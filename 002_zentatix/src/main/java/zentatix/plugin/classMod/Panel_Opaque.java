package zentatix.plugin.classMod;

import javax.swing.JPanel;

/**
 * A panel that lets the view behind it show through.
 */
public class Panel_Opaque extends JPanel {

    public Panel_Opaque() {
        super();
        setOpaque(false);
    }
}
