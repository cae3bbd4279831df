/*
 * Last wizard step, driven by pn_TB_AddHost, whose fields carry the collected data, the edited
 * host's name and file, and the main panel. It shows the data through pn_Properties.getHTML and
 * writes it on Finish. A null toolbar.filename means a new host: its typed name is checked and it
 * gets the next free vm<n>.bin in the nodes directory. Otherwise the host's own name and file are
 * reused. After Others.saveXML succeeds, the file may be copied into favorites, the main panel's
 * list is refreshed and the wizard exits. Previous and Cancel only hand control back to the
 * toolbar.
 */
package zentatix.plugin.vmcreator.gui.tooltasks.AddHost;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdom.Element;

import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.utils.XML;
import zentatix.plugin.vmcreator.Config;
import zentatix.plugin.vmcreator.utils.Others;

/**
 * Wizard step 4: shows the collected data and saves it. A new host is named here and gets a new
 * file in nodes/ and an element under the folder shown in pn_Main; an edited host rewrites its
 * own file and element. The definition can be kept as a favorite too.
 */
public class pn_Summary extends AbstractPanel {

    /**
     * Shared wizard state: data is the map being built, filename and name identify an edited host,
     * and panel is the main view that is refreshed after saving.
     */
    private pn_TB_AddHost toolbar;
    private JButton btn_Cancel;
    private JButton btn_Finish;
    private JButton btn_Previous;
    private JCheckBox ccb_Favorite;
    private JLabel lbl_Data;
    private JLabel lbl_Info;
    private JLabel lbl_Name;
    private JScrollPane spn_Data;
    private JTextField txt_Name;

    /**
     * The summary text is rendered once here, so the toolbar's data must be complete before this
     * panel is built.
     */
    public pn_Summary(pn_TB_AddHost toolbar) {
        this.toolbar = toolbar;
        initComponents();
        // The viewport only exists after initComponents. Making it transparent lets the label draw
        // on the panel's own background.
        spn_Data.getViewport().setOpaque(false);
        lbl_Data.setText(pn_Properties.getHTML(toolbar.data));
        // An edited host keeps its name.
        if (toolbar.filename != null) {
            txt_Name.setText(toolbar.name);
            // In edit mode Finish takes toolbar.name and ignores the field, so locking the field
            // keeps the shown name and the saved name the same.
            txt_Name.setEnabled(false);
        }
    }

