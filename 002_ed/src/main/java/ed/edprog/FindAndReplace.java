/*
 * Provides a find-and-replace window that works either on one given text area or, when built from
 * the editor program, across the editor pages in turn. Each button sends its action command to
 * actionPerformed, which goes to findReplaceSingleFile, or takes a one-time snapshot of the pages
 * and goes to findReplaceMultiFile, which walks them through doFindAndReplace. The firstTime flag
 * is shared by these paths: while it is set, the next action rewinds the caret to 0 and runs a
 * forward find even for Replace, so replacing starts only after a match was found. In multi-file
 * mode the window closes itself once it moves past the last page, and closing clears mark-all
 * highlights in the editors.
 */
package ed.edprog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

public class FindAndReplace extends JFrame implements ActionListener {
    
  private static final long serialVersionUID = 1L;
  
  /**
   * Null selects multi-file mode; non-null pins every action to this one area.
   */
  RSyntaxTextArea textArea;
  JTextField findField;
  JTextField replaceField;
  JCheckBox checkBoxRegex;
  JCheckBox checkBoxMatchCase;
  /**
   * Static, so it stays set for later instances, including single-file ones built afterwards.
   */
  static EDProg edProg;
  
  /**
   * Multi-file mode: the pages are fetched from edProg on the first button action.
   */
  public FindAndReplace(EDProg edProg) {
    FindAndReplace.edProg = edProg;
    findAndReplace(null);
  }
  
  /**
   * Single-file mode; leaves the static edProg as it was.
   */
  public FindAndReplace(RSyntaxTextArea textArea) {
    findAndReplace(textArea);
  }
  
