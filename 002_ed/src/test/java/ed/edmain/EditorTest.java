/*
 * Opens copies of the "mini" project in the ED editor and drives its tree, either with calls on
 * the Swing event thread or with a Robot moving the real mouse. After each change the tests save
 * or compile and read the project file or generated source back from disk. Opening a project
 * rewrites shared state, such as the names already used and the open file name.
 */
package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import cyvavo.engine.controls.BaseControl;

import ed.edmain.compile.CompileFile;
import ed.edmain.io.FileHandling;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Editing a project in ED: control names, dragging nodes in the tree, links
 * and opening a file that can't be read.
 */
public class EditorTest {

	@Test
	void newControlsGetNamesPastThoseInLoadedCode() throws Exception {
		// After loading, names continue past the highest one used in the code: text3, then text4.
		// A type not present starts at 1.
		EDmain ed = CompileRunTest.openFixture(CompileRunTest.copyFixture("mini"), "mini"); // holds text1 and text2
		assertEquals("text3", Variables.createName(BaseControl.ControlType.TEXT));
		assertEquals("text4", Variables.createName(BaseControl.ControlType.TEXT));
		assertEquals("multiSelection1", Variables.createName(BaseControl.ControlType.MULTI_SELECTION));
	}

	// the middle of a node's row on the screen
	static Point rowCenter(EDmain ed, String name) throws Exception {
		Point[] p = new Point[1];
		// Tree geometry is read on the event thread. The one-element array carries the point out
		// of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = ed.tree.tree.getPathBounds(new TreePath(ed.tree.searchNodes(name).get(0).getPath()));
			Point origin = ed.tree.tree.getLocationOnScreen();
			// The middle of the row's bounds, shifted by the tree's place on screen, gives a point
			// the Robot can press on.
			p[0] = new Point(origin.x + r.x + r.width / 2, origin.y + r.y + r.height / 2);
		});
		return p[0];
	}

	@Test
	void aNodeDraggedOntoAListIsSavedAndCompiledThere() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		Point from = rowCenter(ed, "code1"), to = rowCenter(ed, "trials");

		// The Robot needs a real screen. The mouse moves in 20 steps rather than one jump so the
		// tree sees a drag and not a click.
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(from.x, from.y + (to.y - from.y) * i / 20);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// The drop is handled after the mouse events, so the test waits before checking the new
		// parent.
		Thread.sleep(500);
		assertEquals("trials", ed.tree.searchNodes("code1").get(0).getParent().toString());

		SwingUtilities.invokeAndWait(() -> assertTrue(new FileHandling(ed, ed.edProg).saveToFile(FileHandling.HandlingType.Save)));
		String project = Files.readString(dir.resolve("mini.edb"));
		// The saved file must list code1 after trial, inside the list.
		assertTrue(project.matches("(?s).*<list>.*Name= trial\\n.*Name= code1\\n.*</list>.*"), project);

		ed.compileRun.compile(false, CompileFile.TestOptions.NONE, false);
		assertTrue(ed.compileRun.compilationResult, String.join("\n", ed.edProg.getDebugErrors()));
		String source = Files.readString(dir.resolve("Mini.java"));
		// The generated list adds the page and then the code node, in tree order.
		assertTrue(source.matches("(?s).*this.add\\(new Page_trial\\(experiment, this, globals\\)\\);\\s*this.add\\(new Code_code1\\(experiment, this, globals\\)\\);.*"), source);
	}

	@Test
	void aLinkStandsAfterItsPageAndIsSaved() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		// A new String with equal text checks that selection matches by name, not by reference.
		SwingUtilities.invokeAndWait(() -> ed.tree.setSelectedNode(new String("welcome"))); // the same name, not the same string
		assertEquals("welcome", String.valueOf(ed.tree.tree.getLastSelectedPathComponent()));
		SwingUtilities.invokeAndWait(() -> ed.tree.actionPerformed(new ActionEvent(ed.tree.tree, 0, "AddLink")));
		// Each "welcome" node, the original and the link, must share the parent of the trials
		// list.
		for (DefaultMutableTreeNode node : ed.tree.searchNodes("welcome"))
			assertEquals(ed.tree.searchNodes("trials").get(0).getParent(), node.getParent());
		assertEquals(2, ed.tree.searchNodes("welcome").size());

		SwingUtilities.invokeAndWait(() -> assertTrue(new FileHandling(ed, ed.edProg).saveToFile(FileHandling.HandlingType.Save)));
		String project = Files.readString(dir.resolve("mini.edb"));
		// Both entries are saved before the list, so the link follows its page.
		assertTrue(project.matches("(?s).*Name= welcome\\n.*Name= welcome\\n.*<list>.*"), project);
	}

	@Test
	void aFileThatCannotBeReadIsNotKeptOpen() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		// A copy with its first page tag changed to <pge> can't be parsed.
		Path bad = Files.writeString(dir.resolve("bad.edb"), Files.readString(dir.resolve("mini.edb")).replaceFirst("<page>", "<pge>"));
		boolean[] opened = { true };
		// invokeLater keeps the test thread free to read the error message while openFile runs.
		// opened starts true, so the wait below passes only once openFile has returned false.
		SwingUtilities.invokeLater(() -> {
			FileHandling fileHandling = new FileHandling(ed, ed.edProg);
			fileHandling.close();
			opened[0] = fileHandling.openFile(FileHandling.HandlingType.Open, bad.toString());
		});
		assertTrue(Dialogs.message().contains("can't find tag: <pge>"));
		assertTrue(Dialogs.waitUntil(() -> !opened[0]));
		// An empty file name shows no project was left open.
		assertEquals("", ProjData.getFileName());
	}
}
