/*
 * Generates the Globals class: a header with the experiment and events fields, optional font
 * globals, then the user's globals script with its tagged blocks blanked out. addFuncs then
 * appends each non-empty GlobalsFunc block as-is. A non-empty GlobalsCode block becomes the body
 * of the Globals constructor, wrapped in try/catch. The constructorBuild flag is shared: addFuncs
 * sets it, and add and addHTML read it to add a default constructor only when none was generated.
 * addHTML is the JavaScript variant: it wraps the remaining script in constructor() and reads the
 * JS_CODE document.
 */
package ed.edmain.compile.codedefines;

import ed.edmain.compile.BlockCode;
import ed.edmain.compile.CodeBuilder;
import ed.edmain.compile.ParseFunc;
import ed.edmain.compile.StringBuilderLineIndex;
import ed.edprog.EDProg;
import ed.edprog.Editor;

import java.util.Map;

public class DefineGlobal
{
   StringBuilderLineIndex globalPre;
   StringBuilderLineIndex globalPost;
   CodeBuilder codeBuilder;
   EDProg edProg;
   /**
    * Reset to false before each addFuncs call; otherwise a second build would skip the default
    * constructor.
    */
   boolean constructorBuild;
   
   public DefineGlobal(EDProg edProg, CodeBuilder codeBuilder)
   {
      this.edProg= edProg;
      this.codeBuilder= codeBuilder;
      defineGlobalsPre();
      defineGlobalsPost();
   }

   void defineGlobalsPre()
   {
      globalPre= new StringBuilderLineIndex();
      globalPre.append("class Globals extends BaseControlInt\n");
      globalPre.append("{\n");
      globalPre.append("    ExperimentBuild experiment;\n");
      globalPre.append("    Events events;\n");
   }

   void defineGlobalsPost() {
      globalPost= new StringBuilderLineIndex();
      globalPost.append("}\n");
      globalPost.append("\n");
   }


   /**
    * fontGlobals comes from DefineInit.getFontGlobals and is null when the init script has no Font
    * block.
    */
   public void add(StringBuilderLineIndex fontGlobals) throws Exception
   {
      codeBuilder.add(globalPre);
      if (fontGlobals != null)
         codeBuilder.add(fontGlobals);
      ParseFunc parseFunc= new ParseFunc(edProg.getDocumentByLines("globals", Editor.EDJavaType.ED_CODE));
      // The blanked lines keep the user's line numbering intact inside the generated output.
      codeBuilder.add(parseFunc.getCode(), "globals");//all func extracted, empty between
      int startIndex= parseFunc.getCode().length;
      constructorBuild= false;
      addFuncs(parseFunc.getFuncDict(), "globals", startIndex);
      
      //add constructor if not yet added
      if (!constructorBuild)
         addConstructor();
      codeBuilder.add(globalPost);
   }

   //source is written completely in java script
   //TODO: merge pre and post with normal add()
   public void addHTML() throws Exception
   {
      codeBuilder.add(globalPre);
      StringBuilderLineIndex sb= new StringBuilderLineIndex();
      // The JavaScript constructor wraps the remaining globals script, which runs when the object
      // is created.
      sb.append("   constructor()\n");
      sb.append("   {\n");
      codeBuilder.add(sb);
      ParseFunc parseFunc= new ParseFunc(edProg.getDocumentByLines("globals", Editor.EDJavaType.JS_CODE));
      codeBuilder.add(parseFunc.getCode(), "globals");//all func extracted, empty between
      int startIndex= parseFunc.getCode().length;
      sb.clear();
      // This closes the JavaScript constructor before any GlobalsFunc or GlobalsCode blocks are
      // added.
      sb.append("      }\n\n");
      codeBuilder.add(sb);
      constructorBuild= false;
      addFuncs(parseFunc.getFuncDict(), "globals", startIndex);
      
      //add constructor if not yet added
      if (!constructorBuild)
         addConstructor();
      codeBuilder.add(globalPost);
   }

   void addConstructor()
   {
      StringBuilderLineIndex sb= new StringBuilderLineIndex();
      sb.append("    public Globals(IGraphics graphics, ExperimentBuild experiment) throws Exception\n");
      sb.append("    {\n");
      sb.append("       super(BaseControl.ControlType.GLOBALS, \"\", experiment);\n");
      sb.append("       this.experiment= experiment;\n");
      sb.append("       this.events= this.experiment.events;\n");
      sb.append("    }\n");
      sb.append("\n");
      // Fixed code is tagged "Internal" with offset 0, so it is kept apart from user lines.
      codeBuilder.add(sb, "Internal", 0);
   }
   
   /**
    * Only the GlobalsFunc and GlobalsCode keys are used; every other tag found in the globals
    * script is ignored. Blocks are handled in the order their tags appear in the script.
    */
   void addFuncs(Map<String, BlockCode> funcs, String name, int startIndex) throws Exception
   {
      for (Map.Entry<String, BlockCode> entry : funcs.entrySet())
      {
         StringBuilderLineIndex sb;
         switch (entry.getKey())
         {
            case "GlobalsFunc":
               // Blocks holding only whitespace are skipped entirely.
               if (!checkIfEmpty(entry.getValue().block))
               {
                  sb= new StringBuilderLineIndex();
                  for (int i = 0; i < entry.getValue().block.length; i++)
                     sb.append(entry.getValue().block[i] + "\n");
                  codeBuilder.add(sb, name, entry.getValue().debugStart + 3);//3 is starting offset where tagged code starts within the constructed page script
               }
                  break;
            case "GlobalsCode":
               if (!checkIfEmpty(entry.getValue().block))
               {
                  // Set before the code is emitted, so that add will not append a second, default
                  // constructor.
                  constructorBuild= true;
                  sb= new StringBuilderLineIndex();
                  sb.append("\n");
                  sb.append("    public Globals(IGraphics graphics, ExperimentBuild experiment) throws Exception\n");
                  sb.append("    {\n");
                  sb.append("       super(BaseControl.ControlType.GLOBALS, \"\", experiment);\n");
                  sb.append("       this.experiment= experiment;\n");
                  sb.append("       this.events= this.experiment.events;\n");
                  sb.append("       try\n");
                  sb.append("       {\n");
                  codeBuilder.add(sb, "Internal", 0);
                  
                  //code
                  sb= new StringBuilderLineIndex();
                  for (int i = 0; i < entry.getValue().block.length; i++)
                     sb.append(entry.getValue().block[i] + "\n");
                  codeBuilder.add(sb, name, entry.getValue().debugStart + 3);//3 is starting offset where tagged code starts within the constructed page script

                  sb= new StringBuilderLineIndex();
                  sb.append("       }\n");
                  sb.append("       catch(Exception ex)\n");                  
                  sb.append("       {\n");
                  // A failure in the user's constructor code is rethrown with its message prefixed
                  // by "Globals: ".
                  sb.append("          throw new Exception(\"Globals: \" + ex.getMessage());\n");
                  sb.append("       }\n");
                  sb.append("    }\n");
                  sb.append("\n");
                  codeBuilder.add(sb, "Internal", 0);
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Returns true for a zero-length block as well as for one made of blank lines.
    */
   boolean checkIfEmpty(String[] block)
   {
      for (int i = 0; i < block.length; i++)
      {
         if (block[i].trim().length() > 0)
            return false;
      }
      return true;
   }
   
   
}
