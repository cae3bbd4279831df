/*
 * Plugin entry point that reports a fixed name and an engine code from Config, loads Config when
 * started, and hands out one lazily created Commands instance.
 */
package elrera.Services.Com.vms.virtualbox;

import elrera.Services.Com.vms.PluginInterface;
import elrera.Services.Com.vms.VMCommands;

public class Main implements PluginInterface {

    private Commands commands = null;

    @Override
    public String getPluginName() {
        return "VirtualBox";
    }

    @Override
    public String getEngine() {
        return Config.EngineCode;
    }

    @Override
    public boolean Start() {
        Config.load();
        return true;
    }

    @Override
    public boolean Stop() {
        return true;
    }

    @Override
    public VMCommands getInterCom() {
        // Built on the first call, then reused by later calls.
        if (commands == null) commands = new Commands();
        return commands;
    }
}
