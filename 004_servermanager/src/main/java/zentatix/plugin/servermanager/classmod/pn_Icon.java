/*
 * Builds a selectable tile with an icon label stacked above a centered text label, both inside a
 * transparent inner panel. The tile draws over the rounded highlight inherited from Panel_Rounded.
 * The outer panel is laid out at the inner panel's preferred size, and a resize listener copies
 * the inner panel's size back onto the outer one.
 */
package zentatix.plugin.servermanager.classmod;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class pn_Icon extends Panel_Rounded {
	/**
	 * Protected so subclasses can fill in the icon and text, since the constructor leaves both
	 * labels empty.
	 */
	protected JLabel 	lbl_Icon,
						lbl_Text;

	private JPanel pn_Container;
	
	public pn_Icon() {
	    initComponents();
	}
	
	private void initComponents() {
	    pn_Container = new JPanel();
	    lbl_Icon = new JLabel();
	    lbl_Text = new JLabel();

	    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	    // Transparent so that only the inherited rounded highlight shows behind the labels, not a
	    // filled background.
	    setOpaque(false);
	    
	    pn_Container.setOpaque(false);
	    
	    // Keep this panel the same size as its inner container
	    pn_Container.addComponentListener(new java.awt.event.ComponentAdapter() {
	        public void componentResized(java.awt.event.ComponentEvent evt) {
	            pn_ContainerComponentResized(evt);
	        }
	    });
	    
	    lbl_Icon.setForeground(new java.awt.Color(204, 204, 204));
	    lbl_Icon.setHorizontalAlignment(SwingConstants.CENTER);
	    lbl_Icon.setHorizontalTextPosition(SwingConstants.CENTER);
	    
	    lbl_Text.setFont(new java.awt.Font("DejaVu Sans", Font.PLAIN, 12));
	    lbl_Text.setHorizontalAlignment(SwingConstants.CENTER);

	    GroupLayout pn_ContainerLayout = new GroupLayout(pn_Container);
	    pn_Container.setLayout(pn_ContainerLayout);
	    // Both labels share one 122-pixel column, so the icon and the text stay centered on the
	    // same axis.
	    pn_ContainerLayout.setHorizontalGroup(
	        pn_ContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	            .addComponent(lbl_Text, GroupLayout.PREFERRED_SIZE,122, GroupLayout.PREFERRED_SIZE)
	            .addComponent(lbl_Icon, GroupLayout.PREFERRED_SIZE,122, GroupLayout.PREFERRED_SIZE)
	    );
	    pn_ContainerLayout.setVerticalGroup(
	        pn_ContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	            .addGroup(pn_ContainerLayout.createSequentialGroup()
	                .addComponent(lbl_Icon, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
	                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
	                .addComponent(lbl_Text, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
	        )
	    );

	    // Using PREFERRED_SIZE as both minimum and maximum pins the inner panel to its preferred
	    // size: 122 wide, and 48 plus the related gap plus 36 high.
	    GroupLayout layout = new GroupLayout(this);
	    setLayout(layout);
	    layout.setHorizontalGroup(
	        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	            .addComponent(pn_Container, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	    );
	    layout.setVerticalGroup(
	        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	            .addComponent(pn_Container, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	    );
	}

	/**
	 * If the container becomes 122 by 90, this panel is set to 122 by 90, so the highlight covers
	 * exactly the labels' area.
	 */
	private void pn_ContainerComponentResized(java.awt.event.ComponentEvent evt) {
	    setSize(pn_Container.getSize());
	}
}
