package cyteVo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFormattedTextField;

/**
 * <code>NumericField</code> is an enhanced <code>JFormattedTextField</code>
 * that only allows for Integer values.
 * 
 **/
public class NumericField extends JFormattedTextField implements ActionListener {

	/**
	 * listeners to <code>NumericField</code>-specific
	 * <code>ActionEvents</code>
	 */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	/** value */
	private int value = 0;
	/** min */
	private int min = 0;
	/** max */
	private int max = 1000;

	/**
	 * Create a numeric text field.
	 * 
	 * @param current
	 *            Initial value
	 * @param min
	 *            Minimum value
	 * @param max
	 *            Maximum value
	 */
	public NumericField(int current, int min, int max) {
		super();
		value = current;
		this.min = min;
		this.max = max;
		// The initial value is not checked against min and max; an out-of-range current stays in
		// the field until get() clamps it.
		super.setValue(new Integer(current));
		// Registers on the underlying text field. The overridden addActionListener below only
		// fills the own listener list.
		super.addActionListener(this);
	}

	/**
	 * Set a new value. (If not within range, ignore the new value).
	 * 
	 * @param v
	 *            Desired value
	 */
	public void set(int v) {
		// Out-of-range values are dropped silently, and the previous value stays.
		if (v >= min && v <= max) {
			super.setValue(new Integer(v));
			value = v;
		}
	}

	/**
	 * Return the current value. If value is beyond specified range, the value
	 * is adjusted to the corresponding border.
	 * 
	 * @return Current value
	 */
	public int get() {
		// Clamps what the user typed, e.g. with min 0 and max 1000 an entry of 1500 resets the
		// field to 1000 and returns 1000. If the value is not an Integer, the last stored value is
		// returned.
		Object o = super.getValue();
		if (o instanceof Integer) {
			Integer i = (Integer) o;
			int v = i.intValue();
			if (v < min) {
				setValue(min);
				v = min;
			} else if (v > max) {
				setValue(max);
				v = max;
			}
			value = v;
		}
		return value;
	}

	/* <code>ActionListener</code> section */
	/**
	 * Add a <code>NumericField</code> <code>ActionListener</code>
	 * 
	 * @param al
	 *            <code>ActionListener</code> to add
	 */
	public void addActionListener(ActionListener al) {
		synchronized (listeners) {
			listeners.add(al);
		}
	}

	/**
	 * Remove a <code>NumericField</code> <code>ActionListener</code>
	 * 
	 * @param al
	 *            <code>ActionListener</code> to remove
	 */
	public void removeActionListener(ActionListener al) {
		synchronized (listeners) {
			listeners.remove(al);
		}
	}

	/**
	 * Trigger an <code>NumericField</code> <code>ActionEvent</code>
	 */
	private void triggerActionEvent() {
		// The event id carries the clamped value rather than an event type. get() may rewrite the
		// field before listeners run.
		ActionEvent ev = new ActionEvent(this, get(), "NumericField");
		ArrayList<ActionListener> all = null;
		synchronized (listeners) {
			all = (ArrayList<ActionListener>) listeners.clone();
		}
		for (ActionListener al : all) {
			al.actionPerformed(ev);
		}
	}

	/**
	 * <code>ActionListener</code> for the enclosed <code>JTextField</code>
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		triggerActionEvent();
	}

}
