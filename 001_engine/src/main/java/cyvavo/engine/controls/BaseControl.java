/*
 * Base class for on-screen controls that holds each control's type, name, geometry, alignment,
 * start timing and enabled flag, plus static window size, page start time and graphics shared by
 * all controls. Position and size are given either as fractions of the window (values up to 1) or
 * as pixels, and cX/cY turn them into pixels using the window size at the moment of the call, so
 * setWindowSize should run before the setters. Before display, checkListItem replaces bracketed
 * variables in a control's texts with values from the parent list's current trial items or from
 * UserData. Hit tests use getRect, which falls back to a rectangle built from the aligned
 * position.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.IGraphics;
import cyvavo.engine.userdata.UserData;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * init, getGraphicUpdatedControl and cleanup do nothing in this class; the geometry, substitution
 * and hit-test logic below is shared as is.
 */
public class BaseControl {
    boolean logResults = true;
    public ControlType controlType;
    /**
     * These statics are shared by every control, so one call to setWindowSize or
     * setPageTimeStarted affects them all.
     */
    static public float windowWidth;
    static public float windowHeight;
    static public long pageTimeStarted;
    
    boolean enabled = true;
    
    public boolean autoStart = true;
    
    //when set, video controls skip variable substitution in checkListItem
    public boolean skipCheckListItem = false;
    
    /**
     * contains matches names case-sensitively while getElementFromString ignores case, so "text"
     * fails contains but maps to TEXT; an unknown name gives false or null.
     */
    public enum ControlType {
        GLOBALS,PAGE, LIST, CODE, TEXT, TEXTINPUT, TEXTLEFTRIGHT, PICTURE, VIDEO, SOUND, SPECTROGRAM,
        PAGEHTML, GRAPHICS, GRAPHICS_CONTAINER, PROGRESS, RECORD, VU_METER, PARALLEL, EVENTBOX,
        EYETRACKER_TOBII_TRACKSTATUS, EYETRACKER_TOBII_CALIBRATE, EYETRACKER_TOBII_FIXATION,
        GEOMETRIC, SELECTION, RATING, ACCURACY, BUTTON, SLIDER, DROPDOWN, MULTI_SELECTION, VOWELSPACE, AXES;

        public static boolean contains(String s) {
            for (ControlType controlType : ControlType.values()) {
                if (controlType.name().equals(s)) {
                    return true;
                }
            }
            return false;
        }
        
        public static ControlType getElementFromString(String s) {
            for (ControlType controlType : ControlType.values()) {
                if (controlType.name().equalsIgnoreCase(s)) {
                    return controlType;
                }
            }
            return null;
        }        
    }

    RectangleD rect;
    String name;
    String parentName;
    String fullName;    
    
    /**
     * Supplies the current trial items used first when substituting bracketed variables.
     */
    UserList listParent;
    Page parent;
    
    boolean delayControlBuild = false;
    
    boolean validClick = false;
    
    /**
     * Offset added to the shared page start time by getTimeToStart.
     */
    long startTime = 0;
    boolean started = false;
    
    public boolean invalidate = false;

    static public IGraphics graphics;
    

    public boolean reInit = false;
    
    /**
     * x, y, w and h hold converted pixel values, while the Orig fields keep the values exactly as
     * given, ratio or pixel.
     */
    protected double x = 0.5;
    protected double y = 0.5;
    protected double w = 0.5;
    protected double h = 0.1;
    
    protected double xOrig = x, yOrig = y, wOrig = w, hOrig = h;
    
    public enum XAlign {LEFT, RIGHT, CENTER};
    XAlign xAlign = XAlign.CENTER;
    public enum YAlign {TOP, BOTTOM, CENTER};
    YAlign yAlign = YAlign.CENTER;    
    
    public enum QuestionAlign {LEFT, CENTER, RIGHT};
    
    public enum MultiSelectionType {TEXTINPUT, RADIOBUTTON, RADIOBUTTONOTHER, CHECKBOX, CHECKBOXOTHER,
        DROPDOWNLIST, RATING, SLIDER};
    
    int zOrder = 0;
    
    public void setLogResults(boolean _logResults) {
        logResults = _logResults;
    }
    
    public boolean getLogResults() {
        return logResults;
    }

    public ControlType getControlType() {
        return controlType;
    }
    
