/*
 * Shows a modal dialog for checking sound output. On Windows it lists ASIO drivers in a combo box
 * and adds a button that opens the selected driver's control panel. On every platform it lists
 * PortAudio device IDs with their descriptions in a read-only text area. The combo box field also
 * acts as a flag: it stays null off Windows or when the driver list can't be read, and the button,
 * Cancel and window-closing handlers all check it before calling the ASIO driver. Because the
 * dialog is modal, the constructor's final setVisible call blocks until the dialog closes.
 */
package ed.edmain.tools;

import ed.edmain.EDTools;

import cyvavo.engine.controls.soundDevice.Sound_Asio;
import cyvavo.engine.controls.soundDevice.Sound_PortAudio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.SystemUtils;

public class ConfigSounds extends JDialog
{
	private static final long serialVersionUID = 1L;
		
	JComboBox<String>	cbDriverName	= null;
	
	// ---------------------------------------------------------------------------------
	public ConfigSounds(JFrame parent)
	{
		// set dialog
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 50);
		setModal(true);
		setResizable(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configure sounds");
		setPreferredSize(new Dimension(500, 600));

		try
		{
			// Any failure finding or loading the icon is swallowed, so the dialog keeps its
			// default icon instead of failing to open.
			URL				url		= ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon		icon	= new ImageIcon(url);
			setIconImage(icon.getImage());
		}
		catch (Exception e)
		{}

		// gaps
		JPanel panelWest = new JPanel();
		panelWest.setSize(new Dimension(30, panelWest.getPreferredSize().height));
		add(panelWest, BorderLayout.WEST);

		JPanel panelEast = new JPanel();
		panelEast.setSize(new Dimension(30, panelEast.getPreferredSize().height));
		add(panelEast, BorderLayout.EAST);

		// main panel
		JPanel panel = new JPanel();	
		panel.setPreferredSize(new Dimension(300, 300));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.add(Box.createVerticalStrut(10));

		if (SystemUtils.IS_OS_WINDOWS)
		{
			try
			{
				// If this throws, cbDriverName stays null; the error is reported, but the Config
				// ASIO button is still added and does nothing when pressed.
				List<String> driverNameList = Sound_Asio.getDriverList();
				
				cbDriverName = new JComboBox<String>(driverNameList.toArray(new String[0]));
				cbDriverName.setMaximumSize(new Dimension(Short.MAX_VALUE, cbDriverName.getPreferredSize().height));
				panel.add(cbDriverName);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(null, "Config ASIO:\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
			}

			panel.add(Box.createVerticalStrut(20));
			JButton srcButton = new JButton("Config ASIO");
			panel.add(srcButton);
			srcButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					try
					{
						// With an empty driver list getSelectedItem returns null, so the toString
						// call throws and the catch below shows it as an error.
						if (cbDriverName != null)
						{
							Sound_Asio.openControlPanel(cbDriverName.getSelectedItem().toString());
						}
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(null, "Config ASIO:\n" + EDTools.getError(ex), "Error", JOptionPane.PLAIN_MESSAGE);
					}
				}
			});
		}
		
		panel.add(Box.createVerticalStrut(50));

		JTools.createLabel(panel, "PortAudio device IDs", 5);
		JTextArea text = new JTextArea();
		text.setEditable(false);
		
		// PortAudio is initialized only long enough to read the device table and is terminated
		// straight after.
		Sound_PortAudio.initialize();
		TreeMap<Integer, String>	ei	= Sound_PortAudio.getExtendedInfo();
		Sound_PortAudio.terminate();
		
		String	info	= "";
		
		// The TreeMap yields entries in ascending ID order; an entry 3 -> "Speakers" becomes the
		// line "3 --- Speakers".
		for (Map.Entry<Integer, String> entry : ei.entrySet())
		{
			info	+= entry.getKey().toString() + " --- " + entry.getValue() + "\n";
		}
		
		text.setText(info);
		JScrollPane scroll = new JScrollPane(text);
		panel.add(scroll);

		panel.add(Box.createVerticalStrut(50));
		
		add(panel, BorderLayout.CENTER);
		
		// buttons
	 	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));

		JButton bClose = new JButton("Cancel");
		buttons.add(bClose);
		bClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if (cbDriverName != null)
				{
					Sound_Asio.shutDownAndUnloadDriver();
				}
				
				setVisible(false);
				dispose();
			}
		});

		// windowClosing fires only for a user close request such as the title-bar button, not for
		// the dispose in Cancel, so each path unloads the driver once; DISPOSE_ON_CLOSE then
		// disposes the dialog after this handler.
		addWindowListener(new WindowAdapter()
		{
		    public void windowClosing(WindowEvent e)
		    {
		    	if (cbDriverName != null)
				{
		    		Sound_Asio.shutDownAndUnloadDriver();
				}
		    }
		});
		
	 	add(buttons, BorderLayout.SOUTH);

		// set visible
		pack();
		setVisible(true);	
	}
}
