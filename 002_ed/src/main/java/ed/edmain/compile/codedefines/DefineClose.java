/*
 * Emits the generated close() override: a fixed header, the user's "close" editor lines, an
 * optional extra statement for load-only test runs, and a fixed closing brace. The header and
 * footer fragments are built once in the constructor and reused on every add call.
 */
package ed.edmain.compile.codedefines;

import ed.edmain.compile.CodeBuilder;
import ed.edmain.compile.CompileFile;
import ed.edmain.compile.StringBuilderLineIndex;
import ed.edprog.EDProg;
import ed.edprog.Editor;

public class DefineClose
{
   StringBuilderLineIndex closePre;
   StringBuilderLineIndex closePost;
   CodeBuilder codeBuilder;
   EDProg edProg;
   
   public DefineClose(EDProg edProg, CodeBuilder codeBuilder)
   {
      this.edProg= edProg;
      this.codeBuilder= codeBuilder;
      defineClosePre();
      defineClosePost();
   }

   void defineClosePre() {
      closePre= new StringBuilderLineIndex();
      closePre.append("@Override\n");
      closePre.append("public void close() throws Exception\n");
      closePre.append("{\n");
   }
   
   void defineClosePost() {
      closePost= new StringBuilderLineIndex();
      closePost.append("}\n");
      closePost.append("\n");
   }


   /**
    * The order of these calls gives the method its shape. The test line is tagged "Internal"
    * rather than "close", so it is kept apart from the user's lines, and it runs last inside
    * close().
    */
   public void add(CompileFile.TestOptions testOptions)
   {
      codeBuilder.add(closePre);
      codeBuilder.add(edProg.getDocumentByLines("close", Editor.EDJavaType.ED_CODE), "close");
      if (testOptions == CompileFile.TestOptions.LOADONLY) {
         codeBuilder.add(new String[]{
            "new Test().createUsedStimuli();\n"}, "Internal");
      }
      codeBuilder.add(closePost);
   }

}
