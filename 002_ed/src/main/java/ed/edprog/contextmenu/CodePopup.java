/*
 * Fills a shared popup menu with code-snippet entries for the editor, and each item's listener
 * inserts a static string at the RSyntaxTextArea caret when clicked. addCodeMenu first calls back
 * into the owning CustomPopup and then appends the top-level snippet items. Next comes a library
 * lookup menu obtained from CustomPopup, set between two separators. Last is an Eyetracker submenu
 * whose items insert strings held by EyeTrackerPopup.
 */
package ed.edprog.contextmenu;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class CodePopup {
    /**
     * Editor that receives every inserted snippet; all listeners read its caret position only when
     * they fire.
     */
    RSyntaxTextArea textArea;
    /**
     * Owning menu builder, called here for addCompileMenu and for addLibLookupMenu.
     */
    CustomPopup cp;
    Hashtable<String, String> dictPopup;
    /**
     * Menu that receives every item; it is appended to and never cleared here, so calling
     * addCodeMenu twice adds all items twice.
     */
    JPopupMenu popup;

    /**
     * Stores the collaborators as given; nothing is added to the popup until addCodeMenu runs.
     */
    public CodePopup(CustomPopup cpLoc, RSyntaxTextArea textAreaLoc, Hashtable<String, String> dictPopupLoc,
            JPopupMenu popupLoc) {
        cp = cpLoc;
        textArea = textAreaLoc;
        dictPopup = dictPopupLoc;
        popup = popupLoc;
    }

    /**
     * Items appear in the order they are added, so the statement order below is the visible menu
     * order; the inner block only scopes the local variables.
     */
    public void addCodeMenu() {
        {
            // Called before any item here is added, so whatever it places in the popup comes ahead
            // of these entries.
            cp.addCompileMenu();

            JMenuItem mnCodeJumps = new JMenuItem("Jump menu");
            mnCodeJumps.addActionListener(ev -> textArea.insert(PagePopup.codeJumpsStr, textArea.getCaretPosition()));
            popup.add(mnCodeJumps);

            JMenuItem mnCodePicsBySubject = new JMenuItem("Picture coordinates by subject");
            mnCodePicsBySubject
                    .addActionListener(ev -> textArea.insert(PagePopup.codePicBySubjectStr, textArea.getCaretPosition()));
            popup.add(mnCodePicsBySubject);

            JMenuItem mnPause = new JMenuItem("Pause - <ED/JS>");
            mnPause.addActionListener(ev -> textArea.insert(PagePopup.pause_EDJS_Str, textArea.getCaretPosition()));
            popup.add(mnPause);

            JMenuItem mnSetPageDisplayDuration = new JMenuItem("Control timing without page - <ED>");
            // Uses graphicsInCode from this class rather than a PagePopup string; being static, it
            // is initialised when the class loads, before any listener can fire.
            mnSetPageDisplayDuration
                    .addActionListener(ev -> textArea.insert(graphicsInCode, textArea.getCaretPosition()));
            popup.add(mnSetPageDisplayDuration);

            popup.addSeparator();
            // The separators on either side set the returned lookup menu apart from the snippet
            // items above and the eyetracker submenu below.
            popup.add(cp.addLibLookupMenu());
            popup.addSeparator();

            // Tobii menu
            JMenu mnTobii = new JMenu("Eyetracker");
            // functions
            // TimeStamp
            JMenuItem mnitemSystemTimeTobii = new JMenuItem("Get systemtime stamp");
            // Submenu items follow the same pattern as the top-level ones but go into mnTobii,
            // which is attached to the popup only after all of them are added.
            mnitemSystemTimeTobii.addActionListener(
                    ev -> textArea.insert(EyeTrackerPopup.tobiiGetSystemTimeStampStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemSystemTimeTobii);
            // findEyeTracker
            JMenuItem mnitemFindEyeTrackerTobii = new JMenuItem("Find eyetracker");
            mnitemFindEyeTrackerTobii.addActionListener(
                    ev -> textArea.insert(EyeTrackerPopup.tobiiFindEyeTrackerStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemFindEyeTrackerTobii);
            // start
            JMenuItem mnitemStartTobii = new JMenuItem("Start");
            mnitemStartTobii
                    .addActionListener(ev -> textArea.insert(EyeTrackerPopup.tobiiStartStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemStartTobii);
            // stop
            JMenuItem mnitemStopTobii = new JMenuItem("Stop");
            mnitemStopTobii
                    .addActionListener(ev -> textArea.insert(EyeTrackerPopup.tobiiStopStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemStopTobii);
            // test
            JMenuItem mnitemTestTobii = new JMenuItem("Test - draw square");
            mnitemTestTobii
                    .addActionListener(ev -> textArea.insert(EyeTrackerPopup.tobiiTestStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemTestTobii);
            // replay
            JMenuItem mnitemReplayTobii = new JMenuItem("Replay");
            mnitemReplayTobii.addActionListener(
                    ev -> textArea.insert(EyeTrackerPopup.tobiiReplayStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemReplayTobii);
            // save
            JMenuItem mnitemSaveTobii = new JMenuItem("Save");
            mnitemSaveTobii
                    .addActionListener(ev -> textArea.insert(EyeTrackerPopup.tobiiSaveStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemSaveTobii);
            // close
            JMenuItem mnitemCloseTobii = new JMenuItem("Close");
            mnitemCloseTobii
                    .addActionListener(ev -> textArea.insert(EyeTrackerPopup.tobiiCloseStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemCloseTobii);
            // track status
            JMenuItem mnitemTrackStatusTobii = new JMenuItem("Track status");
            mnitemTrackStatusTobii.addActionListener(
                    ev -> textArea.insert(EyeTrackerPopup.tobiiTrackStatusStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemTrackStatusTobii);
            // calibrate
            JMenuItem mnitemCalibrateTobii = new JMenuItem("Calibrate");
            mnitemCalibrateTobii.addActionListener(
                    ev -> textArea.insert(EyeTrackerPopup.tobiiCalibrateStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemCalibrateTobii);
            // API
            JMenuItem mnitemAPITobii = new JMenuItem("API - all functions");
            mnitemAPITobii
                    .addActionListener(ev -> textArea.insert(EyeTrackerPopup.tobiiAPIStr, textArea.getCaretPosition()));
            mnTobii.add(mnitemAPITobii);

            // Attached last, so the eyetracker submenu is the final entry this method adds.
            popup.add(mnTobii);
        }
    }

    /**
     * String.join puts a newline between parts, so each empty part yields a blank line and the
     * trailing empty part ends the text with a newline; for example, joining "a" and "" gives "a"
     * followed by a newline. The snippet builds a TextControl and draws it between beginFrame and
     * endFrame. It records fixation.start and fixation.onset around swapBuffers, waits via
     * Timing.sleep(500), then records fixation.offset.
     */
    static String graphicsInCode = String.join("\n",
            "TextControl text1= new TextControl(\"text1\");",
            "text1.setText();",
            "text1.setX(0.5);",
            "text1.setY(0.5);",
            "text1.setWidth(0.5);",
            "text1.setHeight(0.5);",
            "text1.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT",
            "text1.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM",
            "text1.setFont(this.globals.font1, Font.PLAIN, 48); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab",
            "text1.setForeColor(Color.BLACK);",
            "//text1.setBackColor(Color.WHITE);",
            "text1.setHorizAlign(TextControl.HorizAlign.CENTER); //LEFT, CENTER, RIGHT",
            "text1.setVertAlign(TextControl.VertAlign.CENTER); //TOP, CENTER, BOTTOM",
            "text1.setBorderWidth(0);",
            "text1.setBorderColor(Color.BLACK);",
            "text1.setDrawBackColorNarrow(false);",
            "text1.setBackColorMarginHorizVert(0, 0);",
            "text1.setValidClick(false);",
            "",
            "text1.parseVariables(this.getParent());",
            "text1.init(false);",
            "",
            "this.getGraphics().clearFrame(Color.GRAY);", 
            "this.getGraphics().beginFrame();",
            "   text1.getGraphicUpdatedControl();",
            "this.getGraphics().endFrame();", 
            "this.setCurTrialItem(\"fixation.start\", Timing.getTimeStampAsString());",            
            "this.getGraphics().swapBuffers();",
            "this.setCurTrialItem(\"fixation.onset\", Timing.getTimeStampAsString());",
            "",
            "Timing.sleep(500);",
            "",
            "this.setCurTrialItem(\"fixation.offset\", Timing.getTimeStampAsString());",
            "");
 
}