    private void initComponents() {

        lbl_Name = new JLabel();
        txt_Name = new JTextField();
        spn_Data = new JScrollPane();
        lbl_Data = new JLabel();
        ccb_Favorite = new JCheckBox();
        lbl_Info = new JLabel();
        btn_Previous = new JButton();
        btn_Finish = new JButton();
        btn_Cancel = new JButton();

        setOpaque(false);

        lbl_Name.setForeground(new Color(204, 204, 204));
        lbl_Name.setText("Name :");

        spn_Data.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Data.setOpaque(false);

        lbl_Data.setForeground(new Color(204, 204, 204));
        lbl_Data.setVerticalAlignment(SwingConstants.TOP);
        spn_Data.setViewportView(lbl_Data);

        ccb_Favorite.setForeground(new Color(204, 204, 204));
        ccb_Favorite.setText("Save as favorite too");
        ccb_Favorite.setOpaque(false);

        // A single space rather than empty text gives the label a text height, so the bottom row
        // keeps its height before any message appears.
        lbl_Info.setForeground(Color.pink);
        lbl_Info.setText(" ");

        btn_Previous.setBackground(new Color(0, 0, 0));
        btn_Previous.setForeground(new Color(204, 204, 204));
        // getResource returns null when the icon is missing from the classpath, and ImageIcon then
        // throws NullPointerException while the panel is being built.
        btn_Previous.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/dialog-previous.png"))); // NOI18N
        btn_Previous.setText("Previous");
        btn_Previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_PreviousActionPerformed(evt);
            }
        });

        btn_Finish.setBackground(new Color(0, 0, 0));
        btn_Finish.setForeground(new Color(204, 204, 204));
        btn_Finish.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/dialog-ok.png"))); // NOI18N
        btn_Finish.setText("Finish");
        btn_Finish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_FinishActionPerformed(evt);
            }
        });

        btn_Cancel.setBackground(new Color(0, 0, 0));
        btn_Cancel.setForeground(new Color(204, 204, 204));
        btn_Cancel.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/dialog-cancel.png"))); // NOI18N
        btn_Cancel.setText("Cancel");
        btn_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_CancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The name, summary and checkbox column is indented 35 px with a 25 px right margin. In
        // the bottom row the message label takes the spare width and the three buttons sit on the
        // right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lbl_Name)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txt_Name, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
                    .addComponent(spn_Data, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(ccb_Favorite))
                .addGap(25, 25, 25))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_Previous)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_Finish)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_Cancel)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(31, 31, 31)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Name)
                    .addComponent(txt_Name, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(spn_Data, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ccb_Favorite)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_Cancel)
                    .addComponent(btn_Finish)
                    .addComponent(btn_Previous)
                    .addComponent(lbl_Info))
                .addContainerGap())
        );
    }

    private void btn_PreviousActionPerformed(ActionEvent evt) {
        // The toolbar keeps the collected data, so stepping back loses nothing.
        toolbar.previous();
    }

    private void btn_CancelActionPerformed(ActionEvent evt) {
        // Leaves the wizard without writing anything.
        toolbar.exit();
    }

    private void btn_FinishActionPerformed(ActionEvent evt) {
        // name is what saveXML writes as the element's name attribute, and dest is the node file
        // that receives the serialized map.
        String name;
        File dest;
        if (toolbar.filename == null) {
            // A refused name leaves the step open with its error shown, and nothing is written.
            if (!checkName()) return;
            name = txt_Name.getText();
            // Files are picked by existence alone: with vm0.bin and vm1.bin present, vm2.bin is
            // chosen.
            dest = Others.nextFileAvailable(Others.getNodesDir());
        } else {
            name = toolbar.name;
            // Rewriting the same file keeps the element's "path" attribute pointing at it.
            dest = new File(Others.getNodesDir(), toolbar.filename);
        }
        // The last argument makes saveXML write the map to dest before it updates and saves the
        // network tree. A false result from either part keeps the wizard open with the message.
        if (!Others.saveXML(name, dest, toolbar.data, toolbar.panel.onAir, true)) {
            lbl_Info.setText("Data hasn't been saved!");
            return;
        }
        if (ccb_Favorite.isSelected()) {
            // The saved node file is copied to favorites/<name>.bin only after a successful save,
            // so the favorite holds the new data. FileCopy replaces an existing favorite of that
            // name.
            Others.FileCopy(dest, new File((String) ODR.getValue("$PLUGINDIR") + File.separator + Config.path
                    + File.separator + Config.favorites, name + ".bin"));
            // Refreshes the favorites list so the copy appears there.
            toolbar.panel.reloadFavorites();
        }
        // The properties of the edited host are out of date, so the list takes their place.
        if (toolbar.filename != null) {
            toolbar.panel.restoreList();
        }
        // The list is reloaded after restoreList so that it shows the new or rewritten element.
        // exit comes last because it leaves the wizard.
        toolbar.panel.reloadList();
        toolbar.exit();
    }

    /**
     * The same checks as a favorite's new name: not blank, only alphanumerics and spaces, and no
     * entry of that name in the current folder.
     */
    private boolean checkName() {
        // A blank name only turns the field pink and shows no message.
        if (txt_Name.getText().trim().isEmpty()) {
            txt_Name.setBackground(Color.pink);
            return false;
        }
        if (!XML.isCorrectName(txt_Name.getText())) {
            lbl_Info.setText("Only alfanumeric and spaces.");
            txt_Name.setBackground(Color.pink);
            return false;
        }
        // Looks up the folder shown in the main panel, toolbar.panel.onAir, in the network tree
        // held in ODR.
        Element root = XML.getElementOnPath(toolbar.panel.onAir, (Element) ODR.getValue("vmcreator.network"));
        // The lookup uses the adapted tag that saveXML gives the element. Without this check,
        // saveXML would rewrite an existing entry of the same tag in place instead of adding a new
        // one.
        if (root.getChild(XML.adaptName(txt_Name.getText())) != null) {
            lbl_Info.setText("Name exists!");
            return false;
        }
        return true;
    }
}
