// Stand-in: the elrera server's hypervisor operations interface (the host's API).
package elrera.Services.Com.vms;

/**
 * The operations the host hands on to an engine plug-in in hypervisor mode. Machines are named
 * by uuid, except in getUUID.
 */
public interface VMCommands {

    String getEngineName();

    String[] listMachines();

    /** @return the uuid of the machine with that name, or null. */
    String getUUID(String name);

    boolean isRunning(String uuid);

    boolean startMachine(String uuid);

    boolean resetMachine(String uuid);

    boolean shutdownMachine(String uuid);

    boolean powerOffMachine(String uuid);

    boolean deleteMachine(String uuid);
}
