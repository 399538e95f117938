/*
 * Runs one experiment page from setup to saved results, holding its controls and the response and
 * timing state for the current run. init() resets that state, calls the subclass hooks initFunc()
 * then load(), copies the input settings into the shared Events object, initialises each control,
 * and registers a listener that stamps onset, starts queued sound and record controls and moves
 * status from VSYNC to FRAME. frame() does nothing until onset is set; after that it runs the
 * frame hooks, cursor blinking, delayed control starts and the delayed mouse-down enabling.
 * checkResponse() polls keyboard, mouse, duration, and sound and video events, and calls
 * finishUp() when one of them ends the page. finishUp() fills in the end data and runs
 * finishFunc(), and saveResults() stamps end and hands the page to the results store.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Debug;
import cyvavo.engine.Events;
import cyvavo.engine.Events.KeyFoundRec;
import cyvavo.engine.Events.MouseRec;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.Results;
import cyvavo.engine.Timing;
import cyvavo.engine.graphics.vsynclistener.VSyncListener;
import cyvavo.engine.web.Browser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A page is itself a control, so it carries a control type, a name and a full dotted name like any
 * other control.
 */
public class Page extends BaseControlInt {

    /**
     * The build this page belongs to, used for graphics listeners, flow jumps and results storage.
     */
    ExperimentBuild experiment;
    
    /**
     * Moves INIT to VSYNC at the end of init, VSYNC to FRAME when the onset listener runs, then to
     * WAITFOREND and usually ENDED in finishUp; init sets ENDED directly when duration is 0.
     */
    public Status status = Status.INIT;
    /**
     * Cleared at the start of every init, so load() must add the controls again on each run; list
     * order decides which control wins a hit test in checkResponse and getAOI.
     */
    public ArrayList<BaseControl> controls = new ArrayList<BaseControl>();
    public Hashtable<String, String> userData = new Hashtable<String, String>();
    /**
     * Null when the page is not inside a list; that routes onset data, HTML and page results to
     * page-level storage instead of the list.
     */
    UserList parent;
    protected Page pageParent;
    /**
     * True while frame() still has to look for delayed control starts or a pending mouse-down
     * enable; frame clears it and sets it again only while something is still pending.
     */
    boolean checkFrame = true;
    public Color backColor;
    /**
     * Key codes converted from the string given to setKeyboard and passed to Events.checkKeys on
     * every response check.
     */
    ArrayList<Integer> keyList = new ArrayList<Integer>();
    // can used public getter to get this as string
    String origKeyStr;
    /**
     * Controls that need work on every frame; init adds only text inputs that use a blinking
     * cursor.
     */
    ArrayList<BaseControl> checkFrameCode = new ArrayList<BaseControl>();
    /**
     * Keys collected while the keyboard cannot end the page; finishUp and the convertAllKeys
     * methods read them.
     */
    ArrayList<KeyFoundRec> allKeys = new ArrayList<KeyFoundRec>();
    ArrayList<MouseRec> allClicks = new ArrayList<MouseRec>();
    boolean keyboardEnabled = false;
    boolean keyboardCanEndPage = true;
    boolean mouseDownEnabled = false;
    boolean mouseWheelEnabled = false;
    boolean mouseTrackEnabled = false;
    /**
     * Delay after onset before mouse-down is enabled in Events, in the same units as Timing
     * timestamps; 0 enables it as soon as init finishes.
     */
    int mouseDownStart;
    /**
     * When false, only the first buffered click is hit-tested against each control.
     */
    boolean multiMouseClick = false;
    boolean mouseCanEndPage = true;
    /**
     * When true, a click counts only if it hits a control whose validClick flag is set.
     */
    boolean validClicksOnly = false;
    boolean allowClearKeyboard = true;
    /**
     * Set to -1 on each init and normally set again by load(); 0 ends the page inside init, and a
     * positive value sets durationEndTime once onset is known.
     */
    long duration;
    long durationEndTime;
    boolean transparent = false;
    boolean afterInitDone = false;
    /**
     * Timestamps of one run: start on entering init, onset when the listener runs, offset at the
     * response or timeout, end in saveResults; each is -1 until it is set.
     */
    public long start;
    public long onset;
    public long offset;
    public long end;
    public ArrayList<String> keyPressed = new ArrayList<String>();
    public ArrayList<String> mouseClicked = new ArrayList<String>();
    public EndType endType;
    /**
     * offset minus onset for keyboard and mouse ends; stays -1 for duration, sound, video and user
     * ends.
     */
    public long rt;
    /**
     * Name of the control hit by the click that ended the page.
     */
    public String selected;

