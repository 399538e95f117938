/*
 * Builds the HTML-page part of an editor's right-click menu, where choosing an item inserts a
 * fixed script or markup template at the caret of the RSyntaxTextArea. Most templates first go
 * through cp.createInstanceName with ControlType.TEXT, and the rest are inserted exactly as
 * stored. addPageHtmlMenu appends items, submenus and separators to the shared JPopupMenu in
 * display order. For most items it also records the unprocessed template in the shared dictPopup
 * Hashtable, under a key that begins with PageHtml->. The templates are static strings joined from
 * lines with newline characters at class initialisation, so they exist before any menu is built.
 * Several templates rely on each other through shared element ids, such as q1 and the three
 * consent checkbox ids.
 */
package ed.edprog.contextmenu;

import cyvavo.engine.controls.BaseControl;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Holds references to the editor, the menu and the dictionary it writes into; an instance adds
 * nothing to any of them until addPageHtmlMenu is called.
 */
public class HtmlPopup {
    /**
     * Editor that receives every inserted template; each listener reads its caret position when
     * the item is chosen, not when the menu is built, so the insertion point follows the caret.
     */
    RSyntaxTextArea textArea;
    /**
     * Supplies addCompileMenu and createInstanceName; the consent-checkbox pieces, the frame and
     * finish templates and the trial snippet bypass createInstanceName and are inserted unchanged.
     */
    CustomPopup cp;
    /**
     * Caller-owned table filled by addPageHtmlMenu; Hashtable.put replaces the value already
     * stored under a key, so building the menu twice leaves one entry per key, and the stored
     * value is the raw template rather than the createInstanceName result.
     */
    Hashtable<String, String> dictPopup;
    /**
     * Caller-owned menu that receives every entry in the order it is added; nothing is removed
     * first, so a second call to addPageHtmlMenu appends a second full copy of the items.
     */
    JPopupMenu popup;

    /**
     * Only stores the four references; no menu entry exists until addPageHtmlMenu runs, and the
     * arguments are used as given, so a null one fails only later, when the menu is built or an
     * item is chosen.
     */
    public HtmlPopup(CustomPopup customPopup, RSyntaxTextArea textArea, Hashtable<String, String> dictPopup,
                     JPopupMenu popup)
    {
        this.cp = customPopup;
        this.textArea= textArea;
        this.dictPopup= dictPopup;
        this.popup= popup;
    }

    /**
     * Appends the whole HTML-page menu to popup in this order: the consent submenu, the composite
     * controls, a separator, the single-field controls, a separator, the HTML and layout submenus,
     * a separator, the frame and finish submenus, a separator, the formatting entry, a separator
     * and the code-snippets submenu. Each listener inserts its template at the current caret, and
     * each item except the formatting entry and the trial snippet is also recorded in dictPopup.
     */
    public void addPageHtmlMenu()
    {
        // Runs before this method adds any entry of its own to popup, so anything it contributes
        // comes ahead of the consent submenu.
        cp.addCompileMenu();

        // Groups the five consent templates; the submenu is attached to popup only after all five
        // items have been added to it.
        JMenu consentMenu= new JMenu("Consent");
        JMenuItem htmlConsentMenu= new JMenuItem("Consent");
        // textArea.insert puts the text at the given offset and pushes any following text along;
        // it does not replace a current selection, so selected text stays in place.
        htmlConsentMenu.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlConsentStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        consentMenu.add(htmlConsentMenu);
        // Records the template as stored, so a later lookup of this key returns the text before
        // createInstanceName has processed it.
        dictPopup.put("PageHtml->Consent", htmlConsentStr);

        JMenuItem htmlConsentWithCheckBoxMenu= new JMenuItem("Consent with Checkbox");
        // Unlike the three checkbox pieces that follow, this full consent page goes through
        // createInstanceName like the plain Consent item.
        htmlConsentWithCheckBoxMenu.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlConsentWithCheckBoxStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        consentMenu.add(htmlConsentWithCheckBoxMenu);
        dictPopup.put("PageHtml->Consent with Checkbox", htmlConsentWithCheckBoxStr);

        JMenuItem htmlConsentCheckBoxMenu= new JMenuItem("Consent Checkbox");
        // Inserted unchanged, so the ids adult, native and education stay exactly as written and
        // still match the ids that the BeforeFinish and Finish snippets look up.
        htmlConsentCheckBoxMenu.addActionListener(e-> { textArea.insert(htmlConsentCheckBoxStr, textArea.getCaretPosition()); });
        consentMenu.add(htmlConsentCheckBoxMenu);
        dictPopup.put("PageHtml->Consent Checkbox", htmlConsentCheckBoxStr);

        JMenuItem htmlConsentCheckBoxBeforeFinishMenu= new JMenuItem("Consent with Checkbox - BeforeFinish");
        // The BeforeFinish snippet stores its result in this.allChecked, and the Finish snippet
        // reads that flag, so the two are meant to be inserted together with the checkbox markup.
        htmlConsentCheckBoxBeforeFinishMenu.addActionListener(e-> { textArea.insert(htmlConsentCheckBoxBeforeFinishStr, textArea.getCaretPosition()); });
        consentMenu.add(htmlConsentCheckBoxBeforeFinishMenu);
        dictPopup.put("PageHtml->Consent with Checkbox - BeforeFinish", htmlConsentCheckBoxBeforeFinishStr);

        JMenuItem htmlConsentCheckBoxFinishMenu= new JMenuItem("Consent with Checkbox - Finish");
        // Also inserted raw; it throws at page end unless allChecked was set by the BeforeFinish
        // snippet.
        htmlConsentCheckBoxFinishMenu.addActionListener(e-> { textArea.insert(htmlConsentCheckBoxFinishStr, textArea.getCaretPosition()); });
        consentMenu.add(htmlConsentCheckBoxFinishMenu);
        dictPopup.put("PageHtml->Consent with checkbox - Finish", htmlConsentCheckBoxFinishStr);


        // The finished consent submenu becomes the first entry this method places directly on
        // popup.
        popup.add(consentMenu);

        //TextBlock
        JMenuItem htmlAddTextBlock= new JMenuItem("TextBlock");
        // From here to the next separator, each control is a top-level item that follows the same
        // pattern: createInstanceName, then insert at the caret, then record the raw template.
        htmlAddTextBlock.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddTextBlockStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddTextBlock);
        dictPopup.put("PageHtml->TextBlock", htmlAddTextBlockStr);

