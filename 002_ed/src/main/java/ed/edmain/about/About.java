/*
 * Builds a modal About dialog over the editor window: a centred HTML label naming the program and
 * the running Java version, with an Ok button that closes it.
 */
package ed.edmain.about;

import ed.edmain.EDTools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Help -> About: what the program is.
 */
public class About extends JDialog {
	static final long serialVersionUID = 42L;

	public About(JFrame parent) {
		super(parent, "About ED", true);
		// An icon that can't be set is ignored, so the dialog still opens.
		try {
			EDTools.setIcon(this, "ed/icons/EDOrigBold.png");
		} catch (Exception e) {
		}
		JLabel text = new JLabel("<html><center><b>ED - Experiment Designer</b><br><br>"
				+ "Designs experiments as a tree of pages, lists and code,<br>"
				+ "and runs them with the cyvavo engine.<br><br>"
				+ "Java " + System.getProperty("java.version") + "</center></html>", SwingConstants.CENTER);
		text.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));

		JButton ok = new JButton("Ok");
		ok.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok);

		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	public void showDialog() {
		// The dialog is modal, so this call returns only after it is closed.
		setVisible(true);
	}
}
