/*
 * Keeps the program's user data fields in one static, insertion-ordered map keyed by variable
 * name, and offers a Swing dialog to add, edit, reorder and delete them. The static accessors and
 * the list, string and JavaScript exporters read that map, while setUserInfoRecs and clear replace
 * its contents from outside the dialog. An instance snapshots the map and the enable flag when it
 * is constructed. showDesign then opens the designer, whose list rows mirror the map entry for
 * entry and in the same order. Choosing a type in the combo, or double-clicking a row, opens
 * addUserInfo's per-type editor, which validates input and writes both the map and the matching
 * row. Cancel or closing the window restores the snapshot, while Submit keeps the changes.
 */
package ed.edmain.userinfo;

import ed.edmain.EDTools;

import cyvavo.engine.userdata.UserInfoRec;
import cyvavo.engine.utils.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;

/**
 * window for designing the user data fields
 *
 */
public class UserInfo {
	/**
	 * Display rows, one per record in map order. Each row starts with the variable name followed
	 * by "=>", which the double-click and Delete handlers rely on to find the key again.
	 */
	JList<String> list = new JList<>(new DefaultListModel());
	JComboBox<String> comboInsert;
	/**
	 * Raised while the combo is reset to its blank entry, so the selection event caused by that
	 * reset does not open another editor.
	 */
	boolean comboListenerDisabled = false;
	/**
	 * Static, so the enable flag and its check box outlive any one dialog and can be read or set
	 * through the static accessors.
	 */
	static JCheckBox userInfoEnabled = new JCheckBox("Enable user data");
	
	/**
	 * Records keyed by variable name; LinkedHashMap keeps the order that the list shows and the
	 * exporters write. swap and undoChanges replace this reference, so a map obtained earlier from
	 * getUserInfo no longer tracks later edits.
	 */
	static LinkedHashMap<String, UserInfoRec> userInfo = new LinkedHashMap<>();
	
	JFrame parent;
	/**
	 * State captured by the constructor and put back by undoChanges when the designer is cancelled
	 * or closed from its window control.
	 */
	LinkedHashMap<String, UserInfoRec> userInfoSaved = new LinkedHashMap<>();
	boolean userInfoEnabledSaved;
	
	public static boolean getUserInfoEnabled() { return userInfoEnabled.isSelected(); }
	public static void setUserInfoEnabled(boolean value) { userInfoEnabled.setSelected(value); }
	
	/**
	 * Returns the live map itself, so callers see the current records and any change they make
	 * goes into it.
	 */
	public static LinkedHashMap<String, UserInfoRec> getUserInfo() { return userInfo; }
	
	public static int getSize() { return (userInfo.size()); }
	
	/**
	 * One inner list per record, in map order, taken from the record's getRecordAsList; an empty
	 * map gives an empty outer list.
	 */
	public static List<List<String>> getInfoRecAsList() {
		List<List<String>> list = new ArrayList<>();
		for(Map.Entry<String, UserInfoRec> entry : userInfo.entrySet()) {
			list.add(entry.getValue().getRecordAsList());
		}
		return (list);
	}
	
	/**
	 * Joins each record's string form with commas, e.g. records a and b give "a,b". The trailing
	 * comma is cut only when something was added, so an empty map yields an empty string.
	 */
	public static String getInfoRecAsString() {
		String result = "";
		for(Map.Entry<String, UserInfoRec> entry : userInfo.entrySet()) {
			result += entry.getValue().getRecordAsString() + ",";			
		}
		if(result.length() > 0)
			result = result.substring(0, result.length()-1);
		return (result);
	}
		
	/**
	 * Emits one indented, newline-terminated JavaScript addUserInfo call per record, in map order.
	 * Only the question goes through jsEscape. DropDown options are joined with "," between
	 * quotes, so options x and y become ["x","y"]. CheckBox is written as a ComboBox with the
	 * fixed choices true and false.
	 */
	public static String getInfoRecAsJSString() {
		String result = "";
		for(Map.Entry<String, UserInfoRec> entry : userInfo.entrySet()) {
			switch(entry.getValue().type) {
				case String :
					result += String.format("      this.userInfo.addUserInfo(\"%s\", \"%s\", UserInfo.Type.Text, \"%s\", UserInfo.CheckType.Yes);\n", jsEscape(entry.getValue().question), entry.getValue().variable, entry.getValue().defaultValue);
					break;
				case Integer:
					result += String.format("      this.userInfo.addUserInfo(\"%s\", \"%s\", UserInfo.Type.Integer, \"%s\", UserInfo.CheckType.Yes);\n", jsEscape(entry.getValue().question), entry.getValue().variable, entry.getValue().defaultValue);
					break;
				case Double:
					result += String.format("      this.userInfo.addUserInfo(\"%s\", \"%s\", UserInfo.Type.Double, \"%s\", UserInfo.CheckType.Yes);\n", jsEscape(entry.getValue().question), entry.getValue().variable, entry.getValue().defaultValue);
					break;
				case DropDown:
					result += String.format("      this.userInfo.addUserInfo(\"%s\", \"%s\", UserInfo.Type.ComboBox, [\"%s\"], UserInfo.CheckType.Yes);\n", jsEscape(entry.getValue().question), entry.getValue().variable, String.join("\",\"", entry.getValue().optionList));
					break;
				case CheckBox:
					result += String.format("      this.userInfo.addUserInfo(\"%s\", \"%s\", UserInfo.Type.ComboBox, [\"true\", \"false\"], UserInfo.CheckType.Yes);\n", jsEscape(entry.getValue().question), entry.getValue().variable, entry.getValue().defaultValue);
					break;					
				default:
					break;
			}
		}		
		return (result);
	}
	