        // The radio group and checkbox group templates share one layout and differ in the call
        // name, the id and the default-selection option.
        JMenuItem htmlAddRadioButtonGroup= new JMenuItem("RadioButtonGroup");
        htmlAddRadioButtonGroup.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddRadioButtonGroupStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddRadioButtonGroup);
        dictPopup.put("PageHtml->RadioButtonGroup", htmlAddRadioButtonGroupStr);

        JMenuItem htmlAddCheckBoxGroup= new JMenuItem("CheckBoxGroup");
        htmlAddCheckBoxGroup.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddCheckBoxGroupStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddCheckBoxGroup);
        dictPopup.put("PageHtml->CheckBoxGroup", htmlAddCheckBoxGroupStr);

        // The dropdown template calls addDropdown with a lower-case d, even though the item label
        // is DropDown.
        JMenuItem htmlAddDropDown= new JMenuItem("DropDown");
        htmlAddDropDown.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddDropDownStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddDropDown);
        dictPopup.put("PageHtml->DropDown", htmlAddDropDownStr);

        JMenuItem htmlAddTextBlockInput= new JMenuItem("TextBlockInput");
        htmlAddTextBlockInput.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddTextBlockInputStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddTextBlockInput);
        dictPopup.put("PageHtml->TextBlockInput", htmlAddTextBlockInputStr);

        // Inserts a submit button whose id is submit.
        JMenuItem htmlAddButton= new JMenuItem("Button");
        htmlAddButton.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddButtonStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddButton);
        dictPopup.put("PageHtml->Button", htmlAddButtonStr);

        JMenuItem htmlAddLabelArray= new JMenuItem("LabelArray");
        htmlAddLabelArray.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddLabelArrayStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddLabelArray);
        dictPopup.put("PageHtml->LabelArray", htmlAddLabelArrayStr);

        JMenuItem htmlAddPicture= new JMenuItem("Picture");
        // The picture template builds its file path from the current trial item named Picture, so
        // it only shows an image on a page where that trial field exists.
        htmlAddPicture.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddPictureStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddPicture);
        dictPopup.put("PageHtml->Picture", htmlAddPictureStr);

        JMenuItem htmlAddSlider= new JMenuItem("Slider");
        htmlAddSlider.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddSliderStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddSlider);
        dictPopup.put("PageHtml->Slider", htmlAddSliderStr);

        JMenuItem htmlAddRating= new JMenuItem("Rating");
        htmlAddRating.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddRatingStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddRating);
        dictPopup.put("PageHtml->Rating", htmlAddRatingStr);

        // Separates the composite controls above from the single-field controls below; separators
        // create no dictPopup entries.
        popup.addSeparator();

        JMenuItem htmlAddLabel= new JMenuItem("Label");
        htmlAddLabel.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddLabelStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddLabel);
        dictPopup.put("PageHtml->Label", htmlAddLabelStr);

        // This template uses id q1, the same id that the Focus on field template passes to
        // this.focus, so a change to one must be made in the other.
        JMenuItem htmlAddTextInput= new JMenuItem("TextInput - single line");
        htmlAddTextInput.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddTextInputStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddTextInput);
        dictPopup.put("PageHtml->TextInput - single line", htmlAddTextInputStr);

        JMenuItem htmlAddRadioButton= new JMenuItem("RadioButton");
        htmlAddRadioButton.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddRadioButtonStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddRadioButton);
        dictPopup.put("PageHtml->RadioButton", htmlAddRadioButtonStr);

        // The single checkbox and single radio button templates each carry a groupName alongside
        // their own id.
        JMenuItem htmlAddCheckBox= new JMenuItem("CheckBox");
        htmlAddCheckBox.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddCheckBoxStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddCheckBox);
        dictPopup.put("PageHtml->CheckBox", htmlAddCheckBoxStr);

        // The multi-input template reads the [Text] and [Correct] variables from its parent page
        // instead of holding literal text.
        JMenuItem htmlAddTextMultiInput= new JMenuItem("TextMultiInput - sentence");
        htmlAddTextMultiInput.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddTextMultiInputStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        popup.add(htmlAddTextMultiInput);
        dictPopup.put("PageHtml->TextMultiInput - sentence",  htmlAddTextMultiInputStr);

        popup.addSeparator();

        // Insert HTML and every layout item below it go through createInstanceName, like the
        // controls above.
        JMenuItem htmlInsertHTML= new JMenuItem("Insert HTML");
        htmlInsertHTML.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlInsertHTMLStr, BaseControl.ControlType.TEXT),  textArea.getCaretPosition()); });
        popup.add(htmlInsertHTML);
        dictPopup.put("PageHtml->Insert HTML",  htmlInsertHTMLStr);

        // Append HTML is the only item in its submenu, yet its dictionary key carries no submenu
        // name, only the PageHtml-> prefix and the label.
        JMenu htmlAppendHTMLMenu= new JMenu("Append HTML");
        JMenuItem htmlAppendHTML= new JMenuItem("Append HTML");
        htmlAppendHTML.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAppendHTMLStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        htmlAppendHTMLMenu.add(htmlAppendHTML);
        dictPopup.put("PageHtml->Append HTML", htmlAppendHTMLStr);
        popup.add(htmlAppendHTMLMenu);

        // Start and End are separate items, so the user places the opening and closing calls
        // around the content they wrap; neither listener checks that its partner has been
        // inserted.
        JMenu flexBlock= new JMenu("FlexBlock");
        JMenuItem htmlFlexBlockStart= new JMenuItem("FlexBlock Start");
        htmlFlexBlockStart.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlFlexBlockStartStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        flexBlock.add(htmlFlexBlockStart);
        dictPopup.put("PageHtml->FlexBlock Start",  htmlFlexBlockStartStr);

        JMenuItem htmlFlexBlockEnd= new JMenuItem("FlexBlock End");
        htmlFlexBlockEnd.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlFlexBlockEndStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        flexBlock.add(htmlFlexBlockEnd);
        dictPopup.put("PageHtml->FlexBlock End",  htmlFlexBlockEndStr);
        popup.add(flexBlock);

        // Center Start and End follow the same pairing as FlexBlock, and the consent templates use
        // the same centerBlockStart and centerBlockEnd calls around their text block.
        JMenu centerBlock= new JMenu("CenterBlock");
        JMenuItem htmlCenterBlockStart= new JMenuItem("CenterBlock Start");
        htmlCenterBlockStart.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlCenterBlockStartStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        centerBlock.add(htmlCenterBlockStart);
        dictPopup.put("PageHtml->CenterBlock Start",  htmlCenterBlockStartStr);

        JMenuItem htmlCenterBlockEnd= new JMenuItem("CenterBlock End");
        htmlCenterBlockEnd.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlCenterBlockEndStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        centerBlock.add(htmlCenterBlockEnd);
        dictPopup.put("PageHtml->CenterBlock End",  htmlCenterBlockEndStr);
        popup.add(centerBlock);

        // Vertical and horizontal spacers share one submenu; the vertical one sets a pixel height
        // and the horizontal one a spaceCount.
        JMenu spaceBlock= new JMenu("SpaceBlock");
        JMenuItem htmlSpaceBlock= new JMenuItem("SpaceBlock");
        htmlSpaceBlock.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlSpaceBlockStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        spaceBlock.add(htmlSpaceBlock);
        dictPopup.put("PageHtml->SpaceBlock",  htmlSpaceBlockStr);

        JMenuItem htmlSpaceBlockHoriz= new JMenuItem("SpaceBlock Horizontal");
        htmlSpaceBlockHoriz.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlSpaceBlockHorizStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        spaceBlock.add(htmlSpaceBlockHoriz);
        dictPopup.put("PageHtml->SpaceBlock Horizontal",  htmlSpaceBlockHorizStr);
        popup.add(spaceBlock);

        // These miscellaneous items sit in a submenu labelled Other, while their keys still use
        // only the PageHtml-> prefix.
        JMenu other= new JMenu("Other");
        JMenuItem htmlFocusOnField= new JMenuItem("Focus on field");
        htmlFocusOnField.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlFocusOnFieldStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        other.add(htmlFocusOnField);
        dictPopup.put("PageHtml->Focus on field",  htmlFocusOnFieldStr);

        JMenuItem htmlSetErrorHeaders= new JMenuItem("Set error headers");
        htmlSetErrorHeaders.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlSetErrorHeadersStr, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        other.add(htmlSetErrorHeaders);
        dictPopup.put("PageHtml->Set error headers",  htmlSetErrorHeadersStr);

        // Uses htmlAddSpanRTL, which inserts an opening and a closing span call with blank lines
        // between them, ready for right-to-left content.
        JMenuItem htmlSetRTL= new JMenuItem("Set RTL");
        htmlSetRTL.addActionListener(e-> { textArea.insert(cp.createInstanceName(htmlAddSpanRTL, BaseControl.ControlType.TEXT), textArea.getCaretPosition()); });
        other.add(htmlSetRTL);
        dictPopup.put("PageHtml->Set RTL",  htmlAddSpanRTL);
        popup.add(other);

        popup.addSeparator();

        // The frame items are inserted raw, with no createInstanceName step, in contrast to the
        // layout items above.
        JMenu frameMenu= new JMenu("Frame");
        JMenuItem htmlFrame= new JMenuItem("Frame");
        htmlFrame.addActionListener(e-> { textArea.insert(htmlFrameStr, textArea.getCaretPosition()); });
        frameMenu.add(htmlFrame);
        dictPopup.put("PageHtml->Frame",  htmlFrameStr);

        // The timer variant adds a label with id timer and a Frame block that counts it down.
        JMenuItem htmlFrameTimer= new JMenuItem("Frame - timer");
        htmlFrameTimer.addActionListener(e-> { textArea.insert(htmlFrameTimerStr, textArea.getCaretPosition()); });
        frameMenu.add(htmlFrameTimer);
        dictPopup.put("PageHtml->Frame - timer",  htmlFrameTimerStr);

        popup.add(frameMenu);

        JMenu finishMenu= new JMenu("Finish");
        JMenuItem htmlFinish= new JMenuItem("Finish");
        // Both the inserted text and the recorded value come from PagePopup.finishStr, so this
        // item shares its template with that class.
        htmlFinish.addActionListener(e-> { textArea.insert(PagePopup.finishStr, textArea.getCaretPosition()); });
        finishMenu.add(htmlFinish);
        dictPopup.put("PageHtml->Finish", PagePopup.finishStr);

        popup.add(finishMenu);

        // Separates the insertion items from the formatting entry below.
        popup.addSeparator();

        //Formatting
        HtmlFormatPopup htmlFormat= new HtmlFormatPopup(textArea);
        // The formatting entry comes from HtmlFormatPopup built on the same text area and is added
        // as one entry; nothing is recorded in dictPopup for it.
        popup.add(htmlFormat.createFormat());

        popup.addSeparator();

        //Code snippets
        JMenu codeSnippetsMenu= new JMenu("Code snippets");
        // The only item in the code-snippets submenu; it inserts PagePopup.trialUserDataStr
        // unchanged and has no dictPopup entry.
        JMenuItem trialUserDataMenu= new JMenuItem("Trial/UserData");
        trialUserDataMenu.addActionListener(e-> { textArea.insert(PagePopup.trialUserDataStr, textArea.getCaretPosition()); });
        codeSnippetsMenu.add(trialUserDataMenu);

        // The code-snippets submenu is the last entry this method appends, so it ends the menu.
        popup.add(codeSnippetsMenu);

    }

    /**
     * Joined without a trailing empty element, so the value is <Frame>, a newline, a blank line
     * and </Frame> with no final newline, and any text after the caret follows the closing tag on
     * the same line.
     */
    static String htmlFrameStr=
            String.join("\n",
            "<Frame>",
            "",
            "</Frame>");

    /**
     * In this countdown template the setup code runs once and the code between the Frame tags
     * repeats. On the first pass last is -1, so that pass only schedules the next tick one second
     * ahead. On each later pass past that time, it reschedules and decrements seconds. With a
     * 60000 ms duration, seconds starts at 60 and the label reads TimeLeft: 60. After one tick,
     * substring(0, 10) keeps the ten characters of TimeLeft: and its space, then appends 59.
     */
    static String htmlFrameTimerStr=
            String.join("\n",
                    "this.textTime= \"TimeLeft: \" + (this.getDuration()/1000).toString();",
                    "this.addLabel({id:'timer',",
                    "label:this.textTime, fontSize:'18px',  weight:'bold', horizAlign:'left',",
                    "//backColor:'WhiteSmoke', width:'250px', padding:'10px 10px 10px 10px',",
                    "margin:'10px 0px 0px 0px',",
                    "foreColor:'Black', });",
                    "",
                    "this.last= -1;",
                    "this.seconds= this.getDuration()/1000;",
                    "",
                    "<Frame>",
                    "    if (this.last== -1)",
                    "    {",
                    "    \t   this.last= Timing.getTimeStamp() + 1000;",
                    "    }",
                    "    else",
                    "    {",
                    "       if (Timing.getTimeStamp() > this.last)",
                    "       {",
                    "          this.last= Timing.getTimeStamp() + 1000;",
                    "          this.seconds-= 1;",
                    "          //this.setValueOfElement(\"timer\", this.textTime.substring(0, 15) + this.seconds.toFixed(1));",
                    "          this.setValueOfElement(\"timer\", this.textTime.substring(0, 10) + this.seconds.toString());",
                    "      }",
                    "   }",
                    "</Frame>",
                    ""
            );

   /**
    * The flex opener spells out direction, justify, align and margin with id blockConsent1, and
    * keeps a flex-start alternative as a comment. It pairs with htmlFlexBlockEndStr.
    */
   static String htmlFlexBlockStartStr=
            String.join("\n",
                    "//Flex: flex-start flex-end center baseline stretch",
                    "this.flexBlockStart({id:'blockConsent1', flexDirection:'column', flexJustify:'space-between', flexAlign:'center', margin:'10px 10px 10px 10px'}); //top right bottom left",
                    "//this.flexBlockStart({id:'blockConsent1', flexDirection:'column', flexJustify:'space-between', flexAlign:'flex-start', margin:'10px 10px 10px 10px'});",
                    ""
            );

    /**
     * The trailing empty element makes String.join end the value with a newline:
     * this.flexBlockEnd(); followed by one line break, so the text after the insertion point
     * starts on its own line.
     */
    static String htmlFlexBlockEndStr=
            String.join("\n",
                    "this.flexBlockEnd();",
                    ""
            );

    /**
     * Checkbox group with id checkBoxGroup1, a question and three answers; defaultIndexes is
     * present only as a comment, and validate is true.
     */
    static String htmlAddCheckBoxGroupStr= String.join("\n",
            "this.addCheckBoxGroup({",
            "id:'checkBoxGroup1', validate:true, flexDirection:'column', flexJustify:'space-between', flexAlign:'center', flexMargin:'10px 10px 30px 10px',",
            "//error:'', width:'50%', height:'75%'",
            "questionFontFamily:this.globals.font1, questionFontSize:'18px',",
            "questionHorizAlign:'left', questionVertAlign:'middle', questionWeight:'bold',",
            "questionMargin:'0px 0px 0px 0px', questionForeColor:'Black',",
            "//questionBackColor:'WhiteSmoke', questionWidth:'250px', questionPadding:'10px 10px 10px 10px',",
            "question:'Which pet do you like?',",
            "answerFontFamily:this.globals.font1, answerFontSize:'18px',",
            "answerWidth:'250px', answerHorizAlign:'left', answerVertAlign:'middle', answerMargin: '0px 0px 0px 10px',",
            "answerForeColor:'Black', dir:'ltr',",
            "//answerBackColor:'WhiteSmoke', answerPadding:'10px 10px 10px 10px',",
            "answers:['Dog', 'Cat', 'Gold fish'],",
            "//defaultIndexes:[1,2],",
            "controlMargin: '5px 5px 5px 5px', controlForeColor:'Black', controlBackColor:'Blue', controlWidth:'15px', controlHeight:'15px'});",
            ""
            );

    /**
     * Mirrors the checkbox group template option by option but calls addRadioButtonGroup with id
     * radioButtonGroup1 and offers a single commented defaultIndex instead of defaultIndexes.
     */
    static String htmlAddRadioButtonGroupStr= String.join("\n",
            "this.addRadioButtonGroup({",
            "id:'radioButtonGroup1', validate:true, flexDirection:'column', flexJustify:'space-between', flexAlign:'center', flexMargin:'10px 10px 30px 10px',",
            "//error:'', width:'50%', height:'75%'",
            "questionFontFamily:this.globals.font1, questionFontSize:'18px',",
            "questionHorizAlign:'left', questionVertAlign:'middle', questionWeight:'bold',",
            "questionMargin: '0px 0px 0px 0px', questionForeColor:'Black',",
            "//questionBackColor:'WhiteSmoke', questionWidth:'250px', questionPadding:'10px 10px 10px 10px',",
            "question: 'Which pet do you like?',",
            "answerFontFamily:this.globals.font1, answerFontSize:'18px',",
            "answerWidth:'250px', answerHorizAlign:'left', answerVertAlign:'middle', answerMargin: '0px 0px 0px 10px',",
            "answerForeColor:'Black', dir:'ltr',",
            "//answerBackColor:'WhiteSmoke', answerPadding:'10px 10px 10px 10px',",
            "answers:['Dog', 'Cat', 'Gold fish'],",
            "//defaultIndex:1,",
            "controlMargin: '5px 5px 5px 5px', controlForeColor:'Black', controlBackColor:'Blue', controlWidth:'15px', controlHeight:'15px'});",
            ""
    );

    /**
     * Dropdown with id dropdown1 that sets useEmptyRow and lists four items; defaultIndex and the
     * control size are left as comments.
     */
    static String htmlAddDropDownStr= String.join("\n",
            "this.addDropdown({",
            "id:'dropdown1', validate:true, useEmptyRow:true, ",
            "//error:''",
            "labelFontFamily:this.globals.font1, labelFontSize:'18px',",
            "labelAbove:true, labelHorizAlign:'left', labelVertAlign:'middle',",
            "labelWeight:'bold', labelMargin:'10px 0px 0px 0px', labelForeColor:'Black',",
            "//labelBackColor:'WhiteSmoke', labelWidth:'100px', labelPadding:'10px 10px 10px 10px',",
            "label:'Education', dir:'ltr',",
            "controlFontFamily:this.globals.font1, controlFontSize:'18px',",
            "controlMargin: '0px 0px 10px 0px', controlForeColor:'Black', controlBackColor:'LightGray',",
            "//controlWidth:'100px', controlHeight:'100px',",
            "//defaultIndex:1,",
            "items:['PhD', 'Master', 'Bachelor', 'Other'] });",
            ""
    );

    /**
     * Single checkbox with id singleCheckBox in group questCheck1, starting unchecked with
     * validate set.
     */
    static String htmlAddCheckBoxStr= String.join("\n",
            "this.addCheckBox({",
            "id:'singleCheckBox', groupName:'questCheck1', validate:true, checked:false,",
            "//error:''",
            "answerFontFamily:this.globals.font1, answerFontSize:'18px',",
            "answerWidth:'250px', answerHorizAlign:'left', answerVertAlign:'middle',",
            "answerWeight:'normal', answerMargin:'0px 0px 0px 10px', answerForeColor:'Black', dir:'ltr',",
            "//answerBackColor:'WhiteSmoke', answerPadding:'10px 10px 10px 10px',",
            "answer:'Single checkbox',",
            "controlMargin: '5x 5px 5px 5px', controlForeColor:'Black', controlBackColor:'Blue', controlWidth:'15px', controlHeight:'15px'});",
            ""
            );

    /**
     * Single radio button built like the single checkbox template but with id SingleRadioButton
     * and group questRadio1.
     */
    static String htmlAddRadioButtonStr= String.join("\n",
            "this.addRadioButton({",
            "id:'SingleRadioButton', groupName:'questRadio1', validate:true, checked:false,",
            "//error:''",
            "answerFontFamily:this.globals.font1, answerFontSize:'18px',",
            "answerWidth:'250px', answerHorizAlign:'left', answerVertAlign:'middle',",
            "answerWeight:'normal', answerMargin:'0px 0px 0px 10px', answerForeColor:'Black', dir:'ltr',",
            "//answerBackColor:'WhiteSmoke', answerPadding:'10px 10px 10px 10px',",
            "answer:'Single radiobutton',",
            "controlMargin: '5px 5px 5px 5px', controlForeColor:'Black', controlBackColor:'Blue', controlWidth:'15px', controlHeight:'15px'});",
            ""
            );

    /**
     * Single-line input with id q1 and a placeholder controlText; its trailing commented
     * appendHTML call shows a script-based focus on the same id that htmlFocusOnFieldStr targets
     * through this.focus.
     */
    static String htmlAddTextInputStr= String.join("\n",
            "//Only single line input...",
            "this.addTextInput({",
            "id:'q1', validate:true,",
            "//error:'', endkey:0x0D,",
            "labelFontFamily:this.globals.font1, labelFontSize:'18px',",
            "labelAbove:true, labelWidth:'250px', labelHorizAlign:'left', labelWeight:'bold',",
            "labelMargin:'0px 0px 0px 0px', labelForeColor:'Black',",
            "//labelBackColor:'WhiteSmoke', labelPadding:'10px 10px 10px 10px',",
            "label:'Education',",
            "controlFontFamily:this.globals.font1, controlFontSize:'18px',",
            "controlMargin:'0px 0px 10px 0px', controlPadding:'10px 10px 10px 10px', controlHorizAlign:'left',",
            "controlWeight:'normal', controlWidth:'300px', controlHeight:'30px', controlForeColor:'Black', controlBackColor:'White',",
            "dir:'ltr',",
            "controlText:'Example input...'});",
            "",
            "//this.appendHTML(\"<script>document.getElementById('q1').focus();</script>\");",
            ""
            );

    /**
     * Multi-line input sized by controlnRows 10 and controlnCols 30, with explicit pixel width and
     * height kept only as a commented alternative.
     */
    static String htmlAddTextBlockInputStr= String.join("\n",
            "this.addTextBlockInput({",
            "id:'textInput1', validate:true,",
            "//error:''",
            "labelFontFamily:this.globals.font1, labelFontSize:'18px',",
            "labelAbove:true, labelWidth:'250px', labelHorizAlign:'left', labelVertAlign:'middle',",
            "labelWeight:'bold', labelMargin:'0px 0px 0px 0px', labelForeColor:'Black',",
            "label:'Education',",
            "controlFontFamily:this.globals.font1, controlFontSize:'18px',",
            "controlMargin:'0px 0px 10px 0px', controlPadding:'10px 10px 10px 10px', controlWeight:'normal',",
            "controlHorizAlign:'left', controlVertAlign:'middle',",
            "controlnRows:'10', controlnCols:'30',",
            "//controlWidth:'300px', controlHeight:'200px',",
            "controlForeColor:'Black', controlBackColor:'White',",
            "dir:'ltr',",
            "controlText: 'Example input...', });",
            ""
    );

    /**
     * Button with isSubmit true, id submit, fixed 100 by 50 pixel size and a 20 pixel margin on
     * each side.
     */
    static String htmlAddButtonStr= String.join("\n",
            "this.addButton({",
            "id:'submit', isSubmit:true,",
            "label:'submit', width: '100px', height: '50px', margin: '20px 20px 20px 20px',",
            "fontFamily:this.globals.font1, fontSize:'24px',",
            "foreColor:'Black', backColor:'Gray', dir:'ltr'});",
            ""
    );

    /**
     * Reads [Text] and [Correct] through checkVariables on the parent and passes them as text and
     * textCorrect, with inputLen 0 and both validate and autoCheck off.
     */
    static String htmlAddTextMultiInputStr=  String.join("\n",
            "let curText= this.checkVariables(\"[Text]\", this.getParent());",
            "let correctText= this.checkVariables(\"[Correct]\", this.getParent());",
            "this.addTextMultiInput({id:'multiInput1', text:curText, textCorrect:correctText, inputLen:0, fontSize:'32px', validate:false, autoCheck:false});",
            ""
            );

    /**
     * A single-element join returns that string unchanged, so this template, unlike most, ends
     * without a newline; width and height are both given as 30 percent.
     */
    static String htmlAddPictureStr= String.join("\n",
            "this.addPicture({id:\"pic1\", path:\"pictures/\" + this.getCurTrialItem(\"Picture\"), width:'30%', height:'30%'}); //use only width or height for keeping aspectratio");

    /**
     * Slider with a range of 0 to 100 in steps of 5, starting at 50, with five entries in labelAr;
     * here validate and labelAbove are quoted strings rather than booleans.
     */
    static String htmlAddSliderStr= String.join("\n",
            "this.addSlider({",
            "validate:'true', id:'slider1',",
            "labelFontFamily:this.globals.font1, labelFontSize:'18px',",
            "labelAbove:'true', labelAlign:'left', labelWeight:'bold', ",
            "labelMargin:'10px 10px 10px 10px', labelPadding:'10px 10px 10px 10px', labelForeColor:'black', labelBackColor:'white', labelWidth:'200px',",
            "labelAr:[1,2,3,4,5],",
            "controlWidth:'30%', controlHeight:'10px', backColor:'blue',",
            "controlValueMin:0, controlValueMax:100, controlValueStep:5, value:50, ",
            "controlMargin:'0px 0px 0px 0px', handleWidth:'30px', handleHeight:'20px', dir:'ltr' });",
            ""
            );

    /**
     * Rating with five answers, 1 to 5, defaultIndex 3 and validate set; the closing brace and
     * parenthesis sit on their own line.
     */
    static String htmlAddRatingStr= String.join("\n",
            "this.addRating({",
            "id:'rating1', validate:true,",
            "//error:'',",
            "width:'75%',",
            "questionFontFamily:this.globals.font1, questionFontSize:'18px',",
            "questionWidth:'250px', questionHorizAlign:'center', questionVertAlign:'middle',",
            "questionWeight:'bold', questionMargin:'0px 0px 0px 10px', questionForeColor:'Black', questionHeight:'20px',",
            "//questionPadding:'0px 0px 0px 0px', questionBackColor='WhiteSmoke',",
            "question:'How much do you like apples?',",
            "answerFontFamily:this.globals.font1, answerFontSize:'18px',",
            "answerWidth:'50px', answerHorizAlign:'left', answerVertAlign:'middle', answerWeight:'normal',",
            "answerMargin:'0px 0px 0px 10px', answerForeColor:'Black',",
            "//answerBackColor, answerPadding,",
            "answers:['1','2','3','4','5'],",
            "defaultIndex:3,",
            "//controlPadding: '0px 0px 0px 0px',",
            "controlMargin:'10px 10px 10px 10px', controlForeColor:'Black', controlBackColor:'White',  controlWidth:'25px', controlHeight:'25px', dir:'ltr'",
            "});",
            ""
            );

    /**
     * A single insertHTML call plus newline; the consent templates end their layout with this same
     * call after centerBlockEnd.
     */
    static String htmlInsertHTMLStr=
            String.join("\n",
                    "this.insertHTML();",
                    ""
            );

    /**
     * The \n inside the Java literal is a real line break, so the inserted text is
     * this.appendHTML(` then a new line with `); and a final newline, which leaves an empty
     * two-line template literal to fill in.
     */
    static String htmlAppendHTMLStr=
            String.join("\n",
                    "this.appendHTML(`\n`);",
                    ""
            );

    /**
     * Five elements A, "", "", B, "" join to A, three newlines, B and a newline, so the opening
     * and closing span calls are separated by two blank lines, ready for content.
     */
    static String htmlAddSpanRTL= String.join("\n",
            "this.appendHTML(\"<span dir='rtl'>\");",
            "",
            "",
            "this.appendHTML(\"</span>\");",
            ""
            );

    /**
     * Focuses the element with id q1, the id used by the single-line input template.
     */
    static String htmlFocusOnFieldStr=
            String.join("\n",
                    "this.focus('q1');",
                    ""
            );

    static String htmlScrollToggleStr=
            String.join("\n",
                    "this.toggleScrollbar(true);",
                    "//this.toggleScrollbarVertical(true);",
                    "//this.toggleScrollbarHorizontal(true);",
                    ""
            );

    /**
     * Builds a local array of three labels and passes it as labelAr, laid out as a row with
     * space-between justification.
     */
    static String htmlAddLabelArrayStr=
            String.join("\n",
                    "let labelAr= ['first', 'second', 'third'];",
                    "this.addLabelArray({id:'labelArray', labelAr:labelAr, flexDirection:'row', flexJustify:'space-between', fontSize:'18px',",
                    "margin:'0px 0px 0px 0px', padding:'10px 10px 10px 10px', weight:'normal',",
                    "foreColor:'Black', backColor:'WhiteSmoke',",
                    "width:'300px', height:'200px'});",
                    ""
            );

    /**
     * Label template with no id, bold, left-aligned 18 pixel text using the globals font.
     */
    static String htmlAddLabelStr=
            String.join("\n",
                    "this.addLabel({",
                    "label:'This is a question.',",
                    "fontFamily: this.globals.font1, fontSize:'18px',",
                    "weight:'bold', horizAlign:'left', margin:'10px 0px 0px 0px',",
                    "//backColor:'WhiteSmoke', width:'250px', padding:'10px 10px 10px 10px',",
                    "foreColor:'Black', dir:'ltr'});",
                    ""
            );

    /**
     * controlText is a JavaScript template literal whose backticks sit on their own lines, so the
     * two sample lines keep their line breaks inside the read-only block.
     */
    static String htmlAddTextBlockStr=
            String.join("\n",
                    "this.addTextBlock({",
                    "id:'textBlock1', editable:false,",
                    "controlFontFamily:this.globals.font1, controlFontSize:'24px',",
                    "controlMargin:'0px 0px 10px 0px', controlPadding:'0px 0px 0px 0px', controlHorizAlign:'left', controlVertAlign:'middle',",
                    "controlForeColor:'Black', controlBackColor:'White', controlWidth:'300px', controlHeight:'200px', dir:'ltr',",
                    "controlText:",
                    "`",
                    "First line.",
                    "Second line.",
                    "`})",
                    ""
            );

    /**
     * Opens a centred block; the item for htmlCenterBlockEndStr inserts the matching close.
     */
    static String htmlCenterBlockStartStr=
            String.join("\n",
                    "this.centerBlockStart();",
                    ""
            );

    /**
     * Closes the block opened by htmlCenterBlockStartStr.
     */
    static String htmlCenterBlockEndStr=
            String.join("\n",
                    "this.centerBlockEnd();",
                    ""
            );

    /**
     * Vertical spacer whose height is a CSS pixel string.
     */
    static String htmlSpaceBlockStr=
            String.join("\n",
                    "this.spaceBlock({height:'20px'});",
                    ""
            );

    /**
     * Horizontal spacer sized by spaceCount, passed as the string 3.
     */
    static String htmlSpaceBlockHorizStr=
            String.join("\n",
                    "this.spaceBlockHoriz({spaceCount:'3'});",
                    ""
            );

    /**
     * Sets two fixed header strings for validation messages through setErrorHeaders.
     */
    static String htmlSetErrorHeadersStr=
            String.join("\n",
                "this.setErrorHeaders(\"Validatatie\", \"Vul a.u.b. de onderstaande vragen in:\");",
                ""
                );

    /**
     * Three checkbox labels with ids adult, native and education; the BeforeFinish, Finish and
     * with-checkbox consent templates find these ids with getElementById, so renaming one here
     * means renaming it in each of them.
     */
    static String htmlConsentCheckBoxStr = String.join("\n",
            "<label><input type=\"checkbox\" id=\"adult\"> I am an adult.</label>",
            "<label><input type=\"checkbox\" id=\"native\"> I am a navite speaker of English</label>",
            "<label><input type=\"checkbox\" id=\"education\"> I have completed university.</label>",
            ""
            );

    /**
     * Resets this.allChecked to false and sets it to true only when all three checkboxes are
     * checked, so a single unchecked box leaves it false for the Finish template to act on.
     */
    static String htmlConsentCheckBoxBeforeFinishStr = String.join("\n",
        "<BeforeFinish>",
        "     this.allChecked= false;",
        "\tif (document.getElementById(\"adult\").checked &&",
        "\t    document.getElementById(\"native\").checked &&",
        "\t    document.getElementById(\"education\").checked)",
        "\t{",
        "\t  this.allChecked= true;",
        "\t}",
        "</BeforeFinish>",
        ""
        );

    /**
     * If the decline button was pressed, records declined as true through setUserData and saves
     * both the results and the experiment. Otherwise it ends the page only when allChecked is set,
     * and throws a message string when it is not, so the BeforeFinish template must have run
     * first.
     */
    static String htmlConsentCheckBoxFinishStr = String.join("\n",
            "<Finish>",
            "   if (this.getButtonPressed()=== 'decline')",
            "   {",
            "        this.setUserData('declined', 'true');",
            "        this.saveResults();",
            "        this.experiment.save();",
            "   }",
            "   else",
            "   {",
            "        if (this.allChecked)",
            "           this.setStatus(Page.Status.ENDED);",
            "        else throw \"<br><br>Not all checkboxes where populated, participant can't take part, so experiment will end.\";",
            "   }",
            "</Finish>",
            ""
    );

    /**
     * Holds the consent letter as a JavaScript template literal and shows it centred in a
     * read-only text block with Accept (id consent) and Decline (id decline) buttons. The block's
     * width and height come from this.cX(0.3) and this.cY(0.7), and insertHTML renders it. Its
     * Finish block compares getButtonPressed with decline, and any other press sets the page
     * status to ENDED. A backtick inside the letter would end the literal early, which the first
     * inserted comment warns about.
     */
    static String htmlConsentStr = String.join("\n",
        "//Take care that backtick is at begin/end -> `",
        "//Remove text, copy/paste from text/Word document and use toString in menu to format it correctly (appending <br>)",
        "let text= `",
        "<center><h1><b>University of Amsterdam</b></h1></center>",
        "",
        "Dear participant",
        "",
        "You will be taking part in a research project conducted by <---> under supervision of <---> at the University of Amsterdam rMA Linguistics \u2013 Amsterdam Centre for Language and Communication. Before the research project can begin, it is important that you read about the procedures we will be applying. Make sure to read this brochure carefully.",
        "",
        "<b>Purpose of the research project</b>",
        "At this stage of the project, we cannot provide any further information on the factors we will be examining. You will receive further details after the experiment has ended.",
        "",
        "<b>Who can take part in this research?</b>",
        "We are investigating <--->. In the view of nature of the research, it is important that you have good hearing. Headphones or earphones are not necessary, but advisable. You can take part in this research project if <--->.",
        "",
        "<b>Instructions and procedure</b>",
        "Before the experiment, make sure that you are in a quiet space, that you are wearing headphones and that the volume of the computer is at a comfortable hearing level. During the experiment <--->.",
        "The task will take approximately between 5 and 10 minutes.",
        "",
        "<b>Voluntary participation</b>",
        "You will be participating in this research project on a voluntary basis. This means you are free to stop taking part at any stage. This will not have any personal consequences and you will not be obliged to finish the procedures described above. You can also decide to withdraw your participation up to 8 days after the research has ended. If you decide to stop or withdraw your consent, all the information gathered up until then will be permanently deleted.",
        "",
        "<b>Discomfort, Risks & Insurance</b>",
        "The risks of participating in this research are no greater than in everyday situations at home. Previous experience in similar research has shown that no or hardly any discomfort is to be expected for participants. For all research at the University of Amsterdam, a standard liability insurance applies.",
        "",
        "<b>Confidential treatment of your details</b>",
        "The information gathered over the course of this research will be used for further analysis and publication in scientific journals only. Your personal details will not be used in these publications, and we guarantee that you will remain anonymous under all circumstances.",
        "The data gathered during the research will be encrypted and stored separately from your personal details. These personal details and the encryption key are only accessible to members of the research staff.",
        "",
        "<b>Further information</b>",
        "For further information on the research project, please contact <---> phone number:<--->; email: <--->",
        "If you have any complaints regarding this research project, you can contact the secretary of the Ethics Committee of the Faculty of Humanities of the University of Amsterdam, <-->",
        "",
        "`;",
        "",
        "this.centerBlockStart();",
        "this.addTextBlockWithConsent(",
        "{",
        "     editable:false,",
        "     consentButtonID:'consent', consentButtonText:'Accept', consentButtonColor:'Green', consentButtonBackColor:'White', consentButtonFontSize:'14px',",
        "     consentButtonWidth:'100px', consentButtonHeight:'30px', consentButtonMargin:'20px 0px 0px 0px;',",
        "     declineButtonID:'decline', declineButtonText:'Decline', declineButtonColor:'Red', declineButtonBackColor:'White', declineButtonFontSize:'14px',",
        "     declineButtonWidth:'100px', declineButtonHeight:'30px', declineButtonMargin:'20px 100px 0px 0px;',",
        "",
        "     controlMargin:this.cY(0.1).toString() + 'px auto 0px auto', id:'textInputConsent1',",
        "     controlFontFamily:this.globals.font1, controlFontSize:'18px',",
        "     controlText: text, controlWidth:this.cX(0.3) + 'px', controlHeight:this.cY(0.7)+'px', controlForeColor:'Black', controlBackColor:'WhiteSmoke',",
        "     controlHorizAlign:'left', controlPadding:'10px 10px 10px 10px', dir:'ltr'",
        "});",
        "",
        "this.centerBlockEnd();",
        "this.insertHTML();",
        "",
        "<Finish>",
        "   if (this.getButtonPressed()=== 'decline')",
        "   {",
        "        this.setUserData('declined', 'true');",
        "        this.saveResults();",
        "        this.experiment.save();",
        "   } else this.setStatus(Page.Status.ENDED);",
        "</Finish>",
        ""
    );

    /**
     * Uses the same letter and layout as htmlConsentStr but places the three checkbox labels
     * inside the letter. Its Finish block reads the checkboxes directly on any press other than
     * decline and ends the page only when all three are checked, otherwise it throws, so it needs
     * no separate BeforeFinish template.
     */
    static String htmlConsentWithCheckBoxStr = String.join("\n",
        "//Take care that backtick is at begin/end -> `",
        "//Remove text, copy/paste from text/Word document and use toString in menu to format it correctly (appending <br>)",
        "//Use rightclick->Formatting->Remove linebreaks to put the checkboxes on a single line.",
        "let text= `",
        "<center><h1><b>University of Amsterdam</b></h1></center>",
        "",
        "Dear participant",
        "",
        "You will be taking part in a research project conducted by <---> under supervision of <---> at the University of Amsterdam rMA Linguistics \u2013 Amsterdam Centre for Language and Communication. Before the research project can begin, it is important that you read about the procedures we will be applying. Make sure to read this brochure carefully.",
        "",
        "<b>Purpose of the research project</b>",
        "At this stage of the project, we cannot provide any further information on the factors we will be examining. You will receive further details after the experiment has ended.",
        "",
        "<b>Who can take part in this research?</b>",
        "<label><input type=\"checkbox\" id=\"adult\"> I am an adult.</label>",
        "<label><input type=\"checkbox\" id=\"native\"> I am a navite speaker of English</label>",
        "<label><input type=\"checkbox\" id=\"education\"> I have completed university.</label>",
        "We are investigating <--->. In the view of nature of the research, it is important that you have good hearing. Headphones or earphones are not necessary, but advisable. You can take part in this research project if <--->.",
        "",
        "<b>Instructions and procedure</b>",
        "Before the experiment, make sure that you are in a quiet space, that you are wearing headphones and that the volume of the computer is at a comfortable hearing level. During the experiment <--->.",
        "The task will take approximately between 5 and 10 minutes.",
        "",
        "<b>Voluntary participation</b>",
        "You will be participating in this research project on a voluntary basis. This means you are free to stop taking part at any stage. This will not have any personal consequences and you will not be obliged to finish the procedures described above. You can also decide to withdraw your participation up to 8 days after the research has ended. If you decide to stop or withdraw your consent, all the information gathered up until then will be permanently deleted.",
        "",
        "<b>Discomfort, Risks & Insurance</b>",
        "The risks of participating in this research are no greater than in everyday situations at home. Previous experience in similar research has shown that no or hardly any discomfort is to be expected for participants. For all research at the University of Amsterdam, a standard liability insurance applies.",
        "",
        "<b>Confidential treatment of your details</b>",
        "The information gathered over the course of this research will be used for further analysis and publication in scientific journals only. Your personal details will not be used in these publications, and we guarantee that you will remain anonymous under all circumstances.",
        "The data gathered during the research will be encrypted and stored separately from your personal details. These personal details and the encryption key are only accessible to members of the research staff.",
        "",
        "<b>Further information</b>",
        "For further information on the research project, please contact <---> phone number:<--->; email: <--->",
        "If you have any complaints regarding this research project, you can contact the secretary of the Ethics Committee of the Faculty of Humanities of the University of Amsterdam, <-->",
        "",
        "`;",
        "",
        "this.centerBlockStart();",
        "this.addTextBlockWithConsent(",
        "{",
        "     editable:false,",
        "     consentButtonID:'consent', consentButtonText:'Accept', consentButtonColor:'Green', consentButtonBackColor:'White', consentButtonFontSize:'14px',",
        "     consentButtonWidth:'100px', consentButtonHeight:'30px', consentButtonMargin:'20px 0px 0px 0px;',",
        "     declineButtonID:'decline', declineButtonText:'Decline', declineButtonColor:'Red', declineButtonBackColor:'White', declineButtonFontSize:'14px',",
        "     declineButtonWidth:'100px', declineButtonHeight:'30px', declineButtonMargin:'20px 100px 0px 0px;',",
        "",
        "     controlMargin:this.cY(0.1).toString() + 'px auto 0px auto', id:'textInputConsent1',",
        "     controlFontFamily:this.globals.font1, controlFontSize:'18px',",
        "     controlText: text, controlWidth:this.cX(0.3) + 'px', controlHeight:this.cY(0.7)+'px', controlForeColor:'Black', controlBackColor:'WhiteSmoke',",
        "     controlHorizAlign:'left', controlPadding:'10px 10px 10px 10px', dir:'ltr'",
        "});",
        "",
        "this.centerBlockEnd();",
        "this.insertHTML();",
        "",
        "<Finish>",
        "   if (this.getButtonPressed()=== 'decline')",
        "   {",
        "        this.setUserData('declined', 'true');",
        "        this.saveResults();",
        "        this.experiment.save();",
        "   }",
        "   else",
        "   {",
        "   if (document.getElementById(\"adult\").checked &&",
        "        document.getElementById(\"native\").checked &&",
        "        document.getElementById(\"education\").checked)",
        "           this.setStatus(Page.Status.ENDED);",
        "        else throw \"<br><br>Not all checkboxes where populated, participant can't take part, so experiment will end.\";",
        "   }",
        "</Finish>",
        ""
    );
}
