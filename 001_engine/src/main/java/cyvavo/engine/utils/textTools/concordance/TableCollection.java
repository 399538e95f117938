package cyvavo.engine.utils.textTools.concordance;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * A list of tables (or other items) to iterate over.
 *
 */

public class TableCollection<T> implements Iterable<T> {
	public ArrayList<T> list = new ArrayList<>();

	public void add(T item) {
		list.add(item);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}
}
