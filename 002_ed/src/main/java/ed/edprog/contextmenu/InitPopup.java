/*
 * Fills a supplied popup menu with items that insert fixed text templates at the text area's
 * caret. addInitMenu first asks the CustomPopup to add its compile entries. It then appends items
 * for an imports block, a font block and a user init code block, plus a submenu with US, NL and IT
 * web-title blocks. Each template is a static string joined with newlines, and each listener
 * inserts its template at the caret at click time.
 */
package ed.edprog.contextmenu;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class InitPopup {
    RSyntaxTextArea textArea;
    CustomPopup cp;
    Hashtable<String, String> dictPopup;
    /**
     * Menu that addInitMenu appends to. New items are created on every call, so calling
     * addInitMenu twice on the same popup adds each item twice.
     */
    JPopupMenu popup;

    /**
     * Only stores the references; nothing is added to popup until addInitMenu runs.
     */
    public InitPopup(CustomPopup customPopup, RSyntaxTextArea textArea,  Hashtable<String, String> dictPopup, JPopupMenu popup) {
        this.cp = customPopup;
        this.textArea= textArea;
        this.dictPopup= dictPopup;
        this.popup= popup;
    }

    /**
     * cp is asked for its compile entries before any item here is added, so these items are
     * appended after that call returns. Each listener reads the caret position when clicked, not
     * when the menu is built, and insert leaves any selection in place rather than replacing it.
     */
    public void addInitMenu() {
        cp.addCompileMenu();
        
        JMenuItem importsMenu = new JMenuItem("Imports");
        importsMenu.addActionListener(e -> textArea.insert(importsStr, textArea.getCaretPosition()));
        popup.add(importsMenu);
    
        JMenuItem fontOnlyMenu = new JMenuItem("Font only");
        fontOnlyMenu.addActionListener(e -> textArea.insert(fontOnlyStr, textArea.getCaretPosition()));
        popup.add(fontOnlyMenu);
        
        JMenuItem userInitCodeMenu = new JMenuItem("User init code");
        userInitCodeMenu.addActionListener(e -> textArea.insert(userInitCodeStr, textArea.getCaretPosition()));
        popup.add(userInitCodeMenu);

        // Language variants sit in a submenu that is added to popup last; each one inserts a block
        // with the same keys and translated values.
        JMenu webTitles = new JMenu("EDWeb web titles");

        JMenuItem edWebTitlesMenu = new JMenuItem("US web titles");
        edWebTitlesMenu.addActionListener(e -> textArea.insert(InitPopup.webInitStrUS, textArea.getCaretPosition()));
        webTitles.add(edWebTitlesMenu);

        JMenuItem edWebTitlesNLMenu = new JMenuItem("NL web titles");
        edWebTitlesNLMenu.addActionListener(e -> textArea.insert(InitPopup.webInitStrNL, textArea.getCaretPosition()));
        webTitles.add(edWebTitlesNLMenu);

        JMenuItem edWebTitlesITMenu = new JMenuItem("IT web titles");
        edWebTitlesITMenu.addActionListener(e -> textArea.insert(InitPopup.webInitStrIT, textArea.getCaretPosition()));
        webTitles.add(edWebTitlesITMenu);

        popup.add(webTitles);
    }


    /**
     * String.join puts \n between parts, and the trailing empty part makes the result end with \n.
     * For example, joining "a" and "" gives "a\n", so text following the insert starts on a fresh
     * line.
     */
    static String importsStr= String.join(  "\n",
        "//add all needed imports which are not added automatically.",
        "<Imports>",
        "   //java.lang.Math;",
        "</Imports>",
        "");     

    
    /**
     * Blank parts inside the list become empty lines, which leave room between the tags for the
     * user's code.
     */
    static String userInitCodeStr= String.join(  "\n",
            "//not EDWeb compatible, use GlobalsCode on the globals tab instead.",
            "<UserInitCode>",
            "",
            "//user initialization code goes here...",
            "",
            "</UserInitCode>",
            "");        

        /**
         * The commented-out line is inserted as text too, giving the user a second font line ready
         * to uncomment.
         */
        static String fontOnlyStr= String.join(  "\n",
        "<Font>",
        "   String font1= \"Roboto-Regular\";",
        "   //String fontJP1= \"NotoSansJP-Regular\"; //font must be downloaded and installed in the folder ./libs/fonts/",
        "</Font>",
        "");     

  /**
   * Each line assigns one title field on this inside a JSCode/WebTitles block. The keys are the
   * same in webInitStrUS, webInitStrNL and webInitStrIT, and only the quoted values differ per
   * language. Values may hold HTML such as <br> and <b>, and their inner quotes are escaped for
   * Java only.
   */
  static String webInitStrUS= String.join(  "\n",
        "<JSCode>",
        "   <WebTitles>",
        "      this.showBeginText= \"Welcome to this experiment\";",
        "      this.showBeginTitle= \"Participant info\";",
        "      this.showEndText= \"<br><b>Thanks for participating!</b><br>\";",
        "      this.showEndTitle= \"Closing\";",
        "      this.showEndButtonText= \"Submit\";",
        "      this.showFinishedText= \"<br><b>Experiment is finished.<br>Browser can be closed.</b><br>\";",
        "      this.showCancelText= \"<br><b>Experiment is cancelled.<br>Browser can be closed.</b><br>\";",
        "      this.showUpdateText= \"Busy updating results to server, please wait.\";",
        "      this.showUpdateTitle= \"Updating to server\";",
        "      this.showSubmitButtonText= \"Submit\";",
        "      this.showCancelButtonText= \"Cancel\";",
        "      this.showDownloadingStimuli= \"Downloading stimuli completed.\";",
        "   </WebTitles>",
        "</JSCode>",
        "");     

        static String webInitStrNL= String.join(  "\n",
        "<JSCode>",
        "   <WebTitles>",
        "       this.showBeginText= \"Welkom bij dit experiment\";",
        "       this.showBeginTitle= \"Participant info\";",
        "       this.showEndText= \"<br><b>Bedankt voor het deelnemen!</b><br>\";",
        "       this.showEndTitle= \"Bezig met afsluiten\";",
        "       this.showEndButtonText= \"Ok\";",
        "       this.showFinishedText= \"<br><b>Het experiment is voltooid.<br>De browser kan worden gesloten.</b><br>\";",
        "       this.showCancelText= \"<br><b>Het experiment is geannuleerd.<br>De browser kan worden gesloten.</b><br>\";",
        "       this.showUpdateText= \"Bezig met uploaden naar de server, even wachten a.u.b.\";",
        "       this.showUpdateTitle= \"Uploading naar server\";",
        "       this.showSubmitButtonText= \"Ok\";",
        "       this.showCancelButtonText= \"Annuleer\";",
        "       this.showDownloadingStimuli= \"Download van de stimuli is voltooid.\";",
        "   </WebTitles>",
        "</JSCode>",
        "");     

        /**
         * The apostrophe in L'esperimento falls inside double quotes in the generated line, so it
         * needs no escaping there.
         */
        static String webInitStrIT= String.join(  "\n",
        "<JSCode>",
        "   <WebTitles>",
        "      this.showBeginText= \"Benvenuto/a in questo esperimento!\";",
        "      this.showBeginTitle= \"Informazioni del/la partecipante\";",
        "      this.showEndText= \"<br><b>Grazie per aver partecipato!</b><br>\";",
        "      this.showEndTitle= \"Chiusura in corso\";",
        "      this.showEndButtonText= \"Invia\";",
        "      this.showFinishedText= \"<br><b>L'esperimento è terminato.<br>Ora puoi chiudere il browser.</b><br>\";",
        "      this.showCancelText= \"<br><b>L'esperimento è annullato.<br>Ora puoi chiudere il browser.</b><br>\";",
        "      this.showUpdateText= \"Aggiornamento dei risultati in corso. Ti preghiamo di attendere.\";",
        "      this.showUpdateTitle= \"Aggiornamento dei risultati\";",
        "      this.showSubmitButtonText= \"Invia\";",  
        "      this.showCancelButtonText= \"Annulla\";", 
        "      this.showDownloadingStimuli= \"Scaricamento degli stimoli completato.\";",
        "   </WebTitles>",
        "</JSCode>",
        "");     

}
