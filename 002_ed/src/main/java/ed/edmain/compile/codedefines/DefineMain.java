/*
 * Generates the Java source text that wraps a compiled experiment: a header with a package line,
 * caller-supplied and fixed imports, the class declaration and its main and run methods, plus a
 * footer that closes the class. The constructor builds the footer once. The header is rebuilt on
 * every addPre call, because it reads the test option, the imports and the current project,
 * user-info and preference settings at that moment. Both pieces go to the shared CodeBuilder, and
 * addPre has to come before addPost: the header leaves the class brace open and only the footer
 * closes it, so code added between the two calls ends up inside the generated class.
 */
package ed.edmain.compile.codedefines;

import ed.edmain.ProjData;
import ed.edmain.compile.CodeBuilder;
import ed.edmain.compile.CompileFile;
import ed.edmain.compile.StringBuilderLineIndex;
import ed.edmain.preferences.Preferences;
import ed.edmain.userinfo.UserInfo;
import ed.edprog.EDProg;

//--------------------------------------------------------------------------------------------------------------------------------------------------
public class DefineMain
{
// =======================================================================================================================================

   StringBuilderLineIndex mainPre;
   /**
    * Holds only the closing brace of the generated class; built once in the constructor and reused
    * by each addPost call.
    */
   StringBuilderLineIndex mainPost;
   /**
    * Shared output collector; addPre and addPost append their fragments to it in call order.
    */
   CodeBuilder codeBuilder;
   EDProg edProg;

// =======================================================================================================================================
   public DefineMain(EDProg edProg, CodeBuilder codeBuilder)
   {
      this.edProg = edProg;
      this.codeBuilder = codeBuilder;

      // The footer does not depend on project settings, so it is built once here rather than on
      // each add.
      defineMainPost();
   }

