/*
 * Copies stimulus files named in a tab-separated list from a source folder to a destination
 * folder. The dialog collects four inputs: the source, destination and list paths, each typed or
 * picked with a file chooser, and comma-separated path patterns whose bracketed names refer to
 * columns in the list's header row. Execute validates the inputs and calls copyFiles. For each
 * data row and each pattern, copyFiles asks substitute to replace the bracketed name with that
 * row's field, then copies the resulting file or records it as missing. Each failure is thrown
 * upward with a prefix and shown in a single error box.
 */
package ed.edmain.tools;

import ed.edmain.EDTools;
import ed.edmain.ProjData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class CopyAllNeededStimFromList extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Initial texts for the input fields, read only when the fields are built; listText also seeds
	 * the columns field.
	 */
	String 			srcText	 		= "";
	String			destText   		= "";
	String			listText      = "";
	
	JTextField		srcPathText;
	JTextField		destPathText;
	JTextField    listPathText;
	JTextField	  columnsText;

	// ---------------------------------------------------------------------------------
	public CopyAllNeededStimFromList(JFrame parent)
	{
		// set dialog
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);
		setModal(true);
		setResizable(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Copy all needed stimuli from list");
		setPreferredSize(new Dimension(600, 600));

		try
		{
			URL				url		= ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon		icon	= new ImageIcon(url);
			setIconImage(icon.getImage());
		}
		catch (Exception e)
		{}

		// gaps
		JPanel panelWest = new JPanel();
		panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
		add(panelWest, BorderLayout.WEST);

		JPanel panelEast = new JPanel();
		panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
		add(panelEast, BorderLayout.EAST);

		// main panel
 		JPanel panel = new JPanel();	
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalStrut(10));
		
		srcPathText = JTools.createTextInput(panel, "Source folder (select stimuli folder)", srcText, 0, 10);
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
						// Each chooser starts in the project's initial path and updates its text
						// field only on approval, so cancelling leaves any typed path unchanged.
						fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
						int result = fc.showOpenDialog(parent);
						
						if (result == JFileChooser.APPROVE_OPTION)
						{ 
							srcPathText.setText(fc.getSelectedFile().toString());
						}
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(null, "CopyAllNeededStimFromList\nCan't read source folder.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
					}
					}
				});
		
		panel.add(Box.createVerticalStrut(30));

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
							{ 
								destPathText.setText(fc.getSelectedFile().toString());
							}
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(null, "CopyAllNeededStimFromList\nCan't read destination folder.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
						}
					}
				});
		
		panel.add(Box.createVerticalStrut(30));

		listPathText = JTools.createTextInput(panel, "List with needed stimuli", listText, 0, 10);
		JButton listButton = new JButton("List needed stimuli");
		panel.add(listButton);
		listButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						try
						{
							JFileChooser fc = new JFileChooser();
							fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
							fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
							int result = fc.showOpenDialog(parent);
							
							if (result == JFileChooser.APPROVE_OPTION)
							{ 
								listPathText.setText(fc.getSelectedFile().toString());
							}
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(null, "CopyAllNeededStimFromList\nCan't read list.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
						}
					}
				});

		panel.add(Box.createVerticalStrut(30));

		columnsText = JTools.createTextInput(panel, "Needed columns with stimuli (comma separated, e.g.: sounds/[Sounds].wav, pics/[Pic1].png)", listText, 0, 10);
		
		panel.add(Box.createVerticalStrut(10));
				
		add(panel, BorderLayout.CENTER);
			
		// buttons
 	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		// run
		JButton submitButton = new JButton("Execute");
		buttons.add(submitButton);
		submitButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent evt)
		    {
		    	try
					{
						String srcPath		 = srcPathText.getText();
						String destPath		 = destPathText.getText();
				  	String listPath    = listPathText.getText();
				  	String colsPath    = columnsText.getText();
				  	
						// The checks run in this order and stop at the first failure, whose
						// message is shown by the catch below.
						if (srcPath.length() == 0)
						{
							throw new Exception("Source path not defined.");
						}

						if (destPath.length() == 0)
						{
							throw new Exception("Destination path not defined");
						}
						
						if (destPath.length() != 0 && srcPath.equals(destPath))
						{
						  throw new Exception("Source and destination are the same.");
						}
						
						if (listPath.length() == 0)
						{
							throw new Exception("Needed stimuli list not defined.");
						}

						if (colsPath.length() == 0)
						{
							throw new Exception("Needed columns not defined.");
						}
						
						// The dialog stays open after a successful copy and shows no success
						// message, so Execute can be run again with other inputs.
						copyFiles(srcPath, destPath, listPath, colsPath);
					}
		    	catch (Exception ex)
					{
							JOptionPane.showMessageDialog(null, "CopyAllNeededStimFromList:\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
					}
		    }
		});
		
		// close button
		JButton bClose = new JButton("Cancel");
		buttons.add(bClose);
		bClose.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent evt)
		    {
		        setVisible(false);
		        dispose();
		    }
		});

		add(buttons, BorderLayout.SOUTH);
	
		pack();
		setVisible(true);
  }

	// ---------------------------------------------------------------------------------
	void copyFiles(String srcPath, String destPath, String list, String colList) throws Exception
	{
		ArrayList<String> notFound 		= new ArrayList<String>();
	  // Splitting "sounds/[Sounds].wav, pics/[Pic1].png" gives two patterns; trim below removes
	  // the leading space of the second.
	  String[]			    colAr				= colList.split(",");
		
		try
		{
			ArrayList<String> lines 			= new ArrayList<String>(Files.readAllLines(Paths.get(list), StandardCharsets.UTF_8));
			List<String> 			header 			= Arrays.asList(lines.get(0).split("\t"));

			// Starts at 1 to skip the header; each row is matched against every pattern, so one
			// row can yield several files.
			for (int i = 1; i < lines.size(); i++) 
			{
				for (int j = 0; j < colAr.length; j++)
				{
					String[] items = lines.get(i).split("\t");
					// column patterns may be separated by ", " as in the input hint
					String path = substitute(header, colAr[j].trim(), items); 
			
					// A missing source file does not stop the loop; it is collected so that all
					// gaps are reported together at the end.
					if (!Files.exists(Paths.get(srcPath + "/" + path)))
					{
						notFound.add(path);
					}
					else
					{
						// Only the file name of the pattern result is kept. With header
						// "Trial\tSounds" and row "1\tbeep", "sounds/[Sounds].wav" copies
						// src/sounds/beep.wav to dest/beep.wav, and rows naming the same file
						// overwrite one another through REPLACE_EXISTING.
						Files.copy
						(Paths.get(srcPath + "/" + path), 
						Paths.get(destPath + "/" + Paths.get(path).getFileName()),
						StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			
			// Once all existing files have been copied, the missing names are written one per line
			// to CopyErrors.txt in the destination folder, replacing any earlier log, and the
			// exception then reports the failure.
			if (notFound.size() > 0)
			{
				// error
				FileWriter writer = new FileWriter(destPath + "/" + "CopyErrors.txt");
				for (String s : notFound)
				{
					writer.write(s + System.lineSeparator());
				}
				writer.close();

				throw new Exception("Error ---> files not found!\n" + "Please look at log file for information (<dest folder>/copyErrors.txt)");
			}
		}
		catch (Exception ex)
		{
			// Wraps every failure, including the not-found exception above, with a "copyFiles: "
			// prefix; files copied before the exception stay in place.
			throw new Exception("copyFiles: " + ex.getMessage());
		}
  }
  
  // ---------------------------------------------------------------------------------
  String substitute(List<String> header, String item, String[] cols) throws Exception
  {
  	try
  	{
  		// The lazy group captures only the first bracketed name, e.g. "Sounds" from
  		// "sounds/[Sounds].wav"; a pattern without brackets is rejected below.
  		Matcher m = Pattern.compile("\\[(.+?)\\]").matcher(item);
  		
  		if (!m.find())
  		{
  			throw new Exception("Can't retrieve search column: " + item);
  		}
  		
  		// A name absent from the header gives index -1, and a row with too few fields gives an
  		// index past the end; either way cols[index] throws and the catch wraps it.
  		int index = header.indexOf(m.group(1));
  		// Every bracketed token is replaced by the same field, the one for the first name, so
  		// "[A]/[B].png" becomes "x/x.png" when column A holds x.
  		return item.replaceAll("\\[.+?\\]", cols[index]);
  	}
  	catch (Exception ex)
		{
  		throw new Exception("substitute:\n" + ex.getMessage());
		}
  }
}
