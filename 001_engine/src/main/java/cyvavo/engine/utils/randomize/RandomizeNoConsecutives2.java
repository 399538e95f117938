package cyvavo.engine.utils.randomize;

import cyvavo.engine.utils.Table;

import java.util.List;

/**
 *
 * Randomizes the rows of a table so that no more than count consecutive rows
 * share the same value in a column, using recursive backtracking.
 *
 */

public class RandomizeNoConsecutives2 {
	Table table;
	String field;
	int count;

	public RandomizeNoConsecutives2(Table table, String field, int count) {
		this.table = table;
		this.field = field;
		this.count = count;
	}

	public List<List<String>> findSequence() throws Exception {
		int colIndex = table.getColIndexFromHeader(field);
		return RandomizeNoConsecutives4.findSequence(table.table, row -> row.get(colIndex), count, null);
	}
}
