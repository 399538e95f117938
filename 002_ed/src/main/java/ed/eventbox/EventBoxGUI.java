/*
 * Provides a Swing test window for driving an EventBox and showing what it reports back. The
 * object registers itself as the EventBox response listener, and show() builds a frame in which
 * each button sends one EventBox command, with any exception reported in a plain dialog. Replies
 * come back through getResponse, which formats each one by response code and appends it to the
 * console text area. For round-trip timing, the Delay and Delay loop handlers set flags and start
 * Timing before sending, and getResponse reads those flags on a TimerRCV reply to stop Timing and
 * report one duration or aggregate statistics.
 */
package ed.eventbox;

import cyvavo.engine.Timing;

import eventbox.EventBox;
import eventbox.Response;
import eventbox.RoundTrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.EnumSet;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Implementing EventBox.IResponse is what lets the constructor hand this object to
 * registerResponseListener, so getResponse becomes the single entry point for every reply.
 */
public class EventBoxGUI implements EventBox.IResponse {

    // Interface variabelen
    JFrame parent;
    /**
     * Created anew on each show() call; the Submit, Cancel and close-box paths dispose it, and
     * getResponse never touches it directly.
     */
    JFrame frame;
    
    /**
     * Owned by this object and created in the constructor, so every button handler and the
     * windowClosing hook talk to this same instance.
     */
    EventBox eventBox;
    /**
     * Assigned only inside show(), so printText, and therefore getResponse, depends on show()
     * having run first.
     */
    JTextArea console;

    // Buttonmask
    boolean button1 = false;
    /**
     * Together with button1, button3, button4 and button5, these flags mirror the five checkboxes
     * and are only read when "Button On" builds the mask.
     */
    boolean button2 = false;
    boolean button3 = false;
	boolean button4 = false;
	boolean button5 = false;
	/**
	 * Starts out referring to the shared NONE set itself; the "Button On" handler replaces it with
	 * a clone before adding codes, so NONE is never modified through this field.
	 */
	EnumSet<EventBox.ButtonCode> buttonCodes = EventBox.ButtonCode.NONE;
	
    // Testvariabelen
    boolean dataWaiting = false;
    /**
     * True only while getResponse is running; the Delay loop spins on it so it does not send its
     * next monitor request in the middle of a callback.
     */
    boolean callBackBusy = false;
    
    /**
     * When testTimeOut is true, each TimeoutRCV reply is numbered from testTimeOutIndex and
     * re-arms the timer with testTimeOutValue (50); otherwise timeouts are just printed.
     */
    boolean testTimeOut = false;
    int testTimeOutIndex = 0;
    int testTimeOutValue = 50;
    /**
     * Set by the Delay button and cleared by the first TimerRCV reply that follows; it takes
     * precedence over roundTripLoopBusy in getResponse.
     */
    boolean roundTripBusy = false;
    boolean roundTripLoopBusy = false;
    /**
     * Collects one duration per TimerRCV while roundTripLoopBusy is set; a new instance is created
     * for every press of "Delay loop", so earlier samples are discarded.
     */
    RoundTrip roundTrip;
    /**
     * Used both as the RoundTrip capacity and as the number of requests the Delay loop sends; at
     * 120 requests with a 0.1 s sleep each, a run takes at least 12 seconds.
     */
    int roundTripLoopCount = 120;
    
    // Constructor
    public EventBoxGUI(JFrame parent) {
        // May be null; show() then skips the offset positioning and leaves the frame at its
        // default location.
        this.parent = parent;

        // Event Box
		eventBox = new EventBox();
        // Registration happens here rather than in show(), so responses can arrive before the
        // console exists; show() must be called before the device starts replying.
        eventBox.registerResponseListener(this);    
    }    
    
