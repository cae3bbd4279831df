/*
 * Renders each skin combo entry, an Object[] of a name and an icon, as a new ScreenShootTemplate.
 * The name becomes its text and the icon is resized to the template's maximum icon size; a null
 * slot is skipped. Selection and focus are not shown.
 */
package zentatix.classMod;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import zentatix.util.Image;
import zentatix.util.config.ScreenShootTemplate;

public class Cmb_Skins_CellRenderer implements ListCellRenderer{

    /**
     * Renders a skin entry (name and optional screenshot) as a ScreenShootTemplate.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, 
            int index, boolean isSelected, boolean cellHasFocus){
        try {
            ScreenShootTemplate cel = new ScreenShootTemplate();
            Object[] data = (Object[]) value;
            if(data[0] != null) cel.setText((String) data[0]);
            if(data[1] != null) 
                cel.setIcon(Image.resize((Icon) data[1], cel.getMaxIconSize(), cel.getMaxIconSize()));
            return cel;
        } catch (Exception e){
            // Any failure, such as a value that is not an Object[], yields an empty JPanel instead
            // of a template.
            return new JPanel();
        }
    }
    
}
