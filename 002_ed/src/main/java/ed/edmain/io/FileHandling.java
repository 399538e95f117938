/*
 * Loads a project file into the page tree and the editor documents, and writes them back out in
 * the same tag-based text layout. On load, the file's lines go through XmlParser: the header
 * sections fill ProjData, UserInfo and named editor text boxes, and the <pages> section rebuilds
 * the tree node by node. On save, findAllNodes walks the tree into outputAr first, then the header
 * is built and both are written as UTF-8 lines. The two AddLevel helpers share the level counter,
 * so every string they produce depends on the calls made before it. openFile and saveToFile drive
 * the file chooser dialogs and call FileName.commit only after the work succeeds.
 */
package ed.edmain.io;

import ed.edmain.EDTools;
import ed.edmain.EDmain;
import ed.edmain.FileName;
import ed.edmain.ProjData;
import ed.edmain.Variables;
import ed.edmain.preferences.Preferences;
import ed.edmain.tree.NodeRec;
import ed.edmain.tree.Tree;
import ed.edmain.userinfo.UserInfo;
import ed.edprog.EDProg;
import ed.edprog.Editor;

import cyvavo.engine.userdata.UserData;
import cyvavo.engine.userdata.UserInfoRec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;

public class FileHandling {

    /**
     * Tree whose nodes are rebuilt by loadFromFile and walked by findAllNodes.
     */
    Tree tree;
    /**
     * Stays null when the Tree-based constructor is used; it is passed as is to each FileName
     * created here.
     */
    EDmain edMain;
    EDProg edProg;
    /**
     * Serialized page section filled by findAllNodes; cleared before each walk and then spliced
     * between the <pages> tags.
     */
    ArrayList<String> outputAr = new ArrayList<>();
    /**
     * Current indent in spaces, read and changed by AddLevel; callers reset it before each
     * document they build.
     */
    int level = 0;
    /**
     * Spaces added per nesting step; with 3, content inside <experiment><pages> starts at 6.
     */
    int levelIndent = 3;
    /**
     * Set by loadFromFile because that method reports errors itself instead of throwing; openFile
     * reads it right after the call.
     */
    private boolean loadFailed = false;

    public enum HandlingType {
        New, Open, Save, SaveAs
    }

    public FileHandling(EDmain edMain, EDProg edProg) {
        this.edMain = edMain;
        tree = edMain.getTree();
        this.edProg = edProg;
    }

    /**
     * Leaves edMain null.
     */
    public FileHandling(Tree tree, EDProg edProg) {
        this.tree = tree;
        this.edProg = edProg;
    }

    /**
     * Drops the current file name, the tree and all editor documents, leaving no open project.
     */
    public void close() {
        FileName.clear();
        tree.clear();
        edProg.clear();
    }

