/*
 * Checks that each language wizard's buildConfig output is read back unchanged by setConfig, and
 * what each wizard writes with no config. sample builds the tab pane from the stored sample
 * exercise. reload writes a config with one wizard, loads it into another and writes it again, so
 * every setting must survive the round trip. Other tests check tab name fixing, and DumuxWizard's
 * effect on the active unit and its changed flag.
 */
package cyteVo.wizards;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import cyteVo.gui.EditableUnitTabPane;
import cyteVo.gui.LanguageSelector;
import cyteVo.gui.SolutionSwitcher;
import galdeNor.ViPUndoManager;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.net.Exercise;
import galdeNor.net.TranslationUnit;

/** The wizards' configs: what buildConfig writes is what setConfig reads back, and the defaults. */
class WizardConfigTest {

	/** The units of the sample exercise: greet.h (header) and main.c with three elements. */
	static EditableUnitTabPane sample() throws Exception {
		// The undo manager gets two buttons that are never shown, and events go to an empty
		// listener.
		EditableUnitTabPane units = new EditableUnitTabPane(new SolutionSwitcher(),
				new ViPUndoManager(new JButton(), new JButton()), e -> { }, true);
		// Each translation unit of the exercise becomes a tab, in the exercise's order.
		for (TranslationUnit u : new Exercise(new JSONObject(Files.readString(Path.of("stubs/ecs-data/exercises/1.json"))), "1"))
			units.addUnit(u);
		return units;
	}

	static JSONObject reload(LanguageWizard from, LanguageWizard to, EditableUnitTabPane units) throws Exception {
		JSONObject config = from.buildConfig(units);
		to.setConfig(config);
		// The returned config comes from the second wizard, so anything not read back by setConfig
		// is lost.
		return to.buildConfig(units);
	}

	@Test
	void cConfigCarriesGuiSettingsAndUnitLayout() throws Exception {
		EditableUnitTabPane units = sample();
		CWizard saved = new CWizard();
		saved.setConfig(new JSONObject("{\"C\":{\"checking\":{\"forbiddenCalls\":\"system fork\"},"
				+ "\"compiling\":{\"flags\":\"-O2\"},\"linking\":{\"flags\":\"-lgmp\"},\"running\":{\"timelimitInSeconds\":60}}}"));
		JSONObject c = reload(saved, new CWizard(), units).getJSONObject("C");
		// The saved forbidden calls come back sorted: "system fork" becomes "fork system".
		assertEquals("fork system", c.getJSONObject("checking").getString("forbiddenCalls"));
		assertEquals("[\"greet\"]", c.getJSONObject("checking").getJSONArray("sources").toString());
		assertTrue(new JSONObject("{\"compiler\":\"gcc\",\"sources\":[\"main.c\"],\"flags\":\"-O2\"}").similar(c.getJSONObject("compiling")));
		assertEquals("-lgmp", c.getJSONObject("linking").getString("flags"));
		assertEquals(60, c.getJSONObject("running").getInt("timelimitInSeconds"));
		// greet.h merges its header element; main.c merges preambel1, greet and epilog1 in that
		// order.
		assertEquals("[{\"sources\":[\"header\"],\"mergeID\":\"greet.h\"},{\"sources\":[\"preambel1\",\"greet\",\"epilog1\"],\"mergeID\":\"main.c\"}]",
				c.getJSONArray("merging").toString());
		assertEquals("header", saved.buildPropertiesMap(units).getJSONObject("greet.h").getString("tabType"));

		// without a config (a new template) the GUI's defaults and the default forbidden calls
		saved.setConfig(null);
		c = saved.buildConfig(units).getJSONObject("C");
		assertEquals("atof atoi atol atoll atoq bcmp bcopy bzero chmod chown dup execl execle execlp execv execve execvp fexecve fork gets lchown system unlink",
				c.getJSONObject("checking").getString("forbiddenCalls"));
		assertEquals("-Wall -ansi -pedantic", c.getJSONObject("compiling").getString("flags"));
		assertEquals(20, c.getJSONObject("running").getInt("timelimitInSeconds"));
	}

