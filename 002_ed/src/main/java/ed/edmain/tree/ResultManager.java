package ed.edmain.tree;

import ed.edmain.ProjData;
import ed.edprog.EDProg;

import cyvavo.engine.utils.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ResultManager extends JFrame {

	
	/**
	 * Copy a subtree. One must create a new root tree which is used to add the 
	 * children of the source tree to this new root. 
	 * 
	 * @param newRoot		The new root of the sub tree
	 * @param sourceTree	The source subtree which is to be copied.
	 * @return				The returned root is the same as originally offered as newRoot, except 
	 * 						that now all its children nodes are added.
	 */
	
	public Object copySubTree(DefaultMutableTreeNode newRoot, DefaultMutableTreeNode sourceTree) throws CloneNotSupportedException {
		// A null sourceTree returns newRoot with no children added.
		if (sourceTree == null) {
			return newRoot;
		}

		for (int i = 0; i < sourceTree.getChildCount(); i++) {
			DefaultMutableTreeNode sourceTreeChild =(DefaultMutableTreeNode)sourceTree.getChildAt(i);
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(sourceTreeChild.getUserObject());
			newRoot.add(newChild);
			copySubTree(newChild, sourceTreeChild);
		}
		return newRoot;
	}
	
	/**
	 * Adds the keys in resultStorage to the tree, under the node whose path each key starts with,
	 * and removes every key it places from the storage. A node's children are handled before the
	 * node itself, so a key lands under the deepest matching node and its ancestors no longer find
	 * it. Keys that match no node stay in resultStorage.
	 */
	void appendHeaders(DefaultMutableTreeNode root, String path) {
		if (root == null) return;
		
		// Take a copy of the childount of the current node. We'll iterate this 
		// childcount; when newchildren are added there is no unneccessary looping.
		int childCount = root.getChildCount();
		
		// Loop through all the children 
		for (int i = 0; i < childCount; i++) {
			// Get the current child
			DefaultMutableTreeNode child =(DefaultMutableTreeNode)root.getChildAt(i);

			// Construct a path from the root to the current node.
			String curPath = (path + (path.length() > 0 ? "." : "") + child.toString());
			
			// Descend into the current child; this will process the grandchildren.
			appendHeaders(child, curPath);
			
			// Search the resultlist for items that begin with this curpath. Since the curpath is very specific, 
			// it will return a small subset (can be just one or no items at all.)
			ArrayList<ResultStorage.Item> items = resultStorage.findSet(curPath);
			
			// currentChild keeps track of the node a key is mapped onto. 
			// The keys in resultStorage are inserted sequentially. So currentChild
			// only changes when a new path is indicated by a key. In other cases the key can be
			// appended to the current node. 
			DefaultMutableTreeNode currentChild = null;
			
			// Loop through all the items
			for (int j = 0; j < items.size(); j++) {
				// remove the currently found path from the full key of the item.
				String s;
				// findSet matched every part of curPath, so the key is at least as long as curPath
				// here. For example, curPath "Root.trial" with key "Root.trial.page1.onset" leaves
				// ".page1.onset".
				if (items.get(j).key.substring(0, curPath.length()).equals(curPath)) {
					s = items.get(j).key.substring(curPath.length());
				} else {
					s = items.get(j).key;
				}
				
				// remove any initial period. 
				if (s.startsWith(".")) {
					s = s.substring(1);
				}
				
				// Only list[0] and list[1] are used. "page1.onset" gives node "page1" with leaf
				// "onset", and "a.b.c" gives node "a" with leaf "b".
				String[] list = s.split("\\.");
				
				// Only consecutive items with the same first part share a node. If that name comes
				// back after a different one, a second node with the same name is created.
				if (list.length == 1) {
					// If only a value is left, this is appended as a leaf into the tree.
					child.add(new DefaultMutableTreeNode(s));
				} else {
					// If now more elements remains, we are dealing with a node. 
					
					// Check if we are dealing with a new node in the path. Then add it as new node
					// and set this new node as marker.
					if ((currentChild == null) || !currentChild.toString().equals(list[0])) {
						// Add the new child node
						child.add(new DefaultMutableTreeNode(list[0]));
						
						// take the last added child as the one to which the following keys should be added. 
						currentChild = (DefaultMutableTreeNode) child.getChildAt(child.getChildCount() - 1);
					}
					
					// Add the key as leaf.
					currentChild.add(new DefaultMutableTreeNode(list[1]));
				}
				
				// As we processed this item, we remove it from the resultStorage. We can do that because an item
				// is appended somewhere in the tree. Since the resultStorage only supports nodes of two levels,
				// two level keys will be handled together. Since the keys are ordered, it's guaranteed that when
				// a key should be added down on a present node, the node is added to its parent before.
				resultStorage.removeItem(items.get(j));
			}
		}
	}
	
	// Paths of all leaves of a tree, collected depth first by getFullList
	ArrayList<String> allHeaders = new ArrayList<String>();
	
	/**
	 * Appends to allHeaders and never clears it, so callers empty it first. Paths start below root
	 * and leave out the root's own name, for example "trial.onset".
	 */
	void getFullList(DefaultMutableTreeNode root, String path) {
		if (root == null) return;

		for (int i = 0; i < root.getChildCount(); i++) {
			// Get the current child
			DefaultMutableTreeNode child =(DefaultMutableTreeNode)root.getChildAt(i);

			// Construct a path from the root to the current node.
			String curPath = (path + (path.length() > 0 ? "." : "") + child.toString());
			
			if (child.isLeaf()) {
				allHeaders.add(curPath);
			} else {
				getFullList(child, curPath);
			}
		}
	}
	
	ArrayList<String> wantedHeaders = new ArrayList<String>();
	TreeModel curModel;
	DefaultTreeModel model;
	BoxedTree bt;
	
	// Clone the nodes of a tree into a new tree
	public DefaultMutableTreeNode cloneNode(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(node.getUserObject());
		for (int i = 0; i < node.getChildCount(); i++) {
			newNode.add(cloneNode((DefaultMutableTreeNode) node.getChildAt(i)));
		}
		return newNode;
	}
	
	
	/**
	 * Compares every node at any depth with path in the form "[Root, trial, onset]", and toggles
	 * each one that matches.
	 */
	public void toggleNode(DefaultMutableTreeNode root, String path, boolean on) {
		if (root == null) return;
		
		for (int i = 0; i < root.getChildCount(); i++) {
			// Get the current child
			DefaultMutableTreeNode child =(DefaultMutableTreeNode)root.getChildAt(i);
			
			TreePath tp = new TreePath(child.getPath());
			if (tp.toString().equals(path)) {
				bt.toggleChecked(child.getPath(), on);
			}
			toggleNode(child, path, on);
		}
	}
	
	
	/**
	 * Matches leaves by their last name only, so "onset" toggles every leaf named onset wherever
	 * it sits.
	 */
	public void toggleNode(DefaultMutableTreeNode root, String[] path, boolean on) {
		if (root == null) return;
		
		for (int i = 0; i < root.getChildCount(); i++) {
			// Get the current child
			DefaultMutableTreeNode child =(DefaultMutableTreeNode)root.getChildAt(i);
			
			if (child.isLeaf()) {
				for (String s : path) {
					if (child.getPath()[child.getPath().length - 1].toString().equals(s)) {
						bt.toggleChecked(child.getPath(), on);
					}
				}
			} else {
				toggleNode(child, path, on);
			}
		}
	}
	
	int width = 500;
	int height = 500;
	String[] timingLeaves = new String[] { "start", "onset", "offset", "end", "rt" };
	String[] pageLeaves   = new String[] { "start", "onset", "offset", "end", "rt", "keyPressed", "mouseClicked", "endType" };
	
	boolean timingToggle = false;
	boolean pageToggle = false;
	EDProg edProg;
	ResultStorage resultStorage;
	
	/**
	 * headerLines must hold exactly one comma-separated line of keys; any other size throws an
	 * Exception.
	 */
	public ResultManager(Tree tree, EDProg edProg, ArrayList<String> headerLines) throws Exception {
		this.edProg = edProg;
		setSize(width, height);
		getContentPane().setLayout(new BorderLayout());
		setResizable(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("Result manager");
		try {
			// The icon is optional. Any failure while loading it is ignored and the frame keeps
			// the default icon.
			URL url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
		} catch (Exception e) {
		}
		
		if (headerLines.size() != 1) {
			throw new Exception("ResultManager:\nError on result headers.");
		}
		
		resultStorage = new ResultStorage(headerLines.get(0).split(","));
	
		bt = new BoxedTree();
		
		DefaultMutableTreeNode oldRoot = tree.root;
		// appendHeaders works on a copy, so the caller's tree is left unchanged.
		DefaultMutableTreeNode curRoot = cloneNode(oldRoot);
		
		appendHeaders(curRoot, ""); // Add the elements from the item store in the root
		model = new DefaultTreeModel(curRoot);

		// Retrieve the root of the tree
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

		// store the elements in the list to the data tree
		for (int i = 0; i < resultStorage.items.size(); i++) {
			// These keys matched no node in appendHeaders. They go directly under root at indices
			// 0..n-1, ahead of the copied children.
			model.insertNodeInto(new DefaultMutableTreeNode(resultStorage.items.get(i).key), root, i);
		}
	
		bt.setModel(model);
		model.nodeStructureChanged(root);

		// Retrieve resultheaders that are previously stored
		
		if (ProjData.getResultHeaders() != null && 
			ProjData.getResultHeaders().length() > 0) {
			String[] resultHeaders = ProjData.getResultHeaders().split(",");
			for (String resultHeader : resultHeaders) {
				// Turns a stored header like "Root.trial.onset" into "[Root, trial, onset]", the
				// TreePath.toString() form that toggleNode compares with. Stored headers keep the
				// root name because "Save to Project" uses createHeaders(false).
				String s = "[" + resultHeader.replace(".", ", ") + "]";
				toggleNode(root, s, true);
			}
		}
		
		//
		// Create a panel for the buttons
		//
		
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
		eastPanel.add(Box.createRigidArea(new Dimension(0, 15)));
		
		// Expand 

		JButton buttonExpand = new JButton("Expand");
		buttonExpand.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		eastPanel.add(buttonExpand);
		buttonExpand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tree.setTreeExpandedState(bt, true);
			}
		});
		eastPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		// Collapse

		JButton buttonCollapse = new JButton("Collapse");
		buttonCollapse.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		// Collapse gets a fixed width of 100 pixels. The other buttons copy its maximum size
		// further down, so BoxLayout gives them all the same width.
		buttonCollapse.setMinimumSize(new Dimension(100, buttonCollapse.getPreferredSize().height));
		buttonCollapse.setPreferredSize(new Dimension(100, buttonCollapse.getPreferredSize().height));
		buttonCollapse.setMaximumSize(new Dimension(100, buttonCollapse.getPreferredSize().height));
		eastPanel.add(buttonCollapse);
		buttonCollapse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Tree.setTreeExpandedState(bt, false);
			}
		});
		eastPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		
		// Clear
		
		JButton buttonClear = new JButton("Clear");
		buttonClear.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		eastPanel.add(buttonClear);
		buttonClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bt.resetCheckingState();
				getContentPane().repaint();
			}
		});
		
		eastPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		// Timing buttons
		
		JButton buttonTiming = new JButton("Timing");
		buttonTiming.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		eastPanel.add(buttonTiming);
		buttonTiming.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is passed before it is flipped, so successive clicks alternate false,
				// true, false, starting with false.
				toggleNode(root, timingLeaves, timingToggle);
				timingToggle = !timingToggle;
				getContentPane().repaint();
			}
		});
		eastPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		// Page buttons
		
		JButton buttonPage = new JButton("Page");
		buttonPage.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		eastPanel.add(buttonPage);
		buttonPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleNode(root, pageLeaves, pageToggle );
				pageToggle  = !pageToggle ;
				getContentPane().repaint();
			}
		});
		eastPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		
		// Load a file
		
		JButton buttonLoad = new JButton("Load");
		buttonLoad.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		eastPanel.add(buttonLoad);

		buttonLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JFileChooser jfc = new JFileChooser();
					jfc.setDialogTitle("Load file");
					
					jfc.setCurrentDirectory(new File(ProjData.getInitialPath()));
					jfc.setFileFilter(new FileNameExtensionFilter("Header columns file", "txt"));
					jfc.setSelectedFile(new File("headers"));
					
					int returnValue = jfc.showOpenDialog(null);
				 
				 
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						File f = jfc.getSelectedFile();
						if (f.getName().length() == 0) { 
							throw new Exception("Can't open file, no file name specified.");
						}
						Table table =  new Table(Table.RelativePath.CUSTOM);
						table.load(f.getAbsolutePath());
						Table t = table.getRowsWhere("Use", "=1");
						for (int i = 0; i < t.size(); i++) {
							// The Old column has no root name because Save writes it with
							// createHeaders(true), so "Root, " is put back here. Only rows whose
							// Use column equals 1 get checked.
							String s = "[Root, " + t.getItem(i, "Old").replace(".", ", ") + "]";
							toggleNode(root, s, true);
						}
						
					}
					getContentPane().repaint();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "resultManager.save\nCan't write file.\n" + ex.getMessage(),
							"Error", JOptionPane.PLAIN_MESSAGE);   					
				}				
			}
		});
		eastPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		
		// Save all shown columns

		JButton buttonSave = new JButton("Save");
		buttonSave.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		eastPanel.add(buttonSave);

		buttonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JFileChooser jfc = new JFileChooser();
					jfc.setDialogTitle("Save file");
					
					jfc.setCurrentDirectory(new File(ProjData.getInitialPath()));
					jfc.setFileFilter(new FileNameExtensionFilter("Header columns file", "txt"));
					jfc.setSelectedFile(new File("headers"));
					
					int returnValue = jfc.showSaveDialog(null);
				 
				 
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						File f = jfc.getSelectedFile();
						if (f.getName().length() == 0) { 
							throw new Exception("Can't save file, no file name specified.");
						}
						// Stripping "Root." lets wantedHeaders be compared with allHeaders, whose
						// paths also start below the root.
						createHeaders(true);
						// allHeaders is a field and getFullList only appends, so it is emptied
						// before every save.
						allHeaders.clear();
						getFullList(root, "");
						// ".txt" is appended only when the chosen name has no dot at all.
						String resultFileExt = f.getName().indexOf(".") > -1 ? "" : ".txt";
						Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f + resultFileExt), "utf-8"));
						writer.write("Use\tOld\tNew\tFull\t#Status" + System.lineSeparator());
						for (String s: allHeaders) {
							String use = "";
							if (wantedHeaders.indexOf(s) > - 1) {
								use = "1";
							}
							String full = "";
							// Full is "1" only for top-level leaves, whose path has no dot, with
							// the exception of listStatus.
							if ((s.contains(".") || s.equals("listStatus"))== false) {
								full = "1";
							}
							// Old and New both get the path through %2$s, and #Status stays empty.
							// A checked leaf gives "1\ttrial.onset\ttrial.onset\t\t".
							writer.write(String.format("%1$s\t%2$s\t%2$s\t%3$s\t%4$s%5$s", use,  s, full,  "", System.lineSeparator()));
						}
						writer.close();
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "resultManager.save\nCan't write file.\n" + ex.getMessage(),
							"Error", JOptionPane.PLAIN_MESSAGE);   					
				}				
			}
		});
		eastPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		
		
		// Save to the ProjData
		JButton buttonSaveInProj = new JButton("Save to Project");
		buttonSaveInProj.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		buttonSaveInProj.setMargin(new Insets(3, 3, 3, 3));
		eastPanel.add(buttonSaveInProj);

		buttonSaveInProj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = "If you continue, the output file will only save the requested headers. "
						+"This cannot be undone aferwards.<br>"
						+ "It's better to save the requested headers with the button 'Save', run the experiment " + 
							"which will save all headers, " +
							"and adjust all the output files afterwards via Tools->Analyze->Select result columns by file.<br>" + 
							"<br>Do you want to continue?";
				s = "<html><body><p style='width:200px;'>" + s + "</p></body></html>";
				int a = JOptionPane.showConfirmDialog(null, s, "Warning", JOptionPane.YES_NO_OPTION);
				// 0 is JOptionPane.YES_OPTION.
				if (a == 0) {				
					createHeaders(false);
					ProjData.setResultHeaders( String.join(",", wantedHeaders));
					String s2 = "The requested headers are saved into the project. Only these headers "
							+ "will be saved in the result files at the next run.";
					s2 = "<html><body><p style='width:200px;'>" + s2 + "</p></body></html>";
					JOptionPane.showMessageDialog(null, s2,"Confirmation",
                            JOptionPane.OK_OPTION);
				}
			}
		});
		
		eastPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		// Reset headers for project

		JButton buttonResetProj = new JButton("Reset Project");
		buttonResetProj.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		buttonResetProj.setMargin(new Insets(3, 3, 3, 3));
		eastPanel.add(buttonResetProj);

		buttonResetProj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProjData.setResultHeaders("");
				String s2 = "Stored headers are removed from the project. At the "
						+ "next run all headers will be fully saved in the result files as usual.";
				s2 = "<html><body><p style='width:200px;'>" + s2 + "</p></body></html>";
				JOptionPane.showMessageDialog(null, s2,"Confirmation",
                        JOptionPane.OK_OPTION);
			}
		});
		
		//
		// Give all buttons the same size
		
		buttonExpand.setMaximumSize(buttonCollapse.getMaximumSize());
		buttonClear.setMaximumSize(buttonCollapse.getMaximumSize());
		buttonTiming.setMaximumSize(buttonCollapse.getMaximumSize());
		buttonPage.setMaximumSize(buttonCollapse.getMaximumSize());
		buttonLoad.setMaximumSize(buttonCollapse.getMaximumSize());
		buttonSave.setMaximumSize(buttonCollapse.getMaximumSize());
		buttonSaveInProj.setMaximumSize(buttonCollapse.getMaximumSize());
		buttonResetProj.setMaximumSize(buttonCollapse.getMaximumSize());

		// The panel is the 100 pixel button width plus 20 wide. A height of 0 leaves the height to
		// BorderLayout.
		eastPanel.setPreferredSize(new Dimension(buttonCollapse.getMaximumSize().width + 20,  0));
		
		add(eastPanel, BorderLayout.EAST);		
		
		JScrollPane scrollPane = new JScrollPane(bt);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		JButton bClose = new JButton("Close");
		buttons.add(bClose);
		bClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edProg.clearDebug();
				setVisible(false);
				dispose();
			}
		});
		
		add(buttons, BorderLayout.SOUTH);

	}
	
	/**
	 * Rebuilds wantedHeaders from the checked leaves as dot-joined paths, then sorts it. With
	 * removeRoot, "Root.trial.onset" becomes "trial.onset"; a root with another name keeps its
	 * prefix.
	 */
	void createHeaders(boolean removeRoot) {
		wantedHeaders.clear();
		
		for (TreePath tp : bt.getCheckedPathsLeavesOnly()) {
			String s = "";
			for (Object o : tp.getPath()) {
				if (s.length() > 0) s += ".";
				s += o.toString();
			}
			if (removeRoot && s.startsWith("Root.")) {
				// 5 is the length of "Root.".
				s = s.substring(5);
			}
			wantedHeaders.add(s);
		}
		Collections.sort(wantedHeaders);
	}
}
