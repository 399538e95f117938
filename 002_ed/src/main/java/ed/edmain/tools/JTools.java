package ed.edmain.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * JAVA helper file for easy interface building
 */
public class JTools {

	/**
	 * Create label above JTextField
	 * 
	 * @param panel
	 * @param labelText
	 * @param textInput
	 * @param numOfChars
	 * @param verticalStrut
	 * @return the created text field
	 */
	public static JTextField createTextInput(JPanel panel, String labelText, String textInput, int numOfChars, int verticalStrut){
		createLabel(panel, labelText, 0);
		
		JTextField text = new JTextField(numOfChars);
		if(numOfChars > 0){ text.setMaximumSize(new Dimension((int)panel.getPreferredSize().width-10, (int)text.getPreferredSize().height)); }
		else{ text.setMaximumSize(new Dimension(Short.MAX_VALUE, (int)text.getPreferredSize().height)); }
		text.setAlignmentX(Component.LEFT_ALIGNMENT);
		text.setText(textInput);
		panel.add(text);
		panel.add(Box.createVerticalStrut(verticalStrut));
		return text;
	}
	
	
	/**
	 * Create a simple label 
	 * 
	 * @param panel
	 * @param labelText
	 * @param verticalStrut
	 */
	public static void createLabel(JPanel panel, String labelText, int verticalStrut){
		JLabel label = new JLabel(labelText);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(label);
		panel.add(Box.createVerticalStrut(verticalStrut));
	}
	
	
	/**
	 * provide radiobuttons under header with a spacer
	 * 
	 * @param panel
	 * @param actionListener
	 * @param quest
	 * @param verticalStrut
	 * @return the group of created buttons
	 */
	public static ButtonGroup createRadioButton(JPanel panel, final ActionListener actionListener, String[] quest, int verticalStrut){
		final JRadioButton jr[] = new JRadioButton[quest.length];
		final ButtonGroup buttonGroup = new ButtonGroup();
		
		for (int i = 0; i < quest.length; i++){
			jr[i] = new JRadioButton(quest[i]);
            if(i == 0){jr[i].setSelected(true);}
			jr[i].setName(String.valueOf(i));
            buttonGroup.add(jr[i]);
            panel.add(jr[i]);
    		jr[i].addActionListener( actionListener );
		}
		
		panel.add(Box.createVerticalStrut(verticalStrut));
		
		return buttonGroup;
	}
	
	
	public static JCheckBox createCheckBox(JPanel panel, String labelText, boolean checked, int verticalStrut){
		final JCheckBox cBox = new JCheckBox(labelText);
		if(checked){ cBox.setSelected(true); }
		cBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(cBox);
		panel.add(Box.createVerticalStrut(verticalStrut));
		return cBox;
	}
	
	
	/**
	 * get the value (as integer) of the selected button
	 * 
	 * @param buttonGroup
	 * @return index of the selected button, or -1 if none is selected
	 */
	public static int getSelectedButton( ButtonGroup buttonGroup ) {
        for ( Enumeration<AbstractButton> buttons = buttonGroup.getElements(); buttons.hasMoreElements(); ) {
        	AbstractButton button = buttons.nextElement();
            if ( button.isSelected() ) 
                return Integer.parseInt(button.getName());
        }
		return -1;
    }
	
}
