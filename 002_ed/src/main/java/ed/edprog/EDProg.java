/*
 * Opens the program-editor window to the right of the main ED window. Its area is split vertically
 * into the tabbed code editors above and three debug panels (Errors, Warnings, Outputs) below. The
 * constructor builds the window and its fixed tabs, and must finish before any other method runs.
 * After that, most methods pass straight through to the shared Tabs instance or the Debug
 * instance. If construction throws, the exception message is shown in a dialog, and any field not
 * yet assigned stays null.
 */
package ed.edprog;

import ed.edmain.EDTools;
import ed.edmain.EDmain;
import ed.edmain.compile.CodeBuilder;
import ed.edmain.compile.Debug;
import ed.edmain.tree.NodeRec;

import cyvavo.engine.Results;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class EDProg {
  
  public Tabs tabs;
  public JFrame frame;
  Debug debug;
  JTabbedPane debugTabs;
	public Point edLocation;
  public Point edSize;
  
  public EDProg(EDmain edMain, int winWidth, int winHeight) {
    try {
      frame = new JFrame();
      frame.setLayout(new BorderLayout());
      frame.setTitle("EDitor");
      EDTools.setIcon(frame, "ed/icons/EDOrigBold.png");
      
      edSize = edMain.edSize;
      edLocation = edMain.frame.getLocation();
      
      // The new window sits beside the main window at the same y, shifted right by the main
      // window's width plus the gap. For example, main x=100, width 500 and gap 10 give x=610.
      frame.setLocation(edLocation.x + edMain.frame.getWidth() + edMain.spaceBetweenED_EDProg, edLocation.y);
      frame.setSize(winWidth, winHeight);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      
      // Reads the height after setSize, so this is 80% of winHeight. For example, 800 gives 640,
      // which Tabs receives as its height.
      int frameHeight = (int) (0.8 * frame.getHeight());
      
      tabs = new Tabs(edMain, frameHeight);
	    
  		debugTabs = new JTabbedPane();
  		
  		JPanel debugErrors = new JPanel(new BorderLayout());
  		JPanel debugWarnings = new JPanel(new BorderLayout());
  		JPanel debugOutput = new JPanel(new BorderLayout());
  		
  		// The order of these three adds sets the tab indices 0, 1 and 2 that selectDebugTab relies
  		// on.
  		debugTabs.add("Errors", debugErrors);
  		debugTabs.add("Warnings", debugWarnings);
  		debugTabs.add("Outputs", debugOutput);
  		
  		// Debug writes into these three panels and holds a reference back to this window.
  		debug = new Debug(this, debugErrors, debugWarnings, debugOutput);
	    
      // Every program starts with these three internal tabs, each tagged with its own object type.
      tabs.add("globals", NodeRec.ObjectType.INTERNAL_GLOBAL);
      tabs.add("init", NodeRec.ObjectType.INTERNAL_INIT);
      tabs.add("close", NodeRec.ObjectType.INTERNAL_CLOSE);

	    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, debugTabs);
	    // When the window is resized, 85% of the extra space goes to the editor tabs and 15% to
	    // the debug panels.
	    splitPane.setResizeWeight(0.85);
	  
	    frame.add(splitPane, BorderLayout.CENTER);
	    splitPane.setContinuousLayout(true);
	    
      frame.setVisible(true);
    } catch(Exception ex) {
      // Errors are reported through a plain dialog with no parent and are not rethrown, so the
      // caller cannot tell that construction failed.
      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);
    }
  }
  
  public void refresh() {
    frame.revalidate();
    frame.repaint();
  }
  
  public String[] getDocumentByLines(String tabName, Editor.EDJavaType edJavaType) {
    return tabs.getDocumentByLines(tabName, edJavaType);
  }
  
  public String getDocument(String tabName, Editor.EDJavaType edJavaType) {
    return tabs.getDocument(tabName, edJavaType);
  }
  
  public RSyntaxTextArea getCurDocument() {
    return tabs.getCurDocument();
  }
  
  public void clear() {
    tabs.clear();
    clearDebug();
    refresh();
  }
  
  /**
   * Returns the Tabs field itself, so any change the caller makes to the map also changes Tabs'
   * own map.
   */
  public HashMap<String, RSyntaxTextArea> getAllEditors() {
    return tabs.editors;
  }
  
  public void updateTab(String oldName, String newName) {
    tabs.updateHeader(oldName, newName);
  }
  
  public void addToTextBox(String tabName, List<String> text) {
    tabs.insertText(tabName, text);
  }
  
  public void appendToTextBox(String tabName, List<String> text) {
    tabs.appendText(tabName, text);
  }
  
  public void addInitCodeToTextBox(String tabName, NodeRec.ObjectType objectType) {
    tabs.insertInitCode(tabName, objectType);
  }
  
  public void appendInitCodeToTextBox(String tabName, NodeRec.ObjectType objectType) {
    tabs.appendInitCode(tabName, objectType);
  }
  
  public boolean isLinked(String tabName) {
    return tabs.isLinked(tabName);
  }
  
  /* Debug interface to the debug panels */
  
  public void appendDebugError(String error) {
    debug.appendError(error);
  }
  
  public void appendDebugWarning(String warning) {
    debug.appendWarning(warning);
  }
  
  public void appendDebugOutput(String output) {
    debug.appendOutput(output);
  }
  
  public void refreshDebug() {
    debugTabs.invalidate();
  }
  
  public void selectDebugTab(Debug.DebugType debugType) {
    // The indices match the add order of the debug tabs in the constructor. An unmatched type
    // leaves the current selection unchanged.
    switch (debugType) {
      case ERROR:
        debugTabs.setSelectedIndex(0); // select errors tab
        break;
      case WARNING:
        debugTabs.setSelectedIndex(1); // select warnings tab
        break;
      case OUTPUT:
        debugTabs.setSelectedIndex(2); // select outputs tab
        break;
      default:
        break;
    }
  }
  
  public void setDebugLineInfo(CodeBuilder codeBuilder) {
    debug.setDebugLineInfo(codeBuilder);
  }
  
  public void clearDebug() {
    debug.clear();
  }
  
  public ArrayList<String> getDebugErrors() {
    return debug.getErrors();
  }
  
  /**
   * Any exception from Tabs, for example for an unknown tab or a bad line, goes back to the
   * caller.
   */
  public void highlightLine(String tabName, int lineIndex) throws Exception {
    tabs.highlightLine(tabName, lineIndex);
  }
  
  public void changeAllBackgrounds(String curValue, String newValue) {
    tabs.changeAllBackgrounds(curValue, newValue);
  }
  
  public void changeInit(Results.Extension extension) {
    tabs.changeInitCode(extension);
  }
  
}
