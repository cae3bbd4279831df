/*
 * Shows a preferences form with a language combo box and a skin combo box, and stores the choices
 * in a "preferences" file in Configuration.startDir. On construction it reads that file through
 * Files.loadMap, lists the subfolders of the "skins" directory as combo entries, preselects the
 * saved skin and hides the parent's toolbar. Save rewrites the file as key=value lines, then asks
 * the parent to show a message and unload this panel. Cancel unloads the panel without writing
 * anything.
 */
package zentatix.util.config;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import zentatix.classMod.Cmb_Skins_CellRenderer;
import zentatix.gui.fun_frm_Main;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.util.Files;

/**
 * This Class is the Layout of Default Preferences configuration.
 */ 
public class pn_Config extends AbstractPanel {
    
    /**
     * Main frame that hosts this panel. It is used to hide the toolbar, to call updateUI, to show
     * the save message and to unload the panel.
     */
    private fun_frm_Main parent;
    
    public pn_Config(fun_frm_Main parent) {        
        this.parent = parent;
        initComponents();
        // The viewport is opaque by default; clearing this lets the transparent panels behind it
        // show through.
        spn_Main.getViewport().setOpaque(false);    
        // Must follow initComponents because loadSkins configures the cmb_Skins created there.
        loadData();
        this.parent.invisibleToolBar();
    }

