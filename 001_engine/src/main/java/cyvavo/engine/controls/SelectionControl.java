/*
 * Draws a question, then one clickable square or circle per answer with a label beside or above
 * it, plus an optional text input for an "other" answer. setAnswers must run before init, hitTest
 * or the result methods, because it allocates the parallel arrays graphicsControl, answerControl
 * and selectedItems, where index i belongs to answer i+1. init lays everything out from the top
 * down: it measures the question, places the first answer row below it, and then steps each
 * further answer by answersOffsetY or answersOffsetX. hitTest changes selectedItems and the fill
 * colours, and validateResult, getResultCount and selectedItemsList read the result back.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

/**
 * A question followed by selectable answers (checkboxes or radiobuttons) and an optional "other" text input.
 * answersOffsetXBefore positions the checkbox/circle and answersOffsetXAfter then positions answerControl.x.
 * The answers are laid out below the question; answerControl positions are absolute.
 */
public class SelectionControl extends BaseControl {

    public static enum Type {CHECKBOX, RADIOBUTTON}
    public static enum LabelPos {ABOVE, ASIDE}
    public static enum Geometry {SQUARE, CIRCLE}
    public static enum Direction {HORIZONTAL, VERTICAL}

    Type selectionType = Type.RADIOBUTTON;
    Geometry geometry = Geometry.CIRCLE;
    String question;
    Font questFont;
    Color questForeColor = Color.BLACK;
    Color questBackColor;

    Font answersFont;
    Color answersForeColor = Color.BLACK;

    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.LEFT;
    double questOffsetY = 30;
    Direction direction = Direction.VERTICAL;
    double answersOffsetX = 20;
    double answersOffsetXBefore = 20;
    double answersOffsetXAfter = 30; 
    double answersOffsetY = 30;
    double selRadius = 15;
    Color selBackColor = Color.BLUE;
    int selLineWidth = 3;
    Color selLineColor = Color.BLACK;
    Color selectedBackColor = Color.BLACK;
    LabelPos labelPos = LabelPos.ASIDE;

    /**
     * Cleared by setAnswers; in RADIOBUTTON mode hitTest keeps at most one entry true.
     */
    boolean[] selectedItems;
    QuestionAlign questAlign = QuestionAlign.LEFT;
    boolean questDrawBackColorNarrow = true;
    int questBackColorMarginH = 5;
    int questBackColorMarginV = 5;

    boolean useOther = false;
    String otherText;
    int otherXoffset = 30;
    int otherYoffset = 10;
    /**
     * Passed unchanged to textInput1.setWidth on every init.
     */
    double otherWidth= 0.25;
    Font otherFont;
    Color otherForeColor = Color.BLACK;
    Color otherBackColor = Color.BLUE;
    int otherBorderWidth = 3;
    Color otherBorderColor = Color.BLACK;
    int otherBackColorMarginH = 1;
    int otherBackColorMarginV = 1;

    GraphicsControl[] graphicsControl;
    TextControl textControl;
    TextControl[] answerControl;
    TextInputControl textInput1;
    /**
     * Set by init to the y of the last answer row, or of the other input when it is used.
     */
    double actualBottom = 0;
    GraphicsControl hitControl = null; //the selection control hit by the last click
    String selectedName;

    public SelectionControl(String name) {
        super(ControlType.SELECTION, name); 
        setXAlign(XAlign.LEFT);
        setYAlign(YAlign.BOTTOM);
        // The child controls exist from construction, so setters such as setQuestion can write
        // into them before init.
        textControl = new TextControl("quest1"); 
        textInput1 = new TextInputControl("textInput1");
        setValidClick(true);
    }

