package cyvavo.engine.utils;

import java.util.Arrays;
import java.util.Comparator;

/**
 *
 * A matrix of doubles, row by row, with the operations the adaptive test
 * (cat.cdi) uses on its item parameters: one row per item, columns a, b, c, d.
 *
 */

public class Matrix {
	public double[][] matrix = new double[0][0];

	public Matrix() {
	}

	public Matrix(double[][] matrix) {
		this.matrix = matrix;
	}

	// the table's columns fromCol to toCol (inclusive) as doubles, one row per data row
	public void load(Table table, int fromCol, int toCol) throws Exception {
		matrix = new double[table.getRowCount()][toCol - fromCol + 1];
		for (int row = 0; row < matrix.length; row++)
			for (int col = fromCol; col <= toCol; col++)
				matrix[row][col - fromCol] = Double.parseDouble(table.getItem(row, col).trim());
	}

	// a copy of a column
	public double[] getVector(int col) {
		double[] vector = new double[matrix.length];
		for (int row = 0; row < matrix.length; row++)
			vector[row] = matrix[row][col];
		return vector;
	}

	public boolean allColsEquals(int col, double value) {
		for (double[] row : matrix)
			if (row[col] != value)
				return false;
		return true;
	}

	// the rows with the given indices, in that order
	public Matrix getRowsWithIndex(Integer[] rows) {
		double[][] result = new double[rows.length][];
		for (int i = 0; i < rows.length; i++)
			result[i] = matrix[rows[i]].clone();
		return new Matrix(result);
	}

	public static Matrix ones(int rows, int cols) {
		double[][] result = new double[rows][cols];
		for (double[] row : result)
			Arrays.fill(row, 1);
		return new Matrix(result);
	}

	// a column 0, 1, ..., n-1
	public static Matrix arange(int n) {
		double[][] result = new double[n][1];
		for (int i = 0; i < n; i++)
			result[i][0] = i;
		return new Matrix(result);
	}

	// the indices that sort the vector ascending
	public static Integer[] sortVectorByIndices(double[] vector) {
		Integer[] indices = new Integer[vector.length];
		for (int i = 0; i < indices.length; i++)
			indices[i] = i;
		Arrays.sort(indices, Comparator.comparingDouble(i -> vector[i]));
		return indices;
	}

	public static boolean all(Boolean[] values) {
		for (Boolean value : values)
			if (!value)
				return false;
		return true;
	}

	public static boolean any(Boolean[] values) {
		for (Boolean value : values)
			if (value)
				return true;
		return false;
	}

	// the minimum of a column over the given rows (null: all rows)
	public static double min(Matrix m, Integer[] rows, int col) {
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < (rows == null ? m.matrix.length : rows.length); i++)
			min = Math.min(min, m.matrix[rows == null ? i : rows[i]][col]);
		return min;
	}

	public static double max(Matrix m, Integer[] rows, int col) {
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < (rows == null ? m.matrix.length : rows.length); i++)
			max = Math.max(max, m.matrix[rows == null ? i : rows[i]][col]);
		return max;
	}

	// n evenly spaced values from low to high, both included
	public static double[] linspace(double low, double high, int n) {
		double[] values = new double[n];
		for (int i = 0; i < n; i++)
			values[i] = n == 1 ? low : low + (high - low) * i / (n - 1);
		return values;
	}
}
