/*
 * Modal dialog that shows the current Preferences values in two text fields, two checkboxes and
 * two drop-downs, and on Submit copies them back into Preferences and saves them with
 * PreferencesIO.write. Checkbox changes go into the two boolean fields, while text and selections
 * are read from the widgets only when Submit is pressed, so Cancel or closing the window leaves
 * Preferences unchanged. The constructor builds, packs and shows the dialog, and because the
 * dialog is modal it returns only after the dialog has closed.
 */
package ed.edmain.preferences;

import ed.edmain.tools.JTools;
import ed.edprog.EDProg;

import cyvavo.engine.Results;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ShowPreferences extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as fields so the Submit listener can read their text.
	 */
	JTextField edWebServerPath;
	JTextField edWebLocalPath;

	/**
	 * Working copies of the checkbox states, started from Preferences and applied only on Submit.
	 */
	boolean alwaysCompile;
	boolean autoSave;

	public ShowPreferences(JFrame jParent, EDProg edProg) {

		// Places the dialog 100 pixels right of and 50 pixels below the parent's top-left corner.
		setLocation(jParent.getLocation().x + 100, jParent.getLocation().y + 50);
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Preferences");

		setPreferredSize(new Dimension(300, 400));

		try {
			// If the icon cannot be loaded, the exception is ignored and the dialog keeps its
			// default icon.
			URL imageURL = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon logo = new ImageIcon(imageURL);
			this.setIconImage(logo.getImage());
		} catch (Exception ex) {
		}

		// The empty side panels give margins to the left and right of the centre column.
		JPanel panelWest = new JPanel();
		panelWest.setSize(new Dimension(30, (int) panelWest.getPreferredSize().height));
		add(panelWest, BorderLayout.WEST);

		JPanel panelEast = new JPanel();
		panelEast.setSize(new Dimension(30, (int) panelEast.getPreferredSize().height));
		add(panelEast, BorderLayout.EAST);

		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(300, 300));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// == EDWeb server path
		panel.add(Box.createVerticalStrut(10));
		JLabel labelEDWeb = new JLabel("EDWeb server path");
		labelEDWeb.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(labelEDWeb);
		edWebServerPath = new JTextField(Preferences.getEDWebServerPath());
		// Capping the height at the preferred height stops BoxLayout from stretching the field
		// vertically, and setting the minimum to the same size fixes it at the panel's 300 pixel
		// width.
		edWebServerPath.setMaximumSize(new Dimension(panel.getPreferredSize().width, (int) edWebServerPath.getPreferredSize().height));
		edWebServerPath.setMinimumSize(edWebServerPath.getMaximumSize());
		edWebServerPath.setAlignmentX(Component.LEFT_ALIGNMENT);
		edWebServerPath.setEditable(true);
		panel.add(edWebServerPath);

		panel.add(Box.createVerticalStrut(10));
		// The helper is given the panel and returns the text field that Submit reads.
		edWebLocalPath = JTools.createTextInput(panel, "EDWeb local path", Preferences.getEDWebLocalPath(), 30, 10);

		JCheckBox checkBoxAutoSave = new JCheckBox("Auto save");
		checkBoxAutoSave.setAlignmentX(Component.LEFT_ALIGNMENT);
		autoSave = Preferences.getAutoSave();
		checkBoxAutoSave.setSelected(autoSave);
		checkBoxAutoSave.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only the local copy changes here; Preferences is updated on Submit.
				autoSave = (e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		panel.add(checkBoxAutoSave);

		panel.add(Box.createVerticalStrut(10));
		JCheckBox checkBoxAlwaysCompile = new JCheckBox("Always compile");
		checkBoxAlwaysCompile.setAlignmentX(Component.LEFT_ALIGNMENT);
		alwaysCompile = Preferences.getAlwaysCompile();
		checkBoxAlwaysCompile.setSelected(alwaysCompile);
		checkBoxAlwaysCompile.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				alwaysCompile = (e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		panel.add(checkBoxAlwaysCompile);

		panel.add(Box.createVerticalStrut(10));
		JLabel labelExt = new JLabel("Result extension (set *.txt of *.csv for Mac)");
		labelExt.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(labelExt);
		// The entries' order must match the index switches below and in Submit: 0 EDR_TAB, 1
		// TXT_TAB, 2 EDR_CSV, 3 CSV_CSV.
		String[] extensions = { "*.edr (Tab-delimited)", "*.txt (Tab-delimited)", "*.edr (Comma-delimited",
				"*.csv (Comma-delimited)" };
		JComboBox<String> dropDownExt = new JComboBox<>(extensions);
		dropDownExt.setAlignmentX(Component.LEFT_ALIGNMENT);
		// A constant with no case here leaves the first entry selected.
		switch (Preferences.getExtension()) {

		case EDR_TAB:
			dropDownExt.setSelectedIndex(0);
			break;
		case TXT_TAB:
			dropDownExt.setSelectedIndex(1);
			break;
		case EDR_CSV:
			dropDownExt.setSelectedIndex(2);
			break;
		case CSV_CSV:
			dropDownExt.setSelectedIndex(3);
			break;
		}
		// Capping at the preferred size stops BoxLayout from widening the drop-down to the panel
		// width.
		dropDownExt.setMaximumSize(dropDownExt.getPreferredSize());
		panel.add(dropDownExt);

		panel.add(Box.createVerticalStrut(10));
		JLabel labelWebExt = new JLabel("WebResult extension (set *.csv for Mac)");
		labelWebExt.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(labelWebExt);
		// Index 0 maps to WebExtension EDR_CSV and index 1 to CSV_CSV, both here and in Submit.
		String[] webExtensions = { "*.edr (Comma-delimited", "*.csv (Comma-delimited)" };
		JComboBox<String> dropDownWebExt = new JComboBox<>(webExtensions);
		dropDownWebExt.setAlignmentX(Component.LEFT_ALIGNMENT);
		switch (Preferences.getWebExtension()) {
		case EDR_CSV:
			dropDownWebExt.setSelectedIndex(0);
			break;
		case CSV_CSV:
			dropDownWebExt.setSelectedIndex(1);
			break;
		}
		dropDownWebExt.setMaximumSize(dropDownWebExt.getPreferredSize());
		panel.add(dropDownWebExt);

		panel.add(Box.createVerticalStrut(10));
		add(panel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton bOk = new JButton("Submit");
		buttons.add(bOk);
		bOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Preferences.setEDWebServerPath(edWebServerPath.getText());
				Preferences.setEDWebLocalPath(edWebLocalPath.getText());
				Preferences.setAutoSave(autoSave);
				Preferences.setAlwaysCompile(alwaysCompile);

				// Maps the selected index back to the enum in label order, e.g. index 3 gives
				// CSV_CSV.
				switch (dropDownExt.getSelectedIndex()) {
				case 0:
					Preferences.setExtension(Results.Extension.EDR_TAB);
					break;
				case 1:
					Preferences.setExtension(Results.Extension.TXT_TAB);
					break;
				case 2:
					Preferences.setExtension(Results.Extension.EDR_CSV);
					break;
				case 3:
					Preferences.setExtension(Results.Extension.CSV_CSV);
					break;
				}

				switch (dropDownWebExt.getSelectedIndex()) {
				case 0:
					Preferences.setWebExtension(Results.WebExtension.EDR_CSV);
					break;
				case 1:
					Preferences.setWebExtension(Results.WebExtension.CSV_CSV);
					break;
				}

				// The static fields are already updated here, so the file receives the submitted
				// values before the dialog closes.
				PreferencesIO.write();
				setVisible(false);
				dispose();
			}
		});
		JButton bClose = new JButton("Cancel");
		buttons.add(bClose);
		bClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Nothing is written back, so text edits and checkbox changes are discarded.
				setVisible(false);
				dispose();
			}
		});
		add(buttons, BorderLayout.SOUTH);

		// pack sizes the dialog from its preferred 300 by 400 size; setVisible then blocks until
		// the dialog closes, because it is modal.
		this.pack();
		this.setVisible(true);
	}
}
