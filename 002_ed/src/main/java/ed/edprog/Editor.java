/*
 * Provides a Java code editor built on RSyntaxTextArea, with syntax highlighting, code folding,
 * anti-aliasing, a theme loaded from the classpath and a custom popup menu. Ctrl+F opens a
 * find-and-replace dialog on the editor. Each editor carries a name and the object type of the
 * tree node it edits. A static routine can register the running JRE's class files with the Java
 * language support, and a flag records whether that succeeded.
 */
package ed.edprog;

import ed.edmain.EDmain;
import ed.edmain.tree.NodeRec;
import ed.edprog.contextmenu.CustomPopup;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;

import org.fife.rsta.ac.LanguageSupport;
import org.fife.rsta.ac.LanguageSupportFactory;
import org.fife.rsta.ac.java.JavaLanguageSupport;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;

public class Editor extends RSyntaxTextArea {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Chooses which part of a document's code is returned when tab contents are read.
	 */
	public enum EDJavaType {
    ALL, 			// include code from both ED and the user's javascript code
    ED_CODE, 	// include only code written in ED
    JS_CODE 	// include only code written in javascript
  }

	String editorName;
  NodeRec.ObjectType objectType;
  RSyntaxTextArea textArea;

	public Editor(EDmain edMain, String name, NodeRec.ObjectType objectType) {
    this.editorName = name;
    this.objectType = objectType;
    
    CreateEditor(edMain);
  }
	
	public NodeRec.ObjectType getObjectType() {
	  return objectType;
	}
	
	/**
	 * Becomes true only when adding the JRE class source finishes without an IOException.
	 * Otherwise it stays false.
	 */
	public static boolean languageSupportLoaded = false; 
	
	static void loadLanguageSupport() {
  	LanguageSupportFactory lsf = LanguageSupportFactory.get();
  	LanguageSupport support = lsf.getSupportFor("text/java");
  	JavaLanguageSupport jls = (JavaLanguageSupport)support;
  	try {
      jls.getJarManager().addCurrentJreClassFileSource();
      languageSupportLoaded = true;
    } catch (IOException e) {
      
    }
  }
	
	void CreateEditor(EDmain edMain) {
	  
	  setSyntaxEditingStyle("text/java");
	  setCodeFoldingEnabled(true);
	  setAntiAliasingEnabled(true);
	  
	  new CustomPopup(edMain, this, objectType);
	  
	  try {
      // Loads the theme from a resource through the system class loader. If an IOException occurs,
      // it is swallowed and the default appearance stays.
      Theme theme = Theme.load(ClassLoader.getSystemClassLoader().getResource("ed/edprog/themes.xml").openStream());
      theme.apply(this);
    } catch (IOException e1) {
      
    }
	  
	  this.addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) { }
      @Override
      public void keyReleased(KeyEvent e) { }
      @Override
      public void keyPressed(KeyEvent e) {
        // Checks only that the Ctrl bit is set, so Ctrl+Shift+F also opens the dialog.
        if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK) {
          if (e.getKeyCode() == KeyEvent.VK_F) { // CTRL + F
            showFindAndReplace();
          }
        }
      }
    });
	  
  }
	
	public void showFindAndReplace() {
    new FindAndReplace(this);
  }
	
	/**
	 * Moves the caret to the start of the zero-based line rather than adding a highlight. A line
	 * outside the document throws BadLocationException.
	 */
	public void highlightLine(int lineIndex) throws BadLocationException {
	  int start = this.getLineStartOffset(lineIndex);
	  setCaretPosition(start);
	}
  
  /**
   * Regroups every existing popup entry under a single "Edit" submenu.
   */
  void createCustomPopupMenu() {
  
    JMenu editMenu = new JMenu("Edit");
    
    JPopupMenu popup = this.getPopupMenu();
    // The count is taken before the loop because each move shrinks the popup. With 5 items, the
    // loop runs 5 times.
    int count = popup.getComponentCount();
    
    /*
     * adding a component to editMenu removes it from the popup,
     * so the next one is always at index 0
     */
    for (int i = 0; i < count; i++) {
      Component c = popup.getComponent(0); // DONT CHANGE THE 0!
      editMenu.add(c);
    }
    
    // Clears whatever is left before adding the submenu as the popup's only entry.
    popup.removeAll();
    popup.add(editMenu);

  }

}
