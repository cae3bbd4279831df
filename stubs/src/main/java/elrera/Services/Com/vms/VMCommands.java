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

    /** Creates and registers a machine with that memory in MB. @return its uuid, or null. */
    String createMachine(String name, long memory);

    /** Adds a storage controller on the bus: ide, sata, scsi, sas or floppy. */
    boolean addController(String uuid, String bus);

    /** @return the folder of the machine's files, where its disks are put, or null. */
    String getMachineFolder(String uuid);

    /** Attaches the disk image file (a path on this server) to slot of the controller on bus. */
    boolean attachDisk(String uuid, String bus, int slot, String file);

    /** Sets network adapter nic (1-4) to mode: nat, bridged, hostonly or intnet. */
    boolean setNetwork(String uuid, int nic, String mode);
}
