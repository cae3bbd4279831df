// Stand-in: a plain stand-in for the elrera server, the remote agent that commands hypervisors,
// so that the client can be run and tested on this machine.
package elrera.stub;

/*
 * Protocol: text lines (UTF-8) over TLS; the server speaks first. Each question gets one answer
 * line, except >getmachines. An answer beginning with "ERR " is an error (a line the server does
 * not know, or one out of place).
 *
 *   (on connect)            <- ELRERA <version>
 *   LOGIN <user> <password> -> OK | ERR ...      password = rest of the line; closes after ERR
 *   LOGINDNIE               -> OK | ERR ...      login with the DNIe card (the stand-in has none)
 * after the login:
 *   HYPERVISORS             -> the codes of the loaded engines, space separated ("" when none)
 *   FSSIZE                  -> n, the number of file systems; they are indexed 0..n-1 from then on
 *   FSPATH i | FSTYPE i     -> mount point | type
 *   FSTOTAL i | FSFREE i | FSUSED i -> size as text, "45.3 GB" (1024-based, units B KB MB GB TB PB)
 *   FSPERCENT i             -> whole percent used
 *   MEMTOTAL | MEMFREE      -> memory in MB (free = available)
 *   HVMODE <code>           -> OK | ERR ...      enter hypervisor mode for that engine
 *   EXITHV                  -> OK
 *   BYE                     -> OK, then the server closes
 * in hypervisor mode, lines beginning with '>' go to the engine's VMCommands:
 *   >getenginename          -> engine name
 *   >getmachines            -> n, then n lines with one machine name each
 *   >getuuid <name>         -> uuid | ERR ...    name = rest of the line
 *   >isrunning|>start|>reset|>shutdown|>poweroff|>delete <uuid> -> true | false
 *   >create <memory MB> <name>             -> uuid | ERR ...    creates and registers the machine
 *   >addcontroller <uuid> <bus>            -> true | false      bus: ide sata scsi sas floppy
 *   >putdisk <uuid> <bytes> <file name>    -> OK | ERR ...; then the client sends the file's bytes
 *                                             as lines of base64 and the server answers the path of
 *                                             the file in the machine's folder | ERR ...
 *   >attachdisk <uuid> <bus> <slot> <path> -> true | false
 *   >setnic <uuid> <n> <mode>              -> true | false      n 1-4; mode: nat bridged hostonly intnet
 */

