/*
 * Treats text as a list of lines and pulls out, replaces or extends the lines between a line
 * containing <tag> and a later line containing </tag>, matching by substring rather than by
 * parsing XML. A shared cursor, index, makes findTag and getFirstTag resume where the last match
 * left off, so repeated findTag calls walk through sibling blocks in order. ExtractTag, checkTag
 * and the Subset helpers search from the start and leave the cursor alone. replaceTag and
 * appendToTag reset the cursor to zero and edit the held list in place, and toList returns that
 * same list.
 */
package ed.edmain.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class XmlParser {

	ArrayList<String> list;

	/**
	 * Cursor into list: findTag moves it past the closing line, getFirstTag moves it onto the
	 * matched line.
	 */
	public int index = 0;

	public int getIndex() {
		return index;
	}

	void setIndex(int v) {
		index = v;
	}

	public XmlParser(ArrayList<String> list) {
		this.list = list;
	}

	public XmlParser(List<String> list) {
		this.list = new ArrayList<>(list);
	}

	public XmlParser(String s) {
		// Splits on "\n" only, so any "\r" from CRLF text stays at the end of each line.
		this.list = new ArrayList<>(Arrays.asList(s.split("\n")));
	}

	public ArrayList<String> findTag(String tagContent) throws Exception {
		return findTag(tagContent, true);
	}

	/**
	 * Returns the lines strictly between the opening line and the next closing line, searching
	 * from index. Example: ["<a>","x","</a>"] with index 0 gives ["x"] and sets index to 3.
	 */
	public ArrayList<String> findTag(String tagContent, boolean throwError) throws Exception {
		int i = index;
		int startCount, endCount;

		String startTag = "<" + tagContent + ">";
		String endTag = "</" + tagContent + ">";

		for (; i < list.size(); i++)
			if (list.get(i).indexOf(startTag) >= 0)
				break;
		// Steps past the opening line so the content starts after it; an opening tag on the last
		// line therefore counts as not found.
		i++;
		startCount = i;

		if (i >= list.size()) {
			if (throwError) {
				throw new Exception("Error while parsing file. Tag: " + tagContent);
			} else
				return null;
		}

		// The closing search starts after the opening line, so "<a></a>" on a single line is not
		// closed there.
		for (; i < list.size(); i++)
			if (list.get(i).indexOf(endTag) >= 0)
				break;
		endCount = i;
		if (endCount >= list.size()) {
			if (throwError) {
				throw new Exception("Error while parsing file. Tag: " + tagContent);
			} else
				return null;
		}
		// The cursor only advances on success; failures leave it unchanged.
		index = endCount + 1;

		if (endCount - startCount > 0) {
			return new ArrayList<String>(list.subList(startCount, endCount));
		} else if (endCount - startCount == 0) {
			return new ArrayList<String>();
		} else
			return null;
	}

	public ArrayList<String> ExtractTag(String tagContent) throws Exception {
		int i = 0;
		int startCount, endCount;

		String startTag = "<" + tagContent + ">";
		String endTag = "</" + tagContent + ">";

		for (; i < list.size(); i++)
			if (list.get(i).indexOf(startTag) >= 0)
				break;
		startCount = i;

		if (i >= list.size()) {
			return null;
		}

		for (; i < list.size(); i++)
			if (list.get(i).indexOf(endTag) >= 0)
				break;
		endCount = i;
		if (endCount >= list.size()) {
			return null;
		}

		if (endCount - startCount > 0) {
			return new ArrayList<String>(list.subList(startCount, endCount + 1));
		} else if (endCount - startCount == 0) {
			return new ArrayList<String>();
		} else
			return null;
	}

	/**
	 * Matches the raw text given, not a wrapped tag, and leaves the cursor on the matched line, so
	 * a repeated call with the same text finds the same line.
	 */
	public String getFirstTag(String tag) throws Exception {
		int i = index;

		for (; i < list.size(); i++)
			if (list.get(i).indexOf(tag) >= 0)
				break;
		if (i >= list.size()) {
			throw new Exception("Error while parsing file. Tag: " + tag);
		}

		index = i;
		return list.get(i).trim();
	}

	public boolean checkTag(String tag) {
		// Searches the whole joined text regardless of index.
		if (String.join("\n", list).indexOf("<" + tag + ">") > -1)
			return true;
		return false;
	}

	/**
	 * Removes only the first matching line, changing the passed list in place and returning that
	 * same list.
	 */
	public ArrayList<String> removeFromSubset(ArrayList<String> list, String key) throws Exception {

		for (int i = 0; i < list.size(); i++)
			if (list.get(i).indexOf(key) > 0) {
				list.remove(i);
				return list;
			}
		throw new Exception("removeFromSubset: can't find key: " + key);
	}

	/**
	 * Expects a "name = value" line. Example: "  size = 10" with key "size" gives "10"; a value
	 * that itself contains "=" fails the two-column check.
	 */
	public String getItemFromSubset(ArrayList<String> list, String key) throws Exception {

		for (String s : list) {
			if (s.indexOf(key) > 0) {
				String cols[] = s.split("=");
				if (cols.length != 2)
					throw new Exception("getItemFromSubset: wrong layout: " + s);
				return cols[1].trim();
			}
		}
		throw new Exception("getItemFromSubset: can't find key: " + key);
	}

	public ArrayList<String> findTagFromSubset(ArrayList<String> list, String tagContent) throws Exception {
		return findTagFromSubset(list, tagContent, true);
	}

	/**
	 * Works like findTag on the given list, starting at 0 and leaving index untouched.
	 */
	public ArrayList<String> findTagFromSubset(ArrayList<String> list, String tagContent, boolean throwError)
			throws Exception {
		int i = 0;
		int startCount;

		String startTag = "<" + tagContent + ">";
		String endTag = "</" + tagContent + ">";

		for (; i < list.size(); i++)
			if (list.get(i).indexOf(startTag) >= 0)
				break;
		i++;
		startCount = i;

		if (i >= list.size())
			if (throwError) {
				throw new Exception("Error while parsing file. Tag: " + tagContent);
			} else
				return null;

		for (; i < list.size(); i++)
			if (list.get(i).indexOf(endTag) >= 0)
				break;

		if (i >= list.size())
			if (throwError) {
				throw new Exception("Error while parsing file. Tag: " + tagContent);
			} else
				return null;

		if (i - startCount > 0) {
			return new ArrayList<String>(list.subList(startCount, i));
		} else if (i - startCount == 0) {
			return new ArrayList<String>();
		} else
			return null;
	}

	/**
	 * A separate parser walks the list with its own cursor until findTag throws, so this parser's
	 * index is not moved. Two <a> blocks give two lists.
	 */
	public ArrayList<ArrayList<String>> findAllTagsFromSubset(ArrayList<String> list, String tagContent)
			throws Exception {

		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

		XmlParser xmlParser = new XmlParser(list);

		while (true) {
			ArrayList<String> subset = null;

			try {
				subset = xmlParser.findTag(tagContent);
			} catch (Exception ex) {
				break;
			}
			result.add(subset);
		}
		return result;
	}

	/**
	 * Nothing changes when the block is missing or holds only whitespace. Otherwise the block
	 * becomes its existing lines followed by srcList.
	 */
	public void appendToTag(ArrayList<String> srcList, String tag) throws Exception {

		index = 0;
		ArrayList<String> listTag = findTag(tag);

		if (listTag == null)
			return;

		if (String.join("\n", listTag).trim().length() == 0)
			return;

		ArrayList<String> dest = new ArrayList<String>(listTag);
		dest.addAll(srcList);
		replaceTag(dest, tag);
	}

	public void replaceTag(ArrayList<String> srcList, String tag) throws Exception {

		int j, i;

		index = 0;
		getFirstTag("<" + tag + ">");
		int startIndex = index;
		getFirstTag("</" + tag + ">");
		int endIndex = index;

		// Drops the lines between the two tag lines, then inserts srcList in order right after the
		// opening line; the cursor is left on the old closing-line position.
		list.subList(startIndex + 1, endIndex).clear();

		for (j = startIndex + 1, i = 0; i < srcList.size(); i++) {
			list.add(j++, srcList.get(i));
		}
	}

	@Override
	public String toString() {
		return String.join("\n", list);
	}

	public ArrayList<String> toList() {
		return list;
	}

	public String[] toStringArray() {
		return list.toArray(new String[0]);
	}

}
