/*
 * Copies a directory tree into a target folder, creating the target and its parent first, and
 * reports problems in Swing message dialogs instead of passing them to the caller. Files.walk
 * visits each directory before its contents, so folders are recreated before their files are
 * copied.
 */
package ed.edmain.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

public class DirHandling {

	public static void copyDirectory(String srcStr, String destStr) throws IOException {
		File srcFile = new File(srcStr);
		File destFile = new File(destStr);
		Path src = srcFile.toPath();
		Path dest = destFile.toPath();

		// If the parent or the target folder is missing and cannot be created, the method returns
		// without copying anything.
		if ((!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs())
				| (!destFile.exists() && !destFile.mkdirs())) {
			JOptionPane.showMessageDialog(null, "Can't create folder structure /html/stimuli.\n", "Error",
					JOptionPane.PLAIN_MESSAGE);
			return;
		}

		Files.walk(src).forEach(source -> {
			try {
				// Each visited path maps to the same relative path under dest, e.g. src/a/b.png
				// becomes dest/a/b.png, and existing files are overwritten.
				Files.copy(source, dest.resolve(src.relativize(source)), StandardCopyOption.REPLACE_EXISTING);
			} catch (DirectoryNotEmptyException de) {
				// an already filled target directory is kept as it is
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null, "Problems copy stimuli files\n" + ex.getMessage(), "Error",
						JOptionPane.PLAIN_MESSAGE);
			}
		});
	}
}
