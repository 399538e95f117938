/*
 * Adds list-editing entries to a popup menu for an RSyntaxTextArea, where each entry inserts a
 * fixed code snippet at the caret. addListMenu first calls the CustomPopup's compile-menu method
 * and then appends four snippet items. It then adds an "Option page" submenu holding two variants,
 * a separator, and whatever menu the CustomPopup returns for library lookup. The snippets are
 * static strings shared by all instances and built once by joining lines with newline characters.
 */
package ed.edprog.contextmenu;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class ListPopup {
    RSyntaxTextArea textArea;
    CustomPopup cp;
    Hashtable<String, String> dictPopup;
    JPopupMenu popup;

    /**
     * Only stores the references; nothing is added to the popup until addListMenu is called.
     */
    public ListPopup(CustomPopup customPopup, RSyntaxTextArea textArea,  Hashtable<String, String> dictPopup, JPopupMenu popup) {
        this.cp = customPopup;
        this.textArea= textArea;
        this.dictPopup= dictPopup;
        this.popup= popup;
    }

    /**
     * Each call adds a new set of items to the same popup, so calling it twice duplicates the
     * entries.
     */
    public void addListMenu() {
        // This runs before any list item is added, so anything it adds to the popup comes ahead of
        // the list entries.
        cp.addCompileMenu();
        
        JMenuItem listChoiceMenu = new JMenuItem("List choice");
        // The caret position is read when the item is clicked, not when the menu is built, so the
        // snippet lands wherever the caret is at that moment.
        listChoiceMenu.addActionListener(e -> textArea.insert(ListPopup.listChoiceStr, textArea.getCaretPosition()));
        popup.add(listChoiceMenu);

        JMenuItem listRandomMenu = new JMenuItem("List randomization");
        listRandomMenu.addActionListener(e -> textArea.insert(ListPopup.listRandomStr, textArea.getCaretPosition()));
        popup.add(listRandomMenu);

        JMenuItem listLoadCustom = new JMenuItem("List load custom");
        listLoadCustom.addActionListener(e -> textArea.insert(ListPopup.listLoadCustomStr, textArea.getCaretPosition()));
        popup.add(listLoadCustom);

        JMenuItem initSectionMenu = new JMenuItem("Init section");
        initSectionMenu.addActionListener(e -> textArea.insert(ListPopup.listInitSectionStr, textArea.getCaretPosition()));
        popup.add(initSectionMenu);

        JMenu listOptionPageMenu = new JMenu("Option page");

        JMenuItem listOptionPageEDJS = new JMenuItem("Option page - ED/JS");
        listOptionPageEDJS.addActionListener(e -> textArea.insert(ListPopup.listOptionPage_EDJS_Str, textArea.getCaretPosition()));
        listOptionPageMenu.add(listOptionPageEDJS);

        JMenuItem listOptionPage = new JMenuItem("Option page - EDCode only");
        listOptionPage.addActionListener(e -> textArea.insert(ListPopup.listOptionPageStr, textArea.getCaretPosition()));
        listOptionPageMenu.add(listOptionPage);

        popup.add(listOptionPageMenu);

        popup.addSeparator();

        // The lookup menu is built by the CustomPopup and placed after the separator, so it is the
        // last entry.
        popup.add(cp.addLibLookupMenu());
    }


    /**
     * The trailing empty element makes the joined text end in a newline, e.g. join("\n", "a", "")
     * gives "a\n", so the caret ends on a fresh line after insertion.
     */
    static String listChoiceStr= String.join(  "\n",
        "//if (Integer.valueOf(UserData.getItem(\"subject\")) % 2 == 1)",
        "if (Tools.modEquals(UserData.getItem(\"subject\"), 2, 1))",
        "   this.loadList(\"lists/list1.txt\");",
        "else this.loadList(\"lists/list2.txt\");",
        "//this.loadList(\"lists/list\" + String.valueOf(Tools.mod2(UserData.getItem(\"subject\"), 2)) + \".txt\"); //mod2(...,2) gives 1->1, 2->2, 3->1",
        "");     

    static String listRandomStr= String.join(  "\n",
        "this.setRandomization(Randomization.SEQUENTIAL);",
        "//this.setRandomization(Randomization.RANDOM);",
        "//this.randomizeNoConsecutives(2, \"HeaderX\"); //randomize with no 3 consecutives for headerX, using trial and error (can fail with error message)",
        "//this.randomizeNoConsecutives2(1, \"HeaderX\"); //randomize with no 2 consecutives for headerX, using recursive backtracking",
        "");     

    static String listLoadCustomStr= String.join(  "\n",
        "this.clearList();",
        "this.appendRow(\"[Text1:Hallo],[Text2:Allemaal],[Pic1:pics/01_stoel.png],[Pic2:pics/02_glas.png],[Wav1:1.wav]\");",
        "this.appendRow(\"[Text1:Hallo],[Text2:Allemaal],[Pic1:pics/01_stoel.png],[Pic2:pics/02_glas.png],[Wav1:1.wav]\");",
        "this.randomize();",
        "");     
        
    /**
     * The snippet is wrapped in Init tags with blank lines inside, leaving an empty line for the
     * user to type into.
     */
    static String listInitSectionStr= String.join(  "\n",
        "<Init>",
        "",
        "//this.loadList(\"lists/\" + this.getParent().getCurTrialItem(\"FBSpan\") + \"Prac.txt\");",
        "//this.setTrialItemForEveryRow(\"FB\", this.getParent().getCurTrialItem(\"FBSpan\") + \"Prac\");",
        "//this.setTrialItem(0, \"FB\", this.getParent().getCurTrialItem(\"FBSpan\") + \"Prac\");",
        "",
        "</Init>",
        "");     

    /**
     * The escaped backslash makes the inserted source contain the two characters \n inside quotes,
     * so the generated code itself calls String.join with a newline separator.
     */
    static String listOptionPage_EDJS_Str= String.join(  "\n",
        "//ED, JS compatible",
        "this.setOptionPages(String.join(\"\\n\",",
        "\"[show0, -1, (0,1)],\",",
        "\"[show1, -1, (2,3)],\",",
        "\"[feedback0, -1, (0,1)],\",",
        "\"[feedback1, 0, (2,3)],\", //show only when current index = 2 or 3",
        "\"[infoEnd, -1, (0,1,2)]\"  //show only when outer index = 0, 1 or 2",
        "));",
        "");     

    /**
     * Unlike the ED/JS variant, this one builds a Hashtable of OptionPageRec objects with
     * double-brace initialisation instead of a joined option string.
     */
    static String listOptionPageStr= String.join(  "\n",
        "this.setOptionPages(",
        "   new Hashtable<String, OptionPageRec>() {{",
        "      put(\"show0\", new OptionPageRec(\"show0\", -1, new int[]{ 0, 1 }));",
        "      put(\"show1\", new OptionPageRec(\"show1\", -1, new int[]{ 2, 3 }));",
        "      put(\"feedback0\", new OptionPageRec(\"feedback0\", -1, new int[]{ 0, 1 }));",
        "      put(\"feedback1\", new OptionPageRec(\"feedback1\", 0, new int[]{ 2, 3 }));   //show only when" + "current index = 2 or 3",
        "      put(\"infoEnd\", new OptionPageRec(\"infoEnd\", -1, new int[]{ 0, 1, 2 })); //show only when outer index = 0, 1 or 2",
        "}});",
        "");     
}
