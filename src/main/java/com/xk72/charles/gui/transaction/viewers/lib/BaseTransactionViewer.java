/*
 * Gives transaction viewers shared defaults and helpers that read or replace one side of a
 * transaction, chosen by the low bit of showIndex. On an IOException the reading helpers report
 * the error through the application context and return an empty body or stream instead of
 * throwing. setBodyText encodes text with the charset detected from the current headers and body.
 * setBody then stores the bytes, marks them decoded and rewrites Content-Length to match.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;

abstract public class BaseTransactionViewer implements TransactionViewer {

    private static int defaultMaxSize = 100;

    @Override
    public int getSupportedModes() {
        return defaultMaxSize;
    }

    @Override
    public TransactionViewer.ViewerContentType getViewerContentType() {
        return null;
    }

    /**
     * No search score by default, and find below throws, so search works only in a viewer that
     * overrides both.
     */
    @Override
    public Integer findScore(SearchHit hit) {
        return null;
    }

    @Override
    public void find(SearchHit hit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPriority() {
        return 8;
    }

    @Override
    public boolean canDeselect() {
        return true;
    }

    // bit 1 of showIndex selects the request side, otherwise the response side
    protected static Fields getHeaders(Transaction transaction, int showIndex) {
        return ((showIndex & 1) != 0) ? transaction.getRequestHeader() : transaction.getResponseHeader();
    }

    protected final byte[] getBody(Transaction transaction, int showIndex) {
        try {
            return (showIndex & 1) != 0 ?
                    transaction.getDecodedRequestBody() :
                    transaction.getDecodedResponseBody();
        } catch (IOException e) {
            logError(e.getMessage());
            // An empty array, not null, so callers see an empty body after the error is reported.
            return new byte[0];
        }
    }

    protected String getBodyText(Transaction transaction, int showIndex) {
        final Fields headers = getHeaders(transaction, showIndex);
        final byte[] body = getBody(transaction, showIndex);
        // Null only when the decoded body itself is null; a read failure reaches decodeBody as an
        // empty array.
        return body != null ? ContentHeaders.decodeBody(headers, body) : null;
    }

    protected final InputStream getBodyStream(Transaction transaction, int showIndex) {
        try {
            return (showIndex & 1) != 0 ?
                    transaction.getDecodedRequestBodyStream() :
                    transaction.getDecodedResponseBodyStream();
        } catch (IOException e) {
            logError(e.getMessage());
            // On failure callers still get a readable, empty stream once the error has been
            // reported.
            return new EmptyInputStream(this);
        }
    }

    protected static boolean hasBody(Transaction transaction, int showIndex) {
        return ((showIndex & 1) != 0) ? transaction.hasRequestBody() : transaction.hasResponseBody();
    }

    protected final void setBodyText(Transaction transaction, int showIndex, String text) {
        byte[] bytes = null;
        // Null text and empty text both clear the body, because null bytes are passed to setBody.
        if (text != null && text.length() > 0) {
            final Fields headers = getHeaders(transaction, showIndex);
            final byte[] origBody = getBody(transaction, showIndex);
            // Without headers or an original body there is nothing to detect from, so encode
            // receives a null charset.
            String charset = headers != null && origBody != null ? ContentHeaders.detectCharset(headers, origBody) : null;
            bytes = ContentHeaders.encode(charset, text);
        }

        setBody(transaction, showIndex, bytes);
    }

    protected final void setBody(Transaction transaction, int showIndex, byte[] bytes) {
        if ((showIndex & 1) != 0) {
            transaction.setRequestBody(bytes);
            transaction.setRequestBodyDecoded(true);
        } else {
            transaction.setResponseBody(bytes);
            transaction.setResponseBodyDecoded(true);
        }

        final Fields headers = getHeaders(transaction, showIndex);
        if (headers != null) {
            if (bytes != null) {
                // The old Content-Length is removed before the new one is added; a 5-byte body
                // yields "5".
                headers.removeField("Content-Length");
                headers.addField("Content-Length", bytes.length + "");
            } else {
                // POST and PUT get an explicit zero Content-Length, other methods none
                final String method = transaction.getMethod();
                boolean setContentLengthToZero = "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method);

                if (setContentLengthToZero) {
                    headers.removeField("Content-Length");
                    headers.addField("Content-Length", "0");
                } else {
                    headers.removeField("Content-Length");
                }
            }
        }
    }

    private static void logError(String errorMessage) {
        CharlesContext.getInstance().error(errorMessage);
    }
}
