// Stand-in: the elrera server's engine plug-in interface (the host's API), as its plug-ins use it.
package elrera.Services.Com.vms;

/**
 * An engine plug-in of the elrera server. The host calls Start() once on loading, registers the
 * plug-in under getEngine() and hands hypervisor-mode lines to getInterCom().
 */
public interface PluginInterface {

    String getPluginName();

    String getEngine();

    boolean Start();

    boolean Stop();

    VMCommands getInterCom();
}
