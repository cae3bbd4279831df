/*
 * A modal login dialog: the caller builds it, may hide options or prefill it, then shows it.
 * Showing blocks until OK, Cancel or the close button disposes it. The getters then describe the
 * answer. A null user name means there is nothing to log in with. An empty name with isDNIe true
 * means the card was chosen. OK may pass the login to Connection under the dialog's address so it
 * can be reused.
 */
package zentatix.plugin.utils.dialogs;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import zentatix.plugin.utils.Connection;

/**
 * Modal dialog asking for a user name and password, or the DNIe card. With an address it offers
 * to remember them for that address for this session.
 */
public class dg_Username extends javax.swing.JDialog {

    /**
     * May be null. It hides the save box and is the key given to Connection.addUserSecret.
     */
    private String address;
    /**
     * Has three states after the dialog closes: null (cancelled, closed, or left blank without
     * DNIe), "" (DNIe), or the trimmed typed name.
     */
    private String userName = null;
    private char[] password = null;
    /**
     * Set only from the checkbox on OK. Any other way of closing leaves it false.
     */
    private boolean dnie = false;

    public dg_Username(Frame parent, boolean modal, String address) {
        super(parent, modal);
        this.address = address;
        initComponents();
        setTitle(address == null ? "Login" : "Login - " + address);
        // Without an address there is nothing to save under, so the box is hidden. It also starts
        // unselected, so OK will not save.
        cb_Save.setVisible(address != null);
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        lbl_Header = new javax.swing.JLabel();
        lbl_User = new javax.swing.JLabel();
        txt_User = new javax.swing.JTextField();
        lbl_Password = new javax.swing.JLabel();
        pwd_Password = new javax.swing.JPasswordField();
        cb_DNIe = new javax.swing.JCheckBox();
        cb_Save = new javax.swing.JCheckBox();
        btn_OK = new javax.swing.JButton();
        btn_Cancel = new javax.swing.JButton();

        // The close button disposes without running either handler, so the results stay at their
        // initial null and false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        lbl_Header.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        lbl_Header.setText("Insert your login data");

        lbl_User.setText("User:");

        lbl_Password.setText("Password:");

        cb_DNIe.setText("Use DNIe");
        // An item listener fires on every selection change, including changes made from code, as
        // disableDNIe does.
        cb_DNIe.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cb_DNIeItemStateChanged(evt);
            }
        });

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
        // The label column and field column sit side by side. The user field starts at 240 pixels
        // and takes extra width. The buttons are pushed to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lbl_Header)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lbl_User)
                            .addComponent(lbl_Password))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(txt_User, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(pwd_Password)
                            .addComponent(cb_DNIe)
                            .addComponent(cb_Save)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btn_Cancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_OK)))
                .addContainerGap())
        );
        // The DNIe and save boxes are stacked with no gap between them, and 18-pixel gaps come
        // before and after the input block.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbl_Header)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_User)
                    .addComponent(txt_User, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Password)
                    .addComponent(pwd_Password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cb_DNIe)
                .addComponent(cb_Save)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_OK)
                    .addComponent(btn_Cancel))
                .addContainerGap())
        );

        // Sizes the dialog before the constructor centres it.
        pack();
    }

    /** With DNIe there is no user name to type. */
    private void cb_DNIeItemStateChanged(java.awt.event.ItemEvent evt) {
        // Unticking makes the field editable again but does not bring back the text that was
        // cleared.
        txt_User.setEditable(!cb_DNIe.isSelected());
        if (cb_DNIe.isSelected()) txt_User.setText("");
    }

    private void btn_OKActionPerformed(java.awt.event.ActionEvent evt) {
        dnie = cb_DNIe.isSelected();
        // With DNIe the user name is empty; without it an empty name is no valid input.
        userName = dnie ? "" : (txt_User.getText().trim().isEmpty() ? null : txt_User.getText().trim());
        // The typed password is taken in both modes, so with DNIe it holds whatever is in the
        // field, possibly empty.
        password = pwd_Password.getPassword();
        // A DNIe login ("" name) is saved as well, because only null is excluded.
        if (userName != null && cb_Save.isSelected()) {
            // The dnie flag is passed along so a saved "" name can be told apart from a typed one.
            Connection.addUserSecret(address, userName, password, dnie);
        }
        dispose();
    }

    private void btn_CancelActionPerformed(java.awt.event.ActionEvent evt) {
        userName = null;
        password = null;
        // Reset so a cancel never reports DNIe.
        dnie = false;
        dispose();
    }

    public void setHeader(String header) {
        lbl_Header.setText(header);
    }

    /**
     * Prefills the fields before showing. If DNIe is already ticked, the user field stays
     * read-only with this text in it.
     */
    public void setData(String user, char[] pwd) {
        txt_User.setText(user == null ? "" : user);
        pwd_Password.setText(pwd == null ? "" : new String(pwd));
    }

    /**
     * Unselecting first matters, because a hidden box that is still ticked would still make OK
     * choose DNIe. If it was ticked, the listener also makes the user field editable again.
     */
    public void disableDNIe() {
        cb_DNIe.setSelected(false);
        cb_DNIe.setVisible(false);
    }

    /**
     * Unselecting matters for the same reason: OK checks the box's selection, not whether it is
     * visible.
     */
    public void disableSave() {
        cb_Save.setSelected(false);
        cb_Save.setVisible(false);
    }

    /**
     * Meaningful only together with a non-null getUserName.
     */
    public boolean isDNIe() {
        return dnie;
    }

    /** @return the user name typed ("" with DNIe), or null when cancelled or left empty */
    public String getUserName() {
        return userName;
    }

    /**
     * The array read on OK, or null after a cancel or close.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * Assigned in initComponents, so none is null once the constructor returns.
     */
    private javax.swing.JButton btn_Cancel;
    private javax.swing.JButton btn_OK;
    private javax.swing.JCheckBox cb_DNIe;
    private javax.swing.JCheckBox cb_Save;
    private javax.swing.JLabel lbl_Header;
    private javax.swing.JLabel lbl_Password;
    private javax.swing.JLabel lbl_User;
    private javax.swing.JPasswordField pwd_Password;
    private javax.swing.JTextField txt_User;
}
