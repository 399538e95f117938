package cyvavo.engine.graphics;

/**
 *
 * A font to preload: its name and the file it is loaded from.
 *
 */

public class FontRec {
	public String fontName;
	public String path;

	public FontRec(String fontName, String path) {
		this.fontName = fontName;
		this.path = path;
	}
}
