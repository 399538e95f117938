package ed.edmain;

import cyvavo.engine.controls.BaseControl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names the controls inserted from the editor popups: the control type in lower
 * camel case with a number (text1, textinput2, multiSelection1), unique in the
 * project, skipping the names that stand in the loaded code.
 */
public class Variables {
	static Set<String> names = new HashSet<>();
	static Pattern pName = Pattern.compile("\\b[a-z][A-Za-z_0-9]*[0-9]+\\b");

	public static String createName(BaseControl.ControlType type) {
		String base = "";
		for (String part : type.name().toLowerCase().split("_"))
			base += base.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1);

		int index = 1;
		while (names.contains(base + index))
			index++;
		names.add(base + index);
		return base + index;
	}

	// registers the names in code that is loaded into a tab
	public static void checkVariables(List<String> text) {
		for (String line : text) {
			Matcher m = pName.matcher(line);
			while (m.find())
				names.add(m.group());
		}
	}

	public static void clear() {
		names.clear();
	}
}
