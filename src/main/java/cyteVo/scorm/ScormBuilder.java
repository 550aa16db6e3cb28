package cyteVo.scorm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import galdeNor.net.Exercise;

import cyteVo.TeacherPanel;
import cyteVo.locale.Locale;

/**
 * Writes a SCORM 1.2 content package for an exercise on the production server: a ZIP with
 * imsmanifest.xml and a launch page that embeds the student applet. The package refers to the
 * exercise on the server and holds none of its content.
 */
public class ScormBuilder {

	private static final String LAUNCH_PAGE = "index.html";

	private Locale locale = new Locale();
	private JFileChooser chooser = new JFileChooser();
	private TeacherPanel parent;
	private String production;
	private String galdeNorPath;

	/**
	 * @param parent the parent of the dialogs
	 * @param production the production ECS base, which the student applet uses
	 * @param galdeNorPath where the student applet is served, the codebase of the launch page's applet
	 */
	public ScormBuilder(TeacherPanel parent, String production, String galdeNorPath) {
		this.parent = parent;
		this.production = production;
		this.galdeNorPath = galdeNorPath;
	}

	/**
	 * Asks where to save the package and writes it there. A file that exists is overwritten only
	 * after a yes; a failure to write is reported in a dialog.
	 */
	public void buildScorm(Exercise ex) {
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		File target = chooser.getSelectedFile();
		if (target.exists() && JOptionPane.showConfirmDialog(parent,
				locale.___2("ScormBuilder.file_exists", target.getName())) != JOptionPane.YES_OPTION)
			return;
		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(target))) {
			addEntry(zout, "imsmanifest.xml", buildManifest(ex));
			addEntry(zout, LAUNCH_PAGE, buildLaunchPage(ex));
		} catch (IOException io) {
			JOptionPane.showMessageDialog(parent,
					locale.___3("ScormBuilder.building_failed", target.getName(), io.getLocalizedMessage()),
					locale.__("ScormBuilder.saving_title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private static void addEntry(ZipOutputStream zout, String name, String text) throws IOException {
		zout.putNextEntry(new ZipEntry(name));
		zout.write(text.getBytes(StandardCharsets.UTF_8));
		zout.closeEntry();
	}

	/**
	 * One organization with one item, both titled with the exercise's name, which launches the
	 * one SCO resource.
	 */
	private String buildManifest(Exercise ex) {
		String name = escape(ex.getName());
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<manifest identifier=\"MANIFEST-1\" version=\"1.0\"\n"
			+ "    xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\"\n"
			+ "    xmlns:adlcp=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\">\n"
			+ "  <metadata>\n"
			+ "    <schema>ADL SCORM</schema>\n"
			+ "    <schemaversion>1.2</schemaversion>\n"
			+ "  </metadata>\n"
			+ "  <organizations default=\"ORG-1\">\n"
			+ "    <organization identifier=\"ORG-1\">\n"
			+ "      <title>" + name + "</title>\n"
			+ "      <item identifier=\"ITEM-1\" identifierref=\"SCO-1\">\n"
			+ "        <title>" + name + "</title>\n"
			+ "      </item>\n"
			+ "    </organization>\n"
			+ "  </organizations>\n"
			+ "  <resources>\n"
			+ "    <resource identifier=\"SCO-1\" type=\"webcontent\" adlcp:scormtype=\"sco\" href=\""
			+ LAUNCH_PAGE + "\">\n"
			+ "      <file href=\"" + LAUNCH_PAGE + "\"/>\n"
			+ "    </resource>\n"
			+ "  </resources>\n"
			+ "</manifest>\n";
	}

	/**
	 * The page opens and closes the session with the LMS API of an enclosing frame or opener, and
	 * runs the student applet on the exercise at the production server.
	 */
	private String buildLaunchPage(Exercise ex) {
		return "<!DOCTYPE html>\n"
			+ "<html>\n"
			+ "<head>\n"
			+ "<meta charset=\"UTF-8\">\n"
			+ "<title>" + escape(ex.getName()) + "</title>\n"
			+ "<script type=\"text/javascript\">\n"
			+ "function findAPI(w) { while (!w.API && w.parent && w.parent != w) w = w.parent; return w.API; }\n"
			+ "var api = findAPI(window) || (window.opener ? findAPI(window.opener) : null);\n"
			+ "</script>\n"
			+ "</head>\n"
			+ "<body onload=\"if (api) api.LMSInitialize('');\" onunload=\"if (api) api.LMSFinish('');\">\n"
			+ "<applet code=\"galdeNor.GaldeNor\" codebase=\"" + escape(galdeNorPath)
			+ "\" width=\"100%\" height=\"600\">\n"
			+ "  <param name=\"ecsBase\" value=\"" + escape(production) + "\">\n"
			+ "  <param name=\"exerciseLocation\" value=\""
			+ escape(production + "/exercises/" + ex.getSource()) + "\">\n"
			+ "</applet>\n"
			+ "</body>\n"
			+ "</html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