    /**
     * Returns true only when a file name was chosen and, for Open, the file loaded; on every false
     * path after the stores are cleared, the tree, editor and file name are cleared as well.
     */
    public boolean openFile(HandlingType handlingType, String path) {
        try {
            // A non-empty project file name means a project is open, so the user must agree before
            // it is discarded.
            if (ProjData.getFileName().length() > 0) {
                int retValue;
                // Every type other than Open gets the "creating" wording.
                if (handlingType == HandlingType.Open) {
                    retValue = JOptionPane.showConfirmDialog(null, "Project in use.\nDo you want to continue opening a new project?", "Project in use",
                            JOptionPane.YES_NO_OPTION);
                } else {
                    retValue = JOptionPane.showConfirmDialog(null, "Project in use.\nDo you want to continue creating a new project?", "Project in use",
                            JOptionPane.YES_NO_OPTION);
                }
                if (retValue != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
            FileName fileName = new FileName(edMain);
            // A null path means interactive selection; a given path skips both the chooser and the
            // overwrite check.
            if (path == null) {
                JFileChooser jfc = new JFileChooser();
                jfc.setDialogTitle("Open file");
                if (ProjData.getInitialPath() != null) {
                    // The chooser starts one level above the stored initial path, or two levels up
                    // when that folder is named "lib", falling back to whatever parent exists; for
                    // example "/work/proj/lib" starts at "/work".
                    File baseFolder = new File(ProjData.getInitialPath());

                    File parentDir = baseFolder.getParentFile();
                    if (parentDir != null) {
                        if (baseFolder.getName().equals("lib")) {
                            if (parentDir.getParentFile() != null) {
                                jfc.setCurrentDirectory(parentDir.getParentFile());
                            } else {
                                jfc.setCurrentDirectory(parentDir);
                            }
                        } else {
                            jfc.setCurrentDirectory(parentDir);
                        }
                    } else {
                        jfc.setCurrentDirectory(baseFolder);
                    }
                }
                //filter the files
                FileNameExtensionFilter edBuild = new FileNameExtensionFilter("ED Building file", "edb");
                jfc.setFileFilter(edBuild);
                int result = jfc.showOpenDialog(null);
                if (result != JFileChooser.APPROVE_OPTION) {
                    return false;
                }
                File fileToOpen = jfc.getSelectedFile();
                // A name of zero length from the chooser is reported through the catch block's
                // dialog.
                if (fileToOpen.getName().length() == 0) {
                    throw new Exception("Can't open file, no file name specified.");
                }
                // Only New asks about overwriting an existing file; Open expects the file to
                // exist.
                if (handlingType == HandlingType.New) {
                    if (fileToOpen.exists()) {
                        int retValue = JOptionPane.showConfirmDialog(null, "Project already exists, do you want to override?", "Project already exists",
                                JOptionPane.YES_NO_OPTION);
                        if (retValue != JOptionPane.YES_OPTION) {
                            return false;
                        }
                    }
                }
                fileName.setFileName(fileToOpen);
            } else {
                File fileToOpen = new File(path);
                fileName.setFileName(fileToOpen);
            }

            //set file name and reset any file dependencies
            Preferences.insertRecentFile(fileName.currentFileName);
            // Every project store is emptied before loading so nothing from the previous project
            // mixes with the new one; for New this leaves an empty project.
            Variables.clear();
            tree.clear();
            UserData.clear();
            UserInfo.clear();
            edProg.clear();
            ProjData.clear();

            if (handlingType == HandlingType.Open) {
                // loadFromFile shows its own error dialog and does not throw, so failure is
                // detected through loadFailed.
                this.loadFromFile(fileName.currentFileName);
                if (loadFailed) {
                    tree.clear();
                    edProg.clear();
                    FileName.clear();
                    return false;
                }
            }

            // Reached for New without reading anything, and for Open only after a successful load.
            fileName.commit();
            return true;
        } catch (Exception ex) {
            tree.clear();
            edProg.clear();
            FileName.clear();
            // Falls back to the exception itself when it has no message, so the dialog never shows
            // a null text.
            JOptionPane.showMessageDialog(null, ex.getMessage() != null ? ex.getMessage() : ex, "Error", JOptionPane.PLAIN_MESSAGE);
        }
        return false;
    }

    /**
     * Reads the whole file as UTF-8 lines and fills ProjData, UserInfo, the editor and the tree in
     * file order; any exception, including parse errors thrown here, is caught, sets loadFailed
     * and shows the parser index where it stopped.
     */
    public void loadFromFile(String fileName) {
        XmlParser xmlParser = null;
        // Reset on each call so an earlier failure does not leak into this load.
        loadFailed = false;
        try {
            // This local list shadows the outputAr field, so loading leaves the save buffer
            // untouched.
            ArrayList<String> outputAr = new ArrayList<>(Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8));
            if (outputAr == null || outputAr.size() == 0) {
                throw new Exception("Can't read input file: " + fileName);
            }
            xmlParser = new XmlParser(outputAr);

            ArrayList<String> subset, subset1;
            if ((subset = xmlParser.findTag("common")) != null) {
                for (String subStr : subset) {
                    // The limit of 2 keeps any further '=' inside the value, e.g. "urlParameters=
                    // a=1" gives key "urlParameters" and value "a=1".
                    String[] parts = subStr.split("=", 2);
                    if (parts.length != 2) {
                        throw new Exception("FileHandling:\nTag: Common");
                    }
                    parts[0] = parts[0].trim();
                    parts[1] = parts[1].trim();

                    // Unknown keys are ignored, so files with extra common entries still load.
                    switch (parts[0]) {
                        case "urlParameters":
                            ProjData.setURLParams(parts[1]);
                            break;
                        case "defaultBackColor":
                            // saveToFile writes this value with a "Color." prefix, and the trimmed
                            // text, prefix included, is passed on unchanged.
                            ProjData.setDefaultBackGroundColorAsString(parts[1]);
                            break;
                        case "redirectURL":
                            ProjData.setRedirectURL(parts[1]);
                            break;
                        case "edWebVersion":
                            ProjData.setEDWebVersion(parts[1]);
                            break;
                        case "edWebServerVersion":
                            ProjData.setEDWebServerVersion(parts[1]);
                            break;
                        case "truncateLists":
                            // Only the exact text "1" enables truncation; any other value disables
                            // it.
                            ProjData.setTruncateLists(parts[1].equals("1"));
                            break;
                    }
                }
            }

            if ((subset = xmlParser.findTag("userdata")) != null) {
                // The userdata block must hold exactly one line under <udglobal>.
                if ((subset1 = xmlParser.findTagFromSubset(subset, "udglobal", false)) == null || subset1.size() != 1) {
                    throw new Exception("Wrong layout input file, <udglobal> " + fileName);
                }
                // Split without a limit; a line with no '=' has no parts[1], and the resulting
                // index exception is caught as a load failure.
                String[] parts = subset1.get(0).split("=");
                parts[0] = parts[0].trim();
                parts[1] = parts[1].trim();
                if (!parts[0].equals("Enabled")) {
                    throw new Exception("Wrong layout input file, <udglobal>, missing 'Enabled' field " + fileName);
                }
                UserInfo.setUserInfoEnabled(parts[1].equals("1"));
                // Every <udparams> block under userdata is collected and handed to UserInfo in one
                // call.
                ArrayList<ArrayList<String>> subsetParam = xmlParser.findAllTagsFromSubset(subset, "udparams");
                UserInfo.setUserInfoRecs(subsetParam);
            }

            // The result headers are stored as a single line, so any other count is rejected.
            if ((subset1 = xmlParser.findTag("resultHeaders", false)) != null) {
                if (subset1.size() != 1) {
                    throw new Exception("Problems with resultHeaders when loading file: " + fileName);
                }
                ProjData.setResultHeaders(subset1.get(0));
            }

            if ((subset1 = xmlParser.findTag("global", false)) != null) {
                edProg.addToTextBox("globals", subset1);
            }
            if ((subset1 = xmlParser.findTag("init")) != null) {
                edProg.addToTextBox("init", subset1);
            }
            if ((subset1 = xmlParser.findTag("close")) != null) {
                edProg.addToTextBox("close", subset1);
            }

            // Positions the parser on the <pages> line and steps past it, so the loop below starts
            // at the first page entry.
            xmlParser.getFirstTag("<pages>");
            xmlParser.index++;

            // Stack of the enclosing list nodes; lastPtr is the top index, -1 at top level, so up
            // to 10 nested lists fit and deeper nesting ends in a caught index exception.
            DefaultMutableTreeNode selNode[] = new DefaultMutableTreeNode[10];
            int lastPtr = -1;
            int prev_i = -1;
            // When addParent or addChild returns true, no editor text is stored for the new node.
            boolean isLinked = false;

            // Each pass handles one tag and must move xmlParser.index forward, either by a find
            // call or by the explicit increment on closing tags.
            while (xmlParser.index < outputAr.size()) {
                String tag = xmlParser.getFirstTag("<");
                switch (tag) {
                    case "<page>":
                        if ((subset1 = xmlParser.findTag("pageParams", false)) == null) {
                            throw new Exception("Wrong layout input file, can't find 'pageParams' tag at index: " + xmlParser.getIndex());
                        }
                        if (lastPtr == -1) {
                            // With no open list, the page becomes a top-level node; otherwise the
                            // innermost open list is selected and the page is added as its child.
                            isLinked = tree.addParent(NodeRec.ObjectType.PAGE, null, xmlParser.getItemFromSubset(subset1, "Name"));
                        } else {
                            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
                            isLinked = tree.addChild(NodeRec.ObjectType.PAGE, selNode[lastPtr], xmlParser.getItemFromSubset(subset1, "Name"));
                        }
                        if ((subset1 = xmlParser.findTag("pageControls", false)) == null) {
                            throw new Exception("Wrong layout input file, can't find 'page' tag: " + fileName);
                        }
                        if (!isLinked) {
                            // The node's editor document is named after the node just added, so
                            // the text lands under the page's own name.
                            edProg.addToTextBox(tree.getNameFromLastNode(), subset1);
                        }
                        break;

                    case "</page>":
                    // Closing tags carry no data, so the parser only steps past them.
                    case "</experiment>":
                    case "</pages>":
                    case "</pageHtml>":
                    case "</code>":
                        xmlParser.index++;
                        break;

                    case "</list>":
                        xmlParser.index++;
                        // Closing a list pops the stack, so following items attach to the
                        // enclosing list or to the top level.
                        lastPtr--;
                        break;

                    case "<list>":
                        if ((subset1 = xmlParser.findTag("listParams", false)) == null) {
                            throw new Exception("Wrong layout input file, can't find 'listParams' tag at index: " + xmlParser.getIndex());
                        }
                        if (lastPtr == -1) {
                            isLinked = tree.addParent(NodeRec.ObjectType.LIST, null, xmlParser.getItemFromSubset(subset1, "Name"));
                            // The new list is pushed so that items up to its </list> become its
                            // children.
                            lastPtr++;
                            selNode[lastPtr] = tree.lastNode;
                        } else {
                            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
                            isLinked = tree.addChild(NodeRec.ObjectType.LIST, selNode[lastPtr], xmlParser.getItemFromSubset(subset1, "Name"));
                            lastPtr++;
                            selNode[lastPtr] = tree.lastNode;
                        }
                        // The Name line is already used as the node name, so only the remaining
                        // parameter lines go into the list's editor document.
                        subset1 = xmlParser.removeFromSubset(subset1, "Name=");
                        if (!isLinked) {
                            edProg.addToTextBox(tree.getNameFromLastNode(), subset1);
                        }
                        break;
                    case "<pageHtml>":
                        if ((subset1 = xmlParser.findTag("pageParams", false)) == null) {
                            throw new Exception("Wrong layout input file, can't find 'pageParams' tag at index: " + xmlParser.getIndex());
                        }
                        if (lastPtr == -1) {
                            isLinked = tree.addParent(NodeRec.ObjectType.HTML, null, xmlParser.getItemFromSubset(subset1, "Name"));
                        } else {
                            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
                            isLinked = tree.addChild(NodeRec.ObjectType.HTML, selNode[lastPtr], xmlParser.getItemFromSubset(subset1, "Name"));
                        }
                        if ((subset1 = xmlParser.findTag("pageControls", false)) == null) {
                            throw new Exception("Wrong layout input file, can't find 'page' tag: " + fileName);
                        }
                        if (!isLinked) {
                            edProg.addToTextBox(tree.getNameFromLastNode(), subset1);
                        }
                        break;
                    case "<code>":
                        if ((subset1 = xmlParser.findTag("codeParams", false)) == null) {
                            throw new Exception("Wrong layout input file, can't find 'codeParams' tag at index: " + xmlParser.getIndex());
                        }

                        // A code node keeps its name in <codeParams> and its editor text in
                        // <codeText>; the text goes to the editor, not the params.
                        if ((subset = xmlParser.findTag("codeText", false)) == null) {
                            throw new Exception("Wrong layout input file, can't find 'codeParams' tag at index: " + xmlParser.getIndex());
                        }
                        if (lastPtr == -1) {
                            isLinked = tree.addParent(NodeRec.ObjectType.CODE, null, xmlParser.getItemFromSubset(subset1, "Name"));
                        } else {
                            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
                            isLinked = tree.addChild(NodeRec.ObjectType.CODE, selNode[lastPtr], xmlParser.getItemFromSubset(subset1, "Name"));
                        }
                        if (!isLinked) {
                            edProg.addToTextBox(tree.getNameFromLastNode(), subset);
                        }
                        break;
                    default:
                        //tag not found
                        throw new Exception("Wrong layout input file, can't find tag: " + tag + " at index: " + xmlParser.index);
                }
                // If a pass left the index unchanged, the same tag would repeat forever, so the
                // load stops with an error.
                if (prev_i == xmlParser.index) {
                    throw new Exception("Error in file, endless loop: " + fileName);
                }
                prev_i = xmlParser.index;
            }
        } catch (Exception ex) {
            loadFailed = true;
            // Stays "0" when the failure happened before the parser existed, e.g. while reading
            // the file.
            String index = "0";
            if (xmlParser != null) {
                index = String.valueOf(xmlParser.index);
            }
            JOptionPane.showMessageDialog(null, "loadFromFile: \nIndex: " + index + "\n" + (ex.getMessage() != null ? ex.getMessage() : ex), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Returns the absolute path with ".edb" appended unless it already ends in ".edb"; "proj"
     * gives "proj.edb", "proj.edb" stays as is. The check is case-sensitive, so "proj.EDB" becomes
     * "proj.EDB.edb".
     */
    public String checkFileName(File fileToSave) {
        //Append the .edb extension if it is missing
        String currentFileName = fileToSave.getAbsolutePath();
        String ext = ".edb";
        // The length test guards substring; a path of four characters or fewer always gets the
        // extension.
        if (currentFileName.length() > 4
                && currentFileName.substring(currentFileName.length() - 4).equals(".edb")) {
            ext = "";
        }
        currentFileName += ext;
        return currentFileName;
    }

    void setFileNameAndDependencies(File fileToSave) {
        String currentFileName = fileToSave.getAbsolutePath();
        //Set project name (without extension)
        ProjData.setProjectName(EDTools.getFileNameWithoutExtension(currentFileName));
        // Only the parent folder's name is stored, not its full path.
        ProjData.setInitialPath(fileToSave.getParentFile().getName());
        //Append the .edb extension if it is missing
        String ext = ".edb";
        if (currentFileName.length() > 4
                && currentFileName.substring(currentFileName.length() - 4).equals(".edb")) {
            ext = "";
        }
        currentFileName += ext;
        ProjData.setFileName(currentFileName);
    }

    /**
     * Returns null when no project file name is set; otherwise builds the experiment text with
     * globals, init, close and pages, but without the common, userdata and result-header sections
     * that saveToFile writes.
     */
    public ArrayList<String> getSelection(DefaultMutableTreeNode root) throws Exception {
        if (ProjData.getFileName().length() == 0) {
            return null;
        }
        outputAr.clear();
        // The page section sits inside <experiment> and <pages>, two indent steps deep, so the
        // walk starts at 6 before the header is built from 0.
        level = 2 * levelIndent;
        findAllNodes(root);
        level = 0;
        ArrayList<String> globals = new ArrayList<>();
        globals.add(AddLevel("<experiment>", 1));
        globals.add(AddLevel("<global>", 1));
        globals.add(edProg.getDocument("globals", Editor.EDJavaType.ALL));
        globals.add(AddLevel("</global>", -1));
        globals.add(AddLevel("<init>", 1));
        // Only the EDCode and JSCode parts of the init document are kept, in that order, each
        // joined into one string; a part that is missing is left out.
        XmlParser xmlParser = new XmlParser(edProg.getDocument("init", Editor.EDJavaType.ALL));
        ArrayList<String> initED = xmlParser.ExtractTag("EDCode");
        if (initED != null) {
            globals.add(String.join("\n", initED));
        }
        ArrayList<String> initJS = xmlParser.ExtractTag("JSCode");
        if (initJS != null) {
            globals.add(String.join("\n", initJS));
        }
        globals.add(AddLevel("</init>", -1));
        globals.add(AddLevel("<close>", 1));
        globals.add(edProg.getDocument("close", Editor.EDJavaType.ALL));
        globals.add(AddLevel("</close>", -1));
        globals.add(AddLevel("<pages>", 1));
        globals.addAll(outputAr);
        globals.add(AddLevel("</pages>", -1));
        globals.add(AddLevel("</experiment>", -1));
        return globals;
    }

    /**
     * Returns false without writing when no project is open, when the chooser is cancelled, or on
     * any exception, which is shown in a dialog.
     */
    public boolean saveToFile(HandlingType handlingType) {
        try {
            if (ProjData.getFileName().length() == 0) {
                return false;
            }
            outputAr.clear();
            // The tree is serialized before the dialog, at the depth the <pages> content has in
            // the final file.
            level = 2 * levelIndent;
            findAllNodes(tree.getRoot());
            //file save dialog
            FileName fileName = new FileName(edMain);
            // Save writes through the FileName as constructed; New, Open and SaveAs ask for a
            // target and commit the new name only after writing.
            if (handlingType != HandlingType.Save) {
                JFileChooser jfc = new JFileChooser();
                jfc.setDialogTitle("Save file");
                jfc.setCurrentDirectory(new File(ProjData.getInitialPath()));
                //filter the files
                FileNameExtensionFilter edBuild = new FileNameExtensionFilter("ED Building file", "edb");
                jfc.setFileFilter(edBuild);
                int result = jfc.showSaveDialog(null);
                if (result != JFileChooser.APPROVE_OPTION) {
                    return false;
                }
                File fileToSave = jfc.getSelectedFile();
                if (fileToSave.getName().length() == 0) {
                    throw new Exception("Can't save file, no file name specified.");
                }
                fileName.setFileName(fileToSave);
            }
            // The header is built from level 0; after the matching opening and closing tags the
            // level is back to 0.
            level = 0;
            ArrayList<String> globals = new ArrayList<>();
            globals.add(AddLevel("<experiment>", 1));
            globals.add(AddLevel("<common>", 1));
            // Each common entry is written as "key= value"; loadFromFile trims both sides, so the
            // space after '=' is dropped on load.
            globals.add(AddLevel("truncateLists= " + (ProjData.getTruncateLists() ? "1" : "0"), 0));
            globals.add(AddLevel("edWebServerVersion= " + ProjData.getEDWebServerVersion(), 0)); 
            globals.add(AddLevel("edWebVersion= " + ProjData.getEDWebVersion(), 0)); 
            globals.add(AddLevel("redirectURL= " + ProjData.getRedirectURL(), 0)); 
            globals.add(AddLevel("urlParameters= " + ProjData.getURLParams(), 0)); 
            globals.add(AddLevel("defaultBackColor= Color." + ProjData.getDefaultBackGroundColorAsString(), 0)); 
            globals.add(AddLevel("</common>", -1));
            globals.add(AddLevel("<userdata>", 1));
            // The udglobal and udparams blocks are written only when UserInfo holds a map;
            // otherwise <userdata> is empty and loading skips its contents.
            if (UserInfo.getUserInfo() != null) {
                globals.add(AddLevel("<udglobal>", 1));
                globals.add(AddLevel("Enabled= " + (UserInfo.getUserInfoEnabled() ? "1" : "0"), 0));
                globals.add(AddLevel("</udglobal>", -1));
                for (Map.Entry<String, UserInfoRec> entry : UserInfo.getUserInfo().entrySet()) {
                    globals.add(AddLevel("<udparams>", 1));
                    // Each user-info record becomes one <udparams> block, one indented line per
                    // element of its list form.
                    List<String> listAr = entry.getValue().getRecordAsList();
                    for (int j = 0; j < listAr.size(); j++) {
                        globals.add(AddLevel(listAr.get(j), 0));
                    }
                    globals.add(AddLevel("</udparams>", -1));
                }
            }
            globals.add(AddLevel("</userdata>", -1));

            globals.add(AddLevel("<resultHeaders>", 1));
            // The result headers are written without indent as one line, matching the single-line
            // check in loadFromFile.
            globals.add(ProjData.getResultHeaders());
            globals.add(AddLevel("</resultHeaders>", -1));
            globals.add(AddLevel("<global>", 1));
            globals.add(edProg.getDocument("globals", Editor.EDJavaType.ALL));
            globals.add(AddLevel("</global>", -1));
            globals.add(AddLevel("<init>", 1));
            globals.add(edProg.getDocument("init", Editor.EDJavaType.ALL));
            globals.add(AddLevel("</init>", -1));
            globals.add(AddLevel("<close>", 1));
            globals.add(edProg.getDocument("close", Editor.EDJavaType.ALL));
            globals.add(AddLevel("</close>", -1));
            globals.add(AddLevel("<pages>", 1));
            globals.addAll(outputAr);
            globals.add(AddLevel("</pages>", -1));
            globals.add(AddLevel("</experiment>", -1));

            // The file is written as UTF-8, matching the charset used by loadFromFile.
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName.currentFileName), "utf-8"));
            for (String s : globals) {
                // Each string is followed by the platform line separator; document strings that
                // hold line breaks of their own add more lines.
                writer.write(s + System.lineSeparator());
            }
            writer.close();

            if (handlingType != HandlingType.Save) {
                //set file name and reset any file dependencies
                fileName.commit();
            }
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage() != null ? ex.getMessage() : ex, "Error", JOptionPane.PLAIN_MESSAGE);
            return false;
        }
    }

