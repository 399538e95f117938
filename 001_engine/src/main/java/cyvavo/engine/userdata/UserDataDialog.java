/*
 * Builds a modal dialog with a two-column grid of question labels and inputs, one row per
 * UserInfoRec, choosing a combo box, check box or text field by record type. Ok runs check, which
 * reads every field into values and validates Integer and Double answers. On a failure, check's
 * message is shown and the dialog stays open. showDialog blocks until dispose and returns result,
 * which becomes Ok only when check passed.
 */
package cyvavo.engine.userdata;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * The dialog that asks the user data: one field per record. Numbers are
 * checked against the record's min and max. Cancel stops the experiment.
 *
 */

public class UserDataDialog extends JDialog {
	public enum DialogResult { Ok, Cancel }

	LinkedHashMap<String, UserInfoRec> userInfo;
	LinkedHashMap<String, JComponent> fields = new LinkedHashMap<>();
	LinkedHashMap<String, String> values = new LinkedHashMap<>();
	/**
	 * Starts as Cancel, so the Cancel button and closing the window both report Cancel; only a
	 * passed check sets Ok.
	 */
	DialogResult result = DialogResult.Cancel;

	public UserDataDialog(JFrame parent, LinkedHashMap<String, UserInfoRec> userInfo) {
		// The modal flag makes setVisible in showDialog block until dispose is called.
		super(parent, "User data", true);
		this.userInfo = userInfo;

		// Zero rows lets GridLayout add as many rows as needed while keeping two columns, label
		// then field.
		JPanel panel = new JPanel(new GridLayout(0, 2, 10, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (UserInfoRec uir : userInfo.values()) {
			JComponent field;
			switch (uir.type) {
				case DropDown:
					JComboBox<String> combo = new JComboBox<>(uir.optionList.toArray(new String[0]));
					// An index past the option list leaves the combo box's own initial selection
					// in place.
					if (uir.defaultIndex < uir.optionList.size())
						combo.setSelectedIndex(uir.defaultIndex);
					field = combo;
					break;
				case CheckBox:
					field = new JCheckBox("", uir.defaultIsSelected);
					break;
				default:
					field = new JTextField(uir.defaultValue, 15);
					break;
			}
			fields.put(uir.variable, field);
			// & is escaped before < so the &lt; entities are not escaped twice; newlines become
			// <br> because the label renders HTML.
			panel.add(new JLabel("<html>" + uir.question.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>"));
			panel.add(field);
		}

		JButton ok = new JButton("Ok");
		ok.addActionListener(e -> {
			String error = check();
			if (error != null)
				JOptionPane.showMessageDialog(this, error, "User data", JOptionPane.ERROR_MESSAGE);
			else {
				result = DialogResult.Ok;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter triggers Ok, and with it check.
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	public DialogResult showDialog() {
		setAlwaysOnTop(true);
		setVisible(true);
		return result;
	}

	// Reads the fields into values; returns the error message, or null when all are valid
	String check() {
		// A fresh map each time, so an earlier failed attempt leaves no partial answers behind.
		values = new LinkedHashMap<>();
		for (UserInfoRec uir : userInfo.values()) {
			JComponent field = fields.get(uir.variable);
			String value;
			switch (uir.type) {
				case DropDown:
					value = String.valueOf(((JComboBox<?>) field).getSelectedItem());
					break;
				case CheckBox:
					value = String.valueOf(((JCheckBox) field).isSelected());
					break;
				default:
					// The default branch covers String, Integer and Double, all read as trimmed
					// text.
					value = ((JTextField) field).getText().trim();
					break;
			}
			if (uir.type == UserInfoRec.UserInfoType.Integer || uir.type == UserInfoRec.UserInfoType.Double) {
				double number;
				try {
					// Integer answers go through Integer.parseInt, so "3.5" fails here although it
					// would pass as Double.
					number = uir.type == UserInfoRec.UserInfoType.Integer ? Integer.parseInt(value) : Double.parseDouble(value);
				}
				catch (NumberFormatException ex) {
					return uir.question + ":\n'" + value + "' is not a" + (uir.type == UserInfoRec.UserInfoType.Integer ? "n integer." : " number.");
				}
				// An empty min or max means no bound on that side; e.g. min "18" with max ""
				// accepts 99 and rejects 17.
				if ((uir.min.length() > 0 && number < Double.parseDouble(uir.min)) || (uir.max.length() > 0 && number > Double.parseDouble(uir.max)))
					return uir.question + ":\n" + value + " is not between " + uir.min + " and " + uir.max + ".";
			}
			// Only valid answers are stored; the first invalid record ends the loop with its
			// message.
			values.put(uir.variable, value);
		}
		return null;
	}

	public LinkedHashMap<String, String> getValues() {
		return values;
	}
}