import elrera.Services.Com.vms.PluginInterface;
import elrera.Services.Com.vms.VMCommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class StandInServer {

    public static final String GREETING = "ELRERA 1.0 stand-in";

    private final SSLServerSocket server;
    private final File usersFile;
    private final LinkedHashMap<String, PluginInterface> engines = new LinkedHashMap<>();
    private final List<Socket> sessions = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(SSLServerSocket server, File usersFile) {
        this.server = server;
        this.usersFile = usersFile;
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = any free port) and loads the engine plug-ins. A
     * keystore file that does not exist is made first with the JDK's keytool.
     */
    public static StandInServer start(int port, File keystore, char[] kspwd, File usersFile, String... pluginClasses) throws Exception {
        if (!keystore.exists()) {
            makeKeyStore(keystore, kspwd);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keystore, kspwd), kspwd);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));

        StandInServer sv = new StandInServer(ss, usersFile);
        for (String name : pluginClasses) {
            PluginInterface plugin = (PluginInterface) Class.forName(name).getDeclaredConstructor().newInstance();
            if (plugin.Start()) {
                sv.engines.put(plugin.getEngine(), plugin);
            } else {
                System.err.println("[StandInServer] plug-in " + name + " did not start");
            }
        }
        new Thread(sv::acceptLoop, "elrera-stand-in").start();
        return sv;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ex) {
        }
        synchronized (sessions) {
            for (Socket s : sessions) {
                try {
                    s.close();
                } catch (IOException ex) {
                }
            }
        }
        for (PluginInterface p : engines.values()) {
            p.Stop();
        }
    }

    private static void makeKeyStore(File keystore, char[] kspwd) throws Exception {
        File parent = keystore.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        File keytool = new File(System.getProperty("java.home"), "bin" + File.separator + "keytool");
        String pwd = new String(kspwd);
        Process p = new ProcessBuilder(keytool.exists() ? keytool.getPath() : "keytool",
                "-genkeypair", "-alias", "elrera", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", pwd, "-keypass", pwd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                sessions.add(s);
                new Thread(() -> session(s), "elrera-session").start();
            } catch (IOException ex) {
                if (!server.isClosed()) {
                    System.err.println("[StandInServer] accept: " + ex.getMessage());
                }
            }
        }
    }

    private void session(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            send(out, GREETING);
            boolean logged = false;
            PluginInterface hv = null;
            List<FileStore> stores = null;
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.split(" ", 2);
                String cmd = w[0];
                String arg = w.length > 1 ? w[1] : "";
                if (cmd.equals("BYE")) {
                    send(out, "OK");
                    break;
                }
                if (!logged) {
                    if (cmd.equals("LOGIN")) {
                        logged = checkLogin(arg);
                        send(out, logged ? "OK" : "ERR login refused");
                        if (!logged) break;
                    } else if (cmd.equals("LOGINDNIE")) {
                        send(out, "ERR no DNIe card reader on this server");
                        break;
                    } else {
                        send(out, "ERR login first");
                    }
                    continue;
                }
                if (cmd.equals(">putdisk") && hv != null) {
                    send(out, putDisk(hv.getInterCom(), arg, in, out));
                    continue;
                }
                if (cmd.startsWith(">")) {
                    send(out, hv == null ? "ERR not in hypervisor mode" : hvLine(hv.getInterCom(), cmd, arg));
                    continue;
                }
                switch (cmd) {
                    case "HYPERVISORS":
                        send(out, String.join(" ", engines.keySet()));
                        break;
                    case "HVMODE":
                        hv = engines.get(arg);
                        send(out, hv == null ? "ERR unknown hypervisor " + arg : "OK");
                        break;
                    case "EXITHV":
                        hv = null;
                        send(out, "OK");
                        break;
                    case "FSSIZE":
                        stores = fileStores();
                        send(out, String.valueOf(stores.size()));
                        break;
                    case "FSPATH": case "FSTYPE": case "FSTOTAL": case "FSFREE": case "FSUSED": case "FSPERCENT":
                        if (stores == null) stores = fileStores();
                        int i;
                        try {
                            i = Integer.parseInt(arg.trim());
                        } catch (NumberFormatException ex) {
                            i = -1;
                        }
                        send(out, i < 0 || i >= stores.size() ? "ERR no file system " + arg : fsLine(cmd, stores.get(i)));
                        break;
                    case "MEMTOTAL":
                        send(out, memInfo("MemTotal:"));
                        break;
                    case "MEMFREE":
                        send(out, memInfo("MemAvailable:"));
                        break;
                    default:
                        send(out, "ERR unknown statement " + cmd);
                }
            }
        } catch (IOException ex) {
            // The client went away or refused the certificate.
        } finally {
            sessions.remove(socket);
        }
    }

    private static void send(Writer out, String text) throws IOException {
        out.write(text + "\n");
        out.flush();
    }

    private boolean checkLogin(String arg) throws IOException {
        String[] w = arg.split(" ", 2);
        String pwd = w.length > 1 ? w[1] : "";
        for (String l : Files.readAllLines(usersFile.toPath())) {
            int k = l.indexOf('=');
            if (k > 0 && l.substring(0, k).equals(w[0]) && l.substring(k + 1).equals(pwd)) {
                return true;
            }
        }
        return false;
    }

    private static String hvLine(VMCommands vmc, String cmd, String arg) {
        switch (cmd) {
            case ">getenginename":
                return vmc.getEngineName();
            case ">getmachines":
                String[] m = vmc.listMachines();
                return m.length + (m.length > 0 ? "\n" + String.join("\n", m) : "");
            case ">getuuid":
                String uuid = vmc.getUUID(arg);
                return uuid == null ? "ERR no machine named " + arg : uuid;
            case ">isrunning":
                return String.valueOf(vmc.isRunning(arg));
            case ">start":
                return String.valueOf(vmc.startMachine(arg));
            case ">reset":
                return String.valueOf(vmc.resetMachine(arg));
            case ">shutdown":
                return String.valueOf(vmc.shutdownMachine(arg));
            case ">poweroff":
                return String.valueOf(vmc.powerOffMachine(arg));
            case ">delete":
                return String.valueOf(vmc.deleteMachine(arg));
            case ">create":
                String[] c = arg.split(" ", 2);
                try {
                    String created = c.length < 2 ? null : vmc.createMachine(c[1], Long.parseLong(c[0]));
                    return created == null ? "ERR could not create " + arg : created;
                } catch (NumberFormatException ex) {
                    return "ERR bad memory " + c[0];
                }
            case ">addcontroller":
                String[] a = arg.split(" ", 2);
                return String.valueOf(a.length == 2 && vmc.addController(a[0], a[1]));
            case ">attachdisk":
                String[] d = arg.split(" ", 4);
                try {
                    return String.valueOf(d.length == 4 && vmc.attachDisk(d[0], d[1], Integer.parseInt(d[2]), d[3]));
                } catch (NumberFormatException ex) {
                    return "false";
                }
            case ">setnic":
                String[] n = arg.split(" ", 3);
                try {
                    return String.valueOf(n.length == 3 && vmc.setNetwork(n[0], Integer.parseInt(n[1]), n[2]));
                } catch (NumberFormatException ex) {
                    return "false";
                }
            default:
                return "ERR unknown statement " + cmd;
        }
    }

    /**
     * Receives a disk image into the machine's folder: OK, the base64 lines up to the size given,
     * then the file's path.
     */
    private static String putDisk(VMCommands vmc, String arg, BufferedReader in, Writer out) throws IOException {
        String[] w = arg.split(" ", 3);
        String folder = w.length < 3 ? null : vmc.getMachineFolder(w[0]);
        if (folder == null) {
            return "ERR no machine folder for " + arg;
        }
        long left;
        try {
            left = Long.parseLong(w[1]);
        } catch (NumberFormatException ex) {
            return "ERR bad size " + w[1];
        }
        File file = new File(folder, new File(w[2]).getName());
        OutputStream os;
        try {
            os = new FileOutputStream(file);
        } catch (IOException ex) {
            return "ERR cannot write " + file + ": " + ex.getMessage();
        }
        try (os) {
            send(out, "OK");
            while (left > 0) {
                String line = in.readLine();
                if (line == null) {
                    throw new IOException("connection closed while receiving " + file);
                }
                byte[] data = Base64.getDecoder().decode(line);
                os.write(data);
                left -= data.length;
            }
        }
        return file.getPath();
    }

    /** This machine's file systems that have a size. */
    private static List<FileStore> fileStores() {
        ArrayList<FileStore> list = new ArrayList<>();
        for (FileStore fs : FileSystems.getDefault().getFileStores()) {
            try {
                if (fs.getTotalSpace() > 0) list.add(fs);
            } catch (IOException ex) {
            }
        }
        return list;
    }

    private static String fsLine(String cmd, FileStore fs) throws IOException {
        long total = fs.getTotalSpace();
        long used = total - fs.getUnallocatedSpace();
        switch (cmd) {
            case "FSPATH":
                // A file store prints as "mount point (device)".
                String s = fs.toString();
                return s.lastIndexOf(" (") < 0 ? s : s.substring(0, s.lastIndexOf(" ("));
            case "FSTYPE":
                return fs.type();
            case "FSTOTAL":
                return size(total);
            case "FSFREE":
                return size(fs.getUsableSpace());
            case "FSUSED":
                return size(used);
            default:
                return String.valueOf(used * 100 / total);
        }
    }

    private static String size(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB"};
        double v = bytes;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.ROOT, "%.1f %s", v, units[u]);
    }

    /** A /proc/meminfo figure in MB. */
    private static String memInfo(String key) throws IOException {
        for (String l : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (l.startsWith(key)) {
                return String.valueOf(Long.parseLong(l.substring(key.length()).replace("kB", "").trim()) / 1024);
            }
        }
        return "ERR no " + key;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: StandInServer PORT KEYSTORE KSPASSWORD USERSFILE [PLUGINCLASS ...]");
            System.exit(2);
        }
        StandInServer sv = start(Integer.parseInt(args[0]), new File(args[1]), args[2].toCharArray(),
                new File(args[3]), Arrays.copyOfRange(args, 4, args.length));
        System.out.println("elrera stand-in on 127.0.0.1:" + sv.getPort() + ", hypervisors " + sv.engines.keySet());
    }
}
