package cyteVo.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <code>SearchTextField</code> is a textfield with built-in search legend.
 * On any change of the text an <code>ActionEvent</code> is triggered.
 * 
 **/
public class SearchTextField extends JPanel implements DocumentListener {

	/** <code>ActionEvent</code> listener */
	private ArrayList<ActionListener> listeners;
	/** label with search (icon) */
	private JLabel label;
	/** search string */
	private JTextField text;

	/**
	 * Create a searchbox using a <code>String</code> label for it.
	 * 
	 * @param string
	 *            Label to put into the searchbox
	 */
	public SearchTextField(String string) {
		super();
		buildGUI(new JLabel(string));
	}

	/**
	 * Create a searchbox using a <code>Icon</code> as label for it.
	 * 
	 * @param icon
	 *            Icon to show in the searchbox
	 */
	public SearchTextField(Icon icon) {
		super();
		buildGUI(new JLabel(icon));
	}

	/**
	 * Build the GUI, ie. create and place elements and listeners.
	 * 
	 * @param label
	 *            Label to use (icon, label or any other JLabel)
	 */
	private void buildGUI(JLabel label) {
		GridBagLayout gbl = new GridBagLayout();
		// The label column has weight 10 and the text column 90, so the text field takes 90% of
		// any extra width.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 10, 100,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		add(label);
		text = new JTextField();
		gbc = new GridBagConstraints(1, 0, 1, 1, 90, 100,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(text, gbc);
		add(text);
		// Every document change, typed or programmatic, becomes an ActionEvent. The listener list
		// below must exist before the first change, and nothing changes the text in between.
		text.getDocument().addDocumentListener(this);
		listeners = new ArrayList<ActionListener>();
		setLayout(gbl);
	}

	/**
	 * Return the search argument
	 * 
	 * @return Search string
	 */
	public String getText() {
		return text.getText();
	}

	/**
	 * Set search string. This also triggers an <code>ActionEvent</code>.
	 * 
	 * @param tx
	 *            <code>String</code> to set as current value
	 */
	public void setText(String tx) {
		// Replacing the text can produce a remove event followed by an insert event, so listeners
		// may be called twice, the first time with the text already cleared.
		text.setText(tx);
	}

	/**
	 * Add a <code>SearchTextField</code> action listener. These are called
	 * after any change of the text inside the text field. This includes all
	 * edit actions (paste, block delete etc.).
	 * 
	 * @param l
	 *            ActionListener to add
	 */
	public void addActionListener(ActionListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	/**
	 * Remove a <code>SearchTextField</code> action listener.
	 * 
	 * @param l
	 *            ActionLister to remove
	 */
	public void removeActionListener(ActionListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * Fire <code>ActionEvent</code> to all action listeners.
	 * 
	 * @param ev
	 *            ActionEvent to fire
	 */
	private void triggerActionEvent(ActionEvent ev) {
		// The list is iterated directly rather than copied, so a listener must not add or remove
		// listeners from within actionPerformed.
		synchronized (listeners) {
			for (ActionListener al : listeners)
				al.actionPerformed(ev);
		}
	}

	/* DocumentListener */
	/**
	 * <code>DocumentEvent</code>: Changed update
	 * 
	 * @param de
	 *            <code>DocumentEvent</code> that occured
	 */
	public void changedUpdate(DocumentEvent de) {
		// All three document callbacks send id 0 and the complete current text as the action
		// command.
		triggerActionEvent(new ActionEvent(this, 0, getText()));
	}

	/**
	 * <code>DocumentEvent</code>: Insert update
	 * 
	 * @param de
	 *            <code>DocumentEvent</code> that occured
	 */
	public void insertUpdate(DocumentEvent de) {
		triggerActionEvent(new ActionEvent(this, 0, getText()));
	}

	/**
	 * <code>DocumentEvent</code>: Remove update
	 * 
	 * @param de
	 *            <code>DocumentEvent</code> that occured
	 */
	public void removeUpdate(DocumentEvent de) {
		triggerActionEvent(new ActionEvent(this, 0, getText()));
	}

}
