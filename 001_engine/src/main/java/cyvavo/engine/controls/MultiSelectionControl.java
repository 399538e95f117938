/*
 * Composite question control that, depending on its type, builds one child control (a radio or
 * checkbox selection, a drop-down list, a rating, a slider or a text input) plus an optional
 * submit button, copies its stored style settings onto them, and then hands hit testing, per-frame
 * updates, drawing, result reading and cleanup to whichever child matches that type. Configuration
 * happens in two layers: plain setters store raw values (the orig fields), and the Eval methods
 * store parsed values, with setTypeEval needed before setCountEval, and setCountEval before the
 * per-index Eval setters and before init. init(false) creates and styles the children, while
 * init(true) only recomputes positions and sizes. hitTest records whether the enabled submit
 * button was hit, which getControlType and getEnabled then report to the page. frame enables or
 * disables the submit button from the child's state, and finish either returns the page to
 * framing, ends it after the feedback delay, or ends it at once.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.Timing;
import cyvavo.engine.graphics.FontPreload;

import java.awt.Color;
import java.awt.Font;

/**
 * The type field decides which single child field below is used; every switch over type in this
 * class reads only the child that init created for that type.
 */
public class MultiSelectionControl extends BaseControl {

    // Child controls
    SelectionControl selection1;
    /**
     * Created only by initSubmit and stays null until then; hitTest checks for null, but frame,
     * finish and cleanup rely on submitText or the type to know it exists.
     */
    ButtonControl buttonSubmit1;

    // DropDown control only
    DropDownControl dropDown1;

    // Rating control only
    RatingControl rating1;

    // Slider control only
    SliderControl slider1;

    // TextInput control only
    TextInputControl textInput1;

    // General
    String origQuestion;
    String origAnswer;
    String origCount;
    String origType;
    String question;
    String[] answerList;
    String answers;
    /**
     * Set only by setCountEval, and only for list-based types; for SLIDER and TEXTINPUT it stays
     * at its default of 0.
     */
    int count;
    /**
     * Parsed by setTypeEval; init, hitTest, frame, getGraphicUpdatedControl, cleanup and both
     * selectedItemsList methods switch on it, so it must be set before any of them run.
     */
    MultiSelectionType type;
    String origValidate;
    /**
     * Starts true; when false, frame enables the submit button without waiting for an answer, and
     * finish will not hold a text-input page with empty text.
     */
    boolean validate = true;
    String origFeedback;
    /**
     * Parsed by setFeedbackEval; any value above 0 makes finish end the page through
     * Timing.sleepEndPage with this value instead of ending it at once.
     */
    int feedback;

    // Background
    String textOrig = "";
    String text;
    Color backColor = null;
    Color foreColor = Color.BLACK;
    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
    TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;
    Color borderColor = null;
    int borderWidth = 0;
    
    // Question - default question settings
    Color questForeColor = Color.BLACK;
    /**
     * Used as the question offset for the selection and rating children, and for the slider when
     * sliderQuestOffsetY is left at -1.
     */
    int questOffsetY = 20;
    Color questBackColor = null;
    int questBorderWidth = 0;
    Color questBorderColor = Color.BLACK;

    // Selection
    Font optionAnswersFont;
    Color optionAnswersForeColor;
    int optionAnswersOffsetXBefore;
    int optionAnswersOffsetXAfter;
    int optionAnswersOffsetX;
    int optionAnswersOffsetY;
    int optionSelRadius;
    Color optionSeColor;
    Color optionSelColor;
    Color optionSelBackColor;
    int optionSelLineWidth;
    Color optionSelLineColor;
    Color optionSelectedBackColor;
    SelectionControl.Direction optionDirection;
    TextControl.HorizAlign optionHorizAlign;

    // Question and list fonts
    Font questFont = new Font("Roboto-Regular", Font.PLAIN, 24);
    /**
     * Both fonts default to Roboto-Regular 24; questFont is passed to the question of every child
     * type, listFont only to the drop-down.
     */
    Font listFont = new Font("Roboto-Regular", Font.PLAIN, 24);
    boolean questDrawBackColorNarrow = true;
    int questBackColorMarginH = 5;
    int questBackColorMarginV = 5;
    
    // Options
    double optionX = 0.1;
    double optionY = 0.2;
    double optionW = 0.75;
    BaseControl.XAlign optionXAlign = BaseControl.XAlign.CENTER;
    BaseControl.YAlign optionYAlign = BaseControl.YAlign.CENTER;
    
    // Selection 'other' control
    int optionOtherBackColorMarginH;
    int optionOtherBackColorMarginV;
    String optionOtherText;
    double optionOtherWidth;
    int optionOtherOffsetX;
    int optionOtherOffsetY;
    Font optionOtherFont;
    Color optionOtherForeColor;
    Color optionOtherBackColor;
    int optionOtherBorderWidth;
    Color optionOtherBorderColor;

    // Button
    double buttonX = 0.7;
    double buttonY = 0.8;
    double buttonHeight = 100;
    double buttonWidth = 75;
    Color buttonForeColor = Color.BLACK;
    Color buttonBackColor = null;
    Font buttonFont = new Font("Roboto-Regular", Font.PLAIN, 24);
    /**
     * Raw submit text, either literal or a bracketed name such as "[btn]"; init resolves it into
     * submitText, so button_setText must be called before the first init because init calls
     * matches on it.
     */
    String buttonOrigText;
    /**
     * Holds the value given to setButtonTextEval; init builds the button from submitText, not from
     * this field.
     */
    String buttonText;
    Color buttonSelectedBackColor = Color.BLUE;
    BaseControl.XAlign buttonXAlign = BaseControl.XAlign.CENTER;
    BaseControl.YAlign buttonYAlign = BaseControl.YAlign.CENTER;
    Color buttonBorderColor = Color.BLACK;
    int buttonBorderWidth = 1;

    // DropDownList
    Color listForeColor = Color.BLACK;
    Color listBackColor = Color.LIGHT_GRAY;
    int listBorderWidth = 1;
    Color listBorderColor = Color.BLACK;
    Color listSelectionBackColor = Color.GRAY;
    Color listSelectedBackColor = Color.BLUE;
    String dropDownList;
    double listX = 0.1;
    double listY = 0.2;
    double listW = 0.75;
    double listListW = 0.35;
    BaseControl.XAlign listXAlign = BaseControl.XAlign.LEFT;
    BaseControl.YAlign listYAlign = BaseControl.YAlign.TOP;

    // Rating
    public RatingControl.Geometry rating_geometry;
    public String rating_leftText;
    public String rating_rightText;
    public java.awt.Font rating_ratingFont;
    public Color rating_foreColor;
    public int rating_leftRightOffsetY;

    public String rating_answers;
    public String[] ratingList;
    public java.awt.Font rating_answersFont;
    public Color rating_answersForeColor;
    public int rating_answersOffsetX;
    public int rating_selRadius;
    public Color rating_selBackColor;
    public int rating_selLineWidth;
    public Color rating_selLineColor;
    public Color rating_selectedBackColor;
    
    double ratingX = 0.2;
    double ratingY = 0.2;
    BaseControl.XAlign ratingXAlign = BaseControl.XAlign.CENTER;
    BaseControl.YAlign ratingYAlign = BaseControl.YAlign.CENTER;
    BaseControl.QuestionAlign ratingQuestAlign = BaseControl.QuestionAlign.CENTER;
    double ratingWidth = 0.7;
    double rating_answerTextOffsetY = 0;
    /**
     * Allocated by setCountEval with one slot per count, so slots never set through setRatingEval
     * stay null and getRatingItems renders them as a single space.
     */
    String[] ratingItems;
    
    // Slider
    Color sliderBackColor;
    Color sliderBeforeSelectColor;
    Color sliderKnobColor;
    Color sliderKnobLineColor;
    int sliderLineWidth;

