/*
 * Supplies the default texts, here in English, for the bundle base name that Locale loads. It
 * answers when the default locale has no matching suffixed class, and a suffixed class such as the
 * German one falls back to it as parent for keys it lacks. Each entry maps a key to its text, and
 * each key is a component prefix, a dot and a name. Values with {0} or {1} are MessageFormat
 * patterns whose braces are filled only when the value is read through Locale's formatting
 * lookups. Read through the plain lookup, the braces stay in the text.
 */
package cyteVo.locale;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by its fully qualified name, which must equal the base
 * name passed in Locale, and creates it through its public no-argument constructor. If the class
 * is renamed, moved or made non-public so that no bundle is found, getBundle throws
 * MissingResourceException, and that happens while Locale's static field is being initialized.
 */
public class ViPResourceBundle extends ListResourceBundle {

    /**
     * Returns the static array itself, not a copy, and ListResourceBundle answers every lookup
     * from its rows. A key that is absent here and in any more specific bundle reaches Locale as a
     * MissingResourceException. Keys are matched exactly, including case, so callers must spell
     * the prefix as written here: MatlabGUI for the running-time rows and MatLabGUI for the
     * function lists.
     */
    @Override
	public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is {key, value}, and every value is a String because Locale reads them with
     * getString, which throws ClassCastException for any other type. Literals joined with + form
     * one value, with \n as an embedded line break. In a formatting lookup a lone apostrophe
     * starts quoted text, so a literal apostrophe must be doubled. Example:
     * ScormBuilder.building_failed with "pkg.zip" and "disk full" yields "Creating pkg.zip failed
     * - disk full". Given only one argument, the {1} is printed as written.
     */
    static final Object[][] contents = {
        {"SourceSelector.Production", "Production System"},
        {"SourceSelector.Development", "Development System"},
		{"SourceSelector.new_exercise", "<New Template>"},
		{"SourceSelector.refresh_tooltip", "Refresh template list"},
		{"ListLoader.already_loading", "Internal Error - template list is already loading"},

		{"TeacherPanel.communication_failure","Communication Error"},
		{"TeacherPanel.http_status","HTTP status code {0}"},
		{"TeacherPanel.exception","Unexpected Internal Exception"},
		{"TeacherPanel.default_title","<Enter Title here>"},
		{"TeacherPanel.title","Title:"},
		{"TeacherPanel.default_description","<Enter Description here>"},
		{"TeacherPanel.description","Description:"},
		{"TeacherPanel.department","Department:"},
		{"TeacherPanel.default_department","<ID>"},
		{"TeacherPanel.default_unitname","Source"},
		{"TeacherPanel.default_unitname_n","Source_{0}"},
		{"TeacherPanel.compute","Start Computation"},
		{"TeacherPanel.test","Upload template for testing"},
		{"TeacherPanel.upload","Upload final template"},
		{"TeacherPanel.delete","Delete template"},
		{"TeacherPanel.linkname","Displayed link:"},
		{"TeacherPanel.linktarget","Link target URL:"},
		{"TeacherPanel.default_linkname", "<Enter a Link Description here>"},
		{"TeacherPanel.default_linktarget", "<Enter a URL here>"},
		{"TeacherPanel.confirm_delete","Are you sure you want to remove {0}?\nWarning: This will render all packages depending on this exercise useless."},
		{"TeacherPanel.confirm_delete_title","Delete this template?"},
		{"TeacherPanel.chain","Computation Chain:"},
		{"TeacherPanel.incomplete_exercise","Template definition is incomplete"},
		{"TeacherPanel.no_title_or_description","Please enter a valid title and description"},
		{"TeacherPanel.no_department","Please provide a department information"},
		{"TeacherPanel.no_elements","Please provide at least one source element"},
		{"TeacherPanel.upload_to_production","Please upload the template to the production server first"},
		{"TeacherPanel.not_uploaded","Template not on production server"},
		{"TeacherPanel.configure","Configuration"},
		{"TeacherPanel.config_gui","Detailed Template Configuration"},
		{"TeacherPanel.persistent","Persistent"},
		{"TeacherPanel.delete_element","Do you really want to delete this element?"},
		{"TeacherPanel.delete_element_title","Delete element?"},
		{"TeacherPanel.confirm_template_change","Warning - the template has changed!"},
		{"TeacherPanel.confirm_delete_template",
				"The current template has changed - do you want to proceed to\n" +
				"upload the changes and delete the old template from the\n" +
				"development system?"},
		{"TeacherPanel.confirm_move_to_devel",
				"The current template has changed - do you want to upload\n" +
				"the modified template to the development system and change\n" +
				"to this system?\n" +
				"(The unmodified template remains available on\n" +
				"the production system, unless you delete it\n" +
				"explicitly.)"},
		{"TeacherPanel.duplicate_unit_name","The translation unit {0} already exists,\nplease pick another name."},
		{"TeacherPanel.duplicate_unit_title","Duplicate Translation Unit"},

		{"TabPopupMenu.DeleteItem","Remove this Translation Unit"},
		{"TabPopupMenu.AddSource","Add Source Code Unit"},
		{"TabPopupMenu.AddHeader","Add Header Unit"},
		{"TabPopupMenu.AddData","Add Data Item"},

		{"EditableUnitTabPane.default_unitname_n","Source_{0}"},
		{"EditableUnitTabPane.exercise","Exercise/Student Code"},
		{"EditableUnitTabPane.evaluation","Evaluation Code"},

		{"ScormButton.ToolTip","Build a SCORM package"},
		{"ScormBuilder.file_exists","The file {0} already exists. Sure to overwrite it?"},
		{"ScormBuilder.building_failed", "Creating {0} failed - {1}"},
		{"ScormBuilder.saving_title", "Cannot create SCORM package - Input/Output error"},
		
		{"SourceTypeSelector.editable","editable source"},
		{"SourceTypeSelector.constant","constant source"},
		{"SourceTypeSelector.invisible","invisible source"},
		{"SourceTypeSelector.evaluator","automatic assessment"},
		{"SourceTypeSelector.add","Add Element Here"},
		{"SourceTypeSelector.addabove","Add Element Above"},
		{"SourceTypeSelector.remove", "Remove This Element"},
		{"SourceTypeSelector.addEval","Add Evaluation Code"},
		{"SourceTypeSelector.remEval","Remove Evaluation Code"},
		
		{"LanguageSelector.MatLab", "Matlab"},
		{"LanguageSelector.noMatLab", "Matlab <disabled>"},
		{"LanguageSelector.C", "C"},
		{"LanguageSelector.Dumux", "DuMuX"},
		{"LanguageSelector.Octave", "GNU Octave"},
		{"LanguageSelector.C++", "C++"},
		{"LanguageSelector.Java", "Java"},
		{"LanguageSelector.Data", "Data"},
		
		{"SolutionSwitcher.ShowExercise","View Exercise"},
		{"SolutionSwitcher.ShowBoth","View Both"},
		{"SolutionSwitcher.ShowEvaluation","View Evaluation"},

		{"ExerciseUpload.is_running","Internal Error - template upload is already in progress"},
		
		{"MatLabGUI.full_list", "List of all Functions"},
		{"MatLabGUI.allowed_list", "List of all Allowed Functions"},
		{"MatLabGUI.add","» Add »"},
		{"MatLabGUI.remove","« Remove «"},
		{"MatLabGUI.remove_all","« Remove All «"},
		{"MatLabGUI.reset","Reset to Defaults"},
		{"MatLabGUI.ok","OK"},
		{"MatLabGUI.search","Search:"},
		
		{"MatlabGUI.runningtime","Maximum Running Time:"},
		{"MatlabGUI.seconds","seconds"},
		{"MatlabGUI.time_title","Limiting the Running Time"},
		
		{"OctaveGUI.full_list", "List of all Functions"},
		{"OctaveGUI.allowed_list", "List of all Allowed Functions"},
		{"OctaveGUI.add","» Add »"},
		{"OctaveGUI.remove","« Remove «"},
		{"OctaveGUI.remove_all","« Remove All «"},
		{"OctaveGUI.reset","Reset to Defaults"},
		{"OctaveGUI.ok","OK"},
		{"OctaveGUI.search","Search:"},
		
		{"OctaveGUI.runningtime","Maximum Running Time:"},
		{"OctaveGUI.seconds","seconds"},
		{"OctaveGUI.time_title","Limiting the Running Time"},
		
		{"CGUI.full_list","C Functions (Selection)"},
		{"CGUI.forbidden_list","Forbidden Functions"},
		{"CGUI.add","» Add »"},
		{"CGUI.remove","« Remove «"},
		{"CGUI.reset","Reset to Defaults"},
		{"CGUI.ok","OK"},
		{"CGUI.addCustom","Forbid Additional Function:"},
		{"CGUI.compiler_flags","Compiler Flags:"},
		{"CGUI.linker_flags","Linker Flags:"},
		{"CGUI.filter_title","Function Filter"},
		{"CGUI.flags_title","Compiler and Linker"},
		{"CGUI.search","Search:"},
		
		{"CGUI.runningtime","Maximum Running Time:"},
		{"CGUI.seconds","seconds"},
		{"CGUI.time_title","Limiting the Running Time"},
		
		{"CPPGUI.reset","Reset to Defaults"},
		{"CPPGUI.ok","OK"},
		{"CPPGUI.compiler_flags","Compiler Flags:"},
		{"CPPGUI.linker_flags","Linker Flags:"},
		{"CPPGUI.flags_title","Compiler and Linker"},
		
		{"CPPGUI.runningtime","Maximum Running Time:"},
		{"CPPGUI.seconds","seconds"},
		{"CPPGUI.time_title","Limiting the Running Time"},
		
		{"DumuxGUI.executable","DuMuX Executable to Run:"},
		{"DumuxGUI.monitorstderr","Monitor Outputs"},
		{"DumuxGUI.reset","Reset to Defaults"},
		{"DumuxGUI.ok","OK"},
		{"DumuxGUI.runningtime","Maximum Running Time:"},
		{"DumuxGUI.seconds","seconds"},
		{"DumuxGUI.time_title","Limiting the Running Time"},
		
		{"JavaGUI.full_list","Java Methods (Selection)"},
		{"JavaGUI.forbidden_list","Forbidden Methods"},
		{"JavaGUI.add","» Add »"},
		{"JavaGUI.remove","« Remove «"},
		{"JavaGUI.reset","Reset to Defaults"},
		{"JavaGUI.ok","OK"},
		{"JavaGUI.addCustom","Forbid Additional Methods:"},
		{"JavaGUI.compiler_flags","Compiler Flags:"},
		{"JavaGUI.filter_title","Method Filter"},
		{"JavaGUI.flags_title","Compiler"},
		{"JavaGUI.search","Search:"},
		
		{"JavaGUI.runningtime","Maximum Running Time:"},
		{"JavaGUI.seconds","seconds"},
		{"JavaGUI.time_title","Limiting the Running Time"},
		
    };
}
