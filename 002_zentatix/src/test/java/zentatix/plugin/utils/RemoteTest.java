/*
 * Runs the client utilities against a StandInServer started once on a free local port with a users
 * file of one account. The static block makes a temporary folder and, if needed, a temporary home
 * before any test of the class runs; start writes the users file and starts the server with a
 * keystore in that folder. login opens a socket with the given credentials, while whether the
 * account is accepted is decided later by Server.startConnection; each test closes what it opens.
 */
package zentatix.plugin.utils;

import static org.junit.jupiter.api.Assertions.*;

import elrera.stub.StandInServer;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import zentatix.util.config.Configuration;

/** The client utils against the elrera stand-in on 127.0.0.1. */
class RemoteTest {

    static File dir;
    static {
        try {
            // The users file and keystores of this class go in this folder.
            dir = Files.createTempDirectory("remote").toFile();
            if (System.getProperty("zentatix.home") == null) {
                System.setProperty("zentatix.home", Files.createTempDirectory("zhome").toString());
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static StandInServer server;
    static String ks;
    /**
     * Password of every keystore the server is started with; the client opens the same files with
     * it.
     */
    static final char[] KSPWD = "storepw1".toCharArray();

    @BeforeAll
    static void start() throws Exception {
        File users = new File(dir, "users");
        Files.writeString(users.toPath(), "tester=secret 1\n");
        ks = new File(dir, "server.p12").getPath();
        // Port 0 lets the system choose a free port, read later with getPort.
        server = StandInServer.start(0, new File(ks), KSPWD, users);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    SSocketTools login(String user, String pwd) {
        SSocketTools st = new SSocketTools("127.0.0.1", server.getPort(), ks, KSPWD, user, pwd.toCharArray());
        // A wrong password still passes here; it is refused later in Server.startConnection.
        assertTrue(st.initSocket());
        return st;
    }

    /**
     * Turns a size such as "1.5 GB" into bytes as the number times 1024 to the power of the unit's
     * index: 1.5 × 1024³ = 1610612736; an unknown unit gives index -1 and divides by 1024.
     */
    static double bytes(String size) {
        String[] p = size.split(" ");
        return Double.parseDouble(p[0]) * Math.pow(1024, List.of("B", "KB", "MB", "GB", "TB", "PB").indexOf(p[1]));
    }

    @Test
    void connectsAndReadsThisMachinesFileSystems() throws IOException {
        List<FileStore> nio = new ArrayList<>();
        for (FileStore fs : FileSystems.getDefault().getFileStores()) {
            // Stores reporting zero total space are left out, and the server's count is expected
            // to match what remains.
            if (fs.getTotalSpace() > 0) nio.add(fs);
        }
        SSocketTools st = login("tester", "secret 1");
        assertTrue(Server.startConnection(st));
        assertEquals(nio.size(), Server.getFSSize(st));
        for (int i = 0; i < nio.size(); i++) {
            FileStore fs = nio.get(i);
            // The server gives the path alone, and FileStore.toString is that path followed by "
            // (" and more.
            assertTrue(fs.toString().startsWith(Server.getFSPath(st, i) + " ("), fs.toString());
            assertEquals(fs.type(), Server.getFSType(st, i));
            long total = fs.getTotalSpace();
            // The server's sizes are rounded strings, so 5% of the total plus one byte is allowed:
            // for a 100 GB store, about 5 GB either way.
            assertEquals(total, bytes(Server.getFSTotal(st, i)), total * 0.05 + 1);
            assertEquals(fs.getUsableSpace(), bytes(Server.getFSFree(st, i)), total * 0.05 + 1);
            assertEquals(total - fs.getUnallocatedSpace(), bytes(Server.getFSUsed(st, i)), total * 0.05 + 1);
            // Percent used comes from unallocated space, with integer division, and may differ by
            // one point.
            assertEquals((total - fs.getUnallocatedSpace()) * 100 / total, Server.getFSPercentUsed(st, i), 1);
        }
        long mem = Server.getTotalMemory(st);
        assertTrue(mem > 0 && Server.getFreeMemory(st) > 0 && Server.getFreeMemory(st) <= mem);
        assertTrue(Server.getHypervisors(st).isEmpty());
        Server.closeServer(st);
        st.closeAll();
    }

    @Test
    void checkServerTellsFailuresApart() throws Exception {
        int port = server.getPort();
        // Each kind of failure gets its own code from checkServer.
        assertEquals(Connection.OK, Connection.checkServer("127.0.0.1", port, ks, KSPWD, "tester", "secret 1".toCharArray(), true));
        assertEquals(Connection.LOGIN_REFUSED, Connection.checkServer("127.0.0.1", port, ks, KSPWD, "tester", "bad".toCharArray(), true));
        // Without checkUser the login is not tried.
        assertEquals(Connection.OK, Connection.checkServer("127.0.0.1", port, ks, KSPWD, "tester", "bad".toCharArray(), false));
        assertEquals(Connection.BAD_KEYSTORE, Connection.checkServer("127.0.0.1", port, ks, "wrong".toCharArray(), "tester", "secret 1".toCharArray(), true));
        // Another server's keystore does not trust this one.
        File other = new File(dir, "other.p12");
        // The second server is started and stopped right away, which leaves other.p12 holding a
        // key that the running server's certificate does not match.
        StandInServer.start(0, other, KSPWD, new File(dir, "users")).stop();
        assertEquals(Connection.UNTRUSTED, Connection.checkServer("127.0.0.1", port, other.getPath(), KSPWD, "tester", "secret 1".toCharArray(), true));
        int closed;
        // Binding port 0 and closing it at once yields a port with nothing listening, for the
        // NO_SOCKET case.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertEquals(Connection.NO_SOCKET, Connection.checkServer("127.0.0.1", closed, ks, KSPWD, "tester", "secret 1".toCharArray(), true));
        HashSet<String> texts = new HashSet<>();
        // The codes run without gaps from OK to LOGIN_REFUSED; six distinct texts mean each of the
        // six has its own description.
        for (int code = Connection.OK; code <= Connection.LOGIN_REFUSED; code++) {
            texts.add(Connection.getErrorDescription(code));
        }
        assertEquals(6, texts.size());
    }

    @Test
    void credentialsPerAddress() {
        // No other test of this class uses this address, so every lookup starts empty.
        String addr = "127.0.0.3";
        assertNull(Connection.getKeyStore(addr));
        assertNull(Connection.getKeyStorePWD(addr));
        assertNull(Connection.getUserName(addr));
        assertNull(Connection.getUserPwd(addr));
        assertFalse(Connection.isDNIe(addr));

        Connection.saveKeyStore("/k/store.p12", addr);
        Connection.saveKSPassword("kspw".toCharArray(), addr);
        // Reloading after both saves shows they were written to the kssecrets file in startDir and
        // read back.
        Connection.loadKSSecrets();
        assertEquals("/k/store.p12", Connection.getKeyStore(addr));
        assertArrayEquals("kspw".toCharArray(), Connection.getKeyStorePWD(addr));
        assertTrue(new File(Configuration.startDir, "kssecrets").exists());

        Connection.addUserSecret(addr, "ana", "pw".toCharArray(), false);
        assertEquals("ana", Connection.getUserName(addr));
        assertArrayEquals("pw".toCharArray(), Connection.getUserPwd(addr));
        // A DNIe entry has an empty user name and no password.
        Connection.addUserSecret(addr, "", null, true);
        assertTrue(Connection.isDNIe(addr));
        // Removing the user secret clears name, password and DNIe flag but keeps the keystore
        // entries for the address.
        Connection.removeUserSecret(addr);
        assertNull(Connection.getUserName(addr));
        assertNull(Connection.getUserPwd(addr));
        assertFalse(Connection.isDNIe(addr));
        assertEquals("/k/store.p12", Connection.getKeyStore(addr));
    }

    @Test
    void refusedLoginAndErrorAnswersGiveFailureValues() throws Exception {
        SSocketTools refused = login("tester", "bad");
        assertFalse(Server.startConnection(refused));
        // After a refused login, queries give failure values: -1 for the count and an empty
        // hypervisor list.
        assertEquals(-1, Server.getFSSize(refused));
        assertTrue(Server.getHypervisors(refused).isEmpty());
        refused.closeAll();

        SSocketTools st = login("tester", "secret 1");
        assertTrue(Server.startConnection(st));
        st.sendLine("NOSUCHLINE");
        // An unknown line gets an answer that readLine turns into IllegalStatement.
        assertThrows(SSocketTools.IllegalStatement.class, () -> st.readLine((short) 5));
        // An index past the last store gives null, an unknown hypervisor false, and machine
        // queries empty or false.
        assertNull(Server.getFSPath(st, 9999));
        assertFalse(Server.enterHVMode(st, "XXX"));
        assertEquals(0, Machine.getMachines(st).length);
        assertFalse(Machine.startMachine(st, "any"));
        Server.closeServer(st);
        st.closeAll();
    }
}
