package elrera.Services.Com.vms.virtualbox;

import elrera.Services.Com.vms.PluginInterface;
import elrera.Services.Com.vms.VMCommands;

public class Main implements PluginInterface {

    private Commands curCMD = null;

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
        boolean toReturn = true;
        // Config loads on every Start call, and Start always reports success.
        Config.load();
        return toReturn;
    }

    @Override
    public boolean Stop() {
        boolean toReturn = true;
        return toReturn;
    }

    @Override
    public VMCommands getInterCom() {
        // Created on first request, then reused, so every caller shares one Commands instance.
        if (curCMD == null) curCMD = new Commands();
        return curCMD;
    }
}
