/*
 * Shows a modal dialog that asks for a current and a new background value and, on Submit, passes
 * both to EDProg.changeAllBackgrounds. The constructor builds everything: a two-row label and text
 * field grid from createFields, plus a Submit and Cancel button bar. It then packs and shows the
 * dialog. Because the dialog is modal, the constructor call returns only after Submit or Cancel
 * closes it.
 */
package ed.edmain;

import ed.edprog.EDProg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ChangeBackground extends JDialog {

	private static final long serialVersionUID = 1L;
	JTextField[] textField;
	
	/**
	 * Static, so each new dialog overwrites the value shared by all instances; the constructor
	 * sets it before anything reads it.
	 */
	static EDProg edProg;

	public ChangeBackground(JFrame parent, EDProg edProg) {

		
		ChangeBackground.edProg = edProg;

		// Places the dialog 100 pixels right of and 50 pixels below the parent's top-left corner,
		// so parent must not be null.
		setLocation(parent.getLocation().x+100, parent.getLocation().y+50);

		setModal(true); // "grey out" the background when active
		setResizable(false); // do not want to resize the window
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		setTitle("Change background");
		setPreferredSize(new Dimension(300,400));
		
		// Any exception here is swallowed, so a missing icon resource leaves the default window
		// icon.
		try {
			// add image to dialog
			URL url=ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon icon=new ImageIcon(url);
			setIconImage(icon.getImage());
		} catch (Exception ex) {
		}
		         
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(300, 300));
		Border b = panel.getBorder();
		Border margin = new EmptyBorder(10,10,10,10);
		panel.setBorder(new CompoundBorder(b, margin));

		GridBagLayout gblPanel = new GridBagLayout();
		gblPanel.columnWidths = new int[]{86, 86, 0};
		gblPanel.rowHeights = new int[]{20, 20, 20, 20, 20, 0};
		gblPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gblPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gblPanel);

		// createFields stores each field at its row index, so rows 0 and 1 are the only rows this
		// array can hold.
		textField = new JTextField[2];
		
		int rowIndex=0;
		
		createFields("Current background", rowIndex++, panel);
		createFields("New background", rowIndex++, panel);

		add(panel, BorderLayout.NORTH);

		// This panel is used for the two custom buttons below
		JPanel buttons = new JPanel( new FlowLayout(FlowLayout.TRAILING) );

		// submit button
		JButton bOk = new JButton( "Submit" );  

		buttons.add( bOk );

		bOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				
				String curBackground = textField[0].getText();
				String newBackground = textField[1].getText();

				// If either field is empty, an error is shown and the dialog stays open for
				// correction; text of only spaces counts as filled.
				if ((curBackground.length()==0 )||
					(newBackground.length()==0 )){
										
					JOptionPane.showMessageDialog(null, "Please populate input fields", "Error",
			        		JOptionPane.PLAIN_MESSAGE);
					return;
				}
				edProg.changeAllBackgrounds(curBackground,newBackground);

				// dispose ends the modal wait, letting the constructor's setVisible(true) return.
				setVisible(false);	//just hide dialog
				dispose();
			}
		});

		// close button
		JButton bClose = new JButton( "Cancel" );  
		buttons.add( bClose );

		bClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);	//just hide dialog
				dispose();

			}
		});
		add( buttons, BorderLayout.SOUTH );

		pack();
		// Blocks here until the dialog is disposed, because setModal(true) was set above.
		setVisible(true);
	}
	
	/**
	 * Puts a label in column 0 and a text field in column 1 of the given grid row, both filling
	 * their cells; the 5-pixel right inset on the label separates it from the field, and the
	 * 5-pixel bottom insets separate the rows.
	 */
	void createFields(String txt,int rowIndex,Container panel){
		JLabel lbBackground = new JLabel(txt);
		GridBagConstraints gbcLbBackground = new GridBagConstraints();
		gbcLbBackground.fill = GridBagConstraints.BOTH;
		gbcLbBackground.insets = new Insets(0, 0, 5, 5);
		gbcLbBackground.gridx = 0;
		gbcLbBackground.gridy = rowIndex;

		panel.add(lbBackground, gbcLbBackground);
		
		textField[rowIndex] = new JTextField();
		GridBagConstraints gbcBackground = new GridBagConstraints();
		gbcBackground.fill = GridBagConstraints.BOTH;
		gbcBackground.insets = new Insets(0, 0, 5, 0);
		gbcBackground.gridx = 1;
		gbcBackground.gridy = rowIndex;

		panel.add(textField[rowIndex], gbcBackground);

		textField[rowIndex].setColumns(10);
	}

}