	@Test
	void cppConfigCarriesFlagsWithoutChecking() throws Exception {
		CPPWizard saved = new CPPWizard();
		saved.setConfig(new JSONObject("{\"C++\":{\"compiling\":{\"flags\":\"-std=c++17\"},\"linking\":{\"flags\":\"\"},\"running\":{\"timelimitInSeconds\":30}}}"));
		JSONObject c = reload(saved, new CPPWizard(), sample()).getJSONObject("C++");
		assertEquals("g++", c.getJSONObject("compiling").getString("compiler"));
		assertEquals("-std=c++17", c.getJSONObject("compiling").getString("flags"));
		assertEquals("", c.getJSONObject("linking").getString("flags"));
		assertEquals(30, c.getJSONObject("running").getInt("timelimitInSeconds"));
		// The C++ config has no checking section at all.
		assertFalse(c.has("checking"));
		saved.setConfig(new JSONObject("{\"C\":{}}"));
		// A config keyed "C" holds nothing for C++, so the C++ GUI keeps its default linker flags.
		assertEquals("-lm", saved.buildGUI().getLinkerFlags());
	}

	@Test
	void matlabAndOctaveKeepSavedAllowedCalls() throws Exception {
		EditableUnitTabPane units = sample();
		for (LanguageWizard w : new LanguageWizard[] {new MatlabWizard(), new OctaveWizard()}) {
			String key = w.LanguageName();
			// Each wizard reads only the section under its own LanguageName.
			w.setConfig(new JSONObject().put(key, new JSONObject("{\"checking\":{\"allowedCalls\":\"disp zeros\"}}")));
			assertEquals("disp zeros", w.buildConfig(units).getJSONObject(key).getJSONObject("checking").getString("allowedCalls"));
			w.setConfig(null);
			assertTrue(w.buildConfig(units).getJSONObject(key).getJSONObject("checking").getString("allowedCalls").startsWith("abs accumarray acos "));
		}
	}

	@Test
	void cAndCppNameUnitsByExtension() throws Exception {
		CWizard c = new CWizard();
		CPPWizard cpp = new CPPWizard();
		// A wrong extension is replaced by .c, or .h when the unit is a header; an empty base name
		// becomes "source".
		assertEquals("main.c", c.fixTabName("main.java", false));
		assertEquals("util.h", c.fixTabName("util", true));
		assertEquals("source.cpp", cpp.fixTabName(".txt", false));
		assertEquals("main.cpp", cpp.fixTabName("main.cpp", false));
		assertTrue(c.guessIfHeader("util.h"));
		assertFalse(cpp.guessIfHeader("main.cpp"));
		// An extension from another language is not guessed at; guessIfHeader throws
		// JSONException.
		assertThrows(JSONException.class, () -> c.guessIfHeader("main.cpp"));
	}

	@Test
	void dumuxTurnsTheActiveUnitIntoDataAndNotesTheStderrBox() throws Exception {
		EditableUnitTabPane units = sample();
		LanguageSelector dumux = new LanguageSelector(false);
		dumux.setLanguage("DuMux");
		units.enableControlPane(dumux);
		// Selecting DumuxWizard's language in the control pane turns the active unit into a data
		// item.
		assertEquals(VerticalMultiSplit.DATA, units.getActiveUnit().getTabType());

		DumuxWizard w = new DumuxWizard();
		// The changed flag is cleared first, so only the checkbox clicks can set it.
		w.resetChangedFlag();
		for (java.awt.Component c : w.buildGUI().getComponents())
			if (c instanceof JCheckBox) ((JCheckBox) c).doClick();
		assertTrue(w.isConfigurationChanged());
	}
}
