/*
 * Builds a Swing "Formating" submenu whose items wrap the text area's current selection in HTML
 * tags or Unicode bidirectional-control character references. createFormat creates each item and
 * binds its action to one of the helper methods below. Each helper reads the selection from the
 * shared textArea field and, when something is selected, swaps it for the wrapped version through
 * replaceSelection. A nested RTL submenu groups the direction-related items. Its block item is the
 * only one that ignores the selection: it inserts a fixed template at the caret instead.
 */
package ed.edprog.contextmenu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class HtmlFormatPopup {
    /**
     * Editor that every action reads from and writes to; it is set once by the constructor, so any
     * menu built by createFormat always acts on this same area.
     */
    RSyntaxTextArea textArea;

    public HtmlFormatPopup(RSyntaxTextArea textArea) {
        this.textArea = textArea;
    }
    
    /**
     * Builds a new menu tree on each call, and the listeners capture this instance, so every menu
     * built here edits the same textArea. Items appear in the order they are added: six formatting
     * items first, then the RTL submenu last.
     */
    public JMenu createFormat() {
        JMenu formattingMenu = new JMenu("Formating");
        
        JMenuItem makeBoldMenu = new JMenuItem("Make bold");
        makeBoldMenu.addActionListener(e -> this.makeBold());
        formattingMenu.add(makeBoldMenu);           
        
        JMenuItem makeItalicMenu = new JMenuItem("Make italic");
        makeItalicMenu.addActionListener(e -> this.makeItalic());
        formattingMenu.add(makeItalicMenu);           

        JMenuItem makeH1Menu = new JMenuItem("Make H1");
        makeH1Menu.addActionListener(e -> this.makeH1());
        formattingMenu.add(makeH1Menu);           

        JMenuItem makeCenterMenu = new JMenuItem("Make center");
        makeCenterMenu.addActionListener(e -> this.makeCenter());
        formattingMenu.add(makeCenterMenu);         
                
        JMenuItem makeLinkMenu = new JMenuItem("Make link");
        makeLinkMenu.addActionListener(e -> this.makeLink());
        formattingMenu.add(makeLinkMenu);           

        JMenuItem removeLineBreaksMenu = new JMenuItem("Remove linebreaks link");
        removeLineBreaksMenu.addActionListener(e -> this.removeLineBreaks());
        formattingMenu.add(removeLineBreaksMenu);           

        // Direction items are gathered into their own submenu, which is attached to formattingMenu
        // only after all twelve of its items have been added.
        JMenu rtlMenu = new JMenu("RTL");
        JMenuItem createRTLBlockMenu = new JMenuItem("RTL block");
        createRTLBlockMenu.addActionListener(e -> this.createRTLBlock());
        rtlMenu.add(createRTLBlockMenu);           

        JMenuItem makeRTL_LTR_span_Menu = new JMenuItem("Make LTR - SPAN");
        makeRTL_LTR_span_Menu.addActionListener(e -> this.makeRTL_LTR_span());
        rtlMenu.add(makeRTL_LTR_span_Menu);           

        JMenuItem makeRTL_RTL_span_Menu = new JMenuItem("Make RTL - SPAN");
        makeRTL_RTL_span_Menu.addActionListener(e -> this.makeRTL_RTL_span());
        rtlMenu.add(makeRTL_RTL_span_Menu);           

        JMenuItem makeRTL_LTR_BDO_Menu = new JMenuItem("Make LTR - BDO");
        makeRTL_LTR_BDO_Menu.addActionListener(e -> this.makeRTL_LTR_BDO());
        rtlMenu.add(makeRTL_LTR_BDO_Menu);           

        JMenuItem makeRTL_RTL_BDO_Menu = new JMenuItem("Make RTL - BDO");
        makeRTL_RTL_BDO_Menu.addActionListener(e -> this.makeRTL_RTL_BDO());
        rtlMenu.add(makeRTL_RTL_BDO_Menu);           

        JMenuItem makeRTL_LRI_Menu = new JMenuItem("Make LRI - Left-To-Right Isolate");
        makeRTL_LRI_Menu.addActionListener(e -> this.makeRTL_LRI());
        rtlMenu.add(makeRTL_LRI_Menu);           

        JMenuItem makeRTL_RLI_Menu = new JMenuItem("Make RLI - Right-To-Left Isolate");
        makeRTL_RLI_Menu.addActionListener(e -> this.makeRTL_RLI());
        rtlMenu.add(makeRTL_RLI_Menu);           

        JMenuItem makeRTL_FSI_Menu = new JMenuItem("Make FSI - First-Strong Isolate");
        makeRTL_FSI_Menu.addActionListener(e -> this.makeRTL_FSI());
        rtlMenu.add(makeRTL_FSI_Menu);           

        JMenuItem makeRTL_LRE_Menu = new JMenuItem("Make LRE - Left-To-Right Embedding");
        makeRTL_LRE_Menu.addActionListener(e -> this.makeRTL_LRE());
        rtlMenu.add(makeRTL_LRE_Menu);           

        JMenuItem makeRTL_RLE_Menu = new JMenuItem("Make RLE - Right-To-Left Embedding");
        makeRTL_RLE_Menu.addActionListener(e -> this.makeRTL_RLE());
        rtlMenu.add(makeRTL_RLE_Menu);           

        JMenuItem makeRTL_LRO_Menu = new JMenuItem("Make LRO - Left-To-Right Override");
        makeRTL_LRO_Menu.addActionListener(e -> this.makeRTL_LRO());
        rtlMenu.add(makeRTL_LRO_Menu);           

        JMenuItem makeRTL_RLO_Menu = new JMenuItem("Make RLO - Right-To-Left Override");
        makeRTL_RLO_Menu.addActionListener(e -> this.makeRTL_RLO());
        rtlMenu.add(makeRTL_RLO_Menu);           

        formattingMenu.add(rtlMenu);

        return formattingMenu;
    }

    /**
     * Inserts the template at the caret without touching any selection, and leaves an empty line
     * between the opening span/bdi tags and the closing ones for the user to type into.
     */
    void createRTLBlock()
    {
      textArea.insert("`\n<span style='text-align:right'><bdi>\n\n</bdi></span>\n`", textArea.getCaretPosition());
    }

    /**
     * Returns without change when nothing is selected: getSelectedText gives null with no
     * selection, and the length check covers an empty string. Otherwise a selection such as abc
     * becomes <span dir='ltr'>abc</span>. All the wrapping methods below use this same guard.
     */
    void makeRTL_LTR_span()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<span dir='ltr'>" + selText + "</span>");
    }

    void makeRTL_RTL_span()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<span dir='rtl'>" + selText + "</span>");
    }

    /**
     * Same pattern as the span variants but with a bdo element, which under HTML forces the given
     * direction on the text instead of only setting its base direction.
     */
    void makeRTL_LTR_BDO()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<bdo dir='ltr'>" + selText + "</bdo>");
    }

    void makeRTL_RTL_BDO()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<bdo dir='rtl'>" + selText + "</bdo>");
    }


    /**
     * Wraps the selection in numeric character references rather than raw control characters, so
     * the marks stay visible in the editor source. The opening reference is the left-to-right
     * isolate named in the menu label, and it is closed by the pop-directional-isolate reference
     * that RLI and FSI also use.
     */
    void makeRTL_LRI()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("&#x2066;" + selText + "&#x2069;");
    }

    void makeRTL_RLI() 
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("&#x2067;" + selText + "&#x2069;");
    }

    void makeRTL_FSI() 
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("&#x2068;" + selText + "&#x2069;");
    }

    /**
     * Embedding marks close differently from the isolates above: LRE, RLE, LRO and RLO all end
     * with the same pop-directional-formatting reference rather than the isolate terminator.
     */
    void makeRTL_LRE()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("&#x202A;" + selText + "&#x202C;");
    }

    void makeRTL_RLE()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("&#x202B;" + selText + "&#x202C;");
    }

    void makeRTL_LRO()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("&#x202D;" + selText + "&#x202C;");
    }

    void makeRTL_RLO()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("&#x202E;" + selText + "&#x202C;");
    }

    void makeBold()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<b>" + selText + "</b>");
    }

    void makeItalic()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<i>" + selText + "</i>");
    }

    /**
     * The tag is written in upper case as <H1>; HTML tag names are not case-sensitive, so this
     * matches <h1>.
     */
    void makeH1()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<H1>" + selText + "</H1>");
    }

    void makeCenter()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<center>" + selText + "</center>");
    }


    /**
     * The selected text is used twice, as the href value and as the visible link text: selecting
     * example.org yields <a href= "example.org">example.org</a>.
     */
    void makeLink()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection("<a href= \"" + selText + "\">" + selText + "</a>");
    }

    /**
     * Deletes every \n in the selection and puts nothing in its place, so text on adjacent lines
     * is joined directly: "one\ntwo" becomes "onetwo".
     */
    void removeLineBreaks()
    {
     String selText= textArea.getSelectedText();
     if (selText != null && selText.length() > 0) 
        textArea.replaceSelection(selText.replace("\n", ""));
    }

    
}
