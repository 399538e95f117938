/*
 * Gives tree nodes of four kinds a name, either the one passed in or a generated one such as
 * "list3" built from a per-kind counter. All instances share static counters and a name registry.
 * A passed-in name that fits its kind's pattern raises that kind's counter to at least its number,
 * and generated names skip names already registered. clear() resets both.
 */
package ed.edmain.tree;

import java.util.ArrayList;

public class NodeRec {
	public String name;
	public String nameBeforeRename;
	public NodeRec.ObjectType type;
	static int pageIndex = 0;
	static int listIndex = 0;
	static int codeIndex = 0;
	static int htmlIndex = 0;
	/**
	 * Shared by all instances: the constructor adds a name only if it is absent, while setName
	 * refuses a name that is already present.
	 */
	static java.util.List<String> allNames = new ArrayList<>();
	/**
	 * Each pattern captures the digits after its prefix, and find() matches anywhere in the name,
	 * so "mylist7x" yields 7.
	 */
	static java.util.regex.Pattern pList = java.util.regex.Pattern.compile("list([0-9]+)");
	static java.util.regex.Pattern pPage = java.util.regex.Pattern.compile("page([0-9]+)");
	static java.util.regex.Pattern pCode = java.util.regex.Pattern.compile("code([0-9]+)");
	static java.util.regex.Pattern pHtml = java.util.regex.Pattern.compile("html([0-9]+)");

	public NodeRec(String name_, NodeRec.ObjectType type) throws Exception {
		this.name = name_;
		this.type = type;
		this.nameBeforeRename = "";

		try {
			// For example, with listIndex 0 and "list1" registered, findIndex tries 1 (taken),
			// steps to 3 (free), and the name becomes "list3".
			if (name.length() == 0) {
				switch (type) {
				case LIST:
					listIndex = findIndex("list", listIndex);
					this.name = "list" + Integer.toString(listIndex);
					break;
				case PAGE:
					pageIndex = findIndex("page", pageIndex);
					this.name = "page" + Integer.toString(pageIndex);
					break;
				case CODE:
					codeIndex = findIndex("code", codeIndex);
					this.name = "code" + Integer.toString(codeIndex);
					break;
				case HTML:
					htmlIndex = findIndex("html", htmlIndex);
					this.name = "html" + Integer.toString(htmlIndex);
					break;
				default:
					// Any other kind raises an AssertionError, which the outer catch rethrows as
					// an Exception.
					throw new AssertionError("NodeRec, NodeRec: " + type);
				}
			} else {
				java.util.regex.Matcher m = null;

				switch (type) {
				case LIST:
					m = pList.matcher(this.name);
					break;
				case PAGE:
					m = pPage.matcher(this.name);
					break;
				case CODE:
					m = pCode.matcher(this.name);
					break;
				case HTML:
					m = pHtml.matcher(this.name);
					break;
				default:
					throw new AssertionError("NodeRec, NodeRec: " + type);
				}

				if ((m != null) && m.find() && (m.groupCount() == 1)) {
					try {
						int result = Integer.valueOf(m.group(1));

						switch (type) {
						case LIST:
							if (result > listIndex) {
								listIndex = result;
							}

							break;
						case PAGE:
							if (result > pageIndex) {
								pageIndex = result;
							}

							break;
						case CODE:
							if (result > codeIndex) {
								codeIndex = result;
							}

							break;
						case HTML:
							if (result > htmlIndex) {
								htmlIndex = result;
							}

							break;
						default:
							throw new AssertionError("NodeRec, NodeRec: " + type);
						}
					} catch (Exception ex) {
					}
				}
			}

			if (!allNames.contains(this.name)) {
				allNames.add(this.name);
			}
		} catch (Exception ex) {
			throw new Exception("NodeRec:\n" + ex.getMessage());
		}
		return;
	}

	public int findIndex(String object, int index) {
		// after each taken name the index advances by two
		while (true) {
			index++;
			if (!allNames.contains(object + Integer.toString(index))) {
				return index;
			}
			index++;
		}
	}

	public static java.util.List<String> getAllNames() {
		return allNames;
	}

	/**
	 * Registers the new name but leaves the previous one in allNames.
	 */
	public void setName(String name_) throws Exception {
		if (allNames.contains(name_)) {
			throw new Exception("Name already exists: " + name_);
		}

		name = name_;

		allNames.add(name);
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Resets the shared state so generated numbering starts again from 1.
	 */
	public static void clear() {
		pageIndex = 0;
		listIndex = 0;
		codeIndex = 0;
		htmlIndex = 0;

		allNames.clear();
	}

	public static enum ObjectType {
		LIST, PAGE, CODE, HTML, NEWPAGE, INTERNAL_GLOBAL, INTERNAL_INIT, INTERNAL_CLOSE;

		private ObjectType() {
		}
	}
}
