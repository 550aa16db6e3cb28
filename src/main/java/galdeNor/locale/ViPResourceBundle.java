/*
 * Supplies the base English text table for the "galdeNor.locale.ViPResourceBundle" bundle that
 * Locale loads once into its static field. Locale's __, ___2 and ___3 look strings up by key here
 * when no locale-specific subclass such as ViPResourceBundle_de matches the default Java locale,
 * or when that subclass lacks a key. The Java runtime calls getContents and searches the returned
 * pairs, so adding a UI string means adding one row here and, for German users, the same key in
 * ViPResourceBundle_de.
 */
package galdeNor.locale;

import java.util.ListResourceBundle;

/**
 * Its name equals the base name passed to ResourceBundle.getBundle, which makes it the final
 * fallback. A default locale of en_US or fr finds no ViPResourceBundle_en or _fr and ends here,
 * and Locale returns the bare key only when this table also lacks it.
 */
public class ViPResourceBundle extends ListResourceBundle{

	/**
	 * Each row is a two-element pair of String key and String text, with keys following a
	 * "Component.item" pattern. Placeholders such as {0} and {1} are filled only when Locale reads
	 * the key through ___2 or ___3, which pass the text to MessageFormat; read through __, the
	 * braces come back unchanged. MessageFormat treats a single quote as a quoting character, so
	 * any apostrophe added to a formatted entry must be doubled, as in "don''t". The \n sequences
	 * break a message over several lines.
	 */
	static final Object[][] contents = {
		{ "Applet.closefull","Click here to return to browser"},
		{ "ToolBar.open","open source from local file"},
		{ "ToolBar.save","save source as ZIP to local directory"},
		{ "ToolBar.undo","undo the last change"},
		{ "ToolBar.redo","redo the last change"},
		{ "ToolBar.lines","toggle line numbering on/off"},
		{ "ToolBar.cut","cut selection"},
		{ "ToolBar.copy","copy selection"},
		{ "ToolBar.paste","paste selection"},
		{ "ToolBar.print","print source"},
		{ "ToolBar.fullscreen","Switch to fullscreen view"},
		{ "UserPanel.compute","start computation"},
		{ "UserPanel.save","save computation result"},
		{ "UserPanel.file_exists","The file {0} already exists. Sure to overwrite it?"},
		{ "UserPanel.file_not_zip","The file {0} does not seem to specify a ZIP archive. Sure to save under this name?"},
		{ "UserPanel.saving_failed","Saving file {0} failed - {1}" },
		{ "UserPanel.loading_failed","Opening file {0} failed - {1}" },
		{ "UserPanel.saving_title","Input/Output error" },
		{ "UserPanel.unknown_entry","The entry {0} in the ZIP archive is not\nreflected in the exercise and remains ignored" },
		{ "UserPanel.communication_failure","Communication Error" },
		{ "UserPanel.http_status","HTTP status code {0}" },
		{ "UserPanel.exception","Unexpected Internal Exception" },
		{ "UserPanel.please_wait","Please Wait..." },
		{ "UserPanel.sending","Sending solution..." },
		{ "UserPanel.computing","Computing and awaiting result..." },
		{ "UserPanel.loading","Requesting template..." },
		{ "UserPanel.save_all","Save as ZIP including source template" },
		{ "UnitTabPane.default_unit_name","Source" },
		{ "UnitTabPane.default_numbered_unit_name","Source {0}" },
		{ "UnitTabPane.EditItems", "Edit Project"},
		{ "PlotterPanel.extract","Pull Out"},
		{ "PlotterPanel.pullin","Close Plotter Window"},
		{ "PlotterPanel.window_title","Plotter Window" },
		{ "PlotterPanel.save","Save Graphics" },
		{ "PlotterPanel.gridplot","2D Grid Plot" },
		{ "PlotterPanel.box","Boxed 3D Plot" },
		{ "PlotterPanel.interpolated","Interpolated 3D Plot" },
		{ "PlotterPanel.saving_failed","Saving graphics into {0} failed - {1}" },
		{ "PlotterPanel.gfx_type", "Image Format : " },
		{ "PlotterPanel.unknown_format","Unknown or unsupported graphics format \"{0}\"" },
		{ "PlotterPanel.gfx_by_annex","by extension" },
		{ "SolutionSender.timeout", "Timeout while waiting for the result. Computation too complex?" },
		{ "SolutionSender.still_running", "Internal Error - Solution still being send out" },
		{ "ExerciseLoader.still_running", "Internal Error - Exercise still being loaded" },
		{ "RestPrimitives.unknown_host", "Cannot reach the host {0} - is the network down?" },
		{ "RestPrimitives.service_unavailable", "The ViPLab infrastructure is currently experiencing a downtime\nfor maintenance. Please wait for at least a minute and then\ntry again. Sorry!" },
		{ "LinePlot.Reset","Reset" },
		{ "LinePlot.NextPlotFrame","Next Plot" },
		{ "LinePlot.PreviousPlotFrame","Previous Plot" },
		{ "LinePlot.FirstPlotFrame","First Plot" },
		{ "LinePlot.LastPlotFrame","Last Plot" },
		{ "LinePlot.PlayPlotFrame","Continuous Play" },
		{ "LinePlot.ResetView","Reset View" },
		{ "GotoFrame.title", "Jump to Line..." },
		{ "GotoFrame.goto", "O.K." },
		{ "ImageTypeFilter.description", "Image Files" }, 
		{ "OutputMenu.close","Close Output View"},
		{ "PopupMenu.undo","Undo" },
		{ "PopupMenu.redo","Redo" },
		{ "PopupMenu.cut","Cut" },
		{ "PopupMenu.copy","Copy" },
		{ "PopupMenu.paste","Paste" },
		{ "PopupMenu.goto","Jump to Line..." },
		{ "PopupMenu.lines","Line Numbers" },
		{ "TimeControl.first", "|<" },
		{ "TimeControl.last", ">|" },
		{ "TimeControl.prev", "<<" },
		{ "TimeControl.next", ">>" },
		{ "TimeControl.play", ">"},
		{ "TimeControl.time", "Time:{0}" },
		{ "ErrorRequester.ErrorTitle", "Error" },
		{ "ErrorRequester.WarningTitle", "Warning" },
		{ "ErrorRequester.GenericErrorMsg", "Execution Error" },
		{ "ErrorRequester.GenericWarningMsg", "Execution Warning" },
		{ "ErrorRequester.output","Message : " },
		{ "ErrorRequester.jumpto","Jump to Error" },
		{ "ErrorRequester.dismiss","Dismiss" },
		{ "IliasApplet.SaveResult","Submit Your Solution to Ilias" },
		{ "IliasApplet.SavedMsg","Your excercise solution has been submitted" },
		{ "IliasApplet.SavedTitle","Submitting Results" },
		{ "IliasApplet.SavedMsgFailed","Submitting solution FAILED" },
		{ "IliasApplet.SavedFailedTitle", "Failure" },
		{ "ZIPFilter.description", "ZIP Files" }
	};

	/**
	 * ListResourceBundle calls this to obtain the pairs it searches; it hands back the shared
	 * static table instead of building a new array on each call.
	 */
	@Override
	public Object[][] getContents() {
		return contents;
	}
}
