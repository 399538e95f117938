/*
 * Checks that user information records survive a save and reopen of the project, and a compile
 * into the experiment's source. records() builds one record of each type, asLists flattens records
 * for comparison, and the test passes them through UserInfo's static map, FileHandling and the
 * compiler. At the end it parses the UserData argument cut out of the generated Mini.java. Each
 * stage must give back the same lists as the records built here.
 */
package ed.edmain;

import static org.junit.jupiter.api.Assertions.*;

import cyvavo.engine.userdata.UserData;
import cyvavo.engine.userdata.UserInfoRec;
import cyvavo.engine.userdata.UserInfoRec.UserInfoType;

import ed.edmain.compile.CompileFile;
import ed.edmain.io.FileHandling;
import ed.edmain.userinfo.UserInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * User data designed in ED: saved into the project and loaded back, and
 * compiled into the experiment's source, where UserData reads it back.
 */
public class UserDataTest {

	/**
	 * The texts carry quotes, commas, a semicolon, a backslash, a newline and a tag-like word, so
	 * every escaping step must round-trip them. The dropdown's table has a null row, which is
	 * expected to be left out of optionList.
	 */
	static LinkedHashMap<String, UserInfoRec> records() {
		DefaultTableModel items = new DefaultTableModel(new Object[][] { { "left" }, { "right, \"both\"" }, { null } }, new Object[] { "Items" });
		LinkedHashMap<String, UserInfoRec> records = new LinkedHashMap<>();
		// Keyed by each record's variable name in a LinkedHashMap, so the comparisons see the
		// records in the order built here.
		for (UserInfoRec uir : List.of(
				new UserInfoRec(UserInfoType.String, "name", "Your \"name\", please\\", "a,b;c"),
				new UserInfoRec(UserInfoType.Integer, "subject", "Subject number", "1", "10000", ""),
				new UserInfoRec(UserInfoType.Double, "age", "Age\n(years) <udparams>", "0", "120.5", "30"),
				new UserInfoRec(UserInfoType.DropDown, "hand", "Hand", "1", items),
				new UserInfoRec(UserInfoType.CheckBox, "consent", "I agree", true)))
			records.put(uir.variable, uir);
		return records;
	}

	/**
	 * Records are compared as the lists from getRecordAsList, so the assertions do not depend on
	 * how UserInfoRec objects compare.
	 */
	static List<List<String>> asLists(LinkedHashMap<String, UserInfoRec> records) {
		List<List<String>> lists = new ArrayList<>();
		for (UserInfoRec uir : records.values())
			lists.add(uir.getRecordAsList());
		return lists;
	}

	@Test
	void recordsSurviveSaveOpenAndCompile() throws Exception {
		Path dir = CompileRunTest.copyFixture("mini");
		EDmain ed = CompileRunTest.openFixture(dir, "mini");
		LinkedHashMap<String, UserInfoRec> records = records();
		assertEquals(List.of("left", "right, \"both\""), records.get("hand").optionList);
		// UserInfo's map is static, so it is cleared before being filled, and cleared again after
		// saving, so that only the reopen of mini.edb can restore it.
		UserInfo.getUserInfo().clear();
		UserInfo.getUserInfo().putAll(records);
		UserInfo.setUserInfoEnabled(true);

		SwingUtilities.invokeAndWait(() -> {
			FileHandling fileHandling = new FileHandling(ed, ed.edProg);
			assertTrue(fileHandling.saveToFile(FileHandling.HandlingType.Save));
			fileHandling.close();
			UserInfo.getUserInfo().clear();
			assertTrue(fileHandling.openFile(FileHandling.HandlingType.Open, dir.resolve("mini.edb").toString()));
		});
		assertTrue(UserInfo.getUserInfoEnabled());
		assertEquals(asLists(records), asLists(UserInfo.getUserInfo()));

		// Compiles without running. The assertion message shows the debug errors if compilation
		// fails.
		ed.compileRun.compile(false, CompileFile.TestOptions.NONE, false);
		assertTrue(ed.compileRun.compilationResult, String.join("\n", ed.edProg.getDebugErrors()));
		String source = Files.readString(dir.resolve("Mini.java"));
		// start is the index just past the opening quote of the UserData call, and the argument
		// runs up to the first quote, bracket and semicolon after it. The text is given to
		// UserData as it stands in the source, with any escapes still in it.
		int start = source.indexOf("new UserData(\"") + "new UserData(\"".length();
		UserData userData = new UserData(source.substring(start, source.indexOf("\");", start)));
		assertEquals(asLists(records), asLists(userData.userInfo));
	}
}
