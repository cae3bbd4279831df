/*
 * Runs the plugin standalone: builds the main panel, hands it to a toolbar, and shows it in a
 * 600x600 window that exits on close.
 */
package zentatix.plugin.vmcreator;

import javax.swing.JFrame;

import zentatix.plugin.vmcreator.gui.pn_Main;
import zentatix.plugin.vmcreator.gui.pn_ToolBar;

public class Main {
  
  
  public static void main(String args[]) throws IllegalAccessException
  { 
    pn_Main panel = new pn_Main();
    new pn_ToolBar(panel);
    JFrame f = new JFrame();
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    panel.setSize(600, 600);
    f.add(panel);
    f.setVisible(true);
    f.setSize(600, 600);
    panel.updateUI();
  }  
}
