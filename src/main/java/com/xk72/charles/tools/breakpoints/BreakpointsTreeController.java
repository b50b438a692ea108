/*
 * Holds the pending breakpoint sessions as children of a single root node in a Swing tree model,
 * with a map from each session to its node for lookup and removal. Adding appends a node and
 * notifies the registered listeners; removing detaches the node and notifies them again. Counts
 * and emptiness come from the map, while firstBreakpoint reads the tree order.
 */
package com.xk72.charles.tools.breakpoints;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.xk72.charles.gui.navigator.ListenerRegistry;
import com.xk72.charles.gui.navigator.TreeDataSource;

public final class BreakpointsTreeController extends ListenerRegistry<BreakpointSession> implements TreeDataSource<BreakpointSession> {
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode rootNode;
    /**
     * Session-to-node index used by removal and path lookup; a session with no entry is treated as
     * not being in the tree.
     */
    private final Map<BreakpointSession, DefaultMutableTreeNode> nodesByBreakpoint = new WeakHashMap<BreakpointSession, DefaultMutableTreeNode>();

    public BreakpointsTreeController() {
        rootNode = new DefaultMutableTreeNode("Breakpoints");
        rootNode.setAllowsChildren(true);
        treeModel = new DefaultTreeModel(rootNode);
    }

    @Override
    public final TreeModel getTreeModel() {
        return treeModel;
    }

    private TreePath pathFor(BreakpointSession breakpoint) {
        DefaultMutableTreeNode node;
        if ((node = nodesByBreakpoint.get(breakpoint)) != null) return new TreePath(node.getPath());
        return null;
    }

    public final void addBreakpoint(BreakpointSession breakpoint) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(breakpoint);
        // Inserted as a node of its own, so the tree view keeps its selection and expansion.
        treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
        nodesByBreakpoint.put(breakpoint, node);

        notifyItemChanged(breakpoint);
    }

    public final void removeBreakpoint(BreakpointSession breakpoint) {
        DefaultMutableTreeNode node;
        // Unknown sessions are ignored and no event is sent, so a second removal of the same
        // session does nothing.
        if ((node = nodesByBreakpoint.remove(breakpoint)) != null) {
            treeModel.removeNodeFromParent(node);
            notifyItemRemoved(breakpoint);
        }
    }

    public final boolean hasNoBreakpoints() {
        return (nodesByBreakpoint.isEmpty());
    }

    public final int breakpointCount() {
        return (nodesByBreakpoint.size());
    }

    /**
     * Returns the oldest remaining session, because addBreakpoint always appends at the end;
     * returns null when the root has no children.
     */
    public final BreakpointSession firstBreakpoint() {
        if (rootNode.getChildCount() > 0) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(0);
            return (BreakpointSession) node.getUserObject();
        }
        return null;
    }

    // Implementation of TreeDataSource
    @Override
    public final TreePath getPathOf(BreakpointSession breakpoint) {
        // Returns null for an unknown session.
        DefaultMutableTreeNode node;
        if ((node = nodesByBreakpoint.get(breakpoint)) != null) return new TreePath(node.getPath());
        return null;
    }
}
