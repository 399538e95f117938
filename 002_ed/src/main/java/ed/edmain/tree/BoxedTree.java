/*
 * Shows a tree with a check box beside each node's label, keeping the checked state in a set of
 * tree paths rather than in the nodes. A click checks or unchecks a node with all its descendants,
 * and the renderer reads the same set on each repaint. Nodes must be DefaultMutableTreeNode
 * instances.
 */
package ed.edmain.tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree with a check box at each node. Checking a node checks its subtree.
 */
public class BoxedTree extends JTree {
	static final long serialVersionUID = 42L;
	Set<TreePath> checked = new HashSet<>();

	public BoxedTree() {
		setCellRenderer(new CheckBoxRenderer());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path == null)
					return;
				// The new state is the opposite of the clicked node's; its whole subtree then
				// takes that state, even descendants that differed.
				toggleChecked(((DefaultMutableTreeNode) path.getLastPathComponent()).getPath(), !checked.contains(path));
				repaint();
			}
		});
	}

	public void toggleChecked(TreeNode[] path, boolean on) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[path.length - 1];
		Enumeration<TreeNode> e = node.preorderEnumeration();
		while (e.hasMoreElements()) {
			// TreePath compares by its elements, so this fresh path matches one stored earlier.
			TreePath treePath = new TreePath(((DefaultMutableTreeNode) e.nextElement()).getPath());
			if (on)
				checked.add(treePath);
			else
				checked.remove(treePath);
		}
		repaint();
	}

	public void resetCheckingState() {
		checked.clear();
		repaint();
	}

	/**
	 * Only checked leaves are returned, in the set's unordered iteration order.
	 */
	public TreePath[] getCheckedPathsLeavesOnly() {
		List<TreePath> leaves = new ArrayList<>();
		for (TreePath path : checked)
			if (((TreeNode) path.getLastPathComponent()).isLeaf())
				leaves.add(path);
		return leaves.toArray(new TreePath[0]);
	}

	class CheckBoxRenderer extends DefaultTreeCellRenderer {
		static final long serialVersionUID = 42L;
		JCheckBox checkBox = new JCheckBox();
		JPanel panel = new JPanel(new BorderLayout());

		CheckBoxRenderer() {
			checkBox.setOpaque(false);
			panel.setOpaque(false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Component label = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// One check box and panel serve every cell, so the state is reset from the set each
			// time.
			checkBox.setSelected(checked.contains(new TreePath(((DefaultMutableTreeNode) value).getPath())));
			panel.removeAll();
			panel.add(checkBox, BorderLayout.WEST);
			panel.add(label, BorderLayout.CENTER);
			return panel;
		}
	}
}
