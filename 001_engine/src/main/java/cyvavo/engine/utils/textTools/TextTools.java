package cyvavo.engine.utils.textTools;

import java.io.File;
import java.util.Arrays;

/**
 *
 * File name helpers for the text tools.
 *
 */

public class TextTools {
	public static String getFileNameWithoutExtension(String fileName) {
		String name = new File(fileName).getName();
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(0, index) : name;
	}

	// the names of the files in a folder, sorted
	public static String[] getFiles(String folder) throws Exception {
		String[] files = new File(folder).list((dir, name) -> new File(dir, name).isFile());
		if (files == null)
			throw new Exception("Can't find folder: " + folder);
		Arrays.sort(files);
		return files;
	}
}