	/**
	 * Backslashes are doubled first so the backslashes added for quotes and line breaks are not
	 * doubled again, e.g. say "hi" becomes say \"hi\". A null argument is returned as null.
	 */
	private static String jsEscape(String s) {
		if(s == null)
			return s;
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
	}
	
	/**
	 * Rebuilds the map so the renamed record keeps its position, since putting the new key
	 * directly would append it at the end. E.g. keys a,b,c with b renamed to x give a,x,c, with x
	 * holding rec. Clears and refills the same map object instead of replacing the reference.
	 */
	private static void renameKey(String oldKey, String newKey, UserInfoRec rec) {
		LinkedHashMap<String, UserInfoRec> renamed = new LinkedHashMap<>();
		for(Map.Entry<String, UserInfoRec> entry : userInfo.entrySet())
			renamed.put(entry.getKey().equals(oldKey) ? newKey : entry.getKey(), entry.getKey().equals(oldKey) ? rec : entry.getValue());
		userInfo.clear();
		userInfo.putAll(renamed);
	}
	
	/**
	 * Builds a new map with the same keys in the same order, each mapped to the same record object
	 * as in orig.
	 */
	public static LinkedHashMap<String, UserInfoRec> deepCopy(LinkedHashMap<String, UserInfoRec> orig) {
		LinkedHashMap<String, UserInfoRec> copy = new LinkedHashMap<>();
		for(Map.Entry<String, UserInfoRec> entry : orig.entrySet()) {
			copy.put(entry.getKey(), entry.getValue());
		}
		return (copy);
	}
	