    /**
     * Appends the serialized form of t and its subtree to outputAr in child order, indenting
     * through AddLevel; the root is not written and only its children are walked.
     */
    private void findAllNodes(DefaultMutableTreeNode t) {
        try {
            // The root's user object is the "Root" string; every other node is expected to hold a
            // NodeRec.
            if (t.getUserObject() == "Root") {
                for (Enumeration<?> e = t.children(); e.hasMoreElements();) {
                    DefaultMutableTreeNode tn = (DefaultMutableTreeNode) e.nextElement();
                    findAllNodes(tn);
                }
                return;
            }
            NodeRec nodeRec = (NodeRec) t.getUserObject();
            switch (nodeRec.type) {
                case PAGE:
                    outputAr.add(AddLevel("<page>", 1));
                    outputAr.add(AddLevel("<pageParams>", 1));
                    outputAr.add(AddLevel("Name= " + nodeRec.name, 0));
                    outputAr.add(AddLevel("</pageParams>", -1));
                    outputAr.add(AddLevel("<pageControls>", 1));
                    String text = edProg.getDocument(nodeRec.name, Editor.EDJavaType.ALL);
                    // An empty editor document adds no line, so the block holds only its tags.
                    if (text.length() > 0) {
                        outputAr.add(text);
                    }
                    outputAr.add(AddLevel("</pageControls>", -1));
                    outputAr.add(AddLevel("</page>", -1));
                    break;
                case HTML:
                    outputAr.add(AddLevel("<pageHtml>", 1));
                    outputAr.add(AddLevel("<pageParams>", 1));
                    outputAr.add(AddLevel("Name= " + nodeRec.name, 0));
                    outputAr.add(AddLevel("</pageParams>", -1));
                    outputAr.add(AddLevel("<pageControls>", 1));
                    text = edProg.getDocument(nodeRec.name, Editor.EDJavaType.ALL);
                    if (text.length() > 0) {
                        outputAr.add(text);
                    }
                    outputAr.add(AddLevel("</pageControls>", -1));
                    outputAr.add(AddLevel("</pageHtml>", -1));
                    break;
                case CODE:
                    outputAr.add(AddLevel("<code>", 1));
                    outputAr.add(AddLevel("<codeParams>", 1));
                    outputAr.add(AddLevel("Name= " + nodeRec.name, 0));
                    outputAr.add(AddLevel("</codeParams>", -1));
                    outputAr.add(AddLevel("<codeText>", 1));
                    text = edProg.getDocument(nodeRec.name, Editor.EDJavaType.ALL);
                    if (text.length() > 0) {
                        outputAr.add(text);
                    }
                    outputAr.add(AddLevel("</codeText>", -1));
                    outputAr.add(AddLevel("</code>", -1));
                    break;
                case LIST:
                    outputAr.add(AddLevel("<list>", 1));
                    outputAr.add(AddLevel("<listParams>", 1));
                    outputAr.add(AddLevel("Name= " + nodeRec.name, 0));
                    // List editor text is written inside <listParams> after the Name line, where
                    // loadFromFile strips the Name line and stores the rest.
                    text = edProg.getDocument(nodeRec.name, Editor.EDJavaType.ALL);
                    if (text.length() > 0) {
                        outputAr.add(text);
                    }
                    outputAr.add(AddLevel("</listParams>", -1));
                    // Children are written between the list's parameters and </list>, which is how
                    // loadFromFile rebuilds the nesting.
                    for (Enumeration<?> e = t.children(); e.hasMoreElements();) {
                        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) e.nextElement();
                        findAllNodes(tn);
                    }
                    outputAr.add(AddLevel("</list>", -1));
                    break;
                default:
                    // A node type outside the four handled kinds stops the walk; the error
                    // propagates to the caller.
                    throw new AssertionError("FileHandling, findAllNodes: " + nodeRec.type);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    // Prefixes str with the current indent; -1 dedents before, 1 indents after, 0 keeps the level
    String AddLevel(String str, int levelInc) {
        // Example with levelIndent 3 and level 3: ("<a>", 1) returns "   <a>" and sets level to 6;
        // then ("</a>", -1) sets level back to 3 and returns "   </a>".
        String spacedStr;
        if (levelInc == -1) {
            level = level - levelIndent;
            // The char array starts as '\0' characters, which replace turns into spaces; a
            // negative level makes the array creation throw.
            spacedStr = new String(new char[level]).replace("\0", " ") + str;
        } else if (levelInc == 0) {
            spacedStr = new String(new char[level]).replace("\0", " ") + str;
        } else {
            spacedStr = new String(new char[level]).replace("\0", " ") + str;
            level = level + levelIndent;
        }
        return spacedStr;
    }

    /**
     * Prefixes every element of str with the current indent in place and returns the same list; -1
     * dedents before, 0 keeps the level, and any other value indents after.
     */
    ArrayList<String> AddLevel(ArrayList<String> str, int levelInc) {
        if (levelInc == -1) {
            level = level - levelIndent;
            String spacedStr = new String(new char[level]).replace("\0", " ");
            for (int i = 0; i < str.size(); i++) {
                str.set(i, spacedStr + str.get(i));
            }
        } else {
            String spacedStr = new String(new char[level]).replace("\0", " ");
            for (int i = 0; i < str.size(); i++) {
                str.set(i, spacedStr + str.get(i));
            }
            if (levelInc != 0) {
                level = level + levelIndent;
            }
        }
        return str;
    }

}
