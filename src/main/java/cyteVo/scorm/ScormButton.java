package cyteVo.scorm;

import javax.swing.JButton;

import cyteVo.locale.Locale;

/**
 * Toolbar button that asks for a SCORM package. Its action command is "scorm".
 */
public class ScormButton extends JButton {

	public ScormButton() {
		super("SCORM");
		setToolTipText(new Locale().__("ScormButton.ToolTip"));
		setActionCommand("scorm");
	}
}
