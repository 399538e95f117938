/*
 * A modal Swing dialog collects two column header names, a delimiter and source and destination
 * folders, then on Submit rewrites every entry of the source folder into the destination folder
 * under the same file name. For each table row, the key-press cell is read as a bracketed list of
 * key:time pairs. The first time becomes a delay from the row's onset value, and each later time
 * becomes the gap since the previous press. These intervals fill new SP_1..SP_n columns placed
 * right after the key-press column, where n is the longest list found in that file.
 */
package ed.edmain.tools.analyze;

import ed.edmain.EDTools;
import ed.edmain.ProjData;
import ed.edmain.tools.JTools;

import cyvavo.engine.utils.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

public class AnalyzeSelfPaced extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * These are only the initial texts of the input fields. Submit reads the text fields instead,
	 * so editing these after construction has no effect.
	 */
	String delimiter = ",";
	String headerKeyPressed = "";
	String headerOnset = "";
	String sourceText = "";
	String destText = "";
	
	JTextField textDelimiter;
	JTextField textHeaderKeyPressed;
	JTextField textHeaderOnset;
	JTextField srcPathText;
	JTextField destPathText;
	
	public AnalyzeSelfPaced(JFrame parent) {

		// Places the dialog 100/50 pixels from the parent's corner, so parent must not be null.
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);
		this.setModal(true);
		this.setResizable(true);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
		this.setTitle("Analyze selfpaced data");
		this.setPreferredSize(new Dimension(600,500));
    	// Any failure while loading the icon is ignored and the dialog keeps its default icon.
    	try {
			URL url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
		} catch (Exception e) {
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
		textHeaderKeyPressed = JTools.createTextInput(panel, "Header name of selfpaced data", headerKeyPressed, 0, 10);
		textHeaderOnset = JTools.createTextInput(panel, "Header name of onset time", headerOnset, 0, 10);
		textDelimiter = JTools.createTextInput(panel, "Delimiter", delimiter, 5, 30);
	    
		srcPathText = JTools.createTextInput(panel, "Source folder", sourceText, 0, 10);
    	JButton srcButton = new JButton("Source folder");
    	panel.add(srcButton);
    	srcButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setCurrentDirectory(new File(ProjData.getInitialPath()));
					int result = fc.showOpenDialog(parent);
					if (result == JFileChooser.APPROVE_OPTION) {
						// The chosen folder only fills the text field, and Submit reads the field,
						// so a path typed by hand works the same way.
						srcPathText.setText(fc.getSelectedFile().toString());
					}						
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "AnalyzeSelfPaced\nCan't write file.\n" +
							EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);	
				}
			}	
	    });

    	
	    panel.add(Box.createVerticalStrut(50));
	    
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
					JOptionPane.showMessageDialog(null, "AnalyzeSelfPaced\nCan't write file.\n" +
							EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);	
				}
			}	
	    });
	    
		
	    panel.add(Box.createVerticalStrut(10));
	    
	    this.add(panel, BorderLayout.CENTER);
		
	    //the bottom panel
	    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		//Submit button
	    JButton submitButton = new JButton("Submit");
	    buttons.add(submitButton);	    
	    submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					String headerKeyPressed = textHeaderKeyPressed.getText();
					String headerOnset = textHeaderOnset.getText();
					String delimiter = textDelimiter.getText();
					
					// The checks run in order, and the first empty value throws to the catch
					// below, which shows its message.
					if (headerKeyPressed.length() == 0)
						throw new Exception("Header keyPressed not defined.");
					if (headerOnset.length() == 0)
						throw new Exception("Header onset not defined.");
					if (delimiter.length() == 0)
						throw new Exception("Delimiter not defined.");
	
					String srcPath = srcPathText.getText();
					String destPath = destPathText.getText();

					
					if (srcPath.length() == 0)
						throw new Exception("Source path not defined.");
					if (destPath.length() == 0)
						throw new Exception("Destination path not defined.");

					// Refusing identical paths keeps the outputs, saved under the source file
					// names, from replacing the inputs.
					if (srcPath.equals(destPath))
						throw new Exception("Source and destination are the same. This is not allowed.");	
					
					// listFiles returns null for a path that is not a directory; the resulting
					// exception lands in the catch. Files are processed in turn, and the first
					// failure stops the loop, leaving earlier outputs written.
					File[] srcFiles = new File(srcPath).listFiles();
					for (int i = 0; i < srcFiles.length; i++) {
						analyzeSelfPaced(srcFiles[i], headerKeyPressed, headerOnset, delimiter, destPath);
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
		
		// The dialog is modal, so setVisible blocks the constructor until the dialog is closed.
		this.pack();
		this.setVisible(true);
	}

	

	/**
	 * Loads one file as a table, computes the intervals for every row, inserts the SP columns,
	 * fills them and saves the table to destPath. Any failure is thrown on to the caller.
	 */
	void analyzeSelfPaced(File file, String headerKeyPressed, String headerOnset, String delimiter, String destPath) throws Exception {
		try {

			Table table = new Table("t1", Table.RelativePath.CUSTOM);
			table.load(file.getPath());
			
			String fileName = file.getName();
			
			if (!table.headersContains(headerKeyPressed))
				throw new Exception("Can't find header keyPressed: " + headerKeyPressed);
			if (!table.headersContains(headerOnset))
				throw new Exception("Can't find header onset: " + headerOnset);
			if (fileName.length() == 0)
				throw new Exception("Empty source");
			if (destPath.length() == 0)
				throw new Exception("Empty destination");
			
			
			
			int colKeyPressed = table.headers.indexOf(headerKeyPressed);
			int colOnset = table.headers.indexOf(headerOnset);
			
			// Tracks the longest pair list in the file, which sets how many SP columns are added.
			int maxCol = 0;
			
			
			List <TableItem> result = new ArrayList<TableItem>();
			
			for (int i = 0; i < table.size(); i++) {
				// Rows with an empty onset, or a key cell of two characters or fewer such as "[]",
				// are skipped and get blank SP cells.
				if (table.getItem(i, colOnset).length() > 0 && table.getItem(i, colKeyPressed).length() > 2) {
					long onset = Long.parseLong(table.getItem(i, colOnset));
					
					// strip the enclosing brackets, then split into key:time pairs
					String itemLine = table.getItem(i, colKeyPressed).substring(1, table.getItem(i, colKeyPressed).length() - 1);
					String[] keyPressedItemSplit1 = itemLine.split(",");
					
					long last = 0;
					for (int j = 0; j < keyPressedItemSplit1.length; j++) {		
						String[] keyPressedItemSplit2 = keyPressedItemSplit1[j].split(":");
						// Example: onset 1000 and cell "[a:1200,b:1500,c:1550]" give 200, 300 and
						// 50. A pair without a colon, or a non-numeric time, throws and aborts the
						// file.
						long time = Long.parseLong(keyPressedItemSplit2[1]);
						if (j == 0) {
							time = time - onset;
						}
						else {
							time = time - last;
						}
						
						// Keeps the raw press time, not the difference, so the next gap is
						// measured from the actual previous press.
						last = Long.parseLong(keyPressedItemSplit2[1]);
						// Items are appended in row order, then offset order, starting at offset
						// 0. The fill loop below depends on this ordering.
						result.add(new TableItem(i, colKeyPressed + 1, j, time));
						if (j + 1 > maxCol)
							maxCol = j + 1;
					}
				}
			}
			
			
			// Column j goes at index colKeyPressed+1+j, so SP_1, SP_2 and so on follow the
			// key-press column in order.
			for (int j = 0; j < maxCol; j++) {
				table.addColumn(colKeyPressed + 1 + j, "SP_" + String.valueOf(j + 1));
			}
			
			//prepare table
			int resultIndex = 0;
			// Walks the rows and the sorted result list together. resultIndex advances only when a
			// row and offset match, so each row's intervals fill its first columns and every other
			// cell is set to empty.
			for (int i = 0; i < table.size(); i++) {
				for (int j = 0; j < maxCol; j++) {
					if (resultIndex < result.size() && result.get(resultIndex).row == i) {
						if (result.get(resultIndex).offset == j) {
							table.setItem(i, colKeyPressed + 1 + j, String.valueOf(result.get(resultIndex).value));
							resultIndex++;
						}
						else {
							table.setItem(i, colKeyPressed + 1 + j, "");
						}
					}
					else {
						table.setItem(i, colKeyPressed + 1 + j, "");
					}
				}
			}

			// The output keeps the source file name and is joined to the destination folder with
			// "/".
			table.save(destPath + "/" + fileName);

		}	
		catch(Exception ex) {
			// The rethrown exception carries the method name in front of the original message,
			// which Submit's handler then displays.
			throw new Exception("analyzeSelfPaced: " + ex.getMessage());
		}
	}	

	
	/**
	 * Holds one computed interval. The fill loop places it using only row and offset, where offset
	 * 0 maps to SP_1.
	 */
	class TableItem {
		public int row;
		public int col;
		public int offset;
		public long value;
		
		public TableItem(int row, int col, int offset, long value){
			this.row = row;
			this.col = col;
			this.offset = offset;
			this.value = value;
		}
	}
	
}