    // Show method
    public void show()  {

      	// form en layout
    	frame = new JFrame();
		// Places the new window 100 pixels right of and 50 pixels below the parent's top-left
		// corner, e.g. a parent at (200, 100) gives (300, 150).
		if (parent != null) frame.setLocation(parent.getLocation().x + 100,parent.getLocation().y + 50);
		frame.setResizable(false);
    	// DISPOSE_ON_CLOSE releases only this frame, not the application; the windowClosing
    	// listener below adds the disconnect step to that path.
    	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    	frame.setTitle("EventBox Test");
    	frame.setPreferredSize(new Dimension(800, 800));
 
    	// Icon
    	URL url = ClassLoader.getSystemClassLoader().getResource("eventbox/icons/EDOrigBold.png");
		// The resource is looked up through the system class loader, so the icon has to be on the
		// application classpath under that path.
		ImageIcon icon = new ImageIcon(url);
		frame.setIconImage(icon.getImage());
    	
        // windowClosing runs only when the user closes the window through the title bar, not when
        // Submit or Cancel dispose it, so only this path disconnects.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                try {
                    // Any failure while disconnecting is ignored so that closing the window always
                    // completes.
                    eventBox.disconnect();
                } catch (Exception ex1) {
                }
            }
        });

    	JPanel panelWest = new JPanel();
    	panelWest.setSize(new Dimension(150, (int) panelWest.getPreferredSize().getHeight()));

    	// The 50 rows by 30 columns below set the console's preferred size, which is what sizes
    	// the west panel once the frame is packed.
    	console = new JTextArea();
	    console.setBackground(Color.WHITE);
	    console.setLineWrap(true);
	    console.setWrapStyleWord(true);
	    console.setRows(50);
	    console.setColumns(30);

	    panelWest.add(console);
	    
		frame.add(panelWest , BorderLayout.WEST);

		// Left empty; it only reserves a strip on the east side of the border layout.
		JPanel panelEast = new JPanel();
    	panelEast.setSize(new Dimension(30, (int) panelEast.getPreferredSize().getHeight()));

		frame.add(panelEast , BorderLayout.EAST);

    	JPanel panel = new JPanel();
    	panel.setPreferredSize(new Dimension(300, 300));
    	
   		// All command buttons sit in one GridBagLayout grid: columns 0 and 1 hold button pairs,
   		// column 2 holds the five checkboxes, and each gridy++ starts a new row.
   		panel.setLayout(new GridBagLayout());
	    // This single constraints object is reused for every component; GridBagLayout stores a
	    // copy, including the insets, at each add, so later field changes affect only components
	    // added afterwards.
	    GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2, 2, 2, 2);
	    
	    // generieke knopgrootte
	    int bw = 180;
	    int bh = 30;

	    // Connect button
        JButton button = new JButton("Connect");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        // Every command button follows this pattern: one EventBox call inside try, and any
        // exception's message shown in a plain dialog with no parent component.
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.connect();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy = 0;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		// A 20-pixel bottom inset separates the Connect and Disconnect row from the rest;
   		// Disconnect is added with the same inset because c keeps it.
   		c.insets.bottom = 20;
	    panel.add(button, c);
  
	    // Disconnect button
	    button = new JButton("Disconnect");
	    button.setPreferredSize(new Dimension(bw, bh));
	    button.setMaximumSize(button.getPreferredSize());
	    button.addActionListener(new ActionListener() {
	      public void actionPerformed(java.awt.event.ActionEvent evt) {
	          try {
	              eventBox.disconnect();
	              // Printed only when disconnect() returned normally; a thrown exception goes to
	              // the dialog instead.
	              printText("Disconnected");
	          } catch (Exception ex) {
	              JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
	          }
	      }
	    });	    
        c.gridx = 1;
      	c.gridy = 0;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
	    panel.add(button, c);

        // Init button
        c.insets.bottom = 2;
        button = new JButton("Init");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendInit();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		// Row 1 (Init and Version) also gets the 20-pixel bottom gap, because the value 2 set just
   		// above is overwritten before this add.
   		c.insets.bottom = 20;
	    panel.add(button, c);
	    
        // Version button
        button = new JButton("Version");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendVersion();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        // gridy is not incremented, so Version lands in column 1 of the same row as Init.
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
  
	    // Wav on button
        button = new JButton("Wav On");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendWav();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		// Back to a 2-pixel bottom inset from the Wav row on, so the remaining rows are packed
   		// tightly.
   		c.insets.bottom = 2;
	    panel.add(button, c);
	    
        // Wav off button
        button = new JButton("Wav Off");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendWavOff();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
  
	    // check button1 pressed
		JCheckBox checkBoxButton1 = new JCheckBox("Button 1");
		checkBoxButton1.setAlignmentX(Component.LEFT_ALIGNMENT);

		checkBoxButton1.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
            	// Stores only the checked state; nothing is sent until "Button On" is pressed.
            	button1 = (e.getStateChange() == ItemEvent.SELECTED);
            }    	
        });

        // Column 2 of the current row, so checkbox 1 sits beside the Wav buttons, checkbox 2
        // beside the Button On/Off pair, and so on.
        c.gridx = 2;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    panel.add(checkBoxButton1, c);
	    
        // Button code button on
        button = new JButton("Button On");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                	  // Cloning the shared NONE set gives a fresh mutable copy on each press, so
                	  // earlier selections do not carry over and NONE itself stays untouched.
                	  buttonCodes = EventBox.ButtonCode.NONE.clone();
                	  
                	  // Each checked box adds its code, e.g. boxes 1 and 3 checked give {BUTTON1,
                	  // BUTTON3}, while no boxes checked sends the clone of NONE unchanged.
                	  if (button1) buttonCodes.add(EventBox.ButtonCode.BUTTON1);
                	  if (button2) buttonCodes.add(EventBox.ButtonCode.BUTTON2);
                	  if (button3) buttonCodes.add(EventBox.ButtonCode.BUTTON3);
                	  if (button4) buttonCodes.add(EventBox.ButtonCode.BUTTON4);
                	  if (button5) buttonCodes.add(EventBox.ButtonCode.BUTTON5);
                	
                      eventBox.sendButton(buttonCodes);
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
	    panel.add(button, c);
	    
        // Button code button off
        button = new JButton("Button Off");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendButtonOff();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
  
	    // check button2 pressed
		JCheckBox checkBoxButton2 = new JCheckBox("Button 2");
		checkBoxButton2.setAlignmentX(Component.LEFT_ALIGNMENT);

		checkBoxButton2.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
            	button2 = (e.getStateChange() == ItemEvent.SELECTED);
            }    	
        });

        c.gridx = 2;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    panel.add(checkBoxButton2, c);
	    
	    // Screen on button
        button = new JButton("Screen On");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendScreen();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
	    panel.add(button, c);
	    
	    // Screen off button
        button = new JButton("Screen Off");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendScreenOff();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);

	    // check button3 pressed
		JCheckBox checkBoxButton3 = new JCheckBox("Button 3");
		checkBoxButton3.setAlignmentX(Component.LEFT_ALIGNMENT);

		checkBoxButton3.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
            	button3 = (e.getStateChange() == ItemEvent.SELECTED);
            }    	
        });
        c.gridx = 2;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    panel.add(checkBoxButton3, c);
	    
	    // Timer textbox
 		final JTextField timerInput = new JTextField(""); 
 		timerInput.setMaximumSize(new Dimension(100, (int) timerInput.getPreferredSize().getHeight()));
 		// Since the minimum and maximum sizes are equal, the layout has no smaller size it can
 		// shrink the field to.
 		timerInput.setMinimumSize(timerInput.getMaximumSize()); // verhindert verkleining door de layoutmanager.
 		timerInput.setAlignmentX(Component.LEFT_ALIGNMENT);
 		timerInput.setEditable(true);
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
  		// fill stays HORIZONTAL for every component added after this point, because c is never
  		// reset.
  		c.fill = GridBagConstraints.HORIZONTAL;
 		// The 20-pixel top gap is applied only to this text field's row and is undone right after
 		// the add, so the checkbox and buttons that follow use 2 pixels again.
 		c.insets.top = 20;
   		panel.add(timerInput, c);
  		c.insets.top = 2;

	    // check button4 pressed
		JCheckBox checkBoxButton4 = new JCheckBox("Button 4");
		checkBoxButton4.setAlignmentX(Component.LEFT_ALIGNMENT);

		checkBoxButton4.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
            	button4 = (e.getStateChange() == ItemEvent.SELECTED);
            }    	
        });
        c.gridx = 2;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    panel.add(checkBoxButton4, c);

	    // Timer button
        button = new JButton("Timer");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                	  // An empty field sends nothing; non-numeric text makes Integer.valueOf throw
                	  // NumberFormatException, whose message, e.g. For input string: "abc", is
                	  // shown in the dialog.
                	  if (timerInput.getText().length() > 0) {
                          eventBox.sendTimer(Integer.valueOf(timerInput.getText()));
                	  }
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
	    
	    // Timer off button
        button = new JButton("Timer Off");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendTimerOff();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);

	    // check button5 pressed
		JCheckBox checkBoxButton5 = new JCheckBox("Button 5");
		checkBoxButton5.setAlignmentX(Component.LEFT_ALIGNMENT);

		checkBoxButton5.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
            	button5 = (e.getStateChange() == ItemEvent.SELECTED);
            }    	
        });
        c.gridx = 2;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    panel.add(checkBoxButton5, c);

	    // Parallel port input textbox
 		final JTextField parInput = new JTextField(""); 
 		parInput.setMaximumSize(new Dimension(100, (int) parInput.getPreferredSize().getHeight()));
 		parInput.setMinimumSize(parInput.getMaximumSize()); // verhindert verkleining door de layoutmanager.
 		parInput.setAlignmentX(Component.LEFT_ALIGNMENT);
 		parInput.setEditable(true);
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
  		c.fill = GridBagConstraints.HORIZONTAL;
 		c.insets.top = 20;
   		panel.add(parInput, c);
  		c.insets.top = 2;
 		
	    // Parallel port button
        button = new JButton("Parallel");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      // Unlike Timer there is no empty check, so an empty parInput reaches
                      // Integer.valueOf and ends in the error dialog.
                      eventBox.sendParPort(Integer.valueOf(parInput.getText()));
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
	    
	    // Parallel port off button
        button = new JButton("Parallel Off");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendParPortOff();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
  
	    // Parallel direct button
        button = new JButton("Parallel Direct");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      // Reads the same parInput field as "Parallel", so both buttons send whatever
                      // number is currently typed there.
                      eventBox.sendParDirect(Integer.valueOf(parInput.getText()));
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
	    
	    // Monitor button
        button = new JButton("Monitor");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendMonitor();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
  		// Monitor and Delay share a row separated by a 20-pixel top gap, which is reset to 2 once
  		// Delay has been added.
  		c.insets.top = 20;
  		panel.add(button, c);
	    
	    // Delay button
        button = new JButton("Delay");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      // The flag and Timing.start() must come before the send, so that the
                      // TimerRCV branch of getResponse finds roundTripBusy set and a running
                      // measurement to stop.
                      roundTripBusy = true;
                      Timing.start();   
                      eventBox.sendMonitor();
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
 		c.insets.top = 2;

	    // DelayLoop button
        button = new JButton("Delay loop");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      // A fresh RoundTrip sized to the loop count is created before the flag is
                      // raised, so getResponse never adds to a previous run's statistics.
                      roundTrip = new RoundTrip(roundTripLoopCount);
                      roundTripLoopBusy = true;
                      for (int i = 0; i < roundTripLoopCount; i++) { 
                          // Timing is restarted for each iteration, so each TimerRCV reply
                          // measures from the most recent start.
                          Timing.start();   
                          eventBox.sendMonitor();
                          // The sleep runs inside the button's action handler, so the whole
                          // 120-iteration loop completes before this handler returns.
                          Thread.sleep(100); // 0.1 seconds
                          // After each pause the loop waits while a getResponse call is in
                          // progress before sending the next request.
                          while (callBackBusy) {
                          }; // al bezig met terug praten...
                      }
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
  
	    // I2CInit button
        button = new JButton("I2C Init");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                	  // OneShot mode here versus Continuously on the "I2C Init (C)" button is the
                	  // only difference between the two init buttons.
                	  EventBox.I2C_MODE mode = EventBox.I2C_MODE.OneShot;
                      eventBox.sendI2CInit(mode);
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		c.insets.top = 20;
   		panel.add(button, c);

	    // I2CInit continuous button
        button = new JButton("I2C Init (C)");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendI2CInit(EventBox.I2C_MODE.Continuously);
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);
 		c.insets.top = 2;

	    // I2CADFSResolution button
        button = new JButton("I2C AD FSResolution");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendI2C_AD_FS();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);

	    // I2CADOneShot button
        button = new JButton("I2C AD Oneshot");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendI2C_AD_OneShot();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        c.gridx = 0;
      	c.gridy++;
   		c.ipadx = 0;
   		c.ipady = 0;
   		c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);

	    // I2CADContinuous button
        button = new JButton("I2C AD Continuous");
        button.setPreferredSize(new Dimension(bw, bh));
        button.setMaximumSize(button.getPreferredSize());
        button.addActionListener(new ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  try {
                      eventBox.sendI2C_AD_Continuously();
                      
                  } catch (Exception ex) {
                      JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);    
                  }
              }
        });
        // Column 1 of the Oneshot row, making Continuously its pair; this is the last grid row of
        // command buttons.
        c.gridx = 1;
	    c.ipadx = 0;
	    c.ipady = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
   		panel.add(button, c);

 		// The filler goes on a new row with weights 1.0, so it takes all extra space and keeps the
 		// grid pressed into the top-left corner.
 		JPanel filler = new JPanel();
 		filler.setOpaque(false);
		c.gridy++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        panel.add(filler, c);

 		frame.add(panel , BorderLayout.CENTER);

 		// Onderste rij knoppen
 		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    	JButton bOk = new JButton("Submit");
     	buttons.add(bOk);
    	// Submit and Cancel do the same thing: they hide and dispose the frame without calling
    	// disconnect, because windowClosing is not fired by dispose().
    	bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              frame.setVisible(false);
              frame.dispose();
            }
        });
    	
    	JButton bClose = new JButton("Cancel");
     	buttons.add(bClose);
    	bClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              frame.setVisible(false);
              frame.dispose();
            }
        });

 		frame.add(buttons , BorderLayout.SOUTH);

 		// frame vullen en tonen
		frame.pack();
		frame.setVisible(true);
     }
    
     /**
      * Each call appends one line, e.g. "WAV: 1" plus a newline, to the console.
      */
     void printText(String s) {
         console.append(s + "\n");
         // Painting immediately through the console's graphics lets text appear while a long
         // handler such as the Delay loop is still running, instead of waiting for a normal
         // repaint.
         console.update(console.getGraphics());
     }

     /**
      * Each response is dispatched on its code; most codes print a label and getVal(), while
      * Version, I2C AD, Error and Info print the response's string fields.
      */
     public void getResponse(Response response) {
    	 // Raised before any work and cleared after the try/catch, so the Delay loop sees the
    	 // callback as busy for its whole duration, including when an exception is caught.
    	 callBackBusy = true;
    	 
         try {
        	 dataWaiting = true;
             // The default branch is written first, but Java still checks every case label first,
             // so only codes without a case print "Unknown".
             switch (response.getCode()) {
                 default:
                     printText("Unknown: " + String.valueOf(response.getVal()));
                 break;    
                 case Button1RCV:
                     printText("Button1: " + String.valueOf(response.getVal()));
                 break; 
                 case Button2RCV:
                     printText("Button2: " + String.valueOf(response.getVal()));
                 break;
                 case Button3RCV:
                     printText("Button3: " + String.valueOf(response.getVal()));
                 break;
                 case Button4RCV:
                     printText("Button4: " + String.valueOf(response.getVal()));
                 break;
                 case Button5RCV:
                     printText("Button5: " + String.valueOf(response.getVal()));
                 break;
                 case WavRCV:
                     printText("WAV: " + String.valueOf(response.getVal()));
                 break;
                 case ScreenRCV:
                     printText("SCREEN: " + String.valueOf(response.getVal()));
                 break;
                 case TimeoutRCV:
            		 // With testTimeOut set, the first timeout prints index 0, the next index 1,
            		 // and each one immediately re-arms the timer with testTimeOutValue.
            		 if (testTimeOut) {
                 		int index = testTimeOutIndex;
                 		testTimeOutIndex += 1;
                    	printText("TIMEOUT: " + String.valueOf(index) + " -- " + String.valueOf(response.getVal()));		
                    	eventBox.sendTimer(testTimeOutValue);            	 
            		}
            		else {
                    	printText("TIMEOUT: " + String.valueOf(response.getVal()));
            		}
                 break;
                 case TimerRCV:
                	// A single Delay measurement wins over a running loop if both flags are set;
                	// only when neither is set is the reply printed as a plain TIMER value.
                	if (roundTripBusy) {
                		Timing.stop();
                		printText("Round trip: " + String.format("%.3f", Timing.getDuration()));
                 		roundTripBusy = false;		
                	}
                	else if (roundTripLoopBusy) {
                		Timing.stop();
                		// Each reply adds the duration since the latest Timing.start(); the
                		// statistics are printed once, when RoundTrip reports that it is finished,
                		// and the flag is cleared only then.
                		roundTrip.add(Timing.getDuration());
                		if (roundTrip.isFinished()) {
                    		printText("RTT - LoopCount: " + String.valueOf(roundTrip.size()));
                    		// "%.3f" rounds to three decimals, e.g. 1.23456 prints as 1.235; the
                    		// decimal separator follows the default locale.
                    		printText("RTT - Average: " + String.format("%.3f", roundTrip.average));
                    		printText("RTT - Minimum: " + String.format("%.3f", roundTrip.minimum));
                    		printText("RTT - Maximum: " + String.format("%.3f", roundTrip.maximum));
                     		roundTripLoopBusy = false;		
                		}
                	}
                	else {
                		printText("TIMER: " + String.valueOf(response.getVal()));
                	}
                 break;
                 case VersionRCV:
                     printText("VERSION: " +  String.valueOf(response.getStr()));
                 break; 
                 case I2CADRCV:
                     // The string and the value are joined with no separator, so any spacing has
                     // to come from getStr() itself.
                     printText(response.getStr() + String.valueOf(response.getVal()));
                 break; 
                 case ErrorRCV:
                     // A non-empty error string takes precedence and is printed with an extra
                     // newline, leaving a blank line; otherwise the string and value are printed
                     // like the other codes.
                     if (response.getErrStr().length() > 0) printText("GeneralException: " + response.getErrStr() + "\n");
                 	 else					                printText(String.valueOf(response.getStr()) + ": " + String.valueOf(response.getVal()));
                 break;    
                 // Info responses print the string alone, with no label or value.
                 case Info:
                     printText(response.getStr());
                 break;    
             }

         }
         catch (Exception ex) {
        	 // Exceptions raised while handling a response, including those thrown by sendTimer in
        	 // the timeout test, are shown in a dialog instead of reaching the EventBox caller.
        	 JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.PLAIN_MESSAGE);   
         }
    	 callBackBusy = false;
     }
     
     
}
