/*
 * A progress bar control that keeps an integer range and a current value, draws a bordered
 * background rectangle with a filled part proportional to the current value, and shows the min and
 * max labels above it and the current value below it. The setters only store values. init(false)
 * must run before drawing so that the child label controls get their text, style and position.
 * init(true) rescales the geometry from the stored unscaled values through cX/cY.
 * getGraphicUpdatedControl then draws the bar first and the labels over it.
 */
package cyvavo.engine.controls;

import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

/* ProgressControl
        Provides a progressbar.
        We use two others controls here.
 * TextLRControl for left and right labels
 * TextControl for the current value
 */

public class ProgressControl extends BaseControl {

    /**
     * The child labels are drawn through this control. Their text, style and position come only
     * from init.
     */
    TextLeftRightControl textLR;
    TextControl textCurrent;

    public ProgressControl(String name){
        super(ControlType.PROGRESS, name);
        textLR = new TextLeftRightControl("textLR");
        textCurrent = new TextControl("textCur");


    }
    /**
     * The range is inclusive, so the bar fills by (current - min + 1) out of (max - min + 1). With
     * the defaults, current 1 fills 1/100 of the width and current 100 fills all of it.
     */
    int min = 1;
    int max = 100;
    int current = 1;
    int lineWidth = 1;
    ColorB lineColor = new ColorB(Color.BLACK);
    ColorB backColor = new ColorB(Color.WHITE);
    ColorB progressColor = new ColorB(Color.RED);
    Color labelForeColor = Color.BLACK;
    Color labelBackColor = Color.WHITE;
    Font labelFont = new Font("Roboto-Regular", Font.PLAIN, 14);
    /**
     * The unscaled offset is kept so that init(true) can rescale it. Until then, labelOffsetY
     * holds this raw value.
     */
    double labelOffsetYOrig = 0.01;
    double labelOffsetY = labelOffsetYOrig;
    Color labelCurrentForeColor = Color.RED;


    public void setMin(int min){
        this.min = min;
    }
    public int getMin(){
        return min;
    }
    public void setMax(int max){
        this.max = max;
    }
    public int getMax(){
        return max;
    }
    /**
     * Values outside [min, max] throw and leave current unchanged.
     */
    public void setCurrent(int current) throws Exception {
        if (current < min) {
            throw (new Exception
                    ("ProgressControl.setCurrent: current lower than min limit"));
        } else if (current > max) {
            throw (new Exception
                    ("ProgressControl.setCurrent: current higher than max limit"));
        } else {
            this.current = current;
        }
    }
    public int getCurrent(){
        return current;
    }
    /**
     * This throws when current is already at max. With max 100, a call at 99 gives 100 and the
     * next call throws.
     */
    public void incCurrent() throws Exception {
        if (this.current < this.max) {
            this.current++;
        } else {
            throw (new Exception
                    ("ProgressControl.incCurrent: current exceeds max limit"));
        }
    }
    public void setLineWidth(int lineWidth){
        this.lineWidth = lineWidth;
    }
    public int getLineWidth(){
        return lineWidth;
    }
    public void setLineColor(Color lineColor) {
        this.lineColor = new ColorB(lineColor);
    }
    /**
     * The getter builds a new opaque Color from the stored r, g and b components.
     */
    public Color getLineColor() {
        return new Color(lineColor.r, lineColor.g, lineColor.b);
    }
    public void setBackColor(Color backColor) {
        this.backColor = new ColorB(backColor);
    }

    public Color getBackColor() {
        return new Color(backColor.r, backColor.g, backColor.b);
    }
    public void setProgressColor(Color progressColor) {
        this.progressColor = new ColorB(progressColor);
    }
    public Color getProgressColor() {
        return new Color(progressColor.r, progressColor.g, progressColor.b);
    }
    public void setLabelCurrentForeColor(Color labelCurrentForeColor){
        this.labelCurrentForeColor = labelCurrentForeColor;
    }