    public void setType(Type selectionType) {
        this.selectionType = selectionType;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setQuestion(String quest) throws Exception {
        this.question = quest;
        textControl.setText(quest);
    }

    public void setQuestionFont(String name, int style, int size) {
        Font font = new Font(name, style, size);
        questFont = font;
    }
    public void setQuestionFont(Font font) {
        this.questFont = font;
    }

    public void setQuestionAlign(QuestionAlign value) {
        this.questAlign = value;
    }

    public void setQuestionForeColor(Color color) {
        this.questForeColor = color;
    }

    public void setQuestionBackColor(Color color) {
        this.questBackColor = color;
    }

    public void setQuestionDrawBackColorNarrow(boolean value) {
        this.questDrawBackColorNarrow = value;
    }
    public void setQuestionBackColorMarginHorizVert(int horiz, int vert) {
        this.questBackColorMarginH = horiz;
        this.questBackColorMarginV = vert;
    }
    public void setAnswers(String answers) {
        //answers are separated by "|"
        String[] answersAr = answers.split("\\|");
        graphicsControl = new GraphicsControl[answersAr.length];
        answerControl = new TextControl[answersAr.length];
        selectedItems = new boolean[answersAr.length];
        for (int i=0; i<answersAr.length; i++) {
            graphicsControl[i] = new GraphicsControl("Sel" + String.valueOf(i+1));
            // The parent name is fixed when this runs, and setParentName later updates only the
            // question and the input, not these children.
            graphicsControl[i].setParentName(getFullName());            
            answerControl[i] = new TextControl("item" + String.valueOf(i+1)); 
            answerControl[i].setParentName(getFullName());
            answerControl[i].setText(answersAr[i].trim());
            selectedItems[i] = false;            
        }
    }

    public void setAnswersFont(String name, int style, int size) {
        Font font = new Font(name, style, size);
        answersFont = font;
    }
    public void setAnswersFont(Font font) {
        this.answersFont = font;
    }

    public void setAnswersForeColor(Color color) {
        this.answersForeColor = color;
    }

    public void align (TextControl.HorizAlign align) {
        horizAlign = align; 
    }
    public void setQuestionOffsetY(double value) {
        questOffsetY = value;
    } 
    public void setDirection(Direction direction) {
        this.direction = direction;
    }
    public void setAnswersOffsetX(double value) {
        answersOffsetX = value;
    } 
    public void setAnswersOffsetXBefore(double value) {
        answersOffsetXBefore = value;
    }
    public void setAnswersOffsetXAfter(double value) {
        answersOffsetXAfter = value;
    }
    public void setAnswersOffsetY(double value) {
        answersOffsetY = value;
    } 
    public void setSelRadius(double value) {
        selRadius = value;
    } 
    public void setSelBackColor(Color color) {
        selBackColor = color;
    } 
    public void setSelLineWidth(int value) {
        selLineWidth = value;
    }
    public void setSelLineColor(Color color) {
        selLineColor = color;
    } 
    public void setSelectedBackColor(Color color) {
        selectedBackColor = color;
    }
    public void setHorizAlign(TextControl.HorizAlign horizAlign) {
        this.horizAlign = horizAlign;
    }

    public void setAnswersLabelPos(LabelPos labelPos) {
        this.labelPos = labelPos;
    }

    public Type getType() {
        return selectionType;
    }
    public void setUseOther(boolean value) {
        useOther = value;
    }
    public boolean getUseOther() {
        return useOther;
    }
    public void setOtherText(String value) {
        otherText = value;
    }
    public void setOtherOffsetX(int value) {
        otherXoffset = value;
    }
    public void setOtherOffsetY(int value) {
        otherYoffset = value;
    }
    public void setOtherWidth(double value) {
        otherWidth = value;
    }
    public void setOtherFont(Font font) {
        this.otherFont = font;
    }
    public void setOtherFont(String name, int style, int size) {
        Font font = new Font(name, style, size);
        otherFont = font;
    }
    public void setOtherForeColor(Color value) {
        otherForeColor = value;
    }
    public void setOtherBackColor(Color value) {
        otherBackColor = value;
    }
    public void setOtherBorderWidth(int value) {
        otherBorderWidth = value;
    }
    public void setOtherBorderColor(Color value) {
        otherBorderColor = value;
    }
    public void setOtherBackColorMarginHorizVert(int h, int v) {
        otherBackColorMarginH = h;
        otherBackColorMarginV = v;
    }
    public TextInputControl getTextInputControl() {
        return textInput1;
    }

    public String getTextInputResult() {
        return textInput1.getTextInput();
    }

    public double getActualBottom() {
        return actualBottom;
    }
    @Override public void setParentName(String parentName){
        // fullName is rebuilt and pushed to the question and the input so that their full names
        // follow this control.
        this.parentName = parentName;
        this.fullName = parentName + "." + this.name;
        this.textControl.setParentName(this.fullName);
        this.textInput1.setParentName(this.fullName);
    }

    //this init has to add several controls - main + all answers
    @Override public void init(boolean reInit) throws Exception {
        // On reInit the geometry is recomputed from the original values through cX/cY; on a first
        // init the current x, y, w and h are used as they are.
        if (reInit) {
            x=cX(xOrig); y=cY(yOrig); w=cX(wOrig); h=cY(hOrig);
        }
        double xPos=getX(); double yPos=getY();

        // Styling is applied only on the first init, and reInit just repositions.
        if (!reInit) {            
            textControl.setYAlign(YAlign.TOP);
            textControl.setFont(questFont);
            textControl.setForeColor(questForeColor);
            textControl.setBackColor(questBackColor);
            textControl.setHorizAlign(horizAlign);
            textControl.setVertAlign(TextControl.VertAlign.TOP);
            textControl.setValidClick(false);
            textControl.setDrawBackColorNarrow(questDrawBackColorNarrow);
            textControl.setBackColorMarginHorizVert(questBackColorMarginH,  questBackColorMarginV);
        }
        // The question spans the control's full width at x,y and is measured here; its measured
        // height later pushes the answers down.
        textControl.setX(x); textControl.setY(y); textControl.setHeight(0); textControl.setWidth(w);
        RectangleD measurement = textControl.getMeasurement();
        // With labels above and centered alignment, the answer row is centered on x. For three
        // squares with selRadius 15 and answersOffsetX 20 the span is 30+40=70, so xPos=x-35;
        // circles give xPos=x-20. answersOffsetXBefore is set to 0 in the field itself, so the
        // change lasts beyond this init.
        if (labelPos != LabelPos.ASIDE) {
            if (xAlign == XAlign.CENTER) {            
                answersOffsetXBefore = 0;                
                if (geometry == geometry.SQUARE)
                    xPos=x-(2*selRadius+((graphicsControl.length-1)*answersOffsetX))/2.0; // if CIRCLE, x is in the center of circle
                else
                    xPos=x-((graphicsControl.length-1)*answersOffsetX)/2.0;
            }
        }
        else {
            // With labels aside and centered alignment, the answers start at the left edge of the
            // measured question, or at x-w/2 when the measured width is 0. For x=400 and width
            // 200, xPos=300, which becomes 315 for circles with radius 15.
            if (xAlign == XAlign.CENTER) {
                answersOffsetXBefore = 0;                
                if (measurement.width > 0.0) {
                    xPos=x-measurement.width/2.0;     //x is in the center of question
                }
                else {                
                    xPos=x-w/2.0; 
                }
                if (geometry != geometry.SQUARE)
                    xPos += selRadius;
            }
        }
        // LEFT moves the question to xPos so it lines up with the answer column; CENTER and RIGHT
        // keep the x from above and change only the alignment.
        switch (questAlign) {
            case LEFT:
                textControl.setHorizAlign(TextControl.HorizAlign.LEFT);
                textControl.setXAlign(XAlign.LEFT);
                textControl.setX(xPos);
                break;
            case CENTER:
                textControl.setHorizAlign(TextControl.HorizAlign.CENTER);
                textControl.setXAlign(XAlign.CENTER);
                break;
            case RIGHT:
                textControl.setHorizAlign(TextControl.HorizAlign.RIGHT);
                textControl.setXAlign(XAlign.RIGHT);
                break;
        }

        textControl.init(false);
        // The first row sits below the question, so y=100, height 40 and questOffsetY 30 give
        // yPos=170.
        yPos+= measurement.height;
        yPos+= questOffsetY;

        //text input for other:
        if (useOther) {
            // Styling and registration with the list and the page happen on the first init only.
            if (!reInit) {
                textInput1.setHeight(0);
                textInput1.setText(otherText); 
                textInput1.setPageParent(getPageParent());
                textInput1.setQuestion("");
                textInput1.setXAlign(XAlign.LEFT);
                textInput1.setYAlign(YAlign.TOP);
                textInput1.setFont(otherFont);
                textInput1.setForeColor(otherForeColor);
                textInput1.setBackColor(otherBackColor);
                textInput1.setBorderWidth(otherBorderWidth);
                textInput1.setBorderColor(otherBorderColor);
                textInput1.setDrawBackColorNarrow(false);
                textInput1.setBackColorMarginHorizVert(otherBackColorMarginH, otherBackColorMarginV);
                textInput1.setValidClick(false);

                //register the text input with the list and the page
                checkListItem(textInput1, getListParent());
                if (getPageParent() != null) {
                    getPageParent().addTextInputControl(getTextInputControl());
                }
            }
            textInput1.setWidth(otherWidth); //input width is set after the page parent is known
        }

        for (int i=0; i<graphicsControl.length; i++) {                
            //draw the selectable boxes
            if (geometry == Geometry.SQUARE) {
                // The square's top-left corner is at (xPos+answersOffsetXBefore, yPos), while the
                // circle's center is at yPos, so the square's top edge lies on the circle's center
                // line; the label y offsets below account for this.
                graphicsControl[i].drawRectangle(xPos+answersOffsetXBefore, yPos, 2*selRadius, 2*selRadius, selBackColor, selLineWidth, selLineColor);
            }
            else {
                graphicsControl[i].drawCircle(xPos+answersOffsetXBefore+selRadius, yPos, selRadius, selBackColor, selLineWidth, selLineColor);
            }
            graphicsControl[i].setValidClick(true);
            // The fill follows the stored selection, so a reInit keeps selected answers looking
            // selected.
            if (selectedItems[i]) {
                graphicsControl[i].setBackColor(selectedBackColor);    
            }
            else
                graphicsControl[i].setBackColor(selBackColor);    

            graphicsControl[i].init(false);

            //draw text
            if (labelPos == labelPos.ASIDE) {
                // Aside label x = xPos+2r+before+after, so xPos 300, r 15, before 20 and after 30
                // give 380. The square's label y gets +r to reach the square's vertical middle.
                answerControl[i].setX(xPos+2*selRadius+answersOffsetXBefore+answersOffsetXAfter); 
                if (geometry == geometry.SQUARE) //if CIRCLE, y is in the center of circle
                    answerControl[i].setY(yPos+selRadius);
                else
                    answerControl[i].setY(yPos);
                answerControl[i].setXAlign(XAlign.LEFT);
                answerControl[i].setHorizAlign(TextControl.HorizAlign.LEFT);
            }
            else {
                if (geometry == geometry.SQUARE) {
                    // Labels above are centered on the shape's horizontal middle and placed one
                    // radius above its top: the square's top is yPos and the circle's is yPos-r.
                    answerControl[i].setX(xPos+answersOffsetXBefore+selRadius);
                    answerControl[i].setY(yPos-selRadius);
                }
                else {
                    answerControl[i].setX(xPos+answersOffsetXBefore+selRadius);
                    answerControl[i].setY(yPos-2*selRadius);
                }
                answerControl[i].setXAlign(XAlign.CENTER);
                answerControl[i].setHorizAlign(TextControl.HorizAlign.CENTER);
            }
            answerControl[i].setWidth(getWidth());
            if (!reInit) {
                answerControl[i].setYAlign(YAlign.CENTER); 
                answerControl[i].setFont(answersFont);
                answerControl[i].setForeColor(answersForeColor);
                answerControl[i].setVertAlign(TextControl.VertAlign.CENTER);  
                answerControl[i].setValidClick(false);  
            }
            // Answer labels get the reInit flag, while the shapes and the question always init
            // with false.
            answerControl[i].init(reInit);

            if (i==graphicsControl.length-1) {
                // After the last answer, the input goes right of that label's start by
                // otherXoffset. For circles yPos first moves up by r to the circle's top, so both
                // shapes measure otherYoffset from their top edge.
                if (useOther) {
                    textInput1.setX(xPos+2*selRadius+answersOffsetXBefore+answersOffsetXAfter+otherXoffset); 
                    if (geometry == geometry.CIRCLE) {
                        yPos-=selRadius;
                    }
                    yPos += otherYoffset;
                    textInput1.setY(yPos);
                    textInput1.init(reInit);
                }
                // Recorded before the step below, so the last row's own spacing is not included.
                actualBottom = yPos;
            }

            if (direction == Direction.VERTICAL)
                yPos += answersOffsetY;
            else
                xPos += answersOffsetX;
        }

    }

    public TextControl getQuestionControl() {
        return textControl;
    }

    public TextControl getAnswerControl(int i) {
        return answerControl[i];
    }

    /**
     * Index 0 holds the question and indexes 1..n the answers in order.
     */
    public ArrayList<String> getOrigText() {
        ArrayList<String> text = new ArrayList<String>();
        text.add(textControl.getOrigText());
        for (int i=0; i<answerControl.length; i++) {
            text.add(answerControl[i].getOrigText());
        }
        return text;
    }

    public ArrayList<String> getText() {
        ArrayList<String> text = new ArrayList<String>();
        text.add(textControl.getText());
        for (int i=0; i<answerControl.length; i++) {
            text.add(answerControl[i].getText());
        }
        return text;
    }

    //returns the name of the hit GraphicsControl, like "Sel1"
    public String getSelectedName() {
        // hitControl is cleared at the start of every hitTest, so this reflects only the most
        // recent click.
        return hitControl.getName();
    }

    @Override
    public boolean hitTest(Events.MouseRec mouseRec) {
        double x = mouseRec.xPos;
        double y = mouseRec.yPos;
        hitControl = null;
        int i, selection=-1;

        // Uses each shape's bounding rectangle with inclusive edges; the first index that matches
        // wins.
        for (i=0; i<graphicsControl.length; i++) {
            RectangleD r = graphicsControl[i].getRect();
            if (x >= r.x && x <= r.x+r.width) {
                if (y >= r.y && y <= r.y + r.height) {
                    selection=i;
                    break;
                }
            }
        }
        // A click that hits no shape leaves the selection unchanged and returns false. RADIOBUTTON
        // clears every entry and then sets the hit one; CHECKBOX toggles only the hit one, so a
        // second click on a checked Sel1 unchecks it. Colours are refreshed for all answers.
        if (selection > -1) {  //only if we have actual hit on one of the graphicsControls
            for (i=0; i<graphicsControl.length; i++) {
                if (selectionType == Type.RADIOBUTTON)
                    selectedItems[i] = false; //only one can be selected!
                if (i==selection) {
                    hitControl = graphicsControl[i];

                    if (selectionType == Type.RADIOBUTTON)
                        selectedItems[i] = true;
                    else
                        selectedItems[i] = !selectedItems[i]; //all others are not changed
                }
                if (selectedItems[i])
                    graphicsControl[i].setBackColor(selectedBackColor);
                else
                    graphicsControl[i].setBackColor(selBackColor);
            }
        }
        if (hitControl != null)
            return true;
        else
            return false;
    }

    public boolean validateResult() {        
        for (int i=0; i<answerControl.length; i++) {
            // Any selected answer makes the result valid, except that with useOther the last
            // answer counts only when the input has non-blank text. With A|B|Other and only Other
            // chosen with "  ", the result is false.
            if (selectedItems[i]) {
                //text input selected -> if text is empty, return false
                if (useOther && i==answerControl.length-1) { //if =OTHER and no text is entered, result is invalid 
                    if (useOther && textInput1.inputText.trim().length() > 0)
                        return true;
                }
                else
                    return true;
            }
        }
        return false;
    }

    public int getResultCount() {
        int count = 0;
        for (int i=0; i<answerControl.length; i++) {
            if (selectedItems[i]) 
                count++;
        }
        return count;
    }

    //separated by comma. "" if nothing selected
    public String selectedItemsList() {
        // Positions are 1-based, so entries 0 and 2 selected give "1,3".
        String selItemsList = "";
        for (int i=0; i<selectedItems.length; i++) {
            if (selectedItems[i])     {
                if(selItemsList.length() != 0)
                    selItemsList += ",";
                selItemsList += String.valueOf(i+1);
            }
        }
        return selItemsList;
    }

    @Override public void getGraphicUpdatedControl() throws Exception {
        // Each child is refreshed, and the input only when it is in use.
        textControl.getGraphicUpdatedControl();
        for (int i=0; i<graphicsControl.length; i++) {
            graphicsControl[i].getGraphicUpdatedControl();
            answerControl[i].getGraphicUpdatedControl();
        }
        if (useOther)
            textInput1.getGraphicUpdatedControl();
    }

    @Override public void cleanup() {
        //remove the question and answer text blocks
        SelectionControl.graphics.removeTextBlock(textControl.getFullName());
        for (int i=0; i<graphicsControl.length; i++) {
            SelectionControl.graphics.removeTextBlock(answerControl[i].getFullName());
        }
    }
}
