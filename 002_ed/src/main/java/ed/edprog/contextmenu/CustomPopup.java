/*
 * Builds the right-click menu for an editor text area according to the object type being edited.
 * Each constructor hands one shared popup menu and one shared string dictionary to seven
 * type-specific helper objects, then calls createPopupMenu. That method moves whatever the popup
 * already held into an "Edit" submenu, asks the helper matching the object type to add its own
 * items, and appends the "Edit" submenu last. The other methods are shared tools for the helpers:
 * a Run submenu, a library lookup submenu and placeholder filling for inserted code.
 */
package ed.edprog.contextmenu;

import ed.edmain.EDmain;
import ed.edmain.Variables;
import ed.edmain.tree.NodeRec;
import ed.edprog.FindAndReplace;

import cyvavo.engine.controls.BaseControl;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class CustomPopup {
	RSyntaxTextArea textArea;
	NodeRec.ObjectType objectType;
	JPopupMenu popup;
	EDmain edMain;
	
	PagePopup pagePopup;
	HtmlPopup htmlPopup;
	ListPopup listPopup;
	CodePopup codePopup;
	GlobalsPopup globalsPopup;
	InitPopup initPopup;
	ClosePopup closePopup;
	
		
	/**
	 * Every helper receives this same table, so entries written by any helper can be read back
	 * through getDictPopup.
	 */
	Hashtable<String, String> dictPopup= new Hashtable<>();	
		
	public CustomPopup (EDmain edMain, RSyntaxTextArea textArea, NodeRec.ObjectType objectType)
	{
		this.edMain= edMain;
		this.textArea= textArea;
		this.objectType= objectType;
		// The text area's existing menu is reused, so its stock items end up under "Edit".
		this.popup = this.textArea.getPopupMenu();	// original popup menu

		this.pagePopup = new PagePopup(this, this.textArea, this.dictPopup, this.popup);	// create custom popup menu object
		this.htmlPopup = new HtmlPopup(this, this.textArea, this.dictPopup, this.popup);
		this.listPopup = new ListPopup(this, this.textArea, this.dictPopup, this.popup);
		this.codePopup = new CodePopup(this, this.textArea, this.dictPopup, this.popup);
		this.globalsPopup = new GlobalsPopup(this, this.textArea, this.dictPopup, this.popup);
		this.initPopup = new InitPopup(this, this.textArea, this.dictPopup, this.popup);
		this.closePopup = new ClosePopup(this, this.textArea, this.dictPopup, this.popup);
		
		createPopupMenu ();	
				
		return;		
	}	
	
	/**
	 * Leaves the text area and edMain null and starts from an empty menu, so "Edit" starts empty
	 * and addCompileMenu adds nothing.
	 */
	public CustomPopup (NodeRec.ObjectType objectType)
	{
		this.objectType= objectType;
		this.popup = new JPopupMenu();

		this.pagePopup = new PagePopup(this, this.textArea, this.dictPopup, this.popup);	// create custom popup menu object
		this.htmlPopup = new HtmlPopup(this, this.textArea, this.dictPopup, this.popup);
		this.listPopup = new ListPopup(this, this.textArea, this.dictPopup, this.popup);
		this.codePopup = new CodePopup(this, this.textArea, this.dictPopup, this.popup);
		this.globalsPopup = new GlobalsPopup(this, this.textArea, this.dictPopup, this.popup);
		this.initPopup = new InitPopup(this, this.textArea, this.dictPopup, this.popup);
		this.closePopup = new ClosePopup(this, this.textArea, this.dictPopup, this.popup);
		
		createPopupMenu ();
	}
		
	public String getDictPopup(String key)
	{
		// Hashtable returns null for a missing key and throws on a null key.
		return this.dictPopup.get(key);
	}
	
	// custom popup menu
	void createPopupMenu ()
	{
		JMenu menu;
				
		menu= new JMenu("Edit");
		int n = this.popup.getComponentCount();
		// n is read once before the loop because each move shrinks the popup.
		for (int i = 0; i < n; i++)
		{
			// Index 0 each time: adding a Swing component to the submenu removes it from the
			// popup, so the next item slides to the front.
			Component c = this.popup.getComponent(0);
		    // Add each component to the menu
		    menu.add(c);
		}
		menu.addSeparator();
		JMenuItem searchAndRaplace= new JMenuItem("Search and replace");
		searchAndRaplace.addActionListener(  event -> {
            FindAndReplace workspace= new FindAndReplace(this.textArea);
       });
		menu.add(searchAndRaplace);
		
		// Clears the popup so the type-specific items come first and "Edit" comes last.
		this.popup.removeAll();		
		switch (objectType)
		{
		case LIST:
			this.listPopup.addListMenu();
			break;
		case PAGE:
			this.pagePopup.addPageMenu();		
			break;
		case CODE:			
			this.codePopup.addCodeMenu();
			break;
		case HTML:
			this.htmlPopup.addPageHtmlMenu();
			break;
		case INTERNAL_GLOBAL:
			this.globalsPopup.addGlobalsMenu();
			break;
		case INTERNAL_INIT:
			this.initPopup.addInitMenu();
			break;
		case INTERNAL_CLOSE:
			this.closePopup.addCloseMenu();
			break;
		default:
			// Any object type without a helper here fails at construction.
			throw new AssertionError("CustomPopup, createPopupMenu: " + objectType);
		}
		
		this.popup.addSeparator();
		this.popup.add(menu);	
			
		return;
	}
	
	void addCompileMenu()
	{
		JMenu menu;
		JMenuItem menuItem;
		
		// Returns before adding anything when no editor is attached.
		if (this.edMain==null) return;

		menu= new JMenu("Run");
		
		menuItem= new JMenuItem("Run");
		menuItem.addActionListener(  event -> {
			try
			{
				this.edMain.run();
			}
			catch(Exception e){;}
		});
		menu.add(menuItem);
		
		menuItem= new JMenuItem("RunFrom");
		menuItem.addActionListener(  event -> {
			try
			{
				this.edMain.runFrom();
			}
			catch(Exception e){;}
		});
		menu.add(menuItem);
		
		menuItem= new JMenuItem("Compile");
		menuItem.addActionListener(  event -> {
			try
			{
				this.edMain.compile(false);
			}
			catch(Exception e){;}
		});
		menu.add(menuItem);
			
		this.popup.add(menu);
		// The separator follows the submenu, keeping it apart from the items the helper adds next.
		this.popup.addSeparator();
	}
		
	JMenu addLibLookupMenu()
	{
		JMenu menu;
		JMenuItem menuItem;
		
		menu= new JMenu("Library lookup");
		menuItem= new JMenuItem("List");
		menuItem.addActionListener(  event -> {
            // Inserts the text at the caret rather than replacing a selection.
            this.textArea.insert(APILookup.listAPIStr, this.textArea.getCaretPosition());
        });
		menu.add(menuItem);

		menuItem= new JMenuItem("Table");
		menuItem.addActionListener(  event -> {
            this.textArea.insert(APILookup.tableAPIStr, this.textArea.getCaretPosition());
        });
		menu.add(menuItem);
		
		menuItem= new JMenuItem("Tools");
		menuItem.addActionListener(  event -> {
            this.textArea.insert(APILookup.toolsAPIStr, this.textArea.getCaretPosition());
        });
		menu.add(menuItem);
		
		// Returned rather than added, so the caller chooses where it goes.
		return menu;
	}
	
	String createInstanceName (String str, BaseControl.ControlType type)
	{
		String instanceName;
		
		instanceName= Variables.createName(type);
		
		// String.replace changes every "<>", so all of them get the same new name, e.g.
		// "<>.show(); <>.hide();" uses one name twice.
		str= str.replace("<>", instanceName);
		
		return str;
	}
	
	String createInstanceName (String str, BaseControl.ControlType type, int nInstances)
	{
		String instanceName;
		
		// Each numbered placeholder gets its own name: with nInstances 2, "<1>" and "<2>" are
		// filled separately, a "<3>" is left as it is, and 0 returns the string unchanged.
		for (int i = 0; i < nInstances; i++) 
		{
			instanceName= Variables.createName(type);
			str= str.replace("<"+String.valueOf(i+1)+">", instanceName);
		}
		
		return str;
	}	
}
