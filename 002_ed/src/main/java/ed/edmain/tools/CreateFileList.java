/*
 * Shows a modal dialog that writes a tab-separated list of one folder's files to a text file. The
 * constructor lays out the panels and connects two buttons. The source button runs this sequence:
 * choose a folder, build the list with createList, choose an output file, confirm any overwrite,
 * then write. createList reads the project's initial path and name from ProjData to fill the
 * relative-path column. Because the dialog is modal, the final setVisible call blocks the
 * constructor until the dialog closes.
 */
package ed.edmain.tools;

import ed.edmain.EDTools;
import ed.edmain.ProjData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CreateFileList extends JDialog {
	private static final long serialVersionUID = 1L;

	public CreateFileList(final JFrame parent){
		// Places the dialog 100 pixels right of and 50 pixels below the parent's top-left corner,
		// so parent must not be null.
		setLocation((int)parent.getLocation().x+100, (int)parent.getLocation().y+50);
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Create file list");
        setPreferredSize(new Dimension(300, 400));

		// Any exception while loading the icon is swallowed, so a missing resource only leaves the
		// default window icon.
		try {
    		// Try to find icon
    		URL url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
            ImageIcon icon = new ImageIcon(url);
            setIconImage(icon.getImage());
    	} catch (Exception e){}
		
        JPanel panelWest = new JPanel();
        panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
        add(panelWest, BorderLayout.WEST);
        JPanel panelEast = new JPanel();
        panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
        add(panelEast, BorderLayout.EAST);
        

		JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(300, 300));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        
        // -------------------------
        // Set descriptive info
        panel.add(Box.createVerticalStrut(10));
        JLabel labelEDWeb = new JLabel("<html>Load experiment, and select folder within the<br>folder stimuli.<br>Place the result file in a different folder which contains no stimuli.</html>");
        labelEDWeb.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(labelEDWeb);
        panel.add(Box.createVerticalStrut(10));

        
        // ---------------------
        // stimulus folder/tags
        // ---------------------
        final JButton srcButton = new JButton("Source folder");
        panel.add(srcButton);
        srcButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
        		try{
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
                    int result = fc.showOpenDialog(parent);
                    // Cancelling the folder chooser returns before any listing or writing happens.
                    if(result != JFileChooser.APPROVE_OPTION){return;}
                    
                    File selFile = fc.getSelectedFile();
                    // The list is built before the save dialog opens, so a new output file is
                    // never part of it; a file that already exists in the folder is listed, even
                    // if it is then overwritten.
                    String list = createList(selFile);
                	
                    // Ask for write file
                    fc = new JFileChooser();
                    fc.setCurrentDirectory(selFile);
                    fc.setSelectedFile(new File(ProjData.getInitialPath()+"/allFiles.txt"));
                    result = fc.showSaveDialog(parent);
                    if(result != JFileChooser.APPROVE_OPTION){return;}
            	    // Any answer but OK, including closing the prompt, aborts without touching the
            	    // file.
            	    if(fc.getSelectedFile().exists()){
            	    	if(JOptionPane.showConfirmDialog(null, "File already exists, overwrite?\n", 
            	    			"Info", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION){
            	    		return;
            	    	}
            	    }
            	    
	        		// Write to file
            	    Writer writer = new BufferedWriter(
            	    		new OutputStreamWriter(new FileOutputStream(fc.getSelectedFile()), "utf-8"));
            	    // The text is encoded as UTF-8.
            	    writer.write(list);
            	    writer.close();

        		} catch(Exception ex){ 
        			// This catch covers the whole sequence, so folder-listing failures are
        			// reported with the same "Can't write file" message.
        			JOptionPane.showMessageDialog(null, "CreateFileList\nCan't write file.\n"+ EDTools.getError(ex), 
        					"Error", JOptionPane.PLAIN_MESSAGE);
        		}
        	}
        });
		add(panel, BorderLayout.CENTER);
        
        
		// -----------------------------------------
        // Close button
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton bClose = new JButton("Cancel");
        buttons.add(bClose);
        bClose.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			// Hides and then releases the dialog, which ends the blocking setVisible call in
    			// the constructor.
    			setVisible(false);
    			dispose();
            }
        });
        add(buttons, BorderLayout.SOUTH);
        pack();
		setVisible(true);
	}




    /**
     * Lists only the folder's direct entries and skips subdirectories rather than descending into
     * them. An empty folder yields an empty string with no header. If listFiles returns null,
     * reading files.length throws, and the button handler reports that exception.
     */
    String createList(File folder){
		File[] files = folder.listFiles();
		String fileList = "";
    	if(files.length > 0){
        	// Write header
			fileList += "Path\tRelPath\tName\tNameWOExt\n";

        	// Write fields
            for(int i = 0; i < files.length; i++){
            	if(!files[i].isDirectory()){
                    String fileName = files[i].getName();
                    String fileNameWOext = EDTools.getFileNameWithoutExtension(fileName);
            		String path = files[i].toString();
            		String relative = "";
            		
            		// Fills the relative column only when "stimuli" appears anywhere in the full
            		// path and a project name is set. Example: with initial path /p, the file
            		// /p/stimuli/img/a.png gives img/a.png. A file outside /p/stimuli is left
            		// unchanged by relativize, so its absolute URI path is used.
            		if(path.contains("stimuli") && (ProjData.getProjectName().length() > 0)){
            			relative = new File(ProjData.getInitialPath()+"/stimuli")
            					.toURI().relativize(files[i].toURI()).getPath();
            		}

            		// Writes one row per file, with four columns in the same order as the header.
            		fileList += path+"\t"+relative+"\t"+fileName+"\t"+fileNameWOext+"\n";
                }
            }
        }
    	return fileList;
    }
}
