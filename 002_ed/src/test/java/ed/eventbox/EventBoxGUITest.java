/*
 * Opens the EventBox test window with the simulated box and presses its buttons on the Swing event
 * thread. It then polls the console text for each answer, and finally checks the round-trip
 * statistics after a five-pass delay loop.
 */
package ed.eventbox;

import static org.junit.jupiter.api.Assertions.*;

import ed.edmain.Dialogs;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Tools -> EventBox -> EventBox Test with the simulated event box: its buttons
 * send commands and the console shows the answers and round trip times.
 */
public class EventBoxGUITest {

	static void click(EventBoxGUI gui, String text) throws Exception {
		// The button is found by its exact text and clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> Dialogs.find(gui.frame, JButton.class, b -> text.equals(b.getText())).doClick());
	}

	static void waitForConsole(EventBoxGUI gui, String text) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts with the console text
		// as the failure message.
		for (int i = 0; i < 100 && !gui.console.getText().contains(text); i++)
			Thread.sleep(50);
		assertTrue(gui.console.getText().contains(text), gui.console.getText());
	}

	@Test
	void buttonsSendCommandsAndShowTheAnswers() throws Exception {
		EventBoxGUI gui = new EventBoxGUI(null);
		SwingUtilities.invokeAndWait(gui::show);
		// A loop count of 5 keeps the delay loop short, and the count is checked in the console
		// below.
		gui.roundTripLoopCount = 5;

		click(gui, "Connect");
		click(gui, "Version");
		waitForConsole(gui, "VERSION: EventBox simulator");
		click(gui, "I2C AD Continuous");
		waitForConsole(gui, "AD continuously: 0");

		click(gui, "Delay loop");
		waitForConsole(gui, "RTT - Maximum:");
		assertTrue(gui.console.getText().contains("RTT - LoopCount: 5"), gui.console.getText());
		// Checks that the round-trip minimum, average and maximum are in order.
		assertTrue(gui.roundTrip.minimum <= gui.roundTrip.average && gui.roundTrip.average <= gui.roundTrip.maximum);
		SwingUtilities.invokeAndWait(gui.frame::dispose);
	}
}
