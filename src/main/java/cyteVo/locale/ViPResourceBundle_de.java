/*
 * Supplies the German texts for keys of the default bundle. When the language of the JVM default
 * locale is German, getBundle in Locale picks this class by the _de suffix on the base name and
 * links the default bundle as its parent. A key absent here is then still answered in English, and
 * only a key missing from both bundles raises MissingResourceException. Each placeholder here
 * keeps the same number as in the matching default entry, so callers pass the same arguments in
 * the same order whichever language is active.
 */
package cyteVo.locale;

import java.util.ListResourceBundle;

/**
 * The class name must be exactly the base name plus _de, and the class must stay public with a
 * no-argument constructor, because the default ResourceBundle.Control builds candidate names from
 * the locale and instantiates them reflectively. For a default locale of de_DE it tries
 * ViPResourceBundle_de_DE first, then this class, then the base class.
 */
public class ViPResourceBundle_de extends ListResourceBundle {

    /**
     * Returns the static array itself, and only its rows are this bundle's own keys. handleKeySet
     * covers only these rows, while getKeys also enumerates the parent's keys. A lookup of any
     * other key continues in the parent bundle instead of failing here.
     */
    @Override
	public Object[][] getContents() {
        return contents;
    }

    /**
     * The values contain non-ASCII characters such as umlauts and guillemets, so the compiler must
     * read the source in its actual encoding or the texts will appear garbled. Word order may
     * differ from the English text as long as the placeholder numbers stay the same, since
     * MessageFormat places each argument by its number. Example: TeacherPanel.confirm_delete with
     * "Übung 1" yields "Sind Sie sicher und wollen Sie wirklich Übung 1 entfernen?", a line break,
     * and then the warning sentence.
     */
    static final Object[][] contents = {
        {"SourceSelector.Production", "Produktions-System"},
        {"SourceSelector.Development", "Entwicklungs-System"},
		{"SourceSelector.new_exercise", "<Neue Vorlage>"},
		{"SourceSelector.refresh_tooltip", "Vorlagen neu laden"},
		{"ListLoader.already_loading", "Interner Fehler - Vorlagenliste wird bereits geladen"},

		{"TeacherPanel.communication_failure","Fehler in der Kommunikation mit dem Server"},
		{"TeacherPanel.http_status","HTTP Statuscode {0}"},
		{"TeacherPanel.exception","Unerwarteter Interner Fehler"},
		{"TeacherPanel.default_title","<Bitte hier Titel eingeben>"},
		{"TeacherPanel.title","Titel:"},
		{"TeacherPanel.default_description","<Bitte hier Beschreibung eingeben>"},
		{"TeacherPanel.description","Beschreibung:"},
		{"TeacherPanel.linkname","Dargestellter Link:"},
		{"TeacherPanel.linktarget","Link URL:"},
		{"TeacherPanel.default_linkname", "<Bitte hier einen Text für den Link einfügen>"},
		{"TeacherPanel.default_linktarget", "<Bitte hier eine URL eingeben>"},
		{"TeacherPanel.department","Institut:"},
		{"TeacherPanel.default_department","<ID>"},
		{"TeacherPanel.default_unitname","Quellcode"},
		{"TeacherPanel.default_unitname_n","Quellcode_{0}"},
		{"TeacherPanel.compute","Berechnung starten"},
		{"TeacherPanel.delete","Vorlage löschen"},
		{"TeacherPanel.test","Vorlage zum Testen hochladen"},
		{"TeacherPanel.upload","Finale Version hochladen"},
		{"TeacherPanel.chain","Sprachauswahl:"},
		{"TeacherPanel.confirm_delete","Sind Sie sicher und wollen Sie wirklich {0} entfernen?\nAchtung: Alle hiervon abhängenden Pakete werden dadurch unbrauchbar."},
		{"TeacherPanel.confirm_delete_title","Diese Vorlage löschen?"},
		{"TeacherPanel.incomplete_exercise","Vorlage unvollständig"},
		{"TeacherPanel.no_title_or_description","Bitte geben Sie einen vollständigen Titel und eine Beschreibung ein"},
		{"TeacherPanel.no_department","Bitte geben Sie ein Institutskürzel an"},
		{"TeacherPanel.no_elements","Bitte erzeugen Sie mindestens ein Element"},
		{"TeacherPanel.upload_to_production","Bitte laden Sie die Vorlage auf den Produktionsserver"},
		{"TeacherPanel.not_uploaded","Vorlage noch nicht hochgeladen"},
		{"TeacherPanel.configure","Konfiguration"},
		{"TeacherPanel.config_gui","Konfiguration der Vorlage"},
		{"TeacherPanel.persistent","Auf dem Server belassen"},
		{"TeacherPanel.delete_element","Wollen Sie dieses Element wirklich löschen?"},
		{"TeacherPanel.delete_element_title","Element löschen?"},
		{"TeacherPanel.confirm_template_change","Achtung - die Vorlage wurde geändert!"},
		{"TeacherPanel.confirm_delete_template",
				"Die momentane Vorlage wurde geändert - wollen Sie die Änderungen\n" +
				"neu hochladen und die alte Version vom Testsystem entfernen?"},
		{"TeacherPanel.confirm_move_to_devel",
				"Die momentane Vorlage wurde geändert - wollen Sie die geänderte\n" +
				"Vorlage auf das Testsystem hochladen und auf dieses System wechseln?\n" +
				"(Die orginale Vorlage bleibt auf dem Produktionssystem erhalten,\n" +
				"es sei denn, Sie löschen Sie manuell.)\n"},
		{"TeacherPanel.duplicate_unit_name","Es gibt bereits eine Übersetzungseinheit namens\n{0}. Bitte wählen Sie einen anderen Namen."},
		{"TeacherPanel.duplicate_unit_title","Namenskonflikt"},

		{"TabPopupMenu.DeleteItem","Dieses Element entfernen"},
		{"TabPopupMenu.AddSource","Quellcode hinzufügen"},
		{"TabPopupMenu.AddHeader","Header hinzufügen"},
		{"TabPopupMenu.AddData","Daten hinzufügen"},

		{"EditableUnitTabPane.default_unitname_n","Quellcode_{0}"},
		{"EditableUnitTabPane.exercise","Code für die Übungsaufgabe"},
		{"EditableUnitTabPane.evaluation","Code für die automatische Korrektur"},

		{"ScormButton.ToolTip","SCORM Paket erstellen"},
		{"ScormBuilder.file_exists","Die Datei {0} existiert bereits. Soll sie wirklich überschrieben werden?"},
		{"ScormBuilder.building_failed", "Erzeugen von {0} fehlgeschlagen - {1}"},
		{"ScormBuilder.saving_title", "Erstellung des SCORM Pakets fehlgeschlagen - Ein/Ausgabe-Fehler"},

		{"SourceTypeSelector.editable","edierbarer Code"},
		{"SourceTypeSelector.constant","konstanter Code"},
		{"SourceTypeSelector.invisible","unsichtbarer Code"},
		{"SourceTypeSelector.evaluator","Bewertungsfunktion"},
		{"SourceTypeSelector.add","Element hier hinzufügen"},
		{"SourceTypeSelector.addabove","Element hierüber hinzufügen"},
		{"SourceTypeSelector.remove", "Dieses Element entfernen"},
		{"SourceTypeSelector.addEval","Korrekturcode hinzufügen"},
		{"SourceTypeSelector.remEval","Korrekturcode entfernen"},
		
		{"LanguageSelector.MatLab", "Matlab"},
		{"LanguageSelector.noMatLab", "Matlab <nicht verfügbar>"},
		{"LanguageSelector.C", "C"},
		{"LanguageSelector.Dumux", "DuMuX"},
		{"LanguageSelector.Octave", "GNU Octave"},
		{"LanguageSelector.C++", "C++"},
		{"LanguageSelector.Java", "Java"},
		{"LanguageSelector.Data", "Data"},
		
		{"SolutionSwitcher.ShowExercise","Aufgabe anzeigen"},
		{"SolutionSwitcher.ShowBoth","Beide anzeigen"},
		{"SolutionSwitcher.ShowEvaluation","Bewertungscode anzeigen"},

		{"ExerciseUpload.is_running","Interner Fehler - Ein Prozess zum Hochladen einer Vorlage ist bereits im Gange"},

		{"MatLabGUI.full_list","Alle verfügbaren Funktionen"},
		{"MatLabGUI.allowed_list","Alle erlaubten Funktionen"},
		{"MatLabGUI.add","» Hinzufügen »"},
		{"MatLabGUI.remove","« Entfernen «"},
		{"MatLabGUI.remove_all","« Alle Löschen «"},
		{"MatLabGUI.reset","Zurücksetzen auf Vorgaben"},
		{"MatLabGUI.ok","OK"},
		{"MatLabGUI.search","Suche:"},
		
		{"MatlabGUI.runningtime","Maximale Laufzeit:"},
		{"MatlabGUI.seconds","Sekunden"},
		{"MatlabGUI.time_title","Einstellung der Laufzeit"},

		{"OctaveGUI.full_list","Alle verfügbaren Funktionen"},
		{"OctaveGUI.allowed_list","Alle erlaubten Funktionen"},
		{"OctaveGUI.add","» Hinzufügen »"},
		{"OctaveGUI.remove","« Entfernen «"},
		{"OctaveGUI.remove_all","« Alle Löschen «"},
		{"OctaveGUI.reset","Zurücksetzen auf Vorgaben"},
		{"OctaveGUI.ok","OK"},
		{"OctaveGUI.search","Suche:"},
		
		{"OctaveGUI.runningtime","Maximale Laufzeit:"},
		{"OctaveGUI.seconds","Sekunden"},
		{"OctaveGUI.time_title","Einstellung der Laufzeit"},
		
		{"CGUI.full_list","C Funktionen (Auswahl)"},
		{"CGUI.forbidden_list","Verbotene Funktionen"},
		{"CGUI.add","» Hinzufügen »"},
		{"CGUI.remove","« Entfernen «"},
		{"CGUI.reset","Zurücksetzen auf Vorgaben"},
		{"CGUI.ok","OK"},
		{"CGUI.addCustom","weitere Funktion verbieten:"},
		{"CGUI.compiler_flags","Compiler Flags:"},
		{"CGUI.linker_flags","Linker Flags:"},
		{"CGUI.filter_title","Funktionsfilterung"},
		{"CGUI.flags_title","Compiler und Linker"},
		{"CGUI.search","Suche:"},
		
		{"CGUI.runningtime","Maximale Laufzeit:"},
		{"CGUI.seconds","Sekunden"},
		{"CGUI.time_title","Einstellung der Laufzeit"},
		
		{"CPPGUI.reset","Reset to Defaults"},
		{"CPPGUI.ok","OK"},
		{"CPPGUI.compiler_flags","Compiler Flags:"},
		{"CPPGUI.linker_flags","Linker Flags:"},
		{"CPPGUI.flags_title","Compiler and Linker"},
		
		{"CPPGUI.runningtime","Maximale Laufzeit:"},
		{"CPPGUI.seconds","Sekunden"},
		{"CPPGUI.time_title","Einstellung der Laufzeit"},
		
		{"DumuxGUI.executable","Auszuführendes DuMuX Programm:"},
		{"DumuxGUI.monitorstderr","Ausgaben überwachen"},
		{"DumuxGUI.reset","Zurücksetzen auf Vorgaben"},
		{"DumuxGUI.ok","OK"},
		{"DumuxGUI.runningtime","Maximale Laufzeit:"},
		{"DumuxGUI.seconds","Sekunden"},
		{"DumuxGUI.time_title","Einstellung der Laufzeit"},
		
		{"JavaGUI.full_list","Java Methoden (Auswahl)"},
		{"JavaGUI.forbidden_list","Verbotene Methoden"},
		{"JavaGUI.add","» Hinzufügen »"},
		{"JavaGUI.remove","« Entfernen «"},
		{"JavaGUI.reset","Zurücksetzen auf Vorgaben"},
		{"JavaGUI.ok","OK"},
		{"JavaGUI.addCustom","Weitere Methoden verbieten:"},
		{"JavaGUI.compiler_flags","Compiler Flags:"},
		{"JavaGUI.filter_title","Methodenfilter"},
		{"JavaGUI.flags_title","Compiler"},
		{"JavaGUI.search","Suche:"},
		
		{"JavaGUI.runningtime","Maximale Laufzeit:"},
		{"JavaGUI.seconds","Sekunden"},
		{"JavaGUI.time_title","Einstellung der Laufzeit"},

    };
}
