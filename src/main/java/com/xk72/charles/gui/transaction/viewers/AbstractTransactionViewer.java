/*
 * Base of text viewers that creates its text component lazily, on the first getTextComponent call,
 * through createTextComponent, which subclasses may override. It then sets the component editable
 * or not and gives it a 12-point monospaced font. createPanel fills that single component with new
 * text, resetting it first when it is a JEditorPane, and wraps it in a new ScrollPaneContent. By
 * default the component is a JEditorPane with the text/plain content type.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.lib.ScrollPaneContent;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.JTextComponent;

/**
 * The text component a text viewer shows its content in, built on first use: a plain JEditorPane
 * unless a subclass makes another.
 */
public abstract class AbstractTransactionViewer {
    private final boolean editable;
    /**
     * Not read here; subclasses get it through isLineWrap.
     */
    private final boolean lineWrap;
    private JTextComponent textComponent;

    public AbstractTransactionViewer(boolean editable, boolean lineWrap) {
        this.editable = editable;
        this.lineWrap = lineWrap;
    }

    protected final boolean isLineWrap() {
        return lineWrap;
    }

    protected JTextComponent createTextComponent() {
        JEditorPane pane = new JEditorPane();
        applyContentType(pane);
        return pane;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two components; every later call
     * returns the same instance, so each panel from createPanel wraps that one component.
     */
    public final synchronized JTextComponent getTextComponent() {
        if (textComponent == null) {
            textComponent = createTextComponent();
            // Editable state and font are applied after createTextComponent, so they override
            // whatever a subclass set there.
            textComponent.setEditable(editable);
            textComponent.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        }
        return textComponent;
    }

    /**
     * Called before new text is set into a JEditorPane.
     */
    protected void reset(JEditorPane pane) {
        pane.setText("");
    }

    protected void applyContentType(JEditorPane pane) {
        pane.setContentType("text/plain");
    }

    public ScrollPaneContent createPanel(String text) {
        JTextComponent component = getTextComponent();
        if (component instanceof JEditorPane) {
            reset((JEditorPane) component);
        }
        component.setText(text);
        // Moving the caret to 0 opens the view at the top of the text.
        component.setCaretPosition(0);
        return new ScrollPaneContent(component);
    }
}
