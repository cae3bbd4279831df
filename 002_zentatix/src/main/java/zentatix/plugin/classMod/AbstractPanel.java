package zentatix.plugin.classMod;

import javax.swing.JPanel;

/**
 * Base class of every panel a plug-in hands to the main window.
 */
public class AbstractPanel extends JPanel {

    public AbstractPanel() {
        super();
    }
}
