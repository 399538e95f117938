package ed.edmain.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Drag and drop inside the project tree: moves the dragged node (the same node,
 * so links keep their references) before, between or after nodes, or onto a
 * list, which makes it the list's last child.
 */
public class TreeTransferHandler extends TransferHandler {
	static final long serialVersionUID = 42L;
	// a local object: the node itself, not a serialized copy
	static final DataFlavor nodeFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DefaultMutableTreeNode.class.getName(), "Tree node");

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		TreePath path = ((JTree) c).getSelectionPath();
		if (path == null)
			return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { nodeFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return nodeFlavor.equals(flavor); }
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return node;
			}
		};
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (!support.isDrop() || !support.isDataFlavorSupported(nodeFlavor))
			return false;
		JTree.DropLocation drop = (JTree.DropLocation) support.getDropLocation();
		if (drop.getPath() == null)
			return false;
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) drop.getPath().getLastPathComponent();
		DefaultMutableTreeNode node = draggedNode(support);
		// a node can't go into itself, and only the root and lists hold nodes
		if (node == null || node == parent || node.isNodeDescendant(parent))
			return false;
		return parent.isRoot() || ((NodeRec) parent.getUserObject()).type == NodeRec.ObjectType.LIST;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;
		JTree tree = (JTree) support.getComponent();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		JTree.DropLocation drop = (JTree.DropLocation) support.getDropLocation();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) drop.getPath().getLastPathComponent();
		DefaultMutableTreeNode node = draggedNode(support);
		moveNode(model, node, parent, drop.getChildIndex());
		tree.expandPath(new TreePath(parent.getPath()));
		tree.setSelectionPath(new TreePath(node.getPath()));
		return true;
	}

	static DefaultMutableTreeNode draggedNode(TransferSupport support) {
		try {
			return (DefaultMutableTreeNode) support.getTransferable().getTransferData(nodeFlavor);
		} catch (Exception ex) {
			return null;
		}
	}

	// index -1: onto the parent, as its last child
	static void moveNode(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index) {
		if (index < 0)
			index = parent.getChildCount();
		if (node.getParent() == parent && parent.getIndex(node) < index)
			index--;
		model.removeNodeFromParent(node);
		model.insertNodeInto(node, parent, index);
	}
}
