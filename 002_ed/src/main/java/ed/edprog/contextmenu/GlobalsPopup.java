/*
 * Builds the "globals" part of the editor's right-click menu, where each entry inserts a fixed
 * template text at the caret of the editor. The constructor only keeps the shared CustomPopup, the
 * text area, the dictionary and the popup menu. addGlobalsMenu then fills the popup: it calls the
 * CustomPopup's compile menu first, then adds submenus and items whose listeners insert a static
 * template when clicked. Most templates are the static strings at the end of this class. Some are
 * borrowed from EyeTrackerPopup, EventBoxPopup and PagePopup, and one item hands the whole text
 * area to EyeTrackerPopup instead of inserting text here.
 */
package ed.edprog.contextmenu;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * popup menu for globals
 */
public class GlobalsPopup
{
    /**
     * Every listener inserts into this editor and reads its caret at click time, so text lands
     * where the caret is then, not where it was when the menu was built.
     */
    RSyntaxTextArea textArea;
    /**
     * Shared CustomPopup; here it is only used to add the compile entries ahead of the globals
     * entries.
     */
    CustomPopup cp;
    Hashtable<String, String> dictPopup;
    /**
     * Receives the submenus and items in the order of the add calls below, which is the order the
     * user sees.
     */
    JPopupMenu popup;

    /**
     *  constructor
     *  @param textArea the active editor
     */
    public GlobalsPopup(CustomPopup customPopup, RSyntaxTextArea textArea,
        Hashtable<String, String> dictPopup, JPopupMenu popup)
    {
        // The constructor only stores references and builds nothing; addGlobalsMenu must be called
        // to put any entries into the popup.
        this.cp= customPopup;
        this.textArea= textArea;
        this.dictPopup= dictPopup;
        this.popup= popup;
    }

