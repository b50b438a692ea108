/*
 * Focuses the host's text component and selects the range of the search hit, from its start offset
 * to its end offset.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.find.SearchHit;

final class FindMatchSelector implements Runnable {
    private SearchHit match;
    private ProtobufViewerHost owner;

    FindMatchSelector(ProtobufViewerHost owner, SearchHit match) {
        this.owner= owner;
        this.match= match;
    }

    @Override
    public final void run() {
        owner.textView.getTextComponent().grabFocus();
        owner.textView.getTextComponent().select(match.getStart(), match.getEnd());
    }
}
