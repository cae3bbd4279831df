/*
 * Shows a form where the user types a name for a new group, checks it and hands it to the owning
 * main panel. The constructor hides the shared toolbar, and close() shows it again and reloads the
 * main panel, so both Cancel and a successful add leave through close(). accept() runs from the
 * Add button or the Enter key. It refuses blank names, names XML.adaptName rejects and names
 * already present, each through lockANDnotify, which shows the message and disables Add. Any caret
 * movement clears that state, so editing the text re-enables Add.
 */
package zentatix.plugin.servermanager.gui.actions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.servermanager.gui.pn_Main;
import zentatix.plugin.utils.XML;

    public class pn_AddGroup extends AbstractPanel {


    /**
     * Main panel that receives the new group, answers the duplicate check and is reloaded when the
     * form closes.
     */
    private pn_Main panel;
    private JButton btn_Add;
    private JButton btn_Cancel;
    private JLabel lbl_Error;
    private JLabel lbl_info;
    private JTextField txt_name;

    /**
     * Hides the error label until a check fails and hides the toolbar while the form is shown.
     * Focus is requested for the panel itself; setFocus() moves it into the name field.
     */
    public pn_AddGroup(pn_Main panel) {
        initComponents();
        
        this.panel=panel;
        
        lbl_Error.setVisible(false);

        GUI.invisibleToolBar();

        requestFocus();
    }


    private void initComponents() {

        lbl_info = new JLabel();
        btn_Add = new JButton();
        btn_Cancel = new JButton();
        txt_name = new JTextField();
        lbl_Error = new JLabel();

        setOpaque(false);

        lbl_info.setFont(new Font("URW Gothic L", Font.BOLD, 14));
        lbl_info.setForeground(new Color(204, 204, 204));
        lbl_info.setText("Insert a group name:");

        btn_Add.setBackground(new Color(0, 0, 0));
        btn_Add.setForeground(new Color(204, 204, 204));
        btn_Add.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-ok-apply.png"))); // NOI18N
        btn_Add.setText("Add");
        btn_Add.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_AddActionPerformed(evt);
            }
        });

        btn_Cancel.setBackground(new Color(0, 0, 0));
        btn_Cancel.setForeground(new Color(204, 204, 204));
        btn_Cancel.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/dialog-cancel.png"))); // NOI18N
        btn_Cancel.setText("Cancel");
        btn_Cancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_CancelActionPerformed(evt);
            }
        });

        txt_name.setFont(new Font("URW Gothic L", Font.PLAIN, 16));
        txt_name.setHorizontalAlignment(SwingConstants.CENTER);
        txt_name.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                txt_nameCaretUpdate(evt);
            }
        });
        txt_name.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txt_nameKeyReleased(evt);
            }
        });

        lbl_Error.setForeground(new Color(204, 204, 204));
        lbl_Error.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_Error.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/forbidden.png"))); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally the name field starts 75 px from the left and stretches from 210 px. A gap
        // of at least 200 px that can grow pushes Add and Cancel to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lbl_Error, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lbl_info))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addGap(75, 75, 75)
                                .addComponent(txt_name, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addContainerGap(200, Short.MAX_VALUE)
                                .addComponent(btn_Add)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_Cancel)))
                .addContainerGap())
        );
        // Vertically the error label keeps a fixed 78 px height whether or not it shows text. The
        // stretchable gap below it keeps the buttons at the bottom when the panel grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(38, 38, 38)
                .addComponent(lbl_info)
                .addGap(42, 42, 42)
                .addComponent(txt_name, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(lbl_Error, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_Add)
                    .addComponent(btn_Cancel))
                .addContainerGap())
        );
    }

    private void btn_CancelActionPerformed(ActionEvent evt) {
        close();
    }

    private void btn_AddActionPerformed(ActionEvent evt) {
        accept();
    }

    /**
     * Runs on every caret move, including typing. It first clears any error and re-enables Add,
     * then may show a warning that leaves Add enabled.
     */
    private void txt_nameCaretUpdate(CaretEvent evt) {
        
        lockANDnotify(false ,"");
        
        // Counts the trimmed text, so "Production" (10 characters) triggers the warning while "
        // Prod  " (4) does not.
        if (txt_name.getText().trim().length()>9){
            
            lbl_Error.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/bwarning.png")));
            lbl_Error.setText("The group name is too long. Name won't be shown completly at a glance.");
            lbl_Error.setVisible(true);
            
        }
    }

    /**
     * Enter in the field submits the same way as the Add button.
     */
    private void txt_nameKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER){
            accept();
        }
    }

    /**
     * Checks run in order and the first failure stops: blank text, then a name XML.adaptName
     * rejects, then a name already present in the main panel. Only after all three pass is the
     * group added and the form closed.
     */
    private void accept(){

        if (txt_name.getText().trim().length()==0){
            lockANDnotify(true, "Please, insert a name.");
            return;
        }

        if (!checkName()){
            lockANDnotify(true, "Name only can contains letters, numbers and spaces.");
            return;
        }

        // The duplicate lookup uses the name as converted by XML.adaptName, not the typed text
        // itself.
        if(panel.childExists(transformNodeName())){
            lockANDnotify(true, "Group exists, Please check the name and try again.");
            return;
        }

        panel.addGroup(txt_name.getText().trim());

        close();

    }


    public void setFocus(){
        txt_name.requestFocus();
    }


    private String transformNodeName() {
        return XML.adaptName(txt_name.getText());
    }


    /**
     * With activate true it shows the message and disables Add; with false it hides the label and
     * enables Add. The forbidden icon is set every time because the caret handler may have swapped
     * in the warning icon.
     */
    private void lockANDnotify(boolean activate , String error){

        lbl_Error.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/servermanager/icons/forbidden.png")));
        lbl_Error.setVisible(activate);
        lbl_Error.setText(error);
        btn_Add.setEnabled(!activate);

    }


    /**
     * A name counts as valid exactly when XML.adaptName returns a non-null result for the raw
     * text.
     */
    private boolean checkName() {
        
        String adaptedName=XML.adaptName(txt_name.getText());

        return (adaptedName != null);
        
    }

    /**
     * Reloads the main panel, refreshes the display and restores the toolbar hidden by the
     * constructor.
     */
    private void close(){

        GUI.loadPlugin(panel);
        GUI.updateUI();

        GUI.visibleToolBar();
    }


}
