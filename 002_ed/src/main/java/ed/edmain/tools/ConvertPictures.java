/*
 * A modal Swing dialog that turns each image file in a source folder into a JPG or BMP file in a
 * destination folder, painted onto a solid background colour. The constructor builds the form and
 * then shows the dialog itself, so it does not return until the dialog is closed. The Execute
 * handler checks both paths, lists the source folder and passes each entry to replace. replace
 * reads the image, draws it onto an opaque RGB canvas and writes it under the same base name. The
 * format comes from the radio group and the colour from the text field.
 */
package ed.edmain.tools;

import ed.edmain.EDTools;
import ed.edmain.ProjData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ConvertPictures extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starting text for the two path fields; both are empty, so the fields open blank.
	 */
	String 			srcText	 		= "";
	String			destText   		= "";

	/**
	 * Read again by replace for every file, so edits made between runs take effect on the next
	 * Execute.
	 */
	JTextField		backColor;
	/**
	 * Selected index 0 means JPG output and 1 means BMP, matching the label order given to
	 * createRadioButton.
	 */
	ButtonGroup		actions;

	JTextField		srcPathText;
	JTextField		destPathText;
	
	// ---------------------------------------------------------------------------------
	public ConvertPictures(JFrame parent)
	{
		// set dialog
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);
		setModal(true);
		setResizable(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Rename files in folder");
		setPreferredSize(new Dimension(600, 600));

		try
		{
			// Any exception while loading the icon is swallowed, so the dialog still opens without
			// it.
			URL				url		= ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon		icon	= new ImageIcon(url);
			setIconImage(icon.getImage());
		}
		catch (Exception e)
		{}

		// gaps
		JPanel panelWest = new JPanel();
		// The empty side panels act only as left and right margins around the form.
		panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
		add(panelWest, BorderLayout.WEST);

		JPanel panelEast = new JPanel();
		panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
		add(panelEast, BorderLayout.EAST);

		// main panel
 		JPanel panel = new JPanel();	
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalStrut(10));
		
		srcPathText = JTools.createTextInput(panel, "Source folder", srcText, 0, 10);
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
						{ 
							// The field changes only when the chooser is approved; cancelling
							// keeps the current text.
							srcPathText.setText(fc.getSelectedFile().toString());
						}
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(null, "ConvertPictures\nCan't read source folder.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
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
						JOptionPane.showMessageDialog(null, "ConvertPictures\nCan't read destination folder.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
					}
		    }
		});
		
		panel.add(Box.createVerticalStrut(30));
		
		backColor = JTools.createTextInput(panel, "Background color", "WHITE", 10, 30);
		
		// Does nothing; the selected button is read only when a file is converted.
		ActionListener rbAction = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
			}
		};
		
		actions = JTools.createRadioButton(panel, rbAction, new String[]{"PNG -> JPG",
				 																																				 	"PNG -> BMP"},
																																				30);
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
						String srcPath		= srcPathText.getText();
						String destPath		= destPathText.getText();
						
						if (srcPath.length() == 0)
						{
							throw new Exception("Source path not defined.");
						}
	
						if (destPath.length() == 0)
						{
							throw new Exception("Destination path not defined.");
						}
						
						if (destPath.length() != 0 && srcPath.equals(destPath))
						{
						  throw new Exception("Source and destination are the same. This is not allowed: leave destination blank for overwrite.");
						}

						// If the path is not a readable directory, listFiles gives null, and the
						// resulting exception is shown in the error dialog below. The first
						// failure from replace ends the loop, and files already written stay in
						// place.
						File[] srcFiles = new File(srcPath).listFiles();
						for (int i = 0; i < srcFiles.length; i++ )
						{
							replace(srcFiles[i], destPath);
						}
					}
		    	catch (Exception ex)
					{
							JOptionPane.showMessageDialog(null, "AnalyzeSelfPaced\nCan't write file.\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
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
	
		// The dialog is modal, so setVisible blocks here until Cancel or the window close disposes
		// it.
		pack();
		setVisible(true);
  }

  // ---------------------------------------------------------------------------------
 	void replace(File file, String destPath) throws Exception
  {
  	try
  	{
  		// Directories and other non-file entries are skipped without error.
  		if (!file.isFile())
  		{
  			return;
  		}

  		String fileName = file.getName();
  		if (fileName.length() == 0)
			{
				throw new Exception("Empty source");
			}

			// Keeps everything before the last dot, e.g. "map.v2.png" becomes "map.v2". A name
			// with no dot gives index -1, so substring throws and the batch stops.
			int index = fileName.lastIndexOf(".");
			fileName 	= fileName.substring(0, index);

			if (JTools.getSelectedButton(actions) <= 1 && backColor.getText().length() == 0)
			{
				throw new Exception("Background color must be set.");
			}

			// ImageIO.read returns null for formats it cannot decode, so such files are skipped
			// quietly.
			BufferedImage image		= ImageIO.read(file);
			if (image == null)
			{
				return;
			}
			// TYPE_INT_RGB has no alpha. drawImage with a background colour fills transparent
			// pixels with it, so a fully transparent pixel comes out as that colour.
			BufferedImage result	= new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			result.createGraphics().drawImage(image, 0, 0, EDTools.strToColor(backColor.getText()), null);
	  			      	
		  // Only indices 0 and 1 write a file; any other value converts nothing.
		  switch (JTools.getSelectedButton(actions))
	  	{
	  		case 0:
	  			// The output path is built with "/", and an existing file of the same name is
	  			// overwritten.
	  			ImageIO.write(result, "jpg", new File(destPath + "/" + fileName + ".jpg"));
	  			break;
	  		case 1:
	  			ImageIO.write(result, "bmp", new File(destPath + "/" + fileName + ".bmp"));
	  			break;
	  	}	  	
  	}
  	catch (Exception ex)
		{
  		// Only the message is kept; the original exception type and stack trace are dropped when
  		// it reaches the error dialog.
  		throw new Exception("renameFile: " + ex.getMessage());
		}
  }
}
