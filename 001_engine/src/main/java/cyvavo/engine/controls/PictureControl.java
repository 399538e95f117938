/*
 * Shows one image from the graphics object as a control. drawPicture records the file name, the
 * unscaled geometry and the background, converts them with cX and cY, and registers the image to
 * get imageID. init then resizes the box according to scale using the image's pixel size, applies
 * alignment and rebuilds rect. getGraphicUpdatedControl draws an optional border and then the
 * image, and cleanup releases imageID. drawPicture must run before init, because init reads the
 * image size through imageID.
 */
package cyvavo.engine.controls;

import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

/* PICTURECONTROL
A Picturebox with scaling-features.
 */

public class PictureControl extends BaseControl {
    Font font = new Font("Arial", Font.PLAIN, 24);
    String textOrig = "";
    String text;
    String pictureOrig;
    String picture;
    /**
     * Corner radius, passed to drawImage without any cX or cY conversion.
     */
    double r = 0;
    ColorB backColor = new ColorB(Color.WHITE);
    String path;
    String baseFolder;
    /**
     * Handle returned by graphics.addImage, used for the size lookup, for drawing and for removal.
     */
    int imageID;
    ColorB borderColor = new ColorB(Color.BLUE);
    /**
     * Zero or less means no border is drawn.
     */
    int borderWidth = 0;
    /**
     * Defaults to NONE, so unless setScale is called, init uses the image's pixel size and
     * discards the requested width and height.
     */
    Scale scale = Scale.NONE;
    boolean interpolate = true;
    int zOrder = 1;
    int alpha = 1;

    public PictureControl(String name){
        super(ControlType.PICTURE, name);
    }

    /**
     * The unscaled values are kept in xOrig, yOrig, wOrig and hOrig so that init can rescale them.
     * Any failure of addImage is rethrown unchecked with the control name, and the cause is kept.
     */
    public void drawPicture(String picture, float x, float y, float width, float height, Color backColor, double r){
        this.pictureOrig = picture;
        this.path = baseFolder + "/" + this.pictureOrig;
        xOrig=x;
        yOrig=y;
        wOrig=width;
        hOrig=height;
        this.x = cX(x);
        this.y = cY(y);
        this.w = cX(width);
        this.h = cY(height);
        this.backColor = new ColorB(backColor);
        this.r = r;

        try {
            this.imageID = graphics.addImage(picture);
        }catch(Exception ex){
            throw new RuntimeException("PictureControl: " + name + "\nDrawPicture:\n" + ex.getMessage(), ex);
        }
    }

    /**
     * Rescales from the originals when either the field or the argument asks for it. After that it
     * always resizes by scale, aligns and rebuilds rect.
     */
    public void init(boolean reInit){
        if (this.reInit || reInit)
        {
            this.x = cX(xOrig);
            this.y = cY(yOrig);
            this.w = cX(wOrig);
            this.h = cY(hOrig);
        }
            // Scaling by the pixel size of the image
            ArrayList<Integer> sizeAr = graphics.getImageSize(imageID);
            // Width over height in pixels, with a float cast to avoid integer division. An 800 by
            // 400 image gives 2.0.
            float aspectRatio = (float) sizeAr.get(0) / (float) sizeAr.get(1);

            switch (scale) {
                case NONE:
                    // The raw pixel size replaces any converted width and height.
                    w = sizeAr.get(0);
                    h = sizeAr.get(1);
                    break;
                // With h 300 and an aspect ratio of 2.0, w becomes 600.
                case WIDTH:
                    // width follows the height, maintain aspect ratio    -------
                        w = h * aspectRatio;
                    break;
                // With w 600 and an aspect ratio of 2.0, h becomes 300.
                case HEIGHT:
                    // height follows the width, maintain aspect ratio    -------
                        h = w / aspectRatio;
                    break;
                // One side is shrunk so the image fits inside w by h. For an 800 by 400 image in a
                // 400 by 400 box, wantedH is 200, which is not above 400, so h becomes 200. In a
                // 400 by 100 box, wantedH 200 exceeds 100, so w becomes 200. An image with equal
                // sides takes the second branch.
                case STRETCH_ASPECTRATIO:
                    // fit the image into the rectangle, maintain aspect ratio
                    // *** if picture is landscape (wider) */
                    if (sizeAr.get(0) > sizeAr.get(1)) {
                        double wantedH = w / aspectRatio;
                        if (wantedH > h) {
                            w = h * aspectRatio;
                        } else {
                            h = wantedH;
                        }
                    } else {
                        // *** if picture is portrait (higher) */
                        double wantedW = h * aspectRatio;
                        // For a 400 by 800 image (ratio 0.5) in a 400 by 400 box, wantedW is 200,
                        // which is not above 400, so w becomes 200.
                        if (wantedW > w) {
                            h = w / aspectRatio;
                        } else {
                            w = wantedW;
                        }
                    }
                    break;
                // STRETCH lands here and keeps the converted w and h as they are.
                default:
                    break;
            }

        // ALIGN RECTANGLE
        x = getAlignedX(false);
        y = getAlignedY(false);

        //if renewed coordinates
        rect = new RectangleD(x, y, w, h);

        // A redraw is requested on first display, while startTime is still zero, or on an explicit
        // reInit.
        if (this.startTime == 0 || reInit) {
            invalidate = true;
        }

    }


