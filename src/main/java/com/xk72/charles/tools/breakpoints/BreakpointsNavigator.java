/*
 * Tree view of the pending breakpoint sessions that allows only one selected session at a time and
 * draws each row with BreakpointsTreeCellRenderer.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.TreeDataSource;
import com.xk72.charles.gui.navigator.TreeNavigator;

import javax.swing.tree.TreeSelectionModel;

final class BreakpointsNavigator extends TreeNavigator<BreakpointSession> {
    public BreakpointsNavigator(TreeDataSource<BreakpointSession> source) {
        super(source);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new BreakpointsTreeCellRenderer());
    }
}
