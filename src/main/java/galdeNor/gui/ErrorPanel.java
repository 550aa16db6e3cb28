package galdeNor.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import galdeNor.locale.Locale;
import galdeNor.net.ErrorElement;
import galdeNor.net.ErrorList;

/** displays errors of a parsing or compilation run. The error panel needs to be embedded into a container (e.g. JFrame), 
 * can be reused for multiple error views and allows clicking on single errors to jump in the editor.
 */
public class ErrorPanel extends JPanel implements ActionListener, ListSelectionListener, MouseListener
{	// shared objects
	/**
	 * Each panel holds its own Locale, used to look up the ErrorRequester message keys.
	 */
	private Locale locale = new Locale();
	private UnitTabPane editors;
	/**
	 * Null until the first showErrors call; valueChanged checks for this before reading it.
	 */
	private ErrorList errors;
	
	// dialog elements
	private JList errorlist;
	private JScrollPane scroller;
	private JScrollPane textscroller;
	private JTextArea output;
	private JButton jump;
	private JLabel warningicon;
	
	/** creates a new panel for displaying error lists
	 * @param source tab pane to be used for jumping within the document (affected document specified with each error)
	 */
	public ErrorPanel(UnitTabPane source)
	{	editors = source;
		buildGUI();
	}

	/** displays the given list of errors and selects its first entry
	 * @param err errors to display
	 */
	public void showErrors(ErrorList err)
	{	Icon icon = createIcon(err.isError());
		int i = 0;
		String text;
		if (err.isError()) text = locale.__("ErrorRequester.ErrorTitle");
			else text = locale.__("ErrorRequester.WarningTitle");
		// Assigned before the list data changes, because setListData and the selection below fire
		// valueChanged, which reads this field.
		this.errors = err;
		warningicon.setText(text);
		warningicon.setHorizontalTextPosition(SwingConstants.RIGHT);
		warningicon.setVerticalTextPosition(SwingConstants.CENTER);
		String[] messages = new String[errors.size()];
		for (ErrorElement ee : errors)
		{	String msg = ee.getMessage();
			// An entry without a message still gets a list row, so that list index i always maps
			// to errors.get(i).
			if (msg == null)
			{	if (ee.isError()) msg = locale.__("ErrorRequester.GenericErrorMsg");
				else msg = locale.__("ErrorRequester.GenericWarningMsg");
			}
			messages[i++] = msg;
		}
		errorlist.setListData(messages);
		warningicon.setIcon(icon);
		// Selecting the index also fires valueChanged, which repeats the same detail lookup; the
		// result is the same. An empty list has no entry to select and no detail text.
		if (errors.size() > 0) setSelectedError(0);
		else output.setText("");
	}
	
	/**
	 * Builds one column of rows: header label (row 0), error list (1), detail text (2), buttons
	 * (3). The list and the detail text share spare height equally at weight 100 each. Constraints
	 * are stored per component in gbl, so they can be set before gbl is installed by the final
	 * setLayout.
	 */
	private void buildGUI()
	{	GridBagLayout		gbl = new GridBagLayout();
		JPanel buttonpanel = new JPanel();
		GridBagConstraints gbc;
		
	// error selection pane
		errorlist = new JList();
		errorlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		errorlist.addMouseListener(this);
		errorlist.addListSelectionListener(this);
		scroller = new JScrollPane(errorlist);
		// Keeps the list usable when the surrounding container shrinks the panel.
		scroller.setMinimumSize(new Dimension(320, 100));
		gbc = new GridBagConstraints(
			0, 1,	// grid coords
			1, 1,	// span
			100, 100,	// weight
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 
			0, 0);	// ipos
		gbl.setConstraints(scroller, gbc);
		add(scroller);
		
	// error selection pane - head = error icon
		warningicon = new JLabel();
		gbc = new GridBagConstraints(
			0, 0,	// grid coords
			1, 1,	// span
			100, 2,	// weight
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 
			0, 0);	// ipos
		gbl.setConstraints(warningicon, gbc);
		add(warningicon);
		
	// text panel
		output = new JTextArea();
		textscroller = new JScrollPane(output);
		textscroller.setBorder(BorderFactory.createTitledBorder(locale.__("ErrorRequester.output")));
		gbc = new GridBagConstraints(
			0, 2,	// grid coords
			1, 1,	// span
			100, 100,	// weight
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 
			0, 0);	// ipos
		gbl.setConstraints(textscroller, gbc);
		add(textscroller);
		
	// button panel - stuffing with buttons
		buttonpanel = new JPanel();
		gbc = new GridBagConstraints(
			0, 3,	// grid coords
			1, 1,	// span
			100, 10,	// weight
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 0, 0), 
			0, 0);	// ipos
		gbl.setConstraints(buttonpanel, gbc);
		add(buttonpanel);
		
