package zentatix.plugin.servermanager.gui.actions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import zentatix.plugin.utils.Connection;

/**
 * th_Scan.java
 *
 * @category Thread
 * @description
 *      Searches the networks of a pn_Searcher for elrera servers: every host
 *      address of each network whose port answers is checked with the
 *      searcher's credentials, and each server found is added to its table.
 *      A network with a prefix shorter than /24 is searched only in the /24
 *      around the interface's own address.
 *
 */
public class th_Scan extends Thread {

    /**
     * Milliseconds to wait for a host's port before going on to the next host.
     */
    private static final int TIMEOUT = 300;

    private pn_Searcher searcher;
    private volatile boolean abort = false;

    public th_Scan(pn_Searcher searcher) {
        this.searcher = searcher;
    }

    public void abort() {
        abort = true;
    }

    @Override
    public void run() {
        final List<Integer> hosts = new ArrayList<Integer>();
        for (InterfaceAddress ia : searcher.getInterfaces()) {
            byte[] b = ia.getAddress().getAddress();
            if (b.length != 4) continue;
            int ip = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
            int prefix = Math.max(ia.getNetworkPrefixLength(), 24);
            int size = 1 << (32 - prefix);
            int first = ip & (-1 << (32 - prefix));
            // The network and broadcast addresses are left out, except in /31 and /32.
            for (int i = (size > 2 ? 1 : 0); i < (size > 2 ? size - 1 : size); i++) {
                if (!hosts.contains(first + i)) hosts.add(first + i);
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                searcher.setMaxProgress(hosts.size());
                searcher.setProgress(0);
                searcher.addLog("Searching " + hosts.size() + " addresses on port " + searcher.port);
            }
        });

        int found = 0;
        for (int i = 0; i < hosts.size() && !abort; i++) {
            final String ip = toText(hosts.get(i));
            final int done = i;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    searcher.setProgress(done);
                    searcher.setProgressText(ip);
                }
            });
            if (!isOpen(ip)) continue;

            final int status = Connection.checkServer(ip, searcher.port, searcher.keyStore, searcher.kspass,
                    searcher.dnie ? "" : searcher.user, searcher.pass, searcher.checkUser);
            if (status == Connection.OK) {
                found++;
                final String name = getName(ip);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        searcher.addServer(name, ip);
                        searcher.addLog("Server found: " + ip);
                    }
                });
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        searcher.addLog(ip + ": " + Connection.getErrorDescription(status));
                    }
                });
            }
        }

        final String end = (abort ? "Search stopped: " : "Search finished: ") + found + " server(s) found";
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                searcher.setProgress(hosts.size());
                searcher.setProgressText(end);
                searcher.addLog(end);
                searcher.hideStop();
                searcher.enableOK();
            }
        });
    }

    private boolean isOpen(String ip) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, searcher.port), TIMEOUT);
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * The host's name up to its first dot, or the address when it has no name.
     */
    private String getName(String ip) {
        try {
            String host = InetAddress.getByName(ip).getHostName();
            return host.equals(ip) ? ip : host.split("\\.")[0];
        } catch (UnknownHostException ex) {
            return ip;
        }
    }

    private static String toText(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }
}