    Events events;
    boolean isInit = false;
    /**
     * Page-level redraw request, raised by init, control starts and text-input changes.
     */
    boolean invalidate = false;
    /**
     * Control hit during the current mouse check; reset to null at the start of each mouse check
     * and read by the getSelected*Control methods.
     */
    BaseControl hitPtr = null;
    int frameCount;
    /**
     * Text inputs found on this page during init; keys go to them when the keyboard cannot end the
     * page.
     */
    List<TextInputControl> inputElements = new ArrayList<>();
    /**
     * -1 for a normal run; any value from 0 up becomes the page duration, and exceptions from
     * frameFunc and finishFunc are then swallowed; 1 also forces every control into the delayed
     * branch and adds dummy results in saveResults.
     */
    int testLoadOnly = -1;
    /**
     * Result of the most recent Events.checkKeys call; null until the first keyboard check.
     */
    ArrayList<KeyFoundRec> keyPressedRec;
    /**
     * Last control hit by a valid click; when a page has several text inputs, only this one
     * receives keys.
     */
    BaseControl lastSelectedControl = null;

    public ExperimentBuild getExperiment() {
        return experiment;
    }

    public ArrayList<Integer> getKeyList() {
        return keyList;
    }

    public long getStart() {
        return start;
    }

    public long getOnset() {
        return onset;
    }

    public long getOffset() {
        return offset;
    }

    public long getEnd() {
        return end;
    }

    public EndType getEndType() {
        return endType;
    }

    public void setEndType(EndType endType) {
        this.endType = endType;
    }

    public long getRT() {
        return rt;
    }

    public void setRT(long value) {
        rt = value;
    }

    public void setTestLoadOnly(int value) {
        testLoadOnly = value;
    }

    /**
     * Builds the dotted full name from the parent list, for example list "trials" and page
     * "fixation" give "trials.fixation"; without a parent the full name is the plain name.
     */
    public Page(String name, ExperimentBuild experimentBuild, UserList parent) {
        super(BaseControl.ControlType.PAGE, name, experimentBuild);
        experiment = experimentBuild;
        this.parent = parent;
        events = experimentBuild.events;
        if (parent != null) {
            setFullName(parent.getFullName() + "." + name);
        } else {
            setFullName(name);
        }
    }

    /**
     * Same as the other constructor but lets a subclass pass its own control type.
     */
    public Page(String name, ExperimentBuild experimentBuild, UserList parent, BaseControl.ControlType controlType) {
        super(controlType, name, experimentBuild);
        experiment = experimentBuild;
        this.parent = parent;
        events = experimentBuild.events;
        if (parent != null) {
            setFullName(parent.getFullName() + "." + name);
        } else {
            setFullName(name);
        }
    }

    public UserList getParent() {
        return parent;
    }

    @Override
    public UserList getListParent() throws Exception {
        if (parent == null) {
            throw new Exception(getName() + ":\nParent doesn't exist.");
        }
        return parent.getParent();
    }

    public Status getStatus() {
        return status;
    }

    public void load() throws Exception {
        // can be overrided by subclass
    }

    public void frameFunc() throws Exception {
        // can be overrided by subclass
    }

    public boolean getAfterInitDone() {
        return afterInitDone;
    }

    public void setAfterInitDone(boolean value) {
        afterInitDone = value;
    }

    public void afterInitFunc() throws Exception {
        // can be overrided by subclass
    }

    public void initFunc() throws Exception {
        // can be overrided by subclass
    }

    /**
     * Delegates the graphic update to the control itself.
     */
    public void getGraphicUpdatedControl(BaseControl control) throws Exception {
        control.getGraphicUpdatedControl();
    }

