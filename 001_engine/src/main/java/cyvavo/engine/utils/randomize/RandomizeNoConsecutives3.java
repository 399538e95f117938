package cyvavo.engine.utils.randomize;

import java.util.List;

/**
 *
 * Randomizes a list so that no more than count consecutive items are equal,
 * using recursive backtracking.
 *
 */

public class RandomizeNoConsecutives3 {
	List<String> list;
	int count;
	int indexCount;

	public RandomizeNoConsecutives3(List<String> list, int count, int indexCount) {
		this.list = list;
		this.count = count;
		this.indexCount = indexCount;
	}

	public List<String> findSequence() throws Exception {
		return RandomizeNoConsecutives4.findSequence(list, item -> item, count, null);
	}
}
