package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import ed.edprog.contextmenu.EyeTrackerPopup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;

/**
 * An experiment built from the eye-tracker snippets (track status, a fixation
 * on a control in two trials, saving the gaze data, calibration, replay), run
 * with the mouse as the gaze.
 */
public class EyeTrackingTest {

	@Test
	void mouseGazeFixatesAndIsWrittenToTheGazeFile() throws Exception {
		Path dir = CompileRunTest.copyFixture("eyes");
		EDmain ed = CompileRunTest.openFixture(dir, "eyes");
		// the Replay snippet, inserted from the editor's menu at the end of the page that shows the screenshot
		SwingUtilities.invokeAndWait(() -> {
			RSyntaxTextArea page = ed.edProg.getAllEditors().get("showScreenShot");
			// The snippet goes in at the caret, so it lands after the page's code.
			page.setCaretPosition(page.getDocument().getLength());
			JPopupMenu popup = new JPopupMenu();
			new EyeTrackerPopup(null, page, null, popup).addEyeTrackerMenu();
			Dialogs.find(popup, AbstractButton.class, b -> "Replay".equals(b.getText())).doClick();
		});
		CompileRunTest.compileAndRun(ed);

		// a key ends the track status with the gaze away from the fixation cross, where it stays for about three seconds
		for (int i = 0; i < 3; i++) {
			// timeout caps each call at 60 seconds, since --sync waits for the window to appear
			// and would otherwise block the test.
			new ProcessBuilder("timeout", "60", "xdotool", "search", "--sync", "--class", "ED - Experiment Designer", "windowfocus", "--sync",
					"mousemove", "--window", "%1", "700", "100", "key", "space").start().waitFor();
			Thread.sleep(1000);
		}
		// then the gaze rests on the cross in the middle; space accepts the calibration and ends the screenshot pages
		File result = CompileRunTest.waitForResult(dir, ".edr", "mousemove", "--window", "%1", "400", "300", "key", "space");
		assertNotNull(result, String.join("\n", ed.edProg.getDebugErrors()));
		List<String> lines = Files.readAllLines(result.toPath());
		String rows = String.join("\n", lines);
		assertTrue(rows.contains("KEYPRESSED"), rows); // track status page

		// only gaze on the cross counts, and each fixation page counts its own samples (60 at 60 Hz)
		List<String> header = List.of(lines.get(0).split("\t"));
		// These are the columns of the first show page's onset and end in the header row.
		int onset = header.indexOf("trials.show1.onset"), end = header.indexOf("trials.show1.end");
		List<Long> durations = new ArrayList<>();
		for (String line : lines) {
			String[] cells = line.split("\t");
			// Only rows with a numeric onset count, which skips the header and rows of other
			// pages.
			if (cells.length > Math.max(onset, end) && cells[onset].matches("\\d+"))
				durations.add(Long.parseLong(cells[end]) - Long.parseLong(cells[onset]));
		}
		assertEquals(2, durations.size(), rows);
		// 60 samples at 60 Hz is 1000 ms, so the second page passes 800. The first also waited
		// about three seconds with the gaze away, so it passes 2500.
		assertTrue(durations.get(0) > 2500 && durations.get(1) > 800, durations.toString());

		File[] gazeFiles = dir.resolve("results").toFile().listFiles((d, n) -> n.endsWith(".gazedata"));
		assertEquals(1, gazeFiles.length);
		List<String> gaze = Files.readAllLines(gazeFiles[0].toPath());
		assertTrue(gaze.size() > 10, String.join("\n", gaze));
		assertTrue(gaze.get(0).endsWith("Subject\tStatus"));
		String[] sample = gaze.get(gaze.size() - 1).split("\t");
		// The last sample is at the final mouse position, 400, 300, with both flags true.
		assertEquals(List.of("400.0", "300.0", "true", "true"), List.of(sample[1], sample[2], sample[3], sample[4]));
		// The last two cells fall under the header's Subject and Status.
		assertEquals(List.of("4", "Show1"), List.of(sample[sample.length - 2], sample[sample.length - 1]));
		assertTrue(Files.exists(dir.resolve("stimuli/screenShot.png")));
	}
}
