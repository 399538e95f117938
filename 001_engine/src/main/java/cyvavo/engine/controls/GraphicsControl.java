/*
 * Holds a single drawable shape (rectangle, rounded rectangle, circle, triangle or line) as a
 * control. The draw methods record its geometry, colours, line width and shape type, and store a
 * bounding RectangleD in rect. init(true) recomputes the geometry from the stored *Orig values
 * through cX and cY. getGraphicUpdatedControl then passes the current values to the matching
 * method of the graphics object. A draw method must run before getGraphicUpdatedControl, because
 * graphicType starts out null.
 */
package cyvavo.engine.controls;

import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;

/* GRAPHICCONTROL
BaseControl for drawing of graphics like
* rectangle
* rectangle rounded
* circle
* triangle
* line
 */
public class GraphicsControl extends BaseControl{
    /**
     * Chooses which graphics call getGraphicUpdatedControl makes; each draw method overwrites it,
     * so the control shows only the last shape it was given.
     */
    public GraphicType graphicType;
    double radius;  // adjusted by ContentRatio
    ColorB backColor;
    int lineWidth;  // not adjusted in init
    ColorB lineColor;
    /**
     * Radius as it was given, before cX; init reconverts it so that radius follows any change in
     * cX.
     */
    double radiusOrig = 0;

    /**
     * Alignment defaults to LEFT and TOP; the draw overloads that take alignment arguments replace
     * it, and the new alignment stays for later calls.
     */
    public GraphicsControl(String name) {
        super(ControlType.GRAPHICS, name);
        setXAlign(XAlign.LEFT);
        setYAlign(YAlign.TOP);
    }



    /**
     * Does nothing unless reInit is true; otherwise it rebuilds x, y, radius, w and h from the
     * unconverted *Orig values.
     */
    public void init(boolean reInit){
        if (reInit) {
            x = cX(xOrig);
            y = cY(yOrig);
            radius = cX(radiusOrig);
            if (graphicType != GraphicsControl.GraphicType.LINE) {
                w = cX(wOrig);
                h = cY(hOrig);
            } else
            {
                // a line keeps its end point in w/h, stored relative to the start point
                w = cX(wOrig) - x;
                // With cX and cY leaving values unchanged, a line from (10, 20) to (50, 20) has
                // wOrig 50 and hOrig 20, so w = 50 - 10 = 40 and h = 20 - 20 = 0.
                h = cY(hOrig) - y;
            }
        }
    }



    public enum GraphicType
    {
        RECTANGLE,
        RECTANGLEROUNDED,
        CIRCLE,
        TRIANGLE,
        LINE
    }

    /**
     * A switch on a null enum throws NullPointerException, so some draw method must have set
     * graphicType first.
     */
    public void getGraphicUpdatedControl() throws Exception {

        switch (graphicType)
        {
            case RECTANGLE:
                graphics.drawRectangle(getAlignedX(false), getAlignedY(false), w, h, backColor, lineWidth, lineColor);
                break;
            case RECTANGLEROUNDED:
                graphics.drawRectangleRounded(getAlignedX(false), getAlignedY(false), w, h, radius, backColor, lineWidth, lineColor);
                 break;
            case CIRCLE:
                graphics.drawCircle(getAlignedX(false), getAlignedY(false), radius, backColor, lineWidth, lineColor);
                break;
            case TRIANGLE:
                // The y passed is the aligned top plus h, so the graphics call receives the bottom
                // edge of the box.
                graphics.drawTriangle(getAlignedX(false), getAlignedY(false) + h, w, h, backColor, lineWidth, lineColor);
                break;
            case LINE:
                // Unlike the other shapes, a line uses raw x and y without alignment, and w and h
                // are offsets to its end point.
                graphics.drawLine(x, y, w, h, lineWidth, lineColor);
                break;
            default:
                break;
        }
    }



    //DRAWING FUNCTIONS
    // DrawLine
    // startX: from screen left, startY: from screen top
    // endX: from screen left, endY: fromScreen top
    public void drawLine(double x1, double y1, double x2, double y2, int lineWidth, Color lineColor){
        // setWidth and setHeight receive the end point; the two subtractions below then turn it
        // into an offset from the start.
        setX(x1);
        setY(y1);
        setWidth(x2);
        setHeight(y2);
        w-=x;
        h-=y;
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicType.LINE;
        rect = new RectangleD(x, y, w, h);
    }
    public void drawLine(int x1, int y1, int x2, int y2, int lineWidth, Color lineColor){
        // Sets the fields directly instead of through the setters, so no conversion happens here.
        // The *Orig fields keep the end point, which is what the LINE branch of init expects.
        x=xOrig=x1;
        y=yOrig=y1;
        w=wOrig=x2;
        h=hOrig=y2;
        w-=x;
        h-=y;
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicsControl.GraphicType.LINE;
        this.rect = new RectangleD(x, y, w, h);
    }

    // Draw Rectangle
    // width and Height are w * h
    public void drawRectangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor){
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicsControl.GraphicType.RECTANGLE;
        // The bounding box is taken at the aligned position, so it matches where
        // getGraphicUpdatedControl draws the rectangle.
        rect = new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
    }
    public void drawRectangle(double x, double y, double width, double height, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor){
        setXAlign(xAlign);
        setYAlign(yAlign);
        // Delegates only after setting the alignment, so the getAlignedX and getAlignedY calls
        // inside already use the new alignment.
        drawRectangle(x, y, width, height, backColor, lineWidth, lineColor);
    }

    // DrawRectangleRounded
    public void drawRectangleRounded(double x, double y, double width, double height, double radius, Color backColor, int lineWidth, Color lineColor){
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
        setRadius(radius);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicsControl.GraphicType.RECTANGLEROUNDED;
        rect = new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
    }
    public void drawRectangleRounded(double x, double y, double width, double height, double radius, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor){
        setXAlign(xAlign);
        setYAlign(yAlign);
        drawRectangleRounded(x, y, width, height, radius, backColor, lineWidth, lineColor);
    }

    // DrawTriangle
    public void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor){
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicsControl.GraphicType.TRIANGLE;
        rect = new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
    }
    public void drawTriangle(double x, double y, double width, double height, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor){
        setXAlign(xAlign);
        setYAlign(yAlign);
        drawTriangle(x, y, width, height, backColor, lineWidth, lineColor);
    }


    public void drawCircle(double x, double y, double radius, Color backColor, int lineWidth, Color lineColor){
        setX(x);
        setY(y);
        setRadius(radius);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicsControl.GraphicType.CIRCLE;
        // x and y act as the circle's centre: at (20, 30) with a converted radius of 5, rect is
        // (15, 25, 10, 10).
        rect = new RectangleD(this.x - this.radius, this.y - this.radius, 2 * this.radius, 2 * this.radius);
    }


    // SETs ------------------------------------------------------------
    public void setRadius(double value){
        // Both values are kept: radiusOrig for init to reconvert, and radius for drawing.
        this.radiusOrig = value;
        this.radius = cX(value);
    }
    public void setBackColor(Color backColor){
        this.backColor = new ColorB(backColor);
    }
    public void setLineWidth(int lineWidth){
        this.lineWidth = lineWidth;
    }
    public void setLineColor(Color lineColor){
        this.lineColor = new ColorB(lineColor);
    }


}