	/**
	 * Saves the current state for undo and fills the list with the existing records.
	 */
	public UserInfo(JFrame parent) {
		// The snapshot is taken before any edit so Cancel can restore it. Each type gets its own
		// row layout below; a type not matched by a case adds no row.
		this.parent = parent;
		userInfoSaved = deepCopy(userInfo);
		userInfoEnabledSaved = userInfoEnabled.isSelected();
		
		if(userInfo.size() != 0) {
			for(Map.Entry<String, UserInfoRec> entry : userInfo.entrySet()) {
				switch(entry.getValue().type) {
					case String:
						((DefaultListModel)(list.getModel())).addElement(entry.getValue().variable + "  =>  <" + entry.getValue().type.toString() + "> Question:" + entry.getValue().question + 
							"  DefaultValue:" + entry.getValue().defaultValue);
						break;
					case Integer:
					case Double:
						((DefaultListModel)(list.getModel())).addElement(entry.getValue().variable + "  =>  <" + entry.getValue().type.toString() + "> Question:" + entry.getValue().question + "  Min:" + entry.getValue().min + 
							"  Max:" + entry.getValue().max + "  DefaultValue:" + entry.getValue().defaultValue);
						break;
					case DropDown:
						((DefaultListModel)(list.getModel())).addElement(entry.getValue().variable + "  =>  <" + entry.getValue().type.toString() + "> Question:" + entry.getValue().question + 
							"  DefaultIndex:" + entry.getValue().defaultIndex + "  Items:" + entry.getValue().getItems());
						break;
					case CheckBox:
						((DefaultListModel)(list.getModel())).addElement(entry.getValue().variable + "  =>  <" + entry.getValue().type.toString() + "> Question:" + entry.getValue().question +
							"  DefaultIsSelected:" + entry.getValue().defaultIsSelected);
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Resets to a disabled state holding only an Integer record named subject, with min 1, max
	 * 10000 and an empty default, in the argument order used for numeric records in addUserInfo.
	 */
	public static void clear() {
		userInfoEnabled.setSelected(false);
		userInfo.clear();
		UserInfoRec userInfoRec = new UserInfoRec(UserInfoRec.UserInfoType.Integer, "subject", "Subject number", "1", "10000", "");
		userInfo.put(userInfoRec.variable, userInfoRec);
	}
	
	JDialog frame;
	JPanel panel;
	/**
	 * prompt user for user data method/elements
	 * @throws Exception 
	 */
	public void showDesign() throws Exception {
		JFrame.setDefaultLookAndFeelDecorated(false);
		// Kept in the field so the Submit and Cancel handlers can hide and dispose this dialog.
		frame = new JDialog();
		frame.setPreferredSize(new Dimension(800, 400));
		frame.setTitle("ED - User Data Designer");
		frame.setLocation(parent.getLocation());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		EDTools.setIcon(frame, "ed/icons/EDOrigBold.png");
		
		// Closing through the window's own control counts as Cancel: the snapshot is restored
		// before disposing. Submit and Cancel call dispose directly, which does not raise
		// windowClosing, so Submit keeps the edits.
		frame.addWindowListener(new WindowAdapter() {			
			@Override
			public void windowClosing(WindowEvent e)  {
				undoChanges();
				e.getWindow().dispose();
			}
		});
		
		// Layout: the enable box on top, the list inside the left panel, and the type combo and
		// move buttons stacked on the right.
		panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.GRAY);
		
		panel.add(userInfoEnabled,BorderLayout.NORTH);
		
		JPanel leftPanel = new JPanel() {
				private static final long serialVersionUID = 1L;
			};
		leftPanel.setBackground(Color.lightGray);
		
		JPanel centerPanel = new JPanel();
		centerPanel.setMaximumSize(new Dimension(100,500));
		centerPanel.setBackground(Color.lightGray);
		
		JPanel rightPanel = new JPanel();
		rightPanel.setBackground(Color.lightGray);
		rightPanel.setMaximumSize(new Dimension(100, 500));
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

		// The blank first entry is the idle state. Every other entry must match a UserInfoType
		// constant name, because addUserInfo passes the selected text to valueOf.
		comboInsert = new JComboBox<String>(new String[] { "", "String", "Integer", 
			"Double", "DropDown", "CheckBox" });
		comboInsert.setMaximumSize(new Dimension(100, 20));
		comboInsert.setAlignmentX(Component.LEFT_ALIGNMENT);
		comboInsert.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					
					// The combo is reset to blank before the editor opens, with the flag raised so
					// the SELECTED event from that reset is ignored. This also lets the same type
					// be chosen again later.
					if ((itemEvent.getStateChange() == ItemEvent.SELECTED) && comboListenerDisabled == false) {
						comboListenerDisabled = true;
						comboInsert.setSelectedIndex(0);
						comboListenerDisabled = false;						
						addUserInfo((String)itemEvent.getItem(), null, -1);
					}
				}
			}
		);
		
		JButton buttonUp = new JButton();
		buttonUp.setText("Up");
		buttonUp.setMaximumSize(new Dimension(100, 30));
		buttonUp.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonUp.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
				// Moves the selected row up one place and keeps it selected. Nothing happens for
				// the first row or when nothing is selected (index -1).
				int index = list.getSelectedIndex();
				if(index > 0) {
					swap(index, index-1);
					list.setSelectedIndex(index-1);
				}
			}
		});		
		
		JButton buttonDown = new JButton();
		buttonDown.setText("Down");
		buttonDown.setMaximumSize(new Dimension(100, 30)); 
		buttonDown.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonDown.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
				int index = list.getSelectedIndex();
				// The last row (index size-1) and the no-selection case are ignored, so swap never
				// reaches past the end.
				if(index >= 0 && index < (list.getModel().getSize()-1)) {
					swap(index, index+1);
					list.setSelectedIndex(index+1);
				}
			}
		});
		
		rightPanel.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));		
		rightPanel.add(comboInsert);
		rightPanel.add(Box.createVerticalStrut(10));
		rightPanel.add(buttonUp);
		rightPanel.add(Box.createVerticalStrut(10));
		rightPanel.add(buttonDown);
		
		panel.add(leftPanel,BorderLayout.WEST);
		
		panel.add(centerPanel,BorderLayout.CENTER);
		panel.add(rightPanel,BorderLayout.EAST);
		
		try {
			// A missing icon resource is ignored and the dialog opens without it.
			frame.setIconImage(ImageIO.read(getClass().getResource("./icons/EDOrigBold.png")));
		} catch (Exception ex) {
		}
		list.setBackground(Color.LIGHT_GRAY);
		list.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
		list.setFont(new Font("Arial", Font.BOLD, 14));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        list.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the editor for the selected row. The key is the text before
                // "=>", so a row "age  =>  <Integer> ..." gives age. The row index is passed so
                // the editor can overwrite that row.
                if (e.getClickCount() == 2) {
                	String s = list.getSelectedValue().toString();                	
                	String key = s.substring(0, s.indexOf("=>")).trim();
                	int index = list.getSelectedIndex();
                	addUserInfo(null, userInfo.get(key), index);
                }
            }
        });
        
        list.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				// 127 is KeyEvent.VK_DELETE. The row and its record are removed together so list
				// rows and map entries stay aligned by position.
				if(e.getKeyCode() == 127 /* Delete */ ) {
					DefaultListModel<String> model = (DefaultListModel<String>)(list.getModel());
					int index = list.getSelectedIndex();
					if(index >= 0) {
						String key = model.getElementAt(index);
						key = key.substring(0, key.indexOf("=>")).trim();
						model.remove(index);
						list.revalidate();
						// Guarded so a row without a matching record is only removed from the
						// list.
						if(userInfo.containsKey(key))
							userInfo.remove(key);
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
			@Override
			public void keyTyped(KeyEvent e) {
			}        	
        });		
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton bOk = new JButton("Submit");
		buttons.add(bOk);
		// Submit only closes the dialog; the edits already live in userInfo and stay there.
		bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
				frame.setVisible(false);
				frame.dispose();
            }
        });
		JButton bClose = new JButton("Cancel");
		buttons.add(bClose);
		// Cancel restores the snapshot taken at construction before closing.
		bClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
				undoChanges();
				frame.setVisible(false);
				frame.dispose();
            }
        });	
		frame.add(buttons, BorderLayout.SOUTH);
		
		leftPanel.add(list);
			
		frame.add(panel);
		
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Replaces the map with a new map holding the snapshot's entries, so records added since
	 * construction disappear and deleted ones return. The list model is left as it is; both
	 * callers dispose the dialog right after.
	 */
	void undoChanges() {
		userInfo = deepCopy(userInfoSaved);
		userInfoEnabled.setSelected(userInfoEnabledSaved);		
	}
	
	/**
	 * Swaps two rows in the list and the same two positions in the map. Both indexes must be valid
	 * positions, which the Up and Down handlers check. E.g. keys a,b,c with row1=1 and row2=2
	 * produce a,c,b.
	 */
	void swap(int row1, int row2) {
		DefaultListModel<String> model = (DefaultListModel<String>)(list.getModel());
		String r1 = model.getElementAt(row1);
		String r2 = model.getElementAt(row2);
		model.set(row1, r2);
		model.set(row2, r1);
		
		int index = 0;
		LinkedHashMap<String, UserInfoRec> newUserInfo = new LinkedHashMap<String, UserInfoRec>();
		
		// Keys by position, taken before rebuilding so the lookups by row use the old order.
		ArrayList<String> keys = new ArrayList<String>(userInfo.keySet());
		// Walks the positions in order. Only the two swapped positions take each other's key and
		// record; every other entry is copied through unchanged.
		for(Map.Entry<String, UserInfoRec> entry : userInfo.entrySet()) {
			if(index == row1) {
				newUserInfo.put(keys.get(row2), userInfo.get(keys.get(row2)));
			} else if(index == row2) {
				newUserInfo.put(keys.get(row1), userInfo.get(keys.get(row1)));
			} else {					
				newUserInfo.put(entry.getKey(), entry.getValue());
			}
			index++;
		}		
		// Since we can't modify keys in HashMap, create new temp HashMap and copy/sort rows by swapping
		userInfo = newUserInfo;
	}
	
	/**
	 * Replaces all records with the ones built from the given parameter lists.
	 * @throws Exception 
	 */
	public static void setUserInfoRecs(ArrayList<ArrayList<String>> subsetParams) throws Exception {
		// Existing records are dropped first, and a record whose variable repeats an earlier one
		// replaces it in place. If setRecordFromList throws, the map keeps only the records read
		// before the failing one.
		userInfo.clear();
		for (int i = 0; i < subsetParams.size(); i++) {
			ArrayList<String> list = subsetParams.get(i);
			UserInfoRec uir = new UserInfoRec();
			uir.setRecordFromList(list); // throws
			userInfo.put(uir.variable, uir);
		}
	}	
	
	/**
	 * Opens a separate, non-modal editor for one record. With curUserData null it creates a record
	 * of the type named by dataType, and listIndex is -1. Otherwise it edits curUserData, whose
	 * row is at listIndex. Each type branch builds its own fields, fills them from curUserData
	 * when editing, and installs a Submit handler that validates, updates the map and the list
	 * row, and closes this editor.
	 */
	void addUserInfo(String dataType, UserInfoRec curUserData, int listIndex) {		
		UserInfoRec.UserInfoType userDataType;
		// dataType comes from the combo's type names, so valueOf finds the matching constant.
		if(curUserData == null)
			userDataType = UserInfoRec.UserInfoType.valueOf(dataType);
		else
			userDataType = curUserData.type;
		
		JFrame.setDefaultLookAndFeelDecorated(false);
		// Local dialog that shadows the designer's frame field; the Submit handlers below close
		// this one.
		JDialog frame = new JDialog();
		frame.setTitle("ED - User Info - Create");
		frame.setLocation(10, 10);
				
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		try {			
			EDTools.setIcon(frame, "ed/icons/EDOrigBold.png");			
		} catch (Exception ex) {
		}
		
		// Overwrites the shared panel field with this editor's panel.
		panel = new JPanel(new BorderLayout());	
		panel.setBackground(Color.lightGray);	
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
		
		JPanel buttonPane =  new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		
		switch(userDataType) {
			case String:
				JLabel actionType = new JLabel("Add String");
				actionType.setFont(new Font("Arial", Font.PLAIN, 24));	
				
				JLabel variableText = new JLabel("Variable");
				final JTextField variable = new JTextField(20);
				variable.setMaximumSize(new Dimension(Integer.MAX_VALUE, variable.getPreferredSize().height));
				variable.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JLabel questionText = new JLabel("Question");
				JTextArea question = new JTextArea(5, 20);
				question.setAlignmentX(Component.LEFT_ALIGNMENT);

				JLabel defaultText = new JLabel("Default value");
				final JTextField defaultValue = new JTextField("");
				defaultValue.setMaximumSize(new Dimension(100, 20));
				defaultValue.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JButton buttonSubmit = new JButton("Submit");
				buttonSubmit.setMaximumSize(new Dimension(100, 30));				
				buttonSubmit.setAlignmentX(Component.LEFT_ALIGNMENT);
				buttonSubmit.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Collects every error before showing them in one message. The editor
						// stays open until all of them are fixed.
						String error = "";
							String variableStr = variable.getText().trim(); 
						String questionStr = question.getText().trim();	
						String defaultValueStr = defaultValue.getText().trim();											
						if(variableStr.length() == 0)
							error += "Variable is empty." + ((char) 0x0A);
						if(questionStr.length() == 0)
							error += "Question is empty." + ((char) 0x0A);						

						// The duplicate check passes when editing with the name unchanged, so a
						// record may keep its own key. Any other name already in the map is
						// rejected.
						if(userInfo.containsKey(variableStr) && (curUserData == null || !curUserData.variable.equals(variableStr))) // New or renamed item
							error += "Variable already exists." + ((char) 0x0A);
						if(error.length() > 0) {
							JOptionPane.showMessageDialog(null, "Input error(s):" + ((char) 0x0A) + error, "Error", JOptionPane.PLAIN_MESSAGE);
						} else {
							UserInfoRec userDataRec = new UserInfoRec(userDataType, variableStr, questionStr, defaultValueStr);
							// Three outcomes. A new name while editing an existing key renames
							// that entry in place and rewrites its row. A new name otherwise
							// appends a row. An unchanged name while editing rewrites the row at
							// listIndex. The put below then stores the record, keeping the key's
							// position when the key already exists.
							if(!userInfo.containsKey(variableStr)) {
								if(curUserData != null && curUserData.variable != variableStr && userInfo.containsKey(curUserData.variable)) { // Old value was originally copied over to this frame
									renameKey(curUserData.variable, variableStr, userDataRec);
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>   <" + userDataType.toString() + "> Question:" + questionStr + 
										"  Default:" + defaultValueStr, listIndex);					
								} else {
									((DefaultListModel)(list.getModel())).addElement(variableStr + "  =>  <" + userDataType.toString() + "> Question:" + questionStr + 
									"  Default:" + defaultValueStr);
								}
							} else {
								if(listIndex >= 0) { // Was double-clicked item
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>   <" + userDataType.toString() + "> Question:" + questionStr + 
										"  Default:" + defaultValueStr, listIndex);
								}
							}
							userInfo.put(variableStr, userDataRec);
							// The combo is already blank from its listener, so this does not open
							// another editor.
							comboInsert.setSelectedIndex(0);
							// Sends a closing event to this editor, which DISPOSE_ON_CLOSE turns
							// into a dispose. The designer's undo listener belongs to the other
							// dialog and is not triggered.
							frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));	
						}
					   }
				});
				
				// Prefilling when editing lets the same handler serve both add and edit.
				if(curUserData != null) { // If edit variable, copy data
					variable.setText(curUserData.variable);
					question.setText(curUserData.question);
					defaultValue.setText(curUserData.defaultValue);
				}
				
				panel.add(actionType);
				panel.add(Box.createVerticalStrut(20));
				panel.add(variableText);
				panel.add(variable);
				panel.add(Box.createVerticalStrut(10));
				panel.add(questionText);
				panel.add(question);
				panel.add(Box.createVerticalStrut(10));
				panel.add(defaultText);
				panel.add(defaultValue);
				panel.add(Box.createVerticalStrut(50));
				panel.add(buttonSubmit);
								
				variable.requestFocus();
				
				break;
			case Integer:
			case Double:
				// One branch serves both numeric types; the title and the validation below split
				// on userDataType.
				JLabel actionType1;
				if(userDataType == UserInfoRec.UserInfoType.Integer)
					actionType1 = new JLabel("Add Integer");
				else
					actionType1 = new JLabel("Add Double");
				actionType1.setFont(new Font("Arial", Font.PLAIN, 24));		
				
				JLabel variableText1 = new JLabel("Variable");
				final JTextField variable1 = new JTextField(20);
				variable1.setMaximumSize(new Dimension(Integer.MAX_VALUE, variable1.getPreferredSize().height));
				variable1.setAlignmentX(Component.LEFT_ALIGNMENT);			
				
				JLabel questionText1 = new JLabel("Question");
				JTextArea question1 = new JTextArea(5, 20);
				question1.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JLabel minText = new JLabel("Minimum value");
				final JTextField minValue = new JTextField("0");
				minValue.setMaximumSize(new Dimension(100, 20));
				minValue.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JLabel maxText = new JLabel("Maximum value");
				final JTextField maxValue = new JTextField("0");
				maxValue.setMaximumSize(new Dimension(100, 20));
				maxValue.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JLabel defaultText1 = new JLabel("Default value");
				final JTextField defaultValue1 = new JTextField("");
				defaultValue1.setMaximumSize(new Dimension(100, 20));
				defaultValue1.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JButton buttonSubmit1 = new JButton("Submit");
				buttonSubmit1.setMaximumSize(new Dimension(100, 30));
				buttonSubmit1.setAlignmentX(Component.LEFT_ALIGNMENT);
				buttonSubmit1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String error = "";
						String variableStr = variable1.getText().trim();							
						String questionStr = question1.getText().trim();						
						String minValueStr = minValue.getText().trim();														
						String maxValueStr = maxValue.getText().trim();								
						String defaultValueStr = defaultValue1.getText().trim();								
							
						if(variableStr.length() == 0)
							error += "Variable is empty." + ((char) 0x0A);
						if(questionStr.length() == 0)
							error += "Question is empty." + ((char) 0x0A);
						
						if(userDataType == UserInfoRec.UserInfoType.Integer) {
							// The bounds start at the int extremes, which are also the tryParse
							// fallbacks. A result equal to the fallback is treated as a parse
							// error, so an unparsable min gives "Wrong min value".
							int minValueInt = Integer.MIN_VALUE, maxValueInt = Integer.MAX_VALUE;
							if(minValueStr.length() == 0) {
								error += "Minimum value is empty." + ((char) 0x0A);
							} else {
								minValueInt = Tools.tryParse(minValueStr, minValueInt);
								if(minValueInt == Integer.MIN_VALUE) {
									error += "Wrong min value." + ((char) 0x0A);
								}
							}							
							if(maxValueStr.length() == 0) {
								error += "Maximum value" + ((char) 0x0A);
							} else {
								maxValueInt = Tools.tryParse(maxValueStr, maxValueInt);
								if(maxValueInt == Integer.MAX_VALUE) {
									error += "Wrong max value." + ((char) 0x0A);
								}
							}
							// The order check runs only when both bounds parsed, e.g. min 10 with
							// max 5 fails.
							if(minValueInt != Integer.MIN_VALUE && maxValueInt != Integer.MAX_VALUE && minValueInt > maxValueInt)
								error += "Minimum value exceeds maximum value.";
							// For Integer the default may be empty, but a non-empty default must
							// parse.
							if(defaultValueStr.length() != 0) {
								if(Tools.tryParse(defaultValueStr, Integer.MIN_VALUE) == Integer.MIN_VALUE) 
									error += "Wrong default value." + ((char) 0x0A);
							}
						} else {
							// Same scheme with Double.MIN_VALUE and Double.MAX_VALUE as fallbacks.
							// Unlike Integer, the default value is required here.
							double minValueDouble = Double.MIN_VALUE, maxValueDouble = Double.MAX_VALUE;
							if(minValueStr.length() == 0) {
								error += "Minimum value is empty." + ((char) 0x0A);
							} else {
								minValueDouble = Tools.tryParse(minValueStr, minValueDouble);
								if(minValueDouble == Double.MIN_VALUE) {
									error += "Wrong min value." + ((char) 0x0A);
								}
							}
							if(maxValueStr.length() == 0) {
								error += "Maximum value" + ((char) 0x0A);
							} else {
								maxValueDouble = Tools.tryParse(maxValueStr, maxValueDouble);
								if(maxValueDouble == Double.MAX_VALUE) {
									error += "Wrong max value." + ((char) 0x0A);
								}
							}
							if(minValueDouble != Double.MIN_VALUE && maxValueDouble != Double.MAX_VALUE && minValueDouble > maxValueDouble)
								error += "Minimum value exceeds maximum value.";
							if(defaultValueStr.length() == 0)
								error += "Default value" + ((char) 0x0A);
							else {
								if(Tools.tryParse(defaultValueStr, Double.MIN_VALUE) == Double.MIN_VALUE) 
									error += "Wrong default value." + ((char) 0x0A);
							}
						}
						// Same rename rule as in the String editor.
						if(userInfo.containsKey(variableStr) && (curUserData == null || !curUserData.variable.equals(variableStr))) { // New or renamed item
							error += "Variable already exists." + ((char) 0x0A);				
						}
						if(error.length() > 0) {
							JOptionPane.showMessageDialog(null, "Please populate:" + ((char) 0x0A) + error, "Error", JOptionPane.PLAIN_MESSAGE);
						} else {
							// Min, max and default are stored as the trimmed text the user typed,
							// not as the parsed numbers.
							UserInfoRec userDataRec = new UserInfoRec(userDataType, variableStr, questionStr, minValueStr, maxValueStr, defaultValueStr);
							if(!userInfo.containsKey(variableStr)) {
								// Same three-way update as the String editor, with min and max
								// included in the row text.
								if(curUserData != null && curUserData.variable != variableStr && userInfo.containsKey(curUserData.variable)) { // Old value was originally copied over to this frame
									renameKey(curUserData.variable, variableStr, userDataRec);
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>   <" + userDataType.toString() + "> Question:" + questionStr + 
										"  Min:" + minValueStr + "  Max:" + maxValueStr + "  Default:" + defaultValueStr, listIndex);					
								} else {
									((DefaultListModel)(list.getModel())).addElement(variableStr + "  =>   <" + userDataType.toString() + "> Question:" + questionStr + 
									"  Min:" + minValueStr + "  Max:" + maxValueStr + "  Default:" + defaultValueStr);
								}
							} else {
								if(listIndex >= 0) { // Was double-clicked item
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>   <" + userDataType.toString() + "> Question:" + questionStr + 
										"  Min:" + minValueStr + "  Max:" + maxValueStr + "  Default:" + defaultValueStr, listIndex);
								}
							}
							userInfo.put(variableStr, userDataRec);						
							comboInsert.setSelectedIndex(0);
							frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
						}													
					}										
				});
				
				// The record holds min and max as text, so they go straight into the fields.
				if(curUserData != null) { // If edit variable, copy data
					variable1.setText(curUserData.variable);
					question1.setText(curUserData.question);
					minValue.setText(curUserData.min);
					maxValue.setText(curUserData.max);
					defaultValue1.setText(curUserData.defaultValue);					
				}
				
				panel.add(actionType1);
                panel.add(Box.createVerticalStrut(20));				
				panel.add(variableText1);
				panel.add(variable1);
                panel.add(Box.createVerticalStrut(10));
				panel.add(questionText1);
				panel.add(question1);
                panel.add(Box.createVerticalStrut(10));
				panel.add(minText);
				panel.add(minValue);
                panel.add(Box.createVerticalStrut(10));
				panel.add(maxText);
				panel.add(maxValue);				
                panel.add(Box.createVerticalStrut(10));
				panel.add(defaultText1);
				panel.add(defaultValue1);
				panel.add(Box.createVerticalStrut(50));
				panel.add(buttonSubmit1);
								
				variable1.requestFocus();				
				break;
			case DropDown:
				JLabel actionType2 = new JLabel("Add DropDown");
				actionType2.setFont(new Font("Arial", Font.PLAIN, 24));			
				
				JLabel variableText2 = new JLabel("Variable");
				final JTextField variable2 = new JTextField(20);
				variable2.setMaximumSize(new Dimension(Integer.MAX_VALUE, variable2.getPreferredSize().height));
				variable2.setAlignmentX(Component.LEFT_ALIGNMENT);			
				
				JLabel questionText2 = new JLabel("Question");
				JTextArea question2 = new JTextArea(5, 20);
				question2.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JLabel optionsText = new JLabel("Options");
				// Holds the option list. Its getLength bounds the default index, and getModel
				// supplies the options to the record.
				final TableEdit tableEdit = new TableEdit();
				tableEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JLabel defaultText2 = new JLabel("Default index (0-based)");
				final JTextField defaultValue2 = new JTextField("0");
				defaultValue2.setMaximumSize(new Dimension(100, 20));
				defaultValue2.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JButton buttonSubmit2 = new JButton("Submit");
				buttonSubmit2.setMaximumSize(new Dimension(100, 30));
				buttonSubmit2.setAlignmentX(Component.LEFT_ALIGNMENT);
				buttonSubmit2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String error = "";
						String variableStr = variable2.getText().trim();							
						String questionStr = question2.getText().trim();							
						String defaultValueStr = defaultValue2.getText().trim();					
						int defaultIndex = -1;							
						if(variableStr.length() == 0)
							error += "Variable is empty." + ((char) 0x0A);
						if(questionStr.length() == 0)
							error += "Question is empty." + ((char) 0x0A);
						if(defaultValueStr.length() == 0) {
							error += "Default index is empty." + ((char) 0x0A);
						} else {
							// The default index must lie in 0..length-1, e.g. with 3 options, 2 is
							// accepted and 3 gives "Index exceeds upper bound". Non-numeric text
							// falls back to -1 and is reported as a wrong index.
							defaultIndex = Tools.tryParse(defaultValueStr, -1);
							if(defaultIndex == -1 || defaultIndex < 0 ) {
								error += "Wrong default index." + ((char) 0x0A);
							} else {
								if(defaultIndex >= tableEdit.getLength()) {
									error += "Index exceeds upper bound." + ((char) 0x0A);
								}
							}
						}
						// An empty items string from tableEdit is reported as no options entered.
						if(tableEdit.getItems().length() == 0) {
							error += "No elements added." + ((char) 0x0A);
						}
						if(userInfo.containsKey(variableStr) && (curUserData == null || !curUserData.variable.equals(variableStr))) { // New or renamed item
							error += "Variable already exists." + ((char) 0x0A);				
						}
						if(error.length() > 0) {
							JOptionPane.showMessageDialog(null, "Please populate:" + ((char) 0x0A) + error, "Error", JOptionPane.PLAIN_MESSAGE);
						} else {
							// The default index is stored as its text, and the record receives the
							// table's model for its options.
							UserInfoRec userDataRec = new UserInfoRec(userDataType, variableStr, questionStr, defaultValueStr, tableEdit.getModel());
							if(!userInfo.containsKey(variableStr)) {
								if(curUserData != null && curUserData.variable != variableStr && userInfo.containsKey(curUserData.variable)) { // Old value was originally copied over to this frame
									renameKey(curUserData.variable, variableStr, userDataRec);
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>  <" + userDataType.toString() + "> Question:" + questionStr + 
										"  DefaultIndex:" + defaultValueStr + "  Items:" + tableEdit.getItems(), listIndex);					
								} else {
									((DefaultListModel)(list.getModel())).addElement(variableStr + "  =>  <" + userDataType.toString() + "> Question:" + questionStr + 
									"  DefaultIndex:" + defaultValueStr + "  Items:" + tableEdit.getItems());
								}
							} else {
								if(listIndex >= 0) { // Was double-clicked item
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>  <" + userDataType.toString() + "> Question:" + questionStr + 
										"  DefaultIndex:" + defaultValueStr + "  Items:" + tableEdit.getItems(), listIndex);
								}
							}
							userInfo.put(variableStr, userDataRec);						
							comboInsert.setSelectedIndex(0);
							frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
						}													
					}										
				});
				
				if(curUserData != null) { // If edit variable, copy data
					variable2.setText(curUserData.variable);
					question2.setText(curUserData.question);
					// The stored index is turned back into text for its field, and the options are
					// loaded into the table.
					defaultValue2.setText(String.valueOf(curUserData.defaultIndex));
					tableEdit.setItems(curUserData.optionList);
				}
				
				panel.add(actionType2);
                panel.add(Box.createVerticalStrut(20));				
				panel.add(variableText2);
				panel.add(variable2);
                panel.add(Box.createVerticalStrut(10));
				panel.add(questionText2);
				panel.add(question2);
                panel.add(Box.createVerticalStrut(10));
				panel.add(optionsText);
				panel.add(tableEdit);
                panel.add(Box.createVerticalStrut(10));
				panel.add(defaultText2);
				panel.add(defaultValue2);				
				panel.add(Box.createVerticalStrut(50));
				panel.add(buttonSubmit2);
								
				variable2.requestFocus();				
				break;
			case CheckBox:
				JLabel actionType3 = new JLabel("Add CheckBox");
				actionType3.setFont(new Font("Arial", Font.PLAIN, 24));			
				
				JLabel variableText3 = new JLabel("Variable");
				final JTextField variable3 = new JTextField(20);
				variable3.setMaximumSize(new Dimension(Integer.MAX_VALUE, variable3.getPreferredSize().height));
				variable3.setAlignmentX(Component.LEFT_ALIGNMENT);			
				
				JLabel questionText3 = new JLabel("Question");
				JTextArea question3 = new JTextArea(5, 20);
				question3.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JLabel defaultText3 = new JLabel("Default value");
				// A check box, so the default is a boolean that needs no parsing; only the name
				// and question are validated for this type.
				final JCheckBox defaultValue3 = new JCheckBox();
				defaultValue3.setMaximumSize(new Dimension(100, 20));
				defaultValue3.setAlignmentX(Component.LEFT_ALIGNMENT);
				
				JButton buttonSubmit3 = new JButton("Submit");
				buttonSubmit3.setMaximumSize(new Dimension(100, 30));
				buttonSubmit3.setAlignmentX(Component.LEFT_ALIGNMENT);
				buttonSubmit3.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String error = "";
						String variableStr = variable3.getText().trim();							
						String questionStr = question3.getText().trim();							
										
						if(variableStr.length() == 0)
							error += "Variable is empty." + ((char) 0x0A);
						if(questionStr.length() == 0)
							error += "Question is empty." + ((char) 0x0A);					
						if(userInfo.containsKey(variableStr) && (curUserData == null || !curUserData.variable.equals(variableStr))) { // New or renamed item
							error += "Variable already exists." + ((char) 0x0A);				
						}
						if(error.length() > 0) {
							JOptionPane.showMessageDialog(null, "Input error(s):" + ((char) 0x0A) + error, "Error", JOptionPane.PLAIN_MESSAGE);
						} else {
							// Built from the check box state rather than from a text value.
							UserInfoRec userDataRec = new UserInfoRec(userDataType, variableStr, questionStr, defaultValue3.isSelected());
							if(!userInfo.containsKey(variableStr)) {
								// Same three-way update as the other editors, with the check box
								// state in the row text.
								if(curUserData != null && curUserData.variable != variableStr && userInfo.containsKey(curUserData.variable)) { // Old value was originally copied over to this frame
									renameKey(curUserData.variable, variableStr, userDataRec);
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>   <" + userDataType.toString() + "> Question:" + questionStr + 
										"  DefaultIsSelected:" + defaultValue3.isSelected(), listIndex);					
								} else {
									((DefaultListModel)(list.getModel())).addElement(variableStr + "  =>  <" + userDataType.toString() + "> Question:" + questionStr + 
									"  DefaultIsSelected:" + defaultValue3.isSelected());
								}
							} else {
								if(listIndex >= 0) { // Was double-clicked item
									DefaultListModel<String> model = (DefaultListModel<String>)list.getModel();
									model.setElementAt(variableStr + "  =>   <" + userDataType.toString() + "> Question:" + questionStr + 
										"  DefaultIsSelected:" + defaultValue3.isSelected(), listIndex);
								}
							}
							userInfo.put(variableStr, userDataRec);						
							comboInsert.setSelectedIndex(0);
							frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
						}													
					}										
				});
				
				if(curUserData != null) { // If edit variable, copy data
					variable3.setText(curUserData.variable);
					question3.setText(curUserData.question);
					defaultValue3.setSelected(curUserData.defaultIsSelected);					
				}
				
				panel.add(actionType3);
                panel.add(Box.createVerticalStrut(20));				
				panel.add(variableText3);
				panel.add(variable3);
                panel.add(Box.createVerticalStrut(10));
				panel.add(questionText3);
				panel.add(question3);
                panel.add(Box.createVerticalStrut(10));
				panel.add(defaultText3);
				panel.add(defaultValue3);				
				panel.add(Box.createVerticalStrut(50));
				panel.add(buttonSubmit3);
								
				variable3.requestFocus();				
				break;									
		}					
		
		// The chosen branch has filled the panel; the dialog is sized to it and shown.
		frame.add(panel);
		
		frame.pack();
		frame.setVisible(true);		
	}
}
