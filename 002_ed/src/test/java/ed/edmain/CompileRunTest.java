package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import ed.edmain.compile.CompileFile;
import ed.edmain.io.FileHandling;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The fixture project (a welcome page ended by SPACE, a list of two trials from
 * stimuli/lists/list1.txt, a code node) opened, compiled and run as ED does.
 */
public class CompileRunTest {

	public static EDmain startED() throws Exception {
		EDmain[] ed = new EDmain[1];
		// Built on the Swing event thread, as all of ED's Swing code expects.
		SwingUtilities.invokeAndWait(() -> ed[0] = new EDmain());
		return ed[0];
	}

	public static Path copyFixture(String name) throws Exception {
		// Each test runs in its own temporary copy, so compiled files and results never touch the
		// test resources.
		Path dir = Files.createTempDirectory(name);
		Path source = Path.of(CompileRunTest.class.getResource("/" + name).toURI());
		try (Stream<Path> files = Files.walk(source)) {
			// Files.walk visits a directory before its contents, so each target folder exists
			// before its files are copied.
			for (Path p : files.collect(Collectors.toList())) {
				Path target = dir.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		return dir;
	}

	public static EDmain openFixture(Path dir, String project) throws Exception {
		EDmain ed = startED();
		boolean[] opened = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			FileHandling fileHandling = new FileHandling(ed, ed.edProg);
			// ProjData is static and outlives a test, so a project left open by an earlier test is
			// closed first.
			if (ProjData.getFileName().length() > 0)
				fileHandling.close(); // the project of an earlier test
			opened[0] = fileHandling.openFile(FileHandling.HandlingType.Open, dir.resolve(project + ".edb").toString());
		});
		assertTrue(opened[0]);
		return ed;
	}

	// compiles the open project as Run -> Compile does, then runs it
	public static void compileAndRun(EDmain ed) throws Exception {
		ed.compileRun.compile(false, CompileFile.TestOptions.NONE, false);
		assertTrue(ed.compileRun.compilationResult, String.join("\n", ed.edProg.getDebugErrors()));
		ed.compileRun.run(CompileFile.TestOptions.NONE);
	}

	// waits for a file in results/ with this extension, doing the xdotool actions (if any) in the experiment window now and then
	public static File waitForResult(Path dir, String extension, String... actions) throws Exception {
		// Gives the compiled experiment up to 60 s.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			File[] files = dir.resolve("results").toFile().listFiles((d, n) -> n.endsWith(extension));
			// xdotool exits with 0 only when it finds a window of that class. The result counts
			// only once the experiment window has also closed.
			boolean windowOpen = new ProcessBuilder("xdotool", "search", "--class", "ED - Experiment Designer").start().waitFor() == 0;
			if (files != null && files.length > 0 && !windowOpen)
				return files[0];
			if (actions.length > 0) { // the experiment window's class is its title, unlike ED's own windows
				List<String> command = new ArrayList<>(List.of("xdotool", "search", "--class", "ED - Experiment Designer", "windowfocus", "--sync"));
				command.addAll(List.of(actions));
				// With "key", "space" this presses SPACE in the focused experiment window.
				new ProcessBuilder(command).start().waitFor();
			}
			Thread.sleep(1000);
		}
		// null on timeout. Callers then report ED's debug errors.
		return null;
	}

	@Test
	void compileAndRunWritesOneRowPerTrial() throws Exception {
		Path dir = copyFixture("mini");
		EDmain ed = openFixture(dir, "mini");

		ed.compileRun.compile(false, CompileFile.TestOptions.NONE, false);
		assertTrue(ed.compileRun.compilationResult, String.join("\n", ed.edProg.getDebugErrors()));
		assertTrue(Files.exists(dir.resolve("Mini.java")));
		assertTrue(Files.exists(dir.resolve("lib/cyvavo.jar")));
		assertTrue(Files.exists(dir.resolve("lib/fonts/Roboto-Regular.ttf")));

		ed.compileRun.run(CompileFile.TestOptions.NONE);
		File result = waitForResult(dir, ".edr", "key", "space");
		assertNotNull(result, String.join("\n", ed.edProg.getDebugErrors()));
		String rows = String.join("\n", Files.readAllLines(result.toPath()));
		// the welcome page ended by its key, then one row per trial in list order, then the code node
		assertTrue(rows.matches("(?s).*KEYPRESSED\t\\{SPACE\\}.*\tz\t.*\tcat\tcat\t.*\tm\t.*\tdog\tdog\t.*\tyes\t.*"), rows);
		// the code node's concordance search (the engine's commons-lang3, from the project's lib/) marks the hit
		assertTrue(Files.readString(dir.resolve("stimuli/hits.rtf")).contains("\\cf3 cat\\cf0"));
	}

	@Test
	void runFromStartsAtTheSelectedTopNode() throws Exception {
		Path dir = copyFixture("mini");
		EDmain ed = openFixture(dir, "mini");
		SwingUtilities.invokeAndWait(() -> ed.tree.tree.setSelectionPath(new TreePath(ed.tree.searchNodes("trial").get(0).getPath())));
		ed.runFrom();
		File result = waitForResult(dir, ".edr");
		assertNotNull(result, String.join("\n", ed.edProg.getDebugErrors()));
		String rows = String.join("\n", Files.readAllLines(result.toPath()));
		assertFalse(rows.contains("welcome"), rows); // the page before the list is left out, so no key is needed
		assertTrue(rows.contains("\tcat\tcat\t") && rows.contains("\tdog\tdog\t"), rows);
	}
}
