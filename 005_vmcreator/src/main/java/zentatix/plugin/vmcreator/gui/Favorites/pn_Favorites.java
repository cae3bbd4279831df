/*
 * Lists saved favorite virtual-machine definitions, which are ".bin" files in the favorites folder
 * under the plugin directory, and lets the user add one to the current network under a new name or
 * delete it. loadData rebuilds the shared list model from that folder and can filter by file name;
 * loadFile adds one entry per readable file, made of an icon and the file's base name. Selecting
 * an entry opens the name panel (pn_Aux). Pressing Enter there calls addFavorite, which copies the
 * file into the nodes folder, saves it through Others.saveXML and makes the parent reload. The
 * remove icon deletes the selected file, and the search icon swaps itself for a filter field until
 * Escape is pressed.
 */
package zentatix.plugin.vmcreator.gui.Favorites;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zentatix.plugin.Intercom.ODR;
import zentatix.plugin.classMod.AbstractPanel;
import zentatix.plugin.utils.XML;
import zentatix.plugin.vmcreator.gui.pn_Main;
import zentatix.plugin.vmcreator.utils.Others;

import org.jdom.Element;

public class pn_Favorites extends AbstractPanel {

    /**
     * Shared by loadData and loadFile, which fill it, and by the selection handlers, which read
     * it. Every entry is an Object[2]: index 0 holds the OS icon and index 1 holds the file name
     * without its extension, which is the name handlers use to rebuild the ".bin" path.
     */
    DefaultListModel model = new DefaultListModel();
    /**
     * Owning panel. Its onAir value is passed to the lookup and save steps in addFavorite, and its
     * list is reloaded after a successful add.
     */
    pn_Main parent;

