/*
 * Unit tests for engine utilities. They cover Table shuffling that limits runs of equal values,
 * and loading tab-separated lists that start with a UTF-8 byte order mark or hold quoted
 * multi-line fields. They also cover row selection and column joining, the coordinates of a
 * GraphicsControl line after re-init, FontPreload's scan of code text for font names, one-shot
 * VSync listeners, and Results writing its .tmp file as trials arrive and converting it to a
 * tab-separated result. Several tests set static state: the window size, the font registry and the
 * result path.
 */
package cyvavo.engine;

import static org.junit.jupiter.api.Assertions.*;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.GraphicsControl;
import cyvavo.engine.controls.UserList;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.vsynclistener.VSyncListener;
import cyvavo.engine.graphics.vsynclistener.VSyncListenerInitiator;
import cyvavo.engine.utils.Table;
import cyvavo.engine.utils.Tools;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EngineCoreTest {

	/**
	 * Builds a table named "t" with headers Id and Cond and one row per value, whose Id is its
	 * position. For example, table("a", "b") gives rows [0, a] and [1, b].
	 */
	static Table table(String... values) throws Exception {
		List<String> lines = new ArrayList<>(List.of("Id\tCond"));
		for (int i = 0; i < values.length; i++)
			lines.add(i + "\t" + values[i]);
		Table table = new Table("t");
		table.load(lines, Table.Delimiter.TAB);
		return table;
	}

	// the longest run of rows with the same value in a column
	static int longestRun(Table table, int col) {
		int longest = 0, run = 0;
		for (int i = 0; i < table.table.size(); i++) {
			// A run restarts at 1 whenever a value differs from the row above. For a, a, b the
			// runs are 1, 2, 1, so the longest is 2. An empty table gives 0.
			run = i > 0 && table.table.get(i).get(col).equals(table.table.get(i - 1).get(col)) ? run + 1 : 1;
			longest = Math.max(longest, run);
		}
		return longest;
	}

	@Test
	void randomizeNoConsecutivesKeepsAllRowsWithShortRuns() throws Exception {
		// Repeated 20 times because the shuffle is random. Six "a" among twelve rows is the most
		// that can still alternate (a at every other place), so any bad placement shows up as a
		// run of two.
		for (int repeat = 0; repeat < 20; repeat++) {
			Table table = table("a", "a", "a", "a", "a", "a", "b", "b", "b", "c", "c", "c");
			table.randomizeNoConsecutives2(1, "Cond");
			assertEquals(1, longestRun(table, 1));
			List<String> ids = new ArrayList<>();
			for (List<String> row : table.table)
				ids.add(row.get(0));
			// Ids are sorted as numbers, since a string sort would put "10" before "2". Equal
			// sorted lists prove no row was lost or copied.
			ids.sort((x, y) -> Integer.parseInt(x) - Integer.parseInt(y));
			assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"), ids);
		}
		// only the listed values are restricted: "a" may not repeat, "b" may
		Table table = table("a", "a", "b", "b", "b", "b");
		table.randomizeNoConsecutives4(1, "Cond", new ArrayList<>(List.of("a")));
		// Only adjacent a-a pairs are checked; b-b pairs are allowed here.
		for (int i = 1; i < table.table.size(); i++)
			assertFalse(table.table.get(i).get(1).equals("a") && table.table.get(i - 1).get(1).equals("a"));
	}

	@Test
	void randomizeNoConsecutivesFailsWhenImpossible() throws Exception {
		// Four "a" among five rows can't be kept apart with a limit of 1, since that needs at
		// least three other values between them, so the call throws.
		Exception ex = assertThrows(Exception.class, () -> table("a", "a", "a", "a", "b").randomizeNoConsecutives2(1, "Cond"));
		assertTrue(ex.getMessage().contains("suitable randomization"), ex.getMessage());
		// runs of two are allowed with count 2
		Table table = table("a", "a", "a", "a", "b");
		table.randomizeNoConsecutives2(2, "Cond");
		// With a limit of 2, four "a" and one "b" can only be placed as a, a, b, a, a, so the
		// longest run is exactly 2.
		assertEquals(2, longestRun(table, 1));
	}

	@Test
	void tableLoadsFileWithByteOrderMark(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("list.txt");
		byte[] text = "Word\tCorrect\ncat\tz\n".getBytes(StandardCharsets.UTF_8);
		byte[] withBom = new byte[text.length + 3];
		// EF BB BF is the UTF-8 byte order mark. The header check below shows it does not end up
		// as part of "Word".
		withBom[0] = (byte) 0xEF; withBom[1] = (byte) 0xBB; withBom[2] = (byte) 0xBF;
		System.arraycopy(text, 0, withBom, 3, text.length);
		Files.write(file, withBom);

		// The full temp path is passed as-is, loaded with RelativePath.CUSTOM.
		Table table = new Table("t", Table.RelativePath.CUSTOM);
		table.load(file.toString());
		assertEquals(List.of("Word", "Correct"), table.getHeaders());
		assertEquals("cat", table.getItem(0, "Word"));

		// a quoted field over two lines becomes one line, its text kept around the marker
		Files.writeString(file, "Word\tNote\ncat\t\"big\nanimal\"\n");
		assertEquals(List.of("Word\tNote", "cat\t\"big##animal\""), Tools.loadListBOM(file.toString(), true));
	}

	@Test
	void listRowsAreSelectedAppendedAndJoinedUnderTheirHeaders() throws Exception {
		Table table = table("a", "b", "a");
		// a plain value selects the rows that hold it
		assertEquals(List.of(List.of("0", "a"), List.of("2", "a")), table.getRowsWhere("Cond", "a").table);
		// The picked rows come back in the order of the given indexes (2 before 1), with the
		// source table's headers.
		Table picked = table.getRowsWithIndex(new Integer[] { 2, 1 });
		assertEquals(List.of("Id", "Cond"), picked.getHeaders());
		assertEquals(List.of(List.of("2", "a"), List.of("1", "b")), picked.table);
		// a column that both tables hold is kept once, so each value stays under its header
		Table words = new Table("w");
		words.load(List.of("Id\tWord", "0\tcat", "1\tdog", "2\tcow"), Table.Delimiter.TAB);
		table.concatColumns(words);
		assertEquals(List.of("Id", "Cond", "Word"), table.getHeaders());
		// The shared Id column is not repeated, so row 1 reads Id, Cond, Word.
		assertEquals(List.of("1", "b", "dog"), table.table.get(1));

		UserList list = new UserList("trials", null, null);
		// A user-list row is written as bracketed Name:value pairs. getTrialItem(0, ...) reads
		// them back from the first appended row.
		list.appendRow("[Word:cat][Correct:z]");
		assertEquals("cat", list.getTrialItem(0, "Word"));
		assertEquals("z", list.getTrialItem(0, "Correct"));
	}

	@Test
	void aLineInWholePixelsKeepsItsPlaceWhenThePageIsDrawnAgain() {
		// The window size is static and is set before the control is made. The test checks that
		// init(true) leaves the whole-pixel endpoints at 10, 10, 500, 500 instead of moving them.
		BaseControl.setWindowSize(800, 600);
		GraphicsControl line = new GraphicsControl("line1");
		line.drawLine(10, 10, 500, 500, 3, Color.BLACK); // as the Line snippet writes it
		line.init(true); // the window was resized
		assertEquals(List.of(10.0, 10.0, 500.0, 500.0), List.of(line.getCurLeft(), line.getCurTop(), line.getCurRight(), line.getCurBottom()));
	}

	@Test
	void fontPreloadCollectsTheFontsThatCodeNames() {
		FontPreload fontPreload = new FontPreload();
		fontPreload.addFont("Roboto-Regular");
		fontPreload.parseText(new String[] {
			"text1.setFont(\"Arial\", Font.PLAIN, 24);",
			"slider.setQuestionFont(\"Noto Sans\", Font.BOLD, 12); Font f= new Font(\"Doulos SIL\", Font.PLAIN, 10);",
			"//text2.setFont(\"Commented\", Font.PLAIN, 24);",
			"text3.setFont(this.globals.font1, Font.PLAIN, 24);" });
		// Names keep their order: the added font first, then fonts in the order the code names
		// them. The commented-out call and the call that passes a variable add nothing.
		assertEquals(List.of("Roboto-Regular", "Arial", "Noto Sans", "Doulos SIL"), new ArrayList<>(fontPreload.getFonts().keySet()));
		// A collected font is given the path lib/fonts/<name>.ttf.
		assertEquals("lib/fonts/Arial.ttf", fontPreload.getFonts().get("Arial").path);
		assertTrue(FontPreload.containsFont("Arial"));
		// a new preload (a new compile) starts empty
		new FontPreload();
		assertFalse(FontPreload.containsFont("Arial"));
	}

	@Test
	void vSyncListenerRunsOnceAfterTheNextSwap() throws Exception {
		VSyncListenerInitiator initiator = new VSyncListenerInitiator();
		int[] runs = new int[1];
		initiator.add(null, new VSyncListener() {
			@Override
			public void execute() throws Exception {
				runs[0]++;
			}
		});
		assertEquals(1, initiator.count());
		// The second executeAll finds the listener already gone: it ran once and was removed,
		// leaving the count at 0.
		initiator.executeAll();
		initiator.executeAll();
		assertEquals(1, runs[0]);
		assertEquals(0, initiator.count());
	}

	@Test
	void tmpFileHoldsTheUserInfoAndEachRowAsTheExperimentGoes() throws Exception {
		// as ExperimentBuild runs it: the user data first, then the result path (which opens the .tmp), then the trials
		Results results = new Results(null, "onthefly", Results.SavingOptions.ONTHEFLY);
		LinkedHashMap<String, String> userInfo = new LinkedHashMap<>();
		userInfo.put("subject", "7");
		userInfo.put("hand", "left");
		results.addUserInfo(userInfo);
		results.createResultPath();
		// The third word holds a newline, which the file stores as "#" so each trial stays on one
		// line.
		for (String word : List.of("cat", "dog", "big\ndog")) {
			results.storeTrialItem("trial.word", word);
			// addTrial writes the items stored since the last trial as one line of pairs.
			results.addTrial("");
		}
		// read while the experiment still runs (the .tmp is not closed)
		String tmp = Results.getResultPathWithoutExt() + ".tmp";
		assertEquals(List.of("<userInfo><pair>subject,7</pair><pair>hand,left</pair></userInfo>",
				"<line><pair>trial.word,cat</pair></line>", "<line><pair>trial.word,dog</pair></line>", "<line><pair>trial.word,big#dog</pair></line>"),
				Files.readAllLines(Path.of(tmp)));

		// The conversion sorts columns by name (hand before subject, though subject was added
		// first). It repeats the user info on every row and ends each line with a tab.
		new Results(null, "").convertTmpToEdr(tmp);
		assertEquals(List.of("hand\tsubject\ttrial.word\t", "left\t7\tcat\t", "left\t7\tdog\t", "left\t7\tbig#dog\t"),
				Files.readAllLines(Path.of(Results.getResultPath())));
	}
}
