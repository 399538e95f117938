/*
 * A horizontal rating slider that maps a knob position from 0.0 to 1.0 onto a whole number between
 * minValue and maxValue, with a question text above it and optional left and right captions.
 * Setters only store values; init(false) then configures the two child text controls once and
 * turns on the engine-wide mouse-move events, while init(true) only recalculates geometry. On each
 * frame, checkSelection moves pos from mouse-move events and getGraphicUpdatedControl draws the
 * value label, captions, bar and question. A selection counts as made once a drawn frame sees pos
 * differ from origPos.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

/*
 * A slider that can be used for arbitrary scale ratings etc.
 */

public class SliderControl extends BaseControl {

	//text above left item
	TextLeftRightControl textControl;	//separate control to place text and have method setTextLeftRight
	Color textForeColor = Color.BLACK;
	/**
	 * The captions sit above the value label: their y is y - labelOffset - textOffsetY.
	 */
	double textOffsetY = 50;
	
	//question
	TextControl quest1;
	TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
	String question; //evaluated question
	String origQuestion = "";
	Font questFont = new Font("Roboto-Regular", 0, 24);
	Color questForeColor = Color.BLACK;
	/**
	 * Null until set, and handed to quest1 as it is.
	 */
	Color questBackColor;
	int questOffsetY = 20;
	QuestionAlign questAlign = QuestionAlign.CENTER; //alignment of question text
	boolean questDrawBackColorNarrow = true; 
	int questBackColorMarginH = 5;
	int questBackColorMarginV = 5;
	
	
	double yPos;
	double pos = 0.5; //0.0-1.0 (position of slider)
	
	Color backColor = Color.DARK_GRAY;
	Color beforeSelectColor = Color.LIGHT_GRAY; //color of slider before selection
	
	Color knobColor = Color.BLUE;
	Color knobLineColor = Color.BLACK;
	int knobLineWidth = 3;
	
	int minValue = 0;
	int maxValue = 100;
	
	double labelWidth = 100;
	double labelHeight = 30;
	Color labelColor = Color.BLUE;
	Font labelFont = new Font("Arial", Font.PLAIN, 14);
	double labelOffset = 30; //pixels offset from y
	boolean labelShow = true;
	
	boolean useValidation = true;
	/**
	 * Only getGraphicUpdatedControl sets this, and nothing resets it to false.
	 */
	boolean selectionValid = false;
	/**
	 * The starting position, compared with pos to tell whether the user has moved the slider.
	 */
	double origPos = 0.5;
	
	String textLeft = "";
	String textRight = "";
	Font textFont = new Font("Arial", Font.PLAIN, 14);

	boolean selectionBusy = false;
	
	
	public SliderControl(String name) {
		super(ControlType.SLIDER, name);
		x = 0.1;
		y = 0.6;
		w = 0.5;
		h = 40;
		quest1 = new TextControl("quest1");
		textControl = new TextLeftRightControl("textLeftRight1");
	}
	
	@Override
	public void setParentName(String parentName) {
		this.parentName = parentName;
		// The children get this control's full name as their parent, which is how cleanup can find
		// the question's text block as fullName + ".quest1".
		fullName = parentName + "." + name;
		quest1.setParentName(parentName + "." + name);
		textControl.setParentName(parentName + "." + name);
	}
	
	//evaluate variables and functions
	public void setQuestionEval(String eval) throws Exception {
		// The evaluated text is kept apart from origQuestion; init(false) passes this value to
		// quest1.
		question = eval;
		quest1.setCurText(question);
	}
	
	public String getOrigQuestion() {
		return origQuestion;
	}
	
	//used in begin initialization, value needs to be evaluated if has expressions
	public void setQuestion(String value) {
		origQuestion = value;
	}
	
	//question font
	public void setQuestionFont(Font value) {
		questFont = value;
	}
	
	public void setQuestionFont(String name, int style, int size) throws Exception {
		// The font is replaced before the preload check, so a failed check still leaves questFont
		// set to the unknown font.
		questFont = new Font(name, style, size);
		if ( !FontPreload.containsFont(questFont.getName()) ) {
			throw new Exception("Can`t find font: " + questFont.getName());
		}
	}
	
	public void setQuestionForeColor(Color value) {
		questForeColor = value;
	}
	
	public void setQuestionBackColor(Color value) {
		questBackColor = value;
	}
	
	public void setQuestionOffsetY(int value) {
		questOffsetY = value;
	}

	public void setQuestionAlign(QuestionAlign value) {
		questAlign = value;
	}
	
	public void setQuestionDrawBackColorNarrow(boolean value) {
		questDrawBackColorNarrow = value;
	}
	
	public void setQuestionBackColorMarginHorizVert(int horiz, int vert) {
		questBackColorMarginH = horiz;
		questBackColorMarginV = vert;
	}
	
