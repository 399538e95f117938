package ed.edmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives ED's dialogs as a user would: opens a tool as its menu does, clicks
 * its buttons, answers its file choosers and reads its messages.
 */
public class Dialogs {

	// runs the menu action (which blocks while its modal dialog is open) and returns the dialog
	public static <T extends Window> T open(Runnable menuAction, Class<T> type) throws Exception {
		// invokeLater rather than invokeAndWait: the action does not return until its modal dialog
		// closes, so waiting on it would never reach the lookup.
		SwingUtilities.invokeLater(menuAction);
		return type.cast(waitFor(w -> type.isInstance(w)));
	}

	public static Window waitFor(Predicate<Window> wanted) throws Exception {
		// Looks for up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isVisible() && wanted.test(w))
					return w;
			Thread.sleep(50);
		}
		throw new Exception("no such window");
	}

	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> wanted) {
		// A JMenu keeps its items in its popup, not among its components, so getMenuComponents is
		// needed.
		for (Component c : container instanceof javax.swing.JMenu ? ((javax.swing.JMenu) container).getMenuComponents() : container.getComponents()) {
			// Depth-first, returning the first match in component order.
			if (type.isInstance(c) && wanted.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, wanted);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	// waits until the condition holds
	public static boolean waitUntil(java.util.function.BooleanSupplier condition) throws Exception {
		// Up to 100 × 100 ms = 10 s. The result is the condition's final state.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}

	// a menu item of ED's menu bar, by its path
	public static AbstractButton menu(EDmain ed, String... path) {
		javax.swing.JMenuBar bar = ed.frame.getJMenuBar();
		Container container = null;
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (path[0].equals(bar.getMenu(i).getText()))
				container = bar.getMenu(i);
		for (int i = 1; i < path.length; i++) {
			String name = path[i];
			container = find(container, AbstractButton.class, b -> name.equals(b.getText()));
		}
		// With a one-part path this is the top menu itself, as a JMenu is an AbstractButton.
		return (AbstractButton) container;
	}

	// clicks a button, without waiting for what it opens
	public static void click(Container container, String text) {
		AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
		// Clicked later on the event thread, so a modal dialog opened by the click does not block
		// the test.
		SwingUtilities.invokeLater(button::doClick);
	}

	// answers the next file chooser with this file
	public static void choose(File file) throws Exception {
		Window w = waitFor(d -> d instanceof JDialog && find((JDialog) d, JFileChooser.class, c -> true) != null);
		JFileChooser chooser = find((JDialog) w, JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	// the text of the next message box, which is closed
	public static String message() throws Exception {
		Window w = waitFor(d -> d instanceof JDialog && find((JDialog) d, JOptionPane.class, c -> true) != null);
		JOptionPane pane = find((JDialog) w, JOptionPane.class, c -> true);
		// The pane still holds its message after the dialog is disposed.
		SwingUtilities.invokeAndWait(w::dispose);
		return String.valueOf(pane.getMessage());
	}
}
