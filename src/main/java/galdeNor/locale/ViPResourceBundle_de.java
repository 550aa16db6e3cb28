/*
 * Holds the German translations for the same keys as ViPResourceBundle, so that
 * ResourceBundle.getBundle in Locale picks this table when the default Java locale's language is
 * German, for example de or de_DE. The runtime sets the base ViPResourceBundle as this bundle's
 * parent, so a key missing here is answered with the English text instead of failing. Only a key
 * missing from both makes Locale print a stack trace and show the key itself. Placeholder numbers
 * must match the English entry, because callers pass the same arguments whatever language is
 * selected.
 */
package galdeNor.locale;

import java.util.ListResourceBundle;

/**
 * The "_de" suffix on the base name is what ties this class to German locales. Renaming it, or
 * moving it out of package galdeNor.locale, would silently drop German users back to the English
 * table.
 */
public class ViPResourceBundle_de extends ListResourceBundle{

  static final Object[][] contents = {
      { "Applet.closefull","Hier anklicken um zum Browser zur\u00fcckzukehren"},
      { "ToolBar.open","lokale Datei \u00f6ffnen und einf\u00fcgen"},
      { "ToolBar.save","Quellcode in ZIP als lokale Kopie speichern"},
      { "ToolBar.undo","letzte \u00c4nderung zur\u00fccknehmen"},
      { "ToolBar.redo","letzte \u00c4nderung wiederherstellen"},
      { "ToolBar.lines","Zeilennummern ein/ausschalten"},
      { "ToolBar.cut","Auswahl ausschneiden"},
      { "ToolBar.copy","Auswahl kopieren"},
      { "ToolBar.paste","Zwischenablage einf\u00fcgen"},
      { "ToolBar.print","Quellcode drucken"},
      { "ToolBar.fullscreen","Applet auf Bildschirm erweitern"},
      { "UserPanel.compute","Berechnung starten"},
      { "UserPanel.save","Ergebnisse abspeichern"},
      { "UserPanel.file_exists","Die Datei {0} existiert bereits. Soll sie wirklich \u00fcberschrieben werden?"},
      {"UserPanel.file_not_zip","Der Dateiname {0} scheint kein ZIP-Archiv zu sein. Wirklich unter diesem Namen speichern?"},
      {"UserPanel.saving_failed","Abspeichern von {0} fehlgeschlagen - {1}"},
      {"UserPanel.loading_failed","\u00d6ffnen von {0} fehlgeschlagen - {1}"},
      { "UserPanel.saving_title","Ein/Ausgabe-Fehler" },
      { "UserPanel.unknown_entry","Der Eintrag {0} im ZIP-Archiv ist in der\n\u00dcbung nicht vorhanden und wird ignoriert." },
      { "UserPanel.communication_failure","Fehler in der Kommunikation mit dem Server" },
      { "UserPanel.http_status","HTTP Statuscode {0}" },
      { "UserPanel.exception","Unerwarteter Interner Fehler" },
      { "UserPanel.please_wait","Etwas Geduld bitte..." },
      { "UserPanel.sending","Code wird abgeschickt..." },
      { "UserPanel.computing","Berechnung l\u00e4uft..." },
      { "UserPanel.loading","Abfrage der Vorlage..." },
      {"UserPanel.save_all","Quelltext als ZIP inklusive Vorlage speichern"},
      { "UnitTabPane.default_unit_name","Quellcode" },
      { "UnitTabPane.default_numbered_unit_name","Quellcode {0}" },
      { "UnitTabPane.EditItems", "Projektquellen"},
      { "PlotterPanel.extract","Herausziehen"},
      { "PlotterPanel.pullin","Plot-Fenster schlie\u00dfen"},
      { "PlotterPanel.window_title","Plot-Fenster" },
      { "PlotterPanel.save","Graphik speichern" },
      { "PlotterPanel.gridplot","2D Gitterplot" },
      { "PlotterPanel.box","3D K\u00e4stchen" },
      { "PlotterPanel.interpolated","3D interpoliert" },
      { "PlotterPanel.saving_failed","Abspeichern der Graphik nach {0} fehlgeschlagen - {1}" },
      { "PlotterPanel.gfx_type", "Graphikformat : " },
      { "PlotterPanel.unknown_format","Unbekanntes oder nicht unterst\u00fctztes Graphikformat \"{0}\"" },
      { "PlotterPanel.gfx_by_annex","Nach Dateiendung" },
      { "SolutionSender.timeout", "Zeit\u00fcberschreitung beim Warten auf das Ergebnis.\nIst die Berechnung zu komplex?" },
      { "SolutionSender.still_running", "Interner Fehler - Berechnung wird bereits abgeschickt" },
      { "ExerciseLoader.still_running", "Interner Fehler - Aufgabe wird bereits eingeladen" },
      { "RestPrimitives.unknown_host", "Der Server {0} ist nicht erreichbar - ist das Netzwerk verf\u00fcgbar?" },
      { "RestPrimitives.service_unavailable", "ViPLab befindet sich im Augenblick in der Wartung, der Server\nist momentan nicht erreichbar. Bitte probieren Sie es in minimal\neiner Minute noch einmal. Wir bitten um Entschuldigung!" },
      { "LinePlot.Reset","Zur\u00fccksetzen" },
      { "LinePlot.NextPlotFrame","N\u00e4chster Plot" },
      { "LinePlot.PreviousPlotFrame","Vorheriger Plot" },
      { "LinePlot.FirstPlotFrame","Erster Plot" },
      { "LinePlot.LastPlotFrame","Letzter Plot" },
      { "LinePlot.PlayPlotFrame","Abspielen" },
      { "LinePlot.ResetView","Ansicht zur\u00fccksetzen" },
      { "GotoFrame.title", "Springe zu Zeile..." },
      { "GotoFrame.goto", "O.K." },
      { "ImageTypeFilter.description", "Bilddateien" }, 
      { "OutputMenu.close","Ausgabe-Ansicht schlie\u00dfen"},
      { "PopupMenu.undo","R\u00fcckg\u00e4ngig" },
      { "PopupMenu.redo","Wiederholen" },
      { "PopupMenu.cut","Ausschneiden" },
      { "PopupMenu.copy","Kopieren" },
      { "PopupMenu.paste","Einf\u00fcgen" },
      { "PopupMenu.goto","Springe zu Zeile..." },
      { "PopupMenu.lines","Zeilennummern" },
      { "TimeControl.first", "|<" },
      { "TimeControl.last", ">|" },
      { "TimeControl.prev", "<<" },
      { "TimeControl.next", ">>" },
      { "TimeControl.play", ">"},
      { "TimeControl.time", "Zeit:{0}" },
      { "ErrorRequester.ErrorTitle", "Fehler" },
      { "ErrorRequester.WarningTitle", "Warnung" },
      { "ErrorRequester.GenericErrorMsg", "Fehler bei der Ausf\u00fchrung" },
      { "ErrorRequester.GenericWarningMsg", "Warnung bei der Ausf\u00fchrung" },
      { "ErrorRequester.output","Ausgabe : " },
      { "ErrorRequester.jumpto","Zum Fehler Springen" },
      { "ErrorRequester.dismiss","Schlie\u00dfen" },
      { "IliasApplet.SaveResult","Ihre L\u00f6sung in Ilias abgeben" },
      { "IliasApplet.SavedMsg","Ihre L\u00f6sung wurde erfolgreich abgegeben" },
      { "IliasApplet.SavedTitle","Abgabe der L\u00f6sung" },
      { "IliasApplet.SavedMsgFailed","Abgabe der L\u00f6sung ist FEHLGESCHLAGEN" },
      { "IliasApplet.SavedFailedTitle", "Fehler bei der Abgabe" },
      { "ZIPFilter.description", "ZIP Archive" }
    };

  /**
   * As in the English bundle, ListResourceBundle calls this to read the pairs, and it returns the
   * static table directly.
   */
  @Override
  public Object[][] getContents() {
	  return contents;
  }
}
