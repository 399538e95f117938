package ed.edmain.tree;

import static org.junit.jupiter.api.Assertions.*;

import ed.edmain.CompileRunTest;
import ed.edmain.Dialogs;
import ed.edmain.EDmain;

import java.awt.Window;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Project -> Result Manager: the experiment runs for its result headers, which
 * are shown in the check-box tree; checked leaves come back as header paths.
 */
public class ResultManagerTest {

	/**
	 * Clicks the menu later, so this thread can press SPACE until the Result Manager shows. It
	 * gives up after about 60 tries and returns null.
	 */
	static ResultManager openResultManager(EDmain ed) throws Exception {
		SwingUtilities.invokeLater(Dialogs.menu(ed, "Project", "Result Manager")::doClick);
		for (int i = 0; i < 60; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof ResultManager && w.isVisible())
					return (ResultManager) w;
			// the experiment's first page waits for SPACE
			new ProcessBuilder("xdotool", "search", "--class", "ED - Experiment Designer", "windowfocus", "--sync", "key", "space").start().waitFor();
			Thread.sleep(1000);
		}
		return null;
	}

	@Test
	void checkedLeavesBecomeHeaderPaths() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		ResultManager rm = openResultManager(ed);
		assertNotNull(rm);

		SwingUtilities.invokeAndWait(() -> {
			AbstractButton timing = Dialogs.find(rm, AbstractButton.class, b -> "Timing".equals(b.getText()));
			timing.doClick(); // the first click clears the timing leaves,
			timing.doClick(); // the second checks them
			// Builds the header paths of the checked leaves into wantedHeaders.
			rm.createHeaders(false);
		});
		// A path runs from Root through any list and page to the header, with the paths in sorted
		// order.
		assertEquals(List.of("Root.code1.end", "Root.code1.offset", "Root.code1.onset", "Root.code1.start",
				"Root.trials.trial.end", "Root.trials.trial.offset", "Root.trials.trial.onset", "Root.trials.trial.rt", "Root.trials.trial.start",
				"Root.welcome.end", "Root.welcome.offset", "Root.welcome.onset", "Root.welcome.rt", "Root.welcome.start"), rm.wantedHeaders);
		SwingUtilities.invokeAndWait(rm::dispose);
	}
}
