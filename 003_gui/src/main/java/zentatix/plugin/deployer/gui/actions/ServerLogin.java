package zentatix.plugin.deployer.gui.actions;

import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;

import org.jdom.Element;

/**
 * The address, port and credentials of a server element of the targets tree. Credentials are the
 * ones stored for the address, else the global ones; no dialog is shown.
 */
public class ServerLogin {

    public String address;
    public int port;
    private String ks;
    private char[] kspwd;
    private String user;
    private char[] upwd;

    public ServerLogin(Element server) {
        address = server.getAttributeValue("address");
        port = Integer.parseInt(server.getAttributeValue("port"));
        ks = Connection.getKeyStore(address);
        if (ks == null) {
            ks = Connection.gkeystore;
        }
        kspwd = Connection.getKeyStorePWD(address);
        if (kspwd == null) {
            kspwd = Connection.gkssecret;
        }
        if (Connection.isDNIe(address)) {
            user = "";
        } else {
            user = Connection.getUserName(address);
            if (user == null) {
                user = Connection.guser;
            }
        }
        upwd = Connection.getUserPwd(address);
        if (upwd == null) {
            upwd = Connection.gusersecret;
        }
    }

    /**
     * Connects and logs in once. @return a Connection code (Connection.OK when both passed)
     */
    public int check() {
        return Connection.checkServer(address, port, ks, kspwd, user, upwd, true);
    }

    /**
     * @return a logged-in socket, or null when the connection or the login failed
     */
    public SSocketTools open() {
        SSocketTools st = new SSocketTools(address, port, ks, kspwd, user, upwd);
        if (!st.initSocket()) {
            return null;
        }
        if (!Server.startConnection(st)) {
            st.closeAll();
            return null;
        }
        return st;
    }

    /** Ends the session and closes the socket. */
    public static void close(SSocketTools st) {
        Server.closeServer(st);
        st.closeAll();
    }
}