    boolean sliderLabelShow;
    int sliderLabelWidth;
    int sliderLabelHeight;
    Color sliderLabelColor;
    Font sliderLabelFont;
    int sliderLabelOffset;
    String sliderOrigPos;
    double sliderPos;
    String sliderOrigMinValue;
    int sliderMinValue;
    String sliderOrigMaxValue;
    int sliderMaxValue;
    boolean sliderUseValidation;
    String sliderOrigTextLeft = "";
    String sliderOrigTextRight = "";
    String sliderTextLeft;
    String sliderTextRight;
    double sliderTextOffsetY = 50;
    Font sliderTextFont;
    Color sliderTextForeColor;
    /**
     * -1 means "not set": init then gives the slider questOffsetY; any value of 0 or more is used
     * as is.
     */
    int sliderQuestOffsetY = -1;
    
    double sliderX = 0.2;
    double sliderY = 0.2;
    double sliderW = 0.75;
    double sliderH = 50;
    BaseControl.XAlign sliderXAlign = BaseControl.XAlign.CENTER;
    BaseControl.YAlign sliderYAlign = BaseControl.YAlign.CENTER;
    BaseControl.QuestionAlign sliderQuestAlign = BaseControl.QuestionAlign.CENTER;
    
    // TextInput
    Font inputFont;
    Color inputForeColor;
    Color inputBackColor;
    int inputBorderWidth;
    Color inputBorderColor;
    String inputEndKey;
    int inputQuestOffsetY;
    String inputOrigQuestion;
    Font inputQuestFont;
    Color inputQuestForeColor;
    /**
     * Initial text handed to the text input child on first init; defaults to empty.
     */
    String inputText = "";
    
    double inputX = 0.2;
    double inputY = 0.2;
    double inputW = 0.75;
    BaseControl.XAlign inputXAlign = BaseControl.XAlign.CENTER;
    BaseControl.YAlign inputYAlign = BaseControl.YAlign.CENTER;
    BaseControl.QuestionAlign inputQuestAlign = BaseControl.QuestionAlign.CENTER;
    boolean inputAllowEnterAsTextInput = false;
    int inputBackColorMarginH = 1;
    int inputBackColorMarginV = 1;
    
    // Lists
    String[] listItems;

    // Other
    String submitText = "";
    
    /**
     * Set by hitTest on every call and read by getControlType and getEnabled, so those two report
     * on the most recent hit test only.
     */
    boolean controlTypeIsButton = false;
    /**
     * Mirrors the button's enabled state as last set by frame, so frame calls setEnabled only when
     * the state actually changes instead of on every frame.
     */
    boolean buttonIsEnabled = false;

    /**
     * Registers as a MULTI_SELECTION control and marks clicks on it as valid from the start.
     */
    public MultiSelectionControl(String name) {
        super(BaseControl.ControlType.MULTI_SELECTION, name);
        setValidClick(true);
    }

    /**
     * Only stores the raw text; nothing here changes validate, which setOrigValidate does when it
     * is given that text.
     */
    public void setValidation(String validate) {
        this.origValidate = validate;
    }

    public String getOrigValidate() {
        return this.origValidate;
    }

    /**
     * Only "1" after trimming turns validation on; any other non-empty text such as "0" or "yes"
     * turns it off, while null or "" leaves the current value (true by default) unchanged.
     */
    public void setOrigValidate(String validate) {
        if (validate != null && validate.length() > 0) {
            this.validate = validate.trim().equals("1");
        }
    }

    /**
     * Sets the flag directly; a null Boolean fails on unboxing with a NullPointerException.
     */
    public void setValidation(Boolean validate) {
        this.validate = validate;
    }

    public void setQuestion(String question) {
        this.origQuestion = question;
    }

