/*
 * Shows a modal dialog for a code library entry, with a category, a name and a description, and
 * shows itself from the constructor. The constructor does not return until the dialog is hidden,
 * because a visible modal dialog blocks there. The results stay in package-private fields:
 * resultOk is true only after a valid Submit or Delete, and delete is true only after Delete.
 * Submit needs all three fields to be non-empty, while Delete checks only the name and the
 * category.
 */
package ed.edmain.tree;

import ed.edmain.EDTools;
import ed.edmain.tools.JTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CodeLibGui  extends JDialog {
  private static final long serialVersionUID = 1L;

  JTextField guiName;
  JTextField guiCategory;
  JTextField guiDescr;
  String name;
  String category;
  String descr;
  /**
   * Both flags stay false after Cancel or after closing the window, so a caller should check
   * resultOk before trusting name, category or descr.
   */
  boolean resultOk=false;
  boolean delete=false;
  
  String categoryInputStr = "SelfPaced";
  String nameInputStr = "selfpacedNormal";
  String descrInputStr = "123";
  
  public CodeLibGui(JFrame parent) {
    // Places the dialog 100 px right of and 50 px below the parent's top-left corner, so parent
    // must not be null.
    setLocation(parent.getLocation().x + 100, parent.getLocation().y+50);

    this.setModal(true);
    this.setResizable(false);
    this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle("Save to LibCode"); 
    this.setPreferredSize( new Dimension( 300, 600) );

    // Any exception while the icon loads, such as a null URL for a missing resource, is ignored,
    // and the dialog keeps its default icon.
    try {
      URL url = (ClassLoader.getSystemClassLoader()).getResource("cyvavo/icons/EDOrigBold.png");
      ImageIcon icon = new ImageIcon(url);
      this.setIconImage(icon.getImage());
    }catch(Exception ex) {}

    JPanel panelWest =new JPanel();
    panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
    add(panelWest,BorderLayout.WEST);

    JPanel panelEast =new JPanel();
    panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
    add(panelEast,BorderLayout.EAST);

    JPanel panel = new JPanel();
    panel.setPreferredSize( new Dimension( 300, 300) );
    BoxLayout propertyLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
    panel.setLayout(propertyLayout);
    panel.add(Box.createVerticalStrut(10));
    // The fields are stacked top to bottom as Category, Name and Description, each pre-filled with
    // its default input string.
    guiCategory = JTools.createTextInput(panel, "Category", categoryInputStr, 10, 10); 
    guiName = JTools.createTextInput(panel, "Name", nameInputStr, 30, 10); 
    guiDescr = JTools.createTextInput(panel, "Description", descrInputStr, 10, 30); 
    panel.add(Box.createVerticalStrut(10));
    add(panel,BorderLayout.CENTER);
    
    JPanel buttons=new JPanel(new FlowLayout(FlowLayout.TRAILING));
    JButton submitButton = new JButton ("Submit");
    buttons.add(submitButton);
    submitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // get data 
        try {
          // The fields are set before they are checked. A Submit with an empty description still
          // leaves name and category set, but resultOk stays false and the dialog stays open
          // behind the error message.
          name = guiName.getText();
          category = guiCategory.getText();
          descr = guiDescr.getText();
          if (name.length()==0)
            throw(new Exception("Name not defined."));
          if (category.length()==0)
            throw(new Exception("Category not defined."));
          if (descr.length()==0)
            throw(new Exception("Description not defined."));
          resultOk = true;
        
          setVisible(false);
          dispose();
        }catch(Exception ex) {
          JOptionPane.showMessageDialog(null,"CodeLibGUI\n"+EDTools.getError(ex) , "Error", JOptionPane.PLAIN_MESSAGE);
        }
      }
    });
    
    JButton deleteButton = new JButton ("Delete");
    buttons.add(deleteButton);
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        try {
          // get data
          name = guiName.getText();
          category = guiCategory.getText();
          if (name.length()==0)
            throw(new Exception("Name not defined."));
          if (category.length()==0)
            throw(new Exception("Category not defined."));
          delete = true;
          resultOk = true;
          setVisible(false);
          dispose();
          
        }catch(Exception ex) {
          JOptionPane.showMessageDialog(null,"CodeLibGUI\n"+EDTools.getError(ex) , "Error", JOptionPane.PLAIN_MESSAGE);
        }
      }
    });

    // cancel button
    JButton bClose = new JButton ("Cancel");
    buttons.add(bClose);
    bClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Cancel sets neither flag, but fields from a failed attempt keep their values.
        setVisible(false);
        dispose();
      }
    });
    add(buttons,BorderLayout.SOUTH);

    pack();
    // This call blocks until one of the three buttons, or the window's close control, hides the
    // dialog.
    setVisible(true);  
  }
}
