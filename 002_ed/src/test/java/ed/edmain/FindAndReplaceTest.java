package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import ed.edprog.FindAndReplace;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Edit -> Find in all objects. A class of its own: a replace that never ends
 * holds the event thread, and the tests after it in the same JVM.
 */
public class FindAndReplaceTest {

	@Test
	void replaceAllInAllObjectsReplacesEachHitOnce() throws Exception {
		EDmain ed = CompileRunTest.openFixture(CompileRunTest.copyFixture("mini"), "mini");
		FindAndReplace dialog = Dialogs.open(Dialogs.menu(ed, "Edit", "Find in all objects")::doClick, FindAndReplace.class);
		SwingUtilities.invokeAndWait(() -> {
			// The first text field found is the one searched for.
			JTextField find = Dialogs.find(dialog, JTextField.class, f -> true);
			find.setText("Welcome");
			Dialogs.find(dialog, JTextField.class, f -> f != find).setText("Welcome back"); // holds what it replaces
		});
		Dialogs.click(dialog, "Replace All");
		assertTrue(Dialogs.waitUntil(() -> !dialog.isVisible()));
		// One replace gives "Welcome back". A second pass over its own output would give "Welcome
		// back back".
		assertTrue(ed.edProg.getAllEditors().get("welcome").getText().contains("text1.setText(\"Welcome back. Press SPACE"));
	}
}
