/*
 * Unnamed action that disposes the RegisterFrame given at construction when it is performed.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RegisterFrame$3 extends AbstractAction {
    final RegisterFrame frame;

    RegisterFrame$3(RegisterFrame frame) {
        super();
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        frame.dispose();
    }

}
