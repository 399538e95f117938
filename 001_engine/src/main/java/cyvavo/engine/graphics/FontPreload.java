package cyvavo.engine.graphics;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * The fonts an experiment preloads. ED collects them at compile time from the
 * Font block and the page code, the generated code adds them again at run time
 * and the graphics load them from the fonts folder of the project's lib.
 *
 */

public class FontPreload {
	public static final String FONT_FOLDER = "lib/fonts/";
	static Map<String, FontRec> fonts = new LinkedHashMap<>();
	// literal font names in code: new Font("Name", ...) or setXxxFont("Name", ...)
	static Pattern fontPattern = Pattern.compile("(?:new\\s+Font|set[A-Za-z]*Font)\\(\\s*\"([^\"]+)\"");

	public FontPreload() {
		fonts = new LinkedHashMap<>();
	}

	public void addFont(String fontName) {
		if (!fonts.containsKey(fontName)) {
			String path = FONT_FOLDER + fontName + ".ttf";
			if (!new File(path).exists() && new File(FONT_FOLDER + fontName + ".otf").exists())
				path = FONT_FOLDER + fontName + ".otf";
			fonts.put(fontName, new FontRec(fontName, path));
		}
	}

	public void parseText(String[] pageLines) {
		for (String line : pageLines) {
			if (line.trim().startsWith("//"))
				continue;
			Matcher m = fontPattern.matcher(line);
			while (m.find())
				addFont(m.group(1));
		}
	}

	public Map<String, FontRec> getFonts() {
		return fonts;
	}

	public static boolean containsFont(String fontName) {
		return fonts.containsKey(fontName);
	}
}
