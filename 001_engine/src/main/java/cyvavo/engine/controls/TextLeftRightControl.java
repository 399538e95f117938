/*
 * A screen control that draws two text blocks inside one box, the left text against the box's left
 * edge and the right text against its right edge, and fills the gap between them with the back
 * color and border. The raw texts are stored by setTextLeft and setTextRight, while the evaluated
 * texts passed to the eval setters are registered as graphics text blocks keyed by the full name
 * plus "_left" or "_right". Drawing and measuring read those registered blocks, so the eval
 * setters must run first, and cleanup removes the blocks under the same keys.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

public class TextLeftRightControl extends BaseControl {

	// parameters
	Font font = new Font("Arial", 0, 24);
	/**
	 * The raw texts default to empty strings, so the new-line getters work before any text is set.
	 */
	String textLeftOrig = "", textRightOrig = "";
	/**
	 * Evaluated texts stay null until the eval setters are called.
	 */
	String textLeft, textRight;

	/**
	 * A null back color means no fill; the gap rectangle is then drawn only when borderWidth is
	 * above zero.
	 */
	Color backColor = null, foreColor = Color.BLACK;
	TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
	TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;
	Color borderColor = null;
	int borderWidth = 0;
	double backMarginHoriz = 0.0, backMarginVert = 0.0;
	boolean drawBackColorNarrow = false;

	public TextLeftRightControl(String name) {
		super(ControlType.TEXTLEFTRIGHT, name);
		// The size stays zero until init is called with reInit set to true.
		w = 0.0;
		h = 0.0;
	}

	// evaluated texts, registered as text blocks of the graphics
	public String getTextLeftEval() { return textLeft; }
	public String getTextRightEval() { return textRight; }

	public void setTextLeftEval(String value) throws Exception {
		textLeft = value;
		// A failure here is rethrown as a new exception naming this control, whereas the
		// right-text setter lets the graphics exception pass through unchanged.
		try {graphics.addTextBlock(getFullName() + "_left", textLeft);}
		catch (Exception ex) {throw new Exception("DrawText: can`t add textBlock: " + getName());}
	}
	public void setTextRightEval(String value) throws Exception {
		textRight = value;
		graphics.addTextBlock(getFullName() + "_right", textRight);
	}

	public String getOrigTextLeft() { return textLeftOrig; }
	public String getOrigTextRight() { return textRightOrig; }
	public String getTextLeft() { return textLeft; }
	public String getTextRight() { return textRight; }

	public void setTextLeft(String value) { textLeftOrig = value; }
	public void setTextRight(String value) { textRightOrig = value; }
	/**
	 * Each real line break becomes a backslash followed by the letter n, which gives a one-line
	 * form of the raw text.
	 */
	public String getTextLeftWithNewLines() { return textLeftOrig.replace("\n", "\\n"); }
	public String getTextRightWithNewLines() { return textRightOrig.replace("\n", "\\n"); }

	public TextControl.HorizAlign getHorizAlign() {return horizAlign;}
	public void setHorizAlign(TextControl.HorizAlign value) {horizAlign = value;}
	public TextControl.VertAlign getVertAlign() {return vertAlign;}
	public void setVertAlign(TextControl.VertAlign value) {vertAlign = value;}

	public Font getFont() { return font; }
	public void setFont(Font font) { this.font = font; }
	public void setFont(String name, int style, int size) {
		Font font = new Font(name, style, size);
		this.font = font;
	}
	public void setHtmlViewPage(String path) {
		Events.setHtmlViewPage(getRect(), path);
	}
	public Color getforeColor() { return foreColor; }
	public void setForeColor(Color value) { foreColor = value; }
	public Color getBackColor() { return backColor; }
	public void setBackColor(Color value) { backColor = value; }

	public void setBorderColor(Color value) {borderColor = value;}
	public void setBorderWidth(int borderWidth) {this.borderWidth = borderWidth;}
	@Override
	public RectangleD getRect() { return rect; }
	@Override
	public long getStartTime() { return startTime; }

	public void setBackColorMarginHoriz(double value) {backMarginHoriz = value;}
	public double getBackColorMarginHoriz() {return backMarginHoriz;}
	public void setBackColorMarginVert(double value) {backMarginVert = value;}
	public double getBackColorMarginVert() {return backMarginVert;}
	public void setBackColorMarginHorizVert(double horiz, double vert) {
		backMarginHoriz = horiz;
		backMarginVert = vert;
	}
	public void setDrawBackColorNarrow(boolean value) {drawBackColorNarrow = value;}
	public boolean getDrawBackColorNarrow() {return drawBackColorNarrow;}

	// calculate the immediate /real-time/ x,y,w,h
	@Override
	public void init(boolean reInit) {
		if (reInit) {
			// Position and size are recomputed from the stored original values only on reinit;
			// otherwise the current values are kept.
			x = cX(xOrig); y = cY(yOrig); w = cX(wOrig); h = cY(hOrig);
		}
	}

	// (re)draw the control by calling drawText routines of the graphics
	@Override
	public void getGraphicUpdatedControl() {

		// shift x by the horizontal alignment
		double x = this.x;
		// This turns the anchor x into the box's left edge, for example with x = 100 and w = 40,
		// RIGHT gives 60 and CENTER gives 80.
		switch (xAlign) {
			case LEFT:
				break;
			case RIGHT:
				x = x - w;
				break;
			case CENTER:
				x = x - w / 2.0;
				break;
		}

		// draw the left and right text
		RectangleD rect1 = graphics.drawText(getFullName() + "_left", x, y, w, h, XAlign.LEFT, yAlign, font, new ColorB(foreColor), new ColorB(backColor),
				TextControl.HorizAlign.LEFT, vertAlign, new ColorB(borderColor), borderWidth, backMarginHoriz, backMarginVert, false);
		// The right text is anchored at the box's right edge, so both texts stay between x and x +
		// w.
		RectangleD rect2 = graphics.drawText(getFullName() + "_right", x + w, y, w, h, XAlign.RIGHT, yAlign, font, new ColorB(foreColor), new ColorB(backColor),
				TextControl.HorizAlign.RIGHT, vertAlign, new ColorB(borderColor), borderWidth, backMarginHoriz, backMarginVert, false);
		if (backColor != null || borderWidth > 0) {
			// The fill spans from the end of the left text to the start of the right text, so
			// rect1 at 60 with width 15 and rect2 at 90 give a width of 90 - 75 + 1 = 16, with the
			// left text's height.
			graphics.drawRectangle(rect1.x + rect1.width, rect1.y, rect2.x - rect1.x - rect1.width + 1.0, rect1.height, new ColorB(backColor), borderWidth, new ColorB(borderColor));
		}
	}

	// get the drawing measurement of the left text
	public RectangleD getMeasurement() {
		// Unlike drawing, which fixes LEFT and RIGHT alignment, measurement uses the horizAlign
		// field and the unshifted x.
		return graphics.measureText(getFullName() + "_left", x, y, w, h, font, horizAlign, vertAlign);
	}

	@Override
	public void cleanup() {
		// These keys must match the ones used by the eval setters, or the blocks remain
		// registered.
		graphics.removeTextBlock(getFullName() + "_left");
		graphics.removeTextBlock(getFullName() + "_right");
	}
}