    private void initComponents() {

        spn_Main = new JScrollPane();
        pn_Main = new JPanel();
        jLabel3 = new JLabel();
        jLabel2 = new JLabel();
        cmb_Language = new JComboBox<>();
        jLabel1 = new JLabel();
        cmb_Skins = new JComboBox<>();
        btn_Cancel = new JButton();
        btn_Save = new JButton();

        setOpaque(false);

        spn_Main.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Main.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        spn_Main.setOpaque(false);

        pn_Main.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        pn_Main.setOpaque(false);
        // Scrolling moves the inner panel inside the viewport, which fires componentMoved and so
        // calls parent.updateUI.
        pn_Main.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent evt) {
                pn_MainComponentMoved(evt);
            }
        });

        jLabel3.setForeground(new Color(204, 204, 204));
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/icons/configure.png"))); 
        jLabel3.setText("Preferences");

        jLabel2.setForeground(new Color(204, 204, 204));
        jLabel2.setText("Language:");

        // English is the only item, so the saved i18n value is always "English".
        cmb_Language.setModel(new DefaultComboBoxModel<>(new String[] { "English" }));
        
        jLabel1.setForeground(new Color(204, 204, 204));
        jLabel1.setText("Skin:");

        btn_Cancel.setText("Cancel");
        btn_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_CancelActionPerformed(evt);
            }
        });
        
        btn_Save.setText("Save");
        btn_Save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_SaveActionPerformed(evt);
            }
        });

        GroupLayout pn_MainLayout = new javax.swing.GroupLayout(pn_Main);
        pn_Main.setLayout(pn_MainLayout);
        pn_MainLayout.setHorizontalGroup(
            pn_MainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pn_MainLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pn_MainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                	.addGroup(pn_MainLayout.createSequentialGroup()
                		.addGap(12)
                		.addComponent(cmb_Skins, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                	.addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
                .addGroup(pn_MainLayout.createSequentialGroup()
                	.addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                    	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    	.addComponent(cmb_Language, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.TRAILING, pn_MainLayout.createSequentialGroup()
                	.addComponent(btn_Save)
                		.addGap(18)
                		.addComponent(btn_Cancel))
                	.addComponent(jLabel1))
                .addContainerGap())
        );
        pn_MainLayout.setVerticalGroup(
            pn_MainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pn_MainLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                    .addGap(18)
                    .addGroup(pn_MainLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(cmb_Language, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18)
                    .addComponent(jLabel1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(cmb_Skins, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 78, Short.MAX_VALUE)
                    .addGroup(pn_MainLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btn_Cancel)
                        .addComponent(btn_Save))
                    .addContainerGap())
        );

        spn_Main.setViewportView(pn_Main);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(spn_Main, GroupLayout.DEFAULT_SIZE, 493, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(spn_Main, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
        );
        
    }
        
    private void pn_MainComponentMoved(ComponentEvent evt) {                                       
        parent.updateUI();
    }                                      

    private void btn_CancelActionPerformed(ActionEvent evt) {
        parent.unLoadPlugin();
    }                                      

    private void btn_SaveActionPerformed(ActionEvent evt) {
        File file = new File(Configuration.startDir, "preferences");
        try {
            // createNewFile is tried only when the file is missing. A false result means the file
            // could not be made, so the user is warned and nothing is written.
            if(!file.exists() && !file.createNewFile()) {
                zentatix.util.Error.graphicError("Creation file error", 
                        "Preferences File can't be created. Check permissions!");
                return;
            }  
            // Append is false, so the file is truncated and each save replaces every earlier line.
            PrintWriter pwfile  = new PrintWriter( 
                    new FileWriter(file,false)
            );
            
            for(String data : recopileData()) {
                pwfile.println(data);
            }
            pwfile.close();
            
        } catch (IOException ex) {
            // On an IO error the message goes only to the console. The method returns before the
            // info message and the unload, so the panel stays open.
            zentatix.util.Error.console(this.getClass().getSimpleName() + "btn_SaveActionPerformed(java.awt.event.ActionEvent evt)", ex.getMessage());
            return;
        }
        parent.launchInfo("Preferences have been saved!");
        parent.unLoadPlugin();
    }                                                
    
    /**
     * Builds the lines to save in insertion order. "i18n=" plus the language always comes first,
     * then "skin=" plus the folder name from slot 0 when a skin is selected, e.g. {"i18n=English",
     * "skin=dark"}.
     */
    private String[] recopileData() {
        Stack<String> data = new Stack<>();
        data.add("i18n=" + cmb_Language.getSelectedItem().toString());
        // getSelectedItem() is null when the skin list is empty; then no skin is saved.
        if (cmb_Skins.getSelectedItem() != null)
            data.add("skin=" + ((Object[])cmb_Skins.getSelectedItem())[0].toString());                
        return data.toArray(new String[] {});
    }
    
    private void loadData() {
        // Only the "skin" key of the loaded map is used here, to choose the preselected skin.
        HashMap info = Files.loadMap(Configuration.startDir + "preferences");
        
        // Load Skins from folder
        loadSkins(info);
        
    }
    
    private void loadSkins(HashMap info) {
        // startDir is joined by plain concatenation, so it must end with a separator for this path
        // to point inside it.
        String path = Configuration.startDir + "skins" + File.separator;
        // Configuration of Combo Box
        cmb_Skins.setRenderer(new Cmb_Skins_CellRenderer());
        // A new empty model replaces whatever the combo held before.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        cmb_Skins.setModel(model);
 
        // i is incremented after the name check, so selected becomes the index of the matching
        // folder in listing order. With dirs [a, b, c] and a saved skin of b, the match happens at
        // i = 1, so selected = 1. With no match, selected stays 0.
        int i = 0;
        int selected = 0;
        for(String dir : Files.getDirs(path)) {
            // equals with a null argument is false, so a missing "skin" key never matches and
            // leaves selected at 0.
            if(dir.equals(info.get("skin"))) 
                selected = i;
            i++;
            Object[] data = new Object[2];
            data[0] = dir;
            // The screenshot is looked for only when the folder has a "config" file. Otherwise
            // slot 1 stays null from the array's creation and the entry shows only its name.
            if(new File(path + dir + File.separator + "config").exists()) {
                if(new File(path + dir + File.separator + "screenshoot").exists()) 
                    data[1] = new ImageIcon(path + dir + File.separator + "screenshoot");
                else 
                    data[1] = null;
            }
            model.addElement(data);
        }
        // With no skin folders the model is empty and nothing is selected.
        if (model.getSize() > 0)
            cmb_Skins.setSelectedIndex(selected);
        
    }
 
    private JButton btn_Cancel;
    private JButton btn_Save;
    private JComboBox cmb_Language;
    /**
     * Holds Object[] entries of folder name and screenshot icon or null. recopileData casts the
     * selected item back to Object[] and reads slot 0.
     */
    private JComboBox cmb_Skins;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel pn_Main;
    private JScrollPane spn_Main;
}
