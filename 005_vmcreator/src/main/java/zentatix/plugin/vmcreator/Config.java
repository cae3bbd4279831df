/*
 * Holds the plugin name, its directory and lookup keys, and the slot indexes of the list-row
 * cells.
 */
package zentatix.plugin.vmcreator;

public final class Config {
  public final static String PluginName = "vmcreator";
  public final static String path = PluginName;
  public final static String network = "network";
  public final static String favorites = "favorites";
  public final static String virtualmachine = "nodes";
  
  /**
   * Each list row is an Object[5] indexed by these; a null PATHMAP slot marks a group, not a VM.
   */
  public final static class VMList {
    public final static Integer ICON = 0;
    public final static Integer NAME = 1;
    public final static Integer XMLNAME = 2;
    public final static Integer PATHMAP = 3;
    public final static Integer LABEL = 4;
  }
  
}
