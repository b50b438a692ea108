package com.xk72.charles.gui.transaction.viewers.lib;

import java.io.InputStream;

/**
 * The stream a viewer reads when a body cannot be decoded: it has no bytes.
 */
final class EmptyInputStream extends InputStream {
    private final BaseTransactionViewer viewer;

    EmptyInputStream(BaseTransactionViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public int read() {
        // -1 signals end of stream from the first read.
        return -1;
    }
}
