/*
 * Provides a time label above a row of five equally weighted buttons: first, previous, play, next
 * and last. The panel listens to its own buttons and turns each press into a new ActionEvent from
 * this panel with a fixed command string. That event is passed to every registered listener in the
 * order they were added, and setTime rewrites the label. The listener list is guarded by
 * synchronizing on it, and listeners run while that lock is held.
 */
package galdeNor.plot3d.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import galdeNor.locale.Locale;

public class TimeControl extends JPanel implements ActionListener {
	private ArrayList<ActionListener> listeners;
	private JButton first, prev, play, next, last;
	private JLabel time;
	/**
	 * Button captions and the time label text come from this locale by key.
	 */
	private Locale locale = new Locale();
	
	public TimeControl(double t) {
		GridBagLayout gbl = new GridBagLayout();
		listeners = new ArrayList<>();
		first = new JButton(locale.__("TimeControl.first"));
		GridBagConstraints gbc = 
			new GridBagConstraints(0,1,1,1,25,100,GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
		gbl.setConstraints(first,gbc);
		add(first);
		first.addActionListener(this);
		prev = new JButton(locale.__("TimeControl.prev"));
		gbc = 
			new GridBagConstraints(1,1,1,1,25,100,GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
		gbl.setConstraints(prev,gbc);
		add(prev);
		prev.addActionListener(this);
		play = new JButton(locale.__("TimeControl.play"));
		gbc = 
			new GridBagConstraints(2,1,1,1,25,100,GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
		gbl.setConstraints(play,gbc);
		add(play);
		play.addActionListener(this);
		next = new JButton(locale.__("TimeControl.next"));
		gbc = 
			new GridBagConstraints(3,1,1,1,25,100,GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
		gbl.setConstraints(next,gbc);
		add(next);
		next.addActionListener(this);
		last = new JButton(locale.__("TimeControl.last"));
		gbc = 
			new GridBagConstraints(4,1,1,1,25,100,GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
		gbl.setConstraints(last,gbc);
		add(last);
		last.addActionListener(this);
		
		// The label spans all five button columns in row 0. The time is turned into text with
		// Java's default double formatting, so 2.5 becomes "2.5".
		time = new JLabel(locale.___2("TimeControl.time", ""+t));
		gbc = 
			new GridBagConstraints(0,0,5,1,100,100,GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
		gbl.setConstraints(time,gbc);
		add(time);
		setLayout(gbl);
	}
	
	public void addActionListener(ActionListener l) {
		synchronized (listeners) {  
			listeners.add(l);
		}
	}
	
	public void removeActionListener(ActionListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}
	
	public void actionPerformed(ActionEvent ev) {
		ActionEvent e = null;
		Object src = ev.getSource();
		// event ids encode the step direction
		if (src == first) {
			// The ids run from -2 for first to 2 for last, with play as 0. RenderFrame chooses its
			// action by the command string, not by the id.
			e = new ActionEvent(this,-2, "first");
		} else if (src == prev) {
			e = new ActionEvent(this,-1, "prev");
		} else if (src == play) {
			e = new ActionEvent(this,0, "play");
		} else if (src == next) {
			e = new ActionEvent(this,1, "next");
		} else if (src == last) {
			e = new ActionEvent(this,2, "last");
		}
		// Events from any other source are dropped.
		if (e != null) {
			synchronized (listeners) {
				for(ActionListener l: listeners) l.actionPerformed(e);
			}
		}
	}
	
	/**
	 * Only the label changes; no event is sent to the listeners.
	 */
	public void setTime(double t) {
		time.setText(locale.___2("TimeControl.time", ""+t));
	}
}
