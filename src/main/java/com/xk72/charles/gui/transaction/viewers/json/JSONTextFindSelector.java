/*
 * Runnable that JSONTextViewer.find posts to the Swing event thread. It focuses the viewer's text
 * component and selects the hit's start-to-end range, so the match is highlighted.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.find.SearchHit;

final class JSONTextFindSelector implements Runnable {
    private JSONTextViewer textViewer;
    private SearchHit findResult;
    JSONTextFindSelector(JSONTextViewer textViewer, SearchHit findResult) {
        this.textViewer = textViewer;
        this.findResult = findResult;
    }

    @Override
    public final void run() {
        textViewer.viewer.getTextComponent().grabFocus();
        textViewer.viewer.getTextComponent().select(findResult.getStart(), findResult.getEnd());
    }
}
