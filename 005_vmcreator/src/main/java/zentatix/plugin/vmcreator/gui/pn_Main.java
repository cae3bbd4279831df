/*
 * Browses a tree of XML elements, kept in ODR under "vmcreator.network", by listing the children
 * of the current path onAir in a JList. Rows with a null PATHMAP are groups: clicking one descends
 * through groupClicked into fillList, which records history in the back and next stacks. Other
 * rows name a serialized HashMap file in the nodes directory; clicking one swaps a properties
 * panel into the scroll pane until restoreList puts the list back. The Delete key removes the
 * selected rows' files and elements, saves the tree and reloads the list. The tb field must be set
 * before any VM row is clicked, because vmClicked and restoreList call it without a null check.
 */
package zentatix.plugin.vmcreator.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.utils.XML;
import zentatix.plugin.vmcreator.Config;
import zentatix.plugin.vmcreator.classMod.JListView;
import zentatix.plugin.vmcreator.gui.Favorites.pn_Favorites;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.pn_Properties;
import zentatix.plugin.vmcreator.gui.tooltasks.AddHost.pn_TB_AddHost;
import zentatix.plugin.vmcreator.utils.Others;

import org.jdom.Element;

public final class pn_Main extends AbstractPanel {
  // onAir text must indicate the xml element path
  public String onAir = "/";
  /**
   * Back holds earlier paths, pushed by fillList; next holds forward paths, which fillList pops
   * when the new path matches its top and clears otherwise.
   */
  protected Stack<String> back = new Stack<String>();
  protected Stack<String> next = new Stack<String>();
  /**
   * Assigned from outside this class; fillList checks it for null, but vmClicked and restoreList
   * do not.
   */
  public pn_ToolBar tb = null;
  private pn_Favorites favorites = null;
  public JLabel lbl_Info;
  private JList lst_Nets;
  private JPanel pn_aux;
  private JScrollPane scp_List;
  
  
  public pn_Main()
  {
    // Directories are made first, and the first fillList call does not record history, so onAir
    // stays "/".
    checkPaths();
    initComponents();
    pn_aux.setVisible(false);
    scp_List.setOpaque(false);
    scp_List.getViewport().setOpaque(false);
    lst_Nets.setBorder(BorderFactory.createEmptyBorder());
    fillList("/", false);
  }
  