    public void setLabelBackColor(Color labelBackColor) {
        this.labelBackColor = labelBackColor;
    }
    public void setLabelForeColor(Color labelForeColor) {
        this.labelForeColor = labelForeColor;
    }

    public void setLabelFont(String name, int style, int size){
        labelFont = new Font(name, style, size);
    }
    public void setLabelOffsetY(double labelOffsetY){
        this.labelOffsetYOrig = labelOffsetY;
        // Both the raw value and the scaled value are stored, so a later reInit scales from the
        // raw value again.
        this.labelOffsetY = cY(this.labelOffsetYOrig);
    }

    public void init(boolean reInit) throws Exception {
        if (reInit) {
            // A reInit recomputes position and size from the unscaled originals, so repeated calls
            // do not compound the scaling.
            this.x = cX(xOrig);
            this.y = cY(yOrig);
            this.w = cX(wOrig);
            this.h = cY(hOrig);
            this.labelOffsetY = cY(labelOffsetYOrig);
        }


       // Label text and styling are applied only on the first init. They take the min, max and
       // current values held at that moment.
       if (!reInit) {
           textLR.setTextLeftEval(String.valueOf(this.min));
           textLR.setTextRightEval(String.valueOf(this.max));
           textLR.setXAlign(XAlign.CENTER);
           textLR.setYAlign(YAlign.BOTTOM);
           textLR.setBackColor(labelBackColor);
           textLR.setForeColor(labelForeColor);
           textLR.setFont(labelFont);
           textLR.setBorderColor(null);
           textLR.setBorderWidth(0);
           textLR.setDrawBackColorNarrow(false);
           textLR.setBackColorMarginHorizVert(0, 0);
           textLR.init(false);

           textCurrent.setTextEval(String.valueOf(current));
           textCurrent.setXAlign(XAlign.LEFT);
           textCurrent.setYAlign(YAlign.TOP);
           textCurrent.setBackColor(labelBackColor);
           textCurrent.setForeColor(labelCurrentForeColor);
           textCurrent.setFont(labelFont);
           textCurrent.setBorderColor(null);
           textCurrent.setBorderWidth(0);
           textCurrent.setDrawBackColorNarrow(true);
           textCurrent.setBackColorMarginHorizVert(0, 0);
       }

        textLR.setX(this.x);
        // The min/max label is moved up by half the bar height plus the label offset, and the
        // current label below is moved down by the same amount.
        textLR.setY(this.y - this.h / 2 - labelOffsetY);
        textLR.setWidth(w);

        textCurrent.setY(this.y + this.h / 2 + labelOffsetY);
        textCurrent.setWidth(w);


        // center the current-value label below the end of the progress bar
        RectangleD rectd = textCurrent.getMeasurement();
        // For example, with min 1, max 100, current 50, w 0.4 and a measured label width of 0.02,
        // x becomes left + 0.4 * 0.5 - 0.01 = left + 0.19. The measurement is read after the text
        // and font are set and before the label's own init.
        textCurrent.setX(this.textLR.getLeft() +  this.w * ((double)(current - min +1) / (max - min + 1)) - rectd.width / 2);

        textCurrent.init(false);



    }

    public void getGraphicUpdatedControl() throws Exception {
        graphics.drawRectangle(getAlignedX(false), getAlignedY(false), w, h, backColor, lineWidth, lineColor);

        // Formula: curW = w * ((current - min + 1) / (max - min + 1))
        // w: width   current: current value   min/max: limits
        double curW = w * ((double)(current - min + 1) / (max - min + 1));
        // The fill is drawn after the background so it covers it, with no border of its own. For
        // example, current 25 in 1..100 gives curW = 0.25 * w.
        graphics.drawRectangle(getAlignedX(false), getAlignedY(false), curW, h, progressColor, 0, null);

        // The labels are drawn last so they stay on top of both rectangles.
        textLR.getGraphicUpdatedControl();
        textCurrent.getGraphicUpdatedControl();

    }
}
