/*
 * Holds one question record and converts it between three forms. The constructors fill it from
 * editor input. getRecordAsList and setRecordFromList work with key-value lines that use backslash
 * escapes, and getRecordAsString and setRecordFromString with one line of nine ';'-separated,
 * URL-encoded fields. UserData splits the generated text on ',' and calls setRecordFromString for
 * each record. UserDataDialog reads the type, defaults, min, max and optionList to build and check
 * its fields.
 */
package cyvavo.engine.userdata;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 *
 * One item of user data that is asked at the start of an experiment: its type,
 * the variable it is stored under, the question and the default answer.
 * A record is saved as a list of "Key= value" lines in the project file and
 * as one line of encoded fields in the generated code.
 *
 */

public class UserInfoRec {
	public enum UserInfoType { String, Integer, Double, DropDown, CheckBox }

	/**
	 * These defaults remain when a list of lines leaves out a key.
	 */
	public UserInfoType type = UserInfoType.String;
	public String variable = "";
	public String question = "";
	public String defaultValue = "";
	public String min = "";
	public String max = "";
	public int defaultIndex = 0;
	public boolean defaultIsSelected = false;
	public List<String> optionList = new ArrayList<>();

	public UserInfoRec() {
	}

	// String
	public UserInfoRec(UserInfoType type, String variable, String question, String defaultValue) {
		this.type = type;
		this.variable = variable;
		this.question = question;
		this.defaultValue = defaultValue;
	}

	// Integer, Double
	public UserInfoRec(UserInfoType type, String variable, String question, String min, String max, String defaultValue) {
		this(type, variable, question, defaultValue);
		this.min = min;
		this.max = max;
	}

	// DropDown: the items are the non-empty cells of the first column
	public UserInfoRec(UserInfoType type, String variable, String question, String defaultIndex, TableModel items) {
		// The default value starts empty and becomes the chosen item only when the index falls
		// inside the option list.
		this(type, variable, question, "");
		for (int i = 0; i < items.getRowCount(); i++) {
			Object value = items.getValueAt(i, 0);
			if (value != null && value.toString().trim().length() > 0)
				optionList.add(value.toString().trim());
		}
		// Throws NumberFormatException unless the trimmed text is an integer; e.g. "2" with three
		// items picks the third.
		this.defaultIndex = java.lang.Integer.parseInt(defaultIndex.trim());
		if (this.defaultIndex < optionList.size())
			this.defaultValue = optionList.get(this.defaultIndex);
	}

	// CheckBox
	public UserInfoRec(UserInfoType type, String variable, String question, boolean defaultIsSelected) {
		// The default value is the text "true" or "false", the same strings that check reads back
		// from a check box.
		this(type, variable, question, java.lang.String.valueOf(defaultIsSelected));
		this.defaultIsSelected = defaultIsSelected;
	}

	public String getItems() {
		// E.g. options a, b, c give "[a, b, c]".
		return "[" + java.lang.String.join(", ", optionList) + "]";
	}

	// The lines saved in the project file; a value keeps no line breaks or tags
	public List<String> getRecordAsList() {
		List<String> list = new ArrayList<>();
		list.add("Type= " + type);
		list.add("Variable= " + escape(variable));
		list.add("Question= " + escape(question));
		list.add("DefaultValue= " + escape(defaultValue));
		list.add("Min= " + escape(min));
		list.add("Max= " + escape(max));
		list.add("DefaultIndex= " + defaultIndex);
		list.add("DefaultIsSelected= " + defaultIsSelected);
		for (String option : optionList)
			list.add("Item= " + escape(option));
		return list;
	}

	public void setRecordFromList(ArrayList<String> list) throws Exception {
		// Cleared first so the Item lines build the list from scratch instead of adding to the
		// current options.
		optionList = new ArrayList<>();
		for (String line : list) {
			line = line.trim();
			int index = line.indexOf('=');
			if (line.length() == 0)
				continue;
			if (index < 0)
				throw new Exception("UserInfoRec: cannot parse line:\n" + line);
			String key = line.substring(0, index).trim();
			// Only the first '=' splits the line, so a value may itself contain '='.
			String value = unescape(line.substring(index + 1).trim());
			switch (key) {
				case "Type": type = UserInfoType.valueOf(value); break;
				case "Variable": variable = value; break;
				case "Question": question = value; break;
				case "DefaultValue": defaultValue = value; break;
				case "Min": min = value; break;
				case "Max": max = value; break;
				case "DefaultIndex": defaultIndex = java.lang.Integer.parseInt(value); break;
				case "DefaultIsSelected": defaultIsSelected = Boolean.parseBoolean(value); break;
				case "Item": optionList.add(value); break;
				default: throw new Exception("UserInfoRec: unknown key: " + key);
			}
		}
		// UserData keys its map by variable, so a record without one is rejected.
		if (variable.length() == 0)
			throw new Exception("UserInfoRec: record without variable");
	}

	// One record as fields separated by ';', each URL-encoded, so that it can
	// stand inside a Java string literal and between records separated by ','
	public String getRecordAsString() {
		List<String> items = new ArrayList<>();
		for (String option : optionList)
			items.add(encode(option));
		// URLEncoder turns ';', ',' and '|' into %-escapes, so no separator can occur inside a
		// field; e.g. "Age; years" becomes "Age%3B+years".
		return java.lang.String.join(";", type.toString(), encode(variable), encode(question), encode(defaultValue),
			encode(min), encode(max), java.lang.String.valueOf(defaultIndex), java.lang.String.valueOf(defaultIsSelected),
			java.lang.String.join("|", items));
	}

	public void setRecordFromString(String record) {
		// A limit of -1 keeps trailing empty fields, so a record without items still splits into
		// nine.
		String[] fields = record.split(";", -1);
		if (fields.length != 9)
			throw new IllegalArgumentException("UserInfoRec: cannot parse record:\n" + record);
		type = UserInfoType.valueOf(fields[0]);
		variable = decode(fields[1]);
		question = decode(fields[2]);
		defaultValue = decode(fields[3]);
		min = decode(fields[4]);
		max = decode(fields[5]);
		defaultIndex = java.lang.Integer.parseInt(fields[6]);
		defaultIsSelected = Boolean.parseBoolean(fields[7]);
		optionList = new ArrayList<>();
		// Splitting an empty items field yields one empty string, which is skipped.
		for (String option : fields[8].split("\\|"))
			if (option.length() > 0)
				optionList.add(decode(option));
	}

	static String escape(String value) {
		// Backslashes are doubled first so that the \n and \l added afterwards are not doubled
		// too; carriage returns are dropped.
		return value.replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n").replace("<", "\\l");
	}

	static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Any other escaped character stands for itself, so \\ gives one backslash; a lone
			// trailing backslash is kept.
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				sb.append(next == 'n' ? '\n' : next == 'l' ? '<' : next);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	static String encode(String value) {
		// Spaces become '+', which decode turns back into spaces.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
