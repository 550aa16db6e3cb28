package galdeNor.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import galdeNor.locale.Locale;

/** defines the Window for asking the user for enter a line to jump to. In order not break encapsulation, 
 * this component does not know about target systems -- you get the entered line number and determine 
 * validity by your own. (important: input is in human-readable form -- line 1 is 1!). The requester will
 * remain visible until the user clicks away (or the system closes it)
 */

public class GotoFrame extends JFrame implements ActionListener
{	private JFormattedTextField text;
	private JButton okbutton;
	private ArrayList<ActionListener> listeners;
	private Locale locale;
	
	/** constructor for class GotoFrame
	 */
	public GotoFrame()
	{	GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc;
		locale = new Locale();

		listeners = new ArrayList<ActionListener>();
		// Integer format. The field starts at 1 because the entered lines are counted from 1.
		text = new JFormattedTextField(NumberFormat.getIntegerInstance());
		text.setValue(1);
		text.setColumns(6);
		text.setHorizontalAlignment(SwingConstants.RIGHT);
		// Pressing Enter in the field and clicking the button both notify the listeners in the
		// same way.
		text.addActionListener(this);
		gbc = new GridBagConstraints(
			0, 0,	// grid coords
			1, 1,	// span
			100, 100, // weight
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 
			0, 0);	// ipos
		gbl.setConstraints(text, gbc);
		getContentPane().add(text);

		okbutton = new JButton(locale.__("GotoFrame.goto"));
		okbutton.addActionListener(this);
		gbc = new GridBagConstraints(
			1, 0,	// grid coords
			1, 1,	// span
			10, 100, // weight
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 
			0, 0);	// ipos
		gbl.setConstraints(okbutton, gbc);
		getContentPane().add(okbutton);
		
		getContentPane().setLayout(gbl);
		
		setTitle(locale.__("GotoFrame.title"));
		setSize(320, 64);
	}

	public void actionPerformed(ActionEvent ev)
	{	ActionEvent en = new ActionEvent(this, 0, "goto line");
		ArrayList<ActionListener> target = null;
		// Dispatch runs over a copy taken under the lock, so listeners may add or remove listeners
		// while they handle the event.
		synchronized(listeners)
		{	target = (ArrayList<ActionListener>) listeners.clone();
		}
		for (ActionListener e : target) e.actionPerformed(en);
	}

	public void addActionListener(ActionListener al)
	{	synchronized(listeners)
		{	listeners.add(al);
		}
	}
	
	public void removeActionListener(ActionListener al)
	{	synchronized(listeners)
		{	listeners.remove(al);
		}
	}

	/**
	 * Returns the field's committed value, not unparsed typed text, with no range check. The
	 * integer format parses to a Long, so numbers beyond int range wrap.
	 */
	public int getTargetLine()
	{	return ((Number)text.getValue()).intValue();
	}
}
