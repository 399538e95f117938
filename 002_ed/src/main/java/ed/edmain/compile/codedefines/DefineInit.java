/*
 * Generates the Init class, whose constructor holds the user's init script with its tagged blocks
 * blanked out. load must run before add, because add reads the parseFunc that load sets;
 * getImports calls load itself. add also keeps the UserInitCode block and turns each Font line
 * into a String declaration, registering the font name with FontPreload. getFontGlobals and
 * getUserInitCode only return data once add has run, and DefineGlobal.add uses the font globals.
 */
package ed.edmain.compile.codedefines;

import ed.edmain.compile.BlockCode;
import ed.edmain.compile.CodeBuilder;
import ed.edmain.compile.ParseFunc;
import ed.edmain.compile.StringBuilderLineIndex;
import ed.edprog.EDProg;
import ed.edprog.Editor;

import cyvavo.engine.graphics.FontPreload;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefineInit
{   
   StringBuilderLineIndex initPre;
   StringBuilderLineIndex initPost;
   public CodeBuilder codeBuilder;
   EDProg edProg;
   FontPreload fontPreload;
   StringBuilderLineIndex fontGlobals;
   String[] userInitCode;
   ParseFunc parseFunc;
   
   public DefineInit(EDProg edProg, CodeBuilder codeBuilder, FontPreload fontPreload)
   {
      this.edProg= edProg;
      this.codeBuilder= codeBuilder;
      this.fontPreload= fontPreload;
      defineInitPre();
      defineInitPost();
   }

   void defineInitPre() {
      initPre= new StringBuilderLineIndex();
      initPre.append("class Init extends Graphics\n");
      initPre.append("{\n");
      initPre.append("   public Init() throws Exception\n");
      initPre.append("   {\n");
   }
   
   void defineInitPost() {
      initPost= new StringBuilderLineIndex();
      initPost.append("   }\n");
      initPost.append("}\n");
      initPost.append("\n");
   }

   public StringBuilderLineIndex getFontGlobals()
   {
      return fontGlobals;
   }

   public String[] getUserInitCode()
   {
      return userInitCode;
	}

   /**
    * Re-parses the current init document on every call; returns null when there is no Imports
    * block.
    */
   public String[] getImports() throws Exception
   {
      load();
      if (parseFunc != null && parseFunc.getFuncDict().containsKey("Imports"))
         return parseFunc.getFuncDict().get("Imports").block;
      return null;
   }

   
	public void load() throws Exception
   {
      String text[]= edProg.getDocumentByLines("init", Editor.EDJavaType.ED_CODE);//retrieve lines from current editor
      parseFunc= new ParseFunc(text);
   }
      
   public void add() throws Exception
   {
      codeBuilder.add(initPre);
      // Without a UserInitCode block, userInitCode keeps its earlier value, which starts as null.
      if (parseFunc.getFuncDict().containsKey("UserInitCode"))
         userInitCode= parseFunc.getFuncDict().get("UserInitCode").block;

      codeBuilder.add(parseFunc.getCode(), "init");//all func extracted, empty between
      
      //font definitions are turned into globals, see getFontGlobals()
      if (parseFunc.getFuncDict().containsKey("Font"))
      {
         StringBuilderLineIndex sb= new StringBuilderLineIndex();
         sb.append("\n");
         String[] code=parseFunc.getFuncDict().get("Font").block;
         // Group 1 is the declaration up to its semicolon and group 2 is the quoted font name; a
         // trailing // comment is allowed. The variable must start lowercase and have at least two
         // characters, and the font name must start with a letter. For example, String font1=
         // "Roboto-Regular"; gives group 2 Roboto-Regular.
         Pattern p = Pattern.compile("^ *(String +[a-z][A-Za-z0-9_]+ *= *\"([A-Za-z][A-Za-z0-9-_ ]+[^-_ ])\" *;) *(//.+)?$");

         //attempt to parse definitions below
         //example:
         //    String font1= "Roboto-Regular";
         //    //String fontJP1= "NotoSansJP-Regular";
         for (int i = 0; i < code.length; i++)
         {
            String line= code[i].trim();
            // Blank lines and comment lines are skipped; any other line that fails the pattern
            // aborts compiling.
            if (line.length() > 0 && !line.startsWith("//"))
            {
               Matcher m= p.matcher(line);
               if (m.find())
               {
                  fontPreload.addFont(m.group(2));
                  // Only group 1 is kept, so a trailing comment is dropped from the generated
                  // global.
                  sb.append(m.group(1) + "\n");
               }
               else
                  throw new Exception("Init: Font, cannot parse:\n" + line);
            }
         }
         // Set only when a Font block exists; otherwise it stays null and DefineGlobal adds no
         // font globals.
         fontGlobals= sb;
      }
      codeBuilder.add(initPost);
	}


   
}
