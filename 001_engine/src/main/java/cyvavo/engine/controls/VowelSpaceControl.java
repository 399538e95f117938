/*
 * Draws a filled, outlined triangle that fills the control's box, to show a vowel space. init
 * turns the alignment into a corner point (x1, y1), and each frame the triangle is drawn from that
 * corner at the control's size. Line width, line colour and fill colour set before drawing take
 * effect on the next frame.
 */
package cyvavo.engine.controls;

import java.awt.Color;

public class VowelSpaceControl extends BaseControl {
	/**
	 * The initial values copy x and y at construction; init overwrites them.
	 */
	double x1 = x, x2;
	double y1 = y, y2;
	int lineWidth = 3;
	Color lineColor = Color.BLACK;
	Color backColor = Color.RED;

	public VowelSpaceControl(String name) {
		super(ControlType.VOWELSPACE, name);
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	@Override
	public void init(boolean reInit) throws Exception {
		if (reInit) {
			x = cX(xOrig);
			y = cY(yOrig);
			w = cX(wOrig);
			h = cY(hOrig);
		}

		// Example: RIGHT alignment with x = 500 and w = 100 gives x1 = 400 and x2 = 500.
		switch (xAlign) {
		case LEFT:
			x1 = x;
			break;
		case RIGHT:
			x1 = x - w;
			break;
		case CENTER:
			x1 = x - w / 2;
			break;
		default:
			break;
		}

		switch (yAlign) {
		case TOP:
			y1 = y + h;
			break;
		case BOTTOM:
			y1 = y;
			break;
		case CENTER:
			y1 = y + h / 2;
			break;
		default:
			break;
		}

		// x2 and y2 are the opposite corner; drawing uses only x1, y1, w and h.
		x2 = x1 + w;
		y2 = y1 + h;
	}

	@Override
	public void getGraphicUpdatedControl() throws Exception {
		// The last argument passed to drawTriangle is 180.
		graphics.drawTriangle(x1, y1, w, h, backColor, lineWidth, lineColor, 180);
	}

	@Override
	public void cleanup() {

	}
}
