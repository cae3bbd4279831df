/*
 * Edits the server plugin's settings and writes them to a config file: a keystore file path and
 * its password, either a username or a DNIe flag, two check toggles and a port. The constructor
 * builds the widgets, hides the clear icon and the warning, then fills the widgets from
 * Config.GlobalServerCFG after calling Config.loadConfig. Checkbox listeners keep each icon
 * matched to its state and make Check User require Check server. Save writes one line per setting,
 * calls Config.loadConfig again and closes. Cancel closes without writing, and closing hands the
 * stored pn_Main to GUI.loadPlugin and refreshes the GUI.
 */
package zentatix.plugin.servermanager.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.servermanager.Config;
import zentatix.plugin.utils.pn_Info;

/**
 * Panel para la configuración del plugin de servidores.
 * Se permite definir el KeyStore y la Keystore Password.
 */

public class pn_Config extends AbstractPanel {
    /**
     * Panel passed back to GUI.loadPlugin by close(), so Save and Cancel both leave this screen
     * through it.
     */
    pn_Main main;
    
    private JButton btn_Save;
    private JButton btn_cancel;
    private JCheckBox cb_DNIe;
    private JCheckBox cb_cconnection;
    private JCheckBox cb_cuser;
    private JLabel lbl_Clear;
    private JLabel lbl_Keystore;
    private JLabel lbl_Password;
    private JLabel lbl_Preferences;
    /**
     * Shows the chosen keystore path, and Save writes its text as the keystore value, so an empty
     * label saves "keystore=" with nothing after it.
     */
    private JLabel lbl_ksFile;
    private JLabel lbl_login;
    private JLabel lbl_port;
    private JLabel lbl_titGlobal;
    private JLabel lbl_username;
    private JLabel lbl_warning;
    private JPanel pn_Container;
    /**
     * Its characters are written to the file as they are, and losing focus with at least one
     * character shows lbl_warning.
     */
    private JPasswordField pwd_password;
    /**
     * Holds free text and is only parsed as an integer on Save, with a fallback when parsing
     * fails.
     */
    private JTextField txt_port;
    private JTextField txt_user;
    
    /**
     * The hiding in the next two lines must come before loadConfig, because loadConfig shows
     * lbl_Clear again when a stored keystore path is non-empty; reversing the order would hide it
     * even with a path loaded.
     */
    public pn_Config(pn_Main main) {
        this.main=main;
        initComponents();
        lbl_Clear.setVisible(false);
        lbl_warning.setVisible(false);
        loadConfig();
    }
    
