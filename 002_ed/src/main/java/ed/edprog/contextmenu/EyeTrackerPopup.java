/*
 * Builds an "Eyetracker" submenu for an editor's context menu and holds the code snippets its
 * items insert. addEyeTrackerMenu creates one item per snippet, and each item's listener inserts a
 * static template string at the caret position current when the item is clicked. The finished
 * submenu is appended to the popup given to the constructor. The templates are script text for
 * eye-tracker calls, built once as static strings joined with newlines. createEyeTrackingHeaders
 * works apart from the menu: it reads selected declaration lines from an editor and writes
 * matching getFields and getHeaders methods after the selection.
 */
package ed.edprog.contextmenu;

import ed.edmain.EDTools;

import cyvavo.engine.controls.BaseControl;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Holds the editor, popup and helper needed to build the submenu; each addEyeTrackerMenu call adds
 * one more submenu, so one call per popup gives a single menu.
 */
public class EyeTrackerPopup
{
    /**
     * The listeners read this field when they fire, not when they are built, so reassigning it
     * later redirects items that already exist.
     */
    RSyntaxTextArea textArea;
    /**
     * Read only by the "Fixation cross" listener, where the string returned by its
     * createInstanceName call becomes the inserted text.
     */
    CustomPopup cp;
    Hashtable<String, String> dictPopup;
    /**
     * Receives the finished submenu as the last step of addEyeTrackerMenu.
     */
    JPopupMenu popup;

    /**
     * Stores the four references as given, with no checks: a null popup fails when
     * addEyeTrackerMenu reaches popup.add, and a null textArea fails only when an item is clicked.
     */
    public EyeTrackerPopup(CustomPopup cp, RSyntaxTextArea textArea, Hashtable<String, String> dictPopup, JPopupMenu popup)
    {
        this.cp= cp;
        this.textArea= textArea;
        this.dictPopup= dictPopup;
        this.popup= popup;
    }    
    
