/*
 * Builds a separate, non-modal help window that shows a fixed text about the editor's menus, tree
 * and editor tabs in a read-only, scrollable text area. The constructor only builds and sizes the
 * window; it stays hidden until the caller makes it visible.
 */
package ed.edmain.about;

import ed.edmain.EDTools;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help -> Help: a window that tells what the menus do.
 */
public class EDHelp extends JFrame {
	static final long serialVersionUID = 42L;

	/**
	 * The lines are joined with newline characters into one string, which the text area shows line
	 * by line.
	 */
	static final String helpText = String.join("\n",
		"ED - Experiment Designer",
		"",
		"ED edits an experiment as a tree of pages, lists and code (left window);",
		"each node has its code in a tab of the EDitor (right window).",
		"",
		"File: New, Open, Open recent, Save, Save as, Close and Exit a project (<name>.edb).",
		"Edit: Find in all objects, and Preferences.",
		"Run: Run (F5), Run from the selected node (F8), Compile (F6), Build (copy the engine again),",
		"     Run EDWeb (F7) and Test - load only (writes the list of used stimuli).",
		"Project: Design and View UserData (what each participant is asked), Result Manager",
		"     (which result columns to keep), Tools -> Change background, and Options.",
		"Html: Export the experiment for EDWeb.",
		"Tools: Tree screenshot, Convert *.tmp to *.edr, Create file list, Convert pictures,",
		"     Rename files in folder, Copy all needed stimuli from list, Scale audio & make stereo,",
		"     Analyze (Self paced data, Select result columns, Merge all results), IPA chart,",
		"     EventBox Test and Sound configuration.",
		"",
		"Tree: right-click to add, delete, rename or link nodes, run from a node, or use the Library codes;",
		"drag a node to move it, onto a list to make it a child of that list.",
		"EDitor: right-click in a tab to insert controls and code; Ctrl+F finds and replaces.",
		"",
		"Pictures, sounds, videos and lists live in the project's stimuli folder (lists in stimuli/lists);",
		"results are written to the project's results folder.");

	public EDHelp() {
		super("ED - Help");
		// A missing or unreadable icon is ignored so the help window still opens.
		try {
			EDTools.setIcon(this, "ed/icons/EDOrigBold.png");
		} catch (Exception e) {
		}
		JTextArea text = new JTextArea(helpText);
		text.setEditable(false);
		text.setMargin(new java.awt.Insets(10, 10, 10, 10));
		getContentPane().add(new JScrollPane(text));
		// Pack sizes the window to fit the whole text, with the longest line setting its width.
		pack();
		// Lets the platform choose where the window opens.
		setLocationByPlatform(true);
	}
}