		jump = new JButton(locale.__("ErrorRequester.jumpto"));
		buttonpanel.add(jump);
		jump.addActionListener(this);
		
	// now build the window frame
		setLayout(gbl);
	}
	
	private Icon createIcon(boolean error)
	{	if (error)
		{	return UIManager.getIcon("OptionPane.errorIcon");
		}
		else
		{	return UIManager.getIcon("OptionPane.warningIcon");
		}
	}

	/**
	 * idx must be a valid index. The detail text comes from the first non-null of extract,
	 * compiler message and message.
	 */
	private void setSelectedError(int idx)
	{	ErrorElement ee = errors.get(idx);
		String msg = ee.getExtract();
		if (msg == null) msg = ee.getCompilerMessage();
		if (msg == null) msg = ee.getMessage();
		errorlist.setSelectedIndex(idx);
		output.setText(msg);
	}
	
	/**
	 * idx is -1 when nothing is selected, and then nothing happens. A line of 0 or less, or a null
	 * element, also means there is no jump. Example: line 5, column 3 becomes editor line 4,
	 * column 2. A column of 0 stays 0.
	 */
	private void jumpToLineOfIndex(int idx)
	{	if (idx >= 0)
		{	ErrorElement ee = errors.get(idx);
			String element = ee.getElement();
			int line = ee.getLine();
			int column = ee.getColumn();
			if (line > 0)
			{	// error positions are 1-based, the editors count from 0
				line --;
				if (element != null) 
				{	if (column > 0) column --;
					editors.gotoLine(element, line, column);
				}
			}
		}
	}
	
	public void actionPerformed(ActionEvent ae)
	{	if (ae.getSource() == jump)
		{	jumpToLineOfIndex(errorlist.getSelectedIndex());
		}			
	}		
	
	/** notifies the error panel with a change in its list of selected entries. Currently only the first entry
	 * is supported. It acquires the detail text for this entry and displays it.
	 */
	public void valueChanged(ListSelectionEvent lev)
	{	int idx = errorlist.getSelectedIndex();
		// Skips the -1 index that appears while the selection is cleared, and any index beyond the
		// current error list.
		if (idx >= 0 && errors != null && idx < errors.size())
		{	setSelectedError(errorlist.getSelectedIndex());
		}
	}

/*implementation of the MouseListener*/
	/** notifies the mouse listener of a valid click in the list. May be used for reacting on double click (jumping to the selected marker)
	 */
	public void mouseClicked(MouseEvent e)
	{	int idx = errorlist.locationToIndex(e.getPoint());
		// locationToIndex gives -1 for an empty list, which the jump ignores. A double-click below
		// the last row targets the nearest row.
		if (e.getClickCount()>= 2) jumpToLineOfIndex(idx);		
	}
	/** notifies the mouse listener of the mouse entering the component rectangle
	 */
	public void mouseEntered(MouseEvent e)
	{
	}
	/** notifies the mouse listener of the mouse leaving the component rectangle
	 */
	public void mouseExited(MouseEvent e)
	{
	}
	/** notifies the mouse listener of the mousepress (ignored)
	 */
	public void mousePressed(MouseEvent e)
	{
	}
	/** notifies the mouse listener of the mouse release (ignored)
	 */
	public void mouseReleased(MouseEvent e)
	{
	}
	
}
