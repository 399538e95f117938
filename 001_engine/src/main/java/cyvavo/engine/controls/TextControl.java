/*
 * A text control that holds a raw text, an evaluated text, a font, colors, alignment, border and
 * background margins, and hands them to the shared graphics object. Setting text through drawText,
 * setTextEval or setCurText registers a text block under the control's full name. setTextEval and
 * setCurText reverse the string first when RTL is on. getGraphicUpdatedControl then draws that
 * block and stores the returned rectangle, which the getCur accessors read, and cleanup removes
 * the block.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.Tools;

import java.awt.Color;
import java.awt.Font;

public class TextControl extends BaseControl {

	public enum VertAlign {TOP, CENTER, BOTTOM}
	public enum HorizAlign {LEFT, CENTER, RIGHT}
	
	
	
	//**************** variables 
	
	Font font = new Font("Arial", Font.PLAIN, 24);
	String textOrig = "";  // original (unevaluated) text
	String  text;   // evaluated text
	Color backColor = null;  // null means no background
	Color foreColor = Color.BLACK;
	HorizAlign horizAlign  = HorizAlign.CENTER;
	VertAlign vertAlign = VertAlign.CENTER;
	
	
	Color borderColor = null;
	int borderWidth = 0;
	double backColorMarginHoriz = 0;
	double backColorMarginVert  = 0;
	
	
	/**
	 * Passed negated as the last drawText argument, so the default false sends true.
	 */
	boolean drawBackColorNarrow = false;
	
	boolean isTextInput = false;
	
	//***************************************/
	//************ ctor and properties ***********/

	public TextControl(String name) {

		super(ControlType.TEXT, name);
		// Size starts at zero until drawText or init(true) assigns it.
		w = 0;
		h = 0;
	}
	
	public void setIsTextInput(boolean val){
		isTextInput = val;
	}
	public boolean getIsTextInput(){
		return isTextInput;
	}

	//************************** methods ***********************////
	public void drawText(String text, float x, float y, float w, float h,
			Font font, Color textColor, Color backColor,
			HorizAlign horiz, VertAlign vert) throws Exception
	{
	    // Only textOrig is set here, not the evaluated text, so getGraphicUpdatedControl still
	    // throws until setTextEval or setCurText runs.
	    this.textOrig = text;

	    this.x = cX(x);
	    this.y = cY(y);

	    // Width goes through cX and height through cY, the same helpers used for x and y.
	    this.w = cX(w);
	    this.h = cY(h);

	    this.font = font;
	    this.backColor = backColor;
	    this.foreColor = textColor;

	    this.horizAlign = horiz;
	    this.vertAlign = vert;

	    try{
	        graphics.addTextBlock(getFullName(), text);    // add after all properties - name, backcolor etc are set
	        		        
	    } catch(Exception ex) 
	    {
	        // The caught exception is discarded, so the new message carries only the control name.
	        throw new Exception("DrawText: can`t add textBlock: " + getName());
	    }
	}
	
	@Override
	public void init(boolean reInit) 	{
	    // With reInit false the current geometry is kept; with true it is rebuilt from the stored
	    // original values.
	    if (reInit)
	    {
	        x = cX(xOrig);
	        y = cY(yOrig);
	        w = cX(wOrig);
	        h = cY(hOrig);
	    }
	}
	
	public String getTextEval() {	return text;	}
	public void setTextEval(String val) throws Exception {
		
		// Quotes are stripped before the value is stored and registered.
		text =  Tools.removeQuotes(val);
		
		// Without a full name, a placeholder parent name is set before the block is registered
		// under that name.
		if (getFullName()==null)
		{
			setParentName("dummy");
		}
		
		// Only the registered string is reversed; the text field keeps the unreversed value.
		if (!isRTL)
			graphics.addTextBlock(getFullName(), text);
		else
			graphics.addTextBlock(getFullName(), Tools.reverse(text) );
	}

	public String getOrigText() { return textOrig;	}
	public String getText() 	{ return text;	}
	public void setText(String val) 
	{
		textOrig = val;
	}
	
	
	public void setCurText(String val) throws Exception 
	{
		// Unlike setTextEval, no quotes are stripped and no missing full name is handled.
		text = val;
		
		if (!isRTL)
			graphics.addTextBlock(getFullName(), text);
		else
			graphics.addTextBlock(getFullName(), Tools.reverse(text) );
	}
	
	public String getTextWithNewLines()
	{
	    // Real newline characters become the two characters backslash and n, so a two-line "a",
	    // "b" returns a single line a\nb.
	    return textOrig.replace("\n", "\\n");
	}
	
	
	
	boolean isRTL = false;
	public void setRTL(boolean val) { isRTL = val;	}
	
	public boolean getRTL() {	return isRTL;	}
	//*********************************************************
	//Properties

	public HorizAlign getHorizAlign() {	return horizAlign;	}
	public void setHorizAlign(HorizAlign val) {	horizAlign = val; }

	public VertAlign getVertAlign() {	return vertAlign;	}
	public void setVertAlign(VertAlign val) {	vertAlign = val;	}
    
    public Font getFont() {	return font;	}
    public void setFont(Font font) throws Exception	
    { 
    	this.font = font;
    	
    	// The font is assigned before the check, so on failure the control still holds the unknown
    	// font.
    	if (!FontPreload.containsFont(font.getName()) ) {
    		throw new Exception("Can`t find font: " + font.getName() );
    	}
    }
	    public void setFont(String name, int style, int size) throws Exception	
	    { 
	    	Font font = new Font(name, style, size);
			this.font = font;
			
			// Same check as the single-argument overload, run against the freshly built font's
			// name.
			if (!FontPreload.containsFont(font.getName()) ) {
				throw new Exception("Can`t find font: " + font.getName() );
	    	}
	    }
    
    public void setHtmlViewPage(String path){
    	Events.setHtmlViewPage(getRect(), path);
    }