    /**
     * The name panel, info label and filter field start hidden, so the panel first shows only the
     * title, search icon and list. The scroll pane and its viewport are made transparent so the
     * list's transparent rendering shows the panel behind it. The renderer and model are set
     * before loadData(null) fills the list with all favorites, unfiltered.
     */
    public pn_Favorites(pn_Main parent) {
        this.parent = parent;
        initComponents();
        pn_Aux.setVisible(false);
        lbl_Info.setVisible(false);
        txt_Filter.setVisible(false);
        scp_Favorites.setOpaque(false);
        scp_Favorites.getViewport().setOpaque(false);
        lst_Favorites.setCellRenderer(new Lst_Favorites_CellRender());
        lst_Favorites.setModel(model);
        loadData(null);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        pn_Aux = new JPanel();
        lbl_Name = new JLabel();
        txt_Name = new JTextField();
        lbl_Info = new JLabel();
        jLabel1 = new JLabel();
        scp_Favorites = new JScrollPane();
        lst_Favorites = new JList();
        jPanel1 = new JPanel();
        lbl_Title = new JLabel();
        pn_Search = new JPanel();
        lbl_Search = new JLabel();
        txt_Filter = new JTextField();

        setBackground(new Color(204, 0, 51));
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setOpaque(false);
        // Each resize of an ancestor triggers formAncestorResized; ancestor moves are ignored.
        addHierarchyBoundsListener(new HierarchyBoundsListener() {
            public void ancestorMoved(HierarchyEvent evt) {
            }
            public void ancestorResized(HierarchyEvent evt) {
                formAncestorResized(evt);
            }
        });

        pn_Aux.setBackground(new Color(255, 255, 102));
        pn_Aux.setOpaque(false);

        lbl_Name.setForeground(new Color(205, 205, 205));
        lbl_Name.setText("Name:");

        // Uses key release, so by the time the handler runs, the typed character is already in the
        // field's text.
        txt_Name.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txt_NameKeyReleased(evt);
            }
        });

        lbl_Info.setForeground(Color.pink);

        // jLabel1 is the "Remove Favorite" icon shown inside the name panel, next to the name
        // label.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/remove.png")));
        jLabel1.setToolTipText("Remove Favorite");
        jLabel1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jLabel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabel1MouseClicked(evt);
            }
        });

        GroupLayout pn_AuxLayout = new GroupLayout(pn_Aux);
        pn_Aux.setLayout(pn_AuxLayout);
        pn_AuxLayout.setHorizontalGroup(
            pn_AuxLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lbl_Info, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
            .addGroup(pn_AuxLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(txt_Name, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, pn_AuxLayout.createSequentialGroup()
                .addComponent(lbl_Name, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addContainerGap())
        );
        pn_AuxLayout.setVerticalGroup(
            pn_AuxLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_AuxLayout.createSequentialGroup()
                .addGroup(pn_AuxLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lbl_Name)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(txt_Name, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(lbl_Info))
        );

        scp_Favorites.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        scp_Favorites.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scp_Favorites.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        lst_Favorites.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        lst_Favorites.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lst_Favorites.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lst_Favorites.setOpaque(false);
        lst_Favorites.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                lst_FavoritesValueChanged(evt);
            }
        });
        scp_Favorites.setViewportView(lst_Favorites);

        jPanel1.setOpaque(false);

        lbl_Title.setForeground(new Color(205, 205, 205));
        lbl_Title.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/star.png")));
        lbl_Title.setText("Favorites");

        pn_Search.setOpaque(false);

        lbl_Search.setIcon(new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/search.png")));
        lbl_Search.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lbl_Search.setHorizontalTextPosition(SwingConstants.RIGHT);
        lbl_Search.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                lbl_SearchMouseReleased(evt);
            }
        });

        txt_Filter.setFont(new Font("Ubuntu", Font.PLAIN, 12)); 
        // Filtering on key release means the handler reads the text with the latest keystroke
        // included.
        txt_Filter.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txt_FilterKeyReleased(evt);
            }
        });

        GroupLayout pn_SearchLayout = new GroupLayout(pn_Search);
        pn_Search.setLayout(pn_SearchLayout);
        pn_SearchLayout.setHorizontalGroup(
            pn_SearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pn_SearchLayout.createSequentialGroup()
                .addContainerGap(129, Short.MAX_VALUE)
                .addComponent(lbl_Search, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(pn_SearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pn_SearchLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(txt_Filter, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                    .addContainerGap()))
        );
        pn_SearchLayout.setVerticalGroup(
            pn_SearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pn_SearchLayout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(lbl_Search)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(pn_SearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pn_SearchLayout.createSequentialGroup()
                    .addGap(1, 1, 1)
                    .addComponent(txt_Filter, GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE)
                    .addGap(2, 2, 2)))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(lbl_Title)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Search, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(pn_Search, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lbl_Title, GroupLayout.DEFAULT_SIZE, 37, Short.MAX_VALUE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scp_Favorites, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pn_Aux, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scp_Favorites, GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pn_Aux, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }
    /**
     * updateUI re-applies the look and feel to this panel on every ancestor resize.
     */
    private void formAncestorResized(HierarchyEvent evt) {
        updateUI();
    }
    /**
     * Replaces the search icon with the filter field and gives it focus; txt_FilterKeyReleased
     * reverses the swap on Escape.
     */
    private void lbl_SearchMouseReleased(MouseEvent evt) {
        lbl_Search.setVisible(false);
        txt_Filter.setVisible(true);
        txt_Filter.requestFocus();
    }
    /**
     * Escape clears the filter, restores the icon and reloads everything. Any other key, including
     * arrows and Shift, reloads with the lowercased text. For example, typing "Web" loads only
     * files whose lowercased base name contains "web".
     */
    private void txt_FilterKeyReleased(KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                lbl_Search.setVisible(true);
                txt_Filter.setVisible(false);
                txt_Filter.setText("");
                loadData(null);
                break;
            default:
                loadData(txt_Filter.getText().toLowerCase());
                break;
        }
        // The reload rebuilds the model, so the name panel is closed rather than left tied to an
        // entry from the old list.
        if (pn_Aux.isVisible()) {
            pn_Aux.setVisible(false);
        }
    }
    /**
     * The check is needed because clearSelection and model rebuilds also fire this event with
     * nothing selected. On a real selection, it resets the name field from any earlier failed
     * attempt: it clears the text, removes the pink background, re-enables the field after a "File
     * not Found" and hides the message.
     */
    private void lst_FavoritesValueChanged(ListSelectionEvent evt) {
        if (lst_Favorites.getSelectedIndices().length > 0) {
            pn_Aux.setVisible(true);
            lbl_Name.setText("Name for " + ((Object[]) lst_Favorites.getSelectedValue())[1].toString());
            txt_Name.setText("");
            txt_Name.setBackground(Color.white);
            txt_Name.setEnabled(true);
            lbl_Info.setVisible(false);
            txt_Name.requestFocus();
        }
    }
    /**
     * Enter tries to add the favorite and only closes the panel and clears the selection if
     * addFavorite returns true. On failure the panel stays open with its error marking so the user
     * can edit the name. Escape cancels without adding.
     */
    private void txt_NameKeyReleased(KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                // Depends on an entry still being selected; the name panel is only shown after a
                // selection.
                if (addFavorite(((Object[]) lst_Favorites.getSelectedValue())[1].toString())) {
                    pn_Aux.setVisible(false);
                    lst_Favorites.clearSelection();
                }
                break;
            case KeyEvent.VK_ESCAPE:
                pn_Aux.setVisible(false);
                lst_Favorites.clearSelection();
                break;
            default:
                break;
        }
    }
    /**
     * With no selection it does nothing. Otherwise it rebuilds favorites/<name>.bin from the
     * selected entry's name, deletes the file if present, and reloads either way so the list
     * matches the folder.
     */
    private void jLabel1MouseClicked(MouseEvent evt) {
        if (lst_Favorites.getSelectedIndices().length == 0) {
            return;
        }
        String path = (String) ODR.getValue("$PLUGINDIR") + File.separator
                + "vmcreator" + File.separator + "favorites";
        File file = new File(path + File.separator
                + ((Object[]) lst_Favorites.getSelectedValue())[1].toString() + ".bin");
        if (file.exists()) {
            file.delete();
        }
        reload();
        pn_Aux.setVisible(false);
    }
    /**
     * Public way for other panels to refresh the list with no filter; the current filter text is
     * not applied.
     */
    public void reload() {
        loadData(null);
    }
    /**
     * The checks run in a fixed order, and nothing is copied unless all pass. First, a missing
     * source file shows a message, disables the name field and reloads the list. Second, a blank
     * name turns the field pink without a message. Third, a name rejected by XML.isCorrectName
     * shows a message. Fourth, an adapted name that already exists under the target element shows
     * "Name exists!". The method returns true only after the copy, the save and the parent reload.
     */
    private boolean addFavorite(String id) {
        String path = (String) ODR.getValue("$PLUGINDIR") + File.separator
                + "vmcreator" + File.separator + "favorites";
        File src = new File(path + File.separator + id + ".bin");

        if (!src.exists()) {
            lbl_Info.setVisible(true);
            lbl_Info.setText("File not Found... Reloaded!");
            txt_Name.setEnabled(false);
            lst_Favorites.clearSelection();
            reload();
            return false;
        }
        // From here on, path refers to the nodes folder, where the copy is placed; the favorite
        // itself stays in the favorites folder.
        path = (String) ODR.getValue("$PLUGINDIR") + File.separator
                + "vmcreator" + File.separator + "nodes";
        if (txt_Name.getText().trim().isEmpty()) {
            txt_Name.setBackground(Color.pink);
            return false;
        }
        if (!XML.isCorrectName(txt_Name.getText())) {
            lbl_Info.setVisible(true);
            lbl_Info.setText("Only alfanumeric and spaces.");
            txt_Name.setBackground(Color.pink);
            return false;
        }
        // Target element for the duplicate check. It is found by passing parent.onAir and the
        // shared "vmcreator.network" element to XML.getElementOnPath.
        Element root = XML.getElementOnPath(parent.onAir, (Element) ODR.getValue("vmcreator.network"));
        String name = XML.adaptName(txt_Name.getText());

        // The check uses the adapted name, so two different inputs that adapt to the same name
        // count as a duplicate.
        Element node = root.getChild(name);
        if (node != null) {
            lbl_Info.setVisible(true);
            lbl_Info.setText("Name exists!");
            return false;
        }
        // Others.nextFileAvailable chooses the destination file inside the nodes folder. The copy,
        // not the favorite, is what getVM reads and saveXML records under the chosen name.
        File dest = Others.nextFileAvailable(path);
        Others.FileCopy(src, dest);
        HashMap<String, Object> map = Others.getVM(dest);
        Others.saveXML(name, dest, map, parent.onAir, false);
        parent.reloadList();
        return true;
    }

    /**
     * The model is cleared first, so both early returns leave an empty list. A missing folder is
     * silent, while a path that exists but isn't a directory is reported on standard error.
     */
    private void loadData(String filter) {
        model.removeAllElements();
        File dir = new File((String) ODR.getValue("$PLUGINDIR") + File.separator
                + "vmcreator" + File.separator + "favorites");
        if (!dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            System.err.println("Error: File isn't a directory! :: " + dir.getPath());
            return;
        }
        File[] files = dir.listFiles(new BinFilter());
        for (File file : files) {
            if (filter != null) {
                // Matches against the lowercased name up to its last dot. For example, "Web
                // Server.bin" becomes "web server", which contains the filter "serv". A null
                // filter keeps every file.
                if (!file.getName().toLowerCase().substring(0, file.getName().lastIndexOf('.')).contains(filter)) {
                    continue;
                }
            }
            // Applied after the filter, so entries that are not regular files are skipped even
            // when their name matches.
            if (file.isFile()) {
                loadFile(file);
            }
        }
        // Forces the list to repaint with the rebuilt model contents.
        lst_Favorites.updateUI();
    }

    /**
     * Files for which Others.getVM returns null are skipped, so unreadable favorites never appear.
     * The icon comes from the netlist icon folder, chosen by Others.getIcon from the map's "os.id"
     * value. The label drops the extension, so "Debian.bin" is listed as "Debian". Setting the
     * same model again on each call does not change which model the list uses.
     */
    private void loadFile(File file) {
        HashMap<String, Object> map = Others.getVM(file);
        if (map == null) {
            return;
        }
        Object[] data = new Object[2];
        data[0] = new ImageIcon(getClass().getResource("/zentatix/plugin/vmcreator/icons/netlist/" + Others.getIcon((Integer) map.get("os.id"))));
        data[1] = file.getName().substring(0, file.getName().lastIndexOf('.'));
        model.addElement(data);
        lst_Favorites.setModel(model);
    }
    /**
     * Components created in initComponents. pn_Aux holds the name entry, the remove icon and the
     * info message; pn_Search holds the search icon and filter field, which take turns being
     * visible.
     */
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JLabel lbl_Info;
    private JLabel lbl_Name;
    private JLabel lbl_Search;
    private JLabel lbl_Title;
    private JList lst_Favorites;
    private JPanel pn_Aux;
    private JPanel pn_Search;
    private JScrollPane scp_Favorites;
    private JTextField txt_Filter;
    private JTextField txt_Name;
}