   /**
    * Rebuilds mainPre from scratch and drops any earlier header, so repeated addPre calls never
    * stack headers. A null imports array adds no extra lines. Each entry is trimmed and written
    * verbatim after the word import, so any terminating semicolon has to be part of the entry
    * itself.
    */
   void defineMainPre(CompileFile.TestOptions testOptions, String[] imports)
   {
      mainPre = new StringBuilderLineIndex();

      mainPre.append("package experiment;\n");
      mainPre.append("\n");

      if(imports != null)
         for(int i=0; i < imports.length; i++)
            mainPre.append("import "+ imports[i].trim() +"\n");

      mainPre.append("import cyvavo.engine.*;\n");
      mainPre.append("import cyvavo.engine.controls.*;\n");
      mainPre.append("import cyvavo.engine.controls.recordDevice.*;\n");
      mainPre.append("import cyvavo.engine.controls.recordDevice.IRecord.*;\n");
      mainPre.append("import cyvavo.engine.controls.recordDevice.IVURecord.*;\n");
      mainPre.append("import cyvavo.engine.controls.soundDevice.*;\n");
      mainPre.append("import cyvavo.engine.controls.soundDevice.ISound.*;\n");
      mainPre.append("import cyvavo.engine.controls.videoDevice.*;\n");
      mainPre.append("import cyvavo.engine.controls.videoDevice.IVideo.*;\n");
      mainPre.append("import cyvavo.engine.controls.eyeTracking.*;\n");
      mainPre.append("import cyvavo.engine.graphics.*;\n");
      mainPre.append("import cyvavo.engine.graphics.Graphics;\n");
      mainPre.append("import cyvavo.engine.graphics.IGraphics.*;\n");
      mainPre.append("import cyvavo.engine.userdata.*;\n");
      mainPre.append("import cyvavo.engine.utils.*;\n");
      mainPre.append("import cyvavo.engine.utils.Table.*;\n");
      mainPre.append("import cyvavo.engine.utils.textTools.*;\n");
      mainPre.append("import cyvavo.engine.utils.textTools.TextTools.*;\n");
      mainPre.append("import cyvavo.engine.Events.*;\n");
      mainPre.append("import cyvavo.engine.Test.Test;\n");
      mainPre.append("import cyvavo.engine.cat.cdi.*;\n");
      mainPre.append("import eventbox.EventBox;\n");
      mainPre.append("import eyetracking.tobii.*;\n");
      mainPre.append("import eyetracking.tobii.Tobii.*;\n");
      mainPre.append("import eyetracking.tobii.TobiiData.*;\n");
      mainPre.append("import java.awt.*;\n");
      mainPre.append("import java.util.*;\n");
      mainPre.append("import java.util.List;\n");
      mainPre.append("\n");

      // The class name and the constructor call in main both use getProjectNameCapitalized, so the
      // two must stay in step or the generated file will not compile.
      mainPre.append(String.format("public class %s extends ExperimentBuild\n", ProjData.getProjectNameCapitalized()));
      mainPre.append("{\n");
      mainPre.append("   public static void main(String[] args)\n");
      mainPre.append("   {\n");
      // The generated program raises its own thread to maximum priority before running the
      // experiment.
      mainPre.append("        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);\n");
      mainPre.append("        new "+ ProjData.getProjectNameCapitalized() +"().run();\n");
      mainPre.append("   }\n");
      mainPre.append("\n");
      mainPre.append("   public void run()\n");
      mainPre.append("   {\n");
      mainPre.append("      try\n");
      mainPre.append("      {\n");
      // The whole generated run body sits inside one try block whose catch shows the error and
      // exits, so any exception from setup or the experiment ends the program.
      mainPre.append("         new Init();\n");

      // UserData is passed as null when there are no user-info records or the feature is switched
      // off; otherwise the records are serialized into a string literal in the generated code.
      if(UserInfo.getSize() == 0 || !UserInfo.getUserInfoEnabled())
         mainPre.append("         UserData userData= null;\n");
      else
         mainPre.append("         UserData userData= new UserData(\""+ UserInfo.getInfoRecAsString() +"\");\n");

      // Project and preference values are read now and baked into the generated source as
      // literals, so later changes only take effect once the header is regenerated.
      mainPre.append("         this.setTruncateListsEnabled("+ String.valueOf(ProjData.getTruncateLists()) +");\n");
      mainPre.append("         this.setURLParameters(\""+ ProjData.getURLParams() +"\");\n");
      mainPre.append("         Results.setResultExtension(Results.Extension."+ Preferences.getExtension().toString() +");\n");
      // The experiment only starts when the generated setup call returns true; a false result
      // skips to the end of run without any error.
      mainPre.append("         if (this.setup(this, \""+ ProjData.getProjectName() +"\", userData))\n");
      mainPre.append("         {\n");
      // The GETHEADERS test option makes the generated program save result headers instead of
      // restricting results to the project's selected headers; exactly one of the two calls is
      // emitted.
      if(testOptions == CompileFile.TestOptions.GETHEADERS)
      {
         mainPre.append("             this.setSaveHeaders(true);\n");
      }
      else
      {
         mainPre.append("             this.setSelectedResultHeaders(\""+ ProjData.getResultHeaders() +"\");\n");
      }

      mainPre.append("             this.startExperiment();\n");
      mainPre.append("         }\n");
      mainPre.append("      }\n");
      mainPre.append("      catch(Exception ex)\n");
      mainPre.append("      {\n");
      mainPre.append("\t\t this.showError(ex);\n");
      mainPre.append("\t\t this.exit();\n");
      mainPre.append("      }\n");
      mainPre.append("   }\n");
      mainPre.append("\n");

   }

   void defineMainPost()
   {
      mainPost = new StringBuilderLineIndex();
      mainPost.append("}\n");
   }

   /**
    * Public entry for the header: regenerates it from the given options and appends it to the
    * builder. Call this before addPost.
    */
   public void addPre(CompileFile.TestOptions testOptions, String[] imports)
   {
      defineMainPre(testOptions, imports);
      codeBuilder.add(mainPre);
   }

   /**
    * Appends the same prebuilt closing brace each time; calling it without a preceding addPre
    * leaves an unmatched brace in the output.
    */
   public void addPost()
   {
      codeBuilder.add(mainPost);
   }
}