    /**
     * Runs once per showing of the page and must finish before frame() or checkResponse() can do
     * anything, since those need the onset that the listener registered here sets. Any failure is
     * rethrown with the page name and, when there is one, the list file name.
     */
    public void init() throws Exception {
        try {
            // Taken before loading, so start minus onset covers load time and the wait for the
            // listener.
            start = Timing.getTimeStamp();

            Debug.writeLineInternal("start_page\t" + Timing.getTimeStampAsString());

            frameCount = 0;
            // Resets every per-run collection and flag, so nothing from the previous showing of
            // this page leaks into the next one.
            controls.clear();
            keyList.clear();
            userData.clear();
            allKeys.clear();
            allClicks.clear();
            status = Status.INIT;
            keyboardEnabled = false;
            mouseDownEnabled = false;
            mouseWheelEnabled = false;
            mouseTrackEnabled = false;
            mouseDownStart = 0;
            validClicksOnly = false;
            // -1 means no duration unless load() sets one.
            duration = -1;
            durationEndTime = -1;
            transparent = false;
            onset = -1;
            offset = -1;
            end = -1;
            keyPressed.clear();
            mouseClicked.clear();
            endType = EndType.NONE;
            rt = -1;
            inputElements.clear();
            events.htmlViewPageClear();

            afterInitDone = false;

            Debug.writeLineInternal("before_load\t" + Timing.getTimeStampAsString());

            // initFunc runs before load, and both run after the reset, so settings they make
            // through the setters survive into the code below.
            initFunc();
            load();

            Debug.writeLineInternal("after_load\t" + Timing.getTimeStampAsString());

            // Clears buffered input after loading, passing allowClearKeyboard to decide about the
            // keyboard, so input made during loading is not taken as a response.
            events.clear(allowClearKeyboard);
            // Copies the page settings into Events only now, because load() may have changed them
            // through the setters.
            events.keyboardEnabled = keyboardEnabled;
            // With no start delay, mouse-down is enabled in Events at once; with a delay, frame()
            // enables it once onset plus mouseDownStart has passed.
            if (mouseDownEnabled) {
                if (mouseDownStart == 0) {
                    Events.mouseDownEnabled = mouseDownEnabled;
                } else {
                    checkFrame = true;
                }
            }
            events.mouseWheelEnabled = mouseWheelEnabled;
            Events.mouseTrackEnabled = mouseTrackEnabled;

            isInit = true;

            // Recomputed here; the delayed-start loop below can still set it to true.
            checkFrame = mouseDownEnabled && mouseDownStart != 0;
            checkFrameCode.clear();

            boolean needsValidation = false;
            List<BaseControl> vsyncAr = new ArrayList<>();

            for (BaseControl control : controls) {
                // Marks every control for drawing; sound and record controls and delayed controls
                // are unmarked again below.
                control.invalidate = true;

                switch (control.controlType) {
                    case TEXTINPUT:
                        inputElements.add((TextInputControl) control);
                        if (((TextInputControl) control).getUseBlinkingCursor()) {
                            checkFrameCode.add(control);
                        }
                        break;
                    // Sound and record controls draw nothing; those that start automatically at
                    // time 0 outside a test load are queued so the onset listener starts them.
                    case SOUND:
                    case RECORD:
                        control.invalidate = false;
                        if (control.autoStart && control.startTime == 0 && testLoadOnly < 0) {
                            vsyncAr.add(control);
                        }
                        break;
                    default:
                        break;
                }

                // Each control records this page's full name as its parent name.
                control.setParentName(getFullName());

                Debug.writeLineInternal("before_check\t" + Timing.getTimeStampAsString());

                // --- CHECK LIST
                control = control.checkListItem(control, parent);

                Debug.writeLineInternal("after_check\t" + Timing.getTimeStampAsString());

                // initialize also sound controls here
                control.init(false);
                control.started = true;

                // Time 0 means the control shows with the page, except in a test load with value
                // 1, where every control takes the delayed branch.
                if (control.startTime == 0 && testLoadOnly != 1) {
                    // starts immediately
                } else {
                    // Delayed controls are started by frame(), which only looks for them while
                    // checkFrame is true; in a test load it is not set here.
                    if (testLoadOnly < 0) {
                        checkFrame = true;
                    }
                    // delayed start is handled in frame()
                    control.started = false;
                    control.invalidate = false;
                }
            }
            // if testLoadOnly it generates duration based on it
            if (testLoadOnly > -1) {
                duration = testLoadOnly;
            }

            // A zero duration ends the page here: no listener is registered, onset stays -1 and
            // frame() never runs its body.
            if (duration == 0) {
                onset = -1;
                offset = -1;
                endType = Page.EndType.DURATION;
                status = Status.ENDED;
                return;
            }

            needsValidation = true;

            // Drops listeners left from earlier pages before adding this page's onset listener.
            experiment.graphics.getVSyncListenerInitiator().clear();
            experiment.graphics.getVSyncListenerInitiator().add(this, new VSyncListener() {

                @Override
                public void execute() throws Exception {
                    // The listener stamps onset and hands it to setPageTimeStarted, so every later
                    // RT is measured from this moment.
                    page.onset = Timing.getTimeStamp();

                    page.setPageTimeStarted(page.onset);

                    // Example: onset 5000 and duration 2000 give durationEndTime 7000, which
                    // checkResponse compares against.
                    if (page.duration > 0) {
                        page.durationEndTime = page.onset + page.duration;
                    }

                    // Starts the sound and record controls queued in init at the same moment onset
                    // is stamped.
                    for (BaseControl bc : vsyncAr) {
                        switch (bc.controlType) {
                            case SOUND:
                                ((SoundControl) bc).play();
                                break;
                            case RECORD:
                                ((RecordControl) bc).start();
                                break;
                        }
                    }

                    // Moves to FRAME only from VSYNC, so a status already changed by other code is
                    // left as it is.
                    if (page.status == Status.VSYNC) {
                        page.status = Status.FRAME;
                    }
                }
            });

            if (needsValidation) {
                invalidate = true;
            }

            // Only moves to VSYNC if nothing during init changed the status.
            if (status == Status.INIT) {
                status = Status.VSYNC;
            }

            Debug.writeLineInternal("last_page\t" + Timing.getTimeStampAsString());

        } catch (Exception ex) {
            String listStr = "";
            if ((getParent() != null) && (getParent().getFileName() != null)) {
                listStr = getParent().getFileName() + "\n";
            }

            throw new Exception(this.name + ": Init\n" + listStr + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
        }
    }

    @Override
    public boolean getInvalidate() {
        return invalidate;
    }

    @Override
    public void setInvalidate(boolean value) {
        invalidate = value;
    }

    @Override
    public void setPageParent(Page page) {
        pageParent = page;
    }
    
    @Override
    public Page getPageParent() {
        return pageParent;
    }
    /**
     * get page by name.
     */
    public Page getPage(String name) {
        // Looks the name up through the parent list and casts the result, so the page must be in a
        // list.
        return (Page) parent.getPageByName(name);
    }

    /**
     * Same lookup as getPage, but the result is cast to a list.
     */
    public UserList getList(String name) {
        return (UserList) parent.getPageByName(name);
    }

    /**
     * Sets reInit on the control, then adds it like the plain overload.
     */
    protected BaseControl addControl(BaseControl control, boolean reInit) {
        control.setPageParent(this);
        control.reInit = reInit;
        return addControl(control);
    }

    /**
     * Appends the control after the existing ones, so later controls lose hit tests to earlier
     * ones, and returns the element just added.
     */
    protected BaseControl addControl(BaseControl control) {
        control.setPageParent(this);
        controls.add(control);
        return controls.get(controls.size() - 1);
    }

    /**
     * Any failure of the index lookup is rethrown as a message naming the page and the index.
     */
    public BaseControl getControl(int index) throws Exception {
        try {
            return (BaseControl) controls.get(index);
        } catch (Exception ex) {
            throw new Exception("Page: " + name + "\nControl doesn`t exists with index: " + index);
        }
    }

    /**
     * Linear search returning the first control with that name, or null when none matches.
     */
    public BaseControl getControl(String name) {
        for (BaseControl bc : controls) {
            if (bc.getName().equals(name)) {
                return bc;
            }
        }
        return null;
    }
    
    public BaseControl getControlByName(String name) {
        return getControl(name);
    }

    /**
     * When no control has the name, remove is called with null and the list is left unchanged.
     */
    public void removeControl(String name) throws Exception {
        BaseControl bc = getControl(name);
        controls.remove(bc);
    }

    /**
     * Lets each control clean up before the list is emptied.
     */
    public void clearControls() {
        cleanup();
        controls.clear();
    }

    /**
     * Converts the key string through Events; a non-empty string that fails to convert throws, and
     * the keyboard is enabled only when at least one key results.
     */
    protected void setKeyboard(String keyStr) throws Exception
    {
        keyList = events.convertKeys(keyStr);
        if ((keyStr.length() > 0) && (keyList == null)) {
            throw new Exception("Problems when converting keys: " + keyStr);
        }
        origKeyStr = keyStr;
        if (keyList.size() > 0) {
            keyboardEnabled = true;
        } else {
            keyboardEnabled = false;
        }
    }

    public String getKeyboard() {
        return origKeyStr;
    }

    /**
     * Returns the most recent entry, or an empty string when nothing was pressed.
     */
    public String getLastKeyPressed() {
        if (keyPressed.size() == 0) {
            return "";
        } else {
            return keyPressed.get(keyPressed.size() - 1);
        }
    }

    /**
     * Returns the earliest entry, or an empty string when nothing was pressed.
     */
    public String getFirstKeyPressed() {
        if (keyPressed.size() == 0) {
            return "";
        } else {
            return keyPressed.get(0);
        }
    }

    /**
     * Reads the records from the last keyboard check, returning null when that check found no
     * keys.
     */
    public KeyFoundRec getFirstKeyRecPressed() {
        if (keyPressedRec.size() == 0) {
            return null;
        } else {
            return keyPressedRec.get(0);
        }
    }

    public ArrayList<String> getKeyPressed() {
        return keyPressed;
    }

    public void addKeyPressed(String item) {
        keyPressed.add(item);
    }

    /**
     * Clears both the Events buffer and this page's list of pressed keys.
     */
    public void clearKeyboard() {
        events.clearKeyboardBuffer();
        keyPressed.clear();
    }

    public void setAllowClearKeyboard(boolean value) {
        allowClearKeyboard = value;
    }

    public boolean getKeyboardEnabled() {
        return keyboardEnabled;
    }

    public void setKeyBoardEnabled(boolean value) {
        keyboardEnabled = value;
    }

    /**
     * The click coordinates come straight from the Events buffer, not from data stored on the
     * page.
     */
    public double getFirstMouseClickedX() {
        return events.getFirstMouseClicked().xPos;
    }

    public double getFirstMouseClickedY() {
        return events.getFirstMouseClicked().yPos;
    }

    public MouseRec getFirstMouseClicked() {
        return events.getFirstMouseClicked();
    }

    public int getFirstMouseClickedButton() {
        return events.getFirstMouseClickedButton();
    }

    /**
     * Returns null rather than an empty list when no click is buffered.
     */
    public ArrayList<MouseRec> getMouseClicked() {
        if (events.getMouseBuffer().size() == 0) {
            return null;
        }
        return events.getMouseBuffer();
    }

    public boolean getIsMouseClicked() {
        return events.getIsMouseClicked();
    }

    public boolean getIsMouseMove() {
        return events.getIsMouseMove();
    }

    public MouseRec getMouseMove() {
        return events.getMouseMove();
    }

    protected void setBackColor(Color color) {
        backColor = color;
    }

    public Color getBackColor() {
        return backColor;
    }

    public boolean getIsInit() {
        return isInit;
    }

    @Override
    public void setIsInit(boolean value) {
        isInit = value;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setKeyboardCanEndPage(boolean canEndPage) {
        keyboardCanEndPage = canEndPage;
    }

    public boolean getKeyboardCanEndPage() {
        return keyboardCanEndPage;
    }

    public boolean getMouseDownEnabled() {
        return mouseDownEnabled;
    }

    public void setMouseDownEnabled(boolean value) {
        mouseDownEnabled = value;
    }

    /**
     * This flag is static on Events, so it is shared by all pages and init does not reset it.
     */
    public boolean getMouseMoveEnabled() {
        return Events.mouseMoveEnabled;
    }

    public void setMouseMoveEnabled(boolean value) {
        Events.mouseMoveEnabled = value;
    }

    public boolean getMouseTrackEnabled() {
        return mouseTrackEnabled;
    }

    public void setMouseTrackEnabled(boolean value) {
        mouseTrackEnabled = value;
    }

    public int getMouseDownStart() {
        return mouseDownStart;
    }

    public void setMouseDownStart(int value) {
        mouseDownStart = value;
    }

    public boolean getMouseCanEndPage() {
        return mouseCanEndPage;
    }

    public void setMouseCanEndPage(boolean canEndPage) {
        mouseCanEndPage = canEndPage;
    }

    public void clearMouse() {
        events.clearMouseBuffer();
    }

    public boolean getValidClicksOnly() {
        return validClicksOnly;
    }

    public void setValidClicksOnly(boolean value) {
        validClicksOnly = value;
    }

    public TextControl getTextControl(String name) {
        return (TextControl) getControlByName(name);
    }

    public PictureControl getPictureControl(String name) {
        return (PictureControl) getControlByName(name);
    }

    public TextInputControl getTextInputControl(String name) {
        return (TextInputControl) getControlByName(name);
    }

    public GraphicsControl getGraphicsControl(String name) {
        return (GraphicsControl) getControlByName(name);
    }

    public SelectionControl getSelectionControl(String name) {
        return (SelectionControl) getControlByName(name);
    }

    public ButtonControl getButtonControl(String name) {
        return (ButtonControl) getControlByName(name);
    }

    public RatingControl getRatingControl(String name) {
        return (RatingControl) getControlByName(name);
    }

    public SliderControl getSliderControl(String name) {
        return (SliderControl) getControlByName(name);
    }

    /**
     * These casts assume the hit control has the requested type; hitPtr is null when nothing was
     * hit.
     */
    public TextControl getSelectedTextControl() {
        return (TextControl) hitPtr;
    }

    public PictureControl getSelectedPictureControl() {
        return (PictureControl) hitPtr;
    }

    public TextInputControl getSelectedTextInputControl() {
        return (TextInputControl) hitPtr;
    }

    public GraphicsControl getSelectedGraphicsControl() {
        return (GraphicsControl) hitPtr;
    }

    public SelectionControl getSelectedSelectionControl() {
        return (SelectionControl) hitPtr;
    }

    public ButtonControl getSelectedButtonControl() {
        return (ButtonControl) hitPtr;
    }

    public RatingControl getSelectedRatingControl() {
        return (RatingControl) hitPtr;
    }

    public SliderControl getSelectedSliderControl() {
        return (SliderControl) hitPtr;
    }

    public BaseControl getSelectedControl() {
        return hitPtr;
    }

    /**
     * Lets other code set the selected control directly, bypassing the mouse hit test.
     */
    public void setSelectedControl(BaseControl control) {
        hitPtr = control;
    }

    public int getControlCount() {
        return this.controls.size();
    }

    public Events getEvents() {
        return events;
    }

    public void setStatus(Status s) {
        status = s;
    }

    public void setEndStatus() {
        status = Status.ENDED;
    }

    public void setFrameStatus() {
        status = Status.FRAME;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Called once per frame. It does nothing until the onset listener has run, then runs the hooks
     * and the per-frame control work, and wraps any error with the page name.
     */
    public void frame() throws Exception {
        try {

            // make sure that onset exists
            if (onset <= 0) {
                return;
            }

            frameCount++;

            // Runs the page hook and then the parent list hook; in a test load their exceptions
            // are swallowed and the frame goes on.
            try {
                frameFunc();
                if (parent != null)
                    parent.frameFunc();
            } catch (Exception ex) {
                // if it happens on testLoadOnly just continue
                if (testLoadOnly == -1) {
                    throw ex;
                }
            }
            // Lets each blinking-cursor input update its cursor and forces a redraw every frame.
            Iterator<BaseControl> iterator = checkFrameCode.iterator();

            while (iterator.hasNext()) {
                BaseControl control = iterator.next();
                switch (control.getControlType()) {
                    case TEXTINPUT:
                        ((TextInputControl) control).checkCursorTime();
                        invalidate = true;
                        break;
                }
            }

            if (checkFrame) {
                long time = Timing.getTimeStamp();
                // Starts false and goes back to true as long as any auto-start control is still
                // waiting or the mouse delay has not passed.
                checkFrame = false;
                boolean onsetListenersCleared = false;
                for (BaseControl control : controls) {
                    if (!control.started && control.autoStart) {
                        checkFrame = true;

                        // Sound and record controls are started directly; all other controls are
                        // marked for drawing together with the page.
                        if (time >= control.getTimeToStart()) {
                            switch (control.controlType) {
                                case SOUND:
                                    ((SoundControl) control).play();
                                    control.started = true;
                                    break;
                                case RECORD:
                                    ((RecordControl) control).start();
                                    control.started = true;
                                    break;
                                default:
                                    control.invalidate = true;
                                    control.started = true;
                                    invalidate = true;
                                    break;
                            }

                            // Clears the listener initiator only once per pass, so several
                            // controls starting in the same pass each keep their onset listener.
                            if (!onsetListenersCleared) {
                                experiment.graphics.getVSyncListenerInitiator().clear();
                                onsetListenersCleared = true;
                            }
                            experiment.graphics.getVSyncListenerInitiator().add(this, new VSyncListener() {

                                @Override
                                public void execute() throws Exception {

                                    // Records when the control actually appeared, for example page
                                    // "stim" and control "beep" give the key "stim.beep.onset",
                                    // stored in the trial row when the page is in a list, else in
                                    // the page user data.
                                    if (page.getParent() != null) {
                                        page.setCurTrialItem(Page.this.getName() + "." + control.getName() + ".onset", Timing.getTimeStamp());
                                    } else {
                                        page.setUserData(Page.this.getName() + "." + control.getName() + ".onset", Timing.getTimeStamp());
                                    }
                                }
                            });

                        }
                    }
                }

                // Example: onset 1000 and mouseDownStart 500 keep checkFrame true until a frame
                // after time 1500, which enables mouse-down and returns.
                if (mouseDownStart > 0 && !Events.mouseDownEnabled) {
                    if ((onset != -1 && time > onset + mouseDownStart)) {
                        Events.mouseDownEnabled = true;
                        return;
                    } else {
                        // check next frame
                        checkFrame = true;
                    }
                }
            }

        } catch (Exception ex) {
            throw new Exception("Page: " + this.name + "\nFrame:\n" + ex.getMessage());
        }
    }

    /**
     * Formats each collected key as name, colon, timestamp, for example "a:12345".
     */
    public ArrayList<String> convertAllKeys() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < allKeys.size(); i++) {
            result.add(allKeys.get(i).keyStr + ":" + allKeys.get(i).timeStamp);
        }
        return result;
    }

    /**
     * Times are relative to onset; onset 1000 with keys at 1250 and 1400 gives "[250,400]".
     */
    public String convertAllKeysRT() {
        String result = "";
        for (int i = 0; i < allKeys.size(); i++) {
            if (result.length() > 0) {
                result += ",";
            }
            result += String.valueOf(allKeys.get(i).timeStamp - onset);
        }
        return "[" + result + "]";
    }

    /**
     * Each time is measured from the key before it; the same keys give "[250,150]".
     */
    public String convertAllKeysRTBetween() {
        String result = "";
        long prevRT = onset;
        for (int i = 0; i < allKeys.size(); i++) {
            if (result.length() > 0) {
                result += ",";
            }
            result += String.valueOf(allKeys.get(i).timeStamp - prevRT);
            prevRT = allKeys.get(i).timeStamp;
        }
        return "[" + result + "]";
    }

    /**
     * A subclass that overrides this without setting ENDED leaves the status at WAITFOREND, and
     * finishUp then returns false.
     */
    public void finishFunc() throws Exception {
        // can be overrided by subclass
        status = Status.ENDED;
    }

    /**
     * Fills in end data when no response path has set it, then runs finishFunc; returns true only
     * when the page ends up ENDED.
     */
    public boolean finishUp() throws Exception {
        try {
            // nothing has set the end type yet, so the page was ended by the user
            if (this.endType == Page.EndType.NONE) {
                keyPressed = convertAllKeys();
                endType = Page.EndType.USER;
                if (allKeys.size() > 0) {
                    offset = allKeys.get(allKeys.size() - 1).timeStamp;
                } else {
                    offset = Timing.getTimeStamp();
                }
                rt = -1;
            }

            // Set before finishFunc, so the return value shows whether the hook ended the page.
            status = Status.WAITFOREND;
            try {
                finishFunc();
            } catch (Exception ex) {
                // if it happens on testLoadOnly just continue
                if (testLoadOnly == -1) {
                    throw ex;
                } else {
                    status = Status.ENDED;
                }
            }
            if (status == Status.ENDED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            throw new Exception("Finish: " + ex.getMessage());
        }
    }

    public void addTextInputControl(TextInputControl control) {
        inputElements.add(control);
    }

    /**
     * Checks in a fixed order, keyboard, mouse, duration, sound, then video; the first source that
     * ends the page calls finishUp and returns, so the later sources are not checked.
     */
    public void checkResponse() throws Exception {
        if (keyboardEnabled) {
            keyPressedRec = Events.checkKeys(keyList);
            // A key that may end the page records every found key, takes the first key time as
            // offset and computes rt from onset.
            if (keyboardCanEndPage) {
                if (keyPressedRec.size() != 0) {
                    endType = EndType.KEYPRESSED;
                    keyPressed.clear();
                    for (KeyFoundRec rec : keyPressedRec) {
                        keyPressed.add(rec.keyStr);
                    }
                    offset = keyPressedRec.get(0).timeStamp;
                    rt = offset - onset;

                    finishUp();
                    return;
                }
            } else {
                // With no text inputs, keys are kept for the results but do not end the page.
                if (keyPressedRec.size() != 0 && inputElements.size() == 0) {
                    keyPressed.clear();
                    for (KeyFoundRec rec : keyPressedRec) {
                        keyPressed.add(rec.keyStr);
                    }
                    allKeys.addAll(keyPressedRec);
                } else {
                    if (inputElements.size() > 0) {
                        for (TextInputControl ti : inputElements) {
                            // A single input always takes the keys; with several, only the one
                            // last clicked does, and the others lose their active border.
                            if (inputElements.size() == 1) {
                                // a single input always receives the keys
                            } else if (inputElements == null || !(lastSelectedControl instanceof TextInputControl) || !lastSelectedControl.equals(ti)) {
                                if (ti.getActiveBorder()) {
                                    ti.setActiveBorder(false);
                                    invalidate = true;
                                }
                                continue;
                            }
                            if (!ti.getActiveBorder()) {
                                ti.setActiveBorder(true);
                                invalidate = true;
                            }
                            // QUIT records the last key and ends the page, but the loop still goes
                            // on to the remaining inputs.
                            TextInputControl.ReturnStatus returnStatus = ti.checkAppendKey(keyPressedRec);
                            if (returnStatus == TextInputControl.ReturnStatus.QUIT) {
                                allKeys.add(keyPressedRec.get(keyPressedRec.size() - 1));
                                this.finishUp();
                                continue;
                            } else if (returnStatus == TextInputControl.ReturnStatus.INVALIDATE) {
                                invalidate = true;
                            }
                        }
                    }
                    // Clears the buffer after the inputs read it, so the same keys are not handled
                    // again next check.
                    events.clearKeyboardBuffer();
                }
            }
        }
        if (mouseDownEnabled) {
            int clickedIndex = 0;
            // Reset on each check, so a selection lasts only for the check in which the click
            // arrived.
            hitPtr = null;
            ArrayList<MouseRec> mouseResult = events.checkMouse();
            if (mouseResult.size() != 0) {
                // automatically created html view page: open it in the browser
                if (events.isHtmlViewPage() && events.isHtmlViewPageHit()) {
                    new Browser(new java.io.File("htmlViewTemp/" + events.getHtmlViewPagePath()).toURI().toString());
                    events.htmlViewPageClear();
                    return;
                }

                if (validClicksOnly) {
                    // Finds the first control, in list order, with validClick set whose hit test
                    // passes; a disabled button stops that control's scan.
                    for (BaseControl control : controls) {
                        if (control.validClick) {
                            for (int i = 0; i < mouseResult.size(); i++) {
                                if (!multiMouseClick && i > 0) {
                                    break;
                                }
                                if (control.controlType == BaseControl.ControlType.BUTTON) {
                                    if (!((ButtonControl) control).enabled) {
                                        break;
                                    }
                                }
                                if (control.hitTest(mouseResult.get(i))) {
                                    hitPtr = control;
                                    clickedIndex = i;
                                    lastSelectedControl = control;
                                    break;
                                }
                            }
                        }
                        if (hitPtr != null) {
                            break;
                        }
                    }
                    // Drops the buffered clicks when nothing valid was hit, or when inputs exist
                    // and the hit was not a button, so clicking into an input does not end the
                    // page later.
                    if (hitPtr == null || (inputElements.size() > 0 && hitPtr.getControlType() != BaseControl.ControlType.BUTTON)) {
                        events.clearMouseBuffer();
                    }
                }
                // Without validClicksOnly any click qualifies, hitPtr stays null and the first
                // click is used.
                if ((!validClicksOnly) || (validClicksOnly && hitPtr != null)) {
                    // Ends the page when the mouse may end it, or when the hit control is an
                    // enabled button.
                    if (mouseCanEndPage || ((hitPtr != null) && hitPtr.getControlType() == BaseControl.ControlType.BUTTON && hitPtr.getEnabled())) {
                        endType = Page.EndType.MOUSECLICKED;
                        mouseClicked.add(String.valueOf(mouseResult.get(clickedIndex).button));
                        offset = mouseResult.get(clickedIndex).timeStamp;
                        rt = offset - onset;
                        if (hitPtr != null) {
                            selected = hitPtr.getName();
                        }
                        finishUp();
                        return;
                    }
                }
            }
        }
        // A duration end uses the scheduled end time as offset, not the time of the check, and
        // leaves rt at -1.
        if (duration > 0) {
            if (Timing.getTimeStamp() >= durationEndTime) {
                endType = Page.EndType.DURATION;
                offset = durationEndTime;
                finishUp();
                return;
            }
        }
        // A positive value is taken as the time the sound event arrived and becomes the offset.
        if (events.getSoundEventReceived() > 0) {
            endType = EndType.SOUNDFINISHED;
            offset = events.getSoundEventReceived();
            finishUp();
            return;
        }
        if (events.getVideoEventReceived() > 0) {
            endType = EndType.VIDEOFINISHED;
            offset = events.getVideoEventReceived();
            finishUp();
            return;
        }
    }

    /**
     * Returns the name of the first control, in list order, whose area contains the point, or an
     * empty string.
     */
    public String getAOI(double x, double y) {
        for (BaseControl bc : controls) {
            if (bc.hitTest(x, y)) {
                return bc.getName();
            }
        }
        return "";
    }

    /**
     * Trial jumps require the page to be in a list; the flow object then does the jump.
     */
    public void jumpToPrevTrial() throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        }
        experiment.flow.jumpToPrevTrial();
    }

