/*
 * Renames or copies every entry of a chosen folder according to one of six actions picked in a
 * modal dialog. The constructor builds the form: source and destination path fields with folder
 * choosers, a radio group whose listener switches the Find and Replace fields on or off, and
 * Execute and Cancel buttons. Execute checks the inputs, lists the source folder and calls
 * renameFile for each entry. renameFile reads the selected radio index and the field texts at the
 * moment it runs. A blank destination renames files in place; otherwise files are copied into the
 * destination, and the first failure ends the loop and is shown in a message box.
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
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class RenameFileInFolder extends JDialog {
	private static final long serialVersionUID = 1L;

	enum Action { TRIM, LEFTTRIM, RIGHTTRIM, REGEX, REPLACE }
	/**
	 * Initial texts for the two path fields and the Find and Replace fields; all start empty.
	 */
	String srcText = "";
	String destText = "";
	String findDefault = "";
	String replaceDefault = "";
	JTextField find;
	JTextField replace;
	/**
	 * JTools names each radio button by its index, 0 to 5, and renameFile switches on that index,
	 * so the order of actionsStr must match renameFile's case numbers.
	 */
	ButtonGroup actions;
	JTextField srcPathText;
	JTextField destPathText;
	
	
	/**
	 * Show dialog for renaming the files in a folder
	 * 
	 * @param parent
	 */
	public RenameFileInFolder(final JFrame parent){
		// Places the dialog 100 px right of and 50 px below the parent's corner; parent must be
		// non-null.
		setLocation((int)parent.getLocation().x+100, (int)parent.getLocation().y+50);
        // Because the dialog is modal, the setVisible(true) at the end of the constructor blocks
        // until the dialog is closed.
        setModal(true);
        setResizable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Rename files in folder");
        setPreferredSize(new Dimension(600, 600));

		// Any failure while loading the icon is swallowed, so the dialog still opens with the
		// default icon.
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
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        
        // -------------------------
        // Set general folder
        panel.add(Box.createVerticalStrut(10));
        // A width of 0 chars makes JTools let the field stretch to the panel's full width.
        srcPathText = JTools.createTextInput(panel, "Source folder", srcText, 0, 10);
        JButton srcButton = new JButton("Source folder");
        panel.add(srcButton);
        srcButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
        		try{
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
                    int result = fc.showOpenDialog(parent);
                    if(result == JFileChooser.APPROVE_OPTION){
                      	// The chosen folder only fills the text field; the user may also type a
                      	// path by hand.
                      	srcPathText.setText(fc.getSelectedFile().toString());
                    }
        		} catch(Exception ex){ 
        			JOptionPane.showMessageDialog(null, "RenameFilesInFolders\nCan't read source folder.\n"+
        					EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
        		}
        	}
        });

        panel.add(Box.createVerticalStrut(30)); // vertical spacer
        destPathText = JTools.createTextInput(panel, "Destination folder (Optional)", destText, 0, 10);
        JButton destButton = new JButton("Destination folder");
        panel.add(destButton);
        destButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
        		try{
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
                    int result = fc.showOpenDialog(parent);
                    if(result == JFileChooser.APPROVE_OPTION){
                      	destPathText.setText(fc.getSelectedFile().toString());
                    }
        		} catch(Exception ex){ 
        			JOptionPane.showMessageDialog(null, "RenameFilesInFolders\nCan't read destination folder.\n"+
        					EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
        		}
        	}
        });
	    
        panel.add(Box.createVerticalStrut(30)); // vertical spacer
		// Sets which of Find and Replace can be edited, keyed on the button label, so each case
		// text must equal its entry in actionsStr exactly.
		ActionListener rbAction = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JRadioButton button = (JRadioButton)e.getSource();
				// The replace button's label carries an explanation after "Replace"
				switch(button.getText().startsWith("Replace (") ? "Replace" : button.getText()){
					case "Replace":
						find.setEditable(true);
						replace.setEditable(true);
					break;
					case "Left trim": case "Right trim": case "Full trim":
						find.setEditable(false);
						replace.setEditable(false);
					break;
					// The extension actions take their text from Replace only.
					case "Replace extension": case "Append extension":
						find.setEditable(false);
						replace.setEditable(true);
					break;
				}
			}
		};
		String[] actionsStr = {"Replace (regular expressions allowed, e.g. Find:(.+)_Part_(.+).wav, Replace:$1P$2.wav)",
				"Left trim", "Right trim", "Full trim", "Replace extension", "Append extension"};
		// JTools selects the first button (Replace), which matches Find and Replace both starting
		// editable below.
		actions = JTools.createRadioButton(panel, rbAction, actionsStr, 30);

        // Create destination file name
		find = JTools.createTextInput(panel, "Find", findDefault, 0, 5);
		find.setEditable(true);
		replace = JTools.createTextInput(panel, "Replace", replaceDefault, 0, 30);
		replace.setEditable(true);
        
	    
        panel.add(Box.createVerticalStrut(50)); // vertical spacer

        panel.add(Box.createVerticalStrut(10));
		add(panel, BorderLayout.CENTER);
		
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        
     // -----------------------------------------
        // Execute buttons
        JButton submitButton = new JButton("Execute");
        buttons.add(submitButton);
        submitButton.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			try{
    				//check source
    				String findStr = find.getText();
    				// Find is read-only for the trim and extension actions, so an empty Find is
    				// accepted there.
    				if(find.isEditable() && findStr.length() == 0){
    					throw new Exception("Find not defined.");
    				}
    				String srcPath = srcPathText.getText();
    				String destPath = destPathText.getText();
    				if(srcPath.length() == 0){ throw new Exception("Source path not defined."); }
    				// A blank destination means rename in place; a destination equal to the source
    				// is refused as plain string equality.
    				if(destPath.length() != 0 && srcPath.equals(destPath)){ 
    					throw new Exception("Source and destination are the same. This is not allowed: leave destination blank for "
    							+ "overwrite."); 
    				}
    				
    				// check each file
    				File[] srcFiles = new File(srcPath).listFiles();
    				for(int i = 0; i < srcFiles.length; i++){
    					// A failing entry aborts the rest of the loop, while the entries already
    					// handled stay renamed or copied.
    					renameFile(srcFiles[i], destPath);
    				}
    				
				} catch(Exception ex){ JOptionPane.showMessageDialog(null, "RenameFileInFolder:\n"+EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE); }
    		}
        });

        // -----------------------------------------
        // Cancel buttons
        JButton bClose = new JButton("Cancel");
        buttons.add(bClose);
        bClose.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			// Closing the dialog also releases the constructor's blocking setVisible call.
    			setVisible(false);
    			dispose();
            }
        });
        
        
        add(buttons, BorderLayout.SOUTH);
        // Sizes the dialog from its preferred 600 by 600 before it is shown.
        pack();
		setVisible(true);

	}
	
	/**
	 * Rename given file, with given actions and given destination (blank is overwrite/rename)
	 * 
	 * @param file
	 * @param destPath
	 */
	void renameFile(File file, String destPath) throws Exception {
		try{
			String fileName = file.getName();
			// The index comes from the radio button's name; -1, meaning none selected, matches no
			// case and leaves the name unchanged.
			switch(JTools.getSelectedButton(actions)){
			case 0: // Replace
				// Find is a regular expression and Replace may use groups: "(.+)_Part_(.+).wav"
				// with "$1P$2.wav" turns "Song_Part_2.wav" into "SongP2.wav".
				fileName = fileName.replaceAll(find.getText(), replace.getText());
				break;
			case 1: // Left trim
				// Removes only leading whitespace: "  a.txt" becomes "a.txt".
				fileName = fileName.replaceAll("^\\s+", "");
				break;
			case 2: // Right trim
				fileName = fileName.replaceAll("\\s+$", ""); 
				break;
			case 3: // Full trim
				// String.trim strips characters up to space from both ends.
				fileName = fileName.trim();
				break;
			case 4: // Replace extension
				// Uses the last dot, so with Replace "zip" the name "a.tar.gz" gets index 5 and
				// becomes "a.tar." plus "zip", "a.tar.zip"; a name with no dot throws.
				int index = fileName.lastIndexOf(".");
				if(index > -1){
				    fileName = fileName.substring(0, index+1)+replace.getText();
				}else{ throw new Exception("renameFile:\nCan't find extension"); }
				break;
			case 5: // Append extension
				// An empty Replace makes substring throw, which is wrapped below; "a" with "txt"
				// or ".txt" both give "a.txt".
				if(replace.getText().substring(0, 1).equals(".")){			// begins with dot
					fileName = fileName + replace.getText();
				}else{														// no dot
					fileName = fileName + "." + replace.getText();
				}
				break;
			}
			// Reject an empty file name
			if(fileName.length() == 0){ throw new Exception("Empty source"); }
			if(destPath.length() == 0){
				// The new name is placed in the same parent folder as the original, joined with
				// "/".
				String f = (file.getParent() == null? "" : file.getParent() + "/" + fileName);
				file.renameTo(new File(f));
			}else{
				String f = destPath + "/" + fileName;
				// Copying leaves the source file untouched and overwrites any file of the same
				// name in the destination.
				Files.copy(file.toPath(), Paths.get(f), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception ex){ throw new Exception("renameFile: "+ex.getMessage()); }
	}
}
