package galdeNor.gui;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** Panel for building up links from. Links are added from left to right or top to bottom.
 */
public class LinkPanel extends JPanel
{	private BoxLayout layout;
	
	public LinkPanel()
	{	layout = new BoxLayout(this, BoxLayout.LINE_AXIS);
		setLayout(layout);
	}	

}