    public String getOrigQuest() {
        return origQuestion;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Joins the answers into the bracketed form the selection child receives, for example
     * {"Yes","No","Maybe"} becomes "[Yes]|[No]|[Maybe]"; answerList must already be allocated by
     * setCountEval.
     */
    public String getAnswersList() {
        String s = "";
        for (int i = 0; i < answerList.length; i++) {
            s += "[" + answerList[i] + "]";
            if (i < answerList.length - 1) {
                s += "|";
            }
        }
        return s;
    }

    public String getAnswers() {
        return answers;
    }

    /**
     * Stores the raw count text only; parsing and array allocation happen in setCountEval.
     */
    public void setCount(String count) throws Exception {
        this.origCount = count;
    }

    /**
     * String.valueOf turns an unset count into the text "null" rather than a null reference.
     */
    public String getOrigCount() {
        return String.valueOf(origCount);
    }

    public int getCount() {
        return count;
    }

    public String getOrigType() {
        return String.valueOf(origType);
    }
    
    public void setType(String type) {
        this.origType = type;
    }

    public MultiSelectionType getType() {
        return type;
    }

    public String getTypeOrig() {
        return origType;
    }

    public void setFeedback(String value) {
        origFeedback = value;
    }

    public String getOrigFeedback() {
        return origFeedback;
    }

    public int getFeedback() {
        return feedback;
    }
    
    public void setQuestionForeColor(Color value) {
        questForeColor = value;
    }

    public void setQuestionOffsetY(int value) {
        questOffsetY = value;
    }
    
    public void setQuestionFont(Font font) {
        questFont = font;
    }

    /**
     * The field is replaced before the font is looked up in FontPreload, so when the name is
     * missing the exception is thrown but questFont already holds the new font.
     */
    public void setQuestionFont(String name, int style, int size) throws Exception {
        questFont = new Font(name, style, size);
        if (!FontPreload.containsFont(questFont.getName())) {
            throw new Exception("Can`t find font: " + questFont.getName());
        }
    }

    public void setQuestionBackColor(Color value) {
        questBackColor = value;
    }

    public void setQuestionBorderWidth(int value) {
        questBorderWidth = value;
    }

    public void setQuestionBorderColor(Color value) {
        questBorderColor = value;
    }
    
    public void setQuestionDrawBackColorNarrow(boolean value) {
        questDrawBackColorNarrow = value;
    }

    public void setQuestionBackColorMarginHorizVert(int horiz, int vert) {
        questBackColorMarginH = horiz;
        questBackColorMarginV = vert;
    }

    public void selection_setX(double value) {
        optionX = value;
    }

    public void selection_setY(double value) {
        optionY = value;
    }

    public void selection_setXAlign(BaseControl.XAlign value) {
        optionXAlign = value;
    }

    public void selection_setYAlign(BaseControl.YAlign value) {
        optionYAlign = value;
    }

    public void selection_setWidth(double value) {
        optionW = value;
    }

    public void selection_setAnswers(String values) {
        answers = values;
    }

    public void selection_setAnswersFont(Font font) {
        optionAnswersFont = font;
    }

    public void selection_setAnswersFont(String name, int style, int size) throws Exception {
        optionAnswersFont = new Font(name, style, size);
        if (!FontPreload.containsFont(questFont.getName())) {
            throw new Exception("Can`t find font: " + optionAnswersFont.getName());
        }
    }

    public void selection_setDirection(SelectionControl.Direction direction) {
        optionDirection = direction;
    }

    public void selection_setHorizAlign(TextControl.HorizAlign alignment) {
        optionHorizAlign = alignment;
    }

    public void selection_setAnswersForeColor(Color value) {
        optionAnswersForeColor = value;
    }

    public void selection_setAnswersOffsetXBefore(int value) {
        optionAnswersOffsetXBefore = value;
    }

    public void selection_setAnswersOffsetXAfter(int value) {
        optionAnswersOffsetXAfter = value;
    }

    public void selection_setAnswersOffsetX(int value) {
        optionAnswersOffsetX = value;
    }

    public void selection_setAnswersOffsetY(int value) {
        optionAnswersOffsetY = value;
    }

    public void selection_setSelRadius(int value) {
        optionSelRadius = value;
    }

    public void selection_setSelBackColor(Color value) {
        optionSelBackColor = value;
    }

    public void selection_setSelLineWidth(int value) {
        optionSelLineWidth = value;
    }

    public void selection_setSelLineColor(Color value) {
        optionSelLineColor = value;
    }

    public void selection_setSelectedBackColor(Color value) {
        optionSelectedBackColor = value;
    }

    public void selection_setOtherWidth(double value) {
        optionOtherWidth = value;
    }

    public void selection_setOtherOffsetX(int value) {
        optionOtherOffsetX = value;
    }

    public void selection_setOtherOffsetY(int value) {
        optionOtherOffsetY = value;
    }

    public void selection_setOtherText(String value) {
        optionOtherText = value;
    }

    public void selection_setOtherFont(Font font) {
        optionOtherFont = font;
    }

    public void selection_setOtherFont(String name, int style, int size) throws Exception {
        optionOtherFont = new Font(name, style, size);
        if (!FontPreload.containsFont(optionOtherFont.getName())) {
            throw new Exception("Can`t find font: " + optionOtherFont.getName());
        }
    }

    public void selection_setOtherForeColor(Color value) {
        optionOtherForeColor = value;
    }

    public void selection_setOtherBackColor(Color value) {
        optionOtherBackColor = value;
    }

    public void selection_setOtherBorderWidth(int value) {
        optionOtherBorderWidth = value;
    }

    public void selection_setOtherBorderColor(Color value) {
        optionOtherBorderColor = value;
    }

    public void selection_setOtherBackColorMarginHorizVert(int h, int v) {
        optionOtherBackColorMarginH = h;
        optionOtherBackColorMarginV = v;
    }

    /**
     * Stores the raw text that init turns into submitText; an empty value means no submit button
     * for text input, radio button, drop-down and rating types.
     */
    public void button_setText(String value) {
        buttonOrigText = value;
    }
    
    public String buttonGetOrigText() {
        return buttonOrigText;
    }

    public String button_getText() {
        return buttonText;
    }

    public void button_setX(double value) {
        buttonX = value;
    }

    public void button_setY(double value) {
        buttonY = value;
    }

    public void button_setXAlign(BaseControl.XAlign value) {
        buttonXAlign = value;
    }

    public void button_setYAlign(BaseControl.YAlign value) {
        buttonYAlign = value;
    }

    public void button_setWidth(double value) {
        buttonWidth = value;
    }

    public void button_setHeight(double value) {
        buttonHeight = value;
    }

    public void button_setForeColor(Color value) {
        buttonForeColor = value;
    }

    public void button_setBackColor(Color value) {
        buttonBackColor = value;
    }

    public void button_setSelectedBackColor(Color value) {
        buttonSelectedBackColor = value;
    }

    public void button_setFont(Font font) {
        buttonFont = font;
    }

    public void button_setFont(String name, int style, int size) throws Exception {
        buttonFont = new Font(name, style, size);
        if (!FontPreload.containsFont(buttonFont.getName())) {
            throw new Exception("Can`t find font: " + buttonFont.getName());
        }
    }

    public void button_setBorderColor(Color value) {
        buttonBorderColor = value;
    }

    public void button_setBorderWidth(int value) {
        buttonBorderWidth = value;
    }

    public void list_setListFont(Font font) {
        listFont = font;
    }

    public void list_setListFont(String name, int style, int size) throws Exception {
        listFont = new Font(name, style, size);
        if (!FontPreload.containsFont(listFont.getName())) {
            throw new Exception("Can`t find font: " + listFont.getName());
        }
    }
    
    public void list_setX(double value) {
        listX = value;
    }

    public void list_setY(double value) {
        listY = value;
    }

    public void list_setXAlign(BaseControl.XAlign value) {
        listXAlign = value;
    }

    public void list_setYAlign(BaseControl.YAlign value) {
        listYAlign = value;
    }

    public void list_setWidth(double value) {
        listW = value;
    }

    public void list_setListWidth(double value) {
        listListW = value;
    }

    public void list_setList(String dropDownList) {
        this.dropDownList = dropDownList;
    }

    public String list_getList() {
        return this.dropDownList;
    }

    public void list_setListForeColor(Color value) {
        listForeColor = value;
    }

    public void list_setListBackColor(Color value) {
        listBackColor = value;
    }

    public void list_setListBorderWidth(int value) {
        listBorderWidth = value;
    }

    public void list_setListBorderColor(Color value) {
        listBorderColor = value;
    }

    public void list_setSelectionBackColor(Color value) {
        listSelectionBackColor = value;
    }

    public void list_setSelectedBackColor(Color value) {
        listSelectedBackColor = value;
    }

    /**
     * Builds the drop-down list string in the same bracketed, pipe-separated form as
     * getAnswersList, for example {"A","B"} gives "[A]|[B]"; listItems must be allocated by
     * setCountEval first.
     */
    public String getItemsList() {
        String s = "";
        for (int i = 0; i < listItems.length; i++) {
            s += "[" + listItems[i] + "]";
            if (i < listItems.length - 1) {
                s += "|";
            }
        }
        return s;
    }

    public void rating_setX(double value) {
        ratingX = value;
    }

    public void rating_setY(double value) {
        ratingY = value;
    }

    public void rating_setXAlign(BaseControl.XAlign value) {
        ratingXAlign = value;
    }

    public void rating_setYAlign(BaseControl.YAlign value) {
        ratingYAlign = value;
    }

    public void rating_setQuestionAlign(BaseControl.QuestionAlign value) {
        ratingQuestAlign = value;
    }

    public void rating_setWidth(double value) {
        ratingWidth = value;
    }
    
    /// Rating
    public void rating_setGeometry(RatingControl.Geometry ratingGeometry){
    	rating_geometry = ratingGeometry;
    }
    
    public void rating_setRatingLeft(String ratingLeftText){
    	rating_leftText = ratingLeftText;
    }
    
    public void rating_setRatingRight(String ratingRightText){
    	rating_rightText = ratingRightText;
    }
    
    public void rating_setRatingFont(Font ratingRatingFont){
    	rating_ratingFont = ratingRatingFont;
    }
    
    public void rating_setRatingFont(String name, int style, int size) throws Exception{
        rating_ratingFont = new Font(name, style, size);
        if (!FontPreload.containsFont(rating_ratingFont.getName())) {
            throw new Exception("Can`t find font: " + rating_ratingFont.getName());
        }
    }
    
    public void rating_setRatingForeColor(Color ratingColor){
    	rating_foreColor = ratingColor;
    }
    
    public void rating_setLeftRightOffsetY(int leftRightOffsetY){
    	rating_leftRightOffsetY = leftRightOffsetY;
    }
    
    public void rating_setAnswersTextOffsetY(int ratingAnswerTextOffsetY) {
        rating_answerTextOffsetY = ratingAnswerTextOffsetY;
    }

    public void rating_setAnswers(String ratingAnswers) {
        rating_answers = ratingAnswers;
    }

    public String ratingGetAnswers() {
        return rating_answers;
    }

    public void rating_setAnswersFont(Font ratingAnswerFont) {
        rating_answersFont = ratingAnswerFont;
    }

    public void rating_setAnswersFont(String name, int style, int size) throws Exception {
        rating_answersFont = new Font(name, style, size);
        if (!FontPreload.containsFont(rating_answersFont.getName())) {
            throw new Exception("Can`t find font: " + rating_answersFont.getName());
        }
    }

    public void rating_setAnswersForeColor(Color ratingAnswersForeColor) {
        rating_answersForeColor = ratingAnswersForeColor;
    }

    public void rating_setAnswersOffsetX(int ratingAnswersOffsetX) {
        rating_answersOffsetX = ratingAnswersOffsetX;
    }
    
    public void rating_setSelRadius(int ratingSelRadius) {
        rating_selRadius = ratingSelRadius;
    }

    public void rating_setSelBackColor(Color ratingSelBackColor) {
        rating_selBackColor = ratingSelBackColor;
    }

    public void rating_setSelLineWidth(int ratingSelLineWidth) {
        rating_selLineWidth = ratingSelLineWidth;
    }

    public void rating_setSelLineColor(Color selLineColor) {
        rating_selLineColor = selLineColor;
    }

    public void rating_setSelectedBackColor(Color ratingSelectedBackColor) {
        rating_selectedBackColor = ratingSelectedBackColor;
    }

    /**
     * Unlike the other list builders this adds no brackets and writes a space for a null slot, so
     * {"1", null, "3"} gives "1| |3".
     */
    public String getRatingItems() {
        String s = "";
        for (int i = 0; i < ratingItems.length; i++) {
            if (ratingItems[i] != null) {
                s += ratingItems[i];
            } else {
                s += " ";
            }
            if (i < ratingItems.length - 1) {
                s += "|";
            }
        }
        return s;
    }
    
    public void slider_setX(double value) {
        sliderX = value;
    }

    public void slider_setY(double value) {
        sliderY = value;
    }

    public void slider_setXAlign(BaseControl.XAlign value) {
        sliderXAlign = value;
    }

    public void slider_setYAlign(BaseControl.YAlign value) {
        sliderYAlign = value;
    }

    public void slider_setWidth(double value) {
        sliderW = value;
    }

    public void slider_setHeight(double value) {
        sliderH = value;
    }

    public void slider_setQuestionAlign(BaseControl.QuestionAlign value) {
        sliderQuestAlign = value;
    }

    public void slider_setBackColor(Color value) {
        sliderBackColor = value;
    }

    public void slider_setBeforeSelectColor(Color value) {
        sliderBeforeSelectColor = value;
    }

    public void slider_setKnobColor(Color value) {
        sliderKnobColor = value;
    }

    public void slider_setKnobLineColor(Color value) {
        sliderKnobLineColor = value;
    }

    public void slider_setKnobLineWidth(int value) {
        sliderLineWidth = value;
    }

    public void slider_setLabelShow(boolean value) {
        sliderLabelShow = value;
    }

    public void slider_setLabelWidth(int value) {
        sliderLabelWidth = value;
    }

    public void slider_setLabelHeight(int value) {
        sliderLabelHeight = value;
    }

    public void slider_setLabelColor(Color value) {
        sliderLabelColor = value;
    }

    public void slider_setLabelFont(Font font) {
        sliderLabelFont = font;
    }

    public void slider_setLabelFont(String name, int style, int size) throws Exception {
        sliderLabelFont = new Font(name, style, size);
        if (!FontPreload.containsFont(sliderLabelFont.getName())) {
            throw new Exception("Can`t find font: " + sliderLabelFont.getName());
        }
    }

    public void slider_setLabelOffset(int value) {
        sliderLabelOffset = value;
    }
    
    public String getSliderOrigPos() {
        return sliderOrigPos;
    }
    
    public String getSliderOrigMinValue() {
        return sliderOrigMinValue;
    }

    public String getSliderOrigMaxValue() {
        return sliderOrigMaxValue;
    }

    public String getSliderOrigTextLeft() {
        return sliderOrigTextLeft;
    }

    public String getSliderOrigTextRight() {
        return sliderOrigTextRight;
    }
    
    public void slider_setTextLeft(String text) {
        sliderOrigTextLeft = text;
    }

    public void slider_setTextRight(String text) {
        sliderOrigTextRight = text;
    }

    /**
     * Both overloads store text; sliderSetPosEval later parses the position into sliderPos, which
     * init passes to the slider.
     */
    public void slider_setPos(String value) {
        sliderOrigPos = value;
    }

    public void slider_setMinValue(String value) {
        sliderOrigMinValue = value;
    }

    public void slider_setMaxValue(String value) {
        sliderOrigMaxValue = value;
    }

    /**
     * Converts the number to its decimal text so both overloads feed the same raw field, for
     * example 40 is stored as "40".
     */
    public void slider_setPos(int value) {
        sliderOrigPos = String.valueOf(value);
    }

    public void slider_setMinValue(int value) {
        sliderOrigMinValue = String.valueOf(value);
    }

    public void slider_setMaxValue(int value) {
        sliderOrigMaxValue = String.valueOf(value);
    }

    public void slider_setUseValidation(boolean value) {
        sliderUseValidation = value;
    }

    public void slider_setTextOffsetY(double offsetY) {
        sliderTextOffsetY = offsetY;
    }

    public void slider_setTextFont(Font font) {
        sliderTextFont = font;
    }

    public void slider_setTextFont(String name, int style, int size) throws Exception {
    	sliderTextFont = new Font(name, style, size);
        if (!FontPreload.containsFont(sliderTextFont.getName())) {
            throw new Exception("Can`t find font: " + sliderTextFont.getName());
        }
    }

    public void slider_setTextForeColor(Color color) {
        sliderTextForeColor = color;
    }

    public void slider_setQuestionOffsetY(int offsetY) {
        sliderQuestOffsetY = offsetY;
    }

    public void textInput_setText(String value) {
        inputText = value;
    }
    
    public void textInput_setX(double value) {
        inputX = value;
    }

    public void textInput_setY(double value) {
        inputY = value;
    }

    public void textInput_setXAlign(BaseControl.XAlign value) {
        inputXAlign = value;
    }

    public void textInput_setYAlign(BaseControl.YAlign value) {
        inputYAlign = value;
    }

    public void textInput_setQuestionAlign(BaseControl.QuestionAlign value) {
        inputQuestAlign = value;
    }

    public void textInput_setWidth(double value) {
        inputW = value;
    }

    public void textInput_setFont(Font font) {
        inputFont = font;
    }

    public void textInput_setFont(String name, int style, int size) throws Exception {
        inputFont = new Font(name, style, size);
        if (!FontPreload.containsFont(inputFont.getName())) {
            throw new Exception("Can`t find font: " + inputFont.getName());
        }
    }

    public void textInput_setForeColor(Color value) {
        inputForeColor = value;
    }

    public void textInput_setBackColor(Color value) {
        inputBackColor = value;
    }

    public void textInput_setBorderWidth(int value) {
        inputBorderWidth = value;
    }

    public void textInput_setBorderColor(Color value) {
        inputBorderColor = value;
    }

    public void textInput_setEndKey(String value) {
        inputEndKey = value;
    }

    public void textInput_setAllowEnterAsTextInput(boolean allow) {
        inputAllowEnterAsTextInput = allow;
    }

    public void textInput_setBackColorMarginHorizVert(int h, int v) {
        inputBackColorMarginH = h;
        inputBackColorMarginV = v;
    }
    
    public void textInput_setQuestion(String value) {
        inputOrigQuestion = value;
    }

    public void textInput_setQuestionFont(Font font) {
        inputQuestFont = font;
    }
 
    public void textInput_setQuestionFont(String name, int style, int size) throws Exception {
        questFont = new Font(name, style, size);
        if (!FontPreload.containsFont(questFont.getName())) {
            throw new Exception("Can`t find font: " + questFont.getName());
        }
    }

    public void textInput_setQuestionForeColor(Color value) {
        inputQuestForeColor = value;
    }

    public void textInput_setQuestionOffsetY(int value) {
        inputQuestOffsetY = value;
    }
    
    /**
     * Delegates to the selection child, which exists only for the four radio button and checkbox
     * types; for any other type selection1 is still null.
     */
    public boolean validateResult() {
        return selection1.validateResult();
    }

    /**
     * Must run after setTypeEval, because the type decides whether anything is parsed; for SLIDER
     * or TEXTINPUT it returns the current count unchanged and allocates nothing.
     */
    public int setCountEval(String value) throws Exception {
        try {
            if (type != MultiSelectionType.SLIDER && type != MultiSelectionType.TEXTINPUT) {
                // Integer.valueOf does not trim, so "3" gives count 3 and three new arrays of
                // length 3, while " 3", "abc" or "-1" all end in the catch block; earlier entries
                // in the arrays are discarded.
                count = Integer.valueOf(value);
                answerList = new String[count];
                listItems = new String[count];
                ratingItems = new String[count];
            }
        } catch (Exception ex) {
            throw new Exception("MultiSelectionControl:\nCan't convert count.");
        }

        return count;
    }

    /**
     * The index must be below the count given to setCountEval; an index out of range throws
     * ArrayIndexOutOfBoundsException, which propagates without a message prefix.
     */
    public void setAnswersEval(int index, String value) throws Exception {
        answerList[index] = value;
    }

    /**
     * Fills one drop-down item; the index has the same range as setAnswersEval.
     */
    public void setListEval(int index, String value) throws Exception {
        listItems[index] = value;
    }

    /**
     * Fills one rating label; slots left unset are sent to the rating child as a space.
     */
    public void setRatingEval(int index, String value) throws Exception {
        ratingItems[index] = value;
    }

    public void setButtonTextEval(String text){
        buttonText = text;
    }

    /**
     * Whitespace-only text gives 0, meaning no delay in finish; "250" gives 250. The number itself
     * is not trimmed before parsing, so " 250" or "abc" raise the wrapped exception.
     */
    public void setFeedbackEval(String value) throws Exception {
        try {
            if (value.trim().length() > 0) {
                feedback = Integer.parseInt(value);
            } else {
                feedback = 0;
            }
        } catch (Exception ex) {
            throw new Exception("MultiSelectionControl:\nCan't parse: " + value);
        }
    }
    
    /**
     * Parses the position as a double, so "40" and "40.5" are both accepted; text that is not a
     * number is reported with the position message.
     */
    public void sliderSetPosEval(String value) throws Exception {
        try {
            if (value.trim().length() > 0) {
                sliderPos = Double.parseDouble(value);
            } else {
                feedback = 0;
            }
        } catch (Exception ex) {
            throw new Exception("MultiSelectionControl:\nCan't parse position: " + value);
        }
    }

    /**
     * Integer parsing, so "0" works but "0.5" raises the minimum-value exception.
     */
    public void sliderSetMinEval(String value) throws Exception {
        try {
            if (value.trim().length() > 0) {
                sliderMinValue = Integer.parseInt(value);
            } else {
                feedback = 0;
            }
        } catch (Exception ex) {
            throw new Exception("MultiSelectionControl:\nCan't parse minimum value: " + value);
        }
    }

    /**
     * Integer parsing as for the minimum; "100" gives 100, "1e2" raises the maximum-value
     * exception.
     */
    public void sliderSetMaxEval(String value) throws Exception {
        try {
            if (value.trim().length() > 0) {
                sliderMaxValue = Integer.parseInt(value);
            } else {
                feedback = 0;
            }
        } catch (Exception ex) {
            throw new Exception("MultiSelectionControl:\nCan't parse maximum value: " + value);
        }
    }

    public void sliderSetTextLeftEval(String value) {
        sliderTextLeft = value;
    }
 
    public void sliderSetTextRightEval(String value) {
        sliderTextRight = value;
    }

    /**
     * Upper-cases before the enum lookup, so "checkbox" and "CheckBox" both give CHECKBOX; unknown
     * names and null end in the wrapped exception.
     */
    public void setTypeEval(String value) throws Exception {
        try {
            type = MultiSelectionType.valueOf(value.toUpperCase());
        } catch (Exception ex) {
            throw new Exception("MultiSelection:\nCan't parse enum: " + value);
        }
    }

    /**
     * Creates and styles the button on first init, then sets its position and size on every call;
     * a call with reInit true requires that an earlier call with reInit false already created the
     * button.
     */
    public void initSubmit(boolean reInit, String submitText) throws Exception {
        // Styling and the parent link are applied only once, so style changes made after the first
        // init do not reach the button.
        if (!reInit) {
            buttonSubmit1 = new ButtonControl("submit1");
            buttonSubmit1.setParentName(getFullName());

            buttonSubmit1.setCurText(submitText);
            buttonSubmit1.setXAlign(buttonXAlign);
            buttonSubmit1.setYAlign(buttonYAlign);
            buttonSubmit1.setForeColor(buttonForeColor);
            buttonSubmit1.setBackColor(buttonBackColor);
            buttonSubmit1.setSelectedBackColor(buttonSelectedBackColor);
            buttonSubmit1.setBorderColor(buttonBorderColor);
            buttonSubmit1.setBorderWidth(buttonBorderWidth);
            buttonSubmit1.setFont(buttonFont);

            // The button starts disabled; frame enables it once the child's answer state allows
            // submitting.
            buttonSubmit1.setEnabled(false);
        }

        // Position and size are reapplied on every call, which is how a re-init moves the button.
        buttonSubmit1.setX(buttonX);
        buttonSubmit1.setY(buttonY);
        buttonSubmit1.setWidth(buttonWidth);
        buttonSubmit1.setHeight(buttonHeight);

        // The button's own init gets the same reInit flag so it also only recomputes layout on
        // re-init.
        buttonSubmit1.init(reInit);

    }

    /**
     * On first init this resolves the submit text, then builds the child for the current type with
     * the stored settings, sets its position and size, adds the submit button where needed and
     * initialises the child; on re-init the same switch runs but skips creation and styling. Any
     * exception is rethrown with this control's name as prefix.
     */
    @Override
    public void init(boolean reInit) throws Exception {
        try {
            // Size and position
            if (reInit) {
                // Re-init recomputes this control's own bounds from the stored orig values through
                // cX and cY; first init leaves x, y, w and h as they are.
                x = cX(xOrig);
                y = cY(yOrig);
                w = cX(wOrig);
                h = cY(hOrig);
            }
            
            // Submit button
            if (!reInit) {
                // Resolved only on first init, so a re-init keeps the submit text chosen at the
                // start.
                submitText = "";
                // The whole text must be a bracketed name with at least one character inside:
                // "[next]" passes "next" to getCurTrialItem, while "Next" or "[]" are used
                // literally as the button text.
                if (buttonOrigText.matches("\\[.+\\]")) {
                    submitText = getPageParent().getCurTrialItem(buttonOrigText.substring(1, buttonOrigText.length() - 1));
                } else {
                    submitText = buttonOrigText;
                }
                
                // With a submit button the page is told the mouse cannot end it, so a click on the
                // child alone does not end the page; with no text it passes true.
                if (submitText.length() > 0) {
                    getPageParent().setMouseCanEndPage(false);
                } else {
                    getPageParent().setMouseCanEndPage(true);
                }
            }

            // Each branch follows the same order: create and style the child on first init, set
            // its position every time, create or reposition the submit button, register the child
            // with the list parent, then initialise it.
            switch (type) {
                case TEXTINPUT:
                    // TEXTINPUT
                    if (!reInit) {
                        // Any key is accepted as input and keys cannot end the page, so typing
                        // into the field does not finish it.
                        getPageParent().setKeyboard("{ANY}");
                        getPageParent().setKeyboardCanEndPage(false);

                        textInput1 = new TextInputControl("textInput1");
                        textInput1.setParentName(getFullName());
                        textInput1.setPageParent(getPageParent());

                        textInput1.setText(inputText);
                        textInput1.setXAlign(inputXAlign);
                        textInput1.setYAlign(inputYAlign);
                        textInput1.setFont(inputFont);
                        textInput1.setForeColor(inputForeColor);
                        textInput1.setBackColor(inputBackColor);
                        textInput1.setBorderWidth(inputBorderWidth);
                        textInput1.setBorderColor(inputBorderColor);
                        textInput1.setEndKey(inputEndKey);
                        textInput1.setAllowEnterAsTextInput(inputAllowEnterAsTextInput);
                        textInput1.setDrawBackColorNarrow(false);
                        textInput1.setBackColorMarginHorizVert(5.0, 5.0);
                        textInput1.setValidClick(false);

                        // The configured margins are passed after the fixed 5.0 values above.
                        textInput1.setBackColorMarginHorizVert(inputBackColorMarginH, inputBackColorMarginV);
                        // The text input gets its own question offset and alignment
                        // (inputQuestOffsetY, inputQuestAlign) but shares the general question
                        // text, font and colours.
                        textInput1.setQuestion(origQuestion);
                        textInput1.setQuestionFont(questFont);
                        textInput1.setQuestionForeColor(questForeColor);
                        textInput1.setQuestionBackColor(questBackColor);
                        textInput1.setQuestionOffsetY(inputQuestOffsetY);
                        textInput1.setQuestionAlign(inputQuestAlign);

                        textInput1.setQuestionDrawBackColorNarrow(questDrawBackColorNarrow);
                        textInput1.setQuestionBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
                    }

                    textInput1.setX(inputX);
                    textInput1.setY(inputY);
                    textInput1.setWidth(inputW);

                    // The page is given the text input once, on first init only, so a re-init does
                    // not register it a second time.
                    if (!reInit) {
                        getPageParent().addTextInputControl(textInput1);
                    }

                    // Submit text is optional here; without it no button exists and finish ends
                    // the page directly unless the text is still empty and validation is on.
                    if (submitText.length() > 0) {
                        initSubmit(reInit, submitText);
                    }

                    // Registration with the list parent happens only on first init here, as in the
                    // selection, drop-down and rating branches.
                    if (!reInit) {
                        checkListItem(textInput1, getListParent());
                    }

                    textInput1.init(reInit);
                    break;

                case RADIOBUTTON:
                case RADIOBUTTONOTHER:
                case CHECKBOX:
                case CHECKBOXOTHER:

                    // RADIOBUTTON/RADIOBUTTONOTHER/CHECKBOX/CHECKBOXOTHER
                    if (!reInit) {
                        // Created once for all four radio button and checkbox types; the type then
                        // picks checkbox with a square mark or radio button with a circle.
                        selection1 = new SelectionControl("selection1");
                        selection1.setParentName(getFullName());
                        selection1.setPageParent(getPageParent());

                        selection1.setXAlign(optionXAlign);
                        selection1.setYAlign(optionYAlign);

                        // Checkboxes allow several choices, so a click cannot end the page and a
                        // submit button is always created, even when submitText is empty.
                        if (type == MultiSelectionType.CHECKBOX || type == MultiSelectionType.CHECKBOXOTHER) {
                            getPageParent().setMouseCanEndPage(false);
                            selection1.setType(SelectionControl.Type.CHECKBOX);
                            selection1.setGeometry(SelectionControl.Geometry.SQUARE);

                            initSubmit(reInit, submitText);
                        } else {
                            selection1.setType(SelectionControl.Type.RADIOBUTTON);
                            selection1.setGeometry(SelectionControl.Geometry.CIRCLE);

                            // A plain radio button gets a button only when submit text is set; the
                            // OTHER variant always gets one so the typed text can be submitted.
                            if (submitText.length() > 0 || type == MultiSelectionType.RADIOBUTTONOTHER) {
                                initSubmit(reInit, submitText);
                            }
                        }

                        selection1.setDirection(optionDirection);
                        selection1.setHorizAlign(optionHorizAlign);

                        selection1.setQuestion(origQuestion);
                        selection1.setQuestionFont(questFont);
                        selection1.setQuestionForeColor(questForeColor);
                        selection1.setQuestionBackColor(questBackColor);
                        selection1.setQuestionOffsetY(questOffsetY);
                        selection1.setQuestionDrawBackColorNarrow(questDrawBackColorNarrow);
                        selection1.setQuestionBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);

                        selection1.setAnswers(getAnswersList());
                        selection1.setAnswersFont(optionAnswersFont);
                        selection1.setAnswersForeColor(optionAnswersForeColor);
                        selection1.setAnswersOffsetXBefore(optionAnswersOffsetXBefore);
                        selection1.setAnswersOffsetXAfter(optionAnswersOffsetXAfter);
                        selection1.setAnswersOffsetX(optionAnswersOffsetX);
                        selection1.setAnswersOffsetY(optionAnswersOffsetY);
                        selection1.setSelRadius(optionSelRadius);
                        selection1.setSelBackColor(optionSelBackColor);
                        selection1.setSelLineWidth(optionSelLineWidth);
                        selection1.setSelLineColor(optionSelLineColor);
                        selection1.setSelectedBackColor(optionSelectedBackColor);

                        // The OTHER variants add a text field to the selection; like TEXTINPUT
                        // they accept any key and stop keys from ending the page, so typing the
                        // other answer does not finish it.
                        if (type == MultiSelectionType.RADIOBUTTONOTHER || type == MultiSelectionType.CHECKBOXOTHER) {
                            selection1.setUseOther(true);
                            selection1.setOtherText(optionOtherText);
                            selection1.setOtherOffsetX(optionOtherOffsetX);
                            selection1.setOtherOffsetY(optionOtherOffsetY);
                            selection1.setOtherWidth(optionOtherWidth);
                            selection1.setOtherFont(optionOtherFont);
                            selection1.setOtherForeColor(optionOtherForeColor);
                            selection1.setOtherBackColor(optionOtherBackColor);
                            selection1.setOtherBorderWidth(optionOtherBorderWidth);
                            selection1.setOtherBorderColor(optionOtherBorderColor);
                            selection1.setOtherBackColorMarginHorizVert(optionOtherBackColorMarginH, optionOtherBackColorMarginV);

                            selection1.setPageParent(getPageParent());
                            getPageParent().setKeyboard("{ANY}");
                            getPageParent().setKeyboardCanEndPage(false);
                        } else {
                            selection1.setUseOther(false);
                        }
                    }

                    // Applied on every init so a re-init moves the selection to its configured
                    // place.
                    selection1.setX(optionX);
                    selection1.setY(optionY);
                    selection1.setWidth(optionW);

                    // On re-init the button is repositioned only when submit text is set; on first
                    // init the type checks above have already called initSubmit.
                    if (reInit) {
                        if (submitText.length() > 0) {
                            initSubmit(reInit, submitText);
                        }
                    }

                    if (!reInit) {
                        checkListItem(selection1, getListParent());
                    }
                    selection1.init(reInit);

                    break;

                case DROPDOWNLIST:
                    // DROPDOWN
                    if (!reInit) {
                        dropDown1 = new DropDownControl("dropDown1");
                        dropDown1.setParentName(getFullName());

                        // The items built through setListEval are passed as one bracketed string,
                        // for example "[A]|[B]|[C]".
                        dropDown1.setList(getItemsList());
                        dropDown1.setXAlign(listXAlign);
                        dropDown1.setYAlign(listYAlign);
                        dropDown1.setListFont(listFont);
                        dropDown1.setListForeColor(listForeColor);
                        dropDown1.setListBackColor(listBackColor);
                        dropDown1.setListBorderWidth(listBorderWidth);
                        dropDown1.setListBorderColor(listBorderColor);
                        dropDown1.setSelectionBackColor(listSelectionBackColor);
                        dropDown1.setSelectedBackColor(listSelectedBackColor);

                        dropDown1.setQuestion(origQuestion);
                        dropDown1.setQuestionFont(questFont);
                        dropDown1.setQuestionForeColor(questForeColor);
                        dropDown1.setQuestionBackColor(questBackColor);
                        dropDown1.setQuestionBorderWidth(questBorderWidth);
                        dropDown1.setQuestionBorderColor(questBorderColor);

                        dropDown1.setDrawBackColorNarrow(questDrawBackColorNarrow);
                        dropDown1.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
                        dropDown1.setValidClick(true);
                    }

                    dropDown1.setX(listX);
                    dropDown1.setY(listY);
                    dropDown1.setWidth(listW);
                    dropDown1.setListWidth(listListW);
                    // The drop-down's height is always 0.5, whatever listH or h hold.
                    dropDown1.setHeight(0.5);

                    if (submitText.length() > 0) {
                        initSubmit(reInit, submitText);
                    }

                    if (!reInit) {
                        checkListItem(dropDown1, getListParent());
                    }

                    dropDown1.init(reInit);

                    break;

                case RATING:
                    // RATING
                    if (!reInit) {
                    	rating1 = new RatingControl("rating1");
                        rating1.setParentName(getFullName());

                        rating1.setXAlign(ratingXAlign);
                        rating1.setYAlign(ratingYAlign);
                        rating1.setQuestionAlign(ratingQuestAlign);

                        // Rating
                        rating1.setGeometry(rating_geometry);
                        rating1.setRatingLeft(rating_leftText);
                        rating1.setRatingRight(rating_rightText);
                        rating1.setRatingFont(rating_ratingFont);
                        rating1.setRatingForeColor(rating_foreColor);
                        rating1.setLeftRightOffsetY(rating_leftRightOffsetY);
                        
                        rating1.setAnswersTextOffsetY(rating_answerTextOffsetY);
                        // Rating labels are sent pipe-separated without brackets, with unset slots
                        // as a space.
                        rating1.setAnswers(getRatingItems());
                        rating1.setAnswersFont(rating_answersFont);
                        rating1.setAnswersForeColor(rating_answersForeColor);
                        rating1.setAnswersOffsetX(rating_answersOffsetX);
                        rating1.setSelRadius(rating_selRadius);
                        rating1.setSelBackColor(rating_selBackColor);
                        rating1.setSelLineWidth(rating_selLineWidth);
                        rating1.setSelectedBackColor(rating_selectedBackColor);

                        rating1.setQuestion(origQuestion);
                        rating1.setQuestionForeColor(questForeColor);
                        rating1.setQuestionBackColor(questBackColor);
                        rating1.setQuestionFont(questFont);
                        rating1.setQuestionOffsetY(questOffsetY);
                        rating1.setQuestionDrawBackColorNarrow(questDrawBackColorNarrow);
                        rating1.setQuestionBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
                        
                    }

                    rating1.setX(ratingX);
                    rating1.setY(ratingY);
                    rating1.setWidth(ratingWidth);

                    if (submitText.length() > 0) {
                        initSubmit(reInit, submitText);
                    }

                    if (!reInit) {
                        checkListItem(rating1, getListParent());
                    }

                    rating1.init(reInit);
                    break;

                // A slider always needs a submit button; with empty submitText this throws before
                // anything is created, and the outer catch adds this control's name to the
                // message.
                case SLIDER:
                    // SLIDER
                    if (submitText.length() == 0) {
                        throw new Exception("MultiSelectionControl.Slider:\nSubmit text must be set.");
                    }

                    // Position, minimum and maximum come from the parsed fields set by the slider
                    // Eval methods, not from the raw orig strings.
                    if (!reInit) {
                        slider1 = new SliderControl("slider2");
                        slider1.setParentName(getFullName());

                        slider1.setXAlign(sliderXAlign);
                        slider1.setYAlign(sliderYAlign);
                        slider1.setQuestionAlign(sliderQuestAlign);
                        slider1.setBackColor(sliderBackColor);
                        slider1.setBeforeSelectColor(sliderBeforeSelectColor);
                        slider1.setKnobColor(sliderKnobColor);
                        slider1.setKnobLineColor(sliderKnobLineColor);
                        slider1.setKnobLineWidth(sliderLineWidth);

                        slider1.setLabelShow(sliderLabelShow);
                        slider1.setLabelWidth(sliderLabelWidth);
                        slider1.setLabelHeight(sliderLabelHeight);
                        slider1.setLabelColor(sliderLabelColor);
                        slider1.setLabelFont(sliderLabelFont);
                        slider1.setLabelOffset(sliderLabelOffset);

                        slider1.setPos(sliderPos);
                        slider1.setMinValue(sliderMinValue);
                        slider1.setMaxValue(sliderMaxValue);
                        slider1.setUseValidation(sliderUseValidation);

                        slider1.setTextLeft(sliderTextLeft);
                        slider1.setTextRight(sliderTextRight);
                        slider1.setTextOffsetY(sliderTextOffsetY);
                        slider1.setTextFont(sliderTextFont);
                        slider1.setTextForeColor(sliderTextForeColor);

                        slider1.setQuestion(origQuestion);
                        slider1.setQuestionForeColor(questForeColor);
                        slider1.setQuestionBackColor(questBackColor);
                        slider1.setQuestionDrawBackColorNarrow(questDrawBackColorNarrow);
                        slider1.setQuestionBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);

                        slider1.setQuestionFont(questFont);

                        // Example: with sliderQuestOffsetY left at -1 and questOffsetY at 20, the
                        // slider's question is offset by 20; setting it to 0 gives 0.
                        if (sliderQuestOffsetY > -1) {
                            slider1.setQuestionOffsetY(sliderQuestOffsetY);
                        } else {
                            slider1.setQuestionOffsetY(questOffsetY);
                        }
                    }

                    slider1.setX(sliderX);
                    slider1.setY(sliderY);
                    slider1.setWidth(sliderW);
                    slider1.setHeight(sliderH);

                    if (submitText.length() > 0) {
                        initSubmit(reInit, submitText);
                    }

                    // Unlike the other branches, the slider is registered with the list parent on
                    // re-init as well as on first init.
                    checkListItem(slider1, getListParent());
                    slider1.init(reInit);

                    break;
            }
        } catch (Exception ex) {
            // Wraps every failure with this control's name, for example a bad slider gives
            // "MultiSelection: q1\nMultiSelectionControl.Slider:\nSubmit text must be set."
            throw new Exception("MultiSelection: " + getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Checks the submit button first and the type's child second. The result also decides what
     * getControlType and getEnabled report until the next call.
     */
    @Override
    public boolean hitTest(Events.MouseRec mouseRec) {
        Page page = getPageParent();
        
        // Reset on every call so a hit on the child after a button hit is no longer reported as a
        // button.
        controlTypeIsButton = false;

        // The button's own hit test runs even when it is disabled, but only a hit on an enabled
        // button counts; a hit on a disabled button falls through to the child test.
        if (buttonSubmit1 != null && buttonSubmit1.hitTest(mouseRec) && buttonSubmit1.getEnabled()) {
            controlTypeIsButton = true;
            return true;
        } else {
            switch (type) {
                // A text input never reports a hit here, so mouse clicks only reach it through the
                // submit button.
                case TEXTINPUT:
                    // TEXTINPUT
                    break;

                // All four selection types pass the mouse record straight to the selection child.
                case RADIOBUTTON:
                case RADIOBUTTONOTHER:
                case CHECKBOX:
                case CHECKBOXOTHER:
                    // RADIOBUTTON/RADIOBUTTONOTHER/CHECKBOX/CHECKBOXOTHER
                    return selection1.hitTest(mouseRec);

                case DROPDOWNLIST:
                    // DROPDOWN
                    return dropDown1.hitTest(mouseRec);

                case RATING:
                    // RATING
                   
                    if (rating1.hitTest(mouseRec)) {
                        // A hit on the rating clears the page's mouse buffer so the same click is
                        // not processed again.
                        page.getEvents().clearMouseBuffer();
                        return true;
                    } else {
                        return false;
                    }
                    
                // The slider child decides the hit on its own; its mouse buffer is cleared later
                // by frame once checkSelection reports a change.
                case SLIDER:
                    // SLIDER                    
                    return slider1.hitTest(mouseRec);

            }
        }

        // Reached only for TEXTINPUT, because every other case returns inside the switch.
        return false;
    }

    /**
     * Reports BUTTON after hitTest found the enabled submit button, so the page treats that click
     * like a button press; otherwise it reports MULTI_SELECTION.
     */
    @Override
    public ControlType getControlType() {
        if (controlTypeIsButton) {
            return ControlType.BUTTON;
        } else {
            return ControlType.MULTI_SELECTION;
        }
    }

    /**
     * Reports the button's state only after a button hit; for clicks on the child it always
     * reports false.
     */
    @Override
    public boolean getEnabled() {
        if (controlTypeIsButton) {
            return this.buttonSubmit1.getEnabled();
        } else {
            return false;
        }
    }
    
    /**
     * Called each frame to turn the submit button on or off from the child's current answer, to
     * mark the page for redraw and, for some types, to consume the pending mouse input.
     */
    public void frame() {
        Page page = getPageParent();
        
        // An enabled submit button was selected - nothing to update
        if (page.getSelectedControl() != null 
            && page.getSelectedControl().getControlType() == ControlType.BUTTON 
            && buttonSubmit1.getEnabled()) {
            // Pressing an enabled submit button leaves everything as is so the press can proceed
            // without the child's state changing under it.
            return;
        }

        switch (getType()) {
            // Empty text with validation on disables the button; any text, or validation off,
            // enables it. Both changes happen only when submit text exists, and buttonIsEnabled
            // keeps the calls to one per change.
            case TEXTINPUT:
                // TEXTINPUT
                if (textInput1.getTextInput().length() <= 0 && validate) {
                    if (submitText.length() > 0 && buttonIsEnabled) {
                        buttonIsEnabled = false;
                        buttonSubmit1.setEnabled(false);
                    }
                } else {
                    if (submitText.length() > 0 && !buttonIsEnabled) {
                        buttonIsEnabled = true;
                        buttonSubmit1.setEnabled(true);
                    }
                }
                
                break;
                
            // Runs when a control is selected, when the OTHER field is in use, or when validation
            // is off; with validation the button follows the selection's validateResult, so
            // unchecking every box disables it again.
            case RADIOBUTTON:
            case RADIOBUTTONOTHER:
            case CHECKBOX:
            case CHECKBOXOTHER:
                // RADIOBUTTON/RADIOBUTTONOTHER/CHECKBOX/CHECKBOXOTHER
                if (page.getSelectedControl() != null || selection1.useOther || !validate) {
                    if (submitText.length() > 0) {
                        if (validate) {
                            buttonSubmit1.setEnabled(selection1.validateResult());
                        } else {
                            buttonSubmit1.setEnabled(true);
                        }
                    }

                    page.setInvalidate(true);
                    
                    // Clear mouse buffer
                    page.getEvents().clearMouseBuffer();
                    // Clearing the buffer and the selected control consumes the click, so the next
                    // frame does not handle the same selection again.
                    page.setSelectedControl(null);
                }
                
                break;
                
            // checkSelection is given the page's events; the button is enabled once an item is
            // chosen (index above -1) and is never disabled again in this branch.
            case DROPDOWNLIST:
                // DROPDOWN
                if (dropDown1.checkSelection(page.getEvents()) || !validate) {
                    if (dropDown1.getSelectedIndex() > -1) {
                        if (submitText.length() > 0 && !buttonIsEnabled) {
                            buttonIsEnabled = true;
                            buttonSubmit1.setEnabled(true);
                        }
                    }
                    
                    page.setInvalidate(true);
                }

                break;
                
            // The button is enabled once the rating reports any selected item, or at once when
            // validation is off; like the drop-down, it is not disabled again here.
            case RATING:
                // RATING
                if (rating1.selectedItemsList().length() > 0 || !validate) {

                    if (submitText.length() > 0) {
                        if (!buttonIsEnabled) {
                            buttonIsEnabled = true;
                            buttonSubmit1.setEnabled(true);
                        }
                    }
                }

                // The rating marks the page for redraw on every frame, selection or not.
                page.setInvalidate(true);

                break;

            // No submitText check is needed because init refuses a slider without submit text, so
            // buttonSubmit1 always exists here.
            case SLIDER:
                // SLIDER
                if (slider1.checkSelection(page.getEvents()) || !validate) {                    
                    if (!buttonIsEnabled) {
                        buttonIsEnabled = true;
                        buttonSubmit1.setEnabled(true);
                    }

                    page.setInvalidate(true);
                    page.getEvents().clearMouseBuffer();
                }
                
                break;
        }
    }

    public void finish() {
        // With a text input, no submit button, empty text and validation on, the page returns to
        // FRAME status instead of ending, so an empty Enter keeps the question open.
        Page page = getPageParent();

        // Finish page
        if (getType() == MultiSelectionType.TEXTINPUT && submitText.length() == 0 && textInput1.getTextInput().length() == 0 && validate) {
            page.setStatus(Page.Status.FRAME);
        } else {
            if (getFeedback() > 0) {
                // A positive feedback value marks the page for redraw before the delayed end so
                // the final state can be shown during the wait.
                page.setInvalidate(true);

                // End page after the feedback delay
                Timing.sleepEndPage(page, getFeedback());
            } else {
                // With no feedback delay the page ends at once.
                page.setEndStatus();
            }
        }
    }
    
    /**
     * The submit button is updated first when it exists, then the child for the current type;
     * unlike cleanup, this runs before the child.
     */
    @Override   
    public void getGraphicUpdatedControl() throws Exception {     
        if (submitText.length() > 0) {
            buttonSubmit1.getGraphicUpdatedControl();
        }

        switch (type) {
            case TEXTINPUT:
                textInput1.getGraphicUpdatedControl();
                break;
            case RADIOBUTTON:
            case RADIOBUTTONOTHER:
            case CHECKBOX:
            case CHECKBOXOTHER:
                selection1.getGraphicUpdatedControl();
                break;
            case DROPDOWNLIST:
                dropDown1.getGraphicUpdatedControl();
                break;
            case RATING:
                rating1.getGraphicUpdatedControl();
                break;
            case SLIDER:
                slider1.getGraphicUpdatedControl();
                break;
        }
    }
    
    /**
     * Returns the main answer: the typed text, the selected answers, the drop-down choice, the
     * chosen ratings or the slider's selection, depending on the type.
     */
    public String selectedItemsList1() {
        switch (type) {
            case TEXTINPUT:
                return textInput1.getTextInput();
            case RADIOBUTTON:
            case RADIOBUTTONOTHER:
            case CHECKBOX:
            case CHECKBOXOTHER:
                return selection1.selectedItemsList();
            case DROPDOWNLIST:
                return dropDown1.selectedItemsList();
            case RATING:
                return rating1.selectedItemsList();
            case SLIDER:
                return slider1.getSelection();
        }

        return "";
    }
    
    /**
     * Returns the extra answer only for text input (its full text) and the two OTHER variants (the
     * typed other text); every other type gives "".
     */
    public String selectedItemsList2() {
        switch (type) {
            case TEXTINPUT:
                return textInput1.getTextInputFull();
            case RADIOBUTTONOTHER:
            case CHECKBOXOTHER:
                return selection1.getTextInputResult();
        }
        
        return "";
    }

    /**
     * Cleans up the type's child first and the submit button last, the button only when submit
     * text is set; checkbox types create a button even with empty text, and this does not clean
     * that one up.
     */
    @Override
    public void cleanup() {
        switch (type) {
            case TEXTINPUT:
                textInput1.cleanup();
                break;
            case RADIOBUTTON:
            case RADIOBUTTONOTHER:
            case CHECKBOX:
            case CHECKBOXOTHER:
                selection1.cleanup();
                break;
            case DROPDOWNLIST:
                dropDown1.cleanup();
                break;
            case RATING:
                rating1.cleanup();
                break;
            case SLIDER:
                slider1.cleanup();
                break;
        }

        if (submitText.length() > 0) {
            buttonSubmit1.cleanup();
        }
    }
}
