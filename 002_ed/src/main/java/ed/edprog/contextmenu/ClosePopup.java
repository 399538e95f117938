/*
 * Builds the closing entries of an editor context menu. It first calls the shared CustomPopup's
 * addCompileMenu, then appends two items, and each inserts a fixed close snippet into the text
 * area. The snippets come from static strings held by EventBoxPopup and EyeTrackerPopup.
 */
package ed.edprog.contextmenu;

import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class ClosePopup {
    RSyntaxTextArea textArea;
    CustomPopup cp;
    Hashtable<String, String> dictPopup;
    JPopupMenu popup;

    public ClosePopup(CustomPopup cpLoc, RSyntaxTextArea textAreaLoc, Hashtable<String, String> dictPopupLoc,
            JPopupMenu popupLoc) {
        cp = cpLoc;
        textArea = textAreaLoc;
        dictPopup = dictPopupLoc;
        popup = popupLoc;
    }

    public void addCloseMenu() {
        {
            cp.addCompileMenu();
            JMenuItem mnitemEventBoxClose = new JMenuItem("Eventbox");
            // The caret position is read when the item is clicked, not when the menu is built, so
            // the snippet lands wherever the caret is at that moment.
            mnitemEventBoxClose.addActionListener(
                    ev -> textArea.insert(EventBoxPopup.eventBoxCloseStr, textArea.getCaretPosition()));
            popup.add(mnitemEventBoxClose);

            JMenuItem mnitemTobiiClose= new JMenuItem("Eyetracker");
            mnitemTobiiClose.addActionListener(ev -> textArea.insert(EyeTrackerPopup.tobiiCloseStr,textArea.getCaretPosition())); 
            popup.add(mnitemTobiiClose); 
        }
    }
}
