package galdeNor.gui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;

/** Representation of Label which can produce an action event on clicking it. Appears link-ish:
 * Underlined and written in blue color.
 */
public class LinkLabel extends JLabel
{	private String text;
	/**
	 * Only stored and returned; the click event carries the label text as its command, not this
	 * value.
	 */
	private String url;
	/**
	 * Iterated directly on each click, so a listener must not add or remove listeners while it
	 * handles an event.
	 */
	private ArrayList<ActionListener> listeners;
	
	public LinkLabel(String text, String url)
	{	super(text);
		listeners = new ArrayList<ActionListener>();
		this.url = url;
		HashMap map = new HashMap();
		// Blue, underlined font, derived from the current font by text attributes.
		map.put(TextAttribute.FOREGROUND, Color.blue);
	    map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
	    setFont(getFont().deriveFont(map));
	    setCursor(Cursor.getPredefinedCursor (Cursor.HAND_CURSOR));
	    // Enables mouse events so processMouseEvent receives clicks without a registered
	    // MouseListener.
	    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
		// Keep text without an initializer. JLabel's constructor calls this override before field
		// initializers run, and an initializer would erase the value.
		this.text = text;
	}
	
	public void setURL(String url)
	{	this.url = url;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	public String getURL()
	{	return url;
	}

    protected void processMouseEvent(MouseEvent evt)
    {	super.processMouseEvent(evt);
    	// Fires after the normal mouse handling; the action command is the label text.
    	if (evt.getID() == MouseEvent.MOUSE_CLICKED)
    	{	fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText()));
    	}
    }
		
	/** adds a new listener to the component, registering it for actions being triggered by LinkLabel
	 * @param listener listener to register
	 */
	public void addActionListener(ActionListener listener)
	{	listeners.add(listener);
	}
	
	
	/** removes a listener from the component, unregistering it for actions being triggered by LinkLabel
	 * @param listener listener to unregister
	 */
	public void removeActionListener(ActionListener listener)
	{	listeners.remove(listener);
	}
	
	/** notifies all listeners that an action shall be performed, submitting the specified event.
	 * Events are delivered immediately.
	 * @param evt event to deliver
	 */
	private void fireActionPerformed(ActionEvent evt)
	{	for (ActionListener al: listeners) al.actionPerformed(evt);
	}
}