    public void jumpToFirstTrial() throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        }
        experiment.flow.jumpToFirstTrial();
    }

    public void jumpToTrial(int index) throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        }
        experiment.flow.jumpToTrial(index);
    }

    public void repeatTrial() throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        }
        experiment.flow.repeatTrial();
    }

    /**
     * Marks the page ENDED before asking the flow to jump, with or without a parent list.
     */
    public void jumpTo(String targetObject) throws Exception {
        status = Status.ENDED;
        experiment.flow.jumpTo(targetObject);
    }

    public void jumpToEndTrial() throws Exception {
        status = Status.ENDED;
        experiment.flow.jumpToEndTrial();
    }

    /**
     * Ends the parent list at once through the list itself.
     */
    public void endListImmediately() throws Exception {
        getParent().endListImmediately();
    }

    public int getCurTrialIndex() {
        return parent.getCurTrialIndex();
    }

    public int getTrialCount() {
        return parent.getTrialCount();
    }

    /**
     * Reads a named column of the given trial row from the parent list.
     */
    public String getTrialItem(int trialIndex, String item) throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        }
        return parent.getTrialItem(trialIndex, item);
    }

    public String getCurTrialItem(String item) throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        }
        return parent.getCurTrialItem(item);
    }

    public LinkedHashMap<String, String> getCurTrialItems() throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        }
        return parent.getCurTrialItems();
    }

    public String getListName() throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        }
        return parent.fileName;
    }

    public void setCurTrialItem(String key, String value) throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        }
        parent.setCurTrialItem(key, value);
    }

    /**
     * These overloads store numbers as their string form in the current trial row.
     */
    public void setCurTrialItem(String key, int value) throws Exception {
        setCurTrialItem(key, String.valueOf(value));
    }

    public void setCurTrialItem(String key, long value) throws Exception {
        setCurTrialItem(key, String.valueOf(value));
    }

    public void setCurTrialItem(String key, double value) throws Exception {
        setCurTrialItem(key, String.valueOf(value));
    }

    public Results getResults() {
        return experiment.results;
    }
    
    public void setUserData(String key, String value) {
        userData.put(key, value);
    }

    public void setUserData(String key, int value) {
        userData.put(key, String.valueOf(value));
    }

    public void setUserData(String key, double value) {
        userData.put(key, String.valueOf(value));
    }

    /**
     * Throws, naming the page and the key, when the key was never set.
     */
    public String getUserData(String key) throws Exception {
        if (!userData.containsKey(key)) {
            throw new Exception("Page: " + this.name + "\ngetUserData: can`t find key\n" + key);
        }
        return userData.get(key);
    }

    /**
     * Standalone pages add HTML to the results at once; pages in a list pass it to storeHTML.
     */
    public void addHTMLResults(String s) throws Exception {
        if (parent == null) {
            experiment.results.addHTML(s);
        } else {
            experiment.results.storeHTML(s);
        }
    }

    /**
     * Set by checkResponse for the source that ended the page, or USER by finishUp when none did.
     */
    public enum EndType {
        NONE,
        DURATION,
        KEYPRESSED,
        MOUSECLICKED,
        SOUNDFINISHED,
        VIDEOFINISHED,
        USER;
    }

    /**
     * Lifecycle states of a page, from INIT through ENDED.
     */
    public enum Status {
        INIT,
        VSYNC,
        FRAME,
        EVENTRECEIVED,
        WAITFOREND,
        ENDED
    }

    @Override
    public void cleanup() {
        try {
            for (BaseControl control : this.controls) {
                control.cleanup();
            }
        } catch (Exception ex) {

        }
    }

    public void saveResults() throws Exception {
        // In a test load with value 1 and header saving on, dummy entries fill the key, click and
        // selection fields the page would record.
        if (testLoadOnly == 1 && experiment.getSaveHeaders()) {
            if (keyboardEnabled) {
                keyPressed.add("{DUMMY}");
            }
            if (mouseDownEnabled) {
                mouseClicked.add("{DUMMY}");
                selected = "DUMMY";
            }
        }

        // Controls are cleaned up and end is stamped before the page is handed to the results.
        cleanup();
        end = Timing.getTimeStamp();
        // Standalone pages are added at once; pages in a list go to storePage.
        if (parent == null) {
            experiment.results.addPage(this);
        } else {
            experiment.results.storePage(this);
        }
    }
}
