/*
 * Shows a modal dialog that collects a tab-delimited header file, a TAB or CSV choice, an
 * empty-row flag, a source folder and a destination folder. On Submit it reads the header lines
 * once, checks the inputs, and passes each entry of the source folder to reColumn with the same
 * header lines. For each file, reColumn loads it as a Table and keeps only the header rows whose
 * Use value is 1. It then reshapes the columns by those rows' Old, New, #Status and Full values,
 * optionally drops empty rows, and saves the result under the same file name in the destination
 * folder.
 */
package ed.edmain.tools.analyze;

import ed.edmain.EDTools;
import ed.edmain.ProjData;
import ed.edmain.tools.JTools;

import cyvavo.engine.utils.Table;
import cyvavo.engine.utils.Table.Delimiter;
import cyvavo.engine.utils.Table.RelativePath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SetResultColumns extends JDialog 
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starting text for the three path inputs; it is read only when the inputs are built, so after
	 * that the paths live only in the text fields.
	 */
	String headerText = "";
	String sourceText = "";
	String destText = "";
	String delimiter = ",";
	
	JTextField headerPathText;					// input path for output header  text file (tab delimited)
	JTextField srcPathText;						// path where the result files to process are read from
	JTextField destPathText;					// path where the re-columned files are saved
	JTextField textDelimiter;
	
	ButtonGroup rbGroupDelimiter;
	JCheckBox checkBoxRemoveEmptyRows;
	
	// ---------------------------------------------------------------------
	// constructor
	// ---------------------------------------------------------------------
	
	public SetResultColumns(JFrame parent)
	{ 
		// Places the dialog at an offset from the parent's position, so the parent must not be
		// null.
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);	
		setModal(true);
		setResizable(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Select result columns by file");
		
		setPreferredSize(new Dimension(300, 600)); 							// w / h
		// Any failure while loading the window icon is swallowed, so a missing resource only
		// leaves the default icon.
		try { 
			URL url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
			} catch (Exception e) { }	
		
		JPanel panelWest = new JPanel();
		panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
		this.add(panelWest, BorderLayout.WEST); 
		
		JPanel panelEast = new JPanel();
		panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
		this.add(panelEast, BorderLayout.EAST);
		
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(300, 300)); 
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalStrut(10));
		
		
		// SetResultColums
		
			headerPathText = JTools.createTextInput(panel, "Header file (tab delimited)", headerText, 0, 10);	
			JButton headerButton = new JButton("Header file");
			panel.add(headerButton);
			headerButton.addActionListener(new ActionListener()
			{				
				public void actionPerformed(ActionEvent evt) 
				{
					try 
						{
						JFileChooser fc = new JFileChooser();
						fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
						fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
						// The filter limits the chooser to .txt files, but the path field can
						// still be edited by hand to any file.
						fc.setFileFilter(new FileNameExtensionFilter(".txt","txt"));
						int result = fc.showOpenDialog(parent);
									
						if (result == JFileChooser.APPROVE_OPTION)
							headerPathText.setText(fc.getSelectedFile().toString());										
						}
					catch(Exception ex)
						{JOptionPane.showMessageDialog(null,"SetResultColumns\nCan't read file.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);}	
					}
				});
			
			panel.add(Box.createVerticalStrut(30));
			JTools.createLabel(panel, "Delimiter", 0);	
			// Button order matters: Submit treats selection index 0 as TAB and any other index as
			// CSV.
			rbGroupDelimiter = JTools.createRadioButton(panel, null, new String[] {"TAB", "CSV"}, 30);	
			// Empty-row removal is on by default and is read again on each Submit.
			checkBoxRemoveEmptyRows = JTools.createCheckBox(panel, "Remove empty rows", true, 10);
			srcPathText = JTools.createTextInput(panel, "Source folder", sourceText, 0, 10);			
			JButton srcButton = new JButton("Source folder");
			panel.add(srcButton);
			srcButton.addActionListener(new ActionListener()
			{				
				public void actionPerformed(ActionEvent evt) 
				{
					try 
						{
						JFileChooser fc = new JFileChooser();
						fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
						int result = fc.showOpenDialog(parent);
									
						if (result == JFileChooser.APPROVE_OPTION)
							srcPathText.setText(fc.getSelectedFile().toString());										
						}
					catch(Exception ex)
						{JOptionPane.showMessageDialog(null,"SetResultColumns\nCan't read file.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);}	
					}
				});
			panel.add(Box.createVerticalStrut(50));
			destPathText = JTools.createTextInput(panel, "Destination folder", destText, 0, 10);	
			JButton destButton = new JButton("Destination folder");
			panel.add(destButton);
			destButton.addActionListener(new ActionListener()
			{				
				public void actionPerformed(ActionEvent evt) 
				{
					try 
						{
						JFileChooser fc = new JFileChooser();
						fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
						int result = fc.showOpenDialog(parent);
									
						if (result == JFileChooser.APPROVE_OPTION)
							destPathText.setText(fc.getSelectedFile().toString());										
						}
					catch(Exception ex)
						{JOptionPane.showMessageDialog(null,"SetResultColumns\nCan't read file.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);}	
					}
				});
			panel.add(Box.createVerticalStrut(10));					
	
		this.add(panel,BorderLayout.CENTER);
				
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		JButton submitButton = new JButton("Submit");
		buttons.add(submitButton);
		submitButton.addActionListener(new ActionListener() 
		{	
			public void actionPerformed(ActionEvent evt) 
			{
			try
				{		
				String headerPath = headerPathText.getText();
				String srcPath 	  = srcPathText.getText();
				String destPath   = destPathText.getText();
				
				if (headerPath.length() == 0) 		throw new Exception("Header path not defined.");
				if (srcPath.length() == 0)			throw new Exception("Source path not defined.");
				if (destPath.length() == 0) 		throw new Exception("Destination path not defined.");
				// The header file is read in full before the same-folder check, so a missing or
				// unreadable header is reported first. The same list of lines is then handed to
				// every file.
				ArrayList<String> outputAr = new ArrayList<String>(Files.readAllLines(Paths.get(headerPath), StandardCharsets.UTF_8));
				// Without this check each saved file would overwrite its own source, because
				// output keeps the input file name. The comparison is on the raw strings, so two
				// spellings of one folder are not caught.
				if (srcPath.equals(destPath))		throw new Exception("Source and destination are the same. This is not allowed.");
				Delimiter delimiter = JTools.getSelectedButton(rbGroupDelimiter) == 0 ? Delimiter.TAB : Delimiter.CSV;
				File srcPathFile = new File(srcPath);
				// listFiles returns null when the path is not a readable directory; the loop then
				// throws and the error dialog shows. Subfolders are listed too and handed to
				// reColumn like files.
				File [] srcFiles = srcPathFile.listFiles();
				// The first file that fails stops the loop, and files already written stay in the
				// destination.
				for (int i=0 ; i<srcFiles.length; i++)					
					reColumn(srcFiles[i], destPath, outputAr, delimiter, checkBoxRemoveEmptyRows.isSelected());
				}					
			catch(Exception ex)
				{JOptionPane.showMessageDialog(null,"SetResultColumns.submit:\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);}	
			}
		});
		
		JButton bClose = new JButton("Cancel");
		buttons.add(bClose);
		bClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{setVisible(false);dispose();}
		});
		
		this.add(buttons,BorderLayout.SOUTH);
		
		
		// ---------------------------------------------------------------------
		// pack and show
		// ---------------------------------------------------------------------
		
		pack();
		// Because the dialog is modal, this call blocks the constructor until the dialog is
		// closed.
		setVisible(true);
	}
	
	// ---------------------------------------------------------------------
	// SetResultColumn.reColumn(file,outputAr)
	//
	// Connect the columns from (merged) result table with a given tab delimited header file containing one column named "New". This column
	// will be used as header for the result file. 
	// ---------------------------------------------------------------------

	void reColumn(File file, String destPath, ArrayList<String> outputAr, Delimiter delimiter, boolean removeEmptyRows) throws Exception
		{
		// Kept outside the try block so the rethrown message can name the file. It stays empty if
		// loading fails before the name is set.
		String fileName = "";
		try 
			{
			// read in current result file and the header file containing all the wanted entries
			Table tableAll = new Table("all",delimiter,RelativePath.CUSTOM);
			tableAll.load(file.getPath());
			fileName = file.getName();
			Table tableWanted = new Table("wanted",Delimiter.TAB);
			// The header lines are parsed as TAB-delimited whatever delimiter the result files
			// use.
			tableWanted.load(outputAr);
			// Only header rows whose Use column matches "=1" drive the reshaping; rows with any
			// other Use value are ignored.
			tableWanted = tableWanted.getRowsWhere("Use","=1");
			// reduce the columns in tableAll to the selection
			tableAll.keepColumns(tableWanted.getColumn("Old"));
			// #Status is appended after the reduction, so it is not removed along with the
			// unselected columns.
			tableAll.appendColumn("#Status");
			List<String> fullyPopulated = new ArrayList<>();
			// now rename these columns according to the new name
			for (int i=0;i<tableWanted.size();i++)
				{
				String newCol		= tableWanted.getItem(i,"New");				
				String oldCol 		= tableWanted.getItem(i,"Old");				
				// A non-empty #Status value in the header row is passed to populateColumnBasedOn
				// for that Old column.
				String statusValue 	= tableWanted.getItem(i,"#Status");				
				try 
					{
					// populate column with status value
					if (statusValue.length() > 0)
						tableAll.populateColumnBasedOn(oldCol, "#Status",statusValue);						
					// merge columns old and new col under new col name
					if (!newCol.equals(oldCol))
						tableAll.mergeColumns(newCol, oldCol);																
					// extend content across all rows
					if (tableWanted.getItem(i,"Full").equals("1")) 
						{
						tableAll.extendContentOverAllRows(newCol);
						fullyPopulated.add(newCol);
						}
					}
				catch (Exception ex) {}
				}	
			// Only the column names gathered from Full rows are passed here, so an empty list is
			// passed when no row has Full "1".
			if (removeEmptyRows)
				tableAll.removeEmptyRows(fullyPopulated);
			// The output keeps the input's file name inside the destination folder, replacing any
			// file of that name already there.
			tableAll.save(destPath + "/" + fileName);
			}
		catch (Exception ex)					
			{throw new Exception("setResultColumn.reColumn:\nFile: " + fileName + "\nPlease take care to set the right delimiter\n\n"  + ex.getMessage());}	
		}
	
	}
