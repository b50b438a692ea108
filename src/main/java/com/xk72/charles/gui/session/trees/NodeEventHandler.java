/*
 * Common callback the notifiers implement to report one node found under a tree path.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.tree.TreePath;

interface NodeEventHandler {
    void dispatch(TreePath path, List<ModelNode> nodes, ModelNode node);
}
