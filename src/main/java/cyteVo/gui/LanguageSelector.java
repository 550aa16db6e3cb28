/*
 * Lets the user pick a language from a combo box and turns the selected index into a
 * `LanguageWizard`. Config building and feature queries are delegated to that wizard. `getWizard`
 * keeps one cached wizard and rebuilds it only when the selection names a different language.
 * Query methods swallow wizard errors and return a fallback: false, null, the input name or the
 * input type. Combo selection changes are re-sent to this panel's own listeners as `"language"`
 * events.
 */
package cyteVo.gui;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.json.JSONException;
import org.json.JSONObject;

import galdeNor.gui.VerticalMultiSplit;

import cyteVo.locale.Locale;
import cyteVo.wizards.CPPWizard;
import cyteVo.wizards.CWizard;
import cyteVo.wizards.DumuxWizard;
import cyteVo.wizards.JavaWizard;
import cyteVo.wizards.LanguageWizard;
import cyteVo.wizards.MatlabWizard;
import cyteVo.wizards.OctaveWizard;

public class LanguageSelector extends JPanel implements ActionListener {

	private Locale locale = new Locale();
	private JComboBox selections;
	
	/**
	 * Each constant equals the position of its item as added in the constructor. Reordering the
	 * `addItem` calls would break `getWizard` and `setLanguage`.
	 */
	public static final int OCTAVE = 0;
	public static final int MATLAB = 1;
	public static final int C      = 2;
	public static final int DUMUX  = 3;
	public static final int CPP    = 4;
	public static final int JAVA   = 5;

	private LanguageWizard wizard;
	
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	
	/**
	 * Only changes the label of the Matlab entry; its index stays `MATLAB`.
	 */
	private boolean demo;
	
	public LanguageSelector(boolean demomode) {
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		
		selections = new JComboBox();
		gbl.setConstraints(selections, gbc);
		// Listening starts before items are added, but any event fired then reaches no one, as
		// `listeners` is still empty.
		selections.addActionListener(this);
		demo = demomode;
		
		selections.addItem(locale.__("LanguageSelector.Octave"));
		if (demo) {
			selections.addItem(locale.__("LanguageSelector.noMatLab"));
		} else {
			selections.addItem(locale.__("LanguageSelector.MatLab"));
		}
		selections.addItem(locale.__("LanguageSelector.C"));
		selections.addItem(locale.__("LanguageSelector.Dumux"));
		selections.addItem(locale.__("LanguageSelector.C++"));
		selections.addItem(locale.__("LanguageSelector.Java"));
		add(selections);
		
		setLayout(gbl);
	}
	
	
	/**
	 * Returns -1 when nothing is selected, which makes `getWizard` throw.
	 */
	public int getSelectedLanguage() {
		return selections.getSelectedIndex();
	}
	
	public void setLanguage(String lang) {
		// Matching ignores case. A null or unknown name selects `MATLAB`.
		if ("Matlab".equalsIgnoreCase(lang)) {
			selections.setSelectedIndex(MATLAB);
		} else if ("C".equalsIgnoreCase(lang)) {
			selections.setSelectedIndex(C);
		} else if ("DuMux".equalsIgnoreCase(lang)) {
			selections.setSelectedIndex(DUMUX);
		} else if ("Octave".equalsIgnoreCase(lang)) {
			selections.setSelectedIndex(OCTAVE);
		} else if ("C++".equalsIgnoreCase(lang)) {
			selections.setSelectedIndex(CPP);
		} else if ("Java".equalsIgnoreCase(lang)) {
			selections.setSelectedIndex(JAVA);
		} else {
			selections.setSelectedIndex(MATLAB);
		}
	}
	
	
	/**
	 * Returns the cached wizard when its language name matches the selection, else creates and
	 * caches a new one. For example, switching from C to Java and back builds a fresh C wizard.
	 * Indices outside the constants throw.
	 */
	public LanguageWizard getWizard() throws JSONException {
		
		switch (getSelectedLanguage()) {
			case MATLAB:
				if (wizard!=null && "Matlab".equals(wizard.LanguageName())) {
					return wizard; 
				}
				wizard = new MatlabWizard();
				break;
			case OCTAVE:
				if (wizard!=null && "Octave".equals(wizard.LanguageName())) {
					return wizard; 
				}
				wizard = new OctaveWizard();
				break;
			case C:
				if (wizard!=null && "C".equals(wizard.LanguageName())) {
					return wizard; 
				}
				wizard = new CWizard();
				break;
			case CPP:
				if (wizard!=null && "C++".equals(wizard.LanguageName())) {
					return wizard; 
				}
				wizard = new CPPWizard();
				break;
			case JAVA:
				if (wizard!=null && "Java".equals(wizard.LanguageName())) {
					return wizard; 
				}
				wizard = new JavaWizard();
				break;
			case DUMUX:
				if (wizard!=null && "DuMux".equals(wizard.LanguageName())) {
					return wizard; 
				}
				wizard = new DumuxWizard();
				break;
			default:
				throw new JSONException("Internal error - invalid configuration");
		}
		return wizard;
	}
	
	
	/**
	 * build the config
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject buildConfig(EditableUnitTabPane elements) throws JSONException {
		// Each builder fetches the wizard again, so it follows the current selection.
		return getWizard().buildConfig(elements);
	}
	
	
	public JSONObject buildRouting() throws JSONException {
		return getWizard().buildRouting();
	}
	
	
	public JSONObject buildElementMap(EditableUnitTabPane elements) throws JSONException {
		return getWizard().buildElementMap(elements);
	}
	
	public JSONObject buildPropertiesMap(EditableUnitTabPane elements) throws JSONException {
		return getWizard().buildPropertiesMap(elements);
	}
	
	
	/**
	 * A wizard failure reports no multi-unit support.
	 */
	public boolean supportsMultipleTranslationUnits() {
		try {
			return getWizard().supportsMultipleTranslationUnits(); 
		} catch (JSONException je) {}
		
		return false;
	}
	

