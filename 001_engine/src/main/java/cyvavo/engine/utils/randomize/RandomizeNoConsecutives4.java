package cyvavo.engine.utils.randomize;

import cyvavo.engine.utils.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 *
 * Randomizes the rows of a table so that no more than count consecutive rows
 * share the same value in a column, for the listed values only. The order is
 * found by recursive backtracking; an exception is thrown when none exists.
 *
 */

public class RandomizeNoConsecutives4 {
	Table table;
	String field;
	int count;
	Collection<String> consecutivesNotAllowed;

	public RandomizeNoConsecutives4(Table table, String field, int count, ArrayList<String> consecutivesNotAllowed) {
		this.table = table;
		this.field = field;
		this.count = count;
		this.consecutivesNotAllowed = consecutivesNotAllowed;
	}

	public List<List<String>> findSequence() throws Exception {
		int colIndex = table.getColIndexFromHeader(field);
		return findSequence(table.table, row -> row.get(colIndex), count, consecutivesNotAllowed);
	}

	// restricted == null: every value is restricted
	static <T> List<T> findSequence(List<T> items, Function<T, String> key, int count, Collection<String> restricted) throws Exception {
		if (count < 1)
			throw new Exception("Count must be at least 1.");

		// the items per value, in random order
		List<T> shuffled = new ArrayList<>(items);
		Collections.shuffle(shuffled);
		Map<String, List<T>> groups = new LinkedHashMap<>();
		for (T item : shuffled)
			groups.computeIfAbsent(key.apply(item), k -> new ArrayList<>()).add(item);

		Map<String, Integer> left = new LinkedHashMap<>();
		for (Map.Entry<String, List<T>> group : groups.entrySet())
			left.put(group.getKey(), group.getValue().size());
		List<String> sequence = new ArrayList<>();
		if (!place(left, sequence, items.size(), count, restricted))
			throw new Exception("Can't find a suitable randomization.");

		List<T> result = new ArrayList<>();
		Map<String, Integer> used = new HashMap<>();
		for (String value : sequence) {
			int i = used.merge(value, 1, Integer::sum) - 1;
			result.add(groups.get(value).get(i));
		}
		return result;
	}

	// left: how many items of each value are still to be placed
	static boolean place(Map<String, Integer> left, List<String> sequence, int total, int count, Collection<String> restricted) {
		int remaining = total - sequence.size();
		if (remaining == 0)
			return true;

		// prune: a restricted value needs enough other values to separate its runs
		for (Map.Entry<String, Integer> e : left.entrySet()) {
			if ((restricted == null || restricted.contains(e.getKey())) && e.getValue() > count * (remaining - e.getValue() + 1))
				return false;
		}

		// try the values in random order, weighted by how many are left
		List<String> candidates = new ArrayList<>();
		for (Map.Entry<String, Integer> e : left.entrySet())
			for (int i = 0; i < e.getValue(); i++)
				candidates.add(e.getKey());
		Collections.shuffle(candidates);
		List<String> tried = new ArrayList<>();
		for (String value : candidates) {
			if (tried.contains(value))
				continue;
			tried.add(value);
			if ((restricted == null || restricted.contains(value)) && runLength(sequence, value) >= count)
				continue;
			sequence.add(value);
			left.merge(value, -1, Integer::sum);
			if (place(left, sequence, total, count, restricted))
				return true;
			left.merge(value, 1, Integer::sum);
			sequence.remove(sequence.size() - 1);
		}
		return false;
	}

	// how many values at the end of the sequence equal value
	static int runLength(List<String> sequence, String value) {
		int n = 0;
		for (int i = sequence.size() - 1; i >= 0 && sequence.get(i).equals(value); i--)
			n++;
		return n;
	}
}
