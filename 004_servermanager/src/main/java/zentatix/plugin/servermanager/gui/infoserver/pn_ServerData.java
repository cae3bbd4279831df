/*
 * Shows one server's address, memory use and file system count, and swaps itself for the disk list
 * on request. The constructor keeps the connection settings, and the same six values are used by
 * loadData and handed on to pn_Disks. loadData opens a socket, starts a server session, reads the
 * three figures, closes both and only then fills the labels. Errors and the disk list are placed
 * into this panel's parent, so it must already sit in a JPanel before loadData runs or the button
 * is pressed.
 */
package zentatix.plugin.servermanager.gui.infoserver;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.SSocketTools;
import zentatix.plugin.utils.Server;
import zentatix.plugin.utils.pn_Info;

/**
 * pn_ServerData.java
 *
 * @category UI.panel
 * @description
 *      The server's own figures: address, memory and number of file systems,
 *      with a button to the list of its disks (pn_Disks).
 *
 */
public class pn_ServerData extends JPanel {

    /**
     * Connection settings, read again on each loadData and each press of Disks; nothing here
     * changes them after construction.
     */
    private String address;
    private int port;
    private String ks;
    private char[] kspwd;
    private String user;
    private char[] userpwd;

    private JButton btn_Disks;
    private JLabel lbl_Address;
    private JLabel lbl_Disks;
    private JLabel lbl_Free;
    private JLabel lbl_FreeSize;
    private JLabel lbl_Memory;
    private JLabel lbl_Title;
    private JLabel lbl_Total;
    private JLabel lbl_TotalSize;
    private JProgressBar pb_Memory;

    public pn_ServerData(String address, int port, String ks, char[] kspwd, String user, char[] userpwd) {
        this.address = address;
        this.port = port;
        this.ks = ks;
        this.kspwd = kspwd;
        this.user = user;
        this.userpwd = userpwd;
        initComponents();
        lbl_Address.setText(address + ":" + port);
    }