	@Override
	public void init(boolean reInit) throws Exception {

		// On re-initialisation the geometry is recalculated from the stored original values: x and
		// w through cX, y and h through cY.
		if (reInit) {
			x = cX(xOrig);
			y = cY(yOrig);
			w = cX(wOrig);
			h = cY(hOrig);
		} else {
			//when first created
			Events.mouseMoveEnabled = true;
		}
		
		// The child controls' styling is applied only at first creation; later inits only
		// reposition them.
		if ( !reInit ) {
			//only create new each initialization; if reInit then only set position
			if (textLeft.length() > 0) {
				textControl.setTextLeft(textLeft);
				textControl.setTextRight(textRight);
				textControl.setXAlign(BaseControl.XAlign.LEFT);
				textControl.setYAlign(BaseControl.YAlign.TOP);
				textControl.setFont(textFont);
				textControl.setForeColor(textForeColor);
				textControl.setHorizAlign(TextControl.HorizAlign.LEFT);
				textControl.setVertAlign(TextControl.VertAlign.TOP);
				textControl.setValidClick(false);
				textControl.init(false);
			}
			
			//question
			quest1.setText(question);
			quest1.setYAlign(BaseControl.YAlign.BOTTOM);
			quest1.setFont(questFont);
			quest1.setForeColor(questForeColor);
			quest1.setBackColor(questBackColor);
			quest1.setDrawBackColorNarrow(questDrawBackColorNarrow);
			quest1.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
			quest1.setHorizAlign(horizAlign);
			quest1.setVertAlign(TextControl.VertAlign.BOTTOM);
			quest1.setValidClick(false);
		}
		
		if (textLeft.length() > 0) {
			textControl.setX(x);
			textControl.setY(y - labelOffset - textOffsetY);
			textControl.setWidth(w);
		}
		
		// The question's x is anchored to this control's left edge, centre or right edge, and its
		// horizontal alignment is overwritten to match, replacing the horizAlign set above.
		switch (questAlign) {
		case LEFT:
			quest1.setX(getLeft());
			quest1.setXAlign(BaseControl.XAlign.LEFT);
			quest1.setHorizAlign(TextControl.HorizAlign.LEFT);
			break;
		case CENTER:
			quest1.setX(getCenterX());
			quest1.setXAlign(BaseControl.XAlign.CENTER);
			quest1.setHorizAlign(TextControl.HorizAlign.CENTER);
			break;
		case RIGHT:
			quest1.setX(getRight());
			quest1.setXAlign(BaseControl.XAlign.RIGHT);
			quest1.setHorizAlign(TextControl.HorizAlign.RIGHT);
			break;
		}
		// The question's bottom edge sits above the value label: for example y 600, labelOffset 30
		// and questOffsetY 20 put it at 550.
		quest1.setY(y - labelOffset - questOffsetY);
		quest1.setWidth(w);
		quest1.setHeight(0);
		quest1.init(reInit);
	}
	