  public void findAndReplace(RSyntaxTextArea textArea) {
    try {
      // Any failure here, such as a missing icon resource, is swallowed so the window keeps its
      // default icon.
      URL url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
      ImageIcon icon = new ImageIcon(url);
      setIconImage(icon.getImage());
    } catch (Exception e1) {    
      
    }
    
    setTitle("Find and replace");
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setResizable(false);
    setAlwaysOnTop(true);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // With no editor program known there are no editors whose highlights could be cleared.
        if (edProg == null)
          return;
        for (Map.Entry<String,  RSyntaxTextArea> page: edProg.getAllEditors().entrySet()) {
          ((RTextArea) page.getValue()).clearMarkAllHighlights();
        }
      }
    });
    
    this.textArea = textArea;
  
    JPanel mainPanel = new JPanel ( new BorderLayout() );
    JPanel panelLeft = new JPanel ();
    panelLeft.setPreferredSize( new Dimension(10, 10) ); 
    mainPanel.add( panelLeft, BorderLayout.WEST );
    
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout( panel, BoxLayout.Y_AXIS ));
    panel.add( Box.createVerticalStrut(10) );
    
    JLabel labelSearch = new JLabel("Find");
    labelSearch.setAlignmentX( Component.LEFT_ALIGNMENT );
    panel.add(labelSearch);
    
    JPanel textInputPanel = new JPanel();
    textInputPanel.setAlignmentX( Component.LEFT_ALIGNMENT );
    textInputPanel.setLayout( new BoxLayout(textInputPanel, BoxLayout.X_AXIS));

    findField = new JTextField(30);
    // Fixing maximum and minimum to the preferred size keeps BoxLayout from stretching the field.
    findField.setMaximumSize( findField.getPreferredSize() );
    findField.setMinimumSize( findField.getMaximumSize() );
    findField.addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) { }
      @Override
      public void keyReleased(KeyEvent e) { }
      @Override
      public void keyPressed(KeyEvent e) {
        // Enter also fires the field's action listener below, so it both clicks Find Next and
        // moves focus to the replace field.
        if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_ENTER)
          replaceField.requestFocus();
      }
    });
    textInputPanel.add(findField);
    textInputPanel.add( Box.createRigidArea(new Dimension(10, 0)) );
    
    
    JButton buttonNext = new JButton("Find Next");
    buttonNext.setActionCommand("FindNext");
    buttonNext.addActionListener(this);
    textInputPanel.add(buttonNext);
    
    findField.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A press time of 0 triggers the click without the usual visible delay.
        buttonNext.doClick(0);
      }
    });
    
    textInputPanel.add( Box.createRigidArea(new Dimension(10, 0)) );
    
    JButton buttonPrev = new JButton("Find Prev");
    buttonPrev.setActionCommand("FindPrev");
    buttonPrev.addActionListener(this);
    // Find Prev is only shown for a single text area; multi-file mode walks pages forward only.
    if (textArea != null) {
      textInputPanel.add(buttonPrev);
    }
    
    textInputPanel.add( Box.createRigidArea(new Dimension(10, 0)) );
    
    panel.add(textInputPanel);
    panel.add( Box.createVerticalStrut(10) );
    
    JLabel labelReplace = new JLabel("Replace");
    labelReplace.setAlignmentX( Component.LEFT_ALIGNMENT );
    panel.add(labelReplace);
    
    JPanel panelReplace = new JPanel();
    panelReplace.setAlignmentX( Component.LEFT_ALIGNMENT );
    panelReplace.setLayout( new BoxLayout(panelReplace, BoxLayout.X_AXIS));
    
    replaceField = new JTextField(30);
    replaceField.setMaximumSize( replaceField.getPreferredSize() );
    replaceField.setMinimumSize( replaceField.getMaximumSize() );
    replaceField.addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) { }
      @Override
      public void keyReleased(KeyEvent e) { }
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_UP)
          findField.requestFocus();
      }
    });
    panelReplace.add(replaceField);
    
    panelReplace.add( Box.createRigidArea(new Dimension(10, 0)) );
    
    JButton buttonReplace = new JButton("Replace");
    buttonReplace.setActionCommand("Replace");
    buttonReplace.addActionListener(this);
    panelReplace.add(buttonReplace);
    
    panelReplace.add( Box.createRigidArea(new Dimension(10, 0)) );
    
    JButton buttonReplaceAll = new JButton("Replace All");
    buttonReplaceAll.setActionCommand("ReplaceAll");
    buttonReplaceAll.addActionListener(this);
    panelReplace.add(buttonReplaceAll);
    
    // All four buttons take Replace All's preferred size as their fixed size, so they line up in
    // one width.
    buttonReplaceAll.setMaximumSize( buttonReplaceAll.getPreferredSize() );
    buttonReplace.setMaximumSize( buttonReplaceAll.getPreferredSize() );
    buttonPrev.setMaximumSize( buttonReplaceAll.getPreferredSize() );
    buttonNext.setMaximumSize( buttonReplaceAll.getPreferredSize() );
    buttonReplaceAll.setMinimumSize( buttonReplaceAll.getPreferredSize() );
    buttonReplace.setMinimumSize( buttonReplaceAll.getPreferredSize() );
    buttonPrev.setMinimumSize( buttonReplaceAll.getPreferredSize() );
    buttonNext.setMinimumSize( buttonReplaceAll.getPreferredSize() );
    buttonReplaceAll.setPreferredSize( buttonReplaceAll.getPreferredSize() );
    buttonReplace.setPreferredSize( buttonReplaceAll.getPreferredSize() );
    buttonPrev.setPreferredSize( buttonReplaceAll.getPreferredSize() );
    buttonNext.setPreferredSize( buttonReplaceAll.getPreferredSize() );
    panelReplace.add( Box.createRigidArea(new Dimension(10, 0)) );
    
    panel.add(panelReplace);
    panel.add( Box.createVerticalStrut(10) );
    checkBoxRegex = new JCheckBox("Regex");
    checkBoxRegex.setAlignmentX( Component.LEFT_ALIGNMENT );
    panel.add(checkBoxRegex);
    checkBoxMatchCase = new JCheckBox("Match Case");
    checkBoxMatchCase.setAlignmentX( Component.LEFT_ALIGNMENT );
    panel.add(checkBoxMatchCase);
    panel.add( Box.createVerticalStrut(10) );
    
    mainPanel.add(panel, BorderLayout.CENTER);
    add(mainPanel);
    
    pack();
    setLocationRelativeTo(null);
    setVisible(true);
    
    // Puts keyboard focus in the edited text after the window appears.
    if (this.textArea != null) 
      this.textArea.requestFocusInWindow();
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    if (textArea != null)
      findReplaceSingleFile(e);
    else {
      // The page map and key list are taken once, on the first action, so later actions keep
      // walking the same snapshot; pageIndex goes from -1 to 0 here.
      if (allPages == null) {
        firstTime = true;
        allPages = edProg.tabs.getAllEditorsFromTabs();
        allPageKeys = new ArrayList<String>(allPages.keySet());
        pageIndex += 1;
      }
      findReplaceMultiFile(e);
    }
  }
  
  /**
   * Index into allPageKeys of the page being searched; it reaches allPages.size() when every page
   * has been passed.
   */
  int pageIndex = -1;
  LinkedHashMap<String, RSyntaxTextArea> allPages;
  ArrayList<String> allPageKeys;
  /**
   * True until the current page has had its first search; it is reset for each new page.
   */
  boolean firstTime = true;
  
  public void findReplaceMultiFile(ActionEvent e) {
    // An earlier action already moved past the last page, so any further click only closes the
    // window.
    if (pageIndex >= allPages.size()) {
      dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
      return;
    }
    
    boolean result;
    boolean replaceAll = false;
    if (e.getActionCommand().equals("ReplaceAll"))
      replaceAll = true;
    
    // Marks that the current page's first call will be a find rather than a replace.
    boolean searched = firstTime;
    // Repeats while the page gives no result, and on every pass for Replace All. Example with two
    // pages and a match only on page 0 under Replace All: find true, so the same page is run again
    // and replaceAll returns true; then page 1 finds nothing, pageIndex becomes 2 and the loop
    // breaks.
    while (!(result = doFindAndReplace(e, allPageKeys.get(pageIndex), allPages.get(allPageKeys.get(pageIndex)))) || replaceAll) {
      if (result && searched) {
        searched = false;
        continue;
      }
      pageIndex += 1;
      if (pageIndex >= allPages.size())
        break;
      firstTime = true;
      searched = true;
    }
  
    // Reached with pageIndex past the end after a break; a Find Next or Replace that succeeded
    // leaves the window open on that page.
    if (!result || pageIndex >= allPages.size()) {
      dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
    
  }
  
  public boolean doFindAndReplace(ActionEvent e, String page, RSyntaxTextArea textArea) {
    // A fresh page is searched from its start.
    if (firstTime) textArea.setCaretPosition(0);
    String command = e.getActionCommand();
    SearchContext context = new SearchContext();
    boolean found = false;
    String text = findField.getText();
    // An empty Find text reports false, so in multi-file mode every page fails and the window
    // closes.
    if (text.length() == 0) {
      return false;
    }
    context.setSearchFor(text);
    context.setMatchCase(checkBoxMatchCase.isSelected());
    context.setRegularExpression(checkBoxRegex.isSelected());
    // On a fresh page Replace and Replace All also run a find first, so a replace only follows a
    // found match.
    if (!command.equals("ReplaceAll") && !command.equals("Replace") || firstTime) {
      boolean forward = "FindNext".equals(command);
      
      // With the caret just set to 0 a backward search has nothing before it, so the first search
      // goes forward.
      if (!forward && firstTime)
        forward = true;
      
      firstTime = false;
      context.setSearchForward(forward);
      context.setWholeWord(false);
      // The page's tab is selected before searching so the match shows in the visible editor.
      edProg.tabs.setSelectedTab(page);
      found = SearchEngine.find(textArea, context).wasFound();
    } else {
      String textReplace = replaceField.getText();
      // An empty replacement reports false, which the multi-file loop handles like a page without
      // a match and moves on.
      if (textReplace.length() == 0)
        return false;
      edProg.tabs.setSelectedTab(page);
      context.setSearchForward(true);
      context.setWholeWord(false);
      context.setReplaceWith(textReplace);
      if (command.equals("Replace")) {
        found = SearchEngine.replace(textArea, context).wasFound();
      } else
        found = SearchEngine.replaceAll(textArea, context).wasFound();
    }
  
    return found;
  }
  
  /**
   * Same steps as doFindAndReplace on the single area, without switching tabs, and reporting a
   * miss in a dialog.
   */
  public void findReplaceSingleFile(ActionEvent e) {
    
    // firstTime is never set again in this path, so the caret rewinds only before the window's
    // first action.
    if (firstTime) textArea.setCaretPosition(0);
  
    String command = e.getActionCommand();
    SearchContext context = new SearchContext();
    boolean found = false;
    String text = findField.getText();
    if (text.length() == 0) {
      return;
    }
    context.setSearchFor(text);
    context.setMatchCase(checkBoxMatchCase.isSelected());
    context.setRegularExpression(checkBoxRegex.isSelected());
    if (!command.equals("ReplaceAll") && !command.equals("Replace") || firstTime) {
      boolean forward = "FindNext".equals(command);
      
      if (!forward && firstTime)
        forward = true;
      
      firstTime = false;
      context.setSearchForward(forward);
      context.setWholeWord(false);
      found = SearchEngine.find(textArea, context).wasFound();
    } else {
      String textReplace = replaceField.getText();
      if (textReplace.length() == 0)
        return;
      context.setSearchForward(true);
      context.setWholeWord(false);
      context.setReplaceWith(textReplace);
      if (command.equals("Replace")) {
        found = SearchEngine.replace(textArea, context).wasFound();
      } else
        found = SearchEngine.replaceAll(textArea, context).wasFound();
    }
  
    if (!found)
      JOptionPane.showMessageDialog(this, "Text not found");
  }
  
}
