/*
 * A modal dialog that collects a keystore path and password for a caller that builds it, may
 * prefill it with setHeader and setData, then shows it. Showing it blocks until OK, Cancel or the
 * window's close button disposes it. The caller then reads getKeyStore and getPassword. A null
 * keystore means no usable answer, and the caller should check that before using the password. OK
 * may also hand the values to Connection to be stored under the dialog's address.
 */
package zentatix.plugin.utils.dialogs;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;

import zentatix.plugin.utils.Connection;

/**
 * Modal dialog asking for a keystore file and its password. With an address it offers to
 * remember them for that address.
 */
public class dg_KeyStore extends javax.swing.JDialog {

    /**
     * May be null. It decides whether the save box is shown and is the key passed to Connection
     * when saving.
     */
    private String address;
    /**
     * Stays null unless OK is pressed with a non-blank path. Closing the window with its own
     * button runs neither handler, so the field keeps this initial null, the same as Cancel.
     */
    private String keyStore = null;
    /**
     * Holds the array taken from the password field on OK. The getter returns this same array.
     */
    private char[] password = null;

    /**
     * When modal is true, showing the dialog blocks the caller until one of the dispose calls
     * below runs.
     */
    public dg_KeyStore(Frame parent, boolean modal, String address) {
        super(parent, modal);
        this.address = address;
        initComponents();
        setTitle(address == null ? "KeyStore" : "KeyStore - " + address);
        // Only an address gives something to remember the keystore for.
        cb_Save.setVisible(address != null);
        // Runs after initComponents has packed the dialog, so it is centred using its final size.
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        lbl_Header = new javax.swing.JLabel();
        lbl_KeyStore = new javax.swing.JLabel();
        txt_KeyStore = new javax.swing.JTextField();
        btn_Browse = new javax.swing.JButton();
        lbl_Password = new javax.swing.JLabel();
        pwd_Password = new javax.swing.JPasswordField();
        cb_Save = new javax.swing.JCheckBox();
        btn_OK = new javax.swing.JButton();
        btn_Cancel = new javax.swing.JButton();

        // Disposing, not hiding, is what releases a modal caller when the title-bar close is used.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        lbl_Header.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        lbl_Header.setText("Insert your KeyStore");

        lbl_KeyStore.setText("KeyStore:");

        btn_Browse.setText("...");
        btn_Browse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_BrowseActionPerformed(evt);
            }
        });

        lbl_Password.setText("Password:");

        cb_Save.setText("Remember for this server");

        btn_OK.setText("OK");
        btn_OK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_OKActionPerformed(evt);
            }
        });

        btn_Cancel.setText("Cancel");
        btn_Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_CancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Two columns: the labels on the left, and the fields on the right. The path field starts
        // at 240 pixels and takes any extra width. The buttons are pushed to the right by a gap
        // that can grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Header)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lbl_KeyStore)
                            .addComponent(lbl_Password))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(txt_KeyStore, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btn_Browse))
                            .addComponent(pwd_Password)
                            .addComponent(cb_Save)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btn_Cancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_OK)))
                .addContainerGap())
        );
        // Each label sits on its field's baseline, with 18-pixel gaps around the field block.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Header)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_KeyStore)
                    .addComponent(txt_KeyStore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btn_Browse))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Password)
                    .addComponent(pwd_Password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cb_Save)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_OK)
                    .addComponent(btn_Cancel))
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred sizes.
        pack();
    }

    private void btn_BrowseActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens the chooser from whatever path is typed at the time.
        JFileChooser fc = new JFileChooser(txt_KeyStore.getText());
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Only changes the text field. Nothing is stored until OK reads it.
            txt_KeyStore.setText(fc.getSelectedFile().getPath());
        }
    }

    private void btn_OKActionPerformed(java.awt.event.ActionEvent evt) {
        // An empty path counts as no keystore, as a cancel does.
        keyStore = txt_KeyStore.getText().trim().isEmpty() ? null : txt_KeyStore.getText().trim();
        // Read even when the path is blank, so a password can come back next to a null keystore.
        password = pwd_Password.getPassword();
        // The save box starts unselected and is hidden when there is no address, so saving only
        // happens with a non-null address.
        if (keyStore != null && cb_Save.isSelected()) {
            Connection.saveKeyStore(keyStore, address);
            Connection.saveKSPassword(password, address);
        }
        // Ends the modal wait. The result fields stay readable after dispose.
        dispose();
    }

    private void btn_CancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Sets both results to null so the caller sees a cancel.
        keyStore = null;
        password = null;
        dispose();
    }

    /**
     * Meant to be called before showing. It replaces the default "Insert your KeyStore" text.
     */
    public void setHeader(String header) {
        lbl_Header.setText(header);
    }

    /**
     * Prefills the fields. A null value shows as an empty field. The result fields are only set
     * when OK is pressed.
     */
    public void setData(String ks, char[] pwd) {
        txt_KeyStore.setText(ks == null ? "" : ks);
        pwd_Password.setText(pwd == null ? "" : new String(pwd));
    }

    /** @return the keystore typed, or null when cancelled */
    public String getKeyStore() {
        return keyStore;
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * Assigned in initComponents, so none is null once the constructor returns.
     */
    private javax.swing.JButton btn_Browse;
    private javax.swing.JButton btn_Cancel;
    private javax.swing.JButton btn_OK;
    private javax.swing.JCheckBox cb_Save;
    private javax.swing.JLabel lbl_Header;
    private javax.swing.JLabel lbl_KeyStore;
    private javax.swing.JLabel lbl_Password;
    private javax.swing.JPasswordField pwd_Password;
    private javax.swing.JTextField txt_KeyStore;
}
