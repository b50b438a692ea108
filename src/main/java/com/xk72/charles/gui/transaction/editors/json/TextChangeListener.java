/*
 * Marks the JSONTextBodyEditor dirty on any document insert, removal or attribute change, so
 * canDeselect knows to write the text back.
 */
package com.xk72.charles.gui.transaction.editors.json;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextChangeListener
        implements DocumentListener {

    private JSONTextBodyEditor editor;

    TextChangeListener(JSONTextBodyEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public final void insertUpdate(DocumentEvent e) {
        editor.dirty = true;
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        editor.dirty = true;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        editor.dirty = true;
    }
}
