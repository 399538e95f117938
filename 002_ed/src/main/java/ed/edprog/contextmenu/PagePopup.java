/*
 * Builds the right-click menu of a page code editor. Each menu item inserts a code template at the
 * caret of the shared RSyntaxTextArea, and most items also record their menu path and template in
 * a shared Hashtable. The templates are static strings joined with "\n". Those that declare a
 * named control go through CustomPopup.createInstanceName with a ControlType before insertion; the
 * others are inserted verbatim. addPageMenu asks CustomPopup for its compile entries first, then
 * passes the same four references to the graphics-container, event-box and eye-tracker builders,
 * so their menus land in the same popup and table. Two extra actions, renameBlock and
 * toStringBlock, rewrite the current selection in place instead of inserting text.
 */
package ed.edprog.contextmenu;

import cyvavo.engine.controls.BaseControl.ControlType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Keeps no state beyond the four references it is given. Every listener made in addPageMenu reads
 * textArea and cp through these fields at click time, so reassigning a field after the menu is
 * built changes what later clicks act on.
 */
public class PagePopup
{
    /**
     * Editor that receives every insertion. Its caret decides where a template goes, and its
     * selection is the text that Rename and ToString rewrite.
     */
    RSyntaxTextArea textArea;
    /**
     * Supplies the compile and library-lookup menus, plus createInstanceName, whose return value
     * is the text actually inserted for templates that declare a control.
     */
    CustomPopup cp;
    /**
     * Maps a menu path such as "Text->Text" to the raw template, before createInstanceName has
     * touched it. The sibling popup builders write into the same table. A Hashtable keeps one
     * value per key, so a later put with an existing key replaces the earlier value.
     */
    Hashtable<String,String> dictPopup;
    /**
     * Menu being filled. Entries appear in the order they are added, so the order of the blocks in
     * addPageMenu is the order the user sees.
     */
    JPopupMenu popup;
    
    /**
     * Stores the caller's references as they are. addPageMenu later fills the given table and
     * popup in place, so the caller sees the additions through its own objects.
     */
    public PagePopup(CustomPopup customPopup, RSyntaxTextArea textArea, Hashtable<String,String> dictPopup, JPopupMenu popup)
    {
        this.cp= customPopup;
        this.textArea = textArea;
        this.dictPopup= dictPopup;
        this.popup= popup;
    }

    /**
     * Fills the popup in one pass. Nothing here removes existing entries, so calling it twice on
     * the same popup adds every item again. Most items follow one pattern: create the JMenuItem,
     * attach a listener that inserts at the current caret, add it to its submenu, record it in
     * dictPopup, and finally add the submenu to the popup.
     */
    void addPageMenu()
    {
        // Runs before anything else is added, so whatever addCompileMenu puts into the shared
        // popup sits above the Text submenu.
        cp.addCompileMenu();
		// Submenu for text controls. Each of its items is recorded under a "Text->" key.
		JMenu textMenu = new JMenu("Text"); 
				JMenuItem textMenuItem=new JMenuItem("Text");
				// The listener body runs only when the item is clicked, so getCaretPosition reads
				// the caret at that moment, not where it was when the menu was built.
				textMenuItem.addActionListener(new ActionListener()  
				{
					// createInstanceName receives the raw template and the control type. Its
					// return value, not textCreateStr itself, is what gets inserted.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(textCreateStr, ControlType.TEXT), textArea.getCaretPosition());}});
				textMenu.add(textMenuItem);
				// The table receives the template before createInstanceName has processed it, so
				// the stored text still contains the <> markers.
				this.dictPopup.put("Text->Text", textCreateStr);

				// Inserts the two-sided label template. It goes through createInstanceName with
				// ControlType.TEXT, the same type as the plain text item.
				JMenuItem textMenuItem2=new JMenuItem("Left/Right Text for rating");
				textMenuItem2.addActionListener(new ActionListener()  
				{
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(textLeftRightStr, ControlType.TEXT), textArea.getCaretPosition());}});
				textMenu.add(textMenuItem2);
				this.dictPopup.put("Text->Left/Right Text for rating", textLeftRightStr);
				
				// Text input template. It also brings a buttonSubmit and a Frame block, so one
				// click inserts three related pieces.
				JMenuItem textMenuItem3=new JMenuItem("TextInput");
				textMenuItem3.addActionListener(new ActionListener()  
				{
					// Uses ControlType.TEXTINPUT rather than TEXT, so createInstanceName can tell
					// this control kind apart from plain text.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(textInputCreateStr, ControlType.TEXTINPUT), textArea.getCaretPosition());}});
				textMenu.add(textMenuItem3);
				this.dictPopup.put("Text->TextInput", textInputCreateStr);
				
				this.popup.add(textMenu); 
				
				
				// Submenu for picture templates. Every item here uses ControlType.PICTURE.
				JMenu pictureMenu = new JMenu("Picture"); 
				JMenuItem pictureNormalMenu=new JMenuItem("Picture");
				pictureNormalMenu.addActionListener(new ActionListener()  
				{
					// Single-picture case: called without the extra count argument that the other
					// picture items pass.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(pictureCreateStr, ControlType.PICTURE), textArea.getCaretPosition());}});
				pictureMenu.add(pictureNormalMenu); 
				this.dictPopup.put("Picture->Picture", pictureCreateStr);

				// The "Pics 2" items use the numbered markers <1> and <2> instead of <>, because
				// their templates declare two controls.
				JMenuItem pic2Menu=new JMenuItem("Pics 2");
				pic2Menu.addActionListener(new ActionListener()  
				{
					// The trailing 2 is passed for each two-picture template. How
					// createInstanceName uses it is up to that method; this class only forwards
					// it.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(picture2Str, ControlType.PICTURE, 2), textArea.getCaretPosition());}});
				pictureMenu.add(pic2Menu); 
				this.dictPopup.put("Picture->Pics 2", picture2Str);
				
				// Positions the two pictures by subject number inside the page itself, using
				// page-level x1 and x2 fields.
				JMenuItem subjectPositionMenu=new JMenuItem("Pics 2 - position by subject number");
				subjectPositionMenu.addActionListener(new ActionListener()  
				{
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(picturePosBySubjectStr, ControlType.PICTURE, 2), textArea.getCaretPosition());}});
				pictureMenu.add(subjectPositionMenu); 
				this.dictPopup.put("Picture->Pics 2 - position by subject number", picturePosBySubjectStr);

				// Variant whose x positions come from this.globals.x1 and this.globals.x2, which a
				// code page has to fill before this page is built.
				JMenuItem subjectCodePositionMenu=new JMenuItem("Pics 2 - position (code page) by subject number");
				subjectCodePositionMenu.addActionListener(new ActionListener()  
				{
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(picturePosCodeBySubjectStr, ControlType.PICTURE, 2), textArea.getCaretPosition());}});
				pictureMenu.add(subjectCodePositionMenu); 
				this.dictPopup.put("Pics 2 - position (code page) by subject number", picturePosCodeBySubjectStr);
				
				// Matrix layout of pictures. It is passed with the same type and count as the Pics
				// 2 items.
				JMenuItem matrixMenu=new JMenuItem("Matrix");
				matrixMenu.addActionListener(new ActionListener()  
				{
					// Goes through createInstanceName even though the matrix template names its
					// pictures itself ("picture" + index), so any renaming affects only the
					// markers that are present.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(matrixStr, ControlType.PICTURE, 2), textArea.getCaretPosition());}});
				pictureMenu.add(matrixMenu); 
				this.dictPopup.put("Picture->Matrix", matrixStr);
				
				this.popup.add(pictureMenu); 


				// Button submenu. Only the first two items declare controls; the other three
				// insert page code that refers to buttons by fixed names.
				JMenu buttonMenu = new JMenu("Button"); 
				JMenuItem buttonControlMenu=new JMenuItem("Button");
				buttonControlMenu.addActionListener(new ActionListener()  
				{
					// The plain button template is named through createInstanceName with
					// ControlType.BUTTON.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(buttonCreateStr, ControlType.BUTTON), textArea.getCaretPosition());}});
				buttonMenu.add(buttonControlMenu); 
				this.dictPopup.put("Button->Button", buttonCreateStr);

				JMenuItem jmpButtonCreateMenu=new JMenuItem("Navigation Buttons");
				jmpButtonCreateMenu.addActionListener(new ActionListener()  
				{
					// The navigation template declares buttonLeft and buttonRight under fixed
					// names. Those names are what the two Finish templates below compare against.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(jumpButtonCreateStr, ControlType.BUTTON), textArea.getCaretPosition());}});
				buttonMenu.add(jmpButtonCreateMenu); 
				this.dictPopup.put("Button->Navigation Buttons", jumpButtonCreateStr);
								
				JMenuItem jmpButtonEnableMenu=new JMenuItem("Navigation Button enable - Frame");
				jmpButtonEnableMenu.addActionListener(new ActionListener()  
				{
					// Inserted verbatim, with no naming step. The template refers to
					// this.buttonSubmit, a name created by the TextInput, DropDown, Slider and
					// Rating templates, so it only compiles on a page that has one of them.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(buttonEnableStr, textArea.getCaretPosition());}});
				buttonMenu.add(jmpButtonEnableMenu); 
				this.dictPopup.put("Button->Navigation Button enable - Frame", buttonEnableStr);

				JMenuItem jmpButtonControlMenu=new JMenuItem("Navigation Button - Finish");
				jmpButtonControlMenu.addActionListener(new ActionListener()  
				{
					// Verbatim Finish block that tests for a control named "buttonLeft", as
					// created by the Navigation Buttons item.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(jumpButtonStr, textArea.getCaretPosition());}});
				buttonMenu.add(jmpButtonControlMenu); 
				this.dictPopup.put("Button->Navigation Button - Finish", jumpButtonStr);
								
				JMenuItem jmpButtonPrevTrialControlMenu=new JMenuItem("Navigation Button Previous trial - Finish");
				jmpButtonPrevTrialControlMenu.addActionListener(new ActionListener()  
				{
					// Verbatim Finish block for the first page of a trial. It reads the trial
					// index to choose between going to the previous trial and leaving the list.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(jumpButtonPrevTrialStr, textArea.getCaretPosition());}});
				buttonMenu.add(jmpButtonPrevTrialControlMenu); 
				this.dictPopup.put("Button->Navigation Button Previous trial - Finish", jumpButtonPrevTrialStr);
				
				this.popup.add(buttonMenu); 
				
				
				// Sound submenu: one playable sound control, and a tester page made of a sound, a
				// picture and a button.
				JMenu soundMenu = new JMenu("Sound"); 
				JMenuItem soundCreateMenu=new JMenuItem("Sound");
				soundCreateMenu.addActionListener(new ActionListener()  
				{
					// The sound control is named through createInstanceName with
					// ControlType.SOUND.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(soundCreateStr, ControlType.SOUND), textArea.getCaretPosition());}});
				soundMenu.add(soundCreateMenu); 
				// Recorded under the single key "Sound" rather than "Sound->Sound".
				this.dictPopup.put("Sound", soundCreateStr);
				
				JMenuItem soundTesterMenu=new JMenuItem("Sound tester");
				soundTesterMenu.addActionListener(new ActionListener()  
				{
					// The tester template is inserted verbatim because its controls have fixed
					// names (soundTest, pictureSpk, button1), and its Finish block refers to those
					// names.
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(soundTesterStr, textArea.getCaretPosition());}});
				soundMenu.add(soundTesterMenu); 
				// Same key and same value as the put above, so the table is unchanged and the
				// tester template has no entry of its own.
				this.dictPopup.put("Sound", soundCreateStr);
				
				this.popup.add(soundMenu);
				
				// Video is a top-level item, not a submenu, so it is added straight to the popup.
				JMenuItem videoMenu=new JMenuItem("Video");
				videoMenu.addActionListener(new ActionListener()  
				{
					public void actionPerformed(ActionEvent e)
					{ textArea.insert(cp.createInstanceName(videoCreateStr, ControlType.VIDEO), textArea.getCaretPosition());}});
					// Added to the popup before the table entry is written. Both steps happen
					// inside addPageMenu, so the order has no effect on a click.
					this.popup.add(videoMenu); 
				this.dictPopup.put("Video", videoCreateStr);

				// Two MultiSelection items that differ only in their colour scheme. Both use
				// ControlType.MULTI_SELECTION.
				JMenu multiSelectionMenu = new JMenu("MultiSelection");

				JMenuItem multiSelectionControlWhiteMenu=new JMenuItem("MultiSelection - White style");
				multiSelectionControlWhiteMenu.addActionListener(new ActionListener()  
				{
						// White variant. The template assigns to <> without a type, so the
						// inserted text relies on the marker being replaced by a name the page
						// already declares or accepts.
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(multiSelectionWhiteStr, ControlType.MULTI_SELECTION), textArea.getCaretPosition());}});
					multiSelectionMenu.add(multiSelectionControlWhiteMenu); 
				// Both MultiSelection items use this key. After the second put the table holds the
				// blue template, not this white one.
				this.dictPopup.put("MultiSelection->MultiSelection", multiSelectionWhiteStr);

				JMenuItem multiSelectionControlBlueMenu=new JMenuItem("MultiSelection - Blue style");
				multiSelectionControlBlueMenu.addActionListener(new ActionListener()  
				{
						// Blue variant. Its template also carries a header comment that lists the
						// expected list columns.
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(multiSelectionBlueStr, ControlType.MULTI_SELECTION), textArea.getCaretPosition());}});
					multiSelectionMenu.add(multiSelectionControlBlueMenu); 
				this.dictPopup.put("MultiSelection->MultiSelection", multiSelectionBlueStr);
				
				this.popup.add(multiSelectionMenu); 

				// Single selection control. Its template switches between checkbox and radio
				// behaviour at run time from the trial item "Type".
				JMenu selectionMenu = new JMenu("Selection"); 
				JMenuItem selectionControlMenu=new JMenuItem("Selection");
				selectionControlMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(selectionStr, ControlType.SELECTION), textArea.getCaretPosition());}});
					selectionMenu.add(selectionControlMenu); 
				this.dictPopup.put("Selection->Selection", selectionStr);
				
				this.popup.add(selectionMenu); 

				// Dropdown template, which also adds a buttonSubmit that is enabled once an entry
				// is chosen.
				JMenu dropDownMenu = new JMenu("DropDown"); 
				JMenuItem dropDownControlMenu=new JMenuItem("DropDown");
				dropDownControlMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(dropDownListStr, ControlType.DROPDOWN), textArea.getCaretPosition());}});
					dropDownMenu.add(dropDownControlMenu); 
				this.dictPopup.put("DropwDown->DropDown", dropDownListStr);
				
				this.popup.add(dropDownMenu); 

				// Rating template, with a seven-point scale and a submit button enabled after any
				// click.
				JMenu ratingMenu = new JMenu("Rating"); 
				JMenuItem ratingControlMenu=new JMenuItem("Rating");
				ratingControlMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(ratingStr, ControlType.RATING), textArea.getCaretPosition());}});
					ratingMenu.add(ratingControlMenu); 
				this.dictPopup.put("Rating->Rating", ratingStr);

				this.popup.add(ratingMenu); 

