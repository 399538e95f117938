/*
 * Implements a drop-down list control that shows a question caption above a header row and, when
 * opened, a column of item rows below it, all built from child TextControls. The list comes from
 * setListEval, which reserves slot 0 as the header row that shows the current choice. The question
 * text comes from setQuestionEval. init builds the children on the first call and redoes the
 * layout on every call. checkSelection turns mouse clicks and hover into open, close, hover and
 * select state. getGraphicUpdatedControl then recolours and redraws the children from that state,
 * and cleanup removes their text blocks by the same naming scheme.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Arrays;

public class DropDownControl extends BaseControl {
	public DropDownControl(String name) {
		super(ControlType.DROPDOWN, name);
	}
	
	Font questFont = new Font("Roboto-Regular", 0, 24);
	Font listFont = new Font("Roboto-Regular", 0, 24);	
	String textOrig = "";
	String text;

	Color listBackColor = null;
	Color listForeColor = Color.BLACK;
	Color questBackColor = null;
	Color questForeColor = Color.BLACK;

	TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
	TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;	
		
	Color listBorderColor = null;
	int listBorderWidth = 0;
	Color questBorderColor = null;
	int questBorderWidth = 0;

	double backColorMarginHoriz = 0;
	double backColorMarginVert = 0;

	boolean drawBackColorNarrow = false;
	boolean isTextInput = false;
	
	/**
	 * True while the item rows are shown; set by a header click in checkSelection and cleared by a
	 * selection or a click outside the header.
	 */
	boolean isOpened = false;
	/**
	 * Index into listItems of the chosen item; -1 means nothing has been chosen yet, and 0 is
	 * never stored here because checkSelection only selects rows from 1 up.
	 */
	int selectedIndex = -1;
	/**
	 * Slot 0 holds the header text, so the real items sit at indexes 1 and up.
	 */
	String[] listItems;
	
	
	int maxItems;
	/**
	 * itemsIndex is the hovered row and prevItemsIndex the one hovered before it;
	 * getGraphicUpdatedControl uses the pair to move the highlight.
	 */
	int itemsIndex = 0;	
	int prevItemsIndex = -1; 	
	
	
	// eval methods
	public String[] getListEval() {
		return listItems;
	}
	
	public void setListEval(String value) throws Exception {
		// The leading separator makes split return an empty first element, which becomes the
		// header slot; for example "a|b" becomes "|a|b" and splits to ["", "a", "b"], giving
		// maxItems 3.
		value = "|" + value;
		listItems = value.split("\\|");
		
		for (int i = 0; i < listItems.length; i++) {
			listItems[i] = Tools.removeQuotes(listItems[i]);
		}
		maxItems = listItems.length;
		
		// The check comes after the loop and the maxItems assignment, so on failure listItems is
		// left as the empty split result.
		if (listItems.length == 0)
			throw new Exception("DropDownControl:\nList is zero.");					
	}
	
	public String getQuestionEval() {
		return question;
	}

	/**
	 * Only this method sets question, which getGraphicUpdatedControl requires; setQuestion below
	 * stores questionOrig alone.
	 */
	public void setQuestionEval(String value) throws Exception {
		question = Tools.removeQuotes(value);
	}	
		
	
	public void setItemsIndex(int index) throws Exception {
		// maxItems counts the header slot, so with items "a|b" the valid indexes are 0 to 2.
		if (index >= 0 && index < maxItems)
			itemsIndex = index;
		else
			throw new Exception("DropDownControl: " + getFullName() + "\nIndex exceeds boundaries: " + String.valueOf(index));				
	}
	
	public int getItemsIndex() {
		return itemsIndex;			
	}	
	
	Color selectionBackColor = Color.GRAY;
	public Color getSelectionBackColor() {
		return selectionBackColor;
	}
	
	public void setSelectionBackColor(Color color) {
		selectionBackColor = color;		
	}
	
	Color selectedBackColor = Color.BLUE;
	public Color getSelectedBackColor() {
		return selectedBackColor;
	}
	
	public void setSelectedBackColor(Color color) {
		selectedBackColor = color;		
	}	

	String listOrig;
	String list, question, questionOrig;
	public String getOrigList() {
		return listOrig;
	}	
	/**
	 * Returns only the real items by skipping header slot 0.
	 */
	public String[] getList() {			
		return Arrays.copyOfRange(listItems, 1, listItems.length);
	}

	public void setList(String value) {
		listOrig = value;
	}
	
	public String getOrigQuestion() {
		return questionOrig;
	}	
	public String getQuestion() {			
		return question;
	}	
	public void setQuestion(String value) {
		questionOrig = value;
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

	public Font getQuestionFont() {
		return questFont;
	}

	public void setQuestionFont(Font font) throws Exception {
		// The font is assigned before the lookup, so it stays in place even when the exception is
		// thrown.
		questFont = font;
		if (!FontPreload.containsFont(questFont.getName()))
			throw new Exception("Can`t find font: " + questFont.getName());
	}
	
	public void setQuestionFont(String name, int style, int size) throws Exception {
		questFont = new Font(name, style, size);
		if (!FontPreload.containsFont(questFont.getName()))
			throw new Exception("Can`t find font: " + questFont.getName());
	}	

	double listWidth = 0.35;
		
	public void setListWidth(double value) {
		this.listWidth = value;			
	}	
	
	public Font getListFont() {
		return listFont;
	}

	public void setListFont(Font font) throws Exception {
		listFont = font;
		if (!FontPreload.containsFont(listFont.getName()))
			throw new Exception("Can`t find font: " + listFont.getName());
	}
	
	public void setListFont(String name, int style, int size) throws Exception {
		listFont = new Font(name, style, size);
		if (!FontPreload.containsFont(listFont.getName()))
			throw new Exception("Can`t find font: " + listFont.getName());
	}	
	
	public Color getListForeColor() {
		return listForeColor;
	}

	public void setListForeColor(Color value) {
		listForeColor = value;
	}
	
	public Color getQuestionForeColor() {
		return questForeColor;
	}

	public void setQuestionForeColor(Color value) {
		questForeColor = value;
	}	
	

	public Color getListBackColor() {
		return listBackColor;
	}

	public void setListBackColor(Color value) {
		listBackColor = value;
	}
	
	public Color getQuestionBackColor() {
		return questBackColor;
	}

	public void setQuestionBackColor(Color value) {
		questBackColor = value;
	}	

	public void setListBorderColor(Color value) {
		listBorderColor = value;
	}

	public Color getListBorderColor() {
		return listBorderColor;
	}

	public void setListBorderWidth(int width) {
		listBorderWidth = width;		
	}

	public int getListBorderWidth() {
		return listBorderWidth;
	}
	
	public void setQuestionBorderColor(Color value) {
		questBorderColor = value;
	}

	public Color getQuestionBorderColor() {
		return questBorderColor;
	}

	public void setQuestionBorderWidth(int width) {
		questBorderWidth = width;		
	}

	public int getQuestionBorderWidth() {
		return questBorderWidth;
	}

	int questOffsetY = 10;
	
	public void setQuestionOffsetY(int value) {
		questOffsetY = value;
	}	
	
	public int getQuestionOffsetY() {
		return questOffsetY;
	}		
	
	QuestionAlign questAlign = QuestionAlign.CENTER;
	public void setQuestionAlign(QuestionAlign value) {
		questAlign = value;
	}
	
	boolean questDrawBackColorNarrow = true;
	public void setQuestionDrawBackColorNarrow(boolean value) {
		questDrawBackColorNarrow = value;
	}
	
	int questBackColorMarginH = 5, questBackColorMarginV = 5;
	public void setQuestionBackColorMarginHorizVert(int horiz, int vert) {
		questBackColorMarginH = horiz;
		questBackColorMarginV = vert;						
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
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Returns the string "-1" rather than null when nothing has been selected.
	 */
	public String getSelectedItem() {
		if (selectedIndex < 0)
			return "-1";
		else
			return listItems[selectedIndex];
	}

	int xOffset = 10;
	
	TextControl[] listControls;
	TextControl questionControl;	
	
	double height = 0, width = 0, left = 0, right = 0, top = 0, bottom = 0;
	@Override
	public void init(boolean reInit) throws Exception {
		// Coordinates are recomputed from the unscaled originals through cX and cY only when
		// reinitialising; otherwise the current x, y, w, h are kept.
		if (this.reInit || reInit) {
			x = cX(xOrig);
			y = cY(yOrig);
			w = cX(wOrig);
			h = cY(hOrig);
		}

		if (getFullName() == null)
			setParentName("dummy");
			
		// Child controls are created and styled only on the first call; on reInit the existing
		// ones are only repositioned and measured again.
		if (!reInit) {
			questionControl = new TextControl(getName());
			questionControl.setFullName(getFullName() + "_quest");
			questionControl.setCurText(question);
			questionControl.setXAlign(xAlign);
			questionControl.setYAlign(YAlign.TOP);
			questionControl.setFont(questFont);
			questionControl.setForeColor(questForeColor);
			questionControl.setBackColor(questBackColor);
			questionControl.setHorizAlign(TextControl.HorizAlign.LEFT);
			questionControl.setVertAlign(TextControl.VertAlign.TOP);
			questionControl.setBorderWidth(questBorderWidth);
			questionControl.setBorderColor(questBorderColor);
			questionControl.setDrawBackColorNarrow(questDrawBackColorNarrow);
			questionControl.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);			
			questionControl.setValidClick(true);
		}
			
		questionControl.setX(x);
		questionControl.setY(y);
		questionControl.setWidth(w);
		questionControl.setHeight(0);
		
		if (!reInit) {
			// Allocated to the full listItems length, so listControls[0] is the header row and
			// shares its index with listItems.
			listControls = new TextControl[listItems.length];
			if (listItems.length == 0)
				throw new Exception("DropDownControl:\nList is zero.");
		}
		
		for (int i = 0; i < listItems.length; i++) {	
			if (!reInit){
				listControls[i] = new TextControl(getName() + "_" + String.valueOf(i));
				listControls[i].setFullName(getFullName() + "_" + String.valueOf(i));			
				listControls[i].setCurText(listItems[i]);
				listControls[i].setXAlign(xAlign);
				listControls[i].setYAlign(YAlign.CENTER);
				listControls[i].setFont(listFont);
				listControls[i].setForeColor(getListForeColor());
				// The header row starts with the selected colour; the other rows use the list
				// background.
				if (i == 0)
					listControls[i].setBackColor(getSelectedBackColor());
				else	
					listControls[i].setBackColor(getListBackColor());
				listControls[i].setHorizAlign(TextControl.HorizAlign.LEFT);
				listControls[i].setVertAlign(TextControl.VertAlign.CENTER);
				listControls[i].setBorderWidth(getListBorderWidth());
				listControls[i].setBorderColor(getListBorderColor());
				listControls[i].setDrawBackColorNarrow(true);
				listControls[i].setBackColorMarginHorizVert(10, 0);
				listControls[i].setValidClick(false);
			}
				
			// Width and height are zeroed before measuring so that getMeasurement reports the
			// natural text size rather than the previous layout.
			listControls[i].setX(x + xOffset);							
			listControls[i].setY(y);							
			listControls[i].setWidth(0);
			listControls[i].setHeight(0);
		}					
		
		height = 0;
		width = 0;

		RectangleD measurement = questionControl.getMeasurement();
		
		// Every row is given the tallest row height and the widest row width found here, so the
		// rows line up as a uniform column.
		for (int i = 0; i < listItems.length; i++) {
			 RectangleD measurementList = listControls[i].getMeasurement();
			 
			 if (measurementList.height > height)
				 height = measurementList.height;
			 
			 if (measurementList.width > width)
				 width = measurementList.width;
		}

		// Rows start below the question's height plus questOffsetY, shifted up by half a row; for
		// example y=100, question height 30, row height 20 and offset 10 give
		// curY=100+30-10+10=130, then 150, 170 and so on.
		double curY = y + measurement.height - 0.5 * height + questOffsetY;
		
		// The column is at least 10 wider than the widest text and never narrower than the
		// configured width; h covers the question, the offset and all rows, including the header.
		double curWidth = Math.max(width + 10, w);
		h = measurement.height + listControls.length * height + questOffsetY;
		w =  curWidth;
		
		for (int i = 0; i < listItems.length; i++) {			
			listControls[i].setY(curY);
			listControls[i].setHeight(height);
			listControls[i].setWidth(curWidth);
			listControls[i].setDrawBackColorNarrow(false);
			
			curY += height;			
		}	
			
		// The question is anchored to the header row's left edge, centre or right edge, with 10
		// pixels of padding on the outer sides; this needs listControls[0] to be already placed by
		// the loop above.
		switch (questAlign) {
			case LEFT:
				questionControl.setX(listControls[0].getLeft() - 10);
				questionControl.setXAlign(XAlign.LEFT);
				questionControl.setHorizAlign(TextControl.HorizAlign.LEFT);
				break;
			case CENTER:
				questionControl.setX(listControls[0].getCenterX());
				questionControl.setXAlign(XAlign.CENTER);
				questionControl.setHorizAlign(TextControl.HorizAlign.CENTER);
				break;
			case RIGHT:
				questionControl.setX(listControls[0].getRight() + 10);
				questionControl.setXAlign(XAlign.RIGHT);
				questionControl.setHorizAlign(TextControl.HorizAlign.RIGHT);
				break;
			default:;
		}				
		
		questionControl.setWidth(curWidth + 20);
	}	
	
	@Override
	public void getGraphicUpdatedControl() throws Exception {
		// Both the list and the question must be set through the eval setters before drawing.
		if (listItems == null)
			throw new Exception("DropDownControl: " + getName() + "\nNo list has been set.");
		
		if (question == null)
			throw new Exception("DropDownControl: " + getName() + "\nNo question has been set.");		
		
		if (isOpened) {	
			// Starts at 1 so the header row's colour is never changed here; the hovered row gets
			// the selection colour and the previously hovered row goes back to the list colour
			// once the hover has moved.
			for (int i = 1; i < listItems.length; i++) {
				if (itemsIndex == i)
					listControls[i].setBackColor(selectionBackColor);
				
				if (prevItemsIndex != itemsIndex) {					
					if (prevItemsIndex == i)
						listControls[i].setBackColor(listBackColor);
				}
				
				listControls[i].getGraphicUpdatedControl();					
			}
			
			// collision
			top = getY();
			left = getX();
			right = left + width;
			bottom = top + listItems.length * height;
		}
		else {
			// When closed, the chosen item's text is copied into the header row so that the header
			// shows the selection.
			if (selectedIndex > -1)
				listControls[0].setCurText(listControls[selectedIndex].getText());				 
		}

		listControls[0].getGraphicUpdatedControl();
		
		// The question is drawn one row height above the control's current y.
		questionControl.setY(getY() - height);
		questionControl.getGraphicUpdatedControl();
	}

	public boolean checkSelection(Events events) {
        boolean clicked = false;		
        java.awt.Point point;
        
        // A buffered mouse event counts as a click; only the first event is used and the whole
        // buffer is then cleared. With no buffered event, the live cursor position is used as
        // hover.
        if (events.getMouseBuffer().size() > 0) {   
        	clicked = true;
            
            Events.MouseRec mr = events.getMouseBuffer().get(0);
       		point = new Point((int)mr.xPos, (int)mr.yPos);
                 			        	
        	events.clearMouseBuffer();            	
        }
        else {
            point = Events.getCursorPosition();        	
        }
        
        if (isOpened) {
        	// Starts at row 1 because the header row is not a selectable item; a click selects and
        	// closes, while hover only moves itemsIndex and remembers the old value for
        	// repainting.
        	for (int i = 1; i < listControls.length; i++) {
	       		if (listControls[i].hitTest(point.x, point.y)) {
	       			if (clicked) { 	       			
	       				selectedIndex = i;
	       				isOpened = false;
	       				return true;
	       			}
	       			else  { 	       				
	       				prevItemsIndex = itemsIndex;
	       				itemsIndex = i;
	       				return true;
	       			}
	       		}
        	}
        	
        	// A click or hover outside every item row and outside the header closes the list.
        	if (!listControls[0].hitTest(point.x, point.y)) {
       			isOpened = false;
        		return true;
        	}        	
        }
        
        // Hitting the header opens the list, or keeps it open, and resets the hover to the header
        // so that no item row is highlighted.
        if (listControls[0].hitTest(point.x, point.y)) {
        	isOpened = true;
        	itemsIndex = 0;
        	return true;
        }
               
        // Once an item has been chosen, this returns true on every later call, even when nothing
        // was hit.
        if (selectedIndex > -1)
        	return true;
        
        return false;
	}
	
	/**
	 * Returns the selected index as text, or "-1" when nothing has been chosen.
	 */
	public String selectedItemsList() {
		return String.valueOf(selectedIndex);
	}
	
	@Override
	public void cleanup() {
		// These names follow the full-name scheme set on the children in init: a "_quest" suffix
		// for the question and an "_i" suffix for each row.
		graphics.removeTextBlock(getFullName());
		graphics.removeTextBlock(getFullName() + "_quest");
		
		for (int i = 0; i < listItems.length; i++)
			graphics.removeTextBlock(getFullName() + "_" + String.valueOf(i));
	}
}