public	Color getForeColor() {	return foreColor;	}
public	void setForeColor(Color  val) {		foreColor = val;	}

public	Color getBackColor() {		return backColor;	}
public	void setBackColor(Color  val) {		backColor = val;	}

public void setBorderColor(Color  val) {		borderColor = val;	}
public	Color getBorderColor() {		return borderColor;	}


public	void setBorderWidth(int val) {		borderWidth = val;	}
public	int getBorderWidth() {		return borderWidth;	}

public	void setBackColorMarginHoriz(double val) {		backColorMarginHoriz = val;	}
public	double getBackColorMarginHoriz() {		return backColorMarginHoriz;	}

public	void setBackColorMarginVert(double val) {		backColorMarginVert = val;	}
public	double getBackColorMarginVert() {		return backColorMarginVert;	}

public	void setBackColorMarginHorizVert(double valHoriz, double valVert) {	
	backColorMarginHoriz = valHoriz;
	backColorMarginVert = valVert;
}



public	void setDrawBackColorNarrow(boolean val) {		drawBackColorNarrow = val;	}
public	boolean getDrawBackColorNarrow() {		return drawBackColorNarrow;	}
boolean breakWords = false;

public	void setBreakWords(boolean val) {		breakWords = val;	}

@Override
public long getStartTime() {	return startTime;	}
@Override
public double getCurLeft() {	return rect.x;	}
@Override
public double getCurTop() {	return rect.y;	}
@Override
public double getCurRight() {	return rect.x + rect.width;	}
@Override
public double getCurBottom() {	return rect.y + rect.height;	}
@Override
public double getCurCenterX() {	return rect.x + rect.width/2;	}
@Override
public double getCurCenterY() {	return rect.y + rect.height/2;	}




	// properties can be chnged from the script (i.e in Render)
	@Override
	public void getGraphicUpdatedControl() throws Exception 
	{
	    // Guards against drawing before any evaluated text exists.
	    if (text == null)
	        throw new Exception("TextControl: " + getName() + "\nNo text has been set.");
	    
	    // rect is replaced on every draw, and the getCur accessors report this latest rectangle.
	    rect = graphics.drawText(getFullName(), x, y, w, h,
	    		xAlign, yAlign, font, new ColorB(foreColor), new ColorB(backColor), horizAlign, vertAlign,
	    		new ColorB(borderColor), borderWidth, backColorMarginHoriz,
	    		backColorMarginVert, !drawBackColorNarrow);

	}

	/**
	 * Uses the current height and alignment but no colors, border or margins.
	 */
	public RectangleD getMeasurement()
	{
	    // measure with practically unlimited width
	    return graphics.measureText(getFullName(), x, y, (double)Integer.MAX_VALUE,
	    		h, font, horizAlign, vertAlign);
	}


    //***************** Cleanup *************/
	@Override
	public void cleanup()
	{
	    // Removes the block that was registered under this same full name.
	    graphics.removeTextBlock(getFullName());
	    
	}

}
