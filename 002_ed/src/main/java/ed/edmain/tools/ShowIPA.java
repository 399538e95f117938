/*
 * Opens a separate window of tabs, each a grid of buttons showing one character; clicking a button
 * copies its text to the system clipboard. Most tabs fill their grid with consecutive code points
 * from a start value, while the last tab takes its characters from the fixed ipaTriangleRowed
 * layout. curFont is shared state: the font combo replaces it with the chosen family at size 18
 * and rebuilds every tab, and insertTab applies it to each new button.
 */
package ed.edmain.tools;

import ed.edmain.EDTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ShowIPA implements ActionListener  {

	char [] ipaTriangle = { 
			'i', 'y', 'ɨ', 'ʉ', 'ɯ', 'u',   
			'ɪ', 'ʏ', 'ʊ',  
			'e', 'ø', 'ɘ', 'ɵ', 'ɤ', 'o',   
			'ə',   
			'ɛ', 'œ', 'ɜ', 'ɞ', 'ʌ', 'ɔ',   
			'æ', 'ɐ',   
			'a', 'ɶ', 'ɑ', 'ɒ'		
	};

	/**
	 * A space marks an empty chart cell, but it still becomes a button that copies a space. All
	 * rows have 11 entries, because insertTab uses the length of row 0 as the column count for
	 * every row.
	 */
	char [][] ipaTriangleRowed = { 
			{'i', 'y', ' ', ' ', ' ', 'ɨ', 'ʉ', ' ', ' ', 'ɯ', 'u'},
			{' ', ' ', 'ɪ', 'ʏ', ' ', ' ', ' ', ' ', 'ʊ', ' ', ' '},
			{' ', 'e', 'ø', ' ', ' ', ' ', 'ɘ', 'ɵ', ' ', 'ɤ', 'o'},
			{' ', ' ', ' ', ' ', ' ', ' ', 'ə', ' ', ' ', ' ', ' '},
			{' ', ' ', ' ', 'ɛ', 'œ', ' ', 'ɜ', 'ɞ', ' ', 'ʌ', 'ɔ'},
			{' ', ' ', ' ', 'æ', ' ', ' ', ' ', 'ɐ', ' ', ' ', ' '},
			{' ', ' ', ' ', ' ', 'a', 'ɶ', ' ', ' ', ' ', 'ɑ', 'ɒ'}
	};
	
	JTabbedPane tab;
	/**
	 * Starts as the default button font. The combo replaces it with size 18 of the chosen family.
	 */
	Font curFont = new JButton().getFont();
	
	public ShowIPA(JFrame parent) throws Exception   {

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] names = ge.getAvailableFontFamilyNames();
		List<String> nameList = Arrays.asList(names);
		// Is -1 if the default font's name is not among the family names, and setSelectedIndex(-1)
		// then leaves the combo without a selection.
		int curFontIndex = nameList.indexOf(curFont.getName());


		JFrame frame = new JFrame();
		frame.setSize(1000, 500);
		frame.setResizable(false);
		frame.setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);
		frame.setTitle("IPA");
		EDTools.setIcon(frame, "ed/icons/EDOrigBold.png");

		JPanel mainPanel = new JPanel();
		tab = new JTabbedPane();
		addTabs();
		JPanel panelNorth = new JPanel();
		JLabel label = new JLabel("Font");
		panelNorth.add(label);
		final JComboBox<String> fontSel = new JComboBox<String>(names);
		fontSel.setSelectedIndex(curFontIndex);
		fontSel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				curFont = new Font((String)fontSel.getSelectedItem(), Font.PLAIN, 18);
				addTabs();
			}
		});
		panelNorth.add(fontSel);
		// Both calls pass BorderLayout.CENTER, but mainPanel keeps the JPanel default FlowLayout,
		// which ignores the constraint, so the font row, the tabs and the info row are laid out in
		// the order they are added.
		mainPanel.add(panelNorth, BorderLayout.CENTER);
		mainPanel.add(tab, BorderLayout.CENTER);
		JPanel panelSouth = new JPanel();
		JLabel labelInfo = new JLabel("Click character (copied to clipboard) and use paste to insert.");
		panelSouth.add(labelInfo);
		mainPanel.add(panelSouth);
		
		frame.setContentPane(mainPanel);


		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);

    }
    
    /**
     * removeAll runs first so that a font change replaces the tabs instead of appending
     * duplicates. Each range tab covers rows × 16 code points; for example, IPA has 6 × 16 = 96
     * characters from 0x250 to 0x2AF, and Spacing begins at 0x2B0.
     */
    void addTabs() {
    	tab.removeAll();
		insertTab("IPA", 6, 16, 0x250, null);
		insertTab("Spacing", 5, 16, 0x2b0, null);
		insertTab("Extension1", 8, 16, 0x1d00, null);
		insertTab("Extension2", 4, 16, 0x1d80, null);
		insertTab("ToneLetter", 2, 16, 0xa700, null);
		insertTab("SuperSubScript", 3, 16, 0x2070, null);
		insertTab("IPA triangle", ipaTriangleRowed.length, ipaTriangleRowed[0].length, 0x0000, ipaTriangleRowed);

    }
    
    /**
     * Buttons are filled row by row. With ipaAr null, each cell shows (char)startAddress and then
     * startAddress increases by one; with an array, the cell comes from ipaAr[row][col] and
     * startAddress is not used.
     */
    void insertTab(String name, int rowCount, int colCount, int startAddress, char [][]ipaAr) {
    	char c;
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayout(rowCount, colCount));
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {
				JButton b = new JButton();
				b.setFont(curFont);
				b.addActionListener(this);
				if (ipaAr == null)
					c = (char)startAddress;
				else {
					c = ipaAr[row][col];
				}
				b.setText(String.valueOf(String.valueOf(c)));
				b.setBackground(Color.WHITE);
				panel1.add(b);
				
				startAddress++;
			}
		}

		tab.add(name, panel1);

    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every grid button shares this listener, and the copied string is the button's own text.
		if (e.getSource() instanceof JButton) {
		  StringSelection stringSel = new StringSelection(((JButton) e.getSource()).getText());
		  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		  clipboard.setContents(stringSel, null);
		}
	}
}