  private void initComponents()
  {
    scp_List = new JScrollPane();
    lst_Nets = new JListView();
    lbl_Info = new javax.swing.JLabel();
    pn_aux = new JPanel();
    
    setOpaque(false);

    scp_List.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    scp_List.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

    lst_Nets.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    lst_Nets.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    lst_Nets.setDoubleBuffered(true);
    lst_Nets.setOpaque(false);
    lst_Nets.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt)
      {
        lst_NetsMouseClicked(evt);
      }
    });
    lst_Nets.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      @Override
      public void mouseMoved(java.awt.event.MouseEvent evt)
      {
        lst_NetsMouseMoved(evt);
      }
    });
    lst_Nets.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyReleased(java.awt.event.KeyEvent evt)
      {
        lst_NetsKeyReleased(evt);
      }

    });
    scp_List.setViewportView(lst_Nets);

    lbl_Info.setForeground(new java.awt.Color(204, 204, 204));

    pn_aux.setOpaque(false);
    pn_aux.addComponentListener(new java.awt.event.ComponentAdapter() {
      @Override
      public void componentResized(java.awt.event.ComponentEvent evt)
      {
        pn_auxComponentResized(evt);
      }

    });

    GroupLayout pn_auxLayout = new GroupLayout(pn_aux);
    pn_aux.setLayout(pn_auxLayout);
    pn_auxLayout.setHorizontalGroup(
            pn_auxLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 185, Short.MAX_VALUE));
    pn_auxLayout.setVerticalGroup(
            pn_auxLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 302, Short.MAX_VALUE));

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Places the list with the auxiliary panel to its right, and the info label beneath both.
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(24, 24, 24).addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 445, Short.MAX_VALUE).addGap(25, 25, 25)).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(scp_List,GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pn_aux, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pn_aux, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(scp_List, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lbl_Info)));
  }
  
  private void lst_NetsKeyReleased(java.awt.event.KeyEvent evt)
  {
    // Removal and saving act on the whole tree from "/", while the entries themselves are located
    // under onAir.
    Element root = XML.getElementOnPath("/", (Element) ODR.getValue(Config.PluginName+
            "." + Config.network) );

    if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_DELETE){
      // Selected values are read from the last to the first; for [A,B,C], i=0 takes C, i=1 takes B
      // and i=2 takes A.
      for (int i = 0; i < lst_Nets.getSelectedIndices().length; i++) {
        Object data[] = (Object[]) lst_Nets.getSelectedValues()[lst_Nets.getSelectedValues().length - i - 1];
        // A null path marks a group entry, so the selected group's element is passed instead of a
        // file name.
        if (data[Config.VMList.PATHMAP] == null){
           Others.removeVMFile( XML.getElementOnPath(onAir, root).getChild((String) data[Config.VMList.XMLNAME]) );
        }else{
          Others.removeVMFile((String) data[Config.VMList.PATHMAP]);
        }
        XML.RemoveElement(onAir, root, (String) data[Config.VMList.XMLNAME]);
      }
      // The success message appears only when saving succeeds, but the list is reloaded either
      // way, without touching history.
      if (XML.Save(Config.PluginName,Config.network,root)) {
        GUI.launchInfo("Item(s) deleted successfully!");
      }
      fillList(onAir, false);
    }
  }

  
  private void lst_NetsMouseClicked(java.awt.event.MouseEvent evt)
  {
    // Shift- and Ctrl-clicks only change the selection, so they never open a group or a VM.
    if (evt.isShiftDown() || evt.isControlDown()) return;
    Object cell[] = (Object[]) lst_Nets.getSelectedValue();
    if (cell == null)
      return;
    if (cell[Config.VMList.PATHMAP] == null) {
      groupClicked((String) cell[Config.VMList.XMLNAME]);
    }else{
      vmClicked((String)cell[Config.VMList.PATHMAP]);
    }
  }
  
  
  
  private void lst_NetsMouseMoved(java.awt.event.MouseEvent evt)
  {
    // Holding Ctrl shows the default cursor, since a Ctrl-click opens nothing.
    if (evt.isControlDown()){
      lst_Nets.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }else{
      lst_Nets.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    }
  }
  
  private void pn_auxComponentResized(java.awt.event.ComponentEvent evt)
  {
    // Stretches the first child, the favorites panel added by showFavorites, to fill pn_aux.
    pn_aux.getComponent(0).setBounds(0, 0, pn_aux.getWidth(), pn_aux.getHeight());
  }
  
  
  public void reloadList() {
    fillList(onAir, false);
  }
  
  public void reloadFavorites() {
    // Does nothing while favorites are hidden, because hideFavorites clears the reference.
    if ( favorites != null ) favorites.reload();
  }
  
  protected void showFavorites() {
    pn_aux.setVisible(true);
    // A new favorites panel is made on every call and replaces whatever pn_aux held before.
    favorites = new pn_Favorites(this);
    pn_aux.removeAll();
    pn_aux.add(favorites);
  }
  
  
  protected void hideFavorites(){
    pn_aux.setVisible(false);
    favorites = null;
  }
  
  
  /**
   * Returns the HashMap deserialized from the given VM file
   * @param filename name of the file inside the nodes directory
   * @return the loaded map, or null if it couldn't be read
   */
  private HashMap<String, Object> loadMapVM(String filename)
  {
    // The path is $PLUGINDIR/vmcreator/nodes/<filename>; for "vm1" it ends in vmcreator/nodes/vm1.
    String path = (String) ODR.getValue("$PLUGINDIR") + File.separator +
            Config.path + File.separator + Config.virtualmachine + File.separator + filename;
    HashMap<String, Object> map = null;
    try (FileInputStream fis = new FileInputStream(path);
         ObjectInputStream ois = new ObjectInputStream(fis)) {

      // Unchecked cast: the stored object is expected to be the map written for that VM. Read and
      // format errors are logged and give null.
      map = (HashMap<String, Object>) ois.readObject();

    } catch (java.io.IOException e) {
      System.err.println("Data hasn't been loaded! \nCause: " + e.getMessage());
    } catch (java.lang.ClassNotFoundException e) {
      System.err.println("Data is corrupted or File hasn't a correct format! Cause: " + e.getMessage());
    }
    return map;
  }
  
  
  /**
   * Method responsible to start up the edit dialog for one virtual machine
   */
  protected void editVM() {
    Object data[] = (Object[]) lst_Nets.getSelectedValue();
    HashMap<String, Object> map = null;
    // Group rows have no file, so they leave map null and the method returns without opening the
    // editor.
    if ( data[Config.VMList.PATHMAP] != null ){
      map = loadMapVM((String)data[Config.VMList.PATHMAP]);
    }
    if (map == null) return;
    // Passes the map, the display name and the file name, so the editor can write back to the same
    // file.
    GUI.loadToolBar(new pn_TB_AddHost(this, map, (String)data[Config.VMList.NAME], (String) data[Config.VMList.PATHMAP] ));
  }
  
  /**
   * Method responsible to restore the JScrollPane view with JList. 
   */
  public void restoreList() {
    // Puts the list back in place of the properties panel, at the scroll pane's bounds.
    scp_List.removeAll();
    lst_Nets.setBounds(scp_List.getBounds());
    scp_List.add(lst_Nets, null);
    scp_List.updateUI();
    // Pairs with activateDialog in vmClicked.
    tb.deactivateDialog();
  }
  
  /**
   * Method responsible to show VM properties
   * @param filename name of the VM file to load
   */
  private void vmClicked(String filename) {
    HashMap<String, Object> map = loadMapVM(filename);
    // An unreadable file leaves the list shown and the toolbar unchanged.
    if ( map == null ) return;
    scp_List.removeAll();
    pn_Properties prop = new pn_Properties(this, map);
    // The properties panel takes over the scroll pane's whole area until restoreList runs.
    prop.setBounds(scp_List.getBounds());
    scp_List.add(prop,null);
    scp_List.updateUI();
    tb.activateDialog();
  }
  
  /**
   * This method verify if required paths was created.
   */
  private void checkPaths(){
    String path = (String) ODR.getValue("$PLUGINDIR") + File.separator + 
            Config.PluginName + File.separator + Config.favorites;
    File file = new File(path);
    // A failure is only logged and the panel keeps starting; the same applies to the nodes
    // directory below.
    if ( (!file.exists()) && (!file.mkdirs()) ){
      System.err.println("Error: Favorites VM won't be saved! I couldn't make"
              + "favoritesdirectory");
    }
    
    path = (String) ODR.getValue("$PLUGINDIR") + File.separator + 
            Config.PluginName + File.separator + Config.virtualmachine;
    file = new File(path);
    if ( (!file.exists()) && (!file.mkdirs()) ){
      System.err.println("Error: VM Nodes won't be saved! I couldn't make"
              + " nodes directory");
    }
  }
  
  
  /**
   * This method is responsible to fill the JList with the  elements from
   * xml/node/@address and save in the navigator stack the last address if 
   * savelastaddr is set to TRUE
   * @param address String with XML estructure path
   * @param savelastaddr If it is TRUE then it saves the last address into stack 
   * navigation
   * @return TRUE if data was reallocated in the JList if not return false
   */
  public boolean fillList(String address, boolean savelastaddr)
  {
    // Clears any text left from the previous view.
    lbl_Info.setText("");
    try {
      Element root = XML.getElementOnPath(address, (Element) ODR.getValue(Config.PluginName+
            "." + Config.network));
      TreeMap<String, Object[]> tm = new TreeMap<String, Object[]>();
      List children = root.getChildren();
      if (children == null) return false;
      DefaultListModel model = new DefaultListModel();
      // The new, empty model is set before filling, so an exception in the loop leaves the list
      // empty.
      lst_Nets.setModel(model);
      for (int i = 0; i < children.size(); i++) {
        Element child = (Element) children.get(i);
        Object cell[] = new Object[5];
        // this span block verify if has a specify icon to show
        if ( child.getAttributeValue("type").trim().length() == 0 ){
          cell[Config.VMList.ICON] = new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/icon"));
        }else{
          cell[Config.VMList.ICON] = new ImageIcon(this.getClass().getResource("/zentatix/plugin/vmcreator/icons/netlist/"
                  + child.getAttributeValue("icon").trim()));
          cell[Config.VMList.PATHMAP] = child.getAttributeValue("path");
        }
        
        cell[Config.VMList.NAME] = child.getAttributeValue("name");
        cell[Config.VMList.XMLNAME] = child.getName();
        cell[Config.VMList.LABEL] = lbl_Info;
        // Keying by element name sorts rows by XML name, and a repeated name keeps only its last
        // element.
        tm.put(child.getName(), cell);
      }
      Iterator it = tm.keySet().iterator();
      while (it.hasNext()) {
        model.addElement(tm.get(it.next()));
      }
      // Without history, onAir is left as it was, so later reloads and deletes still use the old
      // path.
      if (!savelastaddr) { return true; }
      // An empty address leaves onAir and back unchanged but still runs the next-stack step.
      if (address.length() > 0) {
        back.push(onAir);
        onAir = address;
      }
      try {
        // Moving forward along a recorded path: from "/", with "/lab" on top of next,
        // fillList("/lab", true) pushes "/" onto back and pops "/lab". An empty next stack throws
        // on peek, and that exception is ignored.
        if (onAir.equals(next.peek())) {
          next.pop();
        } else {
          next.clear();
        }
      } catch (java.util.EmptyStackException es) {
      }
      // checking if toolbarpanel was configured
      // if so it check in for acc address
      if (tb != null) {
        tb.checkAddrAcc();
      }
      return true;
    } catch (Exception ex) {
      System.err.println("I can't read a correct  XML estructure");
      return false;
    }
  }

  
  
  private void groupClicked(String name)
  {
    // Keeps the slash single: "/" plus "net1" gives "/net1", and "/net1" plus "vm" gives
    // "/net1/vm".
    if (onAir.endsWith("/")) {
      fillList(onAir + name, true);
    } else {
      fillList(onAir + "/" + name, true);
    }
  }
}
