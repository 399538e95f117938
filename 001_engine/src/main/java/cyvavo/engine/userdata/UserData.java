package cyvavo.engine.userdata;

import java.util.LinkedHashMap;

import javax.swing.JFrame;

/**
 *
 * The user data of an experiment: the records to ask at its start and, once
 * asked, the answers by variable, which go into every result row.
 *
 */

public class UserData {
	public static LinkedHashMap<String, String> userData = new LinkedHashMap<>();
	public LinkedHashMap<String, UserInfoRec> userInfo = new LinkedHashMap<>();
	JFrame parent;

	// The records as written by ED into the generated code: encoded records separated by ','
	public UserData(String records) {
		for (String record : records.split(",")) {
			if (record.length() == 0)
				continue;
			UserInfoRec uir = new UserInfoRec();
			uir.setRecordFromString(record);
			userInfo.put(uir.variable, uir);
		}
	}

	public UserData(LinkedHashMap<String, UserInfoRec> userInfo, JFrame parent) {
		this.userInfo = userInfo;
		this.parent = parent;
	}

	// Asks the records; on Ok the answers are stored in userData
	public UserDataDialog.DialogResult showDialog() throws Exception {
		UserDataDialog dialog = new UserDataDialog(parent, userInfo);
		UserDataDialog.DialogResult result = dialog.showDialog();
		if (result == UserDataDialog.DialogResult.Ok)
			userData = dialog.getValues();
		return result;
	}

	public static String getItem(String key) {
		String value = userData.get(key);
		return value == null ? "" : value;
	}

	public static void setItem(String key, String value) {
		userData.put(key, value);
	}

	public static void clear() {
		userData = new LinkedHashMap<>();
	}
}