    public boolean getEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean _enabled) {        
        enabled = _enabled;
    }
    
    public boolean getAutoStart() {
        return autoStart;
    }    

    public void setAutoStart(boolean _autoStart) {
        autoStart = _autoStart;
    }        
    
    public void setSkipCheckListItem(boolean _skipCheckListItem) {
        skipCheckListItem = _skipCheckListItem;
    }    

    public String getName() {
        return name; 
    }
    
    public String getFullName() {
        return fullName;
    }
    
    public void setFullName(String _fullName) {
        fullName = _fullName;
    }    
    
    public void setParentName(String _parentName) {
        parentName = _parentName;
        // Full name is the parent prefix and own name joined by a dot, e.g. parent "page1" and
        // name "txt" give "page1.txt".
        fullName = parentName + "." + name;
    }
    
    public void setListParent(UserList _parent) {
        listParent = _parent;
    }
    
    public UserList getListParent() throws Exception {
        return listParent;
    }         
    
    public void setPageParent(Page _parent) {
        parent = _parent;
    }
    
    public Page getPageParent() {
        return parent;
    }             
    
    /**
     * The current full name becomes the parent prefix, then every bracketed variable in this
     * control's texts is substituted.
     */
    public void parseVariables(UserList userList) throws Exception {
        setParentName(getFullName());
        checkListItem(this, userList);
    }
    
    public void setDelayControlBuild(boolean _delayControlBuild) {
        delayControlBuild = _delayControlBuild;
    }
    
    public boolean getDelayControlBuild() {        
        return delayControlBuild;
    }
    
    public void setInvalidate(boolean _invalidate) {
        invalidate = _invalidate;
    }
    
    public boolean getInvalidate() {
        return invalidate;
    }
    
    public BaseControl(ControlType _controlType, String _name) {        
        controlType = _controlType;
        name = _name;
    } 
    
    public IGraphics getGraphics() {
        return graphics;
    }
    
    /**
     * Values already converted by setX and the other setters keep their old pixels; only later
     * cX/cY calls and getX-style getters see the new size.
     */
    public static void setWindowSize(int _windowWidth, int _windowHeight) {
        windowWidth = _windowWidth;
        windowHeight = _windowHeight;
    }
    
    public double getScreenWidth() {
        return windowWidth;
    }

    public double getScreenHeight() {
        return windowHeight;
    }
    
    void setIsInit(boolean _isInit) {}

    public void init(boolean _reInit) throws Exception {    
    }     

    public void getGraphicUpdatedControl() throws Exception {
    }    

    public void cleanup() throws Exception {
    } 
    
    void setPageTimeStarted(long _pageTimeStarted) {
        pageTimeStarted = _pageTimeStarted;    
    }
    
    long getPageTimeStarted() {
        return pageTimeStarted;
    }
    
    /**
     * Absolute start moment, e.g. page started at 1000 with startTime 250 gives 1250.
     */
    long getTimeToStart() {
        return pageTimeStarted + startTime;
    }    
    
    public void setStartTime(long _startTime) {
        startTime = _startTime;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public void setValidClick(boolean _validClick) {
        validClick = _validClick;
    }
    
    public boolean getValidClick() {
        return validClick;
    }    
    
    public void setRect(RectangleD _rect) {
        rect = _rect;
    }
    
    /**
     * Without an explicit rectangle a new one is built on each call from the aligned top-left
     * corner and pixel size, so changing the returned object has no lasting effect.
     */
    public RectangleD getRect() {
        if(rect == null) {
            return new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
        } else {
            return rect;    
        }
    }  
    
    /**
     * Recomputed from xOrig with the current window width, so unlike the x field it follows later
     * window resizes.
     */
    public double getX() {
        return cX(xOrig);
    }

    public void setX(double _x) {
        xOrig = _x;
        x = cX(_x);
    }
    
    public double getY() {
        return cY(yOrig);
    }        

    public void setY(double _y) {
        yOrig = _y;
        y = cY(_y);
    }
    
    public double getWidth() {
        return cX(wOrig);
    }        

    public void setWidth(double _w) {
        wOrig = _w;
        w = cX(_w);
    }
    
    public double getHeight() {
        return cY(hOrig);
    }        

    public void setHeight(double _h) {
        hOrig = _h;
        h = cY(_h);
    }    
    
    public double getXOrig() {
        return xOrig;
    }

    /**
     * Only the given value changes; the pixel field x keeps its old value until setX is called, so
     * getX and the aligned positions can differ.
     */
    public void setXOrig(double _x) {
        xOrig = _x;
    }
    
    public double getYOrig() {
        return yOrig;
    }        

    public void setYOrig(double _y) {
        yOrig = _y;
    }
    
    public double getWidthOrig() {
        return wOrig;
    }        

    public void setWidthOrig(double _w) {
        wOrig = _w;
    }
    
    public double getHeightOrig() {
        return hOrig;
    }        

    public void setHeightOrig(double _h) {
        hOrig = _h;
    }        
    
    public XAlign getXAlign() {
        return xAlign;
    }
    
    public void setXAlign(XAlign _xAlign) {
        xAlign = _xAlign;
    }

    public YAlign getYAlign() {
        return yAlign;
    }
    
    public void setYAlign(YAlign _yAlign) {
        yAlign = _yAlign;
    }    
    
    /**
     * Returns the left edge, or the centre when centered is true, from the anchor x. Example with
     * x=100, w=40: LEFT gives 100 or 120, RIGHT gives 60 or 80, CENTER gives 80 or 100.
     */
    public double getAlignedX(boolean centered) {
        switch (xAlign) {
            //element starts from left coordinate
            case LEFT:
                return centered ? x + w/2 : x;
            //element ends at left coordinate
            case RIGHT:
                return centered ? x - w/2 : x - w;
            //element centered at left coordinate
            case CENTER:
                return centered ? x : x - w/2;
        }
        return 0;
    }           
    
    /**
     * Same scheme vertically, e.g. y=50, h=20: TOP gives 50 or 60, BOTTOM gives 30 or 40, CENTER
     * gives 40 or 50.
     */
    public double getAlignedY(boolean centered) {
        switch (yAlign) {
            //element starts from top coordinate
            case TOP:
                return centered ? y + h/2 : y;
            //element ends at top coordinate
            case BOTTOM:
                return centered ? y - h/2 : y - h;
            //element centered at top coordinate
            case CENTER:
                return centered ? y : y - h/2;
        }
        return 0;
    }         
    
    /**
     * Moves the pixel anchor and copies it straight into the stored rectangle, so setRect must
     * have been called first or the rect access throws.
     */
    public void updateX(double updateX) {
        x += updateX;
        rect.x = x;
    }

    public void updateY(double updateY) {
        y += updateY;
        rect.y = y;
    }
    
    /**
     * Works in pixels: wOrig 0.2 in an 800 wide window reads as 160, adding 10 stores 170 both as
     * wOrig and w. A result of 1 or less would be read as a ratio again.
     */
    public void updateWidth(double updateW) {
        setWidth(getWidth() + updateW);
    }

    public void updateHeight(double updateH) {
        setHeight(getHeight() + updateH);
    }    
    
    /**
     * Values above 1 are taken as pixels, everything else as a fraction of the window width. With
     * width 800, 0.25 gives 200, 1 gives the full 800, 2 stays 2 pixels and -0.1 gives -80.
     */
    public double cX(double x) {
        if(x > 1) return x;
        return x * windowWidth;
    }
    
    public double cY(double y) {
        if (y > 1) return y;
        return y * windowHeight;
    }    
    
    double cXInit(double x) {
        return 0;
    }
    
    double cYInit(double y) {
        return 0;
    }    
    
    /**
     * These use alignment, whereas the getCur variants below read the raw anchor as if it were the
     * top-left corner.
     */
    public double getLeft() {
        return getAlignedX(false);
    }
    
    public double getTop() {
        return getAlignedY(false);
    }
    
    public double getRight() {
        return getAlignedX(false) + w;
    }
    
    public double getBottom() {
        return getAlignedY(false) + h;
    }    
    
    public double getCenterX() {
        return getAlignedX(true);
    }
    
    public double getCenterY() {
        return getAlignedY(true);
    }        
    
    public double getCurLeft() {
        return x;
    }
    
    public double getCurTop() {
        return y;
    }
    
    public double getCurRight() {
        return x + w;
    }
    
    public double getCurBottom() {
        return y + h;
    }    
    
    public double getCurCenterX() {
        return x + w/2;
    }
    
    public double getCurCenterY() {
        return y + h/2;
    }        
    
    /**
     * Inverse of cX for pixel values, e.g. 200 in an 800 wide window gives 0.25; a value wider
     * than the window gives a ratio above 1, which cX would later read as pixels.
     */
    public double convertXToRatio(double value) {
        return (double)(value / windowWidth);
    }
    
    public double convertYToRatio(double value) {
        return (double)(value / windowHeight);
    }    
    
    public int getZOrder() {
        return zOrder;
    }
    
    public void setZOrder(int _zOrder) {
        zOrder = _zOrder;
    }
    
    /**
     * Each match keeps its brackets. "Hi [name] \[x\]" yields only "[name]", because the backslash
     * before the closing bracket breaks the second match; "[]" never matches and repeated tags are
     * listed once per occurrence.
     */
    ArrayList<String> retrieveVariables(String _string) {
        ArrayList<String> found = new ArrayList<String>();
        
        //Regex used to find all [] tags with inner values, 
        //inner values may not contain ] or a backslash
        String regex = "\\[[^\\]\\\\]+]";
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(_string);        
        
        //retrieving variables names to array
        while (m.find()) {
            found.add(m.group());
        }
        
        return found;
    }
    
    /**
     * Each tag's bracket-free key is looked up first in the trial items, then through UserData.
     * Escaped brackets are restored and quotes removed only after all replacements, so an escaped
     * tag is never treated as a variable.
     */
    String substituteVariables(LinkedHashMap<String,String> trialItems, ArrayList<String> variables, String inputStr)
        throws Exception {        
        String currentItem = "";
        try {                        
            for (String item : variables) {
                //getting substitution item
                //getting pure name, remove [] brackets
                currentItem = item;
                // "[name]" becomes the key "name" by dropping the first and last character.
                String key = currentItem.substring(1, currentItem.length() - 1);

                // A trial item wins over a UserData value with the same key; a key missing from
                // the map or mapped to null falls through to UserData.
                if (trialItems != null && trialItems.get(key) != null) {
                    //retrieving value from current item stored in array
                    inputStr = inputStr.replace(item, trialItems.get(key));
                } else {
                    //retrieving value of current variable
                    key = UserData.getItem(key);
                    // If the lookup yields null, String.replace throws, and the catch below
                    // reports the tag being processed.
                    inputStr = inputStr.replace(item, key);
                }
            }

            //substituting escape characters \[ and \] with regular characters [ and ]
            inputStr = inputStr.replace("\\[", "[");
            inputStr = inputStr.replace("\\]", "]");

            inputStr = Tools.removeQuotes(inputStr);

            return inputStr;
       } catch (Exception ex) {
           // The original exception message is replaced by the failing tag, e.g. "Can`t
           // substitute: [name]"; a failure after the loop reports the last tag.
           throw new Exception("Can`t substitute: " + currentItem);
       }                      
    }
    
    /**
     * Null strings and strings without "[" come back untouched, which also means they skip quote
     * removal. A string whose only brackets are escaped still goes through unescaping and
     * removeQuotes.
     */
    String checkVariables(String _varStr, UserList listParent) throws Exception {
        if (_varStr == null || !_varStr.contains("[")) {
            return _varStr;
        } else {
            ArrayList<String> varStr = retrieveVariables(_varStr);
            if (listParent != null) {
                return substituteVariables(listParent.getCurTrialItems(), varStr, _varStr);
            } else {
                return substituteVariables(null, varStr, _varStr);
            }
        }
    }  
    
    /**
     * Dispatches on the control type and casts to the matching subclass, writing each evaluated
     * text from its original form so the originals stay available for the next trial. context
     * names the control so any failure message says where it happened.
     */
    public BaseControl checkListItem(BaseControl control, UserList listParent) throws Exception {        
        String context = "";
        try {            
            switch(control.controlType) {
                case TEXT: 
                case BUTTON:
                case EYETRACKER_TOBII_FIXATION:
                    context = "Text: " + ((TextControl)control).getName() + "\n";
                    ((TextControl)control).setTextEval(checkVariables(((TextControl)control).getOrigText(), listParent));
                    break;
                case TEXTINPUT:
                    context = "TextInput: " + ((TextInputControl)control).getName() + "\n";
                    ((TextInputControl)control).setTextEval(checkVariables(((TextInputControl)control).getOrigText(), listParent));
                    ((TextInputControl)control).setQuestionEval(checkVariables(((TextInputControl)control).getOrigQuestion(), listParent));                                
                    break;    
                case TEXTLEFTRIGHT:    
                    context = "TextLeftRight: " + ((TextLeftRightControl)control).getName() + "\n";
                    String evalLeft = checkVariables(((TextLeftRightControl)control).getOrigTextLeft(), listParent);
                    String evalRight = checkVariables(((TextLeftRightControl)control).getOrigTextRight(), listParent);
                    ((TextLeftRightControl)control).setTextLeftEval(evalLeft);
                    ((TextLeftRightControl)control).setTextRightEval(evalRight);
                    break;
                case PICTURE:                    
                    context = "Picture: " + ((PictureControl)control).getName() + "\n";
                    ((PictureControl)control).setPictureEval(checkVariables(((PictureControl)control).getOrigPicture(), listParent));; 
                    break;   
                case VIDEO:   
                    // When the flag is set the video text is left as it was, and context stays
                    // empty.
                    if (!control.skipCheckListItem) {
                        context = "Video: " + ((VideoControl)control).getName() + "\n";
                        ((VideoControl)control).setVideoEval(checkVariables(((VideoControl) control).getOrigVideo(), listParent));;
                    }
                    break;
                case SOUND: 
                    context = "Sound: " + ((SoundControl)control).getName() + "\n";
                    ((SoundControl)control).setSoundEval(checkVariables(((SoundControl)control).getOrigSound(), listParent));
                    break;
                // These types carry no substitutable text, so they pass through unchanged.
                case GRAPHICS:                  
                case GRAPHICS_CONTAINER:                  
                case PROGRESS:
                case VU_METER:
                case EYETRACKER_TOBII_TRACKSTATUS:  
                case EYETRACKER_TOBII_CALIBRATE:
                case VOWELSPACE:  
                case AXES:
                    break;
                case RECORD:
                    context = "Record: " + ((RecordControl)control).getName() + "\n";
                    ((RecordControl)control).setRecordEval(checkVariables(((RecordControl)control).getOrigRecord(), listParent));                    
                    break;
                case SELECTION:
                    context = "Selection: " + ((SelectionControl)control).getName() + "\n";
                    // The first item is the question and the rest are answers, so item i goes to
                    // answer control i-1.
                    ArrayList<String> items = ((SelectionControl)control).getOrigText();
                    for(int i=0; i<items.size(); i++) {
                        String eval = checkVariables(items.get(i), listParent);
                        if (i==0) {
                            ((SelectionControl)control).getQuestionControl().setTextEval(eval);
                        } else {
                            ((SelectionControl)control).getAnswerControl(i-1).setTextEval(eval);
                        }
                    }
                    break;
                case RATING:
                    context = "Rating: " + ((RatingControl)control).getName() + "\n";                    
                    ((RatingControl)control).setQuestionEval(checkVariables(((RatingControl)control).getOrigQuestion(), listParent));
                    // Items 0 and 1 are the left and right labels and later items are answers at
                    // i-2, e.g. five items fill answers 0 to 2.
                    ArrayList<String> items2 = ((RatingControl)control).getOrigText();
                    for(int i=0; i<items2.size(); i++) {
                        String eval = checkVariables(items2.get(i), listParent);
                        if (i==0) { //text left
                            ((RatingControl)control).getTextControl().setTextLeftEval(eval);
                        } else if (i==1) { //text right
                            ((RatingControl)control).getTextControl().setTextRightEval(eval);
                        } else { //answers
                            ((RatingControl)control).getAnswerControl(i-2).setTextEval(eval);
                        }
                    }
                    break;
                case SLIDER: 
                    context = "Slider: " + ((SliderControl)control).getName() + "\n";                    
                    ((SliderControl)control).setQuestionEval(checkVariables(((SliderControl)control).getOrigQuestion(), listParent));
                    break;
                case DROPDOWN: 
                    context = "DropDown: " + ((DropDownControl)control).getName() + "\n";                    
                    ((DropDownControl)control).setListEval(checkVariables(((DropDownControl)control).getOrigList(), listParent));
                    ((DropDownControl)control).setQuestionEval(checkVariables(((DropDownControl)control).getOrigQuestion(), listParent));
                    break;    
                case MULTI_SELECTION:                    
                    context = "MultiSelection: " + ((MultiSelectionControl)control).getName() + "\n";                    
                    // The type is evaluated and stored before the switch on getType below, and the
                    // int returned by setCountEval bounds every per-item loop.
                    String type = checkVariables(((MultiSelectionControl)control).getOrigType(), listParent);
                    ((MultiSelectionControl)control).setTypeEval(type);
                    ((MultiSelectionControl)control).setFeedbackEval(
                            checkVariables(((MultiSelectionControl)control).getOrigFeedback(), listParent));
                    String countStr = checkVariables(((MultiSelectionControl)control).getOrigCount(), listParent);
                    int count = ((MultiSelectionControl)control).setCountEval(countStr);
                    ((MultiSelectionControl)control).setOrigValidate(
                            checkVariables(((MultiSelectionControl)control).getOrigValidate(), listParent));
                    // Types without a case here, such as TEXTINPUT, get no per-item substitution.
                    switch(((MultiSelectionControl)control).getType()) {                        
                        case RADIOBUTTON:
                        case RADIOBUTTONOTHER:
                        case CHECKBOX:
                        case CHECKBOXOTHER:                            
                            String answer = ((MultiSelectionControl)control).getAnswers();
                            for(int i=0; i<count; i++) {
                                // The base string gets a 1-based index appended, e.g. "ans" with
                                // count 3 checks "ans1", "ans2" and "ans3"; these are only
                                // substituted if they contain "[".
                                String eval = checkVariables(answer + String.valueOf(i+1), listParent);
                                ((MultiSelectionControl)control).setAnswersEval(i, eval);
                            }
                            break;
                        case DROPDOWNLIST:
                            String list = ((MultiSelectionControl)control).list_getList();
                            for(int i=0; i<count; i++) {
                                String eval = checkVariables(list + String.valueOf(i+1), listParent);
                                ((MultiSelectionControl)control).setListEval(i, eval);
                            }  
                            break;
                        case RATING:
                            String ratings = ((MultiSelectionControl)control).ratingGetAnswers();
                            if (ratings != null) {
                                for(int i=0; i<count; i++) {
                                    // The index goes inside the brackets, so base "r" looks up the
                                    // variables r1, r2 and so on; a null base skips the loop.
                                    String eval = checkVariables("[" + ratings + String.valueOf(i+1) + "]", listParent);
                                    ((MultiSelectionControl)control).setRatingEval(i, eval);
                                }  
                            }
                            break;
                        case SLIDER:                            
                            ((MultiSelectionControl)control).sliderSetPosEval(
                                    checkVariables(((MultiSelectionControl)control).getSliderOrigPos(), listParent));
                            ((MultiSelectionControl)control).sliderSetMinEval(
                                    checkVariables(((MultiSelectionControl)control).getSliderOrigMinValue(), listParent));
                            ((MultiSelectionControl)control).sliderSetMaxEval(
                                    checkVariables(((MultiSelectionControl)control).getSliderOrigMaxValue(), listParent));                            
                            ((MultiSelectionControl)control).sliderSetTextLeftEval(
                                    checkVariables(((MultiSelectionControl)control).getSliderOrigTextLeft(), listParent));
                            ((MultiSelectionControl)control).sliderSetTextRightEval(
                                    checkVariables(((MultiSelectionControl)control).getSliderOrigTextRight(), listParent));
                            break;
                    }
                    break;
                default:
                    // Types such as PAGE or LIST land here; AssertionError is an Error, so the
                    // catch below does not wrap it and it carries no context.
                    throw new AssertionError("BaseControl, checkListItem: " + control.controlType);
            }      
            
            return control;
        } catch(Exception ex) {
            // Prefixes the control context to the message, which drops the original exception type
            // and stack.
            throw new Exception(context + ex.getMessage());
        }
    }            
    
    /**
     * Edges are inclusive: a rectangle at x=100 with width 50 accepts 150 but not 150.1.
     */
    public boolean hitTest(Events.MouseRec mouseRec) {
        
        // These locals shadow the x and y fields; only the mouse position is compared.
        double x = mouseRec.xPos;
        double y = mouseRec.yPos;

        RectangleD r = getRect();
        
        if(x >= r.x && x <= (r.x + r.width) && y >= r.y && y <= (r.y + r.height)) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean hitTest(double x, double y) {

        RectangleD r = getRect();
        
        if (x >= r.x && x <= (r.x + r.width) && y >= r.y && y <= (r.y + r.height)) {
            return true;
        } else {
            return false;
        }
    }

    //hit test by plain coordinates, for input other than mouse events
    public boolean hitTestByXY(double x, double y) {
        // Same inclusive test as hitTest(double, double), for callers that pass plain coordinates.
        return hitTest(x, y);                
    }
    
    
}
