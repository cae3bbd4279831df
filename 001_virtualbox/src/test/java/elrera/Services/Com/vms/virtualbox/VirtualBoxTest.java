/*
 * Drives the VirtualBox engine end to end: a client logs into a StandInServer that loads this
 * package's Main, and each operation goes out through Machine and Server. start builds a temporary
 * folder holding a config that names the script at ../stubs/VBoxManage, a users file and the
 * keystore path. The system property set there is what Config.load reads. Before each test, the
 * script's state folder is emptied and two machines are created, so every test begins with exactly
 * Web Server and db. Each test then opens and logs in a fresh client, which is closed afterwards.
 */
package elrera.Services.Com.vms.virtualbox;

import static org.junit.jupiter.api.Assertions.*;

import elrera.stub.StandInServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import zentatix.plugin.utils.Machine;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;

/**
 * The client in hypervisor mode against the stand-in server with this plug-in loaded, over the
 * VBoxManage stand-in (its state folder VBOXSTUB_DIR is set by the pom).
 */
class VirtualBoxTest {

    /**
     * The path is resolved to an absolute path once, so the same file is found whatever directory
     * the command is run from.
     */
    static final File VBOXMANAGE = new File("../stubs/VBoxManage").getAbsoluteFile();
    /**
     * The same password is given to the server and to every client for the keystore file ks.p12.
     */
    static final char[] KSPWD = "storepw1".toCharArray();
    static File dir;
    static StandInServer server;
    SSocketTools st;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("vbx").toFile();
        File conf = new File(dir, "virtualbox.conf");
        Files.writeString(conf.toPath(), "vboxmanage=" + VBOXMANAGE + "\n");
        // The property must be set before the server starts, because Config.load reads the file it
        // names.
        System.setProperty("elrera.virtualbox.config", conf.getPath());
        // One user=password line. connect logs in with this pair.
        Files.writeString(new File(dir, "users").toPath(), "tester=secret1\n");
        // The port actually in use is read back with getPort in connect.
        server = StandInServer.start(0, new File(dir, "ks.p12"), KSPWD, new File(dir, "users"), Main.class.getName());
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static void vboxmanage(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = VBOXMANAGE.getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        // inheritIO shows the script's output in the test log. Asserting exit code 0 stops setup
        // as soon as a command fails.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @BeforeEach
    void connect() throws Exception {
        File state = new File(System.getenv("VBOXSTUB_DIR"));
        // Only files are deleted. When the folder does not exist yet, the loop runs over an empty
        // array.
        for (File f : state.exists() ? state.listFiles() : new File[0]) f.delete();
        // The space in the name exercises the quoted name in VM_LINE and a getuuid line that
        // carries a space.
        vboxmanage("createvm", "--name", "Web Server", "--register");
        vboxmanage("createvm", "--name", "db", "--register");
        st = new SSocketTools("127.0.0.1", server.getPort(), new File(dir, "ks.p12").getPath(), KSPWD, "tester", "secret1".toCharArray());
        assertTrue(st.initSocket());
        // The session is started only after initSocket succeeds, and both must succeed before the
        // test body runs.
        assertTrue(Server.startConnection(st));
    }

    @AfterEach
    void close() {
        Server.closeServer(st);
        st.closeAll();
    }

    @Test
    void listsVBXAndItsEngineName() throws Exception {
        assertTrue(Server.getHypervisors(st).contains("VBX"));
        assertTrue(Server.enterHVMode(st, "VBX"));
        // In hypervisor mode the raw line protocol is used directly, and one answer line is
        // expected.
        st.sendLine(">getenginename");
        assertEquals("VirtualBox", st.readLine((short) 1));
        Server.exitHVMode(st);
    }

    @Test
    void listsAndDrivesTheMachines() {
        assertTrue(Server.enterHVMode(st, "VBX"));
        List<String> vms = Arrays.asList(Machine.getMachines(st));
        // The count of 2 holds only because connect reset the state and created two machines.
        assertEquals(2, vms.size());
        assertTrue(vms.containsAll(List.of("Web Server", "db")));
        String uuid = Machine.getMachineUUID(st, "Web Server");
        assertNotNull(uuid);
        assertFalse(Machine.isRunning(st, uuid));

        assertTrue(Machine.startMachine(st, uuid));
        assertTrue(Machine.isRunning(st, uuid));
        // Starting one machine leaves the other stopped.
        assertFalse(Machine.isRunning(st, Machine.getMachineUUID(st, "db")));
        assertTrue(Machine.resetMachine(st, uuid));
        assertTrue(Machine.isRunning(st, uuid));
        assertTrue(Machine.shutDownMachine(st, uuid));
        // Checking right after the ACPI request expects the script to stop the machine at once.
        assertFalse(Machine.isRunning(st, uuid));
        assertTrue(Machine.startMachine(st, uuid));
        assertTrue(Machine.powerOffMachine(st, uuid));
        assertFalse(Machine.isRunning(st, uuid));
        assertTrue(Machine.deleteMachine(st, uuid));
        // Deletion removes the machine from the listing, leaving only db.
        assertEquals(List.of("db"), Arrays.asList(Machine.getMachines(st)));
    }

    @Test
    void unknownUuidAnswersFalse() {
        assertTrue(Server.enterHVMode(st, "VBX"));
        String nope = "00000000-0000-0000-0000-000000000000";
        assertNull(Machine.getMachineUUID(st, "nope"));
        assertFalse(Machine.isRunning(st, nope));
        assertFalse(Machine.startMachine(st, nope));
        assertFalse(Machine.resetMachine(st, nope));
        assertFalse(Machine.shutDownMachine(st, nope));
        assertFalse(Machine.powerOffMachine(st, nope));
        assertFalse(Machine.deleteMachine(st, nope));
        // After the failed delete, both machines are still listed.
        assertEquals(2, Machine.getMachines(st).length);
    }

    @Test
    void missingVBoxManageAnswersFalse() {
        assertTrue(Server.enterHVMode(st, "VBX"));
        String uuid = Machine.getMachineUUID(st, "db");
        String saved = Config.VBoxManage;
        // The test relies on the server using this same static field. Every run then fails with
        // -1, so the listing is empty and the lookups answer null or false. The uuid was fetched
        // before the swap.
        Config.VBoxManage = new File(dir, "missing").getPath();
        try {
            assertEquals(0, Machine.getMachines(st).length);
            assertNull(Machine.getMachineUUID(st, "db"));
            assertFalse(Machine.isRunning(st, uuid));
        } finally {
            // The path is restored in finally because the field is shared by all later tests.
            Config.VBoxManage = saved;
        }
    }
}
