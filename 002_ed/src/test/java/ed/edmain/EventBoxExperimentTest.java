package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * An experiment built from the EventBox snippets (globals init, the v-sync
 * test pages, close) with the simulated event box.
 */
public class EventBoxExperimentTest {

	@Test
	void screenResponsesEndTheShowPage() throws Exception {
		Path dir = CompileRunTest.copyFixture("box");
		EDmain ed = CompileRunTest.openFixture(dir, "box");
		CompileRunTest.compileAndRun(ed);

		// The result file appears only when the run has ended.
		File result = CompileRunTest.waitForResult(dir, ".edr");
		assertNotNull(result, String.join("\n", ed.edProg.getDebugErrors()));
		String rows = String.join("\n", Files.readAllLines(result.toPath()));
		// The header row has the init time column before the v-sync time column.
		assertTrue(rows.matches("(?s)[^\\n]*InitSystemTime[^\\n]*VSyncSystemTime.*"), rows);
		assertTrue(rows.contains("\tNONE\t"), rows); // the show page ended on the box's answers, not its duration
	}
}