				// Slider template. Its Finish block keeps the page open until the slider reports a
				// valid selection.
				JMenu sliderMenu = new JMenu("Slider"); 
				JMenuItem sliderControlMenu=new JMenuItem("Slider");
				sliderControlMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(sliderStr, ControlType.SLIDER), textArea.getCaretPosition());}});
					sliderMenu.add(sliderControlMenu); 
				this.dictPopup.put("Sider->Slider", sliderStr);

				this.popup.add(sliderMenu); 

				// Progress bar template, which reads the trial count and index when the page runs.
				JMenu progressMenu = new JMenu("Progress"); 
				JMenuItem progressControlMenu=new JMenuItem("Progress");
				progressControlMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(progressInit_Str, ControlType.PROGRESS), textArea.getCaretPosition());}});
					progressMenu.add(progressControlMenu); 
				this.dictPopup.put("Progress->Progress", progressInit_Str);

				this.popup.add(progressMenu); 
				
				// Record submenu. Its items use ControlType.RECORD, except the two VU meter items,
				// which use VU_METER.
				JMenu recordMenu = new JMenu("Record"); 
				JMenuItem recordCreateMenu=new JMenuItem("Record create");
				recordCreateMenu.addActionListener(new ActionListener()  
				{
						// Recorder without any display. Its Java variable is fixed as
						// recordControl, which the "Record - Finish" template expects.
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(recordCreateStr, ControlType.RECORD), textArea.getCaretPosition());}});
					recordMenu.add(recordCreateMenu); 
				this.dictPopup.put("Record->Record create", recordCreateStr);

				// Complete one-page recording: an instruction text, a recorder and a Finish block
				// that starts and stops on key presses.
				JMenuItem recordSingleMenu=new JMenuItem("Record single page");
				recordSingleMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(recordSingleStr, ControlType.RECORD), textArea.getCaretPosition());}});
					recordMenu.add(recordSingleMenu); 
				this.dictPopup.put("Record->Record single page", recordSingleStr);
				
				// Picture-cued recording that starts automatically and is named after the trial's
				// Pic1 value.
				JMenuItem recordSinglePicMenu=new JMenuItem("Record single page (Picture)");
				recordSinglePicMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(recordSinglePicStr, ControlType.RECORD), textArea.getCaretPosition());}});
					recordMenu.add(recordSinglePicMenu); 
				this.dictPopup.put("Record->Record single page (Picture)", recordSinglePicStr);

				// Finish block alone, for a page that already has text1 and recordControl, such as
				// one built with "Record create" plus a text control named text1.
				JMenuItem recordFinishMenu=new JMenuItem("Record - Finish");
				recordFinishMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(recordFinishStr, ControlType.RECORD), textArea.getCaretPosition());}});
					recordMenu.add(recordFinishMenu); 
				this.dictPopup.put("Record->Record - Finish", recordFinishStr);

				// Same flow as "Record single page", but the recorder lives in
				// this.globals.recordControl instead of a page field.
				JMenuItem recordSingleGlobalsMenu=new JMenuItem("Record single page - using globals");
				recordSingleGlobalsMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(recordUsingGlobalSingleStr, ControlType.RECORD), textArea.getCaretPosition());}});
					recordMenu.add(recordSingleGlobalsMenu); 
				this.dictPopup.put("Record->Record single page - using globals", recordUsingGlobalSingleStr);

				// Microphone level page: instruction text, VU control, and Frame and Finish
				// blocks.
				JMenuItem vuMeterMenu=new JMenuItem("VU meter");
				vuMeterMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(recordVUStr, ControlType.VU_METER), textArea.getCaretPosition());}});
					recordMenu.add(vuMeterMenu); 
				// Stored under a key without a "Record->" prefix.
				this.dictPopup.put("VU meter", recordVUStr);

				JMenuItem vuMeterOnlyMenu=new JMenuItem("VU meter - only");
				vuMeterOnlyMenu.addActionListener(new ActionListener()  
				{
						// Bare VU control that starts itself and only needs a Frame redraw.
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(cp.createInstanceName(recordVUOnlyStr, ControlType.VU_METER), textArea.getCaretPosition());}});
					recordMenu.add(vuMeterOnlyMenu); 
				// Shares the "VU meter" key with the item above, so the table ends up holding the
				// VU-only template.
				this.dictPopup.put("VU meter", recordVUOnlyStr);

				this.popup.add(recordMenu); 
				
				// The three sibling builders get the same cp, textArea, dictPopup and popup. Their
				// menus therefore appear right after Record and before the separator, and their
				// entries go into the same table; moving these calls moves those menus.
				GraphicsContainerPopup graphicsContainer= new GraphicsContainerPopup(this.cp, this.textArea, this.dictPopup, this.popup);
				graphicsContainer.addGraphicsContainerMenu();

				EventBoxPopup eventBoxPopup= new EventBoxPopup(this.cp, this.textArea, this.dictPopup, this.popup);
				eventBoxPopup.addEventBoxMenu();

				EyeTrackerPopup eyeTrackerPopup= new EyeTrackerPopup(this.cp, this.textArea, this.dictPopup, this.popup);
				eyeTrackerPopup.addEyeTrackerMenu();
								
				// Separates the control templates above from the flow and code templates below.
				this.popup.addSeparator();

				// Jump submenu. All four items insert short navigation calls verbatim, since no
				// control names are involved.
				JMenu jumpMenu = new JMenu("Jump"); 
				JMenuItem jumpEndTrialMenu=new JMenuItem("Jump to EndOfTrial");
				jumpEndTrialMenu.addActionListener(new ActionListener()  
				{
							public void actionPerformed(ActionEvent e)
							{ textArea.insert(jumpToEndOfTrialStr, textArea.getCaretPosition());}});
					jumpMenu.add(jumpEndTrialMenu); 
				// Jump entries are recorded under "Jump->" keys, like the control submenus.
				this.dictPopup.put("Jump->Jump to EndOfTrial", jumpToEndOfTrialStr);

				JMenuItem jumpToMenu=new JMenuItem("Jump to ...");
				jumpToMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(jumpToStr, textArea.getCaretPosition());}});
					jumpMenu.add(jumpToMenu); 
				this.dictPopup.put("Jump->Jump to ...", jumpToStr);
				
				JMenuItem jumpToPrevTrialMenu=new JMenuItem("Jump to PreviousTrial");
				jumpToPrevTrialMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(jumpToPrevTrialStr, textArea.getCaretPosition());}});
					jumpMenu.add(jumpToPrevTrialMenu); 
				this.dictPopup.put("Jump->Jump to PreviousTrial", jumpToPrevTrialStr);

				// Inserts a call that ends the whole experiment, not just the page.
				JMenuItem quitMenu=new JMenuItem("Quit experiment");
				quitMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(quitStr, textArea.getCaretPosition());}});
					jumpMenu.add(quitMenu); 
				this.dictPopup.put("Jump->Quit experiment", quitStr);

				this.popup.add(jumpMenu); 

				// Frame submenu: an empty per-frame block, and one that moves picture1 on every
				// frame.
				JMenu frameMenu = new JMenu("Frame"); 
				JMenuItem frameOnlyMenu=new JMenuItem("Frame");
				frameOnlyMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(frameStr, textArea.getCaretPosition());}});
					frameMenu.add(frameOnlyMenu); 
				this.dictPopup.put("Frame->Frame", frameStr);

				JMenuItem framePictureMenu=new JMenuItem("Move picture");
				framePictureMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(framePictureMoveStr, textArea.getCaretPosition());}});
					frameMenu.add(framePictureMenu); 
				this.dictPopup.put("Frame->Move picture", framePictureMoveStr);

				this.popup.add(frameMenu); 

				// AfterInit submenu: blocks that run right after the page has been initialised.
				// The cross item also declares two graphics controls.
				JMenu afterInitMenu = new JMenu("AfterInit"); 
				JMenuItem afterInitOnlyMenu=new JMenuItem("AfterInit");
				afterInitOnlyMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(afterInitOnlyStr, textArea.getCaretPosition());}});
					afterInitMenu.add(afterInitOnlyMenu); 
				this.dictPopup.put("AfterInit->AfterInit", afterInitOnlyStr);

				JMenuItem afterInitCrossMenu=new JMenuItem("AfterInit, cross over picture");
				afterInitCrossMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(afterInitCrossStr, textArea.getCaretPosition());}});
					afterInitMenu.add(afterInitCrossMenu); 
				this.dictPopup.put("AfterInit->AfterInit, cross over picture", afterInitCrossStr);

				this.popup.add(afterInitMenu); 


				// Finish submenu: the basic end-of-page block plus three picture answer variants.
				JMenu finishMenu = new JMenu("Finish"); 
				JMenuItem finishOnlyMenu=new JMenuItem("Finish");
				finishOnlyMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(finishStr, textArea.getCaretPosition());}});
					finishMenu.add(finishOnlyMenu); 
				this.dictPopup.put("Finish->Finish", finishStr);

				// This variant compares the key pressed with page-level x1, so it needs the x1
				// field that "Pics 2 - position by subject number" declares.
				JMenuItem finishPictureBorderMenu=new JMenuItem("Picture, confirmation border");
				finishPictureBorderMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(finishPictureBorderStr, textArea.getCaretPosition());}});
					finishMenu.add(finishPictureBorderMenu); 
				this.dictPopup.put("Finish->Picture, confirmation border", finishPictureBorderStr);

				JMenuItem finishPictureFeedbackMenu=new JMenuItem("Picture, feedback/accuracy");
				finishPictureFeedbackMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(finishPictureFeedbackStr, textArea.getCaretPosition());}});
					finishMenu.add(finishPictureFeedbackMenu); 
				this.dictPopup.put("Finish->Picture, feedback/accuracy", finishPictureFeedbackStr);

				// Same Finish block as the one at the end of the sound tester. It needs a control
				// named soundTest on the page.
				JMenuItem finishMultiClickMenu=new JMenuItem("Picture, multi click");
				finishMultiClickMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(finishMultiClickStr, textArea.getCaretPosition());}});
					finishMenu.add(finishMultiClickMenu); 
				this.dictPopup.put("Finish->Picture, multi click", finishMultiClickStr);

				this.popup.add(finishMenu); 

				// From here on, items are added without dictPopup entries, so the table covers
				// only the entries above and whatever the sibling builders add.
				JMenuItem debugMenu=new JMenuItem("Debug");
				debugMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(debugStr, textArea.getCaretPosition());}});
				this.popup.add(debugMenu); 

				// Inserts empty section tags that mark code for one runtime. The Matrix template
				// shows the same tags used in pairs.
				JMenu edJavaCodeMenu = new JMenu("Code ED/Java"); 
				JMenuItem edCodeMenu=new JMenuItem("ED code section");
				edCodeMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(edCodeStr, textArea.getCaretPosition());}});
					edJavaCodeMenu.add(edCodeMenu); 

				JMenuItem jsCodeMenu=new JMenuItem("JS code section");
				jsCodeMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(jsCodeStr, textArea.getCaretPosition());}});
					edJavaCodeMenu.add(jsCodeMenu); 

				JMenuItem edJsCodeMenu=new JMenuItem("ED/JS code section");
				edJsCodeMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ 
                            // Inserts the ED section first.
                            textArea.insert(edCodeStr, textArea.getCaretPosition());
                            // The caret is read again instead of reusing the earlier position, so
                            // the JS section goes wherever the caret sits after the ED section was
                            // inserted.
                            textArea.insert(jsCodeStr, textArea.getCaretPosition());
                        }});
					edJavaCodeMenu.add(edJsCodeMenu); 

				this.popup.add(edJavaCodeMenu); 

				// Reference snippets. Some are comments only, and one is a list of example lines
				// rather than code meant to compile as inserted.
				JMenu codeSnippetsMenu = new JMenu("Code snippets"); 
				JMenuItem trialUserDataMenu=new JMenuItem("Trial/UserData");
				trialUserDataMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(trialUserDataStr, textArea.getCaretPosition());}});
					codeSnippetsMenu.add(trialUserDataMenu); 

				JMenuItem selfPacedMenu=new JMenuItem("Self-paced");
				selfPacedMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(selfPacedStr, textArea.getCaretPosition());}});
					codeSnippetsMenu.add(selfPacedMenu); 

				JMenuItem getOtherPageMenu=new JMenuItem("Get other page/code/list");
				getOtherPageMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(getOtherPageListStr, textArea.getCaretPosition());}});
					codeSnippetsMenu.add(getOtherPageMenu); 

				JMenuItem allSnippetsMenu=new JMenuItem("Various code snippets");
				allSnippetsMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ textArea.insert(allSnippetsStr, textArea.getCaretPosition());}});
					codeSnippetsMenu.add(allSnippetsMenu); 

				this.popup.add(codeSnippetsMenu); 

				this.popup.addSeparator();

				// addLibLookupMenu returns the component to add. The separators on either side
				// keep it apart from the templates above and the selection tools below.
				this.popup.add(this.cp.addLibLookupMenu());

				this.popup.addSeparator();

				// Rename and ToString work on the current selection instead of inserting at the
				// caret. Their String results are ignored by these listeners.
				JMenuItem renameMenu=new JMenuItem("Rename");
				renameMenu.addActionListener(new ActionListener()  
				{
						public void actionPerformed(ActionEvent e)
						{ renameBlock();}});
					this.popup.add(renameMenu); 

                    JMenuItem toStringMenu=new JMenuItem("ToString");
                    toStringMenu.addActionListener(new ActionListener()  
                    {
                            public void actionPerformed(ActionEvent e)
                            { toStringBlock();}});
                        this.popup.add(toStringMenu); 
    }

    /**
     * Finds the first declaration of the form "Type name = new Type" in the selection, takes its
     * variable name, and replaces each whole-word use of that name in the selection with
     * RenameSelected.newValue. Example: for a selection "TextControl text1= new
     * TextControl(\"text1\");\ntext1.setX(0.5);" the name is text1; the declaration, the quoted
     * constructor argument and the setX line all change, while "mytext1" or "text10" would not.
     * Always returns "".
     */
    String renameBlock()
    {
        String selText= this.textArea.getSelectedText();
        // A null or empty selection leaves the editor untouched.
        if (selText!= null && selText.length()> 0)
        {
            // Group 1 is an optional capitalised type, group 2 a variable that starts lowercase,
            // and group 3 the class after "new". The spaces are optional, so "x=newFoo" also
            // matches, and find accepts a match anywhere in the selection.
            Pattern p= Pattern.compile("([A-Z]+[A-Za-z]*)? *([a-z]+[A-Za-z0-9]*) *= *new *([A-Z]+[A-Za-z]*)");
            Matcher m= p.matcher(selText);
            // groupCount reports the three groups of the pattern rather than how many took part in
            // the match, so the second test holds whenever find succeeds.
            if (m.find() && m.groupCount()>= 3)
            {
                // Only the first declaration found is renamed; any later declarations in the
                // selection are left alone.
                String variable= m.group(2);
                // Built from the old name. Its newValue is read only after construction, as the
                // replacement text.
                RenameSelected renameSelected= new RenameSelected(variable);
                // The name can contain only letters and digits, so it adds no regex syntax when
                // formatted into the pattern. The lookbehind accepts a non-alphanumeric character
                // or the start of the text after optional spaces, and the lookahead needs one
                // non-alphanumeric character. So "text1." matches, but text1 as the very last
                // characters of the selection does not.
                p= Pattern.compile(String.format("(?<=([^A-Za-z0-9])|(^ *))%s(?=[^A-Za-z0-9])", variable));
                // Matches against a fresh read of the selection, which is the same text tested
                // above, so the whole selection is rewritten as one unit.
                m = p.matcher(this.textArea.getSelectedText());
                // replaceSelection swaps the entire selection for the rewritten text. In
                // replaceAll, a "$" or backslash in newValue is read as replacement syntax rather
                // than copied literally.
                this.textArea.replaceSelection(m.replaceAll(renameSelected.newValue));
            }
        }
        // The result carries no information; both callers ignore it.
        return "";
    }

    /**
     * Turns each selected line into a quoted string literal and puts a comma after every line but
     * the last, ready to paste into a String.join argument list. Example: the lines a, b and c
     * become "a", then "b", then "c" without a comma. A null or empty selection changes nothing,
     * and the method always returns "".
     */
    String toStringBlock()
    {
        String selText= this.textArea.getSelectedText();
        if (selText!= null && selText.length()> 0)
        {
            // String.split drops trailing empty strings, so a selection ending in "\n" loses that
            // final line break in the result. Blank lines in the middle become "" entries.
            String[] selAr= selText.split("\n");
            for (int i= 0; i< selAr.length; i++)
            {
                // Wraps the line as it is; characters inside it are not escaped.
                selAr[i]= "\"" + selAr[i] + "\"";
                // Skips the comma on the last element, so the joined text can close a String.join
                // call directly.
                if (i!= selAr.length-1) selAr[i]+= ",";
            }
            // Rejoins with "\n", so the line structure of the selection survives, apart from any
            // trailing empty lines.
            String s= String.join("\n",selAr);
            this.textArea.replaceSelection(s);
        }
        return "";
    }
    
    /**
     * Single text control centred on the screen. Every <> stands where the control's name goes,
     * both as the Java variable and as the constructor's string argument, so the text that
     * replaces it must be a valid identifier. The "\\n" in this literal becomes a backslash
     * followed by n in the inserted text, so the generated String.join uses an escape sequence
     * instead of breaking the inserted line. The two trailing empty elements end the template with
     * two line breaks, leaving a blank line after addControl.
     */
    static String textCreateStr= String.join("\n", 
        "TextControl <>= new TextControl(\"<>\");"
        , "//<>.setText(\"\");"
        , "//<>.setText(this.globals.allText.get(\"instr1Text\"));"
        , "<>.setText(String.join(\"\\n\","
        , "\"\""
        , "));"
        , "<>.setX(0.5);"
        , "<>.setY(0.5);"
        , "<>.setWidth(0.5);"
        , "<>.setHeight(0.5);"
        , "<>.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        , "<>.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        , "<>.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        , "<>.setForeColor(Color.BLACK);"
        , "//<>.setBackColor(Color.WHITE);"
        , "<>.setHorizAlign(TextControl.HorizAlign.CENTER); //LEFT, CENTER, RIGHT"
        , "<>.setVertAlign(TextControl.VertAlign.CENTER); //TOP, CENTER, BOTTOM"
        , "//<>.setBreakWords(true); //EDWeb only: wordwrap for special languages"
        , "<>.setBorderWidth(0);"
        , "<>.setBorderColor(Color.BLACK);"
        , "<>.setDrawBackColorNarrow(false);"
        , "<>.setBackColorMarginHorizVert(0, 0);"
        , "<>.setValidClick(false);"
        , "this.addControl(<>);"
        , ""
        , ""
    );

    /**
     * Control with a left and a right label, placed at x 0.5 and y 0.6, just below the centre, in
     * a 14-point font. The height call is commented out, so the template sets no height. The two
     * labels start as "..." so the user fills in the real wording.
     */
    static String textLeftRightStr= String.join("\n", 
        "TextLeftRightControl <>= new TextLeftRightControl(\"<>\");"
        , "<>.setTextLeft(\"...\");"
        , "<>.setTextRight(\"...\");"
        , "<>.setX(0.5);"
        , "<>.setY(0.6);"
        , "<>.setWidth(0.5);"
        , "//<>.setHeight(0.1);"
        , "<>.setXAlign(BaseControl.XAlign.CENTER);"
        , "<>.setYAlign(BaseControl.YAlign.CENTER);"
        , "<>.setBackColor(Color.DARK_GRAY);"
        , "<>.setForeColor(Color.BLACK);"
        , "<>.setFont(this.globals.font1, Font.PLAIN, 14);"
        , "<>.setBorderColor(Color.BLACK);"
        , "<>.setBorderWidth(0);"
        , "<>.setDrawBackColorNarrow(false);"
        , "<>.setBackColorMarginHorizVert(0, 0);"
        , "this.addControl(<>);"
        , ""
        , ""
    );

    /**
     * Text input with an optional submit button. The Frame block keeps buttonSubmit in step with
     * the input, and it calls setEnabled and setInvalidate only when the state actually changes.
     * Trace: the page starts with an empty input and a disabled button; after one typed character
     * the length is 1, so the button is enabled and a redraw is requested; on later frames the
     * button is already enabled, so nothing happens; after erasing the input, the length is 0 and
     * the button is disabled again. The two leading comment lines give the page settings for one
     * input versus several.
     */
    static String textInputCreateStr= String.join("\n"
        ,"//single inputs: this.setKeyboard(\"{ANY}\"); this.setKeyboardCanEndPage(false);"
        ,"//multiple inputs: this.setKeyboard(\"{ANY}\"); this.setKeyboardCanEndPage(false); this.setMouseDownEnabled(true); this.setMouseCanEndPage(false); this.setValidClicksOnly(true);"
        ,"TextInputControl <>= new TextInputControl(\"<>\");"
        ,"<>.setText(\"\");"
        ,"<>.setX(0.1); <>.setXAlign(BaseControl.XAlign.LEFT); //LEFT, CENTER, RIGHT"
        ,"<>.setY(0.3); <>.setYAlign(BaseControl.YAlign.TOP); //TOP, CENTER, BOTTOM"
        ,"<>.setWidth(0.25);"
        ,"<>.setHeight(0);"
        ,"<>.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"<>.setConvertToCapitals(false);"
        ,"<>.setHorizAlign(TextControl.HorizAlign.LEFT);"
        ,"<>.setForeColor(Color.WHITE);"
        ,"<>.setBackColor(Color.BLUE);"
        ,"<>.setBorderWidth(1);"
        ,"<>.setBorderColor(Color.GRAY);"
        ,"<>.setActiveBorderColor(Color.BLACK);"
        ,"<>.setDrawBackColorNarrow(false);"
        ,"<>.setBackColorMarginHorizVert(3, 3);"
        ,"//<>.setMaxInput(1);"
        ,"<>.setUseBlinkingCursor(true);"
        ,"<>.setEndKey(\"{ENTER}\");"
        ,"<>.setAllowEnterAsTextInput(false);"
        ,"<>.setQuestion(\"[Question]\");"
        ,"<>.setQuestionFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setQuestionForeColor(Color.BLACK);"
        ,"//<>.setQuestionBackColor(Color.RED);"
        ,"<>.setQuestionOffsetY(10);"
        ,"<>.setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"<>.setQuestionDrawBackColorNarrow(false);"
        ,"<>.setQuestionBackColorMarginHorizVert(0, 0);"
        ,"<>.setValidClick(false);"
        ,"this.addControl(<>);"
        ,""
        ,"//only used when there is no setEndKey set."
        ,"ButtonControl buttonSubmit = new ButtonControl(\"buttonSubmit\");"
        ,"buttonSubmit.setText(\"Submit\");"
        ,"buttonSubmit.setX(0.9);"
        ,"buttonSubmit.setY(0.85);"
        ,"buttonSubmit.setWidth(0.1);"
        ,"buttonSubmit.setHeight(0.1);"
        ,"buttonSubmit.setXAlign(BaseControl.XAlign.RIGHT); //LEFT, CENTER, RIGHT"
        ,"buttonSubmit.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"buttonSubmit.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"buttonSubmit.setForeColor(Color.WHITE);"
        ,"buttonSubmit.setBackColor(Color.DARK_GRAY);"
        ,"buttonSubmit.setBorderWidth(1);"
        ,"buttonSubmit.setBorderColor(Color.BLACK);"
        ,"buttonSubmit.setDrawBackColorNarrow(false);"
        ,"buttonSubmit.setBackColorMarginHorizVert(0, 0);"
        ,"buttonSubmit.setSelectedBackColor(Color.BLUE);"
        ,"buttonSubmit.setHideWhenInvalid(false);"
        ,"buttonSubmit.setEnabled(false);"
        ,"buttonSubmit.setZOrder(2);"
        
        ,"this.addControl(buttonSubmit);"
        ,""
        ,"<Frame>"
        ,"   //only used when we have to end page with a submit button."
        ,"   if (Tools.getLength(this.<>.getTextInput()) > 0)"
        ,"   {"
        ,"        if (!this.buttonSubmit.getEnabled())"
        ,"        {"
        ,"            this.buttonSubmit.setEnabled(true);"
        ,"            this.setInvalidate(true);"
        ,"        }"
        ,"   }"
        ,"   else"
        ,"   {"
        ,"        if (this.buttonSubmit.getEnabled())"
        ,"        {"
        ,"           this.buttonSubmit.setEnabled(false);"
        ,"           this.setInvalidate(true);"
        ,"        }"
        ,"   }"
        ,"</Frame>"
     );

    /**
     * One picture at the centre, half the screen wide and high, scaled with STRETCH_ASPECTRATIO.
     * The Z-order of 10 is higher than the 2 that the button templates use.
     */
    static String pictureCreateStr= String.join("\n"
        ,"PictureControl <>= new PictureControl(\"<>\");"
        ,"<>.setPicture(\"\");"
        ,"<>.setX(0.5);"
        ,"<>.setY(0.5);"
        ,"<>.setWidth(0.5);"
        ,"<>.setHeight(0.5);"
        ,"//<>.setRadius(15);"
        ,"<>.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"<>.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"<>.setScale(PictureControl.Scale.STRETCH_ASPECTRATIO);  //NONE, STRETCH, STRETCH_ASPECTRATIO, WIDTH, HEIGHT"
        ,"<>.setBorderWidth(0);"
        ,"<>.setBorderColor(Color.BLUE);"
        ,"<>.setZOrder(10);"
        ,"<>.setValidClick(false);"
        ,"this.addControl(<>);"
        ,""
        ,""
    );

    /**
     * Two pictures whose x positions come from this.globals.x1 and this.globals.x2, so a code page
     * must assign those globals before this page runs; codePicBySubjectStr below is one template
     * that writes them. Both pictures share y 0.5, size 0.25 and WIDTH scaling, and only the
     * numbered markers <1> and <2> tell them apart.
     */
    static String picturePosCodeBySubjectStr= String.join("\n",
        "//x coordinates are set within code page"
        ,"PictureControl <1>= new PictureControl(\"<1>\");"
        ,"<1>.setPicture(\"\");"
        ,"<1>.setX(this.globals.x1);"
        ,"<1>.setY(0.5);"
        ,"<1>.setWidth(0.25);"
        ,"<1>.setHeight(0.25);"
        ,"//<1>.setRadius(15);"
        ,"<1>.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"<1>.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"<1>.setScale(PictureControl.Scale.WIDTH); //NONE, STRETCH, STRETCH_ASPECTRATIO, WIDTH, HEIGHT"
        ,"<1>.setBorderWidth(0);"
        ,"<1>.setBorderColor(Color.BLUE);"
        ,"<1>.setZOrder(10);"
        ,"<1>.setValidClick(false);"
        ,"this.addControl(<1>);"
        ,""
       ,"PictureControl <2>= new PictureControl(\"<2>\");"
        ,"<2>.setPicture(\"\");"
        ,"<2>.setX(this.globals.x2);"
        ,"<2>.setY(0.5);"
        ,"<2>.setWidth(0.25);"
        ,"<2>.setHeight(0.25);"
        ,"//<2>.setRadius(15);"
        ,"<2>.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"<2>.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"<2>.setScale(PictureControl.Scale.WIDTH); //NONE, STRETCH, STRETCH_ASPECTRATIO, WIDTH, HEIGHT"
        ,"<2>.setBorderWidth(0);"
        ,"<2>.setBorderColor(Color.BLUE);"
        ,"<2>.setZOrder(10);"
        ,"<2>.setValidClick(false);"
        ,"this.addControl(<2>);"
        ,""
        ,""
    );

    /**
     * Grid of pictures in random order, where the key matching the target's cell scores the trial.
     * With 2 columns, offsetX 0.02 and picDistanceX 0.02, picW = (1 - (0.04 + 0.02)) / 2 = 0.47.
     * Cell 0 is centred at x = 0.02 + 0.235 = 0.255 and cell 1 at 0.49 + 0.02 + 0.235 = 0.745;
     * cells 2 and 3 repeat these x values one row down, since floor(i/numOfCols) gives 1. The
     * switch maps cells 0 to 3 to the keys a, k, z and m, the same keys as the commented
     * setKeyboard line. picDistanceY and offsetY are converted through cX and the screen height,
     * so vertical gaps look as wide as horizontal ones.
     */
    static String matrixStr= String.join("\n",
         "//this.setKeyboard(\"akzm\");"
        ,"int numOfCols= 2;"
        ,"int numOfRows= 2;"
        ,"int totalCells= this.numOfCols*this.numOfRows;"
        ,"String target;"
        ,""
        ,"<EDCode>"
        ,"   String[] picRandAr= new String[this.totalCells];"
        ,"   PictureControl[] picAr= new PictureControl[this.totalCells];"
        ,"</EDCode>"
        ,"<JSCode>"
        ,"  let picRandAr= [];"
        ,"  let picAr= [];"
        ,"</JSCode>"

        ,"picRandAr[0]= \"pics/[Pic1].png\"; //Pic1 is target"
        ,"picRandAr[1]= \"pics/[Pic2].png\";"
        ,"picRandAr[2]= \"pics/[Pic3].png\";"
        ,"picRandAr[3]= \"pics/[Pic4].png\";"
        ,"picRandAr= Tools.randomizeArray(picRandAr);"
        ,"for (int i= 0; i< this.totalCells; i++)"
        ,"{"
        ,"\tif (picRandAr[i].equals(\"pics/[Pic1].png\"))"
        ,"\t{"
        ,"\t   switch (i)" 
        ,"\t   {"
        ,"\t       case 0: this.target= \"a\"; break;"
        ,"\t       case 1: this.target= \"k\"; break;"
        ,"\t       case 2: this.target= \"z\"; break;"
        ,"\t       case 3: this.target= \"m\"; break;"
        ,"\t   }"
        ,"\t}"
        ,"}"
        ,""
        ,"double picDistanceX= 0.02; //distance of pictures in horizontal direction"
        ,"double picDistanceY= this.cX(this.picDistanceX)/Graphics.getScreenHeight(); //take care that picDistanceY looks the same as picDistanceX"
        ,"double offsetX= 0.02; //offset at begin and end, horizontally"
        ,"double offsetY= this.cX(this.offsetX)/Graphics.getScreenHeight(); //take care that offsetY looks the same as offsetX"
        ,"<EDCode>"
        ,"  double picW= (1-(2*this.offsetX + (this.numOfCols-1)*this.picDistanceX))/(double)this.numOfCols; //calculated picture width"
        ,"  double picH= (1-(2*this.offsetY + (this.numOfRows-1)*this.picDistanceY))/(double)this.numOfRows; //calculated picture height"
        ,"</EDCode>"
        ,"<JSCode>"
        ,"  let picW= (1-(2*this.offsetX + (this.numOfCols-1)*this.picDistanceX))/this.numOfCols;"
        ,"  let picH= (1-(2*this.offsetY + (this.numOfRows-1)*this.picDistanceY))/this.numOfRows;"
        ,"</JSCode>"
        ,""
        ,"for (int i= 0; i< this.totalCells; i++)"
        ,"{"
        ,"\tdouble x= (i % this.numOfCols)*(this.picDistanceX+picW) + this.offsetX + picW/2.0;"
        ,"\tdouble y= Math.floor(i/this.numOfCols)*(this.picDistanceY+picH) + this.offsetY + picH/2.0;"
        ,"\tpicAr[i]= new PictureControl(\"picture\" + String.valueOf(i+1));"
        ,"       picAr[i].setPicture(picRandAr[i]);"
        ,"\tpicAr[i].setX(x);"
        ,"\tpicAr[i].setY(y);"
        ,"\tpicAr[i].setWidth(picW);"
        ,"\tpicAr[i].setHeight(picH);"
        ,"\t//picAr[i].setRadius(15);"
        ,"\tpicAr[i].setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"\tpicAr[i].setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"\t//picAr[i].setScale(PictureControl.Scale.STRETCH);  //NONE, STRETCH, STRETCH_ASPECTRATIO, WIDTH, HEIGHT"
        ,"       picAr[i].setScale(PictureControl.Scale.STRETCH_ASPECTRATIO);  //NONE, STRETCH, STRETCH_ASPECTRATIO, WIDTH, HEIGHT"
        ,"\tpicAr[i].setBorderWidth(0);"
        ,"\tpicAr[i].setBorderColor(Color.BLUE);"
        ,"\tpicAr[i].setZOrder(10);"
        ,"\tpicAr[i].setValidClick(false);"
        ,"\tthis.addControl(picAr[i]);"
        ,""
        ,"}"
        ,""
        ,""
        ,"<Finish>"
        ,"    if (this.getFirstKeyPressed().equals(this.target))" 
        ,"       this.setCurTrialItem(\"Acc\", \"1\");" 
        ,"    else this.setCurTrialItem(\"Acc\", \"0\");" 
        ,"    this.setEndStatus();"
        ,"</Finish>"
    );

    /**
     * Frame block that enables buttonSubmit once more than 2000 ms have passed since the page
     * onset. For example, at onset + 1500 nothing happens, and at onset + 2001 the button is
     * enabled and a redraw is requested. The !getEnabled test makes this happen once, not on every
     * later frame.
     */
    static String buttonEnableStr= String.join("\n"
        ,"<Frame>"
        ,"    if (!this.buttonSubmit.getEnabled() && (Timing.getTimeStamp() - this.getOnset()) > 2000)"
        ,"    {"
        ,"\tthis.buttonSubmit.setEnabled(true);"
        ,"\tthis.setInvalidate(true);"
        ,"    }"
        ,"</Frame>"
        ,""
        ,""
    );
    
    /**
     * Finish block for the navigation buttons. If the selected button is named "buttonLeft", the
     * page jumps to "pagePrev" before ending; any other selection, such as buttonRight, just ends
     * the page. The name must match the one used in jumpButtonCreateStr.
     */
    static String jumpButtonStr= String.join("\n"
        ,"<Finish>"
        ,"    if (this.getSelectedButtonControl().getName().equals(" + "\"buttonLeft\"))"
        ,"    {"
        ,"      \tthis.jumpTo(" + "\"pagePrev\");"
        ,"    }"
        ,"    this.setEndStatus();"
        ,"</Finish>"
        ,""
        ,""
    );

    /**
     * Finish block for the first page of a trial. buttonLeft goes to the previous trial when the
     * trial index is above 0; at index 0 there is no earlier trial, so it jumps to "pagePrev"
     * instead. Any other button simply ends the page.
     */
    static String jumpButtonPrevTrialStr= String.join("\n"
        ,"<Finish>"
        ,"//code for first page of trial"
        ,"   if (this.getSelectedButtonControl().getName().equals(" + "\"buttonLeft\"))"
        ,"   {"
        ,"      if (this.getCurTrialIndex() > 0) //if not trial 0, goto previous trial"
        ,"         this.jumpToPrevTrial();"
        ,"      else this.jumpTo(" + "\"pagePrev\"); //it's first trial, so jump out of list"
        ,"   }"
        ,"   this.setEndStatus();"
        ,"</Finish>"
        ,""
        ,""
    );

    /**
     * Creates the two navigation buttons under the fixed names buttonLeft ("<--") and buttonRight
     * ("-->"). They sit in the bottom corners: x 0.05 with LEFT alignment and x 0.95 with RIGHT
     * alignment, both at y 0.95 with BOTTOM alignment. Both start enabled at Z-order 2, and
     * setDrawBackColorNarrow with a margin of 10 by 10 paints only around the arrow text.
     */
    static String jumpButtonCreateStr= String.join("\n"
        ,"ButtonControl buttonLeft = new ButtonControl(\"buttonLeft\");"
        ,"buttonLeft.setText(\"<--\");"
        ,"buttonLeft.setX(0.05);"
        ,"buttonLeft.setY(0.95);"
        ,"buttonLeft.setWidth(0.05);"
        ,"buttonLeft.setHeight(0.05);"
        ,"buttonLeft.setXAlign(BaseControl.XAlign.LEFT); //LEFT, CENTER, RIGHT"
        ,"buttonLeft.setYAlign(BaseControl.YAlign.BOTTOM); //TOP, CENTER, BOTTOM"
        ,"buttonLeft.setFont(this.globals.font1, Font.PLAIN, 32); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"buttonLeft.setForeColor(Color.WHITE);"
        ,"buttonLeft.setBackColor(Color.DARK_GRAY);"
        ,"buttonLeft.setBorderWidth(1);"
        ,"buttonLeft.setBorderColor(Color.BLACK);"
        ,"buttonLeft.setDrawBackColorNarrow(true);"
        ,"buttonLeft.setBackColorMarginHorizVert(10, 10);"
        ,"buttonLeft.setSelectedBackColor(Color.BLUE);"
        ,"buttonLeft.setHideWhenInvalid(false);"
        ,"buttonLeft.setEnabled(true);"
        ,"buttonLeft.setZOrder(2);"
        ,"this.addControl(buttonLeft);"
        ,""
        ,"ButtonControl buttonRight = new ButtonControl(\"buttonRight\");"
        ,"buttonRight.setText(\"-->\");"
        ,"buttonRight.setX(0.95);"
        ,"buttonRight.setY(0.95);"
        ,"buttonRight.setWidth(0.05);"
        ,"buttonRight.setHeight(0.05);"
        ,"buttonRight.setXAlign(BaseControl.XAlign.RIGHT); //LEFT, CENTER, RIGHT"
        ,"buttonRight.setYAlign(BaseControl.YAlign.BOTTOM); //TOP, CENTER, BOTTOM"
        ,"buttonRight.setFont(this.globals.font1, Font.PLAIN, 32); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"buttonRight.setForeColor(Color.WHITE);"
        ,"buttonRight.setBackColor(Color.DARK_GRAY);"
        ,"buttonRight.setBorderWidth(1);"
        ,"buttonRight.setBorderColor(Color.BLACK);"
        ,"buttonRight.setDrawBackColorNarrow(true);"
        ,"buttonRight.setBackColorMarginHorizVert(10, 10);"
        ,"buttonRight.setSelectedBackColor(Color.BLUE);"
        ,"buttonRight.setHideWhenInvalid(false);"
        ,"buttonRight.setEnabled(true);"
        ,"buttonRight.setZOrder(2);"
        ,"this.addControl(buttonRight);"
        ,""
        ,""
    );

    /**
     * Two pictures at fixed positions, x 0.25 on the left and x 0.75 on the right, both at y 0.5
     * and 0.25 in size, with empty picture paths to fill in.
     */
    static String picture2Str= String.join("\n"
        ,"PictureControl <1>= new PictureControl(\"<1>\");"
        ,"<1>.setPicture(\"\");"
        ,"<1>.setX(0.25);"
        ,"<1>.setY(0.5);"
        ,"<1>.setWidth(0.25);"
        ,"<1>.setHeight(0.25);"
        ,"//<1>.setRadius(15);"
        ,"<1>.setXAlign(BaseControl.XAlign.CENTER);"
        ,"<1>.setYAlign(BaseControl.YAlign.CENTER);"
        ,"<1>.setScale(PictureControl.Scale.WIDTH);"
        ,"<1>.setBorderWidth(0);"
        ,"<1>.setBorderColor(Color.BLUE);"
        ,"<1>.setZOrder(10);"
        ,"<1>.setValidClick(false);"
        ,"this.addControl(<1>);"
        ,""
        ,"PictureControl <2>= new PictureControl(\"<2>\");"
        ,"<2>.setPicture(\"\");"
        ,"<2>.setX(0.75);"
        ,"<2>.setY(0.5);"
        ,"<2>.setWidth(0.25);"
        ,"<2>.setHeight(0.25);"
        ,"//<2>.setRadius(15);"
        ,"<2>.setXAlign(BaseControl.XAlign.CENTER);"
        ,"<2>.setYAlign(BaseControl.YAlign.CENTER);"
        ,"<2>.setScale(PictureControl.Scale.WIDTH);"
        ,"<2>.setBorderWidth(0);"
        ,"<2>.setBorderColor(Color.BLUE);"
        ,"<2>.setZOrder(10);"
        ,"<2>.setValidClick(false);"
        ,"this.addControl(<2>);"
        ,""
        ,""
    );
    
    /**
     * Two pictures whose sides depend on the subject. x1 starts at 0.25 and x2 at 0.75; if
     * Tools.modEquals returns true for the subject number with 2 and 0, they swap. The chosen
     * positions are written to trial items named after each picture plus "Pos", so the side shown
     * is saved with the trial. The picture paths use the trial's [Pic1] and [Pic2] values. The
     * page-level x1 is what finishPictureBorderStr later compares against.
     */
    static String picturePosBySubjectStr= String.join("\n"
        ,"double x1= 0.25;"
        ,"double x2= 0.75;"
        ,"if (Tools.modEquals(Integer.valueOf(UserData.getItem(\"subject\")), 2, 0))"
        ,"{"
        ,"  this.x1= 0.75;"
        ,"  this.x2= 0.25;"
        ,"}"

        ,"this.setCurTrialItem(\"<1>Pos\", String.valueOf(x1));"
        ,"this.setCurTrialItem(\"<2>Pos\", String.valueOf(x2));"

        ,"PictureControl <1>= new PictureControl(\"<1>\");"
        ,"<1>.setPicture(\"pics/[Pic1].png\");"
        ,"<1>.setX(x1);"
        ,"<1>.setY(0.5);"
        ,"<1>.setWidth(0.25);"
        ,"<1>.setHeight(0.25);"
        ,"//<1>.setRadius(15);"
        ,"<1>.setXAlign(BaseControl.XAlign.CENTER);"
        ,"<1>.setYAlign(BaseControl.YAlign.CENTER);"
        ,"<1>.setScale(PictureControl.Scale.WIDTH);"
        ,"<1>.setBorderWidth(0);"
        ,"<1>.setBorderColor(Color.BLUE);"
        ,"<1>.setZOrder(10);"
        ,"<1>.setValidClick(false);"
        ,"this.addControl(<1>);"
        ,""
       ,"PictureControl <2>= new PictureControl(\"<2>\");"
        ,"<2>.setPicture(\"pics/[Pic2].png\");"
        ,"<2>.setX(x2);"
        ,"<2>.setY(0.5);"
        ,"<2>.setWidth(0.25);"
        ,"<2>.setHeight(0.25);"
        ,"//<2>.setRadius(15);"
        ,"<2>.setXAlign(BaseControl.XAlign.CENTER);"
        ,"<2>.setYAlign(BaseControl.YAlign.CENTER);"
        ,"<2>.setScale(PictureControl.Scale.WIDTH);"
        ,"<2>.setBorderWidth(0);"
        ,"<2>.setBorderColor(Color.BLUE);"
        ,"<2>.setZOrder(10);"
        ,"<2>.setValidClick(false);"
        ,"this.addControl(<2>);"
        ,""
        ,""
    );

    /**
     * Single button labelled "Submit" at the centre, 0.1 by 0.1, enabled from the start and
     * turning blue when selected.
     */
    static String buttonCreateStr= String.join("\n",
         "ButtonControl <> = new ButtonControl(\"<>\");"
        ,"<>.setText(\"Submit\");"
        ,"<>.setX(0.5);"
        ,"<>.setY(0.5);"
        ,"<>.setWidth(0.1);"
        ,"<>.setHeight(0.1);"
        ,"<>.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"<>.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"<>.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"<>.setForeColor(Color.WHITE);"
        ,"<>.setBackColor(Color.DARK_GRAY);"
        ,"<>.setBorderWidth(1);"
        ,"<>.setBorderColor(Color.BLACK);"
        ,"<>.setDrawBackColorNarrow(false);"
        ,"<>.setBackColorMarginHorizVert(0, 0);"
        ,"<>.setSelectedBackColor(Color.BLUE);"
        ,"<>.setHideWhenInvalid(false);"
        ,"<>.setEnabled(true);" 
        ,"<>.setZOrder(2);"

        ,"this.addControl(<>);"
        ,""
        ,""
    );

    /**
     * Sound control that starts by itself at time 0, cannot play twice at once, and ends the page
     * when playback finishes. The commented listener line shows how to use a custom finished
     * callback from globals instead.
     */
    static String soundCreateStr= String.join("\n"
        ,"SoundControl <> = new SoundControl(\"<>\");"
        ,"<>.setSound(\"\");"
        ,"<>.setEndPageOnFinish(true);"
        ,"<>.setAllowMultiPlay(false);"
        ,"//<>.registerOnSoundFinishedListener(this.globals.getOnSoundEnd(this)); //Custom SoundFinished callback"
        ,"<>.setAutoStart(true);"
        ,"<>.setStartTime(0);"
        ,"this.addControl(<>);"
        ,""
        ,""
    );

    /**
     * Sound check page built from fixed names. soundTest plays test.wav but neither autostarts nor
     * ends the page; pictureSpk is a clickable speaker; button1 continues. In the Finish block, a
     * click on any picture control plays the sound if it is not already playing, clears the mouse
     * and sets the status back to FRAME, so the page stays open; any other selection ends the
     * page.
     */
    static String soundTesterStr= String.join("\n"
        ,"SoundControl soundTest = new SoundControl(\"soundTest\");"
        ,"soundTest.setSound(\"test.wav\");" 
        ,"soundTest.setEndPageOnFinish(false);"
        ,"soundTest.setAllowMultiPlay(true);"
        ,"//soundTest.registerOnSoundFinishedListener(this.globals.getOnSoundEnd(this)); //Custom SoundFinished callback"
        ,"soundTest.setAutoStart(false);"
        ,"soundTest.setStartTime(0);"
        ,"this.addControl(soundTest);"
        ,""

        ,"PictureControl pictureSpk= new PictureControl(\"pictureSpk\");"
        ,"pictureSpk.setPicture(\"speaker.png\");"
        ,"pictureSpk.setX(0.5);"
        ,"pictureSpk.setY(0.5);"
        ,"pictureSpk.setWidth(0.5);"
        ,"pictureSpk.setHeight(0.3);"
        ,"//pictureSpk.setRadius(15);"
        ,"pictureSpk.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"pictureSpk.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"pictureSpk.setScale(PictureControl.Scale.STRETCH_ASPECTRATIO);  //NONE, STRETCH, STRETCH_ASPECTRATIO, WIDTH, HEIGHT"
        ,"pictureSpk.setBorderWidth(0);"
        ,"pictureSpk.setBorderColor(Color.BLUE);"
        ,"pictureSpk.setZOrder(10);"
        ,"pictureSpk.setValidClick(true);"
        ,"this.addControl(pictureSpk);"
        ,""

        ,"ButtonControl button1 = new ButtonControl(\"button1\");"
        ,"button1.setText(\"verder\");"
        ,"button1.setX(0.5);"
        ,"button1.setY(0.9);"
        ,"button1.setWidth(0.1);"
        ,"button1.setHeight(0.1);"
        ,"button1.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"button1.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"button1.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"button1.setForeColor(Color.WHITE);"
        ,"button1.setBackColor(Color.DARK_GRAY);"
        ,"button1.setBorderWidth(1);"
        ,"button1.setBorderColor(Color.BLACK);"
        ,"button1.setDrawBackColorNarrow(false);"
        ,"button1.setBackColorMarginHorizVert(0, 0);"
        ,"button1.setSelectedBackColor(Color.BLUE);"
        ,"button1.setHideWhenInvalid(false);"
        ,"button1.setEnabled(true);" 
        ,"button1.setZOrder(2);"

        ,"this.addControl(button1);"
        ,""
        ,""

        ,"<Finish>"
        ,"    if (Tools.equals(this.getSelectedControl().getControlType(), BaseControl.ControlType.PICTURE))"
        ,"    {"
        ,"    \t  if (!Tools.equals(this.soundTest.getStatus(), SoundControl.Status.PLAYING))"
        ,"          this.soundTest.play();"
        ,"       this.clearMouse();"
        ,"       this.status= Page.Status.FRAME;"
        ,"    }"
        ,"    else this.setEndStatus();"
        ,"</Finish>"
    );

    /**
     * Video control at the centre with no rotation, starting at time 0 and ending the page when
     * the video finishes.
     */
    static String videoCreateStr= String.join("\n"
        ,"VideoControl <> = new VideoControl(\"<>\");"
        ,"<>.setVideo(\"\");"
        ,"<>.setX(0.5);"
        ,"<>.setY(0.5);"
        ,"<>.setWidth(0.5);"
        ,"<>.setHeight(0.5);"
        ,"<>.setXAlign(BaseControl.XAlign.CENTER);"
        ,"<>.setYAlign(BaseControl.YAlign.CENTER);"
        ,"<>.setRotation(0);"
        ,"<>.setEndPageOnFinish(true);"
        ,"<>.setStartTime(0);"
        ,"this.addControl(<>);"
        ,""
        ,""
    );

    /**
     * Recorder under the Java variable recordControl and control name record1. The file name
     * combines "Rec_", the subject and the trial's [SentID]. It does not autostart and has no time
     * limit (-1). The registered listener waits for the recording to finish and then ends the page
     * 1000 ms later. Other templates reach it as this.recordControl, so the variable name matters.
     */
    static String recordCreateStr= String.join("\n"
        ,"RecordControl recordControl= new RecordControl(\"record1\");"
        ,"recordControl.setRecord(\"Rec_\" + UserData.getItem(\"subject\") + \"_[SentID]_\");" 
        ,"recordControl.setAutoStart(false);"
        ,"recordControl.setTimeLimit(-1); //timeout in ms, use -1 for none"
        ,"recordControl.setEnableCleanup(true);"
        ,"//this.globals.recordControl.registerOnRecordFinishedListener(this.globals.getOnRecordEnd(this));"
        ,"recordControl.registerOnRecordFinishedListener(recordControl.setOnRecordListenerForPageEnd(this, 1000)); //wait for recording to finish, and delay end of page by 1000 ms"
        ,"this.addControl(recordControl);"
    );

    /**
     * Finish block that works as a two-press switch. First press, while IDLE: start recording,
     * show the trial's [Sentence] in green in text1, clear the keyboard and return to FRAME so the
     * page stays open. Second press, while RECORDING: request a stop 2000 ms later and change the
     * text to black "Recording has ended."; the page then ends through the recorder's listener. It
     * needs both this.text1 and this.recordControl.
     */
    static String recordFinishStr= String.join("\n"
        ,"<Finish>"
        ,"    if (Tools.equals(this.recordControl.getStatus(), RecordControl.Status.IDLE))" 
        ,"    {"
        ,"            this.recordControl.start();"
        ,"            this.text1.setText(\"[Sentence]\");"
        ,"            this.text1.checkListItem(this.text1, this.getParent());"
        ,"            this.text1.setForeColor(Color.GREEN);"
        ,"            this.clearKeyboard();"
        ,"            this.setInvalidate(true);"
        ,"            this.setStatus(Page.Status.FRAME);"
        ,"    }"
        ,"    else"
        ,"    {"
        ,"            if (Tools.equals(this.recordControl.getStatus(), RecordControl.Status.RECORDING))"
        ,"            {"
        ,"                //this.recordControl.stop();"
        ,"                this.recordControl.stopWithDelay(2000); //stop recording after 2000 ms"
        ,"                this.text1.setCurText(\"Recording has ended.\");"
        ,"                this.text1.setForeColor(Color.BLACK);"
        ,"                this.setInvalidate(true);"
        ,"           }"
        ,"    }"
        ,"</Finish>"
    );

    /**
     * Microphone check page. text1 carries the instructions in English and Dutch, and VUControl
     * vu1 stands at x 0.85 with level markers at 0.3 and 0.7. The Frame block invalidates the
     * meter and the page on every frame while the meter exists, so the level bar keeps redrawing.
     * On Finish, if the meter is still recording, the text and meter are marked not to redraw, the
     * page is marked to redraw, and the meter is stopped.
     */
    static String recordVUStr= String.join("\n"
        ,"TextControl text1= new TextControl(\"text1\");"
        ,"//text1.setText(\"\");"
        ,"text1.setText(String.join(\"\\n\","
        ,"\"Record level of microphone\","
        ,"\"\","
        ,"\"Make sure that the level bar moves up and down when speaking. If not, then probably the microphone isn't enabled.\","
        ,"\"The maximum level should preferable stay between the green and red horizontal lines: it should not exceed the red horizontal line. If the signal is too high/too low, please solve this by changing the distance between mouth and microphone.\","
        ,"\"\","
        ,"\"Press a key when the microphone is setup correctly.\","
        ,"\"\","
        ,"\"Opnameniveau van de microfoon\","
        ,"\"\","
        ,"\"Voordat de test begint, is het belangrijk dat jouw microfoon goed is afgesteld. Praat op een normale toon richting het scherm en kijk naar hoe de volumebalk rechts in het scherm beweegt. Beweegt er niets terwijl je praat, of blijft de niveaumarker op dezelfde hoogte staan? Controleer dan of jouw microfoon aan staat. Beweegt de indiciatiebalk wel? Kijk dan of het niveau tussen de groene en rode horizontale marker blijft. Het mag zeker niet de rode horizontale lijn overstijgen. Als het niveau te hoog komt, los dit dan op door de microfoon verder van jouw mond te houden. Als de marker onder de groene lijn blijft, los dit dan op door de microfoon dichter bij jouw mond te houden.\","
        ,"\"\","
        ,"\"Druk op een toets wanneer de microfoon goed is afgesteld.\""
        ,"));"
        ,"text1.setX(0.1);"
        ,"text1.setY(0.5);"
        ,"text1.setWidth(0.6);"
        ,"text1.setHeight(0.25);"
        ,"text1.setXAlign(BaseControl.XAlign.LEFT); //LEFT, CENTER, RIGHT"
        ,"text1.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"text1.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"text1.setForeColor(Color.BLACK);"
        ,"//text1.setBackColor(Color.WHITE);"
        ,"text1.setHorizAlign(TextControl.HorizAlign.LEFT); //LEFT, CENTER, RIGHT"
        ,"text1.setVertAlign(TextControl.VertAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"text1.setBorderWidth(0);"
        ,"text1.setBorderColor(Color.BLACK);"
        ,"text1.setDrawBackColorNarrow(false);"
        ,"text1.setBackColorMarginHorizVert(0, 0);"
        ,"text1.setValidClick(false);"
        ,"this.addControl(text1);"
        ,""
        ,"VUControl vuControl= new VUControl(\"vu1\");" 
        ,"vuControl.setX(0.85);" 
        ,"vuControl.setY(0.5);" 
        ,"vuControl.setWidth(0.05);" 
        ,"vuControl.setHeight(0.5);" 
        ,"vuControl.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT" 
        ,"vuControl.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM" 
        ,"vuControl.setMarkerLevel(0.3, 0.7); //sets high/low level indicators, use 0 for none"
        ,"//vuControl.setAutoStart(false) //default=true: starts immediately;"
        ,"vuControl.registerOnRecordFinishedListener(vuControl.setOnRecordListenerForPageEnd(this, 1000)); //wait for recording to finish, and delay end of page by 1000 ms" 
        ,""
        ,"this.addControl(vuControl);"
        ,""
        ,"<Frame>"
        ,"    if (this.vuControl!= null)"
        ,"    {"
        ,"       this.vuControl.setInvalidate(true);"
        ,"       this.setInvalidate(true);" 
        ,"    }"
        ,"</Frame>"
        ,""
        ,"<Finish>" 
        ,"     if (Tools.equals(this.vuControl.getStatus(), VUControl.Status.RECORDING))" 
        ,"     {" 
        ,"        this.text1.setInvalidate(false);" 
        ,"        this.vuControl.setInvalidate(false);" 
        ,"        this.setInvalidate(true);" 
        ,"        this.vuControl.stop();"
        ,"     }" 
        ,"</Finish>" 
    );

    /**
     * Minimal level meter. Unlike recordVUStr, it calls start() explicitly and registers no
     * page-end listener, and its Frame block only invalidates the page.
     */
    static String recordVUOnlyStr= String.join("\n" 
        ,"VUControl vuControl= new VUControl(\"vu1\");" 
        ,"vuControl.setX(0.85);" 
        ,"vuControl.setY(0.5);" 
        ,"vuControl.setWidth(0.05);" 
        ,"vuControl.setHeight(0.5);" 
        ,"vuControl.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT" 
        ,"vuControl.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM" 
        ,"vuControl.start();"
        ,"this.addControl(vuControl);"
        ,""

        ,"<Frame>"
        ,"    if (this.vuControl!= null)"
        ,"       this.setInvalidate(true);" 
        ,"</Frame>"
    );

    /**
     * Shows how to read a trial column, all trial items, and the subject from UserData, in ED and
     * JS form. Every line is a comment, so inserting it adds no running code.
     */
    static String trialUserDataStr= String.join("\n"
        ,"//ED"
        ,"//String curTrialItem = this.getCurTrialItem(\"Pic1\");"
        ,"//Hashtable<String, String> curTrialItems = this.getCurTrialItems();"
        ,"//String subject = UserData.getItem(\"subject\");"
        ,"//JS"
        ,"//let curTrialItem = this.getCurTrialItem(\"Pic1\");"
        ,"//let curTrialItems = this.getCurTrialItems();"
        ,"//let subject = UserData.getItem(\"subject\");"
    );

    /**
     * Self-paced reading display. The trial's "Text" is split at spaces, and one part is shown at
     * a time. Trace for "The cat sat": the page opens on "The"; the first SPACE sets the index to
     * 1 and shows "cat"; the second sets it to 2 and shows "sat"; the third sets it to 3, which is
     * not below size 3, so the status becomes EVENTRECEIVED. clearKeyboard after each step keeps
     * one press from counting twice. The leading comments name the two page settings the block
     * depends on.
     */
    static String selfPacedStr= String.join("\n"
        ,"//must be set -> this.setKeyboard(\"{SPACE}\");"
        ,"//must be set -> this.setKeyboardCanEndPage(false);"
        ,""
        ,"//List<String> sentenceParts= Tools.extractBetweenTags(\"\\\\[\", \"\\\\]\", Tools.removeQuotes(this.getCurTrialItem(\"Text\")));"
        ,"List<String> sentenceParts= Tools.extractBetween(\" \", Tools.removeQuotes(this.getCurTrialItem(\"Text\")));"
        ,"int sentenceIndex= 0;"
        ,""
        ,"TextControl textSP= new TextControl(\"textSP\");"
        ,"textSP.setText(this.sentenceParts.get(0));"
        ,"//textSP.setText(Tools.getSelfPacedString(this.sentenceParts, this.sentenceIndex, \"-\")); //fill not used with \"-\""
        ,"textSP.setX(0.5);"
        ,"textSP.setY(0.5);"
        ,"textSP.setWidth(0.5);"
        ,"textSP.setHeight(0.5);"
        ,"textSP.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"textSP.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"textSP.setFont(this.globals.font1, Font.PLAIN, 48); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"textSP.setForeColor(Color.BLACK);"
        ,"//textSP.setBackColor(Color.WHITE);"
        ,"textSP.setHorizAlign(TextControl.HorizAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"textSP.setVertAlign(TextControl.VertAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"textSP.setBorderWidth(0);"
        ,"textSP.setBorderColor(Color.BLACK);"
        ,"textSP.setValidClick(false);"
        ,"this.addControl(textSP);"
        ,""
        ,"<Frame>"
        ,"    if (this.getLastKeyPressed()!= null && this.getLastKeyPressed().equals(\"{SPACE}\"))"
        ,"    {"
        ,"       this.sentenceIndex++;"
        ,"       if (this.sentenceIndex >= this.sentenceParts.size())"
        ,"           this.setStatus(Page.Status.EVENTRECEIVED);"
        ,"       else"
        ,"       {"
        ,"          this.textSP.setCurText(this.sentenceParts.get(this.sentenceIndex));"
        ,"          this.clearKeyboard();"
        ,"          this.setInvalidate(true);"
        ,"       }"
        ,"    }"
        ,"</Frame>"
        ,""
    );

    /**
     * Same two-press flow as recordSingleStr, but the recorder is stored in
     * this.globals.recordControl and every status test and stop goes through globals. Its finished
     * callback comes from globals.getOnRecordEnd(this) rather than from the recorder's own
     * page-end helper. The second press calls stop() at once instead of a delayed stop.
     */
    static String recordUsingGlobalSingleStr= String.join("\n"
        ,"TextControl text1= new TextControl(\"text1\");"
        ,"//text1.setText(\"\");"
        ,"text1.setText(String.join(\"\\n\","
        ,"\"Start\","
        ,"\"\","
        ,"\"Press a key to start the recording\""
        ,"));"
        ,"text1.setX(0.5);"
        ,"text1.setY(0.5);"
        ,"text1.setWidth(0.5);"
        ,"text1.setHeight(0.5);"
        ,"text1.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"text1.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"text1.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"text1.setForeColor(Color.BLACK);"
        ,"//text1.setBackColor(Color.WHITE);"
        ,"text1.setHorizAlign(TextControl.HorizAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"text1.setVertAlign(TextControl.VertAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"text1.setBorderWidth(0);"
        ,"text1.setBorderColor(Color.BLACK);"
        ,"text1.setDrawBackColorNarrow(false);"
        ,"text1.setBackColorMarginHorizVert(0, 0);"
        ,"text1.setValidClick(false);"
        ,"this.addControl(text1);"
        ,""
        ,"this.globals.recordControl= new RecordControl(\"record1\");"
        ,"this.globals.recordControl.setRecord(\"Rec_\" + UserData.getItem(\"subject\") + \"_[SentID]_\");" 
        ,"this.globals.recordControl.setAutoStart(false);"
        ,"this.globals.recordControl.setTimeLimit(-1); //timeout in ms, use -1 for none"
        ,"this.globals.recordControl.setEnableCleanup(true);"
        ,"this.globals.recordControl.registerOnRecordFinishedListener(this.globals.getOnRecordEnd(this));"
        ,"//this.globals.recordControl.registerOnRecordFinishedListener(recordControl.setOnRecordListenerForPageEnd(this, 1000)); //wait for recording to finish, and delay end of page by 1000 ms" 
        ,"this.addControl(this.globals.recordControl);"
        ,""
        ,"<Finish>"
        ,"        if (Tools.equals(this.globals.recordControl.getStatus(), RecordControl.Status.IDLE))" 
        ,"        {"
        ,"        \t this.globals.recordControl.start();"
        ,"        \t this.text1.setText(\"[Sentence]\");"
        ,"        \t this.text1.checkListItem(this.text1, this.getParent());"
        ,"        \t this.text1.setForeColor(Color.GREEN);"
        ,"        \t this.clearKeyboard();"
        ,"        \t this.setInvalidate(true);" 
        ,"        \t this.setStatus(Page.Status.FRAME);"
        ,"        }"
        ,"        else"
        ,"\t   {"
        ,"\t   \t if (Tools.equals(this.globals.recordControl.getStatus(), RecordControl.Status.RECORDING))" 
        ,"\t   \t {"
        ,"        \t     this.text1.setText(\"Recording has ended.\");"
        ,"        \t     this.text1.checkListItem(this.text1, this.getParent());"
        ,"        \t     this.text1.setForeColor(Color.BLACK);"
        ,"                    this.setInvalidate(true);"
        ,"\t   \t     this.globals.recordControl.stop();" 
        ,"\t   \t }" 
        ,"\t   }" 
        ,"</Finish>"
    );

    /**
     * Complete one-page recording. text1 first prompts for a key; the first press starts recording
     * and shows the trial's [Sentence] in green; the second press shows "Recording has ended." and
     * stops. The page-end listener uses a delay of 0, so the page ends as soon as the recording
     * has finished. checkListItem is called after each setText, on the same text control and the
     * page's parent.
     */
    static String recordSingleStr= String.join("\n"
        ,"TextControl text1= new TextControl(\"text1\");"
        ,"//text1.setText(\"\");"
        ,"text1.setText(String.join(\"\\n\","
        ,"\"Start\","
        ,"\"\","
        ,"\"Press a key to start the recording\""
        ,"));"
        ,"text1.setX(0.5);"
        ,"text1.setY(0.5);"
        ,"text1.setWidth(0.5);"
        ,"text1.setHeight(0.5);"
        ,"text1.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"text1.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"text1.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"text1.setForeColor(Color.BLACK);"
        ,"//text1.setBackColor(Color.WHITE);"
        ,"text1.setHorizAlign(TextControl.HorizAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"text1.setVertAlign(TextControl.VertAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"text1.setBorderWidth(0);"
        ,"text1.setBorderColor(Color.BLACK);"
        ,"text1.setDrawBackColorNarrow(false);"
        ,"text1.setBackColorMarginHorizVert(0, 0);"
        ,"text1.setValidClick(false);"
        ,"this.addControl(text1);"
        ,""
        ,"RecordControl recordControl= new RecordControl(\"record1\");"
        ,"recordControl.setRecord(\"Rec_\" + UserData.getItem(\"subject\") + \"_[SentID]_\");" 
        ,"recordControl.setAutoStart(false);"
        ,"recordControl.setTimeLimit(-1); //timeout in ms, use -1 for none"
        ,"recordControl.setEnableCleanup(true); //true -> remove recordControl on page finish"
        ,"//this.globals.recordControl.registerOnRecordFinishedListener(this.globals.getOnRecordEnd(this));"
        ,"recordControl.registerOnRecordFinishedListener(recordControl.setOnRecordListenerForPageEnd(this, 0)); //wait for recording to finish, possibility to delay end of page"
        ,"this.addControl(recordControl);"
        ,""
        ,"<Finish>"
        ,"        if (Tools.equals(this.recordControl.getStatus(), RecordControl.Status.IDLE))" 
        ,"        {"
        ,"        \t this.recordControl.start();"
        ,"        \t this.text1.setText(\"[Sentence]\");"
        ,"        \t this.text1.checkListItem(this.text1, this.getParent());"
        ,"        \t this.text1.setForeColor(Color.GREEN);"
        ,"        \t this.clearKeyboard();"
        ,"        \t this.setInvalidate(true);" 
        ,"        \t this.setStatus(Page.Status.FRAME);"
        ,"        }"
        ,"        else"
        ,"\t   {"
        ,"\t   \t if (Tools.equals(this.recordControl.getStatus(), RecordControl.Status.RECORDING))" 
        ,"\t   \t {"
        ,"        \t     this.text1.setText(\"Recording has ended.\");"
        ,"        \t     this.text1.checkListItem(this.text1, this.getParent());"
        ,"        \t     this.text1.setForeColor(Color.BLACK);"
        ,"                    this.setInvalidate(true);"
        ,"\t   \t     this.recordControl.stop();" 
        ,"\t   \t }" 
        ,"\t   }" 
        ,"</Finish>"
    );

    /**
     * Picture-cued recording. picture1 shows the trial's [Pic1] from 500 ms after onset, and the
     * recorder autostarts, with a file named from the subject and [Pic1]. The page-end listener
     * waits for the recording and then adds a 500 ms delay. On Finish, a key press while recording
     * stops it, marks picture1 not to redraw and marks the page to redraw.
     */
    static String recordSinglePicStr= String.join("\n"
        ,"PictureControl picture1= new PictureControl(\"picture1\");"
        ,"picture1.setPicture(\"pics/[Pic1].png\");"
        ,"picture1.setX(0.5);"
        ,"picture1.setY(0.5);"
        ,"picture1.setWidth(0.5);"
        ,"picture1.setHeight(0.5);"
        ,"//picture1.setRadius(15);"
        ,"picture1.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"picture1.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"picture1.setScale(PictureControl.Scale.STRETCH_ASPECTRATIO);  //NONE, STRETCH, STRETCH_ASPECTRATIO, WIDTH, HEIGHT"
        ,"picture1.setBorderWidth(0);"
        ,"picture1.setBorderColor(Color.BLUE);"
        ,"picture1.setZOrder(10);"
        ,"picture1.setValidClick(false);"
        ,"picture1.setStartTime(500);"
        ,"this.addControl(picture1);"
        ,""
        ,"RecordControl recordControl= new RecordControl(\"record1\");"
        ,"recordControl.setRecord(\"Rec_\" + UserData.getItem(\"subject\") + \"_[Pic1]_\");" 
        ,"recordControl.setAutoStart(true);"
        ,"recordControl.setTimeLimit(-1); //timeout in ms, use -1 for none"
        ,"recordControl.setEnableCleanup(true); //true -> remove recordControl on page finish"
        ,"//this.globals.recordControl.registerOnRecordFinishedListener(this.globals.getOnRecordEnd(this));"
        ,"recordControl.registerOnRecordFinishedListener(recordControl.setOnRecordListenerForPageEnd(this, 500)); //wait for recording to finish, and delay end of page by 1000 ms" 
        ,"this.addControl(recordControl);"
        ,""
        ,"<Finish>"
        ,"     if (Tools.equals(this.recordControl.getStatus(), RecordControl.Status.RECORDING))" 
        ,"     {"
        ,"        this.recordControl.stop();" 
        ,"        this.picture1.invalidate= false;" 
        ,"        this.setInvalidate(true);" 
        ,"     }" 
        ,"</Finish>"
    );

    /**
     * Progress bar from 1 to the trial count, showing the current position. getCurTrialIndex
     * counts from 0, hence the +1: on the first of 20 trials it shows 1 of 20, and on the last,
     * index 19, it shows 20 of 20.
     */
    static String progressInit_Str= String.join("\n" 
        ,"ProgressControl <>= new ProgressControl(\"<>\");"
        ,"<>.setX(0.5); <>.setXAlign(BaseControl.XAlign.CENTER);"
        ,"<>.setY(0.8); <>.setYAlign(BaseControl.YAlign.CENTER);"
        ,"<>.setWidth(0.5);"
        ,"<>.setHeight(0.05);"
        ,"<>.setMin(1);"
        ,"<>.setMax(this.getTrialCount());"
        ,"<>.setCurrent(this.getCurTrialIndex()+1);"
        ,"<>.setBackColor(Color.BLUE);"
        ,"<>.setProgressColor(Color.RED);"
        ,"<>.setLineColor(Color.BLACK);"
        ,"<>.setLineWidth(3);"
        ,"<>.setLabelForeColor(Color.BLACK);"
        ,"<>.setLabelBackColor(Color.WHITE);"
        ,"<>.setLabelFont(this.globals.font1, Font.PLAIN, 14);"
        ,"<>.setLabelOffsetY(0.01);"
        ,"<>.setLabelCurrentForeColor(Color.RED);"
        ,"this.addControl(<>);"
    );

    /**
     * Pause check that jumps to a page named "pause" after every 30th trial and otherwise ends the
     * trial. At index 29 the count is 30, so it pauses; at index 0 the count is 1, so the trial
     * ends; the next pause comes at index 59.
     */
    static String pause_EDJS_Str= String.join("\n",
         "if (Tools.modEquals(this.getCurTrialIndex()+1, 30, 0))" 
        ,"{" 
        ,"    this.jumpTo(\"pause\");"
        ,"} else this.jumpToEndTrial();"
    );

    /**
     * Casts getPage results to the generated page types, which are named by page kind plus page
     * name (Page_page1, Code_code2, List_list3), so members of that page, code or list can be
     * called.
     */
    static String getOtherPageListStr= String.join("\n",
         "((Page_page1)this.getPage(\"page1\")).setX(0.25);"
        ,"((Code_code2)this.getPage(\"code2\")).getName();"
        ,"((List_list3)this.getPage(\"list3\")).getTrialIndex();"
    );

    /**
     * Reference list rather than code. Each line starts with ED, JS or ED/JS to say where the call
     * works, so the arrows and prefixes have to be removed before any line will compile.
     */
    static String allSnippetsStr= String.join("\n"
        ,"ED/JS -> Timing.sleepEndPage(this, 1000);"
        ,"JS Only -> Timing.sleep(1000).then(() => { this.setStatus(Page.Status.ENDED); }"
        ,""
        ,"ED/JS -> ((PictureControl)this.getSelectedControl()).setBorderWidth(5);"
        ,"ED/JS -> this.getSelectedPictureControl().setBorderWidth(5);"
        ,""
        ,"ED -> ((PictureControl)this.getControl(\"picture1\")).setBorderWidth(5);"
        ,"ED/JS -> this.getPictureControl(\"picture1\")).setBorderWidth(5);"
        ,"ED/JS -> this.picture1.setBorderWidth(5);"
        ,""
        ,"ED/JS -> if (Tools.equals(this.selectedControl(), null)) ..."
        ,"ED -> if (this.selectedControl() == null) ..."
        ,"JS -> if (this.selectedControl() === null) ..."

        ,""

    );

    /**
     * Code page switch that sends particular subject values straight to a named page. Any other
     * subject matches no case and carries on normally.
     */
    static String codeJumpsStr= String.join("\n"
        ,"switch (UserData.getItem(\"subject\"))"
        ,"{"
        ,"    case \"991\": this.jumpTo(\"instrPrac1\"); break;"
        ,"    case \"992\": this.jumpTo(\"instrTest1\"); break;"
        ,"    case \"993\": this.jumpTo(\"thanks\"); break;"
        ,"}"

        ,""
    );

    /**
     * Code page part that sets this.globals.x1 and this.globals.x2, the values
     * picturePosCodeBySubjectStr reads, and stores which side each picture takes in user data. The
     * if branch puts picture 1 at 0.75 and marks Pic1Location Right; the else branch keeps picture
     * 1 at 0.25 and marks it Left.
     */
    static String codePicBySubjectStr= String.join("\n"
        ,"this.globals.x1= 0.25;"
        ,"this.globals.x2= 0.75;"
        ,"if (Tools.modEquals(UserData.getItem(\"subject\")) % 2 == 0)"
        ,"{"
        ,"  this.globals.x1= 0.75;"
        ,"  this.globals.x2= 0.25;"
        ,"  this.setUserData(\"Pic1Location\", \"Right\");"
        ,"  this.setUserData(\"Pic2Location\", \"Left\");"
        ,"}"
        ,"else"
        ,"{"
        ,"  this.setUserData(\"Pic1Location\", \"Left\");"
        ,"  this.setUserData(\"Pic2Location\", \"Right\");"
        ,"}"

        ,""
    );

    /**
     * Empty per-frame block. The commented invalidate line shows the call needed when the block
     * changes something visible.
     */
    static String frameStr= String.join("\n"
        ,"<Frame>"
        ,"   //this.setInvalidate(true);" 
        ,""
        ,"</Frame>"

        ,""
    );

    /**
     * Moves picture1 by updateX(1) on every frame and asks for a redraw each time, which animates
     * it. It needs a control named picture1.
     */
    static String framePictureMoveStr= String.join("\n"
        ,"<Frame>"
        ,"   this.picture1.updateX(1);" 
        ,"   this.setInvalidate(true);"
        ,""
        ,"</Frame>"

        ,""
    );

    /**
     * Basic Finish block. The commented lines list the other ways to leave this block: stay in the
     * render loop, end at once, or end after a delay.
     */
    static String finishStr= String.join("\n", 
        "<Finish>",
        "    //this.setStatus(Page.Status.FRAME); //don't end, go back to render loop",
        "    //this.setStatus(Page.Status.ENDED); //allow page to end",
        "    //Timing.sleepEndPage(this, 1000); //will end page after 1000 ms.",
        "    this.setEndStatus(); //allow page to end, same as above",
        "",
        "</Finish>",
        ""
    );

    /**
     * Scores a two-picture keyboard choice against page-level x1. "z" is correct when picture1 is
     * on the left (x1 0.25), and "m" when it is on the right (x1 0.75). For example, with x1 0.75
     * and "m", picture1 gets a border of 5 and Acc is "1"; any other combination borders picture2
     * and sets Acc to "0". The page ends 1000 ms later, so the border stays visible.
     */
    static String finishPictureBorderStr= String.join("\n"
        ,"<Finish>"
        ,"      //this.getSelectedPictureControl().setBorderWidth(5); //mouse selection"
        ,""
        ,"       if (this.getFirstKeyPressed().equals(\"z\") && this.x1== 0.25 ||" 
        ,"           this.getFirstKeyPressed().equals(\"m\") && this.x1== 0.75)"
        ,"       {"
        ,"          this.picture1.setBorderWidth(5);"
        ,"          this.setCurTrialItem(\"Acc\", \"1\");"
        ,"       }"
        ,"       else"
        ,"       {"
        ,"          this.picture2.setBorderWidth(5);"
        ,"          this.setCurTrialItem(\"Acc\", \"0\");"
        ,"       }"
        ,""
        ,"     this.setInvalidate(true);"
        ,"     Timing.sleepEndPage(this, 1000);"
        ,"</Finish>"

        ,""
    );

    /**
     * Keyboard accuracy check against the trial's "Correct" column, which should hold a key such
     * as "z" or "m". The first key pressed sets Acc to "1" or "0", then the page ends. Two
     * alternatives stay inside block comments: a mouse version that compares the last character of
     * the clicked picture's name, e.g. "2" from picture2, and a keyboard version that also colours
     * the chosen picture's border.
     */
    static String finishPictureFeedbackStr= String.join("\n"
        ,"<Finish>"
        ,"// keyboard selection Accuracy only"
        ,"       if (this.getFirstKeyPressed().equals(this.getCurTrialItem(\"Correct\"))) //correct must set like e.g. \"z\" or \"m\"" 
        ,"          this.setCurTrialItem(\"Acc\", \"1\");" 
        ,"       else"
        ,"          this.setCurTrialItem(\"Acc\", \"0\");"
        ,"       this.setEndStatus();"
        ,""
        ,"/*  mouse selection"
        ,"       this.getSelectedPictureControl().setBorderWidth(5); //mouse selection"
        ,"       if (Tools.right(this.getSelectedPictureControl().getName(), 1).equals(this.getCurTrialItem(\"Correct\"))) //expects naming like: picture1, picture2, Corect like \"1\" or \"2\"" 
        ,"       {"
        ,"          this.getSelectedPictureControl().setBorderColor(Color.GREEN);"
        ,"          this.setCurTrialItem(\"Acc\", \"1\");"
        ,"       }"
        ,"       else"
        ,"       {"
        ,"          this.getSelectedPictureControl().setBorderColor(Color.RED);"
        ,"          this.setCurTrialItem(\"Acc\", \"0\");"
        ,"       }"
        ,"       this.setInvalidate(true);"
        ,"       Timing.sleepEndPage(this, 1000);"
        ,"*/"
        ,""
        ,"/* keyboard selection"
        ,"       if (this.getFirstKeyPressed().equals(\"z\") && this.getCurTrialItem(\"Correct\").equals(\"1\") || //Correct must be set like: \"1\" or \"2\""
        ,"           this.getFirstKeyPressed().equals(\"m\") && this.getCurTrialItem(\"Correct\").equals(\"2\"))"
        ,"       {"
        ,"          if (this.getFirstKeyPressed().equals(\"z\"))"
        ,"          {"
        ,"               this.picture1.setBorderWidth(5);"
        ,"               this.picture1.setBorderColor(Color.GREEN);"
        ,"          }"
        ,"          else"
        ,"          {"
        ,"               this.picture2.setBorderWidth(5);"
        ,"               this.picture2.setBorderColor(Color.GREEN);"
        ,"          }"
        ,"          this.setCurTrialItem(\"Acc\", \"1\");"
        ,"       }"
        ,"       else"
        ,"       {"
        ,"          if (this.getFirstKeyPressed().equals(\"z\"))"
        ,"          {"
        ,"               this.picture1.setBorderWidth(5);"
        ,"               this.picture1.setBorderColor(Color.RED);"
        ,"          }"
        ,"          else"
        ,"          {"
        ,"               this.picture2.setBorderWidth(5);"
        ,"               this.picture2.setBorderColor(Color.RED);"
        ,"          }"
        ,"          this.setCurTrialItem(\"Acc\", \"0\");"
        ,"       }"
        ,"       this.setInvalidate(true);"
        ,"       Timing.sleepEndPage(this, 1000);"
        ,"*/"
        ,""
        ,"</Finish>"

        ,""
    );

    /**
     * Finish block for pages with a clickable picture and a sound named soundTest. A picture click
     * plays the sound unless it is already playing, clears the mouse and stays in FRAME; any other
     * selection ends the page.
     */
    static String finishMultiClickStr= String.join("\n"
        ,"<Finish>"
        ,"    if (Tools.equals(this.getSelectedControl().getControlType(), BaseControl.ControlType.PICTURE))" 
        ,"    {"
        ,"    \t  if (!Tools.equals(this.soundTest.getStatus(), SoundControl.Status.PLAYING))"
        ,"          this.soundTest.play();"
        ,"       this.clearMouse();"
        ,"       this.status= Page.Status.FRAME;"
        ,"    }"
        ,"    else this.setEndStatus();"
        ,"</Finish>"
        ,""
    );

    /**
     * Empty block that runs right after the page has been initialised, for code that needs the
     * controls to exist first.
     */
    static String afterInitOnlyStr= String.join("\n"
        ,"<AfterInit> //will be executed right after initialization of current page."
        ,""
        ,""
        ,"</AfterInit>"
        ,""
    );

    /**
     * Draws a cross over picture1. The two graphics controls are created with delayed building,
     * and the AfterInit block reads picture1's current edges and centre, which only exist after
     * layout. It then draws a 3-pixel black horizontal line at the vertical centre and a vertical
     * line at the horizontal centre. getGraphicUpdatedControl paints each line, and setInvalidate
     * asks the renderer to show them.
     */
    static String afterInitCrossStr= String.join("\n"
        //draw lines over picture when control becomes painted (to get coordinates)
        ,"//draw cross over picture: need to wait till picture control has been painted to get coordinates to draw"
        ,"graphics1= new GraphicsControl(\"graphics1\"); //define control, but don't paint directly"
        ,"graphics1.setDelayControlBuild(true);"
        ,"this.addControl(graphics1);"
        ,""
        ,"graphics2= new GraphicsControl(\"graphics1\"); //define control, but don't paint directly"
        ,"graphics2.setDelayControlBuild(true);"
        ,"this.addControl(graphics2);"
        ,""
        ,"<AfterInit> //will be executed right after initialization of current page."
        ,"this.graphics1.drawLine(this.picture1.getCurLeft(), this.picture1.getCurCenterY(), this.picture1.getCurRight(), this.picture1.getCurCenterY(), 3, Color.BLACK);"
        ,"this.graphics2.drawLine(this.picture1.getCurCenterX(), this.picture1.getCurTop(), this.picture1.getCurCenterX(), this.picture1.getCurBottom(), 3, Color.BLACK);"
        ,"this.graphics1.getGraphicUpdatedControl(); //paint to canvas"
        ,"this.graphics2.getGraphicUpdatedControl(); //paint to canvas"
        ,"this.setInvalidate(true); //renderer will paint this"
        ,"</AfterInit>"
        ,""
    );

    /**
     * One debug output call. var1 is a placeholder to replace with the value to print.
     */
    static String debugStr= String.join("\n" 
        ,"Debug.writeLine(var1);"

        ,""
    );

    /**
     * Empty pair of section tags for code that runs only under ED.
     */
    static String edCodeStr= String.join("\n"
        ,"<EDCode>"
        ,""
        ,"</EDCode>"
        ,""
    );

    /**
     * Empty pair of section tags for code that runs only under JS.
     */
    static String jsCodeStr= String.join("\n"
        ,"<JSCode>"
        ,""
        ,"</JSCode>"
        ,""
    );

    /**
     * Multi-question control driven by list columns, in blue. setType, setCount and setFeedback
     * read the trial's [Type], [Count] and [Feedback] values. Each setter prefix (selection_,
     * button_, list_, rating_, slider_, textInput_) configures one of the sub-controls, and the
     * Type column decides which sub-control is used. Its Frame and Finish blocks only forward to
     * the control's frame() and finish() methods. Width values above 1, such as
     * button_setWidth(100), sit beside fractions such as 0.3, so each setter's units must be
     * checked.
     */
    static String multiSelectionBlueStr= String.join("\n"
        ,""
        ,"//this control uses a file (via ListControl) with headers:"
        ,"//Question\tType\tSubmitText\tFeedback\tCount\tAnswer1\tAnswer2\tAnswer3\tAnswer4"
        ,"//Type can be {RadioButton, RadioButtonOther, CheckBox, CheckBoxOther, TextInput, DropDownList, Rating, Slider}"
        ,""
        ,"//this.setKeyboardCanEndPage(false);"
        ,"//this.setMouseDownEnabled(true);"
        ,"//this.setMouseCanEndPage(true);"
        ,"//this.setValidClicksOnly(true);"
        ,"<> = new MultiSelectionControl(\"<>\");"
        ,"<>.setListParent(this.getParent());"
        ,"<>.setPageParent(this);"
        ,"<>.setType(\"[Type]\");"
        ,"<>.setCount(\"[Count]\");"
        ,"<>.setFeedback(\"[Feedback]\");"
        ,""
        ,"//Question, used for all subcontrols"
        ,"<>.setQuestion(\"[Question]\");"
        ,"<>.setQuestionFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setQuestionForeColor(Color.BLACK);"
        ,"//<>.setQuestionBackColor(Color.LIGHT_GRAY);"
        ,"<>.setQuestionBorderWidth(0);"
        ,"<>.setQuestionBorderColor(Color.BLACK);"
        ,"<>.setQuestionOffsetY(20);"
        ,"<>.setQuestionDrawBackColorNarrow(true);"
        ,"<>.setQuestionBackColorMarginHorizVert(5, 5);"
        ,""
        ,"//Selection -> radiobuttons/checkboxes/other (text input)"
        ,"<>.selection_setX(0.1); <>.selection_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.selection_setY(0.2); <>.selection_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.setWidth(0.3);"
        ,"<>.selection_setDirection(SelectionControl.Direction.VERTICAL);"
        ,"<>.selection_setHorizAlign(TextControl.HorizAlign.LEFT);"
        ,"<>.selection_setAnswers(\"Answer\"); //Main header of answers, e.g. Answer -> Answer1, Answer2, ..."
        ,"<>.selection_setAnswersFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.selection_setAnswersForeColor(Color.BLACK);"
        ,"<>.selection_setAnswersOffsetXBefore(20); //space before selection control"
        ,"<>.selection_setAnswersOffsetXAfter(30); //space between selection and answer control"
        ,"<>.selection_setAnswersOffsetX(150); //space between answers when Directon = 'Horizontal'"
        ,"<>.selection_setAnswersOffsetY(30); //line space between answers when Direction = 'Vertical'"
        ,"<>.selection_setSelRadius(12);"
        ,"<>.selection_setSelBackColor(Color.BLUE);"
        ,"<>.selection_setSelLineWidth(1);"
        ,"<>.selection_setSelLineColor(Color.BLACK);"
        ,"<>.selection_setSelectedBackColor(Color.BLACK);"
        ,""
        ,"//SetOtherxxx -> Last item will be input box"
        ,"<>.selection_setOtherText(\"\"); //text within the box"
        ,"<>.selection_setOtherOffsetX(0); //set 0 for x-Alignment with other answers"
        ,"<>.selection_setOtherOffsetY(25); "
        ,"<>.selection_setOtherWidth(0.25);"
        ,"<>.selection_setOtherFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.selection_setOtherForeColor(Color.WHITE);"
        ,"<>.selection_setOtherBackColor(Color.BLUE);"
        ,"<>.selection_setOtherBorderWidth(1);"
        ,"<>.selection_setOtherBorderColor(Color.BLACK);"
        ,"<>.selection_setOtherBackColorMarginHorizVert(1, 1);"
        ,""
        ,"//Button will confirm selection"
        ,"<>.button_setText(\"[SubmitText]\");"
        ,"<>.button_setX(0.7); <>.button_setXAlign(BaseControl.XAlign.CENTER);"
        ,"<>.button_setY(0.8); <>.button_setYAlign(BaseControl.YAlign.CENTER);"
        ,"<>.button_setWidth(100);"
        ,"<>.button_setHeight(75);"
        ,"<>.button_setFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.button_setForeColor(Color.BLACK);"
        ,"<>.button_setBackColor(Color.LIGHT_GRAY);"
        ,"<>.button_setBorderColor(Color.BLACK);"
        ,"<>.button_setBorderWidth(1);"
        ,"<>.button_setSelectedBackColor(Color.BLUE);"
        ,""
        ,"//Dropdown list"
        ,"<>.list_setList(\"Answer\");"
        ,"<>.list_setX(0.1); <>.list_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.list_setY(0.2); <>.list_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.list_setWidth(0.75);"
        ,"<>.list_setListWidth(0.35);"
        ,"<>.list_setListFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.list_setListForeColor(Color.BLACK);"
        ,"<>.list_setListBackColor(Color.LIGHT_GRAY);"
        ,"<>.list_setListBorderWidth(1);"
        ,"<>.list_setListBorderColor(Color.BLACK);"
        ,"<>.list_setSelectionBackColor(Color.GRAY);"
        ,"<>.list_setSelectedBackColor(Color.BLUE);"
        ,""
        ,"//Rating"
        ,"<>.rating_setX(0.1); <>.rating_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.rating_setY(0.2); <>.rating_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.rating_setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"<>.rating_setGeometry(RatingControl.Geometry.CIRCLE); //SQUARE, CIRCLE"
        ,"<>.rating_setRatingLeft(\"Not sure\");"
        ,"<>.rating_setRatingRight(\"Very sure\");"
        ,"<>.rating_setRatingFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.rating_setRatingForeColor(Color.BLACK);"
        ,"<>.rating_setLeftRightOffsetY(50); //space between left/right and selection"
        ,"<>.rating_setAnswers(\"Answer\"); //no spaces"
        ,"<>.rating_setAnswersFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.rating_setAnswersForeColor(Color.BLACK);"
        ,"<>.rating_setAnswersOffsetX(50); //space between answers"
        ,"<>.rating_setAnswersTextOffsetY(0); //space between selection and text"
        ,"<>.rating_setSelRadius(12);"
        ,"<>.rating_setSelBackColor(Color.BLUE);"
        ,"<>.rating_setSelLineWidth(1);"
        ,"<>.rating_setSelLineColor(Color.BLACK);"
        ,"<>.rating_setSelectedBackColor(Color.BLACK);"
        ,""
        ,"//Slider"
        ,"<>.slider_setX(0.1); <>.slider_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.slider_setY(0.3); <>.slider_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.slider_setWidth(0.5);"
        ,"<>.slider_setHeight(40);"
        ,"<>.slider_setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"//<>.slider_setQuestionOffsetY(70);"
        ,"<>.slider_setBackColor(Color.DARK_GRAY);"
        ,"<>.slider_setBeforeSelectColor(Color.WHITE);"
        ,"<>.slider_setKnobColor(Color.BLUE);"
        ,"<>.slider_setKnobLineColor(Color.BLACK);"
        ,"<>.slider_setKnobLineWidth(0);"
        ,"<>.slider_setLabelShow(true);"
        ,"<>.slider_setLabelWidth(100);"
        ,"<>.slider_setLabelHeight(30);"
        ,"<>.slider_setLabelColor(Color.BLUE);"
        ,"<>.slider_setLabelFont(this.globals.font1, Font.PLAIN, 14);"
        ,"<>.slider_setLabelOffset(20);"
        ,"//<>.slider_setTextLeft(\"Easy\");"
        ,"//<>.slider_setTextRight(\"Difficult\");"
        ,"<>.slider_setTextOffsetY(40);"
        ,"<>.slider_setTextFont(this.globals.font1, Font.PLAIN, 14);"
        ,"<>.slider_setTextForeColor(Color.BLACK);"
        ,"<>.slider_setMinValue(\"[Answer1]\");"
        ,"<>.slider_setMaxValue(\"[Answer2]\");"
        ,"<>.slider_setPos(\"[Answer3]\"); //must be ratio of fullscale e.g. 0.5"
        ,"<>.slider_setUseValidation(true);"
        ,""
        ,"//Input textbox"
        ,"<>.textInput_setText(\"\");"
        ,"<>.textInput_setX(0.1); <>.textInput_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.textInput_setY(0.2); <>.textInput_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.textInput_setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"<>.textInput_setWidth(0.35);"
        ,"<>.textInput_setQuestionOffsetY(5);"
        ,"<>.textInput_setForeColor(Color.WHITE);"
        ,"<>.textInput_setBackColor(Color.BLUE);"
        ,"<>.textInput_setFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.textInput_setBorderWidth(1);"
        ,"<>.textInput_setBorderColor(Color.BLACK);"
        ,"<>.textInput_setEndKey(\"\");"
        ,"<>.textInput_setBackColorMarginHorizVert(1, 1);"
        ,""
        ,"this.addControl(<>);"
        ,""
        ,"     "
        ,"<Frame>" 
        ,"   \tthis.<>.frame();" 
        ,"</Frame>" 
        ,"" 
        ,"<Finish>" 
        ,"     this.<>.finish();" 
        ,"</Finish>" 
        ,""
    );

    /**
     * Same multi-question layout as multiSelectionBlueStr, with a white scheme instead. Selection
     * marks, the "other" box and the text input are white with black text, the selected list entry
     * is white, and the slider's pre-selection colour and label are grey and black. It leaves out
     * the header comment that lists the list columns.
     */
    static String multiSelectionWhiteStr= String.join("\n"
        ,""
        ,"//this.setKeyboardCanEndPage(false);"
        ,"//this.setMouseDownEnabled(true);"
        ,"//this.setMouseCanEndPage(true);"
        ,"//this.setValidClicksOnly(true);"
        ,"<> = new MultiSelectionControl(\"<>\");"
        ,"<>.setListParent(this.getParent());"
        ,"<>.setPageParent(this);"
        ,"<>.setType(\"[Type]\");"
        ,"<>.setCount(\"[Count]\");"
        ,"<>.setFeedback(\"[Feedback]\");"
        ,""
        ,"//Question, used for all subcontrols"
        ,"<>.setQuestion(\"[Question]\");"
        ,"<>.setQuestionFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setQuestionForeColor(Color.BLACK);"
        ,"//<>.setQuestionBackColor(Color.LIGHT_GRAY);"
        ,"<>.setQuestionBorderWidth(0);"
        ,"<>.setQuestionBorderColor(Color.BLACK);"
        ,"<>.setQuestionOffsetY(20);"
        ,"<>.setQuestionDrawBackColorNarrow(true);"
        ,"<>.setQuestionBackColorMarginHorizVert(5, 5);"
        ,""
        ,"//Selection -> radiobuttons/checkboxes/other (text input)"
        ,"<>.selection_setX(0.1); <>.selection_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.selection_setY(0.2); <>.selection_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.setWidth(0.3);"
        ,"<>.selection_setDirection(SelectionControl.Direction.VERTICAL);"
        ,"<>.selection_setHorizAlign(TextControl.HorizAlign.LEFT);"
        ,"<>.selection_setAnswers(\"Answer\"); //Main header of answers, e.g. Answer -> Answer1, Answer2, ..."
        ,"<>.selection_setAnswersFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.selection_setAnswersForeColor(Color.BLACK);"
        ,"<>.selection_setAnswersOffsetXBefore(20); //space before selection control"
        ,"<>.selection_setAnswersOffsetXAfter(30); //space between selection and answer control"
        ,"<>.selection_setAnswersOffsetX(150); //space between answers when Directon = 'Horizontal'"
        ,"<>.selection_setAnswersOffsetY(30); //line space between answers when Direction = 'Vertical'"
        ,"<>.selection_setSelRadius(12);"
        ,"<>.selection_setSelBackColor(Color.WHITE);"
        ,"<>.selection_setSelLineWidth(1);"
        ,"<>.selection_setSelLineColor(Color.BLACK);"
        ,"<>.selection_setSelectedBackColor(Color.BLACK);"
        ,""
        ,"//SetOtherxxx -> Last item will be input box"
        ,"<>.selection_setOtherText(\"\"); //text within the box"
        ,"<>.selection_setOtherOffsetX(0); //set 0 for x-Alignment with other answers"
        ,"<>.selection_setOtherOffsetY(25); "
        ,"<>.selection_setOtherWidth(0.25);"
        ,"<>.selection_setOtherFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.selection_setOtherForeColor(Color.BLACK);"
        ,"<>.selection_setOtherBackColor(Color.WHITE);"
        ,"<>.selection_setOtherBorderWidth(1);"
        ,"<>.selection_setOtherBorderColor(Color.BLACK);"
        ,"<>.selection_setOtherBackColorMarginHorizVert(1, 1);"
        ,""
        ,"//Button will confirm selection"
        ,"<>.button_setText(\"[SubmitText]\");"
        ,"<>.button_setX(0.7); <>.button_setXAlign(BaseControl.XAlign.CENTER);"
        ,"<>.button_setY(0.8); <>.button_setYAlign(BaseControl.YAlign.CENTER);"
        ,"<>.button_setWidth(100);"
        ,"<>.button_setHeight(75);"
        ,"<>.button_setFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.button_setForeColor(Color.BLACK);"
        ,"<>.button_setBackColor(Color.LIGHT_GRAY);"
        ,"<>.button_setBorderColor(Color.BLACK);"
        ,"<>.button_setBorderWidth(1);"
        ,"<>.button_setSelectedBackColor(Color.BLUE);"
        ,""
        ,"//Dropdown list"
        ,"<>.list_setList(\"Answer\");"
        ,"<>.list_setX(0.1); <>.list_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.list_setY(0.2); <>.list_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.list_setWidth(0.75);"
        ,"<>.list_setListWidth(0.35);"
        ,"<>.list_setListFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.list_setListForeColor(Color.BLACK);"
        ,"<>.list_setListBackColor(Color.LIGHT_GRAY);"
        ,"<>.list_setListBorderWidth(1);"
        ,"<>.list_setListBorderColor(Color.BLACK);"
        ,"<>.list_setSelectionBackColor(Color.GRAY);"
        ,"<>.list_setSelectedBackColor(Color.WHITE);"
        ,""
        ,"//Rating"
        ,"<>.rating_setX(0.1); <>.rating_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.rating_setY(0.2); <>.rating_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.rating_setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"<>.rating_setGeometry(RatingControl.Geometry.CIRCLE); //SQUARE, CIRCLE"
        ,"<>.rating_setRatingLeft(\"Not sure\");"
        ,"<>.rating_setRatingRight(\"Very sure\");"
        ,"<>.rating_setRatingFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.rating_setRatingForeColor(Color.BLACK);"
        ,"<>.rating_setLeftRightOffsetY(50); //space between left/right and selection"
        ,"<>.rating_setAnswersTextOffsetY(0); //space between selection and text"
        ,"<>.rating_setAnswers(\"Answer\"); //no spaces"
        ,"<>.rating_setAnswersFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.rating_setAnswersForeColor(Color.BLACK);"
        ,"<>.rating_setAnswersOffsetX(50); //space between answers"
        ,"<>.rating_setSelRadius(12);"
        ,"<>.rating_setSelBackColor(Color.WHITE);"
        ,"<>.rating_setSelLineWidth(1);"
        ,"<>.rating_setSelLineColor(Color.BLACK);"
        ,"<>.rating_setSelectedBackColor(Color.BLACK);"
        ,""
        ,"//Slider"
        ,"<>.slider_setX(0.1); <>.slider_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.slider_setY(0.3); <>.slider_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.slider_setWidth(0.5);"
        ,"<>.slider_setHeight(40);"
        ,"<>.slider_setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"//<>.slider_setQuestionOffsetY(70);"
        ,"<>.slider_setBackColor(Color.DARK_GRAY);"
        ,"<>.slider_setBeforeSelectColor(Color.GRAY);"
        ,"<>.slider_setKnobColor(Color.BLUE);"
        ,"<>.slider_setKnobLineColor(Color.BLACK);"
        ,"<>.slider_setKnobLineWidth(0);"
        ,"<>.slider_setLabelShow(true);"
        ,"<>.slider_setLabelWidth(100);"
        ,"<>.slider_setLabelHeight(30);"
        ,"<>.slider_setLabelColor(Color.BLACK);"
        ,"<>.slider_setLabelFont(this.globals.font1, Font.PLAIN, 14);"
        ,"<>.slider_setLabelOffset(20);"
        ,"//<>.slider_setTextLeft(\"Easy\");"
        ,"//<>.slider_setTextRight(\"Difficult\");"
        ,"<>.slider_setTextOffsetY(40);"
        ,"<>.slider_setTextFont(this.globals.font1, Font.PLAIN, 14);"
        ,"<>.slider_setTextForeColor(Color.BLACK);"
        ,"<>.slider_setMinValue(\"[Answer1]\");"
        ,"<>.slider_setMaxValue(\"[Answer2]\");"
        ,"<>.slider_setPos(\"[Answer3]\"); //must be ratio of fullscale e.g. 0.5"
        ,"<>.slider_setUseValidation(true);"
        ,""
        ,"//Input textbox"
        ,"<>.textInput_setText(\"\");"
        ,"<>.textInput_setX(0.1); <>.textInput_setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.textInput_setY(0.2); <>.textInput_setYAlign(BaseControl.YAlign.TOP);"
        ,"<>.textInput_setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"<>.textInput_setWidth(0.35);"
        ,"<>.textInput_setQuestionOffsetY(5);"
        ,"<>.textInput_setForeColor(Color.BLACK);"
        ,"<>.textInput_setBackColor(Color.WHITE);"
        ,"<>.textInput_setFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.textInput_setBorderWidth(1);"
        ,"<>.textInput_setBorderColor(Color.BLACK);"
        ,"<>.textInput_setEndKey(\"\");"
        ,"<>.textInput_setBackColorMarginHorizVert(1, 1);"
        ,""
        ,"this.addControl(<>);"
        ,""
        ,"     "
        ,"<Frame>" 
        ,"   \tthis.<>.frame();" 
        ,"</Frame>" 
        ,"" 
        ,"<Finish>" 
        ,"     this.<>.finish();" 
        ,"</Finish>" 
        ,""
    );

    /**
     * Dropdown of age ranges joined with "|", plus a disabled buttonSubmit. On each frame,
     * checkSelection processes the page's events; when it returns true, a selected index above -1
     * (any real choice, such as 0 for "0-18") enables the button, and the page redraws either way.
     * The commented page settings at the top stop a click on the list from ending the page.
     */
    static String dropDownListStr= String.join("\n"
        ,"//this.setMouseDownEnabled(true);" 
        ,"//this.setMouseCanEndPage(false);" 
        ,"//this.setValidClicksOnly(true);" 
        ,"DropDownControl <> = new DropDownControl(\"<>\");" 
        ,"<>.setList(String.join(\"|\"," 
        ,"\"0-18\","
        ,"\"19-25\","
        ,"\"26-35\","
        ,"\"36-45\","
        ,"\"46-55\","
        ,"\"56-65\","
        ,"\"65+\"" 
        ,"));"
        ,"<>.setX(0.5);"
        ,"<>.setY(0.1);"
        ,"<>.setWidth(0.5);"
        ,"<>.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT" 
        ,"<>.setYAlign(BaseControl.YAlign.TOP); //TOP, CENTER, BOTTOM" 
        ,"<>.setListForeColor(Color.BLACK);"
        ,"<>.setListBackColor(Color.LIGHT_GRAY);"
        ,"<>.setSelectionBackColor(Color.GRAY);"
        ,"<>.setSelectedBackColor(Color.BLUE);"
        ,"<>.setHorizAlign(TextControl.HorizAlign.LEFT); //LEFT, CENTER, RIGHT" 
        ,"<>.setVertAlign(TextControl.VertAlign.TOP); //TOP, CENTER, BOTTOM" 
        ,"<>.setListBorderWidth(1);" 
        ,"<>.setListBorderColor(Color.BLACK);" 
        ,"<>.setDrawBackColorNarrow(false);"
        ,"<>.setBackColorMarginHorizVert(0, 0);"
        ,"<>.setQuestion(\"What's your age?\");"
        ,"<>.setQuestionAlign(BaseControl.QuestionAlign.LEFT);"
        ,"<>.setQuestionOffsetY(10);"
        ,"<>.setQuestionForeColor(Color.BLACK);" 
        ,"//<>.setQuestionBackColor(Color.GRAY);"
        ,"<>.setQuestionFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"<>.setQuestionBorderWidth(0);"
        ,"<>.setQuestionBorderColor(Color.BLACK);"
        ,"<>.setQuestionDrawBackColorNarrow(false);"
        ,"<>.setQuestionBackColorMarginHorizVert(5,5);"
        ,"<>.setValidClick(true);"
        ,"this.addControl(<>);"
        ,""
        ,"ButtonControl buttonSubmit = new ButtonControl(\"buttonSubmit\");"
        ,"buttonSubmit.setText(\"Submit\");"
        ,"buttonSubmit.setX(0.5);"
        ,"buttonSubmit.setY(0.8);"
        ,"buttonSubmit.setWidth(0.1);"
        ,"buttonSubmit.setHeight(0.1);"
        ,"buttonSubmit.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"buttonSubmit.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"buttonSubmit.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"buttonSubmit.setForeColor(Color.WHITE);"
        ,"buttonSubmit.setBackColor(Color.DARK_GRAY);"
        ,"buttonSubmit.setBorderWidth(1);"
        ,"buttonSubmit.setBorderColor(Color.BLACK);"
        ,"buttonSubmit.setDrawBackColorNarrow(false);"
        ,"buttonSubmit.setBackColorMarginHorizVert(0, 0);"
        ,"buttonSubmit.setSelectedBackColor(Color.BLUE);"
        ,"buttonSubmit.setHideWhenInvalid(false);"
        ,"buttonSubmit.setEnabled(false);"
        ,"buttonSubmit.setZOrder(2);"
        ,"this.addControl(buttonSubmit);"
        ,""
        ,"<Frame>"
        ,"   if (this.<>.checkSelection(this.getEvents()))"
        ,"   {"
        ,"\t if (this.<>.getSelectedIndex() > -1)" 
        ,"\t {"
        ,"\t\t this.buttonSubmit.setEnabled(true);"
        ,"\t }"
        ,"      this.setInvalidate(true);"
        ,"   }"
        ,"</Frame>"
        ,""
    );

    /**
     * Slider from 0 to 100 starting at the middle (pos 0.5), with validation on, plus a disabled
     * buttonSubmit. In the Frame block, a handled slider event enables the button once, clears the
     * mouse and redraws. In the Finish block, a selection that getSelectionValid rejects clears
     * the keyboard and returns to FRAME; a valid one ends the page.
     */
    static String sliderStr= String.join("\n",
         "//this.setMouseDownEnabled(true);" 
        ,"//this.setMouseCanEndPage(false);" 
        ,"//this.setValidClicksOnly(true);" 
        ,"SliderControl <>= new SliderControl(\"<>\");"
        ,"<>.setX(0.5);"
        ,"<>.setY(0.7);"
        ,"<>.setWidth(0.5);"
        ,"<>.setHeight(40);"
        ,"<>.setXAlign(BaseControl.XAlign.CENTER);"
        ,"<>.setYAlign(BaseControl.YAlign.CENTER);"
        ,"<>.setQuestion(\"[Question]\");"
        ,"<>.setQuestionFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setQuestionForeColor(Color.BLACK);"
        ,"<>.setQuestionOffsetY(20);"
        ,"<>.setBackColor(Color.DARK_GRAY);"
        ,"<>.setBeforeSelectColor(Color.GRAY);"
        ,"<>.setKnobColor(Color.BLUE);"
        ,"<>.setKnobLineColor(Color.BLACK);"
        ,"<>.setKnobLineWidth(0);"
        ,"<>.setLabelShow(true);"
        ,"<>.setLabelWidth(100);"
        ,"<>.setLabelHeight(30);"
        ,"<>.setLabelColor(Color.BLUE);"
        ,"<>.setLabelFont(this.globals.font1, Font.PLAIN, 14);"
        ,"<>.setLabelOffset(30);"
        ,"<>.setPos(0.5);"
        ,"<>.setMinValue(0);"
        ,"<>.setMaxValue(100);"
        ,"<>.setUseValidation(true);"
        ,"this.addControl(<>);"
        ,""
        ,"ButtonControl buttonSubmit = new ButtonControl(\"buttonSubmit\");"
        ,"buttonSubmit.setText(\"Submit\");"
        ,"buttonSubmit.setX(0.5);"
        ,"buttonSubmit.setY(0.85);"
        ,"buttonSubmit.setWidth(0.1);"
        ,"buttonSubmit.setHeight(0.1);"
        ,"buttonSubmit.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"buttonSubmit.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"buttonSubmit.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"buttonSubmit.setForeColor(Color.WHITE);"
        ,"buttonSubmit.setBackColor(Color.DARK_GRAY);"
        ,"buttonSubmit.setBorderWidth(1);"
        ,"buttonSubmit.setBorderColor(Color.BLACK);"
        ,"buttonSubmit.setDrawBackColorNarrow(false);"
        ,"buttonSubmit.setBackColorMarginHorizVert(0, 0);"
        ,"buttonSubmit.setSelectedBackColor(Color.BLUE);"
        ,"buttonSubmit.setHideWhenInvalid(false);"
        ,"buttonSubmit.setEnabled(false);"
        ,"buttonSubmit.setZOrder(2);"
        ,"this.addControl(buttonSubmit);"
        ,""
        ,"<Frame>"
        ,"     if (this.<>.checkSelection(this.getEvents()))"
        ,"     {"
        ,"        if (!this.buttonSubmit.getEnabled()) //only needed when submit button is used"
        ,"        {"
        ,"            this.buttonSubmit.setEnabled(true);"
        ,"        }"
        ,"        this.clearMouse();"
        ,"        this.setInvalidate(true);"
        ,"     }"
        ,"</Frame>"
        ,""
        ,"<Finish>"
        ,"     //only needed when no submit button is used."
        ,"     if (!this.<>.getSelectionValid())"
        ,"     {"
        ,"        this.clearKeyboard();"
        ,"        this.setStatus(Page.Status.FRAME);"
        ,"     } else this.setStatus(Page.Status.ENDED);"
        ,"</Finish>"
        ,""
    );

    /**
     * Selection control whose kind comes from the trial's "Type" column: "CheckBox" gives square
     * checkboxes, anything else gives round radio buttons. Checkboxes also get a "submit" button,
     * with mouse clicks no longer ending the page. On each frame, any selected control updates the
     * button's enabled state from validateResult, then the mouse and selection are cleared. In
     * Finish, radio buttons show the click for 1000 ms before ending, and checkboxes end at once.
     */
    static String selectionStr= String.join("\n",
         "//this.setMouseDownEnabled(true);" 
        ,"//this.setMouseCanEndPage(true);" 
        ,"//this.setValidClicksOnly(true);" 
        ,"SelectionControl <>= new SelectionControl(\"<>\");"
        ,"<>.setX(0.1);"
        ,"<>.setY(0.2);"
        ,"<>.setWidth(0.7);"
        ,"<>.setHeight(0.7);"
        ,"<>.setXAlign(BaseControl.XAlign.LEFT);"
        ,"<>.setYAlign(BaseControl.YAlign.TOP);"
        ,"if (this.getCurTrialItem(\"Type\").equals(\"CheckBox\")) //expecting header: \"Type\" in list" 
        ,"{" 
        ,"   <>.setType(SelectionControl.Type.CHECKBOX); //RADIOBUTTON (single choice), CHECKBOX (multi choice)"
        ,"   <>.setGeometry(SelectionControl.Geometry.SQUARE); //SQUARE, CIRCLE"
        ,"}" 
        ,"else"
        ,"{"
        ,"   <>.setType(SelectionControl.Type.RADIOBUTTON); //RADIOBUTTON (single choice), CHECKBOX (multi choice)"
        ,"   <>.setGeometry(SelectionControl.Geometry.CIRCLE); //SQUARE, CIRCLE"
        ,"}"
        ,"<>.setDirection(SelectionControl.Direction.VERTICAL);"
        ,"//<>.setDirection(SelectionControl.Direction.HORIZONTAL);"
        ,"<>.setHorizAlign(TextControl.HorizAlign.LEFT);"
        ,"<>.setQuestion(\"[Question]\");"
        ,"<>.setQuestionAlign(BaseControl.QuestionAlign.LEFT); //LEFT, CENTER, RIGHT"
        ,"<>.setQuestionFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setQuestionForeColor(Color.BLACK);"
        ,"<>.setQuestionOffsetY(20);"
        ,"<>.setAnswers(\"[Answer1]|[Answer2]|[Answer3]|[Answer4]\"); //no spaces"
        ,"<>.setAnswersFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.setAnswersForeColor(Color.BLACK);"
        ,"//<>.setItemsHeight(0.2);"
        ,"<>.setAnswersOffsetXBefore(20); //space before selection control"
        ,"<>.setAnswersOffsetXAfter(30); //space between selection and answer control"
        ,"<>.setAnswersOffsetX(150); //space between answers when Directon = 'Horizontal'"
        ,"<>.setAnswersOffsetY(30); //line space between answers when Direction = 'Vertical'"
        ,"<>.setSelRadius(12);"
        ,"<>.setSelBackColor(Color.BLUE);"
        ,"<>.setSelLineWidth(1);"
        ,"<>.setSelLineColor(Color.BLACK);"
        ,"<>.setSelectedBackColor(Color.BLACK);"
        ,"<>.setUseOther(false);"
        ,"<>.setOtherText(\"\"); //text within the box"
        ,"<>.setOtherOffsetX(0); //set 0 for x-Alignment with other answers"
        ,"<>.setOtherOffsetY(25);"
        ,"<>.setOtherWidth(0.25);"
        ,"<>.setOtherFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setOtherForeColor(Color.BLACK);"
        ,"<>.setOtherBackColor(Color.WHITE);"
        ,"<>.setOtherBorderWidth(1);"
        ,"<>.setOtherBorderColor(Color.BLACK);"
        ,"<>.setOtherBackColorMarginHorizVert(1, 1);"
        ,"this.addControl(<>);"
        ,""

        ,"if (Tools.equals(<>.getType(), SelectionControl.Type.CHECKBOX))  //remove if 'line' when submit is used for radiobuttons too" 
        ,"{"
        ,"   this.setMouseCanEndPage(false);"
        ,""
        ,"   ButtonControl submit= new ButtonControl(\"submit\");" 
        ,"   submit.setText(\"Submit\");" 
        ,"   submit.setX(0.1); submit.setXAlign(BaseControl.XAlign.LEFT);" 
        ,"   submit.setY(0.8); submit.setYAlign(BaseControl.YAlign.CENTER);" 
        ,"   submit.setWidth(100);" 
        ,"   submit.setHeight(75);" 
        ,"   submit.setForeColor(Color.BLACK);" 
        ,"   //submit.setBackColor(this.backColor);" 
        ,"   submit.setBackColor(Color.LIGHT_GRAY );" 
        ,"   submit.setSelectedBackColor(Color.BLUE);" 
        ,"   submit.setFont(this.globals.font1, Font.PLAIN, 24);" 
        ,"   submit.setHideWhenInvalid(false);" 
        ,"   this.addControl(submit);" 
        ,"}" 

        ,""
        ,"<Frame>" 
        ,"    if (!Tools.equals(this.getSelectedControl(), null))" 
        ,"    {" 
        ,"       if (Tools.equals(this.<>.getType(), SelectionControl.Type.CHECKBOX))  //remove if 'line' when submit is used for radiobuttons too" 
        ,"       {" 
        ,"          this.submit.setEnabled(this.<>.validateResult());" 
        ,"          this.setInvalidate(true);" 
        ,"       }" 
        ,"       this.clearMouse();" 
        ,"       this.setSelectedControl(null);" 
        ,"    }" 
        ,"</Frame>" 
        ,""

        ,"//only needed when no submit is used for radiobuttons" 
        ,"<Finish>" 
        ,"    if (Tools.equals(this.<>.getType(), SelectionControl.Type.RADIOBUTTON))" 
        ,"    {" 
        ,"       this.setInvalidate(true);" 
        ,"       Timing.sleepEndPage(this, 1000); //show feedback for clicked item" 
        ,"    } else this.setEndStatus(); //leave page immediately for checkbox" 
        ,"</Finish>" 
        ,""
    );

    /**
     * Seven-point rating from "Not sure" to "Very sure", with a disabled buttonSubmit. The first
     * selected control in the Frame block enables the button, then the mouse and selected control
     * are cleared, so each click is handled once. The Finish block inside the block comment is the
     * alternative for pages without a submit button.
     */
    static String ratingStr= String.join("\n", 
         "RatingControl <>= new RatingControl(\"<>\");"
        ,"<>.setX(0.5);"
        ,"<>.setY(0.2); //position of rating text"
        ,"//<>.setWidth(0.7); //if is set: the width of question differs from width of rating controls"
        ,"<>.setXAlign(BaseControl.XAlign.CENTER);" //LEFT, CENTER, RIGHT
        ,"<>.setYAlign(BaseControl.YAlign.CENTER);" //TOP, CENTER, BOTTOM
        ,"<>.setGeometry(RatingControl.Geometry.CIRCLE); //SQUARE, CIRCLE"
        ,"//<>.setGeometry(RatingControl.Geometry.SQUARE); //SQUARE, CIRCLE"
        ,"<>.setRatingLeft(\"Not sure\");"
        ,"<>.setRatingRight(\"Very sure\");"
        ,"<>.setRatingFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setRatingForeColor(Color.BLACK);"
        ,"<>.setLeftRightOffsetY(50); //space between left/right and selection"
        ,"<>.setQuestion(\"[Question]\");"
        ,"<>.setQuestionAlign(BaseControl.QuestionAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"<>.setQuestionFont(this.globals.font1, Font.PLAIN, 24);"
        ,"<>.setQuestionWidth(0.75);"
        ,"<>.setQuestionForeColor(Color.BLACK);"
        ,"<>.setQuestionOffsetY(20);"
        ,"<>.setAnswers(\"1|2|3|4|5|6|7\"); //no spaces"
        ,"<>.setAnswersFont(this.globals.font1, Font.PLAIN, 18);"
        ,"<>.setAnswersForeColor(Color.BLACK);"
        ,"<>.setAnswersOffsetX(50); //space between answers"
        ,"<>.setAnswersTextOffsetY(0); //space between selection and text"
        ,"<>.setSelRadius(12);"
        ,"<>.setSelBackColor(Color.BLUE);"
        ,"<>.setSelLineWidth(1);"
        ,"<>.setSelLineColor(Color.BLACK);"
        ,"<>.setSelectedBackColor(Color.BLACK);"
        ,"this.addControl(<>);"
        ,""

        ,"ButtonControl buttonSubmit = new ButtonControl(\"buttonSubmit\");"
        ,"buttonSubmit.setText(\"Submit\");"
        ,"buttonSubmit.setX(0.5);"
        ,"buttonSubmit.setY(0.85);"
        ,"buttonSubmit.setWidth(0.1);"
        ,"buttonSubmit.setHeight(0.1);"
        ,"buttonSubmit.setXAlign(BaseControl.XAlign.CENTER); //LEFT, CENTER, RIGHT"
        ,"buttonSubmit.setYAlign(BaseControl.YAlign.CENTER); //TOP, CENTER, BOTTOM"
        ,"buttonSubmit.setFont(this.globals.font1, Font.PLAIN, 24); //PLAIN, BOLD, ITALIC, this.globals.font1 defined on init tab"
        ,"buttonSubmit.setForeColor(Color.WHITE);"
        ,"buttonSubmit.setBackColor(Color.DARK_GRAY);"
        ,"buttonSubmit.setBorderWidth(1);"
        ,"buttonSubmit.setBorderColor(Color.BLACK);"
        ,"buttonSubmit.setDrawBackColorNarrow(false);"
        ,"buttonSubmit.setBackColorMarginHorizVert(0, 0);"
        ,"buttonSubmit.setSelectedBackColor(Color.BLUE);"
        ,"buttonSubmit.setHideWhenInvalid(false);"
        ,"buttonSubmit.setEnabled(false);"
        ,"buttonSubmit.setZOrder(2);"
        ,"this.addControl(buttonSubmit);"
        ,""

        ,""
        ,"<Frame>"
        ,"   //only used when submitbutton is needed."
        ,"    if (!Tools.equals(this.getSelectedControl(), null))"
        ,"    {"
        ,"        if (!this.buttonSubmit.getEnabled())"
        ,"           this.buttonSubmit.setEnabled(true);"
        ,"        this.clearMouse();"
        ,"        this.setInvalidate(true);"
        ,"        this.setSelectedControl(null);"
        ,"    }"
        ,"</Frame>"
        ,""

        ,"/*"
        ,"<Finish>"
        ,"     //only used when no submitbutton is needed, control will give feedback and will end the page."
        ,"     this.setInvalidate(true);"
        ,"     Timing.sleepEndPage(this, 1000); //show feedback for clicked item"
        ,"</Finish>"
        ,"*/"
        ,""
    );

    /**
     * Ends the experiment. The commented alternative quits without saving.
     */
    static String quitStr= String.join("\n"
        ,"this.quitExperiment();"
        ,"//this.quitExperimentWithoutSaving(); //only in case of no consent given at beginning of experiment."
        ,""
    );

    /**
     * Jump to a named page. "page1" is an example name to replace.
     */
    static String jumpToStr= String.join("\n"
        ,"this.jumpTo(\"page1\");"
        ,""
    );

    /**
     * Skips the rest of the current trial.
     */
    static String jumpToEndOfTrialStr= String.join("\n"
        ,"this.jumpToEndTrial();"
        ,""
    );

    /**
     * Returns to the previous trial. jumpButtonPrevTrialStr guards this call with a trial-index
     * check for the first trial.
     */
    static String jumpToPrevTrialStr= String.join("\n"
        ,"this.jumpToPrevTrial();"
        ,""
    );
}
