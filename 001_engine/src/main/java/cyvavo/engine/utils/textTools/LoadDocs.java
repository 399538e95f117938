/*
 * Reads a file as UTF-8 text and returns its lines.
 */
package cyvavo.engine.utils.textTools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 *
 * Loads a text document as lines.
 *
 */

public class LoadDocs {
	public static String[] readDoc(String path) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		// Drops a leading byte order mark, which would otherwise begin the first line.
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		return text.split("\r?\n");
	}
}