    /**
     * Builds every widget and wires each listener before the constructor calls loadConfig, so the
     * setSelected calls made there fire these listeners and set the checkbox icons to match the
     * loaded state.
     */
    private void initComponents() {

        pn_Container = new JPanel();
        lbl_Password = new JLabel();
        lbl_titGlobal = new JLabel();
        pwd_password = new JPasswordField();
        lbl_login = new JLabel();
        lbl_username = new JLabel();
        txt_user = new JTextField();
        cb_DNIe = new JCheckBox();
        lbl_Keystore = new JLabel();
        lbl_ksFile = new JLabel();
        lbl_Clear = new JLabel();
        lbl_warning = new JLabel();
        lbl_Preferences = new JLabel();
        cb_cconnection = new JCheckBox();
        cb_cuser = new JCheckBox();
        lbl_port = new JLabel();
        txt_port = new JTextField();
        btn_Save = new JButton();
        btn_cancel = new JButton();

        setOpaque(false);

        pn_Container.setOpaque(false);

        lbl_Password.setForeground(new Color(204, 204, 204));
        lbl_Password.setHorizontalAlignment(SwingConstants.RIGHT);
        lbl_Password.setText("KeyStore Password:");
        lbl_Password.setHorizontalTextPosition(SwingConstants.RIGHT);

        lbl_titGlobal.setFont(new Font("Dialog", Font.BOLD, 14)); 
        lbl_titGlobal.setForeground(new Color(204, 204, 204));
        lbl_titGlobal.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/certificate.png")));
        lbl_titGlobal.setText("Global KeyStore");

        // An alpha of 0 together with setOpaque(false) lets the parent's background show through
        // behind the field text.
        pwd_password.setBackground(new Color(0, 0, 0, 0));
        pwd_password.setForeground(new Color(204, 204, 204));
        pwd_password.setHorizontalAlignment(JTextField.CENTER);
        pwd_password.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        pwd_password.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        pwd_password.setOpaque(false);
        pwd_password.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                pwd_passwordFocusLost(evt);
            }
        });

        lbl_login.setFont(new Font("Dialog", Font.BOLD, 14)); 
        lbl_login.setForeground(new Color(204, 204, 204));
        lbl_login.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/userlogin.png")));
        lbl_login.setText("User Login");

        lbl_username.setForeground(new Color(204, 204, 204));
        lbl_username.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/users.png"))); 
        lbl_username.setText("Username:");

        txt_user.setBackground(new Color(0, 0, 0, 0));
        txt_user.setForeground(new Color(204, 204, 204));
        txt_user.setHorizontalAlignment(JTextField.CENTER);
        txt_user.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_user.setOpaque(false);

        cb_DNIe.setForeground(new Color(204, 204, 204));
        cb_DNIe.setText("DNIe");
        cb_DNIe.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        cb_DNIe.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        cb_DNIe.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/secure-card-bw.png")));
        cb_DNIe.setOpaque(false);
        cb_DNIe.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cb_DNIeItemStateChanged(evt);
            }
        });

        lbl_Keystore.setForeground(new Color(204, 204, 204));
        lbl_Keystore.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_Keystore.setText("KeyStore:");
        lbl_Keystore.setHorizontalTextPosition(SwingConstants.LEFT);

        lbl_ksFile.setForeground(new Color(204, 204, 204));
        lbl_ksFile.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lbl_ksFile.setHorizontalTextPosition(SwingConstants.LEADING);
        lbl_ksFile.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_ksFileMouseClicked(evt);
            }
        });

        lbl_Clear.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/clear.png")));
        lbl_Clear.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lbl_Clear.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbl_ClearMouseClicked(evt);
            }
        });

        lbl_warning.setForeground(new Color(204, 204, 204));
        lbl_warning.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/warning.png")));
        lbl_warning.setText("<html>Warning! Password will be saved in a plain text file. If password is not set, you will be asked for each session.</html>");
        lbl_warning.setVerticalAlignment(SwingConstants.TOP);

        lbl_Preferences.setFont(new Font("Dialog", Font.BOLD, 14));
        lbl_Preferences.setForeground(new Color(204, 204, 204));
        lbl_Preferences.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/preferences.png")));
        lbl_Preferences.setText("Preferences");

        cb_cconnection.setForeground(new Color(204, 204, 204));
        cb_cconnection.setText("Check server");
        cb_cconnection.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        cb_cconnection.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/connect_bw.png")));
        cb_cconnection.setOpaque(false);
        cb_cconnection.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cb_cconnectionItemStateChanged(evt);
            }
        });

        cb_cuser.setForeground(new Color(204, 204, 204));
        cb_cuser.setText("Check User");
        cb_cuser.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        cb_cuser.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/user_info_bw.png")));
        cb_cuser.setOpaque(false);
        cb_cuser.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cb_cuserItemStateChanged(evt);
            }
        });

        lbl_port.setForeground(new Color(204, 204, 204));
        lbl_port.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/net.png")));
        lbl_port.setText("Port:");

        txt_port.setBackground(new Color(0, 0, 0, 0));
        txt_port.setForeground(new Color(204, 204, 204));
        txt_port.setHorizontalAlignment(JTextField.CENTER);
        // Only a starting value: loadConfig replaces it with the stored port right after
        // construction.
        txt_port.setText("46600");
        txt_port.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txt_port.setOpaque(false);

        GroupLayout pn_ContainerLayout = new GroupLayout(pn_Container);
        pn_Container.setLayout(pn_ContainerLayout);
        // Horizontal layout: the warning spans the full width, the keystore and password rows are
        // indented 12 pixels under the Global KeyStore heading, the username row starts 100 pixels
        // in, and the preferences row holds both checkboxes, the port label and a 60-pixel port
        // field.
        pn_ContainerLayout.setHorizontalGroup(
            pn_ContainerLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pn_ContainerLayout.createSequentialGroup()
                    .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.TRAILING, false)
                            .addGroup(pn_ContainerLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lbl_warning, 0, 0, Short.MAX_VALUE))
                            .addGroup(Alignment.LEADING, pn_ContainerLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(pn_ContainerLayout.createSequentialGroup()
                                        .addGap(12, 12, 12)
                                        .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.LEADING)
                                            .addGroup(pn_ContainerLayout.createSequentialGroup()
                                                .addComponent(lbl_Keystore, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                .addComponent(lbl_ksFile, GroupLayout.PREFERRED_SIZE, 409, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(lbl_Clear))
                                            .addGroup(pn_ContainerLayout.createSequentialGroup()
                                                .addComponent(lbl_Password)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(pwd_password, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE))))
                                    .addComponent(lbl_titGlobal)
                                    .addComponent(lbl_login)))
                            .addGroup(Alignment.LEADING, pn_ContainerLayout.createSequentialGroup()
                                .addGap(100, 100, 100)
                                .addComponent(lbl_username)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(txt_user, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(cb_DNIe, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .addGap(36, 36, 36)))
                        .addGroup(pn_ContainerLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(pn_ContainerLayout.createSequentialGroup()
                                    .addGap(12, 12, 12)
                                    .addComponent(cb_cconnection)
                                    .addGap(39, 39, 39)
                                    .addComponent(cb_cuser)
                                    .addGap(45, 45, 45)
                                    .addComponent(lbl_port)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(txt_port, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                .addComponent(lbl_Preferences))))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical order, top to bottom: Global KeyStore heading, keystore row, password row, User
        // Login heading, username row, Preferences heading, checkbox and port row, then the
        // warning. The warning sits after a gap that can grow, so extra height collects above it.
        pn_ContainerLayout.setVerticalGroup(
            pn_ContainerLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pn_ContainerLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lbl_titGlobal)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(lbl_Clear, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lbl_ksFile, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lbl_Keystore))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lbl_Password)
                        .addComponent(pwd_password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(lbl_login)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lbl_username)
                        .addComponent(cb_DNIe)
                        .addComponent(txt_user, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(lbl_Preferences)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(pn_ContainerLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(cb_cconnection)
                        .addComponent(cb_cuser)
                        .addComponent(lbl_port)
                        .addComponent(txt_port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED, 6, Short.MAX_VALUE)
                    .addComponent(lbl_warning, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        btn_Save.setBackground(new Color(0, 0, 0)); 
        btn_Save.setForeground(new Color(204, 204, 204));
        btn_Save.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/save.png")));
        btn_Save.setText("Save"); 
        btn_Save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_SaveActionPerformed(evt);
            }
        });

        btn_cancel.setBackground(new Color(0, 0, 0)); 
        btn_cancel.setForeground(new Color(204, 204, 204));
        btn_cancel.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-cancel.png")));
        btn_cancel.setText("Cancel");
        btn_cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_cancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The leading container gap has a minimum of 362 and can stretch, so Cancel and Save stay
        // pinned to the right edge while pn_Container fills the full width above them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(362, Short.MAX_VALUE)
                    .addComponent(btn_cancel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(btn_Save)
                    .addContainerGap())
                .addComponent(pn_Container, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(pn_Container, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btn_Save)
                        .addComponent(btn_cancel))
                    .addContainerGap())
        );
    }

    /**
     * Only an approved choice reaches the code that sets the path. Closing or cancelling the
     * dialog returns CANCEL_OPTION and leaves the label unchanged, while ERROR_OPTION shows an
     * error through pn_Info on the parent panel and also leaves it unchanged.
     */
    private void lbl_ksFileMouseClicked(MouseEvent evt) {
        JFileChooser jfc= new JFileChooser();
        jfc.setDialogTitle("Select your KeyStore file:");
        jfc.setDialogType(JFileChooser.OPEN_DIALOG); 
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int status=jfc.showOpenDialog(this);
        if (status==JFileChooser.CANCEL_OPTION) return;
        else if (status==JFileChooser.ERROR_OPTION){
            pn_Info.Load((JPanel)getParent(), this, "Error opening file", "It was impossible to open the KeyStore file.<br> Check it and try again.",3);
            return;
        }
        // Stores the absolute path, so the saved keystore value does not depend on the working
        // directory, and shows the clear icon so the path can be removed again.
        lbl_ksFile.setText(jfc.getSelectedFile().getAbsolutePath());
        lbl_Clear.setVisible(true);
    }

    /**
     * Clearing empties the label, so the next Save writes an empty keystore value. The icon hides
     * itself until a file is chosen again.
     */
    private void lbl_ClearMouseClicked(MouseEvent evt) {
        lbl_ksFile.setText("");        
        lbl_Clear.setVisible(false);
    }

    /**
     * The warning is only refreshed when the field loses focus. A password filled in by loadConfig
     * therefore leaves the warning hidden until the user visits the field and leaves it.
     */
    private void pwd_passwordFocusLost(FocusEvent evt) {
        lbl_warning.setVisible(pwd_password.getPassword().length>0);
    }

    /**
     * FileWriter replaces any existing file, so each Save rewrites every setting from the current
     * widget state. With a path chosen, password "p", user "bob", only Check server ticked and
     * port text " 8080 ", the file reads keystore=..., kspwd=p, user=bob, checkserver, port=8080.
     */
    private void btn_SaveActionPerformed(ActionEvent evt) {
        BufferedWriter bw=null;
        try{
            // The directory comes from the value ODR returns for "$PLUGINDIR", cast to String,
            // followed by servermanager and then config. An IOException here, for example from a
            // missing directory, skips to the catch block, and nothing is written.
            bw=new BufferedWriter(new FileWriter(new File((String)ODR.getValue("$PLUGINDIR")+File.separator+"servermanager"+File.separator+"config")));
            bw.write("keystore="+lbl_ksFile.getText()+"\n");
            // getPassword returns a char array, and String.valueOf turns it into text. An empty
            // field writes "kspwd=" with nothing after it.
            bw.write("kspwd="+String.valueOf(pwd_password.getPassword())+"\n");
            // DNIe and username are exclusive in the file: a ticked DNIe writes the bare "dnie"
            // line and no user line at all.
            if (cb_DNIe.isSelected()){
                bw.write("dnie\n");
            }else{
                bw.write("user="+txt_user.getText()+"\n");
            }
            /* checkServer, checkUser & Port  */
            if (cb_cconnection.isSelected()) bw.write("checkserver\n");
            if (cb_cuser.isSelected()) bw.write("checkuser\n");
            int port=0;
            // Surrounding spaces are trimmed before parsing. Empty text, letters, or a number too
            // big for an int such as 99999999999 all throw NumberFormatException and fall back to
            // 46600.
            try{port=Integer.parseInt(txt_port.getText().trim());}
            catch(NumberFormatException ex){port=46600;}  //<---- Default port
            bw.write("port="+port+"\n");
            // The flush happens before Config.loadConfig, close and the success message, so the
            // buffered lines are pushed to the file before any of those run. The BufferedWriter
            // itself is only closed in finally.
            bw.flush();
            Config.loadConfig();
            close();
            GUI.launchInfo("Configuration saved successfully!");
        }catch(IOException ex){
            // The IOException message is appended to the text shown by pn_Info. The panel stays
            // open, so the user can correct the problem and press Save again.
            pn_Info.Load((JPanel)getParent(), this, "Error saving file", "I couldn't save preferences. <br>"+ex.getMessage(), 3);
        }finally{
            // Closing runs on both success and failure. A failure while closing is ignored, so it
            // cannot hide the earlier outcome.
            try{if (bw!=null) bw.close();}
            catch(IOException ex){}
        }
    }

    /**
     * Ticking DNIe empties the username and locks the field. Unticking unlocks the field but
     * leaves it empty, so a username typed earlier must be entered again.
     */
    private void cb_DNIeItemStateChanged(ItemEvent evt) {
        cb_DNIe.setIcon(cb_DNIe.isSelected()?
            new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/secure-card.png")):
            new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/secure-card-bw.png")));
        txt_user.setEditable(!cb_DNIe.isSelected());
        if (cb_DNIe.isSelected()) txt_user.setText("");
    }

    /**
     * Unticking Check server also unticks Check user. setSelected(false) fires cb_cuser's
     * listener, which only changes its own icon, so the two listeners never call each other in a
     * loop.
     */
    private void cb_cconnectionItemStateChanged(ItemEvent evt) {
        cb_cconnection.setIcon(cb_cconnection.isSelected()?
            new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/connect.png")):
            new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/connect_bw.png")));
        if (!cb_cconnection.isSelected()) cb_cuser.setSelected(false);
    }

    /**
     * Ticking Check user also ticks Check server. Together with cb_cconnectionItemStateChanged
     * this keeps Check user ticked only while Check server is ticked. Item events fire only on a
     * real state change, so setting an already ticked box does nothing more.
     */
    private void cb_cuserItemStateChanged(ItemEvent evt) {
        cb_cuser.setIcon(cb_cuser.isSelected()?
            new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/user_info.png")):
            new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/user_info_bw.png")));
        if (cb_cuser.isSelected()) cb_cconnection.setSelected(true);
    }

    private void btn_cancelActionPerformed(ActionEvent evt) {
        close();
    }
    
    /**
     * Config.loadConfig runs first, so the widgets are filled from the current
     * Config.GlobalServerCFG. A null keystore, password or user leaves that widget as
     * initComponents left it.
     */
    private void loadConfig(){
        Config.loadConfig();
        if (Config.GlobalServerCFG.keyStore!=null){
            lbl_ksFile.setText(Config.GlobalServerCFG.keyStore);
            if (lbl_ksFile.getText().length()>0) lbl_Clear.setVisible(true);
        }
        // String.valueOf turns the stored password value into the text given to the field, and
        // lbl_warning is not touched here.
        if (Config.GlobalServerCFG.ksPasswd!=null) pwd_password.setText(String.valueOf(Config.GlobalServerCFG.ksPasswd));
        if (Config.GlobalServerCFG.user!=null) txt_user.setText(Config.GlobalServerCFG.user);
        // This call runs after the username is filled in. When dnie is true, the DNIe listener
        // fires and empties and locks txt_user, so a stored user line is not shown alongside DNIe.
        cb_DNIe.setSelected(Config.GlobalServerCFG.dnie);
        cb_cconnection.setSelected(Config.GlobalServerCFG.checkServer);
        // This line runs after checkServer is applied. If checkUser is true,
        // cb_cuserItemStateChanged forces cb_cconnection on, so a loaded file can never show
        // "Check User" without "Check server".
        cb_cuser.setSelected(Config.GlobalServerCFG.checkUser);
        // The stored port is shown exactly as held in GlobalServerCFG, replacing the initial
        // 46600.
        txt_port.setText(String.valueOf(Config.GlobalServerCFG.port));
    }
    
    /**
     * Both Save and Cancel end here. No widget state is reset, and the GUI calls run in this
     * order: load the main panel, update the UI, then show the toolbar.
     */
    private void close(){
        GUI.loadPlugin(main);
        GUI.updateUI();
        GUI.visibleToolBar();
    }
}
