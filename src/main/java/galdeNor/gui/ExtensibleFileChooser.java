package galdeNor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * This clever trick allows sticking additional GUI elements into a JFileChooser, aside the filetype selection
 * and file name element. For some reason, JFileChooser needs some special hack to do this.
 * The component needs a BorderLayout layout manager to attain this and we make use of this.
 */

public class ExtensibleFileChooser extends JFileChooser
{	private JPanel extensionpanel;
	private Component choosersouth;

	/** add a special subcomponent to the file chooser. There can be only one of them at a time.
	 * @param c component to be added as sub-panel to the file chooser
	 * @return success in adding the component
	 */
	public boolean addChooserComponent(Component c)
	{	if (extensionpanel != null || choosersouth != null) return false;
		LayoutManager lm = getLayout();
		if (lm instanceof BorderLayout)
		{	BorderLayout bl = (BorderLayout) lm;
			// Works only if the chooser's UI uses a BorderLayout with a SOUTH component. Otherwise
			// this returns false and changes nothing.
			Component comp = bl.getLayoutComponent(this, BorderLayout.SOUTH);
			if (comp != null)
			{	BorderLayout blsup = new BorderLayout();
				extensionpanel = new JPanel();
				// The original south component moves into a wrapper panel: the new component goes
				// above it, the original stays below.
				remove(comp);
				extensionpanel.setLayout(blsup);
				extensionpanel.add(comp, BorderLayout.SOUTH);
				extensionpanel.add(c, BorderLayout.NORTH);
				add(extensionpanel, BorderLayout.SOUTH, 0);
				choosersouth = comp;
				return true;
			}
		}
		return false;
	}
	/** removes any added sub-component from the file chooser. Has no effect otherwise.
	 */
	public void removeChooserComponent()
	{	if (choosersouth != null && extensionpanel != null)
		{	extensionpanel.remove(choosersouth);
			remove(extensionpanel);
			// Restores the original south component and clears both fields, so addChooserComponent
			// can succeed again.
			add(choosersouth, BorderLayout.SOUTH);
			extensionpanel = null;
			choosersouth = null;
		}
	}


}
