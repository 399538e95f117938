/*
 * Loads and saves user preferences as key=value lines in preferences.txt in the startup folder,
 * copying each value into the static Preferences settings. The constructor reads at once. write
 * emits the same keys that read recognises: booleans as 1/0, extension enums by name, and up to
 * five recent files as recent1 to recent5, so a written file reads back. Unlisted keys are
 * skipped, and failures are caught inside both methods, so callers see no exception.
 */
package ed.edmain.preferences;

import ed.edmain.ProjData;

import cyvavo.engine.Results;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class PreferencesIO {

	public PreferencesIO() {
		read();
	}

	public void read() {

		try {
			List<String> outputAr = Files.readAllLines(Paths.get(ProjData.getStartupPath() + "/preferences.txt"),
					StandardCharsets.UTF_8);

			if (outputAr == null) {
				throw new Exception("Can't read preferences file");
			}

			for (int i = 0; i < outputAr.size(); i++) {
				// Splits on every "=", so a value containing "=" gives more than two columns and
				// ends the read at that line; settings from earlier lines stay applied.
				String cols[] = outputAr.get(i).split("=");

				if (cols.length != 2)
					throw new Exception("Error at line: " + String.valueOf(i + 1));
				String key = cols[0].trim();
				String value = cols[1].trim();

				switch (key) {
				case "edWebServerPath":
					Preferences.setEDWebServerPath(value);
					break;
				case "edWebLocalPath":
					Preferences.setEDWebLocalPath(value);
					break;
				case "autoSave":
					Preferences.setAutoSave(value.equals("1"));
					break;
				case "alwaysCompile":
					Preferences.setAlwaysCompile(value.equals("1"));
					break;
				case "resultExt":
					// valueOf throws on an unknown name, which ends the read there.
					Preferences.setExtension(Results.Extension.valueOf(value));
					break;
				case "webResultExt":
					Preferences.setWebExtension(Results.WebExtension.valueOf(value));
					break;
				case "recent1":
				case "recent2":
				case "recent3":
				case "recent4":
				case "recent5":
					// Recent files are added in file order, and every recentN line found is added.
					Preferences.addRecentFile(value);
					break;
				}
			}
		} catch (Exception ex) {
			new Exception("Problems when reading options file:\n" + ex.getMessage());
		}
	}

	public static void write() {
		try {
			Writer writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(ProjData.getStartupPath() + "/preferences.txt"),
							"utf-8"));

			// Writes "= " with a space; read trims it off again.
			writer.write("edWebServerPath= " + Preferences.getEDWebServerPath() + System.lineSeparator());
			writer.write("edWebLocalPath= " + Preferences.getEDWebLocalPath() + System.lineSeparator());
			writer.write("autoSave= " + (Preferences.getAutoSave() ? "1" : "0") + System.lineSeparator());
			writer.write("alwaysCompile= " + (Preferences.getAlwaysCompile() ? "1" : "0") + System.lineSeparator());
			writer.write("resultExt= " + (Preferences.getExtension().toString()) + System.lineSeparator());
			writer.write("webResultExt= " + (Preferences.getWebExtension().toString()) + System.lineSeparator());
			// Caps the output at the first five entries to match the recent1 to recent5 keys.
			for (int i = 0; i < Preferences.getRecentFiles().size() && i <= 4; i++)
				writer.write("recent" + String.valueOf(i + 1) + "= " + Preferences.getRecentFiles().get(i)
						+ System.lineSeparator());
			// Closing flushes the buffered writer; if an earlier write throws, close is not
			// reached.
			writer.close();
		} catch (Exception ex) {
			new Exception("Problems when reading options file:\n" + ex.getMessage());
		}
	}
}
