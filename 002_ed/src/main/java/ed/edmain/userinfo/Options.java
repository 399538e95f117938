/*
 * Shows a modal dialog for editing per-project settings held in ProjData: a list-truncation flag,
 * server and web version choices, a redirect URL, test URL parameters and a default background
 * colour name. The constructor builds and displays the whole dialog, and because it is modal, the
 * setVisible call at its end blocks until the dialog is closed. Each checkbox and combo box
 * listener copies the current choice into a field of this object, while the two text fields are
 * read directly when Submit is pressed. Submit writes every value back to ProjData and disposes
 * the dialog; Cancel disposes it without writing anything.
 */
package ed.edmain.userinfo;

import ed.edmain.ProjData;
import ed.edmain.html.Html;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Options extends JDialog {

    private static final long serialVersionUID = 1L;
    
    /**
     * Working copies of the project settings, loaded from ProjData in the constructor and updated
     * by the control listeners; only the Submit handler writes them back.
     */
    boolean useAspectRatioForWindow;
    boolean truncateLists;
    
    String dropDownServerVersionItem = "";
    String dropDownWebVersionItem = "";
    String dropDownBackGroundColorStr;

    public Options(JFrame parent) {
        super();
        // With no project name the constructor returns before adding any content or making the
        // dialog visible, so nothing is shown.
        if (ProjData.getProjectName().length() == 0) return;
        
        // Places the dialog 100 pixels right of and 50 pixels below the parent's top-left corner,
        // so parent must be non-null here.
        this.setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);
        
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle("Project options");
        setPreferredSize(new Dimension(500, 400));
    
        // Any exception while loading the icon is swallowed, which leaves the default window icon
        // in place.
        try {
            ClassLoader cl = ClassLoader.getSystemClassLoader ();                           
            URL url = cl.getResource ("cyvavo/icons/EDOrigBold.png");             
            ImageIcon icon = new ImageIcon(url);
            setIconImage(icon.getImage());
            } catch (Exception e) {}
          
        JPanel panelWest = new JPanel();
        panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
        add(panelWest, BorderLayout.WEST);

        JPanel panelEast = new JPanel();
        panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
        add(panelEast, BorderLayout.EAST);

        final JPanel panel = new JPanel();
        // Gives the centre panel the dialog's 500 by 400 preferred size, which also sets the width
        // the text fields below are capped against.
        panel.setPreferredSize(getPreferredSize());

        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);
        panel.add(Box.createVerticalStrut(10));

        final JCheckBox checkBoxTruncateLists = new JCheckBox("Truncate lists by subject number");
        checkBoxTruncateLists.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The flag is read from ProjData once, here; toggling the checkbox afterwards changes only
        // the field.
        truncateLists = ProjData.getTruncateLists();
        checkBoxTruncateLists.setSelected(truncateLists);

        checkBoxTruncateLists.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AbstractButton b = (AbstractButton)evt.getSource();
                ButtonModel model = b.getModel();
                truncateLists = model.isSelected();
            }
        });
        panel.add(checkBoxTruncateLists);  

        panel.add(Box.createVerticalStrut(10));


        JLabel serverVersion = new JLabel("Server version");
        serverVersion.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(serverVersion);
        final JComboBox<String> dropDownWebServerVersion = new JComboBox<>(Html.edWebServerVersions);
        dropDownWebServerVersion.setAlignmentX(Component.LEFT_ALIGNMENT);
        // If the stored version is not one of the list entries, the non-editable combo keeps its
        // first item selected while the field still holds the stored string, so Submit writes that
        // string back unchanged unless the user picks an entry.
        this.dropDownServerVersionItem = ProjData.getEDWebServerVersion();
        dropDownWebServerVersion.setSelectedItem(this.dropDownServerVersionItem);
        // Capping the maximum size at the preferred size stops BoxLayout from stretching the combo
        // box across the panel width.
        dropDownWebServerVersion.setMaximumSize(dropDownWebServerVersion.getPreferredSize());
        dropDownWebServerVersion.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dropDownServerVersionItem = (String)dropDownWebServerVersion.getSelectedItem();
            }
        });
        panel.add(dropDownWebServerVersion);

        panel.add(Box.createVerticalStrut(10));


        JLabel edWebVersion = new JLabel("EDWeb version");
        edWebVersion.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(edWebVersion);
        final JComboBox<String> dropDownWebVersion = new JComboBox<>(Html.edWebVersions);
        dropDownWebVersion.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.dropDownWebVersionItem = ProjData.getEDWebVersion();
        dropDownWebVersion.setSelectedItem(this.dropDownWebVersionItem);
        dropDownWebVersion.setMaximumSize(dropDownWebVersion.getPreferredSize());
        dropDownWebVersion.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dropDownWebVersionItem = (String)dropDownWebVersion.getSelectedItem();
            }
        });
        panel.add(dropDownWebVersion);

        panel.add(Box.createVerticalStrut(10));
        

        JLabel redirectLabel = new JLabel("Redirect URL");
        redirectLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(redirectLabel);
        
        final JTextField redirectURL = new JTextField(30);
        // The maximum width is the panel's preferred width minus 10, e.g. 500 - 10 = 490 pixels,
        // with the height of one text line.
        redirectURL.setMaximumSize(new Dimension(panel.getPreferredSize().width - 10, redirectURL.getPreferredSize().height));
        redirectURL.setAlignmentX(Component.LEFT_ALIGNMENT);
        redirectURL.setText(ProjData.getRedirectURL());
        panel.add(redirectURL);     

        panel.add(Box.createVerticalStrut(10));

        JLabel urlLabel = new JLabel("Url parameters voor webexperiment testing");
        urlLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(urlLabel);
        
        final JTextField urlParams = new JTextField(30);
        urlParams.setMaximumSize(new Dimension(panel.getPreferredSize().width - 10, urlParams.getPreferredSize().height));
        urlParams.setAlignmentX(Component.LEFT_ALIGNMENT);
        urlParams.setText(ProjData.getURLParams());
        panel.add(urlParams);

        panel.add(Box.createVerticalStrut(10));

        JLabel backColor = new JLabel("Default background color");
        backColor.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(backColor);
        
        // Colour names offered for the background; the chosen name is stored as a plain string
        // through setDefaultBackGroundColorAsString.
        String []allColors = {"BLACK", "BLUE", "CYAN", "DARK_GRAY", "GRAY", "GREEN", "LIGHT_GRAY", "MAGENTA",
            "ORANGE", "PINK", "RED", "WHITE", "YELLOW"};
        
        final JComboBox<String> dropDownBackColor = new JComboBox<>(allColors);
        dropDownBackColor.setAlignmentX(Component.LEFT_ALIGNMENT);
        // As with the version combos, a stored name missing from the list stays in the field even
        // though the combo shows another item.
        this.dropDownBackGroundColorStr = ProjData.getDefaultBackGroundColorAsString();
        dropDownBackColor.setSelectedItem(this.dropDownBackGroundColorStr);
        dropDownBackColor.setMaximumSize(dropDownBackColor.getPreferredSize());
        dropDownBackColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dropDownBackGroundColorStr = (String)dropDownBackColor.getSelectedItem();
            }
        });
        panel.add(dropDownBackColor);


        this.add(panel, BorderLayout.CENTER);


        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        
        /*-------- Button OK -----------*/
        JButton bOk = new JButton("Submit");
        buttons.add(bOk);
        bOk.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The text fields are read at this point rather than through listeners, so their
                // content at the moment Submit is pressed is what gets saved.
                ProjData.setTruncateLists(truncateLists);
                ProjData.setEDWebServerVersion(dropDownServerVersionItem);
                ProjData.setEDWebVersion(dropDownWebVersionItem);
                ProjData.setRedirectURL(redirectURL.getText());
                ProjData.setURLParams(urlParams.getText());
                ProjData.setDefaultBackGroundColorAsString(dropDownBackGroundColorStr);
                Options.this.setVisible(false);
                Options.this.dispose();
            }
        });
        /*-------- Button Cancel -----------*/
        JButton bClose = new JButton("Cancel");
        buttons.add(bClose);
        bClose.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Closing without calling any ProjData setter discards every change made in the
                // dialog.
                Options.this.setVisible(false);
                Options.this.dispose();
            }
        });
        this.add(buttons, BorderLayout.SOUTH);

        // pack sizes the dialog from its preferred size; the modal setVisible then blocks the
        // calling thread until Submit, Cancel or the window close button disposes the dialog.
        this.pack();
        this.setVisible(true);
    }

}