    private void initComponents() {

        lbl_Title = new JLabel();
        lbl_Address = new JLabel();
        lbl_Memory = new JLabel();
        pb_Memory = new JProgressBar();
        lbl_Total = new JLabel();
        lbl_TotalSize = new JLabel();
        lbl_Free = new JLabel();
        lbl_FreeSize = new JLabel();
        lbl_Disks = new JLabel();
        btn_Disks = new JButton();

        setOpaque(false);

        lbl_Title.setFont(new Font("Dialog", Font.BOLD, 18));
        lbl_Title.setForeground(new Color(204, 204, 204));
        lbl_Title.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/server.png"))); // NOI18N
        lbl_Title.setText("Server");

        lbl_Address.setForeground(new Color(204, 204, 204));

        lbl_Memory.setFont(new Font("Dialog", Font.BOLD, 14));
        lbl_Memory.setForeground(new Color(204, 204, 204));
        lbl_Memory.setText("Memory");

        pb_Memory.setStringPainted(true);

        lbl_Total.setForeground(new Color(204, 204, 204));
        lbl_Total.setText("Total:");

        lbl_TotalSize.setFont(new Font("Dialog", Font.PLAIN, 12));
        lbl_TotalSize.setForeground(new Color(204, 204, 204));
        lbl_TotalSize.setText("-");

        lbl_Free.setForeground(new Color(204, 204, 204));
        lbl_Free.setText("Free:");

        lbl_FreeSize.setFont(new Font("Dialog", Font.PLAIN, 12));
        lbl_FreeSize.setForeground(new Color(204, 204, 204));
        lbl_FreeSize.setText("-");

        lbl_Disks.setForeground(new Color(204, 204, 204));
        lbl_Disks.setText("-");

        btn_Disks.setBackground(new Color(0, 0, 0));
        btn_Disks.setForeground(new Color(204, 204, 204));
        btn_Disks.setText("Disks");
        btn_Disks.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The anonymous listener only forwards the click, so the swap logic lives in one method.
        btn_Disks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_DisksActionPerformed(evt);
            }
        });

        // Everything under the title is indented 24 pixels, and the memory bar prefers 300 pixels
        // but stretches with the panel's width.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Title)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lbl_Address)
                            .addComponent(lbl_Memory)
                            .addComponent(pb_Memory, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(lbl_Total)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lbl_TotalSize)
                                .addGap(36, 36, 36)
                                .addComponent(lbl_Free)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lbl_FreeSize))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(lbl_Disks)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(btn_Disks)))))
                .addContainerGap())
        );
        // Rows run top to bottom: title, address, memory heading, bar, totals, then disks; the
        // totals row and the disks row are aligned on their text baselines.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Title)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Address)
                .addGap(18, 18, 18)
                .addComponent(lbl_Memory)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pb_Memory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Total)
                    .addComponent(lbl_TotalSize)
                    .addComponent(lbl_Free)
                    .addComponent(lbl_FreeSize))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Disks)
                    .addComponent(btn_Disks))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * The disks list takes this panel's place in its container; its Back button puts this panel
     * back.
     */
    private void btn_DisksActionPerformed(ActionEvent evt) {
        // The cast needs a JPanel parent; any other container type throws ClassCastException here.
        JPanel cont = (JPanel) getParent();
        // This panel is passed in so that pn_Disks keeps a reference to it after it is removed
        // below.
        pn_Disks disks = new pn_Disks(this, address, port, ks, kspwd, user, userpwd);
        // The list is given the container's full size, covering the whole area this panel took.
        disks.setBounds(0, 0, cont.getWidth(), cont.getHeight());
        // removeAll also removes this panel.
        cont.removeAll();
        cont.add(disks);
        // The container is refreshed with its new child before any data is asked for.
        cont.updateUI();
        // Data is loaded only once the list is in the container.
        disks.loadData();
    }

    /**
     * Asks the server for its memory (MB) and the number of its file systems.
     */
    public void loadData() {
        // A fresh connection is made on each call; nothing is kept open between calls.
        SSocketTools st = new SSocketTools(address, port, ks, kspwd, user, userpwd);
        if (!st.initSocket()) {
            // The connection is checked again here, with checkUser false, only to get a status
            // code whose description goes into the error message.
            int status = Connection.checkServer(address, port, ks, kspwd, user, userpwd, false);
            pn_Info.Load((JPanel) getParent(), this, "Error connecting to server", "Impossible connect to the server"
                    + " <p> Message error :: " + Connection.getErrorDescription(status), 3);
            return;
        }
        // After a failed session start the socket is already open, so it is closed before
        // returning.
        if (!Server.startConnection(st)) {
            pn_Info.Load((JPanel) getParent(), this, "Error connecting to server", "It was impossible to connect to the server", 3);
            st.closeAll();
            return;
        }
        // All three figures come from one session, and the session and socket are both closed
        // before any label is touched.
        long total = Server.getTotalMemory(st);
        long free = Server.getFreeMemory(st);
        int disks = Server.getFSSize(st);
        Server.closeServer(st);
        st.closeAll();

        // -1 marks a figure the server could not give.
        lbl_TotalSize.setText(total < 0 ? "unknown" : total + " MB");
        lbl_FreeSize.setText(free < 0 ? "unknown" : free + " MB");
        // The check on total keeps the division from being zero, and long arithmetic keeps the
        // product from overflowing; e.g. total 8000 and free 2000 give (6000 * 100) / 8000 = 75.
        // When either figure is missing, the bar keeps its earlier value.
        if (total > 0 && free >= 0) {
            pb_Memory.setValue((int) ((total - free) * 100 / total));
        }
        // For example, 3 file systems show as "File systems: 3".
        lbl_Disks.setText(disks < 0 ? "File systems: unknown" : "File systems: " + disks);
    }
}
