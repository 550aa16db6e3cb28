package cyteVo.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxEditor;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import cyteVo.locale.Locale;

/**
 * <code>Link</code> is a <code>JPanel</code> which provides a link entry (i.e.
 * link targets). It is also the renderer and editor to be used in combination
 * with a combobox.
 * 
 **/
public class Link extends JPanel implements ComboBoxEditor, ActionListener,
		ListCellRenderer {

	/** ArrayList of ActionListeners */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	/** Locale for string translations */
	private Locale locale = new Locale();
	/** Entered link name */
	private TextFieldWithDefault linkname;
	/** Specified target of the link (i.e. URL) */
	private TextFieldWithDefault linktarget;
	/** Represented link entry */
	private AbstractLink link;

	/**
	 * Builds a single row of four cells: name label, name field, target label and target field.
	 * Each cell has weight 25, so extra width is split evenly.
	 */
	public Link() {
		super();
		GridBagLayout gbl = new GridBagLayout();
		JLabel label = new JLabel(locale.__("TeacherPanel.linkname"));
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 25, 5,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		add(label);
		linkname = new TextFieldWithDefault();
		linkname.setDefault(locale.__("TeacherPanel.default_linkname"));
		Dimension dim = linkname.getPreferredSize();
		// Keeps the field's own preferred height and fixes the width at 200. The same dim is
		// passed to the target field, so both fields ask for the same size.
		dim.width = 200;
		linkname.setPreferredSize(dim);
		linkname.setMinimumSize(dim);
		gbc = new GridBagConstraints(1, 0, 1, 1, 25, 5, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(linkname, gbc);
		// Pressing Enter in either field reaches actionPerformed, which re-fires the event to this
		// panel's listeners.
		linkname.addActionListener(this);
		add(linkname);
		label = new JLabel(locale.__("TeacherPanel.linktarget"));
		gbc = new GridBagConstraints(2, 0, 1, 1, 25, 5, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(label, gbc);
		add(label);
		linktarget = new TextFieldWithDefault();
		linktarget.setDefault(locale.__("TeacherPanel.default_linktarget"));
		linktarget.setPreferredSize(dim);
		linktarget.setMinimumSize(dim);
		gbc = new GridBagConstraints(3, 0, 1, 1, 25, 5, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		gbl.setConstraints(linktarget, gbc);
		linktarget.addActionListener(this);
		add(linktarget);
		// The constraints were stored directly in gbl, so the layout can be installed after the
		// components are added.
		setLayout(gbl);
	}

	/**
	 * Component to be used for the editing. (Required by
	 * <code>ComboBoxEditor</code>)
	 * 
	 * @return Component for editing
	 */
	public Component getEditorComponent() {
		return this;
	}

	/**
	 * Component to be used for display of a link entry. (Required by
	 * <code>ListCellRenderer</code>)
	 * 
	 * @return linkentry for rendering
	 */
	public Component getListCellRendererComponent(JList list, Object item,
			int index, boolean isSelected, boolean cellHasFocus) {
		// This one panel is reused for every cell and also serves as the editor. A null item, or a
		// link with a null name or URL, leaves the fields showing whatever was set last.
		AbstractLink link = (AbstractLink) item;
		if (link != null) {
			String name = link.getName();
			String url = link.getURL();
			if (name != null && url != null) {
				linkname.setText(name);
				linktarget.setText(url);
				// Cells are shown read-only; setItem makes the fields editable again when the same
				// panel acts as the editor.
				linkname.setEditable(false);
				linktarget.setEditable(false);
				linkname.setEnabled(list.isEnabled());
				linktarget.setEnabled(list.isEnabled());
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
					linkname.setBackground(list.getSelectionBackground());
					linkname.setForeground(list.getSelectionForeground());
					linktarget.setBackground(list.getSelectionBackground());
					linktarget.setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
					linkname.setBackground(list.getBackground());
					linkname.setForeground(list.getForeground());
					linktarget.setBackground(list.getBackground());
					linktarget.setForeground(list.getForeground());
				}
				// Must be opaque, or the selection background set above is not painted.
				setOpaque(true);
			}
		}
		return this;
	}

	/**
	 * Return link object. (Required by <code>ComboBoxEditor</code>)
	 * 
	 * @return Link object
	 */
	public AbstractLink getItem() {
		// Writes the current field texts back into the link given to setItem, changing that object
		// in place. A new AbstractLink is created only when no link is held, including after
		// setItem(null).
		if (link == null)
			link = new AbstractLink(linkname.getText(), linktarget.getText());
		else {
			link.setName(linkname.getText());
			link.setURL(linktarget.getText());
		}
		return link;
	}

	/**
	 * Edit a link object. (Required by <code>ComboBoxEditor</code>)
	 * 
	 * @param item
	 *            Link object to edit
	 */
	public void setItem(Object item) {
		// A null item drops the held link but leaves the field texts unchanged, so the next
		// getItem builds a new link from them.
		link = (AbstractLink) item;
		if (link != null) {
			linkname.setText(link.getName());
			linktarget.setText(link.getURL());
			linkname.setEditable(true);
			linktarget.setEditable(true);
		}
	}

	/**
	 * Start with editing a link. (Required by <code>ComboBoxEditor</code>)
	 */
	public void selectAll() {
	}

	/**
	 * Only the two fields follow onoff; the panel's own enabled state is not changed.
	 */
	@Override
	public void setEnabled(boolean onoff) {
		linkname.setEnabled(onoff);
		linktarget.setEnabled(onoff);
	}

	/* activities */
	/**
	 * Add a <code>ActionListener</code>. The listeners are called when an
	 * action is performed in one of the text fields.
	 * 
	 * @param al
	 *            <code>ActionListener</code> to add
	 */
	public void addActionListener(ActionListener al) {
		if (al != null) {
			synchronized (listeners) {
				listeners.add(al);
			}
		}
	}

	/**
	 * Remove an <code>ActionLister</code>.
	 * 
	 * @param al
	 *            <code>ActionListener</code> to remove
	 */
	public void removeActionListener(ActionListener al) {
		if (al != null) {
			synchronized (listeners) {
				listeners.remove(al);
			}
		}
	}

	/**
	 * Trigger an <code>ActionEvent</code>. Informs all listeners that a link
	 * has been edited.
	 * 
	 * @param ev
	 *            <code>ActionEvent</code> to trigger
	 */
	private void triggerActionEvent(ActionEvent ev) {
		ArrayList<ActionListener> all = null;
		synchronized (listeners) {
			// Dispatches on a copy, so a listener may add or remove listeners without disturbing
			// the loop, and the lock is not held while listeners run.
			all = (ArrayList<ActionListener>) listeners.clone();
		}
		for (ActionListener al : all) {
			al.actionPerformed(ev);
		}
	}

	/**
	 * <code>ActionListener</code> for the <code>TextFields</code>.
	 * 
	 * @see java.awt.event.ActionListener
	 */
	public void actionPerformed(ActionEvent ev) {
		// Re-sources the event to this panel, keeping the id and action command of the field's
		// event.
		triggerActionEvent(new ActionEvent(this, ev.getID(), ev
				.getActionCommand()));
	}

}
