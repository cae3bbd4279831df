/*
 * Shows the servers that could not be reached in a list and lets the user store credentials or
 * decide how the caller goes on. The constructor turns the error map into four-part rows in the
 * list model. Selecting a row reveals its detail text in a scrolling label, and the certificate
 * and user buttons store a keystore or login through Connection for the addresses of the selected
 * rows. Another thread calls WaitAnswer and blocks until Check again, Ignore or Abort gives a
 * decision, then reads getAnswer and getAbort. Ignore first removes every listed server's node
 * from the shared servers element, so the caller sees the pruned tree once it wakes.
 */
package zentatix.plugin.deployer.gui.actions.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.deployer.gui.classmod.JMarqueeLabel;
import zentatix.plugin.utils.Connection;
import zentatix.plugin.utils.dialogs.dg_KeyStore;
import zentatix.plugin.utils.dialogs.dg_Username;
import zentatix.plugin.utils.pn_Info;

import org.jdom.Element;

public class pn_SvErr extends AbstractPanel {

    /**
     * Each row is a String[4] of display path, detail text, map key (a slash-separated path into
     * servers) and address; the renderer, selection handler and button actions all index these
     * positions.
     */
    private DefaultListModel model = new DefaultListModel();
    /**
     * True only after Check again; Ignore and Abort leave it false.
     */
    private boolean recheck = false;
    /**
     * The caller's element itself, kept by reference and edited in place by removeIgnored.
     */
    private Element servers;
    /**
     * Set only by Abort, and set before answer wakes the waiting thread.
     */
    private boolean abort = false;
    /** Set by any button, so WaitAnswer returns only once an answer is given. */
    private boolean answered = false;
    private JButton btn_Check;
    private JButton btn_OK;
    private JButton btn_abort;
    private JButton btn_certificate;
    private JButton btn_users;
    private JLabel lbl_Info;
    private JLabel lbl_Subtitle;
    private JLabel lbl_Title;
    private JList lst_Errors;
    private JPanel pn_Data;
    private JPanel pn_buttons;
    private JScrollPane spn_Errors;
    private JScrollPane spn_Marquee;

    /**
     * Creates new form pn_SvErr
     *
     * @param errors hashmap con xml y errores
     * @param servers the xml element holding the servers
     */
    public pn_SvErr(HashMap<String, String[]> errors, Element servers) {
        this.servers = servers;
        initComponents();
        loadData(errors);
    }

