package cyvavo.engine.utils.textTools;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 *
 * A small window that shows the progress of a long task. Nothing is shown
 * without a display.
 *
 */

public class InProgress {
	JFrame frame;
	JLabel label;

	public InProgress() {
		if (GraphicsEnvironment.isHeadless())
			return;
		frame = new JFrame();
		label = new JLabel("", SwingConstants.CENTER);
		frame.add(label);
		frame.setSize(300, 80);
		frame.setLocationRelativeTo(null);
		frame.setAlwaysOnTop(true);
		frame.setVisible(true);
	}

	public void setText(String title, String text) {
		if (frame == null)
			return;
		frame.setTitle(title);
		label.setText(text);
		label.paintImmediately(label.getVisibleRect());
	}

	public void disposeWindow() {
		if (frame != null)
			frame.dispose();
		frame = null;
	}
}
