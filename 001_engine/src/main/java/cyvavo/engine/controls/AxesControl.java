/*
 * Draws a horizontal axis with tick marks. init places the line's corner points from position,
 * size and alignment. getGraphicUpdatedControl then steps from min to max in minorUnit increments,
 * drawing a major tick on multiples of majorUnit and a minor tick on other multiples of minorUnit,
 * and draws the baseline last. init must run before drawing, since x1 and y1 come from it.
 */
package cyvavo.engine.controls;

import java.awt.Color;

public class AxesControl extends BaseControl 
{
    public AxesControl(String name) { super(ControlType.AXES, name); }

    double x1 = x, x2, y1 = y, y2 ;
    int lineWidth = 3; 
    Color lineColor = Color.BLACK;
    Color minorLineColor = Color.BLACK;
    Color majorLineColor = Color.RED;
    Color backColor = Color.RED;
    /**
     * Both units are axis values, not pixels; the pixel spacing is derived from the control width
     * when drawing.
     */
    double minorUnit = 10, majorUnit = 100; // in units
    double min = 0, max = 1000; // in units
    int minorUnitPixelWidth = 10, majorUnitPixelWidth = 20, minorUnitPixelHeight = 3, majorUnitPixelHeight = 3;
    
    public void setLineWidth(int lineWidth) { this.lineWidth = lineWidth; }
    public void setLineColor(Color lineColor){ this.lineColor = lineColor; }
    public void setMinorLineColor(Color minorLineColor){ this.minorLineColor = minorLineColor; }
    public void setMajorLineColor(Color majorLineColor){ this.majorLineColor = majorLineColor; }
    public void setBackColor(Color backColor){ this.backColor = backColor; }
    public void setMin(double min){ this.min = min; }
    public void setMax(double max){ this.max = max; }
    public void setMinorUnit(double minorUnit){ this.minorUnit = minorUnit; }
    public void setMajorUnit(double majorUnit){ this.majorUnit = majorUnit; }
    public void setMinorUnitPixelWidth(int minorUnitPixelWidth){ this.minorUnitPixelWidth = minorUnitPixelWidth; }
    public void setMinorUnitPixelHeight(int minorUnitPixelHeight){ this.minorUnitPixelHeight = minorUnitPixelHeight; }
    public void setMajorUnitPixelWidth(int majorUnitPixelWidth){ this.majorUnitPixelWidth = majorUnitPixelWidth; }
    public void setMajorUnitPixelHeight(int majorUnitPixelHeight){ this.majorUnitPixelHeight = majorUnitPixelHeight; }
    
    @Override
    public void init(boolean reInit) throws Exception
    {
        // On re-initialisation, position and size are converted again from their original values
        // through cX and cY before the alignment is applied.
        if(reInit){
            this.x = cX(this.xOrig);
            this.y = cY(this.yOrig);
            this.w = cX(this.wOrig);
            this.h = cY(this.hOrig);
        }
        
        // init x1 y1 according to align mode;
        switch (this.xAlign)
        {
            case LEFT:
                this.x1 = this.x;
                break;
            case RIGHT:
                this.x1 = this.x - this.w;
                break;
            case CENTER:
                this.x1 = this.x - this.w / 2;
                break;
        }
        switch (this.yAlign)
        {
            case TOP:
                // TOP and CENTER move y1 away from y by the full or half height, while BOTTOM
                // keeps y itself.
                this.y1 = this.y + this.h;
                break;
            case BOTTOM:
                this.y1 = this.y ;
                break;
            case CENTER:
                this.y1 = this.y + this.h / 2;
                break;
        }
        this.x2 = this.x1 + this.w;
        this.y2 = this.y1 + this.h;
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception 
    {
        // The +1 counts both ends of the range. Example: w 1001, minorUnit 10, min 0 and max 1000
        // give 10 pixels per step, so ticks fall at 0, 10, ..., 1000, and 0, 100, ..., 1000 are
        // drawn as major.
        double pixelsByMinorUnit = w * minorUnit / (max - min + 1);
        double indexUnit = min, curStep = x1;
        while (indexUnit <= max) {
            // The checks test the value itself, not its offset from min. With min 5 and the
            // default units, no value is a multiple of 10, so only the baseline appears.
            if ((indexUnit % majorUnit) == 0) {
                graphics.drawLine(curStep, y1 - majorUnitPixelHeight, 0, majorUnitPixelHeight,
                        majorUnitPixelWidth, majorLineColor);
            }
            else if (indexUnit % minorUnit == 0) {
                graphics.drawLine(curStep, y1 - minorUnitPixelHeight, 0, minorUnitPixelHeight,
                        minorUnitPixelWidth, minorLineColor);
            }
            indexUnit += minorUnit;
            curStep += pixelsByMinorUnit;
        }
        // The baseline starts half a major tick width left of x1.
        graphics.drawLine(x1 - majorUnitPixelWidth / 2, y1, w - majorUnitPixelWidth/2, 0, lineWidth, lineColor);
    }

    @Override
    public void cleanup()
    {

    }

    
}
