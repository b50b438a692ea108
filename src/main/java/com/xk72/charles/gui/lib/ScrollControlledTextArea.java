package com.xk72.charles.gui.lib;

import java.awt.Rectangle;

import javax.swing.JTextArea;

/**
 * A text area that does not scroll its enclosing viewport while its text is replaced, so a viewer
 * keeps its scroll position under control.
 */
public class ScrollControlledTextArea extends JTextArea {
    private boolean settingText;

    @Override
    public void setText(String text) {
        settingText = true;
        try {
            super.setText(text);
            // Moves the caret to the start. The scroll request that follows is dropped while
            // settingText is set.
            setCaretPosition(0);
        } finally {
            // Cleared in finally, so scrolling works again even if setText throws.
            settingText = false;
        }
    }

    @Override
    public void scrollRectToVisible(Rectangle rect) {
        if (!settingText) {
            super.scrollRectToVisible(rect);
        }
    }
}