    private void initComponents() {

        lbl_Title = new JLabel();
        lbl_Subtitle = new JLabel();
        pn_Data = new JPanel();
        spn_Errors = new JScrollPane();
        lst_Errors = new JList();
        spn_Marquee = new JScrollPane();
        lbl_Info = new JMarqueeLabel();
        pn_buttons = new JPanel();
        btn_certificate = new JButton();
        btn_users = new JButton();
        btn_OK = new JButton();
        btn_Check = new JButton();
        btn_abort = new JButton();

        // Transparent so the host panel's background shows behind the labels and buttons.
        setOpaque(false);

        lbl_Title.setFont(new Font("Dialog", Font.BOLD, 24));
        lbl_Title.setForeground(new Color(204, 204, 204));
        lbl_Title.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/badcon.png")));
        lbl_Title.setText("Error connecting to server.");

        lbl_Subtitle.setForeground(new Color(204, 204, 204));
        lbl_Subtitle.setText("There were problems when we trying to connect to VM listed above");

        pn_Data.setOpaque(false);

        lst_Errors.setModel(model);
        lst_Errors.setCellRenderer(new ErrorCellRenderer());
        // The selection drives both the detail label and the addresses that the certificate and
        // user buttons act on.
        lst_Errors.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                lst_ErrorsValueChanged(evt);
            }
        });
        spn_Errors.setViewportView(lst_Errors);

        spn_Marquee.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Marquee.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        spn_Marquee.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        spn_Marquee.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Marquee.setOpaque(false);

        lbl_Info.setForeground(new Color(204, 204, 204));
        lbl_Info.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        lbl_Info.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                lbl_InfoMouseClicked(evt);
            }
        });
        spn_Marquee.setViewportView(lbl_Info);
        // Hidden until a row is selected, so no empty marquee shows at first.
        lbl_Info.setVisible(false);

        pn_buttons.setOpaque(false);

        btn_certificate.setBackground(new Color(0, 0, 0));
        btn_certificate.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/cert.png")));
        btn_certificate.setToolTipText("Set Certificate");
        btn_certificate.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_certificate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btn_certificateActionPerformed(evt);
            }
        });

        btn_users.setBackground(new Color(0, 0, 0));
        btn_users.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/users.png")));
        btn_users.setToolTipText("Set user");
        btn_users.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_users.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btn_usersActionPerformed(evt);
            }
        });

        GroupLayout pn_buttonsLayout = new GroupLayout(pn_buttons);
        pn_buttons.setLayout(pn_buttonsLayout);
        pn_buttonsLayout.setHorizontalGroup(
                pn_buttonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pn_buttonsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pn_buttonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(btn_certificate)
                .addComponent(btn_users))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        pn_buttonsLayout.setVerticalGroup(
                pn_buttonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pn_buttonsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btn_certificate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btn_users)
                .addContainerGap(110, Short.MAX_VALUE))
                );

        // The error list and the button column share a row, and the marquee sits below them across
        // the full width at a fixed height of 22.
        GroupLayout pn_DataLayout = new GroupLayout(pn_Data);
        pn_Data.setLayout(pn_DataLayout);
        pn_DataLayout.setHorizontalGroup(
                pn_DataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pn_DataLayout.createSequentialGroup()
                .addGroup(pn_DataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, pn_DataLayout.createSequentialGroup()
                .addComponent(spn_Errors, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pn_buttons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(pn_DataLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(spn_Marquee, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)))
                .addContainerGap())
                );
        pn_DataLayout.setVerticalGroup(
                pn_DataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pn_DataLayout.createSequentialGroup()
                .addGroup(pn_DataLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(spn_Errors, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                .addComponent(pn_buttons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(8, 8, 8)
                .addComponent(spn_Marquee, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                );

        // The viewport is a separate component from the scroll pane, so it needs its own opacity
        // setting for the marquee area to be transparent.
        spn_Marquee.getViewport().setOpaque(false);

        btn_OK.setBackground(new Color(0, 0, 0));
        btn_OK.setForeground(new Color(204, 204, 204));
        btn_OK.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/ignore.png")));
        btn_OK.setText("Ignore");
        btn_OK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_OK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btn_OKActionPerformed(evt);
            }
        });

        btn_Check.setBackground(new Color(0, 0, 0));
        btn_Check.setForeground(new Color(204, 204, 204));
        btn_Check.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/redo.png")));
        btn_Check.setText("Check again");
        btn_Check.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Check.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btn_CheckActionPerformed(evt);
            }
        });

        btn_abort.setBackground(new Color(0, 0, 0));
        btn_abort.setForeground(new Color(204, 204, 204));
        btn_abort.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/deployer/icons/abort16.png")));
        btn_abort.setText("Abort");
        btn_abort.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_abort.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btn_abortActionPerformed(evt);
            }
        });

        // Outer layout: title, subtitle, the data panel taking the spare height, then Abort, Check
        // again and Ignore aligned right on one baseline.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addComponent(pn_Data, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(237, Short.MAX_VALUE)
                .addComponent(btn_abort)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btn_Check)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_OK))
                .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addComponent(lbl_Subtitle, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Title, GroupLayout.PREFERRED_SIZE, 504, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(lbl_Title, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_Subtitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Data, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(btn_OK)
                .addComponent(btn_Check)
                .addComponent(btn_abort))
                .addContainerGap())
                );
    }

    private void btn_CheckActionPerformed(ActionEvent evt) {
        // Asks the caller to retry the connections, for example after a new keystore or user was
        // stored for the failing addresses.
        answer(true);
    }

    private void lst_ErrorsValueChanged(ListSelectionEvent evt) {
        // Skips events fired while the selection is still changing; a cleared selection gives null
        // and leaves the last text shown.
        if (!evt.getValueIsAdjusting()) {
            String[] data = (String[]) lst_Errors.getSelectedValue();
            if (data == null) {
                return;
            }
            // Position 1 is the detail text taken from the original map value.
            lbl_Info.setText(data[1]);
            lbl_Info.setVisible(true);
        }
    }

    private void lbl_InfoMouseClicked(MouseEvent evt) {

        // Only a Ctrl-click copies; a plain click does nothing.
        if (evt.isControlDown()) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection string = new StringSelection(lbl_Info.getText());
            clipboard.setContents(string, null);
        }
    }

    private void btn_OKActionPerformed(ActionEvent evt) {
        // Pruning runs before answer, so the servers tree has already changed when WaitAnswer
        // returns in the caller.
        removeIgnored();
        answer(false);
    }

    private void btn_certificateActionPerformed(ActionEvent evt) {
        changeKeyStore();
    }

    private void btn_usersActionPerformed(ActionEvent evt) {
        changeUser();
    }

    private void btn_abortActionPerformed(ActionEvent evt) {
        // abort is set before answer so the woken thread reads true; recheck stays false.
        abort = true;
        answer(false);
    }

    /**
     * Stores the decision first and then wakes the waiter, so the value is written before WakeUp
     * releases the monitor the waiting thread reacquires; in the other order the caller could read
     * the old recheck.
     */
    private void answer(boolean recheck) {
        this.recheck = recheck;
        WakeUp();
    }

    /**
     * Blocks the calling thread on this panel's monitor until a button calls answer. It must not
     * run on the event thread, because the buttons that wake it run there. A button pressed
     * before it waits is kept in answered. An interrupt returns silently, leaving getAnswer and
     * getAbort at their earlier values.
     */
    public synchronized void WaitAnswer() {
        try {
            while (!answered) {
                wait();
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Setting the flag inside the monitor means a WaitAnswer that starts later still sees it;
     * notify wakes one waiter only. answered is never reset, so after the first button press any
     * later WaitAnswer returns at once.
     */
    private synchronized void WakeUp() {
        answered = true;
        notify();
    }

    private void loadData(HashMap<String, String[]> errors) {
        // Clears old rows so that a second load replaces the list instead of adding to it.
        model.removeAllElements();

        // HashMap order is unspecified, so the rows need not follow the order in which the errors
        // were found.
        Iterator<String> keys = errors.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            String[] data = errors.get(key);
            // Moves the key into the row: value {p, detail, host} under key "/a/b" becomes {p,
            // detail, "/a/b", host}, so the address ends up at position 3 and the key at 2. Each
            // value must hold at least three entries.
            model.addElement(new String[]{data[0], data[1], key, data[2]});
        }
    }

    /**
     * Meaningful once WaitAnswer has returned; false until Check again is pressed.
     */
    public boolean getAnswer() {
        return recheck;
    }

    /**
     * Asks for a keystore and its password, saves both for each selected row's address, then
     * reloads the stored keystore secrets once.
     */
    private void changeKeyStore() {
        dg_KeyStore dks = new dg_KeyStore(null, true, null);
        dks.setHeader("Insert KeyStore");
        dks.setVisible(true);

        String ks = dks.getKeyStore();
        char[] kspwd = dks.getPassword();

        // If either value is missing, an error is shown through pn_Info on the parent panel and
        // nothing is saved.
        if (ks == null || kspwd == null) {
            pn_Info.Load((JPanel) getParent(), this, "Bad KeyStore or password", "Please insert a keystore and password correctly.", 3);
            return;
        }

        // With no rows selected nothing is saved, though loadKSSecrets still runs.
        Object[] selected = lst_Errors.getSelectedValues();
        for (Object data : selected) {
            String address = ((String[]) data)[3];
            Connection.saveKeyStore(ks, address);
            Connection.saveKSPassword(kspwd, address);
        }

        Connection.loadKSSecrets();
    }

    /**
     * Asks for a username and password and stores them for each selected row's address; the DNIe
     * option and saving are disabled in the dialog first.
     */
    private void changeUser() {
        dg_Username dus = new dg_Username(null, true, null);
        dus.setHeader("Insert username and Password");
        dus.disableDNIe();
        dus.disableSave();
        dus.setVisible(true);

        String username = null;
        // A DNIe choice stores an empty username instead of asking for a name; otherwise a null
        // name from the dialog is rejected below.
        if (dus.isDNIe()) {
            username = "";
        } else {
            username = dus.getUserName();
        }

        if (username == null) {
            pn_Info.Load((JPanel) getParent(), this, "Bad Username", "Please insert a valid username o select DNIe if you want use that method", 3);
            return;
        }

        // The password is passed on as returned, together with the DNIe flag, for every selected
        // address.
        char[] pwd = dus.getPassword();

        Object[] selected = lst_Errors.getSelectedValues();
        for (Object data : selected) {
            String address = ((String[]) data)[3];
            Connection.addUserSecret(address, username, pwd, dus.isDNIe());
        }

    }

    /**
     * Removes the node of every listed row from servers, not only the selected rows.
     */
    private void removeIgnored() {
        for (int i = 0; i < lst_Errors.getModel().getSize(); i++) {
            String[] value = (String[]) lst_Errors.getModel().getElementAt(i);

            // Splits the key and walks down from servers, skipping segment 0 because the key is
            // expected to begin with a slash. For example, "/a/b/c" splits into ["", "a", "b",
            // "c"]; the loop moves to child a and then b, and c is removed from b. A key "/a"
            // skips the loop and removes a directly from servers.
            String[] path = value[2].split("/");
            Element parent = servers;

            for (int j = 1; j < path.length - 1; j++) {
                parent = parent.getChild(path[j]);
            }

            // JDOM removeChild drops only the first child with that name, so each row removes one
            // node.
            parent.removeChild(path[path.length - 1]);
        }
    }

    /**
     * Meaningful once WaitAnswer has returned; true only after Abort.
     */
    public boolean getAbort() {
        return abort;
    }

    /**
     * Draws each row as a new pn_Err_List showing the display path and the address. The cell is
     * opaque only when selected, so its blue background shows only as the selection highlight.
     */
    class ErrorCellRenderer extends JLabel implements ListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String[] data = (String[]) value;
            pn_Err_List error = new pn_Err_List();
            error.setPath(data[0]);
            error.setAddress(data[3]);
            error.setBackground(new Color(184, 207, 229));
            error.setOpaque(isSelected);
            return error;
        }
    }
}
