package ed.edmain.tree;

import ed.edmain.ProjData;
import ed.edmain.io.XmlParser;
import ed.edprog.EDProg;

import cyvavo.engine.utils.Tools;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * CyvaVo Code Manager
 *    Add / Remove records from the Code library
 *    
 */


public class CodeLib {
  /**
   * Static, yet set by every constructor call: parseSection is static and uses these, so a CodeLib
   * must be built before parseSection runs, and the newest instance's program and tree win.
   */
  static EDProg edProg;
  static Tree tree;
  
  /**
   * Constructor
   * @param prog 
   * @param reodeTree 
   */
  public CodeLib(EDProg prog, Tree reodeTree) {
    edProg = prog;
    tree = reodeTree;
  }

  /**
   * Keyed by category; the TreeMap keeps categories sorted, so save writes them in that order.
   */
  TreeMap<String, ArrayList<CodeLibRec>> codeRecs = new TreeMap<String, ArrayList<CodeLibRec>>();;
  
  public TreeMap<String, ArrayList<CodeLibRec>> getCodeRecs(){
    return codeRecs;
  }
  /**
   * Get the names of code objects in sequences
   * @return
   * @throws Exception
   */
  public TreeMap<String, ArrayList<CodeLibRec>> getNames() throws Exception{
    // Replaces all records in memory with what the file holds.
    codeRecs.clear();
    String fileName = "snippets.txt";
    ArrayList<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8));
    
    addRecords(lines );
    
    return codeRecs;
  }
  /**
   * Add the exp 'codes' from the Code library
   * @param lines includes arrayList of experiment codes
   * @throws Exception
   */
  public void addRecords(ArrayList<String> lines) throws Exception{
    addRecords(lines, "","","");
  }
  /**
   * Add the exp 'codes' from the Code library
   * @param lines includes arrayList of experiment codes
   * @param name when name > 0, the sections are added to the code in the edit
   * @param category is used when 'name' else it is ignored
   * @param descr is used when 'name' else it is ignored
   * @throws Exception 
   */
  public void addRecords(ArrayList<String> lines, String name, String category, String descr) throws Exception{
    
    ArrayList<String> sections = Tools.extractBetweenTags("<experiment>", "</experiment>", lines,false);
    
    for (String section:sections) {
      boolean done=false;
      XmlParser xmlParser = new XmlParser(Arrays.asList(section.split("\n")));
      
      CodeLibRec codeLibRec=new CodeLibRec();
      // An empty name means load mode: each section keeps its own name, category and description
      // from its expParams block.
      if (name.length()==0) {
        ArrayList<String>expParams=xmlParser.findTag("expParams");
        codeLibRec.name = xmlParser.getItemFromSubset(expParams,"Name");
        codeLibRec.category = xmlParser.getItemFromSubset(expParams,"Category");
        codeLibRec.descr = xmlParser.getItemFromSubset(expParams,"Description");
        codeLibRec.code=section;
      }
      else {
        // Merge: for every record in the category with this name, the section's global, init,
        // close and pages parts are appended to that record's code. The loop has no break, so
        // duplicate names are all merged.
        if (codeRecs.containsKey(category)) {
          ArrayList<CodeLibRec>clr=codeRecs.get(category);
          for (int i=0;i<clr.size();i++) {
            if (clr.get(i).name.equals(name)) {
              XmlParser xmlParserOrig = new XmlParser(Arrays.asList(clr.get(i).code.split("\n")));
              xmlParserOrig.appendToTag(xmlParser.findTag("global"),"global");
              xmlParserOrig.appendToTag(xmlParser.findTag("init"),"init");
              xmlParserOrig.appendToTag(xmlParser.findTag("close"),"close");
              xmlParserOrig.appendToTag(xmlParser.findTag("pages"),"pages");
              codeRecs.get((category)).get(i).code=xmlParserOrig.toString();
              codeRecs.put(category, codeRecs.get(category));
              done=true;
            }
          }
        }
        
        if (!done) { // no match found, create a new node in the CodeLib
          codeLibRec.name = name;
          codeLibRec.category = category;
          codeLibRec.descr = descr;
          StringBuilder sb = new StringBuilder();
          
          // Three spaces, made by turning three NUL chars into blanks; indent2 is six.
          String indent1=new String(new char[3]).replace("\0", " ");  
          String indent2=new String(new char[6]).replace("\0", " ");
          sb.append(indent1+"<expParams>\n");
          sb.append(indent2+"Name= "+codeLibRec.name+"\n");
          sb.append(indent2+"Description= "+codeLibRec.descr+"\n");
          sb.append(indent2+"Category= "+codeLibRec.category+"\n");
          sb.append(indent1+"</expParams>\n");
          int index1 = section.indexOf("\n");
          // The expParams block goes right after the first line of the section (the opening tag).
          // A section with no newline gives index1 = -1, and substring(0,-1) throws
          // StringIndexOutOfBoundsException.
          codeLibRec.code = section.substring(0,index1) + "\n" + sb.toString() + "\n" + section.substring(index1+1);
        }  
        
      }
      if (!done){
        if (codeRecs.containsKey(codeLibRec.category)) {
          codeRecs.get((codeLibRec.category)).add(codeLibRec);
        }
        else {
          ArrayList<CodeLibRec>clrList =  new ArrayList<CodeLibRec>();
          clrList.add(codeLibRec);
          codeRecs.put(codeLibRec.category, clrList);
        }
      }
    }
  }
  
  /**
   * For a specific record, remove the record from the arrayList and
   * remove the category when only this record exist
   * @param category
   * @param name
   */
  public void removeRecords(String category, String name) {
    // Removes only the first record with this name; the break right after the remove keeps the
    // for-each from failing on the changed list.
    if (codeRecs.containsKey(category)) {
      for (CodeLibRec clr:codeRecs.get(category)) {
        if (clr.name.equals(name)) {
          codeRecs.get(category).remove(clr);
          break;
        }
      }   
      // An emptied category is dropped so it no longer shows up or gets saved.
      if (codeRecs.get(category).size()==0) 
        codeRecs.remove(category);
    }
  }
  /**
   * hasKey
   * @param category
   * @param name
   * @return
   */
  public boolean hashKey(String category, String name) {
    

    // True when the category holds a record with exactly this name.
    if (codeRecs.containsKey(category)) {
      for (CodeLibRec clr:codeRecs.get(category)) {
        if (clr.name.equals(name) ) {
          return true;
        }
      }   
    }
    return false;
  }
  /**
   * Save the codeRecs
   * @throws Exception 
   */
  public void save() throws Exception{
    try {
      String fileName=ProjData.getStartupPath()+"/snippets.txt";
      Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
      // Records of one category are written back to back, with one newline after each category.
      for(Map.Entry<String, ArrayList<CodeLibRec>> entry: codeRecs.entrySet()) {
        for(CodeLibRec codeLibRec: entry.getValue()) {
          writer.write(codeLibRec.code);
        }
        writer.write("\n");
      }
      writer.close();
    } catch (Exception ex) {

      // Any failure is reported by this fixed message; the cause is dropped.
      throw(new Exception("Can't save CodeLib file."));
    }
  }
  
  class CodeLibRec {
    public String name;
    public String category;
    public String descr;
    public String code;
  }
  /*
   * Parse the full experiment program section, and appends the details to the edit windows and the popup tree.
   */
  public static void parseSection(String inputFile) {

    XmlParser xmlParser=null;
    try {
      // Load experiment code from the input-file
      ArrayList<String> outputAr = new ArrayList<String>(Arrays.asList(inputFile.split("\n")));
    
      // create new xml parser
      xmlParser = new XmlParser(outputAr);
      
      // parse EXP Parameters and retrieve value
      ArrayList<String> expParams = xmlParser.findTag("expParams");
      // Used only in error messages.
      String name = xmlParser.getItemFromSubset(expParams,"Name");
      
      // parse global tag
      ArrayList<String> global = xmlParser.findTag("global");
      if (global!=null)
        edProg.appendToTextBox("globals", global);
      
      // parse init tag
      ArrayList<String> init = xmlParser.findTag("init");
      if (init!=null)
        edProg.appendToTextBox("init", init);
      
      // parse close tag
      ArrayList<String> close = xmlParser.findTag("close");
      if (close!=null)
        edProg.appendToTextBox("close", close);

      // initialize
      String tagStr = xmlParser.getFirstTag("<pages>");
      // Steps past the pages line so the loop starts at its first child tag.
      xmlParser.index++;
      
      // Stack of the open list nodes, at most 10 deep; lastPtr is its top and -1 means top level.
      // Deeper nesting throws ArrayIndexOutOfBoundsException, which ends in the error dialog.
      DefaultMutableTreeNode[] selNode = new DefaultMutableTreeNode[10];
      int lastPtr=-1;
      
      int prev_i=-1;
      boolean isLinked=false;
      while(xmlParser.index<outputAr.size()) {
        tagStr = xmlParser.getFirstTag("<");
        switch(tagStr) {
        // Closing tags carry no content; skipping one line moves on to the next tag.
        case "</experiment>" :
        case "</code>" :
        case "</page>":
        case "</pages>":
        case "</pageHtml>":
          xmlParser.index++;
          break;
          
        case "<list>" :
          ArrayList<String> subset;
          if ( (subset = xmlParser.findTag("listParams"))==null) 
            throw(new Exception("Wrong layout input file, can't find 'listParams' tag at index: " + String.valueOf(xmlParser.getIndex())));
          
          if (lastPtr==-1) { // this is a new list in the tree
            isLinked = tree.addParent(NodeRec.ObjectType.LIST,null,xmlParser.getItemFromSubset(subset,"Name"));
            // Only lists are pushed, so later pages and code nodes nest under them; pages and code
            // never become parents.
            selNode[++lastPtr] = tree.lastNode;
          }
          else { // this is a sublist
            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
            isLinked = tree.addChild(NodeRec.ObjectType.LIST,selNode[lastPtr],xmlParser.getItemFromSubset(subset, "Name"));
            selNode[++lastPtr] = tree.lastNode;
          }
          subset = xmlParser.removeFromSubset(subset, "Name=");
          // A node linked to code snippets adds nothing to the edit box; only unlinked nodes put
          // their parameters there.
          if (!isLinked)
            edProg.addToTextBox(tree.getNameFromLastNode(), subset); // list parameters
          break;
        
        case "</list>":
          xmlParser.index++;
          // Pops the list stack, so following nodes attach to the enclosing list, or to the top
          // level once lastPtr is back at -1.
          lastPtr--;
          break;     
          
        case "<page>":
          if ( (subset = xmlParser.findTag("pageParams"))==null) {
            throw(new Exception("Wrong layout input file, can't find 'pageParams' tag at index: " + String.valueOf(xmlParser.getIndex())));
          }
          if (lastPtr==-1) { // this is a new page in the tree
            isLinked = tree.addParent(NodeRec.ObjectType.PAGE,null,xmlParser.getItemFromSubset(subset, "Name"));
          }
          else { // this is a sub page
            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
            isLinked = tree.addChild(NodeRec.ObjectType.PAGE,selNode[lastPtr],xmlParser.getItemFromSubset(subset, "Name"));
          }
          
          if ( (subset = xmlParser.findTag("pageControls" ))==null) {
            throw(new Exception("Wrong layout input file, can't find 'page' tag: " + name));
          }
          // add the pages to the program edit box, when not linked to code snippets
          if (!isLinked)
            edProg.addToTextBox(tree.getNameFromLastNode(), subset); // pages
          break;
          
        case "<pageHtml>":
          if ( (subset = xmlParser.findTag("pageParams"))==null) {
            throw(new Exception("Wrong layout input file, can't find 'pageParams' tag at index: " + String.valueOf(xmlParser.getIndex())));
          }
          if (lastPtr==-1) { // this is a new page in the tree
            isLinked = tree.addParent(NodeRec.ObjectType.HTML,null,xmlParser.getItemFromSubset(subset, "Name"));
          }
          else { // this is a sub page
            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
            isLinked = tree.addChild(NodeRec.ObjectType.HTML,selNode[lastPtr],xmlParser.getItemFromSubset(subset, "Name"));
          }
          
          if ( (subset = xmlParser.findTag("pageControls" ))==null) {
            throw(new Exception("Wrong layout input file, can't find 'page' tag: " + name));
          }
          // add the pages to the program edit box, when not linked to code snippets
          if (!isLinked)
            edProg.addToTextBox(tree.getNameFromLastNode(), subset); // pages
          break;
         
        case "<code>" :
          if ( (subset = xmlParser.findTag("codeParams"))==null) {
            throw(new Exception("Wrong layout input file, can't find 'codeParams' tag at index: " + String.valueOf(xmlParser.getIndex())));
          }
          
          ArrayList<String> codeText;
          if ( (codeText = xmlParser.findTag("codeText"))==null) {
            throw(new Exception("Wrong layout input file, can't find 'codeParams' tag at index: " + String.valueOf(xmlParser.getIndex())));
          }
            
          // is the code created in newlist?
          if (lastPtr==-1) { // this is a new code node in the tree
            isLinked = tree.addParent(NodeRec.ObjectType.CODE,null,xmlParser.getItemFromSubset(subset, "Name"));
          }
          else { // this is a code node inside a list
            tree.setSelectedNode(selNode[lastPtr].getUserObject().toString());
            isLinked = tree.addChild(NodeRec.ObjectType.CODE,selNode[lastPtr],xmlParser.getItemFromSubset(subset, "Name"));
          }
          if (!isLinked)
            edProg.addToTextBox(tree.getNameFromLastNode(), codeText); // code text
          break;
          
        default:
          throw(new Exception("Wrong layout input file, can't find tag: " + tagStr + " at index: " + String.valueOf(xmlParser.index)));
        }
  
        // stop parsing when the tag cannot be found anymore
        if (prev_i==xmlParser.index) 
          throw(new Exception("Error in file, endless loop: "+ name));
        prev_i = xmlParser.index;
      }
      
    }catch(Exception ex) {
      String index = "0";
      if (xmlParser!=null) 
        index = String.valueOf(xmlParser.index);
      // The index shown is the parser line reached, or 0 when the parser was never created.
      JOptionPane.showMessageDialog(null,"loadFromFile: \nIndex: "+ index+ "\n" +  ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);
    }
  }
  
}
