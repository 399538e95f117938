/*
 * Holds the three debug lists for errors, warnings and output, each in a scroll pane on its panel.
 * The append and clear methods work directly when called on the Swing event thread and otherwise
 * hand the work to it: appends are queued, while clears wait until they are done. Clicking an
 * entry shaped 'N: message' reads entry N - 1 in the CodeBuilder given to setDebugLineInfo; if
 * that line is not 'Internal', its tab is selected and the line highlighted.
 */
package ed.edmain.compile;

import ed.edprog.EDProg;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class Debug
{
	public enum DebugType { ERROR, WARNING, OUTPUT }	
	
	JList<String> listErrors = new JList<String>(new DefaultListModel<String>()); 
	JList<String> listWarnings = new JList<String>(new DefaultListModel<String>()); 
	JList<String> listOutput= new JList<String>(new DefaultListModel<String>());
	
	/**
	 * Set after a failed compile; until then a click on a numbered entry fails and the catch shows
	 * a dialog.
	 */
	CodeBuilder codeBuilder;	
	EDProg edProg;
	
	public Debug(EDProg edProg, JPanel debugErrors, JPanel debugWarnings, JPanel debugOutput)
	{
		this.edProg = edProg;
		
		addList(debugErrors, listErrors);
		
		addList(debugWarnings, listWarnings);
		
		addList(debugOutput, listOutput);					
	}
	
	/**
	 * Returns a snapshot of the error entries, so later appends do not change the returned list.
	 */
	public ArrayList<String> getErrors()
	{
		ArrayList<String> list = new ArrayList<String>(listErrors.getModel().getSize());
		
		for (int i = 0; i < listErrors.getModel().getSize(); i++)
			list.add(listErrors.getModel().getElementAt(i));
		
		return list;
	}
		
	/**
	 * Clears errors, then warnings, then output; an exception at any step skips the rest and is
	 * ignored.
	 */
	public void clear()
	{		
		try
		{
			this.clearErrors();
			this.clearWarnings();
			this.clearOutput();
		}
		catch (Exception ex) { }
	}	
	
	public void setDebugLineInfo(CodeBuilder codeBuilder) { this.codeBuilder = codeBuilder; }
		
	// Show a JList.
	// When a user clicks an item, we can jump to that code line.
	void addList(JPanel panel, JList<String> list)
	{
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(-1);		
		
		list.addMouseListener(new MouseAdapter()
		{
	      @Override
	      public void mouseClicked(MouseEvent event)
	      {
	      	try
	      	{
	      		if (list.getSelectedIndex() == -1) return;
	      		
	      		String s = list.getSelectedValue();
	      		
	      		// For '12: cannot find symbol', index is 2 and num is 12, so lookup entry 11 is
	      		// used, since compiler lines start at 1.
	      		int index = s.indexOf(":");
	      		
	      		if (index != -1)
	      		{
	      			// A prefix that is not a number throws NumberFormatException, which the catch
	      			// shows in a dialog.
	      			int num = Integer.valueOf(s.substring(0, index));
	      			
	      			Lookup lookup = codeBuilder.lookup.get(num - 1);
	      			
	      			// Generated lines have no editor tab, so there is nothing to jump to.
	      			if (lookup.tabName != "Internal")
	      			{
	      				edProg.tabs.setSelectedTab(lookup.tabName);
	      				edProg.highlightLine(lookup.tabName, lookup.localLineNum);
	      			}
      			}
	      	}
	      	catch (Exception ex) 
	      	{ 
	      		JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);
	      	}     
	      }
	    }); 
		
		JScrollPane scrollPane = new JScrollPane(list);
		
		panel.add(scrollPane, BorderLayout.CENTER);
	}	
	
	public void appendError(String error)
	{
		// Off the event thread the same call is queued with invokeLater, so lines from the process
		// reader threads arrive in order on the event thread.
		if (SwingUtilities.isEventDispatchThread())
			((DefaultListModel<String>)listErrors.getModel()).addElement(error);
		else SwingUtilities.invokeLater(new Runnable() { public void run() { appendError(error); } });
	}
	
	public void appendWarning(String warning)
	{
		if (SwingUtilities.isEventDispatchThread())
			((DefaultListModel<String>)listWarnings.getModel()).addElement(warning);
		else SwingUtilities.invokeLater(new Runnable() { public void run() { appendWarning(warning); } });
	}
	
	public void appendOutput(String output)
	{
		if (SwingUtilities.isEventDispatchThread())
			((DefaultListModel<String>)listOutput.getModel()).addElement(output);	
		else SwingUtilities.invokeLater(new Runnable() {	public void run() {	appendOutput(output); }	});
	}
	
	public void clearErrors() throws InvocationTargetException, InterruptedException
	{
		if (SwingUtilities.isEventDispatchThread())
			((DefaultListModel<String>)listErrors.getModel()).clear();
		else
		{
			// invokeAndWait blocks the caller until the list is empty, so anything appended
			// afterwards lands after the clear.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{				
					// Inside the runnable the call is already on the event thread, so it takes the
					// direct branch.
					try { clearErrors(); } catch (InvocationTargetException | InterruptedException e) { }
				}
			});
		}
	}
	
	public void clearWarnings() throws InvocationTargetException, InterruptedException
	{
		if (SwingUtilities.isEventDispatchThread())
			((DefaultListModel<String>)listWarnings.getModel()).clear();
		else
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{				
					try { clearWarnings(); } catch (InvocationTargetException | InterruptedException e) { }
				}
			});
		}		
	}
	
	public void clearOutput() throws InvocationTargetException, InterruptedException
	{
		if (SwingUtilities.isEventDispatchThread())
			((DefaultListModel<String>)listOutput.getModel()).clear();		
		else
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{				
					try { clearOutput(); } catch (InvocationTargetException | InterruptedException e) { }
				}
			});
		}
	}	
}