    /**
     * Each call appends a full new set of entries to the popup, so calling it twice on the same
     * popup shows every entry twice.
     */
    public void addGlobalsMenu()
    {
        // Runs before any globals entry is added, so the compile entries sit above them in the
        // menu.
        this.cp.addCompileMenu();
        JMenu globalsCodeMenu= new JMenu("Globals executing code");
        JMenuItem globalsCodeExecute= new JMenuItem("Globals executing code");
        // getCaretPosition is evaluated inside the lambda, so it uses the caret position at the
        // moment of the click.
        globalsCodeExecute.addActionListener(event ->
            this.textArea.insert(globalsCodeStr, this.textArea.getCaretPosition()));
        globalsCodeMenu.add(globalsCodeExecute);
        JMenuItem globalsCodeCursor= new JMenuItem("Globals cursor code");
        globalsCodeCursor.addActionListener(event->
                this.textArea.insert(globalsCodeCursorStr, this.textArea.getCaretPosition()));
        globalsCodeMenu.add(globalsCodeCursor);
        // The submenu is attached after both of its items, and its items appear in the order they
        // were added to it.
        this.popup.add(globalsCodeMenu);

        JMenu globalsFontMenu= new JMenu("Globals font code");
        JMenuItem globalsFontWebMenu= new JMenuItem("Font ED/JS");
        // Inserts the web-font template, which has a JSCode block only; the Japanese variant below
        // also has an EDCode branch.
        globalsFontWebMenu.addActionListener(event->
                this.textArea.insert(globalsFontWebStr, this.textArea.getCaretPosition()));
        globalsFontMenu.add(globalsFontWebMenu);
        JMenuItem globalsFontJPMenu= new JMenuItem("Font ED/JS - Japanese");
        globalsFontJPMenu.addActionListener(event->
                this.textArea.insert(globalsFontJPStr, this.textArea.getCaretPosition()));
        globalsFontMenu.add(globalsFontJPMenu);
        this.popup.add(globalsFontMenu);

        // Unlike the entries above, this is a plain item placed straight on the popup with no
        // submenu.
        JMenuItem globalsFuncMenu= new JMenuItem("Globals function code");
        globalsFuncMenu.addActionListener(event->
            this.textArea.insert(globalsFuncStr, this.textArea.getCaretPosition()));
        this.popup.add(globalsFuncMenu);

        JMenuItem globalsAutoSubjMenu= new JMenuItem("Globals auto generated subject number");
        globalsAutoSubjMenu.addActionListener(event->
            this.textArea.insert(globalsAutoSubjectStr, this.textArea.getCaretPosition()));
        this.popup.add(globalsAutoSubjMenu);

        JMenuItem globalsUserDataMenu= new JMenuItem("Globals user data");
        globalsUserDataMenu.addActionListener(event->
            this.textArea.insert(globalsUserDataStr, this.textArea.getCaretPosition()));
        this.popup.add(globalsUserDataMenu);

        JMenuItem globalsAllTextMenu= new JMenuItem("Globals international text");
        globalsAllTextMenu.addActionListener(event->
            this.textArea.insert(globalsAllTextStr, this.textArea.getCaretPosition()));
        this.popup.add(globalsAllTextMenu);

        JMenuItem globalsRedirectMenu= new JMenuItem("Globals redirecting");
        globalsRedirectMenu.addActionListener(event->
            this.textArea.insert(globalsRedirectStr, this.textArea.getCaretPosition()));
        this.popup.add(globalsRedirectMenu);

        //***** sound
        JMenu soundGlobalsMenu= new JMenu("Sound");
        JMenuItem soundCallBackGlobalsMenu=
            new JMenuItem("Custom SoundFinished callback");
        soundCallBackGlobalsMenu.addActionListener(event->
            this.textArea.insert(globalsSoundCallBackStr, this.textArea.getCaretPosition()));
        soundGlobalsMenu.add(soundCallBackGlobalsMenu);
        this.popup.add(soundGlobalsMenu);

        //***** picture
        JMenu pictureGlobalsMenu= new JMenu("Picture");
        JMenuItem edPicPosMenu= new JMenuItem("Picture positions");
        edPicPosMenu.addActionListener(event->
            this.textArea.insert(globalsPicPosStr, this.textArea.getCaretPosition()));
        pictureGlobalsMenu.add(edPicPosMenu);
        this.popup.add(pictureGlobalsMenu);

        //***** record
        JMenu recordGlobalsMenu= new JMenu("Record");
        JMenuItem recordCallbackMenu= new JMenuItem("Record callback");
        recordCallbackMenu.addActionListener(event->
                this.textArea.insert(globalsCallbackRecordStr, this.textArea.getCaretPosition()));
        recordGlobalsMenu.add(recordCallbackMenu);
        JMenuItem recordCallbackMenuEDJS= new JMenuItem("Record callback - <ED/JS>");
        recordCallbackMenuEDJS.addActionListener(event->
                this.textArea.insert(globalsCallbackRecordStr_EDJS, this.textArea.getCaretPosition()));
        recordGlobalsMenu.add(recordCallbackMenuEDJS);
        this.popup.add(recordGlobalsMenu);

        //***** eyetracking
        JMenu tobiiGlobalsMenu= new JMenu("Eyetracking");
        JMenuItem tobiiInitMenu= new JMenuItem("Init");
        // The template text lives in EyeTrackerPopup, so the eyetracking menu and this entry
        // insert the same string.
        tobiiInitMenu.addActionListener(event->
                this.textArea.insert(EyeTrackerPopup.globalsTobiiStr, this.textArea.getCaretPosition()));
        tobiiGlobalsMenu.add(tobiiInitMenu);
        JMenuItem tobiiCreateHeadersMenu= new JMenuItem("Create headers");
        // Instead of inserting a string, this item passes the whole text area to
        // EyeTrackerPopup.createEyeTrackingHeaders and leaves the edit to that method.
        tobiiCreateHeadersMenu.addActionListener(event-> EyeTrackerPopup.createEyeTrackingHeaders(this.textArea));
        tobiiGlobalsMenu.add(tobiiCreateHeadersMenu);
        this.popup.add(tobiiGlobalsMenu);

        //***** EventBox
        JMenu eventBoxMenu= new JMenu("EventBox");
        JMenuItem eventBoxInitMenu= new JMenuItem("EventBox");
        // Reuses EventBoxPopup's init template, so any change there changes what this entry
        // inserts too.
        eventBoxInitMenu.addActionListener(event->
                this.textArea.insert(EventBoxPopup.globalsEventBoxInitStr, this.textArea.getCaretPosition()));
        eventBoxMenu.add(eventBoxInitMenu);
        this.popup.add(eventBoxMenu);

        //***** code
        JMenu edJavaGlobalsMenu= new JMenu("Code ED/Java");
        JMenuItem edCodeMenu= new JMenuItem("ED code section");
        // Both section templates come from PagePopup and are shared with the page menu.
        edCodeMenu.addActionListener(event->
                this.textArea.insert(PagePopup.edCodeStr, this.textArea.getCaretPosition()));
        edJavaGlobalsMenu.add(edCodeMenu);
        JMenuItem jsCodeMenu= new JMenuItem("JS code section");
        jsCodeMenu.addActionListener(event->
                this.textArea.insert(PagePopup.jsCodeStr, this.textArea.getCaretPosition()));
        edJavaGlobalsMenu.add(jsCodeMenu);
        this.popup.add(edJavaGlobalsMenu);

        //***** code snippets
        JMenu codeSnippetsMenu= new JMenu("Code snippets");
        this.popup.add(codeSnippetsMenu);

    } //addGlobalsMenu

