/*
 * A text-entry control turns buffered key records into typed text, draws it with a cursor, logs
 * per-key response times and places an optional question label above itself. init sizes the
 * control, works out how many lines fit and positions the label, and it should run before keys are
 * fed in. checkAppendKey then walks each key batch, calling appendInputText or removeInputText,
 * which rebuild the graphics text block through addToTextBlock. checkCursorTime blinks the cursor,
 * and getGraphicUpdatedControl draws the box and then the label. inputText, inputTextFull,
 * inputTextRT and inputBuffer are shared by these paths and only ever grow, except that backspace
 * trims inputText.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.Timing;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Objects;

public class TextInputControl extends BaseControl {

    public enum ReturnStatus {
        NONE, QUIT, INVALIDATE
    }

    /**
     * Question label drawn above the box; its parent name is kept nested under this control by
     * setParentName.
     */
    TextControl quest1 = new TextControl("quest1");
    String question;
    /**
     * Stored by setQuestion only; the drawn label text comes from question, which setQuestionEval
     * sets.
     */
    String origQuestion;
    Font questFont = new Font("Roboto-Regular", 0, 24);
    Color questForeColor = Color.BLACK;
    Color questBackColor;
    int questOffsetY = 20;

    /**
     * Set once the end key arrives and never cleared here.
     */
    boolean endKeyPressed = false;
    boolean isRTL = false;
    /**
     * What is shown: backspace removes its last character.
     */
    String inputText = "";
    /**
     * Every accepted character plus the literal names of backspace and end keys, never trimmed, so
     * it replays the whole typing sequence.
     */
    String inputTextFull = "";
    /**
     * Each processed key as its character (or "{BACKSPACE}") followed by its time from page onset
     * in brackets, e.g. "a[350]".
     */
    String inputTextRT = "";
    // Keep track of when each character is input
    ArrayList<Events.KeyFoundRec> inputBuffer = new ArrayList<Events.KeyFoundRec>();
    boolean allowEnterAsTextInput = false;

    boolean useBlinkingCursor = true;
    long cursorBlinkInterval = 500;
    /**
     * Zero, so the first checkCursorTime call toggles at once.
     */
    long cursorBlinkEndTime = 0;
    boolean cursorVisible = true;

    Font font = new Font("Roboto-Regular", 0, 24);

    // Raw text as set
    String textOrig = "";
    // Evaluated text that is shown
    String text;
    Color backColor = Color.BLUE;
    Color foreColor = Color.BLACK;
    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.LEFT;
    TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;
    Color borderColor = Color.BLACK;
    int borderWidth = 3;
    double backMarginHoriz = 0;
    double backMarginVert = 0;
    boolean drawBackColorNarrow = false;
    /**
     * Key name that ends input; compared exactly against each key record's keyStr.
     */
    String endKey = "{ESCAPE}";
    QuestionAlign questAlign = QuestionAlign.LEFT;
    boolean activeBorder = false;
    /**
     * When null, setActiveBorder leaves borderColor untouched.
     */
    Color activeBorderColor = null;
    /**
     * Restored by setActiveBorder when the control goes inactive; kept in step with
     * setBorderColor.
     */
    Color origBorderColor = Color.BLACK;
    int maxInput = 10000;
    boolean convertToCapitals = false;

    boolean questDrawBackColorNarrow = true;
    int questBackColorMarginH = 5;
    int questBackColorMarginV = 5;

    // Number of text lines that fit into the control height
    int maxLinesPossible = 1;

    public TextInputControl(String name) {
        super(ControlType.TEXTINPUT, name);
        // Zero height makes init fall back to a single line until a real size is set.
        w = 0;
        h = 0;
        // Overrides the field default of CENTER so text starts at the top of the box.
        vertAlign = TextControl.VertAlign.TOP;
    }

    @Override
    public void setParentName(String parentName) {
        this.parentName = parentName;
        // The label's parent becomes this control's full name, e.g. parent "page1" and name "in"
        // give "page1.in" for both this fullName and the label's parent.
        fullName = parentName + "." + name;
        if (quest1 != null) {
            quest1.setParentName(parentName + "." + name);
        }
    }

    public void setQuestionEval(String eval) throws Exception {
        this.question = eval;
        if (quest1 != null) {
            quest1.setCurText(question);
        }
    }
    public String getOrigQuestion() { return origQuestion;}
    public void setQuestion(String value) { origQuestion = value; }
    public void setQuestionFont(Font value) { questFont = value; }
    /**
     * The font is replaced before the check, so after an exception questFont still holds the
     * unknown font.
     */
    public void setQuestionFont(String name, int style, int size) throws Exception {
        questFont = new Font(name, style, size);

        if (!FontPreload.containsFont(questFont.getName())) {
            throw new Exception("Can`t find font: " + questFont.getName());
        }
    }
    public void setQuestionForeColor(Color value) {questForeColor = value; }
    public void setQuestionBackColor(Color value) { questBackColor = value; }
    public void setQuestionOffsetY(int value) { questOffsetY = value; }

    public void setRTL(boolean b) {
        isRTL = b;

    }
    public boolean getRTL() {
        return isRTL;
    }
    public ArrayList<Events.KeyFoundRec> getInputBuffer() {
        return inputBuffer;
    }
    // Time of the first key press relative to the page onset, or -1 if none
    public long getRTFromFirstKeyPress() {
        if (inputBuffer.size() > 0) {
            // Example: first key at 2300 with a page onset of 2000 gives 300.
            return inputBuffer.get(0).timeStamp - getPageParent().getOnset();
        } else {
            return -1;
        }
    }

    public void setAllowEnterAsTextInput(boolean b) {
        allowEnterAsTextInput = b;
    }

    public String getTextInputRT() {
        return inputTextRT;
    }

    public String getTextInput() {
        return inputText;
    }
    public String getTextInputFull() {
        return inputTextFull;
    }

    // Maps key names to characters and appends them if the text still fits
    public String appendInputText(String s) throws Exception {
        String c = "";

        if (s.contains("{")) {
            switch (s) {
                //Alpha
                case "{PERIOD}" :
                case "{KP_PERIOD}" :
                    c = ".";
                    break;
                case "{COMMA}" :
                    c = ",";
                    break;
                case "{SEMICOLON}":
                    c = ";";
                    break;
                case "{ACCENTGRAVE}":
                    c = "`";
                    break;
                case "{KP_ADD}" :
                    c = "+";
                    break;
                case "{KP_SUBSTRACT}" :
                case "{MINUS}" :
                    c = "-";
                    break;
                case "{KP_MULTIPLY}" :
                    c = "*";
                    break;
                case "{KP_DIVIDE}" :
                case "{SLASH}" :
                    c = "/";
                    break;
                case "{EQUAL}" :
                    c = "=";
                    break;
                case "{APOSTROPHE}" :
                    c = "'";
                    break;
                case "{SPACE}" :
                    c = " ";
                    break;
                case "{BACKSLASH}" :
                    c = "\\";
                    break;
                case "{BRACKETOPEN}" :
                    c = "[";
                    break;
                case "{BRACKETCLOSE}" :
                    c = "]";
                    break;

                //Numeric
                case "{KP0}" :
                    c = "0";
                    break;
                case "{KP1}" :
                    c = "1";
                    break;
                case "{KP2}" :
                    c = "2";
                    break;
                case "{KP3}" :
                    c = "3";
                    break;
                case "{KP4}" :
                    c = "4";
                    break;
                case "{KP5}" :
                    c = "5";
                    break;
                case "{KP6}" :
                    c = "6";
                    break;
                case "{KP7}" :
                    c = "7";
                    break;
                case "{KP8}" :
                    c = "8";
                    break;
                case "{KP9}" :
                    c = "9";
                    break;

                case "{ENTER}" :
                    // Without the flag, Enter maps to "" and so ends the key batch in
                    // checkAppendKey.
                    if (allowEnterAsTextInput) {
                        c = "\n";
                    }
                    break;
                case "{KP_ENTER}" :
                    if (allowEnterAsTextInput) {
                        c = "\n";
                    }
                    break;

                default:
                    break;
            }

        } else {
            c = s;
        }

        // The measured text is the current text block, cursor included, not inputText alone.
        RectangleD rectm = graphics.measureText(graphics.getTextFromTextBlock(getFullName()) + c, w, font, horizAlign, vertAlign);

        if (rectm.x <= maxLinesPossible) {
            inputText = inputText + c;
            inputTextFull = inputTextFull + c;
            // The old block is removed first so addToTextBlock rebuilds it from inputText with the
            // cursor.
            graphics.removeTextBlock(getFullName());
            addToTextBlock(inputText);
            invalidate = true;
        } else {
            c = "";
        }
        return c;
    }

    public void setUseBlinkingCursor(boolean useBlinkingCursor) {
        this.useBlinkingCursor = useBlinkingCursor;
    }
    public boolean getUseBlinkingCursor() {
        return useBlinkingCursor;
    }
    public void setCursorBlinkInterval(long cursorBlinkInterval) {
        this.cursorBlinkInterval = cursorBlinkInterval;
    }
    public long getCursorBlinkInterval() {
        return cursorBlinkInterval;
    }

    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }
    public boolean getCursorVisible() { return cursorVisible; }

    /**
     * Each call after the deadline flips the cursor and sets the next deadline, e.g. interval 500
     * at time 10000 gives a flip, then no flip until after 10500. useBlinkingCursor is not read
     * here, so callers decide whether to call it.
     */
    public void checkCursorTime() throws Exception {
        if (Timing.getTimeStamp() > cursorBlinkEndTime) {
            toggleCursor();
            cursorBlinkEndTime = Timing.getTimeStamp() + cursorBlinkInterval;
        }
    }

    public void toggleCursor() throws Exception {
        // Redrawing right after the flip makes the cursor change visible without new input.
        cursorVisible = !cursorVisible;
        addToTextBlock(getTextInput());
    }

    // Many places we add to text block, handle here
    void addToTextBlock(String s) throws Exception {
        // Capitalisation and reversal below affect only the drawn block; inputText keeps the typed
        // case and order.
        String cursor = "_";
        if (!cursorVisible) {
            cursor = "\u2000"; // EN QUAD keeps the cursor position blank
        }

        if (!isRTL) {
            if (convertToCapitals) {
                graphics.addTextBlock(getFullName(), s.toUpperCase() + cursor);
            } else {
                graphics.addTextBlock(getFullName(), s + cursor);
            }
        } else {
            // For right-to-left the string is reversed and the cursor put first, e.g. "abc" is
            // drawn as "_cba".
            s = new StringBuilder(s).reverse().toString();
            if (convertToCapitals) {
                graphics.addTextBlock(getFullName(), cursor + s.toUpperCase());
            } else {
                graphics.addTextBlock(getFullName(), cursor + s);
            }
        }
    }


    public void removeInputText() throws Exception {
        if (inputText.length() > 0) {
            // Only inputText shrinks; inputTextFull and inputTextRT keep the deleted character and
            // get the backspace added by the caller.
            inputText = inputText.substring(0, inputText.length() - 1);
            graphics.removeTextBlock(getFullName());
            addToTextBlock(inputText);
            invalidate = true;
        }

    }

    /**
     * Keys are handled in order. The end key returns QUIT at once, keys after it are dropped, and
     * it is not added to inputBuffer or inputTextRT. When appendInputText returns "", the method
     * returns NONE at once, that key and the rest of the batch are left out of the logs, and any
     * earlier redraw request in the batch is not reported. Otherwise each key goes into
     * inputBuffer and inputTextRT, and INVALIDATE is returned if any key changed the text.
     */
    ReturnStatus checkAppendKey(ArrayList<Events.KeyFoundRec> buffer) throws Exception {

        boolean invalidate = false;
        for (int i = 0; i < buffer.size(); i++) {
            String c = "";
            String key = buffer.get(i).keyStr;

            if (Objects.equals(key, endKey)) {
                inputTextFull = inputTextFull + key;
                endKeyPressed = true;
                return ReturnStatus.QUIT;
            }

            // See if it is a backspace
            if ((key == "{BACKSPACE}")) {
                c = "{BACKSPACE}"; // Still need the backspaces in the RT string

                inputTextFull = inputTextFull + key;
                removeInputText();
                invalidate = true;
            } else {
                // Only append while the text fits and is below the max length
                RectangleD rect = graphics.getBounds(x, y, 10000, font, inputText + "_");
                if (rect.width < w - 15 || maxLinesPossible > 1) {
                    // A key blocked by width or maxInput leaves c empty but is still logged, so
                    // inputTextRT gets a bare time such as "[420]".
                    if (inputText.length() < maxInput) {
                        c = appendInputText(key);
                        if (c.equals("")) {
                            return ReturnStatus.NONE;
                        }
                        invalidate = true;
                    }
                }
            }
            inputBuffer.add(buffer.get(i));
            // Times are relative to the page onset, the same base as getRTFromFirstKeyPress.
            long rt = buffer.get(i).timeStamp  - getPageParent().getOnset();
            inputTextRT = inputTextRT + c + "[" + String.valueOf(rt) + "]";
        }

        if (invalidate) {
            return ReturnStatus.INVALIDATE;
        } else {
            return ReturnStatus.NONE;
        }
    }

    public boolean endKeyPressed() {
        return endKeyPressed;
    }

    public void setActiveBorderColor(Color color) { activeBorderColor = color; }
    public boolean getActiveBorder() { return activeBorder; }
    /**
     * The colour swap happens only when an active colour was set; otherwise just the flag changes.
     */
    public void setActiveBorder(boolean activeBorder) {
        this.activeBorder = activeBorder;
        if (activeBorderColor != null) {
            if (activeBorder) {
                borderColor = activeBorderColor;
            } else {
                borderColor = origBorderColor;
            }
        }
    }


    public String getTextEval() {
        return text;
    }

    /**
     * Shown text and inputText are replaced directly, without a cursor or capitalisation; any
     * failure is rethrown with this control's name.
     */
    public void setTextEval(String value) throws Exception {
        text = value;
        try {
            graphics.addTextBlock(getFullName(), text);
            this.inputText = text;
        } catch (Exception ex) {
            throw new Exception ("DrawText: can`t add textBlock: " + getName());
        }
    }


    /**
     * Same behaviour as setTextEval.
     */
    public void setCurText(String value) throws Exception {
        text = value;
        try {
            graphics.addTextBlock(getFullName(), text);
            this.inputText = text;
        } catch (Exception ex) {
            throw new Exception ("DrawText: can`t add textBlock: " + getName());
        }
    }

    public String getOrigText() { return textOrig; }
    public String getText() { return text; }
    public void setText(String value) { textOrig = value; }
    /**
     * Newlines become the two characters backslash and n, e.g. "a\nb" comes back as a backslash-n
     * between a and b.
     */
    public String getTextWithNewLines() { return textOrig.replace("\n", "\\n"); }

    public void setMaxInput(int value) { maxInput = value; }
    public int getMaxInput() { return maxInput; }

    public Font getFont() {
        return font;
    }
    public void setFont(Font font) {this.font = font;}
    public void setFont(String name, int style, int size) {
        Font font = new Font(name, style, size);
        this.font = font;
    }

    public Color getforeColor() { return foreColor; }
    public void setForeColor(Color value) { foreColor = value; }
    public Color getBackColor() { return backColor; }
    public void setBackColor(Color value) { backColor = value; }
    /**
     * Also updates origBorderColor, so a later setActiveBorder(false) returns to this colour.
     */
    public void setBorderColor(Color value) { borderColor = value; origBorderColor = value; }
    public void setBorderWidth(int borderWidth) {this.borderWidth = borderWidth;}

    @Override
    public RectangleD getRect() { return rect; }
    @Override
    public long getStartTime() { return startTime; }

    public void setBackColorMarginHoriz(double value) {backMarginHoriz = value; }
    public double getBackColorMarginHoriz() {return backMarginHoriz; }
    public void setBackColorMarginVert(double value) {backMarginVert = value; }
    public double getBackColorMarginVert() {return backMarginVert; }
    public void setBackColorMarginHorizVert(double horiz, double vert) {
        backMarginHoriz = horiz;
        backMarginVert = vert;
    }

    public void setDrawBackColorNarrow(boolean value) {
        drawBackColorNarrow = value;
    }
    public boolean getDrawBackColorNarrow() {return drawBackColorNarrow; }
    public void setHorizAlign(TextControl.HorizAlign horizAlign) {
        this.horizAlign = horizAlign;
    }
    public void setConvertToCapitals(boolean convert) {convertToCapitals = convert; }
    public void setEndKey(String endKey) {
        this.endKey = endKey;
    }


    public void setQuestionAlign(QuestionAlign value) { questAlign = value;}
    public void setQuestionDrawBackColorNarrow(boolean value) { questDrawBackColorNarrow = value; }
    public void setQuestionBackColorMarginHorizVert(int horiz, int vert) {
        questBackColorMarginH = horiz;
        questBackColorMarginV = vert;
    }


    @Override
    public void init(boolean reInit) throws Exception {

        if (reInit) {
            // On re-init position and size are recomputed from the stored originals through cX and
            // cY; the first init keeps the current values.
            x = cX(xOrig);
            y = cY(yOrig);

            w = cX(wOrig);
            h = cY(hOrig);
        }

        // Refresh the text block with the current input
        appendInputText("");

        // One line's height is taken from measuring a single "#"; e.g. h = 100 with a 24-high line
        // gives floor(4.17) = 4 lines.
        RectangleD rectm = graphics.measureText("#", w, font, horizAlign, vertAlign);

        if (h == 0) {
            maxLinesPossible = 1;
        } else {
            maxLinesPossible = (int)Math.floor(h / rectm.height);
        }

        if (question != null) {
            // Label styling is applied only on the first init; re-init only moves it.
            if (!reInit) {
                quest1.setCurText(question);
                quest1.setXAlign(xAlign);
                quest1.setYAlign(YAlign.BOTTOM);
                quest1.setFont(questFont);
                quest1.setForeColor(questForeColor);
                quest1.setBackColor(questBackColor);
                quest1.setHorizAlign(horizAlign);
                quest1.setVertAlign(TextControl.VertAlign.BOTTOM);
                quest1.setValidClick(false);
                quest1.setDrawBackColorNarrow(questDrawBackColorNarrow);
                quest1.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
                quest1.init(reInit);
            }

            quest1.setX(x);
            // The label is bottom-aligned at questOffsetY above the control's y, e.g. y = 300 and
            // offset 20 put it at 280.
            quest1.setY(y - questOffsetY);
            quest1.setWidth(w);
            quest1.setHeight(0);

            // This overrides the x set above, aligning the label with the control's left edge,
            // centre or right edge.
            switch (questAlign) {
                case LEFT:
                    quest1.setX(getLeft());
                    quest1.setXAlign(XAlign.LEFT);
                    quest1.setHorizAlign(TextControl.HorizAlign.LEFT);
                    break;

                case CENTER:
                    quest1.setX(getCenterX());
                    quest1.setXAlign(XAlign.CENTER);
                    quest1.setHorizAlign(TextControl.HorizAlign.CENTER);
                    break;

                case RIGHT:
                    quest1.setX(getRight());
                    quest1.setXAlign(XAlign.RIGHT);
                    quest1.setHorizAlign(TextControl.HorizAlign.RIGHT);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        // The returned rectangle is kept as rect for getRect; the last argument is the inverse of
        // drawBackColorNarrow.
        rect = graphics.drawText(getFullName(), x, y, w, h, xAlign, yAlign,
                font, new ColorB(foreColor), new ColorB(backColor),
                horizAlign, vertAlign,
                new ColorB(borderColor), borderWidth,
                backMarginHoriz, backMarginVert, !drawBackColorNarrow);

        if (quest1 != null) {
            // The label is drawn after the box.
            quest1.getGraphicUpdatedControl();
        }
    }

    @Override
    public void cleanup() {
        // Removes this control's own text block by its full name.
        graphics.removeTextBlock(getFullName());
    }

}
