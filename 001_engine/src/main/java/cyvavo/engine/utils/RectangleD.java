package cyvavo.engine.utils;

/**
 *
 * A rectangle in doubles: x, y, width and height.
 *
 */

public class RectangleD {
	public double x, y, width, height;

	public RectangleD() {
	}

	public RectangleD(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
