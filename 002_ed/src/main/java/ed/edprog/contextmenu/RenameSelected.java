/*
 * Shows a modal dialog asking for replacement text for a selection block, with the current text
 * filled in. The constructor calls setVisible(true) on a modal dialog, so it returns only after
 * the dialog closes, and the caller then reads the public fields. Submit copies both text fields
 * into oldValue and newValue; Cancel or closing the window leaves newValue null.
 */
package ed.edprog.contextmenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class to set the rename selection block dialog properties.
 */
public class RenameSelected extends JDialog{

	private static final long serialVersionUID = 1L;

	/**
	 * The old text.
	 */
	public String oldValue;
	/**
	 * The new text.
	 */
	public String newValue;

	/**
	 * Constructor that sets the old text.
	 * @param oldVal The old text.
	 */
	public RenameSelected(String oldVal) {
		
		oldValue = oldVal;

		setLocation(100,50);
		// Modality makes the final setVisible(true) block the constructor until the dialog is
		// hidden.
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Rename selection block");

		// sets size of dialog window
		setPreferredSize(new Dimension(300,250));
		setResizable(false);

		// Any failure loading the icon is ignored, leaving the default window icon.
		try {
			ClassLoader cl = ClassLoader.getSystemClassLoader();
			URL url = cl.getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
		} catch (Exception e) {
		}

		JPanel panelLeft = new JPanel();
		panelLeft.setPreferredSize(new Dimension(10,10));
		add(panelLeft, BorderLayout.WEST);

		JPanel panelTop = new JPanel();
		panelTop.setPreferredSize(new Dimension(10,10));
		add(panelTop, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JLabel label1 = new JLabel("Current text");
		panel.add(label1);
		final JTextField textFieldOldValue = new JTextField(oldValue,20);
		textFieldOldValue.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Capping maximum size at preferred size stops BoxLayout stretching the field to full
		// width.
		textFieldOldValue.setMaximumSize(textFieldOldValue.getPreferredSize());
		panel.add(textFieldOldValue);
		panel.add(Box.createVerticalStrut(10));
		
		JLabel label2 = new JLabel("New text");
		panel.add(label2);
		final JTextField textFieldNewValue = new JTextField("",20);
		textFieldNewValue.setAlignmentX(Component.LEFT_ALIGNMENT);
		textFieldNewValue.setMaximumSize(textFieldNewValue.getPreferredSize());
		panel.add(textFieldNewValue);
		panel.add(Box.createVerticalStrut(10));
		
		add(panel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton bOk = new JButton("Submit");
		buttons.add(bOk);
		bOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				oldValue = textFieldOldValue.getText();
				newValue = textFieldNewValue.getText();
				setVisible(false);
				dispose();
			}
		});

		JButton bClose = new JButton("Cancel");
		buttons.add(bClose);
		bClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});

		add(buttons, BorderLayout.SOUTH);

		// setVisible must stay last because it blocks until the dialog closes.
		pack();
		setVisible(true);
	}
}
