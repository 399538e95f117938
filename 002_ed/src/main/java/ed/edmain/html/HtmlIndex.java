/*
 * Builds the index.html page for a web export entirely in the constructor; getIndexPage then hands
 * out that builder. The page's head links the stylesheet and script libraries from a
 * version-specific folder. Its body holds an empty dialog block plus a module script that loads
 * the exported experiment file.
 */
package ed.edmain.html;

import ed.edmain.ProjData;

public class HtmlIndex
{
   StringBuilder sb = new StringBuilder();


   /**
    * Every library path climbs three levels to an edWeb folder and then into the given version,
    * e.g. ../../../edWeb/<version>/libExt/loader.js. CopyFilesToHtmlExperiment places the page at
    * webexperiments/users/<folder>/index.html, and three levels up from there is the local web
    * root.
    */
   HtmlIndex(String edWebVersion, String expName)
   {
      sb.append("    <!DOCTYPE html>\n");

      // Scrolling is read twice from the project. No keeps the default html element and adds a
      // viewport that blocks user zoom; any other value turns on overflow scrolling and leaves
      // zoom alone.
      if (ProjData.getHtmlScrolling() == ProjData.HtmlScrolling.No)
         sb.append("    <html>\n"); //no scrolling
      else
         sb.append("    <html style='overflow:scroll;'>\n"); //scrolling on

      sb.append("    <head>\n");
      sb.append("       <meta charset = \"utf-8\">\n");

      if (ProjData.getHtmlScrolling() == ProjData.HtmlScrolling.No)
         sb.append("       <meta name=\"viewport\" content=\"user-scalable=no\">\n");

      sb.append("\n");
      sb.append("       <title>Experiment</title>\n");
      sb.append("       <link href=\"../../../edWeb/"+ edWebVersion + "/libInt/css/edweb.css\" rel=\"stylesheet\">\n");

      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/jquery-3.4.1.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/jquery-ui.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/jquery.ui.touch-punch.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/preloadjs.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/howler.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/pixi.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/xlsx.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/WebAudioRecorder.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/WebAudioRecorderWav.min.js\"></script>\n");
      sb.append("       <script type=\"text/javascript\" src=\"../../../edWeb/"+ edWebVersion + "/libExt/loader.js\"></script>\n");

      sb.append("\n");
      sb.append("       <link href=\"../../../edWeb/"+ edWebVersion + "/libExt/jquery-ui.min.css\" rel=\"stylesheet\">\n");
      sb.append("    </head>\n");
      sb.append("\n");
      sb.append("    <body>\n");
      sb.append("\n");
      // The dialog block and its four inner divs start empty; the page adds nothing to them
      // itself.
      sb.append("          <div id = \"dialog-1\" class=\"defaultClass\">\n");
      sb.append("             <div id=\"dialogText\"></div>\n");
      sb.append("             <div id=\"userInfo\"></div>\n");
      sb.append("             <div id=\"progressBar\"></div>\n");
      sb.append("             <div id=\"progressText\"></div>\n");
      sb.append("          </div>\n");
      sb.append("\n");
      // The script name must match the file Html writes, <project>.js, in the same folder. For
      // expName "demo" this becomes ./demo.js, loaded as an ES module.
      sb.append("          <script type=\"module\" src=\"./"+ expName +".js\"></script>\n");
      sb.append("    </body>\n");
      sb.append("</html>\n");
   }

   /**
    * Returns the internal builder itself, not a copy, so any change the caller makes alters this
    * page.
    */
   public StringBuilder getIndexPage()
   {
      return sb;
   }
}
