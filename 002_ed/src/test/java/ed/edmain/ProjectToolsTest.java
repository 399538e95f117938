/*
 * Drives the menus of ED with the static Dialogs helpers: menu finds an item, open clicks and
 * returns the window it shows, and click, find and choose work inside it. Each test then checks
 * the result on disk or in ProjData and Preferences. Menu items that show a modal window are
 * started with invokeLater, so the test thread can answer that window.
 */
package ed.edmain;

import static ed.edmain.Dialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import ed.edmain.preferences.Preferences;
import ed.edmain.preferences.ShowPreferences;
import ed.edmain.userinfo.Options;
import ed.edprog.Editor;

import cyvavo.engine.Results;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tools that work on the open project: Tools, Project -> Tools / Options,
 * Edit -> Preferences and the Html export, as their menus call them.
 */
public class ProjectToolsTest {

	@Test
	void convertTmpToEdrWritesTheResultFile() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		// The .tmp uses the same line format that Results writes during a run.
		Path tmp = Files.write(dir.resolve("mini_3.tmp"), List.of("<userInfo><pair>subject,3</pair></userInfo>",
				"<line><pair>welcome.onset,100</pair><pair>welcome.keyPressed,{SPACE}</pair></line>"));
		// invokeLater, because the menu opens a file chooser that choose then answers.
		SwingUtilities.invokeLater(menu(ed, "Tools", "Convert *.tmp to *.edr")::doClick);
		choose(tmp.toFile());
		assertTrue(waitUntil(() -> Files.exists(dir.resolve("mini_3.edr"))));
		// The file can exist before it is fully written, hence the short pause before reading.
		Thread.sleep(200);
		// Columns come out sorted by name, each row ending with a tab.
		assertEquals(List.of("subject\twelcome.keyPressed\twelcome.onset\t", "3\t{SPACE}\t100\t"), Files.readAllLines(dir.resolve("mini_3.edr")));
	}

	@Test
	void treeScreenshotAndBackgroundAndOptions() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		SwingUtilities.invokeAndWait(menu(ed, "Tools", "Tree screenshot")::doClick);
		// The screenshot is saved next to the project as <name>_TreeView.jpg.
		assertTrue(Files.size(dir.resolve("mini_TreeView.jpg")) > 0);

		ChangeBackground background = open(menu(ed, "Project", "Tools", "Change background")::doClick, ChangeBackground.class);
		click(background, "Submit");
		// Submitting with empty fields shows this message and keeps the window open.
		assertEquals("Please populate input fields", message());
		SwingUtilities.invokeAndWait(() -> {
			background.textField[0].setText("WHITE");
			background.textField[1].setText("BLACK");
		});
		click(background, "Submit");
		assertTrue(waitUntil(() -> !background.isVisible()));
		// The second field's colour ends up in the welcome page's code.
		assertTrue(List.of(ed.edProg.getDocumentByLines("welcome", Editor.EDJavaType.ED_CODE)).contains("this.setBackColor(Color.BLACK);"));

		Options options = open(menu(ed, "Project", "Options")::doClick, Options.class);
		// The predicate accepts any field, so the first JTextField found is filled.
		SwingUtilities.invokeAndWait(() -> find(options, JTextField.class, f -> true).setText("https://example.org/done"));
		click(options, "Submit");
		assertTrue(waitUntil(() -> "https://example.org/done".equals(ProjData.getRedirectURL())));
	}

	@Test
	void preferencesAreKeptInTheProgramFolder() throws Exception {
		EDmain ed = CompileRunTest.startED();
		ShowPreferences preferences = open(menu(ed, "Edit", "Preferences")::doClick, ShowPreferences.class);
		// The path field is the one 30 columns wide. The combo box is the one whose first item is
		// the *.edr comma choice.
		JTextField localPath = find(preferences, JTextField.class, f -> f.getColumns() == 30);
		JComboBox<?> webExt = find(preferences, JComboBox.class, c -> c.getItemAt(0).toString().startsWith("*.edr (Comma"));
		SwingUtilities.invokeAndWait(() -> {
			localPath.setText("/srv/edweb");
			webExt.setSelectedIndex(0);
		});
		click(preferences, "Submit");
		Path file = Path.of(ProjData.getStartupPath(), "preferences.txt");
		assertTrue(waitUntil(() -> Files.exists(file) && !preferences.isVisible()));
		assertTrue(Files.readAllLines(file).contains("edWebLocalPath= /srv/edweb"));
		// the next start reads the web result extension back
		Preferences.setWebExtension(Results.WebExtension.CSV_CSV);
		new Preferences();
		assertEquals(Results.WebExtension.EDR_CSV, Preferences.getWebExtension());
	}

	@Test
	void htmlExportWritesTheExperimentForEDWeb() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		SwingUtilities.invokeAndWait(menu(ed, "Html", "Export")::doClick);
		String js = Files.readString(dir.resolve("html/mini.js"));
		// Each expected page, list and code declaration is checked separately, so a failure names
		// the missing one.
		for (String declaration : List.of("class Page_welcome extends Page", "class List_trials extends UserList", "this.add(new Page_trial(experiment, this, globals));",
				"class Page_trial extends Page", "class Code_code1 extends Code", "this.flow.addList(new List_trials(this, null, globals));"))
			assertTrue(js.contains(declaration), declaration);
		assertTrue(Files.exists(dir.resolve("html/index.html")));
		assertTrue(Files.exists(dir.resolve("html/stimuli/lists/list1.txt")));

		// Run EDWeb: the export goes into the experiment's folder of the local EDWeb set in Preferences
		Path web = Files.createTempDirectory("edweb");
		Path users = Files.createDirectories(web.resolve("webexperiments/users/" + ProjData.getHtmlFolder()));
		Preferences.setEDWebLocalPath(web.toString());
		SwingUtilities.invokeAndWait(menu(ed, "Run", "Run EDWeb")::doClick);
		assertEquals(js, Files.readString(users.resolve("mini.js")));
		assertTrue(Files.exists(users.resolve("index.html")));
	}
}
