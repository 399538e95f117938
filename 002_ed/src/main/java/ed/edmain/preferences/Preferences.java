/*
 * Holds the editor settings in static fields with getters and setters, plus a most-recent-first
 * list of file paths. Constructing an instance creates that list and then has PreferencesIO load
 * the saved values into these fields. At least one instance must therefore be built before any
 * recent-file method is used.
 */
package ed.edmain.preferences;

import cyvavo.engine.Results;

import java.util.ArrayList;
import java.util.List;

public class Preferences {

	/**
	 * The list has to exist before PreferencesIO runs, because reading the file calls
	 * addRecentFile.
	 */
	public Preferences() {
		recentFiles = new ArrayList<String>();
		new PreferencesIO();
	}

	static String edWebServerPath = "";

	public static String getEDWebServerPath() {
		return edWebServerPath;
	}

	public static void setEDWebServerPath(String val) {
		edWebServerPath = val;
	}

	static String edWebLocalPath = "";

	public static String getEDWebLocalPath() {
		return edWebLocalPath;
	}

	public static void setEDWebLocalPath(String val) {
		edWebLocalPath = val;
	}

	static boolean autoSave = true;

	public static void setAutoSave(boolean val) {
		autoSave = val;
	}

	public static boolean getAutoSave() {
		return autoSave;
	}

	static boolean alwaysCompile = true;

	public static void setAlwaysCompile(boolean val) {
		alwaysCompile = val;
	}

	public static boolean getAlwaysCompile() {
		return alwaysCompile;
	}

	static Results.Extension extension = Results.Extension.EDR_TAB;

	public static Results.Extension getExtension() {
		return extension;
	}

	public static void setExtension(Results.Extension ext) {
		extension = ext;
	}

	static Results.WebExtension webExtension = Results.WebExtension.CSV_CSV;
	static List<String> recentFiles;

	public static Results.WebExtension getWebExtension() {
		return webExtension;
	}

	public static void setWebExtension(Results.WebExtension ext) {
		webExtension = ext;
	}

	/**
	 * Adds the path at the front, or moves it there if present, e.g. [a, b, c] with b gives [b, a,
	 * c]; the list has no size cap here.
	 */
	public static void insertRecentFile(String val) {
		if (!recentFiles.contains(val))
			recentFiles.add(0, val);
		else {
			int index = recentFiles.indexOf(val);
			recentFiles.remove(index);
			recentFiles.add(0, val);
		}
	}

	/**
	 * Appends only when absent, so loading keeps the order of the saved recent1 to recent5 lines
	 * and skips duplicates.
	 */
	public static void addRecentFile(String val) {
		if (!recentFiles.contains(val))
			recentFiles.add(val);
	}

	public static List<String> getRecentFiles() {
		return recentFiles;
	}

	public static void removeRecentFile(String val) {
		recentFiles.remove(val);
	}

	/**
	 * Removes by position, unlike the String overload, which removes the first equal entry.
	 */
	public static void removeRecentFile(int idx) {
		recentFiles.remove(idx);
	}

	public static void clearRecentFiles() {
		recentFiles.clear();
	}
}