	public void setPos(double pos) {
		// Setting origPos as well means a slider placed programmatically still counts as untouched
		// until it moves.
		this.pos = pos;
		origPos = pos;
	}
	
	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}
	
	public void setBeforeSelectColor(Color backColor) {
		beforeSelectColor = backColor;
	}
	
	public void setKnobColor(Color knobColor) {
		this.knobColor = knobColor;
	}
	
	public void setKnobLineColor(Color knobLineColor) {
		this.knobLineColor = knobLineColor;
	}
	
	public void setKnobLineWidth(int lineWidth) {
		this.knobLineWidth = lineWidth;
	}
	
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
	public void setLabelShow(boolean show) {
		labelShow = show;
	}
	
	public void setLabelFont(Font font) {
		labelFont = font;
	}

	public void setLabelFont(String fontName, int fontStyle, int fontSize) {
		labelFont = new Font(fontName, fontStyle, fontSize);
	}
	
	public void setLabelWidth(double labelWidth) {
		this.labelWidth = labelWidth;
	}

	public void setLabelHeight(double labelHeight) {
		this.labelHeight = labelHeight;
	}
	
	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}
	
	public void setLabelOffset(double labelOffset) {
		this.labelOffset = labelOffset;
	}
	
	//return if a valid user selection has been made (false if the control
	//has not been used); if not useValidation then always return true
	public boolean getSelectionValid() {
		if (useValidation) {
			return selectionValid;
		} else {
			return true;
		}
	}
	
	public void setUseValidation(boolean useValidation) {
		this.useValidation = useValidation;
	}
	
	/**
	 * This returns the raw fraction, for example "0.5", not the mapped whole number shown on the
	 * label.
	 */
	public String getSelection() {
		return String.valueOf(pos);
	}

	public String getOrigPos() {
		return String.valueOf(origPos);
	}
	
	public String getTextEval() {
		return String.valueOf(pos);
	}
	
	//parse slider position from text
	public void setTextEval(String value) throws Exception {
		try {
			// Unlike setPos, this leaves origPos alone. Any parse failure, null included, is
			// reported as one evaluation error.
			pos = Double.parseDouble(value);
		} catch (Exception ex) {
			throw new Exception("setTextEval:\nCan`t evaluate: " + value);
		}
	}
	
	//used in initialization before variables are set; needs to be evaluated
	public void setTextLeft(String textLeft) throws Exception {
		this.textLeft = textLeft;
		textControl.setTextLeftEval(textLeft);
	}
	
	//used in initialization before variables are set; needs to be evaluated
	public void setTextRight(String textRight) throws Exception {
		this.textRight = textRight;
		textControl.setTextRightEval(textRight);
	}
	
	public void setTextForeColor(Color foreColor) {
		textForeColor = foreColor;
	}
	
	public void setTextOffsetY(double offsetY) {
		this.textOffsetY = offsetY;
	}

	public void setTextFont(Font value) {
		textFont = value;
	}
	
	public void setTextFont(String name, int style, int size) throws Exception {
		textFont = new Font(name, style, size);
		if ( !FontPreload.containsFont(textFont.getName()) ) {
			throw new Exception("Can`t find font: " + textFont.getName());
		}
	}

	@Override
	public void getGraphicUpdatedControl() throws Exception {

		
		// For example, min 1, max 7 and pos 0.5 give 1 + 6*0.5 = 4; min 0, max 100 and pos 0.374
		// round to 37.
		String posValue = String.valueOf(
				Math.round(minValue + (maxValue - minValue)*pos) 
				);
		// The label follows the knob horizontally: the aligned left edge plus the fraction of the
		// width.
		float labelX = (float)(getAlignedX(false) + w*pos);
		float labelY = (float)(getAlignedY(false) - labelOffset);
		
		Color curBackColor = backColor;
		// While no selection has been recorded, the bar uses beforeSelectColor as long as pos
		// exactly equals origPos. The first drawn frame where they differ latches selectionValid
		// to true.
		if (!selectionValid) {
			if (pos == origPos) {
				curBackColor = beforeSelectColor;
			} else {
				selectionValid = true;
			}
		}
		if (labelShow) { 
			graphics.drawLabel(
					posValue, 
					labelX,
					labelY,
					(float)labelWidth, 
					(float)labelHeight, 
					TextControl.HorizAlign.CENTER,
					TextControl.VertAlign.CENTER,
					labelFont, new ColorB(labelColor));
		}
		if (textLeft.length() > 0) {
			textControl.getGraphicUpdatedControl();
		}
		// Drawing order is value label, captions, bar, then question.
		graphics.drawSlider((float)pos, 
				(float)getAlignedX(false),
				(float)getAlignedY(false),
				(float)w, (float)h, new ColorB(curBackColor),
				new ColorB(knobColor), new ColorB(knobLineColor), knobLineWidth);	
		quest1.getGraphicUpdatedControl();
	}

	public boolean checkSelection(Events events) {
		boolean selection = false;

		if (events.getIsMouseMove()) {
			Events.MouseRec mouseRec = events.getMouseMove();
			//check if in bounds
			RectangleD rect = this.getRect();
			// The bounds test is strict, so a pointer exactly on an edge does not count. Inside
			// the bar, pos is the pointer's offset over the width: with an aligned x of 100 and a
			// width of 400, a pointer at 300 gives 0.5.
			if (mouseRec.xPos > rect.x && mouseRec.xPos < rect.x + rect.width
					&& mouseRec.yPos > rect.y && mouseRec.yPos < rect.y + rect.height) {
				double x = getAlignedX(false);
				double w = this.getWidth();
				pos = (mouseRec.xPos - x) / w;
				selection = true;
				sliderHit = true;
			} else {
				//once the slider has been hit, moving past its left or right end
				//(within its vertical bounds) sets the position to 0 or 1
				if (sliderHit) {
					// Once the bar has been hit, leaving it sideways while staying inside its
					// vertical band clamps pos to 0 or 1. Leaving through the top or bottom
					// changes nothing.
					if (mouseRec.xPos < rect.x && mouseRec.yPos > rect.y && mouseRec.yPos < rect.y + rect.height) {
						pos = 0;
						selection = true;
					} else if (mouseRec.xPos > rect.x + rect.width 
							&& mouseRec.yPos > rect.y && mouseRec.yPos < rect.y + rect.height) {
						pos = 1;
						selection = true;
					}
				}
			}
		} else {
			// Any call without a mouse-move event clears the hit flag, so clamping only works
			// while moves keep arriving.
			sliderHit = false;
		}

		return selection;
	}
	/**
	 * This is set when the pointer enters the bar and cleared on a call without movement, which
	 * lets moves that overshoot the bar's ends still drive the slider.
	 */
	boolean sliderHit = false;
	
	@Override
	public void cleanup() {
		// This turns off the static mouse-move flag that init(false) switched on.
		Events.mouseMoveEnabled = false;
		//cleanup graphics resources
		graphics.removeTextBlock(this.getFullName() + ".quest1");
	}

}
