/*
 * Exports the current project as a web experiment. The constructor does all the work: it loads the
 * web and server versions from the project into the static fields and compiles the tree to
 * JavaScript with CompileFileWeb. When that yields any text, it writes <project>.js under the
 * project's html folder, copies the stimuli folder beside it, writes index.html from HtmlIndex and
 * reports success in the debug output. Any failure surfaces as one exception whose message is
 * prefixed with "Html:". CopyFilesToHtmlExperiment is a separate static step that publishes those
 * two generated files into the local web server tree, and it only works after a successful export.
 */
package ed.edmain.html;

import ed.edmain.ProjData;
import ed.edmain.compile.Debug;
import ed.edmain.io.DirHandling;
import ed.edmain.preferences.Preferences;
import ed.edmain.tree.Tree;
import ed.edprog.EDProg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

//------------------------------------------------------------------------------------------------------------------------------------------------------------
public class Html
{

// ==========================================================================================================

   public enum HTMLTestOptions
   {
      Full,
      LoadOnly
   }

   /**
    * Static defaults that every Html constructor overwrites with the project's settings, so after
    * an export they hold that project's values.
    */
   public static String edWebVersion = "v2023.13";
   public static String serverVersion = "v2022.01";
   public static String[] edWebServerVersions = {"v2020.9", "v2022.01"};
   public static String[] edWebVersions = {"v2022.16WEB", "v2022.17WEB", "v2020.12", "v2021.01", "v2021.02", "v2021.03", "v2021.04", "v2021.05", "v2021.06", "v2021.07", "v2021.08", "v2021.09", "v2021.10",
    "v2021.11", "v2021.12", "v2021.13", "v2021.14", "v2021.15", "v2021.16", "v2021.17", "v2021.18", "v2021.19", "v2021.20", "v2021.21", "v2021.22", "v2021.23", "v2021.24",
    "v2021.25", "v2021.26", "v2021.27", "v2022.01", "v2022.02", "v2022.03", "v2022.04", "v2022.05", "v2022.06", "v2022.07", "v2022.08", "v2022.09",
    "v2022.10", "v2022.11", "v2022.12", "v2022.13", "v2022.14", "v2022.15", "v2022.16", "v2022.17", "v2023.01", "v2023.02", "v2023.03", "v2023.04",
    "v2023.05", "v2023.06", "v2023.07", "v2023.08", "v2023.09", "v2023.10", "v2023.11", "v2023.12", "v2023.13", "v2023.14", "v2023.15", "v2023.16",
    "v2023.17", "v2023.18", "v2023.19", "v2023.20", "v2023.21", "v2023.22", "v2023.23", "v2023.24", "v2023.25", "v2023.26", "v2023.27", "v2024.01"};

   Tree tree;
   EDProg edProg;
   ArrayList<String> rootElements = new ArrayList<>();
   CompileFileWeb compileFileWeb;
   HTMLTestOptions options;

// ==========================================================================================================

   public Html(Tree tree, EDProg edProg, HTMLTestOptions options) throws Exception
   {
      this.tree = tree;
      this.edProg = edProg;
      this.options = options;

      try
      {
         serverVersion = ProjData.getEDWebServerVersion();
         edWebVersion = ProjData.getEDWebVersion();
         // Debug output is cleared first so that messages from earlier runs don't mix with this
         // export's result.
         edProg.clearDebug();         

         // An empty project name would produce a file named just .js, so the export stops before
         // compiling.
         if(ProjData.getProjectName().length() == 0) throw new Exception("Can't export html: empty project.");

         compileFileWeb = new CompileFileWeb(edProg, tree, edWebVersion, serverVersion);
         compileFileWeb.setOptions(options);
         // createList fills compileFileWeb.stringBuilder. An empty result ends the export quietly:
         // no files are written, no error is raised and no success message appears.
         compileFileWeb.createList();

         if(compileFileWeb.stringBuilder.length() > 0)
         {
            writeToFile();

            // A missing stimuli folder aborts the export after the .js file has already been
            // written.
            File stimFolder = new File(ProjData.getInitialPath() +"/stimuli/");
            if(stimFolder.exists())
               DirHandling.copyDirectory(ProjData.getInitialPath() +"/stimuli/", ProjData.getInitialPath() +"/html/stimuli");
            else
               throw new Exception("Folder 'stimuli' doesn't exists.");

            HtmlIndex htmlIndex = new HtmlIndex(edWebVersion, ProjData.getProjectName());
            StringBuilder sb = htmlIndex.getIndexPage();

            // The writer is closed in finally whether or not the write succeeded; a write failure
            // replaces the cause with a generic message.
            Writer writer = null;
            try
            {
               writer = new FileWriter(new File(ProjData.getInitialPath() +"/html/index.html"));
               writer.write(sb.toString());
               writer.flush();
            }
            catch(Exception e)
            {
               throw new Exception("Can't write index.html");
            }
            finally
            {
               if(writer != null) writer.close();
            }

            edProg.appendDebugOutput("Export successful");
            edProg.selectDebugTab(Debug.DebugType.OUTPUT);
         }
      }

      catch(Exception ex)
      {
         // Every failure, including the ones thrown above, is rewrapped here. Only the message
         // survives, so the original exception type and stack trace are lost.
         throw new Exception("Html:\n"+ ex.getMessage());
      }
   }

   /**
    * Writes the compiled JavaScript as UTF-8 and overwrites any existing file, since append is
    * false. It creates the html folder first if it is missing; a mkdirs failure is reported with
    * the ParseWeb prefix.
    */
   void writeToFile() throws Exception
   {
      String fileName =  ProjData.getInitialPath() + "/html/"+ ProjData.getProjectName() +".js";

      File file = new File(fileName);
      if(!file.getParentFile().exists())
         if(!file.getParentFile().mkdirs()) throw new Exception("ParseWeb:\nCan't create folder/file: "+ fileName);

      BufferedWriter bw = null;
      try
      {
         bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
         bw.write(compileFileWeb.stringBuilder.getStringBuilder().toString());
      }
      catch(Exception ex)
      {
         throw new Exception("Can't write output file");
      }

      finally
      {
         if(bw != null) bw.close();
      }
   }

   /*Method to Copy the js file and associated index.html */
   public static void CopyFilesToHtmlExperiment() throws Exception
   {
      // Copies the generated .js and index.html from the project's html folder into
      // webexperiments/users/<htmlFolder> under the local web path, replacing existing copies.
      // Files.copy does not create missing directories, so the destination folder must already
      // exist.
      Path jsSrc = Paths.get(ProjData.getInitialPath()+"/html/"+ProjData.getProjectName()+".js");
      Path htmlSrc = Paths.get(ProjData.getInitialPath()+"/html/index.html");
      Path jsDest = Paths.get(Preferences.getEDWebLocalPath()+"/webexperiments/users/"+ProjData.getHtmlFolder()+"/"+ProjData.getProjectName()+".js");
      Path htmlDest = Paths.get(Preferences.getEDWebLocalPath()+"/webexperiments/users/"+ProjData.getHtmlFolder()+"/index.html");
      Files.copy(jsSrc, jsDest, StandardCopyOption.REPLACE_EXISTING);
      Files.copy(htmlSrc, htmlDest, StandardCopyOption.REPLACE_EXISTING);
   }
}
