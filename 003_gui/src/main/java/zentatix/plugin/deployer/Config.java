package zentatix.plugin.deployer;

/**
 * Where the deployer finds the trees it reads: the VM projects of vmcreator and the server
 * targets of servermanager, both under $PLUGINDIR.
 */
public final class Config {
    /** The VM projects tree: $PLUGINDIR/vmcreator/network.xml */
    public final static String VMdir = "vmcreator";
    public final static String VMdata = "network";
    /** Each VM's data file, named by its element's path attribute: $PLUGINDIR/vmcreator/nodes/ */
    public final static String VMnodes = "nodes";
    /** The server targets tree: $PLUGINDIR/servermanager/servers.xml */
    public final static String SMdir = "servermanager";
    public final static String SMdata = "servers";
    /** Classpath folder of vmcreator's VM icons. */
    public final static String VMicondir = "/zentatix/plugin/vmcreator/icons/";
}
