/*
 * Manages a tabbed pane of syntax-highlighting editors, one per tab, looked up by tab title
 * through the editors map. add creates a tab and its editor together, while remove and
 * updateHeader change both the tab and the map. Selecting a tab asks the tree to select the node
 * with the same name. getDocument pulls ED or JS code out of a tab by blanking or stripping
 * comments and the tagged sections that belong to the other language, so the text can be used per
 * language.
 */
package ed.edprog;

import ed.edmain.EDmain;
import ed.edmain.Variables;
import ed.edmain.compile.codedefines.ControlInitCode;
import ed.edmain.tree.NodeRec;
import ed.edmain.tree.Tree;

import cyvavo.engine.Results;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

public class Tabs extends JTabbedPane {
    private static final long serialVersionUID = 1L;
    /**
     * Maps each tab title to its editor; every lookup goes through the title, so titles must stay
     * unique and match these keys.
     */
    HashMap<String, RSyntaxTextArea> editors = new HashMap<String, RSyntaxTextArea>();
    int frameHeight;
    Tree tree;
    EDmain edMain;
    /**
     * Tab changes are forwarded to the tree only while this is true; it starts false and add
     * clears it around inserting a tab, so the change event fired during insertion is ignored.
     */
    boolean setSelectionValid = false;

    Tabs(EDmain edMainLoc, int frameHeightLoc) {
        edMain = edMainLoc;
        try {
            frameHeight = frameHeightLoc;
            // Any failure to switch the look and feel is silently ignored.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
        }
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Relies on setTree having been called before the first tab is added, since the
                // flag becomes true on the first add.
                if (setSelectionValid == true) {
                    JTabbedPane pane = (JTabbedPane) e.getSource();
                    String name = pane.getTitleAt(pane.getSelectedIndex());
                    tree.setSelectedNode(name);
                }
            }
        });
    }

    public void setTree(Tree locTree) {
        tree = locTree;
    }

    public void setEDmain(EDmain edMain) {
        this.edMain = edMain;
    }

    // returns true if tab is linked. false if not
    public boolean isLinked(String name) {
        return editors.containsKey(name);
    }

    /**
     * The text is written only when the tab is newly created; for an existing name the current
     * text is left unchanged.
     */
    public void add(String name, NodeRec.ObjectType objectType, List<String> text) {
        if (add(name, objectType) == false) {
            editors.get(name).setText(String.join("\n", text));
        }
    }

    public void add(String name, NodeRec.ObjectType objectType, String text) {
        if (add(name, objectType) == false) {
            editors.get(name).setText(text);
        }
    }

    // returns true if tab is already created. false if created
    public boolean add(String name, NodeRec.ObjectType objectType) {
        if (editors.containsKey(name)) {
            return true;
        }
        JPanel panel = new JPanel(new BorderLayout());
        Editor editor = new Editor(edMain, name, objectType);
        RTextScrollPane scrollPane = new RTextScrollPane(editor);
        panel.add(scrollPane, BorderLayout.CENTER);
        editors.put(name, editor);

        // not allow change of tab, until add ready
        setSelectionValid = false;
        super.add(name, panel);
        // allow change of tab
        setSelectionValid = true;
        return false;
    }

    /**
     * The editor is dropped from the map first; the tab is then found by title and removed only if
     * a matching title exists.
     */
    public void remove(String name) {
        if (!editors.containsKey(name)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + name, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        } else {
            editors.get(name).removeAll();
            editors.remove(name);
            int index = getIndexFromName(name);
            if (index != -1) {
                super.remove(index);
            }
        }
    }

    public void clear() {
        // remove all except first theee 'preference' tabs
        for (int i = this.getTabCount() - 1; i > 2; i--) {
            remove(getTitleAt(i));
        }
        // clear first three 'preference' tabs
        for (int i = 0; i < 3; i++) {
            // Assumes at least three tabs, each with an editor registered under its title.
            editors.get(getTitleAt(i)).setText("");
        }
    }

    public void highlightLine(String name, int lineNum) throws Exception {
        if (editors.containsKey(name)) {
            ((Editor) editors.get(name)).highlightLine(lineNum);
        }
    }

    /**
     * Shows an error for an unknown name but still goes on to retitle the tab and move the editor
     * to the new key.
     */
    public void updateHeader(String oldName, String newName) {
        if (!editors.containsKey(oldName)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + oldName, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        }
        int index = getIndexFromName(oldName);
        setTitleAt(index, newName);
        editors.put(newName, editors.remove(oldName));
    }

    int getIndexFromName(String name) {
        int i = 0;
        for (i = 0; i < this.getTabCount(); i++) {
            if (getTitleAt(i).equals(name))
                return i;
        }
        return -1;
    }

    // delete any old text
    public void insertText(String name, List<String> text) {
        if (!editors.containsKey(name)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + name, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        }
        // Passes the lines to Variables.checkVariables before the old text is replaced.
        Variables.checkVariables(text);
        editors.get(name).setText(String.join("\n", text));
    }

    // append text to current text
    public void appendText(String name, List<String> text) {
        if (!editors.containsKey(name)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + name, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        }
        Variables.checkVariables(text);
        // No newline is added before the joined text, so its first line continues the current last
        // line unless the existing text already ends with one.
        editors.get(name).append(String.join("\n", text));
    }

    // delete any old text
    // replace text with new text
    public void insertInitCode(String name, NodeRec.ObjectType objectType) {
        if (!editors.containsKey(name)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + name, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        }
        editors.get(name).setText(ControlInitCode.setInit(objectType));
    }

    // append text to current text
    public void appendInitCode(String name, NodeRec.ObjectType objectType) {
        if (!editors.containsKey(name)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + name, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        }
        editors.get(name).append(ControlInitCode.setInit(objectType));
    }

    public void changeInitCode(Results.Extension ext) {
        String s = editors.get("init").getText();
        String e = ext.toString();
        // Rewrites the constant in each Results.setResultExtension(Results.Extension.X) call in
        // the init tab; for example "Results.setResultExtension(Results.Extension.CSV )" with ext
        // TXT becomes "Results.setResultExtension(Results.Extension.TXT)", dropping spaces before
        // the bracket.
        s = s.replaceAll("(Results\\.setResultExtension\\([ \\t]*Results\\.Extension\\.)([A-Z_]*)[ \\t]*\\)", "$1" + e + ")");
        editors.get("init").setText(s);
    }

    // delete any old text
    // replace text with init code
    public void insertAllInitCode() {
        insertInitCode("globals", NodeRec.ObjectType.INTERNAL_GLOBAL);
        insertInitCode("init", NodeRec.ObjectType.INTERNAL_INIT);
    }

    public String[] getDocumentByLines(String name, Editor.EDJavaType dataType) {
        String s = getDocument(name, dataType);
        // String.split drops trailing empty strings, so blank lines at the end of the document are
        // not returned.
        return s.split("\n");
    }

    public RSyntaxTextArea getCurDocument() {
        return editors.get(getTitleAt(getSelectedIndex()));
    }

    public String getDocument(String name, Editor.EDJavaType dataType) {
        if (!editors.containsKey(name)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + name, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        } else {
            switch (dataType) {
                // ED code: comments and JSCode and Test sections are blanked line by line, keeping
                // the line count, then only the EDCode tags themselves are deleted.
                case ED_CODE:
                    String s = editors.get(name).getText();
                    s = replaceCommentsWithEmptyLine(s);
                    s = replaceTextWithEmptyLine(s, "JSCode");
                    s = replaceTextWithEmptyLine(s, "Test");
                    return s.replaceAll("</?EDCode>", "");
                // JS code: block comments are removed outright, so line count can change; EDCode
                // and Test sections are blanked and JSCode tags deleted.
                case JS_CODE:
                    s = editors.get(name).getText();
                    s = removeComments(s);
                    s = replaceTextWithEmptyLine(s, "EDCode");
                    s = replaceTextWithEmptyLine(s, "Test");
                    return s.replaceAll("</?JSCode>", "");
                default:
                    return editors.get(name).getText();
            }
        }
        // Reached only for an unknown name, after the error dialog.
        return "";
    }

    public void changeAllBackgrounds(String oldColor, String newColor) {
        for (int i = 0; i < this.getTabCount(); i++) {
            String txt = this.editors.get(this.getTitleAt(i)).getText();
            // For every tab, changes the colour in setBackColor calls, e.g. "this.setBackColor(
            // Color.RED);" with RED to BLUE gives "this.setBackColor( Color.BLUE);"; the unescaped
            // dots match any character and oldColor is read as a regex.
            txt = txt.replaceAll("(this.setBackColor\\s*\\(\\s*Color.)(" + oldColor + ")(.+)", "$1" + newColor + "$3");
            this.editors.get(this.getTitleAt(i)).setText(txt);
        }
    }

    public String removeComments(String codeSection) {
        // removes multi-line comments
        return codeSection.replaceAll("(?s)/\\*.*?\\*/", "");
    }

    public String replaceCommentsWithEmptyLine(String codeSection) {
        String[] codeSectionAr = codeSection.split("\n");
        for (int i = 0; i < codeSectionAr.length; i++) {
            if (codeSectionAr[i].trim().startsWith("/*")) {
                int searchFrom = 2;
                while (i < codeSectionAr.length && codeSectionAr[i].trim().indexOf("*/", searchFrom) < 0) {
                    codeSectionAr[i] = "";
                    i++;
                    searchFrom = 0;
                }
                if (i < codeSectionAr.length) {
                    codeSectionAr[i] = "";
                }
            }
        }
        return String.join("\n", codeSectionAr);
    }

    public String replaceTextWithEmptyLine(String codeSection, String tag) {
        String tagStart = "<" + tag + ">";
        String tagEnd = "</" + tag + ">";
        String[] codeSectionAr = codeSection.split("\n");
        for (int i = 0; i < codeSectionAr.length; i++) {
            // From a line starting with the open tag, every line through the first line starting
            // with the close tag is blanked; without a close tag, blanking runs to the end of the
            // text.
            if (codeSectionAr[i].trim().startsWith(tagStart)) {
                while (i < codeSectionAr.length && codeSectionAr[i].trim().startsWith(tagEnd) == false) {
                    codeSectionAr[i] = "";
                    i++;
                }
                if (i < codeSectionAr.length && codeSectionAr[i].trim().startsWith(tagEnd)) {
                    codeSectionAr[i] = "";
                }
            }
        }
        return String.join("\n", codeSectionAr);
    }

    public void setSelectedTab(String name) {
        // Shows an error for an unknown name; otherwise selecting the tab fires the change
        // listener, which selects the matching tree node.
        if (!editors.containsKey(name)) {
            JOptionPane.showMessageDialog(null, "Selected tab name doesn't exists: " + name, "Error",
                    JOptionPane.PLAIN_MESSAGE);
        } else {
            int index = getIndexFromName(name);
            if (index != -1) {
                this.setSelectedIndex(index);
            }
        }
    }

    public Editor getEditor(String name) {
        // Returns null for an unknown name instead of showing a dialog.
        if (!editors.containsKey(name)) {
            return null;
        }
        return (Editor) editors.get(name);
    }

    public LinkedHashMap<String, RSyntaxTextArea> getAllEditorsFromTabs() {
        // A LinkedHashMap keeps the result in tab order, which the unordered editors map does not.
        LinkedHashMap<String, RSyntaxTextArea> editorList = new LinkedHashMap<String, RSyntaxTextArea>();

        for (int i = 0; i < this.getTabCount(); i++) {
            String editorName = this.getTitleAt(i);
            editorList.put(editorName, editors.get(editorName));
        }
        return editorList;
    }
}