    public enum Corners
    {
        STRAIGHT,
        ROUNDED
    }

    public String getPictureEval(){
        return picture;
    }
    /**
     * Loads the image from the stimuli folder under the new name and replaces imageID. Failures
     * become a checked Exception that carries only the message.
     */
    public void setPictureEval(String value) throws Exception{
        picture = value;
        path = baseFolder + "/" + pictureOrig;
        try {
            imageID = graphics.addImage("stimuli/" + picture);
        }catch (Exception ex) {
           throw new Exception("PictureControl: " + name + "\nSetPicture:\n" + ex.getMessage());
        }
    }

    public String getOrigPicture(){
        return pictureOrig;
    }
    public String getPicture() {
        return picture;
    }
    /**
     * Only records the name; it does not load an image or change imageID.
     */
    public void setPicture(String picture) {
        this.pictureOrig = picture;
    }
    public double getRadius(){
        return r;
    }
    public void setRadius(double value){
        this.r = value;
    }
    public ColorB getBackColor() {
        return backColor;
    }
    public void setBackColor(Color value){
        backColor = new ColorB(value);
    }
    public ColorB getBorderColor(){
        return borderColor;
    }
    public void setBorderColor(Color value){
        borderColor = new ColorB(value);
    }
    public int getBorderWidth(){
        return borderWidth;
    }
    public void setBorderWidth(int value){
        borderWidth = value;
    }
    public long getStartTime() {
        return startTime;
    }

    public enum Scale
    {
        NONE,
        WIDTH,
        HEIGHT,
        STRETCH,
        STRETCH_ASPECTRATIO
    }
    public Scale getScale(){
        return scale;
    }
    public void setScale(Scale scaleType){
        this.scale = scaleType;
    }
    public int getAlpha(){
        return alpha;
    }
    public boolean getInterpolate(){
        return interpolate;
    }

    /**
     * Copies the geometry into rect truncated to int, so an x of 12.7 becomes 12. The border
     * outline is drawn with no fill when borderWidth is positive, and then the image is drawn at
     * the untruncated position.
     */
    public void getGraphicUpdatedControl(){
        //if renewed coordinates
        rect.x = (int)x;
        rect.y = (int)y;
        rect.width = (int)w;
        rect.height = (int)h;

        // draw Border
        if (borderWidth > 0) {
            graphics.drawRectangle(rect.x, rect.y, rect.width, rect.height, null, borderWidth, borderColor);
        }

        // draw image to rect
        graphics.drawImage(imageID, x, y, w, h, backColor, (float) r);

    }

    /**
     * Releases the image stored under the current imageID, which is the one last registered by
     * drawPicture or setPictureEval.
     */
    public void cleanup(){
        graphics.removeImage(imageID);
    }

}