    /**
     * Items are added in the order they appear on screen, and the submenu is attached only after
     * all of them exist; calling this again builds new items and a second submenu.
     */
    public void addEyeTrackerMenu()
    {
        JMenu eyeTrackerMenu= new JMenu("Eyetracker");

        //System time stamp
        JMenuItem tobiiTimeStampMenu= new JMenuItem("Get systemtime stamp");
        // Every listener follows this pattern: the caret is read at click time, and insert adds
        // the snippet there without replacing any selected text.
        tobiiTimeStampMenu.addActionListener(event ->textArea.insert(tobiiGetSystemTimeStampStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiTimeStampMenu);
        
        //Find eye tracker
        JMenuItem tobiiFindEyeTrackerMenu= new JMenuItem("Find eyetracker");
        tobiiFindEyeTrackerMenu.addActionListener(event ->textArea.insert(tobiiFindEyeTrackerStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiFindEyeTrackerMenu);

        //Start tracking
        JMenuItem tobiiStartMenu= new JMenuItem("Start");
        tobiiStartMenu.addActionListener(event ->textArea.insert(tobiiStartStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiStartMenu);
        
        //Stop tracking
        JMenuItem tobiiStopMenu= new JMenuItem("Stop");
        tobiiStopMenu.addActionListener(event ->textArea.insert(tobiiStopStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiStopMenu);
        
        //Draw Square
        JMenuItem tobiiTestMenu= new JMenuItem("Test - draw square");
        tobiiTestMenu.addActionListener(event ->textArea.insert(tobiiTestStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiTestMenu);
        
        //Replay
        JMenuItem tobiiReplayMenu= new JMenuItem("Replay");
        tobiiReplayMenu.addActionListener(event ->textArea.insert(tobiiReplayStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiReplayMenu);
        
        //Save
        JMenuItem tobiiSaveMenu= new JMenuItem("Save");
        tobiiSaveMenu.addActionListener(event ->textArea.insert(tobiiSaveStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiSaveMenu);
        
        //Close the eye tracker
        JMenuItem tobiiCloseMenu= new JMenuItem("Close");
        tobiiCloseMenu.addActionListener(event ->textArea.insert(tobiiCloseStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiCloseMenu);

        //tracking status
        JMenuItem tobiiTrackStatusMenu= new JMenuItem("Track status");
        tobiiTrackStatusMenu.addActionListener(event ->textArea.insert(tobiiTrackStatusStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiTrackStatusMenu);
        
        //calibrate
        JMenuItem tobiiCalibrateMenu= new JMenuItem("Calibrate");
        tobiiCalibrateMenu.addActionListener(event ->textArea.insert(tobiiCalibrateStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiCalibrateMenu);

        //Fixation cross
        JMenuItem tobiiFixationMenu= new JMenuItem("Fixation cross");
        // Unlike the other items, the fixation template, whose control is named only as "<>", is
        // passed with a control type to createInstanceName, and the returned string is what gets
        // inserted.
        tobiiFixationMenu.addActionListener(event ->textArea.insert(cp.createInstanceName(tobiiFixationStr, BaseControl.ControlType.EYETRACKER_TOBII_FIXATION), textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiFixationMenu);
        
        //API - all functions
        JMenuItem tobiiAPIMenu= new JMenuItem("API - all functions");
        tobiiAPIMenu.addActionListener(event ->textArea.insert(tobiiAPIStr, textArea.getCaretPosition()));
        eyeTrackerMenu.add(tobiiAPIMenu);
        
        // Adding here places the submenu after whatever items the popup already holds.
        popup.add(eyeTrackerMenu);
    }
    
    //region eyetracking
    static String tobiiGetSystemTimeStampStr= String.join("\n", "Tobii.getSystemTimeStamp();"
                                                                 );

    /**
     * String.join with a single element returns that element, so the one-line snippets are plain
     * call statements kept in the same form as the multi-line templates.
     */
    static String tobiiFindEyeTrackerStr=String.join("\n", "Tobii.findEyeTracker();"
                                                    );

    static String tobiiStartStr= String.join("\n", "Tobii.start();"
                                                 );
    
    static String tobiiStopStr= String.join("\n", "Tobii.stop();"
                                                );
    
    /**
     * Track-status template: X and Y of 0.5 with CENTER alignment centre the control, and width
     * 0.3 with height 0.7 size it; the setKeyboard line is inserted as a commented-out line.
     */
    static String tobiiTrackStatusStr=String.join("\n", "//setKeyboard(\"{ANY}\")"
                                                      , "TobiiTrackStatusControl tobiiTrackStatusControl= new TobiiTrackStatusControl(\"trackStatus1\");"
                                                      , "tobiiTrackStatusControl.setX(0.5);"
                                                      , "tobiiTrackStatusControl.setY(0.5);"
                                                      , "tobiiTrackStatusControl.setWidth(0.3);"
                                                      , "tobiiTrackStatusControl.setHeight(0.7);"               
                                                      , "tobiiTrackStatusControl.setXAlign(XAlign.CENTER);"
                                                      , "tobiiTrackStatusControl.setYAlign(YAlign.CENTER);"                        
                                                      , "this.addControl(tobiiTrackStatusControl);"
                                                      );
    
    /**
     * Minimal calibration snippet that only creates the control and adds it to the page, with none
     * of the placement calls the track-status and fixation templates carry.
     */
    static String tobiiCalibrateStr=String.join("\n", "TobiiCalibrateControl tobiiCalibrateControl= new TobiiCalibrateControl(\"calibrate1\");"
                                                    , "this.addControl(tobiiCalibrateControl);"
                                                   );
        
    /**
     * In this class the template reaches the editor only through createInstanceName in the
     * fixation listener. The frame count scales with the sample rate: 60 frames at 120 Hz is 0.5
     * s, so the same 0.5 s at 60 Hz would need 30.
     */
    static String tobiiFixationStr=String.join("\n", "TobiiFixationControl <>= new TobiiFixationControl(\"<>\");"
                                                   , "<>.setText(\"+\");"
                                                   , "<>.setX(0.5);"
                                                   , "<>.setY(0.5);"
                                                   , "<>.setWidth(0.1);  //set width for AOI area"
                                                   , "<>.setHeight(0.1); //set height for AOI area"
                                                   , "<>.setXAlign(XAlign.CENTER);"
                                                   , "<>.setYAlign(YAlign.CENTER);"

                                                   , "<>.setFont(this.globals.font1, Font.PLAIN, 48); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
                                                   , "<>.setForeColor(Color.BLACK);"
                                                   
                                                   , "<>.setFixationFrames(60); //set maximum frames to count. For 120 Hz set 60 for 500 ms."
                                                   , "<>.setPenalizeNonLooks(true); //true: incr. for correct AOI and decr. for non-looks, false: only incr. for correct AOI"
                                                   
                                                   , "<>.setBorderColor(Color.BLACK);"
                                                   , "<>.setBorderWidth(3);"
                                                   , "<>.setBorderColorActive(Color.GREEN); //when this is set, border will turn green when there is valid AOI."
                                                   
                                                   , "this.addControl(<>);"
                                                   );
    
    static String tobiiSaveStr = String.join("\n", "//Globals.TobiiUserData ud= this.globals.new TobiiUserData();"
                                                 , "ArrayList<TobiiResearchGazeData> gdc= GazeDataCallback.getGazeDataBuffer();"
                                                 , ""
                                                 , "this.globals.ud.subject= UserData.getItem(\"subject\");"
                                                 , "for (TobiiResearchGazeData gazeData : gdc)"
                                                 , "{"
                                                 , "     if (gazeData.line >= 100)"
                                                 , "\t  this.globals.ud.status= \"SoundPlaying\";"
                                                 , "     else this.globals.ud.status= \"Idle\";"
                                                 , ""
                                                 , "     if (gazeData.timeStamp >= this.getPage(\"show1\").onset)"
                                                 , "     {"
                                                 , "\t   this.globals.ud.status= \"Show1\";"
                                                 , "     }"
                                                 , "     //((SoundControl)this.getPage(\"show1\").getControl(\"sound1\")).getOnset()"
                                                 , "     TobiiData.write(gazeData, this.globals.ud.getFields());"
                                                 , "}"
                                                 );

    /**
     * Test and Replay templates share the file name screenShot.png: this one draws a rectangle and
     * calls setScreenShot, the replay one loads that picture as the background for the samples.
     */
    static String tobiiTestStr = String.join("\n", "//page showRectangle: this.setKeyboard(\"{ANY}\");"
                                                 , "//because setScreenShot is called, the page will be save as a picture \"screenShot.png\"."
                                                 , "GraphicsControl rect= new GraphicsControl(\"rect\");"
                                                 , "rect.drawRectangle(100, 100, 500, 500, Color.BLACK, 5, Color.BLUE);"
                                                 , "this.addControl(rect);"
                                                 , "graphics.setScreenShot();"            
                                                 );

    /**
     * Replay template: a full-size unscaled picture plus a <Frame> block whose frame-count check
     * of 1 runs replay once, on the first frame, not on every frame. With a replay factor of 2, a
     * recording of 1200 samples plays back over 600 refreshes.
     */
    static String tobiiReplayStr = String.join("\n", "//page showScreenShot: this.setKeyboard(\"{ANY}\");"
                                                   , "//the saved screenshot will be shown with the eyetracking samples as overlay."
                                                   , "PictureControl pic= new PictureControl(\"pic1\");"
                                                   , "pic.setX(0.5);"
                                                   , "pic.setY(0.5);"
                                                   , "pic.setWidth(1);"
                                                   , "pic.setHeight(1);"
                                                   , "pic.setScale(PictureControl.Scale.NONE);"
                                                   , "pic.setPicture(\"screenShot.png\");"
                                                   , "this.addControl(pic);"
                                                   , ""
                                                   , "<Frame>"
                                                   , "  if (this.getFrameCount()== 1)"
                                                   , "  {"
                                                   , "       //Tobii.replay();"
                                                   , "\t//Tobii.replay(1, Color.RED, 1, Color.BLACK); //Radius, BackColor, LineWidth, LineColor"
                                                   , "\tTobii.replay(1, Color.RED, 1, Color.BLACK, 2); //Radius, BackColor, LineWidth, LineColor, ReplayFactor (=2 -> 2 gazedata samples per refresh interval)"
                                                   , "  }"
                                                   , "</Frame>" 
                                                   );
    
    /**
     * Close template shuts the tracker down with cleanup before closing the data file that the
     * globals template opens.
     */
    static String tobiiCloseStr = String.join("\n", "Tobii.cleanup();"
                                                  , "TobiiData.closeFile();" 
                                                  );

    /**
     * Reads the selected lines, builds two matching argument lists from them, and inserts
     * generated getFields and getHeaders methods after the selection. It is static and takes its
     * editor as a parameter, so it uses none of the instance fields. Any exception, including a
     * missing selection, ends in one plain message dialog with nothing inserted.
     */
    static void createEyeTrackingHeaders(RSyntaxTextArea textArea)
    {
        try
        {
            // getSelectedText returns null when nothing is selected, which the check below turns
            // into the error dialog.
            String selText= textArea.getSelectedText();
            // One character past the selection end, so a selection that stops just before a line
            // break gets the methods after that break; for example, a selection ending at offset
            // 40 inserts at 41.
            int insertAfter= textArea.getSelectionEnd()+1;

            // Thrown only to reach the catch, whose dialog shows this message; selected text of
            // length zero falls through the else branch and produces no output.
            if (selText == null) throw new Exception("CreateEyeTrackingHeader:\nPlease select code.");
            else if (selText.length() > 0)
            {
                // Each selected line is expected to hold one declaration, such as "int line;".
                String [] selAr= selText.split("\n");
                
                String item;
                String [] items;
                // Both lists grow together, one entry per usable line and in selection order, so
                // the value in column i of getFields always belongs to header i.
                String fields= "";
                String headers= "";
                
                for (int i=0;i<selAr.length;i++)
                {
                    // Trimming drops indentation and every semicolon is removed, so "   int line;"
                    // becomes "int line".
                    item= selAr[i].trim().replace(";", ""); //remove ;
                    // Split on single spaces: items[0] is taken as the type and items[1] as the
                    // name, and any further tokens are ignored.
                    items= item.split(" ");
                    
                    // Lines with fewer than two tokens, such as blank lines or lone braces, add
                    // nothing to either list.
                    if (items.length >1)
                    {
                        // String values are used as they are and other types are converted:
                        // "String subject" yields the field "subject", while "int line" yields
                        // "String.valueOf(line)".
                        if (items[0].equals("String")) 
                        {
                            item= items[1];
                        }
                        else
                        {
                            item= "String.valueOf(" + items[1] + ")";
                        }
                        // Both lists use the same ten-space indent, and the header is the variable
                        // name in quotes, so "int line" adds the header "line".
                        fields+= ("          " + item);
                        headers+= ("          \"" + items[1] + "\"");
                        
                        // A separator follows every entry except one coming from the last selected
                        // line.
                        if (i!=selAr.length -1)
                        {
                            fields+= ",\n";
                            headers+= ",\n";
                        }
                    }
                }
                // The generated text mirrors the hand-written methods in the globals template:
                // getFields joins values with tabs and the static getHeaders joins names with
                // tabs, so the header row and each data row line up column by column. The empty
                // first and last elements put blank lines around the inserted methods.
                String funcStr= String.join("\n", ""
                                                , "       String getFields()"
                                                , "       {"
                                                , "\t\treturn String.join(\"\\t\","
                                                , fields
                                                , "\t\t     );"
                                                , "       }" 
                                                , ""
                                                , "       static String getHeaders()"
                                                , "       {"
                                                , "\t\treturn String.join(\"\\t\","
                                                , headers
                                                , "\t\t     );"
                                                , "       }"
                                                , ""
                                                );
                // JTextArea.insert throws IllegalArgumentException for a position past the end of
                // the document, and the catch reports that like any other error.
                textArea.insert(funcStr, insertAfter );
            }
        }
        catch(Exception ex) { JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error: createEyeTrackingHeader\n", JOptionPane.PLAIN_MESSAGE); }
    }
    
    /**
     * Globals template: a user-data class whose getFields and getHeaders define the output
     * columns, plus a <GlobalsCode> block that enables tracking, creates the tracker with averaged
     * eyes, creates the data writer from getHeaders, opens a .gazedata file named from the subject
     * and the date-time, and then finds a tracker. Header order must match field order;
     * regenerating both methods with createEyeTrackingHeaders keeps them in step.
     */
    static String globalsTobiiStr= String.join("\n", "GazeDataCallback gdc;"
                                                   , "TobiiUserData ud= new TobiiUserData();"
                                                   , ""
                                                   , "public class TobiiUserData"
                                                   , "{"
                                                   , "       String subject;"
                                                   , "       String status;"
                                                   , ""
                                                   , "       //fields and headers can be autogenerated! Select properties, via contextmenu: eyetracking->Create headers."
                                                   , "       //old getFields() and getHeaders() can be deleted afterwards."
                                                   , "       String getFields()"
                                                   , "       {"
                                                   , "          return String.join(\"\\t\","
                                                   , "          subject,"
                                                   , "          status"
                                                   , "               );"
                                                   , "       }"
                                                   , ""
                                                   , "       static String getHeaders()"
                                                   , "       {"
                                                   , "           return String.join(\"\\t\","
                                                   , "           \"Subject\","
                                                   , "           \"Status\""
                                                   , "                );"
                                                   , "       }"
                                                   , "}"
                                                   , ""
                                                   , "<GlobalsCode>"
                                                   , "       Tobii.setEnabled(true);"
                                                   , "       //Tobii.setEnabled(false);"
                                                   , ""
                                                   , "\tnew Tobii(graphics, EyesToTrackType.AVERAGE); //LEFTONLY, RIGHTONLY, AVERAGE"
                                                   , "\tnew TobiiData(TobiiUserData.getHeaders(), UsePupil.NO);"
                                                   , "\tTobiiData.openFile(UserData.getItem(\"subject\") + \"_\" + Tools.getDateTime() + \".gazedata\");"

                                                   , "\t//String tobiiEyeTrackerAddress= \"tet-tcp://169.254.84.241\";"
                                                   , "\t//long eyeTracker= tobii.getEyetracker(tobiiEyeTrackerAddress);"
                                                   , "\t//long[] eyeTrackers= Tobii.findAllEyeTrackers();"
                                                   , "\t//Tobii.setEyeTracker(eyeTrackers[0]);"
                                                   , "\tTobii.findEyeTracker();"
                                                   , "</GlobalsCode>"
                                                   );
    
    /**
     * Listing of bare method signatures, one per line and without bodies, so the inserted text
     * shows the available calls but is not compilable code on its own.
     */
    static String tobiiAPIStr=String.join("\n", "public static void replay() throws Exception"
                                              , "public static void replay(int radius, Color backColor, int lineWidth, Color lineColor, int replayFactor) throws Exception"
                                              , "public static void replay(int radius, Color backColor, int lineWidth, Color lineColor) throws Exception"
                                              
                                              , "public static void setEyesToTrack(EyesToTrackType eyesToTrackType)"
                                              , "public static void findEyeTracker() throws Exception"

                                              , "public static void applyCalibrationData(TobiiResearchCalibrationData calibrationData) throws Exception"
                                              , "public static void retrieveCalibrationData(TobiiResearchCalibrationData calibrationData) throws Exception"

                                              , "public static void startCalibration() throws Exception"
                                              , "public static void endCalibration() throws Exception"
                                              , "public static boolean calibrationCollectData(float x, float y) throws Exception"
                                              , "public static void calibrationDiscardData(float x, float y) throws Exception"
                                              , "public static TobiiResearchCalibrationResult calibrationComputeAndApply() throws Exception"
                                              , "public static void freeCalibrationResult() throws Exception"
                                              
                                              , "public static String[] getAllEyeTrackingModes(long eyetracker) throws Exception"                                                
                                              , "public static String getEyeTrackingMode(long eyetracker) throws Exception"                                                
                                              , "public static void setEyeTrackingMode(long eyetracker, String eyeTrackingMode) throws Exception"                                                
                                              
                                              , "public static void subscribeToGazeData(long eyetracker, IGazeDataCallback callback) throws Exception"
                                              , "public static void start() throws Exception //clear databuffer before start"
                                              , "public static void start(boolean clear) throws Exception"
                                              , "public static void unsubscribeFromGazeData(long eyetracker) throws Exception"
                                              , "public static void stop() throws Exception"
                                              , "public static void cleanup() throws Exception"
                                              , "public static void freeString(String s)"
                                              , "public static String getAddress(long eyetracker) throws Exception"
                                              , "public static String getSerialNumber(long eyetracker) throws Exception  "
                                              , "public static String getDeviceName(long eyetracker) throws Exception"
                                              , "public static String getModel(long eyetracker) throws Exception"
                                              , "public static String getFirmwareVersion(long eyetracker) throws Exception"
                                              , "public static String getRuntimeVersion(long eyetracker) throws Exception"
                                              , "public static String getCapabilities(long eyetracker) throws Exception"
                                              , "public static TobiiResearchSDKVersion getSDKVersion() throws Exception"
                                              , "public static long getSystemTimeStamp() throws Exception"
                                              , "public static long[] findAllEyeTrackers() throws Exception"
                                              , "public static void setEyeTracker(long eyeTracker)"
                                              , "public static void freeEyetrackers() throws Exception"
                                              );
    //endregion eyetracking     
}
