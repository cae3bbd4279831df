package zentatix.plugin.vmcreator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.utils.XML;
import zentatix.plugin.vmcreator.Config;

/**
 * File helpers of the plug-in: VM files live in $PLUGINDIR/vmcreator/nodes, one serialized
 * HashMap each, and each is named by the "path" attribute of its element in the network tree.
 */
public final class Others {

  /**
   * Directory of the VM files, without a trailing separator.
   */
  public static String getNodesDir() {
    return (String) ODR.getValue("$PLUGINDIR") + File.separator + Config.path
            + File.separator + Config.virtualmachine;
  }

  /**
   * Deletes one VM file of the nodes directory.
   */
  public static void removeVMFile(String nodesFile) {
    File file = new File(getNodesDir() + File.separator + nodesFile);
    if (file.exists() && !file.delete()) {
      System.err.println("Error: VM file couldn't be deleted :: " + file.getPath());
    }
  }

  /**
   * Deletes the VM file of the element and those of every element below it.
   */
  public static void removeVMFile(Element element) {
    if (element.getAttributeValue("path") != null) {
      removeVMFile(element.getAttributeValue("path"));
    }
    List children = element.getChildren();
    for (int i = 0; i < children.size(); i++) {
      removeVMFile((Element) children.get(i));
    }
  }

  /**
   * First file "vm<n>.bin" of the directory that does not exist yet.
   */
  public static File nextFileAvailable(String dir) {
    int i = 0;
    File file = new File(dir, "vm" + i + ".bin");
    while (file.exists()) {
      i++;
      file = new File(dir, "vm" + i + ".bin");
    }
    return file;
  }

  public static void FileCopy(File src, File dest) {
    try {
      java.nio.file.Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      System.err.println("File hasn't been copied! Cause: " + e.getMessage());
    }
  }

  /**
   * Returns the map serialized in the file, or null if it couldn't be read.
   */
  public static HashMap<String, Object> getVM(File file) {
    try (FileInputStream fis = new FileInputStream(file);
         ObjectInputStream ois = new ObjectInputStream(fis)) {
      return (HashMap<String, Object>) ois.readObject();
    } catch (IOException e) {
      System.err.println("Data hasn't been loaded! \nCause: " + e.getMessage());
    } catch (ClassNotFoundException e) {
      System.err.println("Data is corrupted or File hasn't a correct format! Cause: " + e.getMessage());
    }
    return null;
  }

  /**
   * Puts the VM under the element at onAir of the network tree (an element of the same name is
   * rewritten in place) and saves the tree. With savemap the map is first written to dest.
   * @return true when everything was saved
   */
  public static boolean saveXML(String name, File dest, HashMap map, String onAir, boolean savemap) {
    if (savemap) {
      try {
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dest));
        oos.writeObject(map);
        oos.close();
      } catch (IOException e) {
        System.err.println("Data hasn't been saved! Cause: " + e.getMessage());
        return false;
      }
    }
    Element root = (Element) ODR.getValue(Config.PluginName + "." + Config.network);
    Element parent = XML.getElementOnPath(onAir, root);
    Element node = parent.getChild(XML.adaptName(name));
    if (node == null) {
      node = new Element(XML.adaptName(name));
      parent.addContent(node);
    }
    node.setAttribute("name", name);
    node.setAttribute("type", (String) map.get("hv"));
    node.setAttribute("icon", getIcon((Integer) map.get("os.id")));
    node.setAttribute("path", dest.getName());
    return XML.Save(Config.PluginName, Config.network, root);
  }

  /**
   * Icon file under icons/netlist/ (and its 16 px twin "16" + name) of an operating system id of
   * pn_AddOS.
   */
  public static String getIcon(Integer osId) {
    switch (osId) {
      case 0: return "linux.png";
      case 1: return "windows.png";
      case 2: return "solaris.png";
      case 3: return "bsd.png";
      default: return "other.png";
    }
  }
}
