package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.ModelNode;

import java.awt.Component;

/**
 * A tab of a view frame. Its component carries the tab under the client property
 * "myClientProperty", where the frame looks it up.
 */
public interface TransactionTab {

    /**
     * Both tabs shown here display only a single transaction node and show nothing otherwise.
     */
    void view(ModelNode[] nodes);

    Component getComponent();

    String getTitle();

    void onDeselected();

    boolean canDisplay();
}
