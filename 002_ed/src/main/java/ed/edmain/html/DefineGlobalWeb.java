/*
 * Emits the JavaScript Globals class of a web export into a shared StringBuilderLineIndex. add
 * writes an opening that starts the class and its constructor. It then fills the constructor body
 * with font variables, the converted globals document and any GlobalsCode or GlobalsFont blocks,
 * closes the constructor, and appends GlobalsFunc blocks as class members after it. Finally it
 * closes the class. setFuncsStrings must run before constructorCode is closed and copied out,
 * since it writes into both buffers.
 */
package ed.edmain.html;

import ed.edmain.compile.BlockCode;
import ed.edmain.compile.ParseFunc;
import ed.edmain.compile.StringBuilderLineIndex;
import ed.edprog.EDProg;
import ed.edprog.Editor;

import java.util.Map;

//--------------------------------------------------------------------------------------------------------------------------------------------------
public class DefineGlobalWeb
{
// =======================================================================================================================================

   StringBuilderLineIndex globalPre;
   StringBuilderLineIndex globalPost;
   StringBuilderLineIndex stringBuilder;
   EDProg edProg;

// =======================================================================================================================================
   public DefineGlobalWeb(EDProg edProg, StringBuilderLineIndex stringBuilder)
   {
      this.edProg = edProg;
      this.stringBuilder = stringBuilder;
      defineGlobalsPre();
      defineGlobalsPost();
   }

   /**
    * The opening leaves the constructor unclosed; add supplies its closing brace after the global
    * code.
    */
   void defineGlobalsPre()
   {
      globalPre = new StringBuilderLineIndex();
      globalPre.append("class Globals extends BaseControlInt\n");
      globalPre.append("{\n");
      globalPre.append("   constructor(experimentBuild)\n");
      globalPre.append("   {\n");
      globalPre.append("      super(BaseControl.ControlType.GLOBALS, \"\", experimentBuild);\n");
      globalPre.append("      this.experiment= experimentBuild;\n");
      globalPre.append("      this.events= experimentBuild.events;\n");
   }

   void defineGlobalsPost()
   {
      globalPost = new StringBuilderLineIndex();
      globalPost.append("}\n");
      globalPost.append("\n");
   }

   /**
    * Both buffers live on the instance and nothing here clears them, so each add call appends onto
    * text from earlier calls.
    */
   StringBuilderLineIndex constructorCode = new StringBuilderLineIndex();
   StringBuilderLineIndex funcCode = new StringBuilderLineIndex();

   public void add(String fontVariables) throws Exception
   {
      stringBuilder.append(globalPre);

      // The globals document is parsed into plain code lines and a dictionary of named blocks. The
      // lines are joined so the ED-to-JS conversion sees the whole text, then split again to
      // append line by line.
      ParseFunc parseFunc = new ParseFunc(edProg.getDocumentByLines("globals", Editor.EDJavaType.JS_CODE));
      String t = String.join("\n", parseFunc.getCode());

      t = TextConversion.replaceEDtoJS(t);

      constructorCode.append(fontVariables);

      constructorCode.append(t.split("\n"));
      // Named blocks are routed before the closing brace is added, which is what puts code and
      // font blocks inside the constructor.
      setFuncsStrings(parseFunc.getFuncDict(), "globals");
      constructorCode.append("\n");
      constructorCode.append("   }\n");
      stringBuilder.append(constructorCode);
      stringBuilder.append(funcCode);

      stringBuilder.append(globalPost);
   }

   /**
    * Blocks are handled in the map's iteration order, and keys other than the three below are
    * ignored. Each block's lines are joined, converted to JS and framed by blank lines.
    */
   void setFuncsStrings(Map<String, BlockCode> funcs, String name)
   {
      for(Map.Entry<String, BlockCode> entry : funcs.entrySet())
         switch(entry.getKey())
         {
            case "GlobalsCode":
               constructorCode.append("\n");
               constructorCode.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
               constructorCode.append("\n");

               break;

            // Function blocks go to funcCode, which add appends after the constructor, so they
            // become class-level members rather than constructor statements.
            case "GlobalsFunc":
               funcCode.append("\n");
               funcCode.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
               funcCode.append("\n");
               break;

            case "GlobalsFont":
               constructorCode.append("\n");
               constructorCode.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
               constructorCode.append("\n");

               break;
         }
   }

}
