package zentatix.plugin.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS line socket to an elrera server. The server is trusted through the keystore given (path and
 * password); the login is sent by Server.startConnection.
 */
public class SSocketTools {

    private String address;
    private int port;
    private String ks;
    private char[] kspwd;
    private String user;
    private char[] upwd;

    private SSLSocket socket;
    private BufferedReader in;
    private Writer out;

    public SSocketTools(String address, int port, String ks, char[] kspwd, String user, char[] upwd) {
        this.address = address;
        this.port = port;
        this.ks = ks;
        this.kspwd = kspwd;
        this.user = user;
        this.upwd = upwd;
    }

    /**
     * Opens the socket: connection, TLS handshake and the server's greeting.
     * @return false if any of them fails.
     */
    public boolean initSocket() {
        return open() == Connection.OK;
    }

    /** Opens the socket as initSocket does and tells the Connection status code. */
    int open() {
        SSLContext ctx;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(KeyStore.getInstance(new File(ks), kspwd));
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
        } catch (IOException | GeneralSecurityException | RuntimeException ex) {
            zentatix.util.Error.console("SSocketTools", "keystore " + ks + ": " + ex.getMessage());
            return Connection.BAD_KEYSTORE;
        }
        try {
            socket = (SSLSocket) ctx.getSocketFactory().createSocket();
            socket.connect(new InetSocketAddress(address, port), 5000);
            socket.setSoTimeout(10000);
        } catch (IOException ex) {
            zentatix.util.Error.console("SSocketTools", address + ":" + port + ": " + ex.getMessage());
            closeAll();
            return Connection.NO_SOCKET;
        }
        try {
            socket.startHandshake();
        } catch (IOException ex) {
            zentatix.util.Error.console("SSocketTools", "handshake with " + address + ": " + ex.getMessage());
            closeAll();
            return Connection.UNTRUSTED;
        }
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String greeting = in.readLine();
            if (greeting != null && greeting.startsWith("ELRERA ")) return Connection.OK;
        } catch (IOException ex) {
            zentatix.util.Error.console("SSocketTools", "greeting of " + address + ": " + ex.getMessage());
        }
        closeAll();
        return Connection.NOT_ELRERA;
    }

    /**
     * Sends the login: user and password, or the DNIe form when the user is empty (DNIe chosen).
     * @return true if the server accepts it.
     */
    boolean login() {
        try {
            if ("".equals(user)) {
                sendLine("LOGINDNIE");
            } else {
                sendLine("LOGIN " + user + " " + (upwd == null ? "" : new String(upwd)));
            }
            return "OK".equals(readLine((short) 10));
        } catch (IOException | IllegalStatement ex) {
            zentatix.util.Error.console("SSocketTools", "login on " + address + ": " + ex.getMessage());
            return false;
        }
    }

    public void sendLine(String line) throws IOException {
        out.write(line + "\n");
        out.flush();
    }

    /**
     * Reads the server's answer.
     * @param timeout seconds to wait for it, 0 = no limit
     * @throws IllegalStatement when the server answers with an error (ERR)
     */
    public String readLine(short timeout) throws IOException, IllegalStatement {
        socket.setSoTimeout(timeout * 1000);
        String line = in.readLine();
        if (line == null) throw new IOException("Connection closed by the server");
        if (line.startsWith("ERR")) throw new IllegalStatement(line.substring(3).trim());
        return line;
    }

    public void closeAll() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ex) {
        }
    }

    /** The server answered a line with an error. */
    public static class IllegalStatement extends Exception {

        public IllegalStatement(String msg) {
            super(msg);
        }
    }
}
