/*
 * Runs the analysis tools on small result files written in the engine's layout, where every cell
 * ends with a tab. Each test writes its files into a results folder and opens a tool on a shared
 * frame. It then sets the tool's fields on the event thread, submits, waits for the output under
 * out and compares its lines. Every test disposes the tool at the end.
 */
package ed.edmain.tools.analyze;

import static ed.edmain.Dialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools -> Analyze on result files as the engine writes them (every cell
 * followed by the delimiter), opened as the menu does.
 */
public class AnalyzeTest {
	JFrame frame = new JFrame();

	/**
	 * Text is set with invokeAndWait, so each field holds its value before the tool is submitted.
	 */
	static void set(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/**
	 * Creates both the results and out folders, so every tool writes into an existing destination,
	 * and returns the written result file.
	 */
	static Path results(Path dir, String name, String... lines) throws Exception {
		Files.createDirectories(dir.resolve("results"));
		Files.createDirectories(dir.resolve("out"));
		return Files.write(dir.resolve("results").resolve(name), List.of(lines));
	}

	@Test
	void selfPacedSplitsTheKeyTimes(@TempDir Path dir) throws Exception {
		// The keyPressed cell lists key:time pairs. With onset 1000 and keys at 1200 and 1500,
		// SP_1 is 1200 − 1000 = 200 and SP_2 is 1500 − 1200 = 300.
		results(dir, "r1.edr", "subject\tlist1.read.keyPressed\tlist1.read.onset\t", "7\t[{SPACE}:1200,{SPACE}:1500]\t1000\t");
		AnalyzeSelfPaced tool = open(() -> new AnalyzeSelfPaced(frame), AnalyzeSelfPaced.class);
		set(tool.textHeaderKeyPressed, "list1.read.keyPressed");
		set(tool.textHeaderOnset, "list1.read.onset");
		set(tool.srcPathText, dir.resolve("results").toString());
		set(tool.destPathText, dir.resolve("out").toString());
		// In the expected output, the new columns follow the keyPressed column, and each row gains
		// one more empty cell at its end.
		click(tool, "Submit");
		assertTrue(waitUntil(() -> Files.exists(dir.resolve("out/r1.edr"))));
		Thread.sleep(200);
		// the first key's time from the onset, the next from the key before
		assertEquals(List.of("subject\tlist1.read.keyPressed\tSP_1\tSP_2\tlist1.read.onset\t\t", "7\t[{SPACE}:1200,{SPACE}:1500]\t200\t300\t1000\t\t"),
				Files.readAllLines(dir.resolve("out/r1.edr")));
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	void selectResultColumnsKeepsAndRenamesByTheHeaderFile(@TempDir Path dir) throws Exception {
		results(dir, "r1.edr", "subject\ttrials.Correct\ttrials.Word\t", "7\tz\tcat\t", "7\tm\tdog\t");
		// Use keeps subject and trials.Word and drops trials.Correct, and New gives each kept
		// column its output name. #Status has no old column, so it comes out as a column of empty
		// cells. Output follows the header file's order, not the source's.
		Files.write(dir.resolve("headers.txt"), List.of("Use\tOld\tNew\tFull\t#Status", "1\tsubject\tSubject\t1\t", "1\ttrials.Word\tWord\t0\t", "0\ttrials.Correct\tCorrect\t0\t"));
		SetResultColumns tool = open(() -> new SetResultColumns(frame), SetResultColumns.class);
		set(tool.headerPathText, dir.resolve("headers.txt").toString());
		set(tool.srcPathText, dir.resolve("results").toString());
		set(tool.destPathText, dir.resolve("out").toString());
		click(tool, "Submit");
		assertTrue(waitUntil(() -> Files.exists(dir.resolve("out/r1.edr"))));
		Thread.sleep(200);
		assertEquals(List.of("Subject\tWord\t#Status\t", "7\tcat\t\t", "7\tdog\t\t"), Files.readAllLines(dir.resolve("out/r1.edr")));
		SwingUtilities.invokeAndWait(tool::dispose);
	}

	@Test
	void mergeWritesAllResultsIntoEDMaster(@TempDir Path dir) throws Exception {
		results(dir, "r1.edr", "subject\tword\t", "1\tcat\t");
		results(dir, "r2.edr", "subject\tword\t", "2\tdog\t");
		MergeResults tool = open(() -> new MergeResults(frame), MergeResults.class);
		click(tool, "Submit");
		// Submitting before the source path is set is expected to show the same message as the
		// other tools.
		assertTrue(message().contains("Source path not defined."));
		set(tool.srcPathText, dir.resolve("results").toString());
		set(tool.destPathText, dir.resolve("out").toString());
		click(tool, "Submit");
		assertTrue(waitUntil(() -> Files.exists(dir.resolve("out/EDMaster.txt"))));
		Thread.sleep(200);
		List<String> merged = Files.readAllLines(dir.resolve("out/EDMaster.txt")); // the files in the folder's order
		// The header row's place is the only fixed one, and like every merged row it gains one
		// extra empty cell.
		assertEquals("subject\tword\t\t", merged.get(0));
		assertEquals(Set.of("1\tcat\t\t", "2\tdog\t\t"), Set.copyOf(merged.subList(1, merged.size())));
		SwingUtilities.invokeAndWait(tool::dispose);
	}
}
