/*
 * Turns the experiment tree into the Java source of one generated experiment class, collected
 * section by section in a shared CodeBuilder. createList drives everything in a fixed order: it
 * clears the builder, has the Define* helpers add their fixed sections, adds the optional user
 * init code, and then walks the tree in preorder, emitting a generated class for each list, page,
 * code or HTML node. During the walk it fills rootElements with the constructor calls for
 * top-level nodes, and fontPreload records every font the parsed text uses. Both are then written
 * out as createExperiment() and preloadFonts(). For HTML nodes it also writes a standalone HTML
 * view file to disk, and the generated page opens that file.
 */
package ed.edmain.compile;

import ed.edmain.ProjData;
import ed.edmain.compile.codedefines.DefineClose;
import ed.edmain.compile.codedefines.DefineGlobal;
import ed.edmain.compile.codedefines.DefineInit;
import ed.edmain.compile.codedefines.DefineMain;
import ed.edmain.html.CompileFileWeb;
import ed.edmain.html.DefineGlobalWeb;
import ed.edmain.preferences.Preferences;
import ed.edmain.tree.NodeRec;
import ed.edmain.tree.Tree;
import ed.edprog.EDProg;
import ed.edprog.Editor;

import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.FontRec;
import cyvavo.engine.utils.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class CompileFile {
    /**
     * One builder shared with every Define* helper, which receive it in the constructor. Every add
     * call tags its text with a section name, such as "CreateExp", a node name or a node name plus
     * "_internal".
     */
    CodeBuilder codeBuilder = new CodeBuilder();
    DefineMain defineMain;
    DefineGlobal defineGlobal;
    DefineInit defineInit;
    DefineClose defineClose;

    EDProg edProg;
    Tree tree;
    /**
     * Statements that construct top-level nodes. They are filled during the tree walk in
     * createList and are only read afterwards by addCreateExperiment, so their order follows the
     * preorder walk.
     */
    ArrayList<String> rootElements= new ArrayList<>();
    /**
     * A Java expression copied verbatim into the generated setPageColor call.
     */
    String pageDefaultColor="Color.WHITE";
    /**
     * Collects every font seen by parseText or addFont while pages, code and lists are generated.
     * It is also handed to DefineInit, and its final contents become the addFont calls in
     * preloadFonts().
     */
    FontPreload fontPreload;
    TestOptions testOptions;

    /**
     * Names of pages, code nodes and HTML nodes already generated in the current walk, so that a
     * name reached again elsewhere in the tree does not get a second class. List nodes are not
     * recorded here.
     */
    List<String> allNames = new ArrayList<>();
    /**
     * Numbers the HTML view files. It is never reset in this class, so every view file written by
     * one instance gets a new number.
     */
    int htmlViewFilesCount= 0;
    /**
     * Maps each stimuli file's path, relative to the stimuli folder, to its lines. It is cleared
     * and refilled for each HTML view file.
     */
    Map<String, ArrayList<String>> dictAllFiles = new HashMap<>();
    
    /**
     * LOADONLY makes the generated pages call setTestLoadOnly(0) and GETHEADERS makes them call
     * setTestLoadOnly(1). GETHEADERS also appends setEndStatus() to non-empty Finish blocks, and
     * the value is passed to DefineMain and DefineClose as well.
     */
    public enum TestOptions {NONE, LOADONLY, GETHEADERS}; // For testing controls

    public CompileFile(EDProg edProg, Tree tree, TestOptions testOptions) throws Exception {
        this.edProg = edProg;
        this.tree = tree;
        this.testOptions= testOptions;

        // fontPreload must exist before DefineInit is built, because DefineInit receives it.
        fontPreload= new FontPreload();

        defineMain= new DefineMain(edProg, codeBuilder);
        defineInit= new DefineInit(edProg, codeBuilder, fontPreload);
        defineGlobal= new DefineGlobal(edProg, codeBuilder);
        defineClose= new DefineClose(edProg, codeBuilder);
    }



    /**
     * runFrom names the top-level node where the generated run should begin, and an empty string
     * means from the start. The steps must run in this order: the post section comes last, and
     * createExperiment and preloadFonts can only be written once the walk has filled rootElements
     * and fontPreload.
     */
    void createList(String runFrom) throws Exception{

        // Both are cleared so that a repeated compile on the same instance starts from an empty
        // output. dictAllFiles and htmlViewFilesCount are not reset here.
        codeBuilder.clear();
        rootElements.clear();

        // The imports DefineInit needs are handed to DefineMain, which writes them in the pre
        // section.
        String[] imports= defineInit.getImports();
        defineMain.addPre(testOptions, imports);
        defineInit.add();
        // Font variables defined by DefineInit become fields of the generated Globals section.
        defineGlobal.add(defineInit.getFontGlobals());
        defineClose.add(testOptions);

        // A null from getUserInitCode means there is no init code, and createUserInitCode then
        // returns without output.
        createUserInitCode(defineInit.getUserInitCode());

        // Cleared after createUserInitCode, so "userInitCode" does not count as a seen name during
        // the walk.
        allNames.clear();

        // Preorder visits a parent before its children, so a list's class is emitted before the
        // classes of the nodes it contains.
        Enumeration<?> e=tree.getRoot().preorderEnumeration();
        DefaultMutableTreeNode node= null;

        while(e.hasMoreElements() )
        {
            node = (DefaultMutableTreeNode)e.nextElement();
            // The root node only groups the top-level nodes and is not compiled itself.
            if(node == tree.getRoot())
                continue;

            NodeRec n = (NodeRec)node.getUserObject();

            // "null" marks a direct child of the root, which becomes a root element. The == tests
            // below compare against these same string literals, which Java interns, so they hold
            // exactly for direct children of the root.
            String parent= "this";
            if(node.getParent()  == tree.getRoot())
                parent="null";

            switch(n.type)
            {
                // A list's class is generated each time the walk reaches the list, with no
                // allNames check.
                case LIST:
                    if(parent == "null") {
                        rootElements.add("flow.addList(new List_"+ n.name + "(this, null, globals));\n");
                    }

                    // One constructor statement per direct child. HTML children are built as Page_
                    // classes because addPage emits a Page_ class for HTML nodes too.
                    ArrayList<String> childrenOfList= new ArrayList<>(); // Children of list
                    if(node.getChildCount() > 0)
                    {
                        for (Enumeration<?> element = node.children(); element.hasMoreElements();) {
                            DefaultMutableTreeNode tn= (DefaultMutableTreeNode)element.nextElement();
                            NodeRec nr = (NodeRec)tn.getUserObject();
                            switch (nr.type)
                            {
                                case LIST:
                                    childrenOfList.add("this.add(new List_" + nr.name + "(experiment, this, globals));\n");
                                    break;
                                case PAGE:
                                    childrenOfList.add("this.add(new Page_" + nr.name + "(experiment, this, globals));\n");
                                    break;
                                case CODE:
                                    childrenOfList.add("this.add(new Code_" + nr.name + "(experiment, this, globals));\n");
                                    break;
                                case HTML:
                                    childrenOfList.add("this.add(new Page_" + nr.name + "(experiment, this, globals));\n");
                                    break;
                                default:
                                    // A child of any other type stops the compile with an
                                    // AssertionError.
                                    throw new AssertionError("CompileFile, createList: " + nr.type); // Shouldn't be any unknown types
                            }
                        }
                    }

                    addList(n.name, childrenOfList);

                    break;

                case PAGE: // Pages/code/HTMLs might not be in node.userObject. So check if list is linking to a page we haven't seen
                {
                    // The first time a name is seen, its class is generated. A name reached again
                    // only adds another root statement, and only when it is top-level and listed
                    // in the tree's linked nodes.
                    if (!allNames.contains(n.name)) {
                        if (parent == "null") {
                            rootElements.add("flow.addPage(new Page_" + n.name + "(this, null, globals));\n");
                        }

                        addPage(n.name, null);
                    } else
                    {   // Else we should still check if it's a root element
                        if (parent == "null" && tree.getLinkedNodes().containsKey(n.name)) {
                            rootElements.add("flow.addPage(new Page_" + n.name + "(this, null, globals));\n");
                        }
                    }
                }
                break;

                case CODE:
                {
                    if (!allNames.contains(n.name)) {
                        if (parent == "null") {
                            rootElements.add("flow.addCode(new Code_" + n.name + "(this, null, globals));\n");
                        }

                        // Code nodes follow the same first-time rule as pages but generate a Code_
                        // class.
                        addCode(n.name);
                    } else
                    {   // Else we should still check if it's a root element
                        if (parent == "null" && tree.getLinkedNodes().containsKey(n.name)) {
                            rootElements.add("flow.addCode(new Code_" + n.name + "(this, null, globals));\n");
                        }
                    }
                }
                break;

                case HTML:
                {
                    if (!allNames.contains(n.name)) {
                        if (parent == "null") {
                            rootElements.add("flow.addPage(new Page_" + n.name + "(this, null, globals));\n");
                        }

                        // Passing the node's path from the root makes addPage take its HTML
                        // branch, and parseHTML builds the dotted result prefix from this path.
                        addPage(n.name, node.getPath());
                    } else
                    {   // Else we should still check if it's a root element
                        if (parent == "null" && tree.getLinkedNodes().containsKey(n.name)) {
                            rootElements.add("flow.addPage(new Page_" + n.name + "(this, null, globals));\n");
                        }
                    }
                }
                break;
                // Nodes of any other type produce no code.
                default:
                    break;
            }
        }

        // At this point rootElements and fontPreload are complete, so createExperiment and
        // preloadFonts can be written.
        addCreateExperiment(runFrom);
        addPreloadFonts();
        defineMain.addPost();
    }

    /**
     * Writes createExperiment(), which sets the page colour, creates Globals, adds the user init
     * code first when it exists, and then the root statements. When runFrom is empty, every root
     * statement is kept. Otherwise statements are written commented out until the first one
     * containing runFrom followed by "(", and every statement from that match on is kept. For
     * example, with runFrom "Trial" and roots Page_Intro, List_Trial and Page_End, the Intro line
     * becomes "//flow.addPage(new Page_Intro(...))" while Trial and End run. If nothing matches,
     * every root line is commented out.
     */
    void addCreateExperiment(String runFrom)
    {
        codeBuilder.add("Globals globals;\n", "CreateExp", 0);
        codeBuilder.add("\n", "CreateExp", 0);
        codeBuilder.add("@Override\n", "CreateExp", 0);
        codeBuilder.add("public void createExperiment() throws Exception\n", "CreateExp", 0);
        codeBuilder.add("{\n", "CreateExp", 0);

        codeBuilder.add("this.setPageColor(" + pageDefaultColor + ");\n", "CreateExp", 0);
        codeBuilder.add("globals= new Globals(this.graphics, this.experiment);\n", "CreateExp", 0);

        // This uses the same null test as createUserInitCode, so the Code_userInitCode class is
        // present whenever it is constructed here.
        if(defineInit.getUserInitCode() != null)
            codeBuilder.add("flow.addCode(new Code_userInitCode(this, null, globals));\n", "CreateExp", 0);

        boolean start= true;
        if(runFrom.length() > 0)
            start=false;

        // The bracket is needed because "Trial(" matches "List_Trial(this" but not
        // "List_Trial2(this".
        runFrom += "("; // Add a bracket as this recognizes the exact name

        for(String s : rootElements)
        {
            if(!start)
            {
                if(s.contains(runFrom))
                {
                    start= true;
                    codeBuilder.add(s, "CreateExp", 0);
                }
                else
                {
                    codeBuilder.add("//" +s, "CreateExp", 0);
                }
            }
            else
                codeBuilder.add(s, "CreateExp", 0);

        }

        codeBuilder.add("}\n", "CreateExp", 0);
        codeBuilder.add("\n", "CreateExp", 0);
    }

    // Add fonts to preload
    void addPreloadFonts()
    {
        // Writes preloadFonts(). Each font in fontPreload becomes one addFont call in the
        // generated method, so fonts are loaded before any page runs.
        codeBuilder.add("@Override\n", "PreloadFonts", 0);
        codeBuilder.add("public void preloadFonts() throws Exception\n", "PreloadFonts", 0);
        codeBuilder.add("{\n", "PreloadFonts", 0);
        codeBuilder.add("FontPreload fontPreload = new FontPreload();\n", "PreloadFonts", 0);

        for (Map.Entry<String, FontRec> fontRec : fontPreload.getFonts().entrySet()) {
            codeBuilder.add(String.format("fontPreload.addFont(\"%s\");\n",fontRec.getValue().fontName), "PreloadFonts", 0);
        }

        codeBuilder.add("this.graphics.preloadFonts(fontPreload);\n", "PreloadFonts", 0);
        codeBuilder.add("}\n","PreloadFonts", 0);
    }



    // TODO. Take List<String> instead of String[] to allow further manipulation
    // If control has yet to be declared, add to list of variables
    // e.g. TextControl textBox= new TextControl(...);
    // Insert into variables and then replace with 'textBox = new TextControl...'

    // getVariables from text.
    // Return {variables, (String)text}
    Object[] parsePageForVariables(String name) {
        // Moves local declarations out of a node's ED_CODE text so that they can become fields of
        // the generated class. It returns the field declarations and the rewritten text as an
        // Object array, in that order, and callers cast them back.
        String text= edProg.getDocument(name, Editor.EDJavaType.ED_CODE);

        ArrayList<String> variables= new ArrayList<>();

        // Control declarations with 'new': declare as member variables and keep only the assignment
        Pattern p = Pattern.compile("(?m)^[ \\t]*([A-Z][A-Za-z]+Control)?([ \\t]*|\\[\\s*\\]\\s+)([a-z]+[A-Za-z_0-9]*)\\s*=\\s*new\\s*([A-Z][A-Za-z]+Control)\\s*(\\([^;]+|\\[\\s*[^\\]]+\\]);");
        // The first pass handles control declarations that use "new". Group 1 is the optional
        // declared type, group 2 is the spacing or "[]", group 3 is the variable name, group 4 is
        // the constructed type and group 5 is the argument list or array size. For example,
        // "TextControl title = new TextControl("t");" yields the field "TextControl title;" and
        // the line becomes "title = new TextControl("t");".
        Matcher m = p.matcher(text);
        while (m.find())
        {
            if(m.groupCount() > 4)
            {
                // An empty group 2 means no array brackets, so the field takes the constructed
                // type from group 4. This also gives a field to an undeclared "x = new
                // TextControl(...)". With brackets, "TextControl[] boxes = new TextControl[3];"
                // yields "TextControl[] boxes;" and "boxes = new TextControl[3];".
                if(m.group(2).trim().length() == 0)
                    variables.add(m.group(4) + " " + m.group(3) + ";");
                else
                    variables.add(m.group(1) + "[] " + m.group(3) + ";"); // array

                String result= m.group(3) + " = new " + m.group(4) + m.group(5)+ ";";
                // String.replace rewrites every identical occurrence. The matcher keeps scanning
                // the original text, so later matches are still found.
                text= text.replace(m.group(0), result);
            }

        }

        // Remove all remaining other variables.
        // Match the 'String' variable or a variable starting with an varaible type, followed by space, and discard anything that follows except for the ; at the end. Also remove assignments...
        // return {variables, text}
        p = Pattern.compile("(?m)^[ \\t]*((?:[A-Z][A-Za-z]+Control)|String|int|double|float|long|boolean|Color|Table|Hashtable<.*?>|(?:Array)?List<.*?>|(?:Linked)?HashMap<.*?>|Map<.*?>)(\\s*\\[\\s*\\])?\\s+([a-z]+[A-Za-z_0-9]*)\\s*(;|=([^;]+;))");
        // The second pass handles declarations of the listed types, with or without an assignment.
        // Group 1 is the type, group 2 is the optional "[]", group 3 is the name and group 4 is
        // either ";" or "=" with its value. Lines already rewritten by the first pass no longer
        // start with a type, so they do not match again.
        m = p.matcher(text);
        while (m.find())
        {
            if(m.groupCount() > 4) // Check for string variable declaration, or assignment
            {
                // For example, "int count = 0;" yields the field "int count;", and "String[]
                // words;" yields "String[] words;".
                if(m.group(2) == null)
                    variables.add(m.group(1) + " " + m.group(3) + ";");
                else
                    variables.add(m.group(1) + "[] " + m.group(3) + ";");

                // A bare declaration such as "String name;" is removed entirely, along with its
                // leading indentation, and kept only as a field.
                if(m.group(4).trim().equals(";")) // If the empty ; then delete. Can't have just ; left in
                {
                    text= text.replace(m.group(0), "");
                }
                else // If assignment then keep.
                {
                    // With an assignment, the name is joined to group 4, so "int count = 0;"
                    // becomes "count = 0;".
                    text = text.replace(m.group(0), m.group(3) + " " + m.group(4));
                }
            }
        }

        // TODO. Check we're not breaking text with extra ;;

        return new Object[] {variables, text};
    }


    // If html file, need to create the viewPage code and the list of page controls for results.
    // Need the tree path as we need to add 'this.timeline' etc
    String parseHTML(String[] text, TreeNode[] treeNode)
    {
        // The path skips index 0, the tree root, and joins the other node names with dots. For
        // example, the path [root, Block1, Survey] gives "Block1.Survey".
        String path= "";
        for(int i=1; i<treeNode.length; i++)
        {
            if(i>1)
                path += ".";
            path += treeNode[i].toString();
        }

        // TODO. Probably should not use node.toString(), but the actual name. Duplicates will happen!

        ArrayList<String> htmlResults= new ArrayList<>();
        // Find all controls and their id, add to list of html results
        Pattern p = Pattern.compile("(?m)\\s*this.add([A-Za-z]*)\\s*\\(\\s*\\{\\s*.*[^A-Za-z-_]*id\\s*:\\s*'(.*?)'");
        // The pattern finds "this.addX({ ... id: '...'" within a single line, because "." does not
        // cross a newline. Group 1 is the control kind after "add" and group 2 is the id.
        Matcher m = p.matcher(String.join("\n", text));
        while (m.find())
        {
            if(m.groupCount() > 1)
            {
                // Labels, buttons and unlisted kinds record nothing. Each other kind records
                // "<path>.<id>.value", so "this.addTextInput({ id: 'age'" under Block1.Survey
                // gives "Block1.Survey.age.value". TextMultiInput also records correct, acc,
                // accCount and accPerc.
                switch (m.group(1))
                {
                    case "Label" :
                        // Do nothing
                    break;

                    case "Button" :
                        // do nothing
                    break;

                    case "TextBlock" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "TextBlockInput" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "TextInput" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "TextMultiInput" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        htmlResults.add(path + "." + m.group(2) + ".correct");
                        htmlResults.add(path + "." + m.group(2) + ".acc");
                        htmlResults.add(path + "." + m.group(2) + ".accCount");
                        htmlResults.add(path + "." + m.group(2) + ".accPerc");
                        break;

                    case "CheckBoxGroup" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "CheckBox" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "Dropdown" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "RadioButtonGroup" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "RadioButton" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    case "Slider" :
                        htmlResults.add(path + "." + m.group(2) + ".value");
                        break;

                    default:
                    break;
                }
            }
        }

        // Produces one Java statement with the results joined by commas. With no result controls,
        // it passes an empty string.
        return "this.addHTMLResults(\"" + String.join(",", htmlResults) + "\");\n";
    }


    /**
     * treeNode is null for an ordinary page and holds the node's path for an HTML node. The class
     * scaffolding goes to the "<name>_internal" section and the user's code to the "<name>"
     * section.
     */
    void addPage(String name, TreeNode[] treeNode) throws Exception {
        final String internal= name+"_internal";

        // The name is recorded before generating, so createList skips this name the next time it
        // is reached.
        allNames.add(name);

        // The local declarations become fields of Page_<name>, declared before the constructor.
        Object[] pageParts= parsePageForVariables(name);
        @SuppressWarnings("unchecked")
        ArrayList<String> variablesOfPage= (ArrayList<String>) pageParts[0];
        String[] text = ((String)pageParts[1]).split("\n");

        StringBuilderLineIndex sb= new StringBuilderLineIndex();

        sb.append("class Page_" + name + " extends Page\n");
        sb.append("{\n");
        sb.append("   Globals globals;\n");
        sb.append("   UserList parent;\n");
        for(String s: variablesOfPage)
        {
            sb.append(String.format("   %s\n", s));
        }

        sb.append("   Page_" + name + "(ExperimentBuild experiment, UserList parent, Globals globals)\n");
        sb.append("   {\n");
        sb.append("      super(\"" + name + "\", experiment, parent);\n");
        sb.append("      this.globals = globals;\n");
        sb.append("      this.parent = parent;\n");
        sb.append("      this.pageParent = this;\n");
        // These hooks must match the values used in createHtmlViewFile and addFuncs for the same
        // TestOptions.
        if(testOptions == TestOptions.LOADONLY)
            sb.append("      this.setTestLoadOnly(0);\n");
        else if(testOptions == TestOptions.GETHEADERS)
            sb.append("      this.setTestLoadOnly(1);\n");

        sb.append("   }\n");
        sb.append("\n");
        sb.append("   @Override\n");
        sb.append("   public void load() throws Exception\n");
        sb.append("   {\n");

        // Everything up to the opening brace of load() goes to the internal section. load()'s body
        // and closing brace are added below.
        codeBuilder.add(sb, internal);

        ParseFunc parseFunc= null;
        int startIndex= 0;
        if(treeNode == null) // standard edPage
        {
            // For an ordinary page, ParseFunc separates the named function blocks from the
            // remaining code. The remaining code becomes the body of load(), and the blocks become
            // overrides in addFuncs.
            fontPreload.parseText(text);
            parseFunc = new ParseFunc(text);
            codeBuilder.add(parseFunc.getCode(), name);
            startIndex = parseFunc.getCode().length;
        }
        else // we're opening a HTML page
        {
            // Create the html view file and add a control to this page to view it

            final String fontName = "Roboto-Regular";

            // The view file is written to disk here, and only its file name is stored in the
            // generated control.
            String htmlViewFileName = createHtmlViewFile(name);

            StringBuilderLineIndex sb1 = new StringBuilderLineIndex();
            // The generated HTML page has no timeout, accepts any key, and can be ended with a
            // mouse click. Its single text control opens the view file.
            sb1.append("this.setDuration(-1);\n");
            sb1.append("this.setKeyboard(\"{ANY}\");\n");
            sb1.append("this.setMouseDownEnabled(true);\n");
            sb1.append("this.setMouseCanEndPage(true);\n");
            sb1.append("this.setBackColor(Color.GRAY);\n");
            sb1.append("\n");
            sb1.append(String.format("TextControl text_%s = new TextControl(\"%s\");\n", name , name));
            sb1.append(String.format("text_%s.setText(\"HTML Control - %s\");\n", name, name));
            sb1.append(String.format("text_%s.setX(0.5);\n", name));
            sb1.append(String.format("text_%s.setY(0.5);\n", name));
            sb1.append(String.format("text_%s.setWidth(0.5);\n", name));
            sb1.append(String.format("text_%s.setHeight(0.5);\n", name));
            sb1.append(String.format("text_%s.setFont(\"%s\", Font.PLAIN, 24);\n", name, fontName));
            sb1.append(String.format("text_%s.setForeColor(Color.BLACK);\n", name));
            sb1.append(String.format("text_%s.setBackColor(Color.BLUE);\n", name));
            sb1.append(String.format("text_%s.setHtmlViewPage(\"%s\");\n", name, htmlViewFileName));
            sb1.append(String.format("text_%s.setLogResults(false);\n", name));
            sb1.append(String.format("this.addControl(text_%s);\n", name));
            sb1.append("\n");
            sb1.append("\n");
            sb1.append("\n");

            // Add html results.
            sb1.append(parseHTML(text, treeNode));

            codeBuilder.add(sb1, internal);

            // Registering the font makes preloadFonts() include the font used by the generated
            // text control.
            fontPreload.addFont(fontName);
        }


        codeBuilder.add("   }\n", internal, 0); // close load()

        // parseFunc is only set for ordinary pages, so an HTML page gets no function overrides.
        if(treeNode == null) // standard edPage
        {
            addFuncs(parseFunc.getFuncDict(), name, startIndex);
        }

        codeBuilder.add("}\n", internal, 0);
        codeBuilder.add("\n", internal, 0);
    }



    // Loads all .csv and .txt files in directory (and subdirectories) into dictAllFiles
    void loadLocalTextFiles(String dirName){
        try {
            final File directory= new File(dirName);
            File[] fList= directory.listFiles();
            if(fList != null)
            {
                for (File f: fList)
                {
                    if (f.isFile()) {
                        // i > 0 skips names with no dot, or whose only dot is the first character.
                        // The extension test is case-sensitive, so "data.CSV" is skipped.
                        int i = f.getName().lastIndexOf('.');
                        if (i > 0) {
                            // Get extension
                            if (f.getName().substring(i + 1).equals("csv") || f.getName().substring(i + 1).equals("txt")) {
                                // Get name without ProjData.getInitialPath()
                                String relPath= new File(ProjData.getInitialPath() + "/stimuli/").toURI().relativize(new File(f.getPath()).toURI()).getPath();
                                // The key is relative to the stimuli folder. For example,
                                // "<initial>/stimuli/lists/a.csv" is stored as "lists/a.csv",
                                // matching the keys the browser-side code receives.
                                dictAllFiles.put(relPath, Tools.loadListBOM(f.getPath(), false));
                            }
                        }
                    }
                    else if(f.isDirectory()) {
                        loadLocalTextFiles(f.getAbsolutePath());
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
    }


    // Loads all .txt and .csv stimuli files into the page and writes the html view page.
    // Returns the name of the html view page that was created.
    String createHtmlViewFile(String name) throws Exception {
        // Builds a complete HTML document. It loads the edWeb scripts, embeds the stimuli files,
        // defines the web globals, and declares a Page_htmlExample class whose load() body is the
        // node's JS_CODE outside any named function. It then writes the document as the next
        // htmlViewFile_N.html and returns the name of the file that should be opened.
        String[] text= edProg.getDocumentByLines(name, Editor.EDJavaType.JS_CODE);

        ParseFunc parseFunc= new ParseFunc(text);

        // Spaces in the server path need converting to %20

        String edWebPath;

        // A non-empty local path takes precedence over the server path. Converting the local path
        // to a file: URI percent-encodes its spaces, and the server path has its spaces replaced
        // with %20.
        if(Preferences.getEDWebLocalPath().length() > 0)
        {
            edWebPath= Preferences.getEDWebLocalPath() + "/webexperiments/edWeb/" + ProjData.getEDWebVersion(); // If using testing local path to external files
            edWebPath= new File(edWebPath).toURI().toString();
        }
        else
        {
            edWebPath= Preferences.getEDWebServerPath() + "/webexperiments/edWeb/" + ProjData.getEDWebVersion(); // Fixed location on server
            edWebPath= edWebPath.replaceAll(" ", "%20"); // Must remove spaces
        }

        StringBuilderLineIndex sb= new StringBuilderLineIndex();
        sb.append("<!DOCTYPE html>\n");
        sb.append("<html>\n");
        sb.append("<head>\n");
        sb.append("<meta charset = 'utf-8'>\n");
        sb.append("<meta name='viewport' content='user-scalable=no'>\n");
        sb.append("\n");
        sb.append("<title>Experiment</title>\n");
        sb.append("<link href='" + edWebPath + "/libInt/css/edweb.css' rel='stylesheet'>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/jquery-3.4.1.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/jquery-ui.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/jquery.ui.touch-punch.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/preloadjs.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/howler.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/pixi.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/xlsx.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/WebAudioRecorder.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/WebAudioRecorderWav.min.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libExt/loader.js'></script>\n");
        sb.append("<script type='text/javascript' src='" + edWebPath + "/libInt/controls/HtmlPageView.js'></script>\n");
        sb.append("\n");
        sb.append("</head>\n");
        sb.append("<body>\n");
        sb.append("  <script type='text/javascript'>\n");

        // Add all stimuli files into the var
        dictAllFiles.clear();
        // The stimuli are reloaded for every view file, so each file embeds the current contents
        // of the stimuli folder.
        loadLocalTextFiles(ProjData.getInitialPath() + "/stimuli/");


        sb.append("var stimuli_content= []\n");
        if(dictAllFiles.size() > 0)
        {
            for (String key : dictAllFiles.keySet()) {
                // Each file's lines are joined with a backslash and an "n", which is a newline
                // escape inside the JS string. Double quotes are removed so they cannot end that
                // string. For example, lines "a,b" and "c" in "x.csv" give
                // stimuli_content["x.csv"]= ["a,b\nc"].
                String s= dictAllFiles.get(key).stream()
                        .map(Object::toString)
                        .collect(Collectors.joining("\\n"));

                // Remove double quotes
                s = s.replace("\"", "");

                sb.append("stimuli_content[\"" + key + "\"]= [\"" + s + "\"]\n\n");
            }
        }


        new CompileFileWeb(edProg, tree, ProjData.getEDWebVersion(), ProjData.getEDWebServerVersion());
        new ParseFunc(edProg.getDocumentByLines("globals", Editor.EDJavaType.JS_CODE));
        DefineGlobalWeb defGlobals = new DefineGlobalWeb(edProg, sb);
        String fontVariables = defineInit.getFontGlobals().toString();
        // The Java font globals are rewritten as JS property assignments. For example, the line "
        // String fontA = "Roboto";" becomes "this.fontA = "Roboto";", and the (?m) flag makes this
        // apply to every line.
        fontVariables = fontVariables.trim().replaceAll("(?m)^\\s*String\\s+", "this."); // Trim leftmost spaces, remove String, and replace with this.
        defGlobals.add(fontVariables);

        sb.append("     class Page_htmlExample extends HtmlPageView\n");
        sb.append("     {\n");
        sb.append("        constructor()\n");
        sb.append("        {\n");
        sb.append("           super(stimuli_content);\n");
        sb.append("           this.pageParent = this;\n");
        if(testOptions == TestOptions.LOADONLY)
            sb.append("      this.setTestLoadOnly(0);\n");
        else if(testOptions == TestOptions.GETHEADERS)
            sb.append("      this.setTestLoadOnly(1);\n");
        sb.append("           this.experimentBuild.parseURLParameters();\n");
        sb.append("           this.globals= new Globals(this.experimentBuild);\n");
        sb.append("        }\n");
        sb.append("\n");
        sb.append("        load()\n");
        sb.append("        {\n");
        sb.append(parseFunc.getCode());
        sb.append("        }\n");
        sb.append("     }\n");
        sb.append("\n");
        sb.append("   let page = new Page_htmlExample();\n");
        sb.append("   page.init();\n");
        sb.append("</script>\n");
        sb.append("</body>\n");
        sb.append("</html>\n");

        // Create an html file and save to project folder
        try{
            // New file name for each view page
            htmlViewFilesCount++;
            BufferedWriter bw= null;
            BufferedWriter bwIndex= null;
            File file= null;
            File fileIndex= null;

            try {
                // The counter is incremented before the name is built, so the first file written
                // is htmlViewFile_1.html.
                String fileName= ProjData.getInitialPath() + "/htmlViewTemp/htmlViewFile_" + String.valueOf(htmlViewFilesCount) + ".html";
                file = new File(fileName);

                if (!file.getParentFile().exists()) {
                    if (!file.getParentFile().mkdirs()) {
                        throw new Exception("Can't find folder");
                    }
                }

                // The false flag overwrites any file already at this path, and the text is written
                // as UTF-8.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
                bw.write(sb.toString());

                // If we have URL parameters, create another file that opens the first file with the params.
                String indexPathName= "";

                if(ProjData.getURLParams().length() > 0)
                {
                    StringBuilder sbIndex= new StringBuilder();
                    indexPathName = ProjData.getInitialPath() + "/htmlViewTemp/index_" + String.valueOf(htmlViewFilesCount) + ".html";
                    sbIndex.append(String.format("<meta http-equiv=\"refresh\" content=\"0; url=file://%1$s?%2$s\" />", fileName, ProjData.getURLParams()));
                    fileIndex = new File(indexPathName);

                    bwIndex = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileIndex, false), "UTF-8"));
                    bwIndex.write(sbIndex.toString());
                    // The finally block closes both writers before this value is returned, so both
                    // files are complete by then.
                    return fileIndex.getName(); // return the index file that actually opens the file
                }
                else
                    return file.getName();
            } catch (Exception ex) {
                // The original cause's message is replaced, so callers see "createHTMLView:"
                // followed by this text. A failure while closing the writers reaches the outer
                // catch directly.
                throw new Exception("Can't write htmlViewFile.\n");
            } finally {
                if (bw != null) {
                    bw.close();
                }


                if (bwIndex != null) {
                    bwIndex.close();
                }
            }
        }
        catch(Exception ex){
            throw new Exception("createHTMLView:\n" + ex.getMessage());
        }
    }



    /**
     * Builds Code_userInitCode the same way addCode builds a code class, but it skips variable
     * extraction and writes all of its text to the "userInitCode" section.
     */
    void createUserInitCode(String[] text) throws Exception {

        if(text == null)
            return;

        String name="userInitCode";

        allNames.add(name);

        StringBuilderLineIndex sb= new StringBuilderLineIndex();

        sb.append("class Code_" + name + " extends Code\n");
        sb.append("{\n");
        sb.append("   Globals globals;\n");

        sb.append("   Code_" + name + "(ExperimentBuild experiment, UserList parent, Globals globals)\n");
        sb.append("   {\n");
        sb.append("      super(\"" + name + "\", experiment, parent);\n");
        sb.append("      this.globals = globals;\n");
        sb.append("      this.pageParent = this;\n");
        sb.append("   }\n");
        sb.append("\n");
        sb.append("   @Override\n");
        sb.append("   public void load() throws Exception\n");
        sb.append("   {\n");

        codeBuilder.add(sb, name);

        // Fonts used in the init code are collected so they are preloaded too.
        fontPreload.parseText(text);
        ParseFunc parseFunc = new ParseFunc(text);
        codeBuilder.add(parseFunc.getCode(), name);
        int startIndex = parseFunc.getCode().length;


        codeBuilder.add("   }\n", name, 0);
        addFuncs(parseFunc.getFuncDict(), name, startIndex);

        codeBuilder.add("}\n", name, 0);
        codeBuilder.add("\n", name, 0);
    }


    /**
     * Like the ordinary-page branch of addPage, but the generated class is a Code_ class with no
     * parent field and no test-option calls.
     */
    void addCode(String name) throws Exception {

        final String internal= name+"_internal";

        allNames.add(name);

        Object[] pageParts= parsePageForVariables(name);
        @SuppressWarnings("unchecked")
        ArrayList<String> variablesOfPage= (ArrayList<String>) pageParts[0];
        String[] text = ((String)pageParts[1]).split("\n");


        StringBuilderLineIndex sb= new StringBuilderLineIndex();

        sb.append("class Code_" + name + " extends Code\n");
        sb.append("{\n");
        sb.append("   Globals globals;\n");
        for(String s: variablesOfPage)
            sb.append(String.format("   %s\n", s));

        sb.append("   Code_" + name + "(ExperimentBuild experiment, UserList parent, Globals globals)\n");
        sb.append("   {\n");
        sb.append("      super(\"" + name + "\", experiment, parent);\n");
        sb.append("      this.globals = globals;\n");
        sb.append("      this.pageParent = this;\n");
        sb.append("   }\n");
        sb.append("\n");
        sb.append("   @Override\n");
        sb.append("   public void load() throws Exception\n");
        sb.append("   {\n");

        codeBuilder.add(sb, internal);

        fontPreload.parseText(text);
        ParseFunc parseFunc = new ParseFunc(text);
        // The user's code goes to the name section, while the scaffolding above and below goes to
        // the internal section.
        codeBuilder.add(parseFunc.getCode(), name);
        int startIndex = parseFunc.getCode().length;


        codeBuilder.add("   }\n", internal, 0);
        addFuncs(parseFunc.getFuncDict(), name, startIndex);

        codeBuilder.add("}\n", internal, 0);
        codeBuilder.add("\n", internal, 0);
    }

    /**
     * Each known block becomes the matching override: Init becomes initFunc, AfterInit becomes
     * afterInitFunc, Frame becomes frameFunc and Finish becomes finishFunc. Blocks containing only
     * whitespace and keys with other names produce nothing. Each override is added to the name
     * section with the block's own debugStart.
     */
    void addFuncs(Map<String, BlockCode> funcs, String name, int startIndex)
    {
        for (Map.Entry<String, BlockCode> entry : funcs.entrySet()) {
            switch (entry.getKey()) {
                case "Init": {
                    if(checkIfEmpty(entry.getValue().block) == false)
                    {
                        StringBuilderLineIndex sb = new StringBuilderLineIndex();
                        sb.append("    @Override\n");
                        sb.append("    public void initFunc() throws Exception\n");
                        sb.append("    {\n");
                        for (int i = 0; i < entry.getValue().block.length; i++) {
                            sb.append(entry.getValue().block[i] + "\n");
                        }
                        sb.append("    }\n");
                        sb.append("\n");

                        codeBuilder.add(sb, name, entry.getValue().debugStart);
                    }
                }
                break;
                case "AfterInit": {
                    if(checkIfEmpty(entry.getValue().block) == false)
                    {
                        StringBuilderLineIndex sb= new StringBuilderLineIndex();
                        sb.append("    @Override\n");
                        sb.append("    public void afterInitFunc() throws Exception\n");
                        sb.append("    {\n");
                        for (int i = 0; i < entry.getValue().block.length; i++) {
                            sb.append(entry.getValue().block[i] + "\n");
                        }
                        sb.append("    }\n");
                        sb.append("\n");

                        codeBuilder.add(sb, name, entry.getValue().debugStart);
                    }
                }
                break;
                case "Frame": {
                    if(checkIfEmpty(entry.getValue().block) == false) {
                        StringBuilderLineIndex sb= new StringBuilderLineIndex();
                        sb.append("    @Override\n");
                        sb.append("    public void frameFunc() throws Exception\n");
                        sb.append("    {\n");
                        for (int i = 0; i < entry.getValue().block.length; i++) {
                            sb.append(entry.getValue().block[i] + "\n");
                        }
                        sb.append("    }\n");
                        sb.append("\n");

                        codeBuilder.add(sb, name, entry.getValue().debugStart);
                    }
                }
                break;
                case "Finish": {
                    if(checkIfEmpty(entry.getValue().block) == false) {
                        StringBuilderLineIndex sb= new StringBuilderLineIndex();
                        sb.append("    @Override\n");
                        sb.append("    public void finishFunc() throws Exception\n");
                        sb.append("    {\n");
                        for (int i = 0; i < entry.getValue().block.length; i++) {
                            sb.append(entry.getValue().block[i] + "\n");
                        }
                        // Only under GETHEADERS, and only when the Finish block has content.
                        if(testOptions == TestOptions.GETHEADERS)
                            sb.append("setEndStatus();\n"); // just for testing tests
                        sb.append("    }\n");
                        sb.append("\n");

                        codeBuilder.add(sb, name, entry.getValue().debugStart);
                    }
                }
                break;
                default:
                    break;

            }
        }
    }

    // Check if only spaces
    boolean checkIfEmpty(String[] block)
    {
        // A block with no lines, or only blank lines, counts as empty.
        for(int i=0; i< block.length; i++)
        {
            if(block[i].trim().length() > 0)
                return false;
        }
        return true;
    }


    /**
     * The list's own code runs in the generated constructor, inside a try block. The non-function
     * code runs first and is followed by the statements adding each child, so the children are
     * added after that code. The function blocks become overrides after the constructor. The
     * scaffolding section here is "<name>internal", without an underscore.
     */
    void addList(String name, ArrayList<String> childrenOfList) throws Exception {
        final String internal= name+"internal";

        Object[] pageParts= parsePageForVariables(name);
        @SuppressWarnings("unchecked")
        ArrayList<String> variablesOfList= (ArrayList<String>) pageParts[0];
        String[] text = ((String)pageParts[1]).split("\n");


        StringBuilderLineIndex sb= new StringBuilderLineIndex();
        sb.append("class List_" + name + " extends UserList\n");
        sb.append("{\n");
        sb.append("   Globals globals;\n");
        for(String s: variablesOfList)
            sb.append(String.format("   %s\n", s));

        sb.append("\n");

        sb.append("   List_" + name + "(ExperimentBuild experiment, UserList parent, Globals globals) throws Exception\n");
        sb.append("   {\n");
        sb.append("     super(\"" + name + "\", experiment, parent);\n");
        sb.append("     this.globals = globals;\n");
        sb.append("     try\n");
        sb.append("     {\n");
        sb.append("        this.setListParent(this);\n");

        codeBuilder.add(sb, internal);

        // Fonts used in the list's code are collected so that preloadFonts() includes them.
        fontPreload.parseText(text);
        // Parse for functions and add
        ParseFunc parseFunc= new ParseFunc(text);
        // Only the code outside named functions goes into the constructor. startIndex records how
        // many lines it has.
        codeBuilder.add(parseFunc.getCode(), name);
        int startIndex= parseFunc.getCode().length;

        // The header was already handed to codeBuilder, so the same builder is reused for the
        // child statements and the end of the constructor.
        sb.setLength(0); // clear
        for(int i=0; i< childrenOfList.size(); i++)
        {
            sb.append(childrenOfList.get(i));
        }

        sb.append("    }\n");
        sb.append("    catch(Exception ex)\n");
        sb.append("    {\n");
        // The generated catch rethrows the exception unchanged, so a failure while building a
        // child propagates out of the list's constructor.
        sb.append("       throw ex;\n");
        sb.append("    }\n");
        sb.append("   }\n");

        codeBuilder.add(sb, internal);

        // Function overrides are added after the constructor closes and before the class's final
        // brace.
        addFuncs(parseFunc.getFuncDict(), name, startIndex);

        codeBuilder.add("}\n", internal, 0);
        codeBuilder.add("\n", internal, 0);
    }
}
