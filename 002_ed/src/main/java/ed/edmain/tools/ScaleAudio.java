/*
 * Shows a modal dialog where the user picks a source folder, a destination folder and one of two
 * radio options, then converts audio files on Execute. Execute passes every entry of the source
 * folder to scale, which loads it as a Wav, scales it by 0.99, makes it stereo if the second
 * option is chosen, and writes it to the destination folder under its own name. The chosen option
 * is read from the shared actions group only when each file is processed. The first failing file
 * stops the loop, and one error dialog reports it.
 */
package ed.edmain.tools;

import ed.edmain.EDTools;
import ed.edmain.ProjData;

import cyvavo.engine.utils.wavReader.Wav;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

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

public class ScaleAudio extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Initial contents of the two path fields. Execute reads the text fields, not these strings,
	 * so they are never updated.
	 */
	String srcText = "";
	String destText = "";
	
	ButtonGroup actions;
	JTextField srcPathText;
	JTextField destPathText;
	
	public ScaleAudio(JFrame parent) {
		super();
		
		// Opens 100 pixels right of and 50 below the parent's position, so parent must not be
		// null.
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);
		this.setModal(true);
		this.setResizable(true);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
		this.setTitle("Scale audio");
		this.setPreferredSize(new Dimension(600,600));
    	try {
			// If the icon cannot be loaded, the exception is swallowed and the dialog keeps the
			// default icon.
			URL url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
		} catch (Exception e1) {
		}

		
		
		JPanel panelWest = new JPanel();
	    panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
	    this.add(panelWest, BorderLayout.WEST);
		
		JPanel panelEast = new JPanel();
	    panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
	    this.add(panelEast, BorderLayout.EAST);
		
		//Panel with vertical BoxLayout manager.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	    panel.add(Box.createVerticalStrut(10));
	    
		//content
		srcPathText = JTools.createTextInput(panel, "Source folder", srcText, 0, 10);
    	JButton srcButton = new JButton("Source folder");
    	panel.add(srcButton);
    	srcButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					// Both folder choosers start at ProjData.getInitialPath(). Cancelling leaves
					// the text field unchanged.
					fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
					int result = fc.showOpenDialog(parent);
					if (result == JFileChooser.APPROVE_OPTION) {
						srcPathText.setText(fc.getSelectedFile().toString());
					}						
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "ScaleAudio\nCan't read source folder.\n" +
							EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);	
				}
			}	
	    });

    	
	    panel.add(Box.createVerticalStrut(30));
	    
		destPathText = JTools.createTextInput(panel, "Destination folder", destText, 0, 10);
    	JButton destButton = new JButton("Destination folder");
    	panel.add(destButton);
    	destButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
					int result = fc.showOpenDialog(parent);
					if (result == JFileChooser.APPROVE_OPTION) {
						destPathText.setText(fc.getSelectedFile().toString());
					}						
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "ScaleAudio\nCan't read destination folder.\n" +
							EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);	
				}
			}	
	    });
	    
	    panel.add(Box.createVerticalStrut(30));

		ActionListener rbAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		};
		// The radio listener does nothing, so the selection has no effect until Execute, when
		// scale reads it from actions for each file.
		actions = JTools.createRadioButton(panel, rbAction, new String[]{"Scale to maximum", "Scale to maximum and make stereo"}, 30);
				
		panel.add(Box.createVerticalStrut(10));
	    
	    this.add(panel, BorderLayout.CENTER);
		
	    //the bottom panel
	    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		//Submit button
	    JButton submitButton = new JButton("Execute");
	    buttons.add(submitButton);	    
	    submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					String srcPath = srcPathText.getText();
					String destPath = destPathText.getText();

					
					// Both paths must be non-empty before the equality check, so even the same
					// folder typed twice is first checked for emptiness.
					if (srcPath.length() == 0)
						throw new Exception("Source path not defined.");
					if (destPath.length() == 0)
						throw new Exception("Destination path not defined.");

					if (destPath.length() != 0 && srcPath.equals(destPath))
						throw new Exception("Source and destination are the same. This is not allowed: leave destination blank for overwrite.");	
					
					// Every entry is passed to scale, including subfolders and non-audio files. If
					// srcPath is not a directory, listFiles returns null, the loop throws, and the
					// error dialog is shown. Files written before a failure stay in place.
					File[] srcFiles = new File(srcPath).listFiles();
					for (int i = 0; i < srcFiles.length; i++) {
						scale(srcFiles[i], destPath);
					}
					
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "AnalyzeSelfPaced\nCan't write file.\n" +
							EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);	
				}
				
			}	
	    });
	    
	    JButton bClose = new JButton("Cancel");
	    buttons.add(bClose);
	    bClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();   
			}
		});
    
	    this.add(buttons, BorderLayout.SOUTH);
		
		// The dialog is modal, so setVisible blocks and the constructor returns only after the
		// dialog is closed.
		this.pack();
		this.setVisible(true);

	}



	/**
	 * Writes to destPath + "/" + the original name, so "a.wav" with destination "/out" becomes
	 * "/out/a.wav".
	 */
	void scale(File file, String destPath) throws Exception {
		try {		
			String fileName = file.getName();
			if (fileName.length() == 0)
				throw new Exception("Empty source");
			// A name without a dot gives index -1, and substring then throws. That exception is
			// rewrapped below like any other failure.
			int index = fileName.lastIndexOf(".");
			fileName = fileName.substring(0, index);
			Wav wav = new Wav(file.getPath());
			
			// If the selected index matches neither case, the file is read but nothing is written.
			switch (JTools.getSelectedButton(actions)) {
				case 0:
					wav.scale(0.99);
					wav.write(destPath + "/" + file.getName());
				break;
				case 1:
					wav.scale(0.99);
					wav.makeStereo();
					wav.write(destPath + "/" + file.getName());
				break;
			}

		}	
		catch(Exception ex) {
			// Only the message is kept, prefixed with "ScaleAudio: ", so the stack trace of the
			// cause is lost.
			throw new Exception("ScaleAudio: " + ex.getMessage());
		}
	}	
	
}
