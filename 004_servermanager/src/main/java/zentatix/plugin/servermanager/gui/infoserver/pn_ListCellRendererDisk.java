package zentatix.plugin.servermanager.gui.infoserver;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;

/**
 * pn_ListCellRendererDisk
 * Panel that shows the path, file system type and sizes of a server disk
 *
 */
public class pn_ListCellRendererDisk extends JPanel {

    /**
     * Captions and values use light gray text on a non-opaque panel, so the list's background
     * shows through.
     */
    private JLabel lbl_Free;
    private JLabel lbl_FreeSize;
    private JLabel lbl_Path;
    private JLabel lbl_Total;
    private JLabel lbl_TotalSize;
    private JLabel lbl_Type;
    private JLabel lbl_Used;
    private JLabel lbl_UsedSize;
    private JProgressBar pb_Size;

    /**
     * Constructor of Class. Initializate the components in panel
     */
    public pn_ListCellRendererDisk() {
        initComponents();
    }

    private void initComponents() {

        lbl_Path = new JLabel();
        pb_Size = new JProgressBar();
        lbl_Free = new JLabel();
        lbl_Used = new JLabel();
        lbl_Total = new JLabel();
        lbl_UsedSize = new JLabel();
        lbl_FreeSize = new JLabel();
        lbl_TotalSize = new JLabel();
        lbl_Type = new JLabel();

        // This 1-pixel empty border takes the same space as the 1-pixel line border set in
        // setSelected. Selecting a cell therefore does not shift its contents.
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setOpaque(false);

        lbl_Path.setForeground(new Color(204, 204, 204));
        lbl_Path.setText("/");

        // 50 is shown only until setProgressValue is called. With the string painted, the bar also
        // prints the value as a percentage.
        pb_Size.setValue(50);
        pb_Size.setStringPainted(true);

        lbl_Free.setForeground(new Color(204, 204, 204));
        lbl_Free.setText("Free:");

        lbl_Used.setForeground(new Color(204, 204, 204));
        lbl_Used.setText("Used:");

        lbl_Total.setForeground(new Color(204, 204, 204));
        lbl_Total.setText("Total:");

        // The size values use plain 12-point Dialog, while the captions keep the label's default
        // font.
        lbl_UsedSize.setFont(new Font("Dialog", Font.PLAIN, 12));
        lbl_UsedSize.setForeground(new Color(204, 204, 204));

        lbl_FreeSize.setFont(new Font("Dialog", Font.PLAIN, 12));
        lbl_FreeSize.setForeground(new Color(204, 204, 204));

        lbl_TotalSize.setFont(new Font("Dialog", Font.PLAIN, 12));
        lbl_TotalSize.setForeground(new Color(204, 204, 204));

        lbl_Type.setForeground(new Color(204, 204, 204));
        // This placeholder text stays until setType replaces it.
        lbl_Type.setText("[<FS Type>]");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The first row stretches the path and keeps the bar at a fixed 267 pixels. On the second
        // row, a gap of at least 123 pixels keeps the type at the left and pushes the three sizes
        // to the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(lbl_Path, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pb_Size, GroupLayout.PREFERRED_SIZE, 267, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(lbl_Type)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 123, Short.MAX_VALUE)
                .addComponent(lbl_Free)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_FreeSize)
                .addGap(18, 18, 18)
                .addComponent(lbl_Used)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lbl_UsedSize)
                .addGap(18, 18, 18)
                .addComponent(lbl_Total)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbl_TotalSize)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(pb_Size, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                .addComponent(lbl_Path, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lbl_Free)
                .addComponent(lbl_FreeSize)
                .addComponent(lbl_Used)
                .addComponent(lbl_UsedSize)
                .addComponent(lbl_Total)
                .addComponent(lbl_TotalSize)
                .addComponent(lbl_Type))
                .addContainerGap())
        );
    }

    /**
     * Method to set the percentage in progressbar
     * @param value Integer with a value between 0 and 100. 0 % and 100%
     */
    public void setProgressValue(int value) {
        // The bar keeps its default 0–100 range, so values outside it are clamped. For example,
        // 130 shows as 100%.
        pb_Size.setValue(value);
    }

    /**
     * Method to add string path in server disk
     * @param path Path String. Example: /
     */
    public void setPath(String path) {
        lbl_Path.setText(path);
    }

    /**
     * Method to set total disk size
     * @param size String with size and units. (Example: 10 GB)
     */
    public void setTotal(String size) {
        lbl_TotalSize.setText(size);
    }

    /**
     * Method to set free disk size
     * @param size String with size and units. (Example: 10 GB)
     */
    public void setFree(String size) {
        lbl_FreeSize.setText(size);
    }

    /**
     * Method to set total occuped disk space
     * @param size String with size and units. (Example: 10 GB)
     */
    public void setUsed(String size) {
        lbl_UsedSize.setText(size);
    }

    /**
     * Method to set Filesystem type of disk
     * @param type String with file system type
     */
    public void setType(String type) {
        lbl_Type.setText(type);
    }

    /**
     * Method to enable selected border when it is selected in list
     */
    public void setSelected() {
        // The rounded line border is 1 pixel wide, matching the empty border set at construction.
        setBorder(new LineBorder(new Color(204, 204, 204), 1, true));
    }
}