    /**
     * String.join puts "\n" only between parts and adds none at the end, so this text has no final
     * line break and text after the caret stays on the closing tag's line; the templates that end
     * with an extra "" do get one.
     */
    static String globalsCodeStr= String.join("\n",
          "<GlobalsCode>", "",
            "//user global executing code goes here...", "",
          "</GlobalsCode>");

    /**
     * The trailing "" makes the joined text end in "\n", so text after the caret starts on a new
     * line below the closing tag.
     */
    static String globalsCodeCursorStr= String.join("\n",
          "<GlobalsCode>", "",
            "this.events.hideCursor();",
            "//this.events.showCursor();", "",
          "</GlobalsCode>", "");

    static String globalsFontWebStr= String.join("\n",
          "<GlobalsCode>",
          "\t<JSCode>",
          "\t   //webfonts are used here",
          "          this.font1= \"Arial\";",
          "\t</JSCode>", "",
          "</GlobalsCode>", "");

    /**
     * Declares font1 outside the GlobalsCode block, then sets it in both an EDCode and a JSCode
     * branch: when the user data item "group" equals "1" the normal font is used, and any other
     * group gets the Japanese font choice.
     */
    static String globalsFontJPStr= String.join("\n",
          "String font1;", "",
          "<GlobalsCode>",
          "       //fontNormal1 en fontJP1 must be defined on the init tab within the <Font> tags",
          "\t<EDCode>",
          "\t   if (UserData.getItem(\"group\").equals(\"1\"))",
          "\t      this.font1= this.fontNormal1;",
          "\t   else this.font1= this.fontJP1;",
          "\t</EDCode>",
          "\t<JSCode>",
          "\t   //webfonts are used here",
          "\t   if (UserData.getItem(\"group\").equals(\"1\"))",
          "   \t      this.font1= \"Arial\";",
          "\t   else",
          "\t   {",
          "\t   \t this.font1= \"'ヒラギノ角ゴ Pro W3', 'Hiragino Kaku Gothic Pro',Osaka, 'メイリオ', Meiryo, 'ＭＳ Ｐゴシック', 'MS PGothic', sans-serif\";",
          "\t   }",
          "\t</JSCode>", "",
          "</GlobalsCode>", "");

    /**
     * Uses the GlobalsFunc tag rather than GlobalsCode; this is the wrapper the callback templates
     * below use for their functions.
     */
    static String globalsFuncStr= String.join("\n",
        "<GlobalsFunc>", "",
            "//user global functions code goes here, e.g. globally callbacks...", "",
        "</GlobalsFunc>", "");

    /**
     * The leading "" makes the text start with "\n", so the opening tag begins on a fresh line
     * even if the caret is in the middle of a line; the braces wrap an empty block in a condition
     * on the "subject" item.
     */
    static String globalsUserDataStr= String.join("\n",
        "",
        "<GlobalsCode>",
          "if (Tools.modEquals(UserData.getItem(\"subject\"), 2, 1))",
          "{", "",
          "}",
        "</GlobalsCode>", "");

    /**
     * Gives the same callback in two forms: in EDCode, a getter returning an
     * IOnSoundFinishedListener class instance; in JSCode, a getter returning a function. Both call
     * Timing.sleepEndPage(page, 1000) when the sound ends.
     */
    static String globalsSoundCallBackStr= String.join("\n",
        "<GlobalsFunc>",  "   <EDCode>",
        "\tIOnSoundFinishedListener getOnSoundEnd(Page page)",
        "\t{",
        "\t     return new OnSoundEnd(page);",
        "\t}", "",
        "\tclass OnSoundEnd implements IOnSoundFinishedListener",
        "\t{",
        "\t    Page page;", "",
        "\t    OnSoundEnd(Page page)",
        "\t    {",
        "\t       this.page= page;",
        "\t    }", "",
        "\t    @Override",
        "\t    public void onSoundFinished(long timeStamp)",
        "\t    {",
        "\t       //this.page.setStatus(Page.Status.ENDED);",
        "              Timing.sleepEndPage(this.page, 1000);",
        "\t    }",
        "\t}", "   </EDCode>",
        "   <JSCode>",
        "       getOnSoundEnd(page)",
        "       {",
        "           return function()",
        "           {",
        "                //page.setStatus(Page.Status.ENDED);",
        "                Timing.sleepEndPage(page, 1000);",
        "           }",
        "       }",
        "   </JSCode>", "",

        "</GlobalsFunc>", "");

