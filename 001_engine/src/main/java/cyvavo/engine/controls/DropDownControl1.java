/*
 * A text-based drop-down control that keeps its items as one newline-separated string and
 * registers it with the graphics layer under the control's full name. setTextEval stores the
 * string, registers it and counts its lines, and that count bounds setItemsIndex.
 * getGraphicUpdatedControl draws the text every time it is called and measures a single-item size
 * only the first time. cleanup removes the text block registered under the same full name.
 */
package cyvavo.engine.controls;

import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

public class DropDownControl1 extends BaseControl {
	public DropDownControl1(String name) {
		super(ControlType.DROPDOWN, name);
	}
	
	Font font = new Font("Arial", 0, 24);
	/**
	 * Written only by setText and returned by getOrigText, so it stays apart from the displayed
	 * text in text.
	 */
	String textOrig = "";
	String text;

	Color backColor = null;
	Color foreColor = Color.BLACK;

	TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
	TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;	
		
	Color borderColor = null;
	int borderWidth = 0;

	double backColorMarginHoriz = 0;
	double backColorMarginVert = 0;

	boolean drawBackColorNarrow = false;
	boolean isTextInput = false;	
	
	/**
	 * Stays 0 until setTextEval runs, so setItemsIndex rejects every index before that.
	 */
	int maxItems;
	
	public String getTextEval() {
		return text;
	}

	public void setTextEval(String value) throws Exception {
		text = value;

		// A parent name is set when the full name is null, so the text block is registered under a
		// key.
		if (getFullName() == null) 
			setParentName("dummy");			
		
		graphics.addTextBlock(getFullName(), text);
		
		// String.split drops trailing empty strings, so "a\nb\nc" and "a\nb\nc\n" both give 3
		// items (valid indices 0 to 2), while "" gives 1.
		String[] items = value.split("\n");		
	
		maxItems = items.length;
	}
	
	int itemsIndex = 0;	
	
	public void setItemsIndex(int index) throws Exception {
		// With maxItems 3, indices 0, 1 and 2 are accepted, and 3 or -1 throws, leaving itemsIndex
		// unchanged.
		if (index >= 0 && index < maxItems)
			itemsIndex = index;
		else
			throw new Exception("DropDownControl: " + getFullName() + "\nIndex exceeds boundaries: " + String.valueOf(index));				
	}
	
	public int getItemsIndex() {
		return itemsIndex;			
	}	

	public void setSelectionColor(Color color) {
		selectionColor = color;		
	}

	Color selectionColor = Color.YELLOW;
	
	
	RectangleD singleSize;

	public String getOrigText() {
		return textOrig;
	}	
	public String getText() {			
		return text;
	}	

	public void setText(String value) {
		textOrig = value;
	}
	
	public void setCurText(String value) throws Exception {
		// Replaces the displayed text and its text block but leaves maxItems as it was, so the
		// index bound still follows the last setTextEval.
		text = value;  
		graphics.addTextBlock(getFullName(), text); 
	}
	
	public TextControl.HorizAlign getHorizAlign() {
		return horizAlign;
	}

	public void setHorizAlign(TextControl.HorizAlign value) {
		horizAlign = value;
	}

	public TextControl.VertAlign getVertAlign() {
		return vertAlign;
	}

	public void setVertAlign(TextControl.VertAlign value) {
		vertAlign = value;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) throws Exception {
		// The font is assigned before the check, so the control keeps the new font even when the
		// exception is thrown.
		this.font = font;
		if (!FontPreload.containsFont(this.font.getName()))
			throw new Exception("Can`t find font: " + this.font.getName());
	}
	
	public void setFont(String name, int style, int size) throws Exception {
		Font font = new Font(name, style, size);
		this.font = font;
		if (!FontPreload.containsFont(this.font.getName()))
			throw new Exception("Can`t find font: " + this.font.getName());
	}	
	
	public Color getforeColor() {
		return foreColor;
	}

	public void setForeColor(Color value) {
		foreColor = value;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color value) {
		backColor = value;
	}

	public void setBorderColor(Color value) {
		borderColor = value;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderWidth(int width) {
		borderWidth = width;		
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBackColorMarginHoriz(double value) {
		backColorMarginHoriz = value;
	}

	public double getBackColorMarginHoriz() {
		return backColorMarginHoriz;
	}

	public void setBackColorMarginVert(double value) {
		backColorMarginVert = value;
	}

	public double getBackColorMarginVert() {
		return backColorMarginVert;
	}

	public void setBackColorMarginHorizVert(double horiz, double vert) {
		backColorMarginHoriz = horiz;
		backColorMarginVert = vert;
	}

	public void setDrawBackColorNarrow(boolean value) {
		drawBackColorNarrow = value;		
	}

	public boolean getDrawBackColorNarrow() {
		return drawBackColorNarrow;
	}	
	
	@Override
	public void init(boolean reInit) { 
		// With reInit false nothing changes; with true the stored original values are passed
		// through cX and cY into x, y, w and h.
		if (reInit) {
			x = cX(xOrig);
			y = cY(yOrig);
			w = cX(wOrig);
			h = cY(hOrig);
		}
	}	
	
	@Override
	public void getGraphicUpdatedControl() throws Exception {
		// Drawing stops with an exception when neither setTextEval nor setCurText has given the
		// control any text.
		if (text == null)
			throw new Exception("TextControl: " + getName() + "\nNo text has been set.");		
		
		rect = graphics.drawText(getFullName(), x, y, w, h, xAlign, yAlign, font, new ColorB(foreColor), 
			new ColorB(backColor), horizAlign, vertAlign, new ColorB(borderColor), borderWidth, 
			backColorMarginHoriz, backColorMarginVert, !drawBackColorNarrow);
		
		// Measured once and then cached, so later re-inits or text changes do not update
		// singleSize.
		if (singleSize == null)
			singleSize = graphics.measureDropDown(getFullName(), x, y, w, h, font, horizAlign, vertAlign);
	}
	
	@Override
	public void cleanup() {
		graphics.removeTextBlock(getFullName());
	}
}
