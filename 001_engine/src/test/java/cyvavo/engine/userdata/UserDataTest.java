/*
 * Checks that UserDataDialog validates typed values against each record's type and bounds, and
 * that UserData answers a missing key with empty text. check returns null when every field passes
 * and a message otherwise, and getValues is read only after it has passed.
 */
package cyvavo.engine.userdata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

public class UserDataTest {

	@Test
	void numbersOutsideMinMaxAreRefused() {
		LinkedHashMap<String, UserInfoRec> records = new LinkedHashMap<>();
		// Integer bounds 1 to 10000, so 10001 is refused with a message quoting them.
		records.put("subject", new UserInfoRec(UserInfoRec.UserInfoType.Integer, "subject", "Subject number", "1", "10000", ""));
		records.put("age", new UserInfoRec(UserInfoRec.UserInfoType.Double, "age", "Age", "0", "120", "30.5"));
		records.put("name", new UserInfoRec(UserInfoRec.UserInfoType.String, "name", "Name", "x"));
		UserDataDialog dialog = new UserDataDialog(null, records);
		JTextField subject = (JTextField) dialog.fields.get("subject");

		subject.setText("");
		assertNotNull(dialog.check()); // no number
		subject.setText("10001");
		assertTrue(dialog.check().contains("between 1 and 10000"));
		subject.setText("2.5");
		assertNotNull(dialog.check()); // not an integer
		((JTextField) dialog.fields.get("age")).setText("-1");
		subject.setText("12");
		assertNotNull(dialog.check());

		((JTextField) dialog.fields.get("age")).setText("41.5");
		assertNull(dialog.check());
		assertEquals("12", dialog.getValues().get("subject"));
		assertEquals("41.5", dialog.getValues().get("age"));
		assertEquals("x", dialog.getValues().get("name"));
		dialog.dispose();
	}

	@Test
	void missingItemIsEmptyText() {
		// UserData is static, so it is cleared first in case another test set the subject.
		UserData.clear();
		assertEquals("", UserData.getItem("subject"));
		UserData.setItem("subject", "7");
		assertEquals("7", UserData.getItem("subject"));
	}
}