    /**
     * Only two plain declarations with no surrounding tags, ending in a line break because of the
     * final "".
     */
    static String globalsPicPosStr= String.join("\n",
        "double x1 = 0.25;",
        "double x2 = 0.75;",
        "");

    /**
     * Declares a recordControl field and adds an ED-only callback class whose onRecordFinished
     * calls Timing.sleepEndPage on the stored page.
     */
    static String globalsCallbackRecordStr= String.join("\n",
        "RecordControl recordControl;", "",
        "<GlobalsFunc>",
        "\tIOnRecordFinishedListener getOnRecordEnd(Page page)",
        "\t{",
        "\t    return new OnRecordEnd(page);",
        "\t}", "",
        "\tclass OnRecordEnd implements IOnRecordFinishedListener",
        "\t{",
        "\t    Page page;", "",
        "\t    OnRecordEnd(Page page)",
        "\t    {",
        "\t       this.page= page;",
        "\t    }", "",
        "\t    @Override",
        "\t    public void onRecordFinished(long timeStamp)",
        "\t    {",
        "\t       //this.page.setStatus(Page.Status.ENDED);",
        "              Timing.sleepEndPage(this.page, 1000);",
        "\t    }",
        "\t}",
        "</GlobalsFunc>", "");

    /**
     * Like the template above, but the recordControl field is declared once per language, and the
     * callback comes as an ED class and a JS function.
     */
    static String globalsCallbackRecordStr_EDJS= String.join("\n",
        "<EDCode>",
        "  RecordControl recordControl;",
        "</EDCode>",
        "<JSCode>",
        "  let recordControl;",
        "</JSCode>", "",
        "<GlobalsFunc>",
        "   <EDCode>",
        "\tIOnRecordFinishedListener getOnRecordEnd(Page page)",
        "\t{",
        "\t     return new OnRecordEnd(page);",
        "\t}", "",
        "\tclass OnRecordEnd implements IOnRecordFinishedListener",
        "\t{",
        "\t    Page page;", "",
        "\t    OnRecordEnd(Page page)",
        "\t    {",
        "\t       this.page= page;",
        "\t    }", "",
        "\t    @Override",
        "\t    public void onRecordFinished(long timeStamp)",
        "\t    {",
        "\t       //this.page.setStatus(Page.Status.ENDED);",
        "              Timing.sleepEndPage(this.page, 1000);",
        "\t    }",
        "\t}", "   </EDCode>",
        "   <JSCode>",
        "       getOnRecordEnd(page)",
        "       {",
        "           return function()",
        "           {",
        "                //page.setStatus(Page.Status.ENDED);",
        "                Timing.sleepEndPage(page, 1000);",
        "           }",
        "       }",
        "   </JSCode>", "",
        "</GlobalsFunc>", "");

    /**
     * Declares a String map and fills it in GlobalsCode with Tools.loadInstr from a path relative
     * to the experiment.
     */
    static String globalsAllTextStr= String.join("\n",
        "Map<String, String> allText;", "",
        "<GlobalsCode>",
        "   this.allText= Tools.loadInstr(\"instr/instr_UK.txt\");",
        "</GlobalsCode>", "");

    /**
     * Reads the "subject" URL parameter, appends it to the redirect URL as a query value, and sets
     * it as the subject ID.
     */
    static String globalsRedirectStr= String.join("\n",
        "String subjID;", "",
        "<GlobalsCode>",
        "   this.subjID= this.getURLParameter(\"subject\");",
        "   this.setRedirectURL(\"https://experiments.example/webexperiments/redirect.html?subject=\" + this.subjID);",
        "   this.setSubject(this.subjID);",
        "</GlobalsCode>", "");

    /**
     * Sets the subject with Tools.getRandomNumber called with bounds 1 and 1000000.
     */
    static String globalsAutoSubjectStr= String.join("\n",
        "<GlobalsCode>",
        "   this.setSubject(Tools.getRandomNumber(1, 1000000));",
        "</GlobalsCode>", "");

} //GlobalsPopup