	@Override
	public void setEnabled(boolean onoff) {
		super.setEnabled(onoff);
		// Forwarded so the combo box is disabled along with the panel.
		selections.setEnabled(onoff);
	}
	
	
	@Override
	public void setCursor(Cursor c) {
		super.setCursor(c);
		selections.setCursor(c);
	}
	
	
	public String getSyntaxHighlighting() {
		try {
			return getWizard().getSyntaxHighlighting();
		} catch (JSONException badconfig) {
		}
		// Null when the wizard cannot be built.
		return null;
	}
	
	
	
	public String fixUnitName(String name, int type) {
		try {
			// A source or header name is fixed by the wizard. Data tabs, other types and wizard
			// failures return the name unchanged.
			switch (type) {
			case VerticalMultiSplit.SOURCE:
				return getWizard().fixTabName(name, false);
			case VerticalMultiSplit.HEADER:
				return getWizard().fixTabName(name, true);
			}
		} catch (JSONException badconfig) {
			return name;
		}
		return name;
	}
	
	
	public int guessTypeFromName(String name) {
		
		// Returns HEADER for a header name and SOURCE otherwise. The value stays -1 only if the
		// wizard lookup failed; then DATA is returned when data is supported, else -1.
		int type = -1;
		try {
			if (getWizard().guessIfHeader(name)) {
				type = VerticalMultiSplit.HEADER;
			} else {
				type = VerticalMultiSplit.SOURCE;
			}
		} catch (JSONException badconfig) {}
			
		if (type<0) {
			try {
				if (getWizard().supportsData()) {
					type = VerticalMultiSplit.DATA;
				}
			} catch (JSONException badconfig) {}
		}
		
		return type;
	}
	
	
	public int fixTabType(int type) {
		try {
			LanguageWizard wiz = getWizard();
			// Maps an unsupported type to a supported fallback. Source falls back to data, then
			// header; header falls back to source, then data; data falls back to source, then
			// header. For example, SOURCE with a headers-only language gives HEADER. Unknown types
			// and wizard failures return the input.
			switch (type) {
			case VerticalMultiSplit.SOURCE:
				if (wiz.supportsSources()) {
					return VerticalMultiSplit.SOURCE;
				} else {
					if (wiz.supportsData()) {
						return VerticalMultiSplit.DATA;
					} else {
						return VerticalMultiSplit.HEADER;
					}
				}
			case VerticalMultiSplit.HEADER:
				if (wiz.supportsHeaders()) {
					return VerticalMultiSplit.HEADER;
				} else {
					if (wiz.supportsSources()) {
						return VerticalMultiSplit.SOURCE;
					} else {
						return VerticalMultiSplit.DATA;
					}
				}
			case VerticalMultiSplit.DATA:
				if (wiz.supportsData()) {
					return VerticalMultiSplit.DATA;
				}
				if (wiz.supportsSources()) {
					return VerticalMultiSplit.SOURCE;
				} else {
					return VerticalMultiSplit.HEADER;
				}
			}

		} catch (JSONException je) {}
		
		return type;
	}
	
	
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Keeps the original id but makes this panel the source and `"language"` the command.
		ActionEvent aec = new ActionEvent(this, ae.getID(), "language");
		for (ActionListener al: listeners) {
			al.actionPerformed(aec);
		}
	}
	
	
	public void addActionListener(ActionListener al) {
		// Not synchronized, unlike the tab pane's listener list.
		listeners.add(al);
	}
	
	public void removeActionListener(ActionListener al) {
		listeners.remove(al);
	}
}
