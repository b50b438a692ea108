/*
 * Passes the text field's current contents to showAuthToken on the panel held by the owning
 * AuthorizeTokenAction whenever the field fires an action event.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class GistFieldActionListener implements ActionListener {
    private JTextField field;
    private AuthorizeTokenAction owner;

    GistFieldActionListener(AuthorizeTokenAction owner, JTextField field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.panel.showAuthToken(this.field.getText());
    }
}
