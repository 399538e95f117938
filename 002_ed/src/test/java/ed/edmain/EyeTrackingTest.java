package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An experiment built from the eye-tracker snippets (track status, a fixation
 * on a control, saving the gaze data, calibration), run with the mouse as the gaze.
 */
public class EyeTrackingTest {

	@Test
	void mouseGazeFixatesAndIsWrittenToTheGazeFile() throws Exception {
		Path dir = CompileRunTest.copyFixture("eyes");
		EDmain ed = CompileRunTest.openFixture(dir, "eyes");
		CompileRunTest.compileAndRun(ed);

		// the gaze rests on the fixation cross in the middle; a key ends the track status, space accepts the calibration
		File result = CompileRunTest.waitForResult(dir, ".edr", "mousemove", "--window", "%1", "400", "300", "key", "space");
		assertNotNull(result, String.join("\n", ed.edProg.getDebugErrors()));
		String rows = String.join("\n", Files.readAllLines(result.toPath()));
		assertTrue(rows.contains("KEYPRESSED"), rows); // track status page

		File[] gazeFiles = dir.resolve("results").toFile().listFiles((d, n) -> n.endsWith(".gazedata"));
		assertEquals(1, gazeFiles.length);
		List<String> gaze = Files.readAllLines(gazeFiles[0].toPath());
		assertTrue(gaze.size() > 10, String.join("\n", gaze));
		assertTrue(gaze.get(0).endsWith("Subject\tStatus"));
		String[] sample = gaze.get(gaze.size() - 1).split("\t");
		assertEquals(List.of("400.0", "300.0", "true", "true"), List.of(sample[1], sample[2], sample[3], sample[4]));
		assertEquals(List.of("4", "Show1"), List.of(sample[sample.length - 2], sample[sample.length - 1]));
	}
}
