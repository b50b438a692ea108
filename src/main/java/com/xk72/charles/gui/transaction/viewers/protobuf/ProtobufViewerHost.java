/*
 * Renders decoded protobuf content as text in a text viewer created in the constructor. format
 * prints raw bytes as their unknown field set and a single message with the TextFormat printer. It
 * prints a delimited list message by message, with SEPARATOR between them. A formatting
 * IOException is shown as an error view. Find gives no score here and only schedules a
 * FindMatchSelector on the Swing event thread.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.AbstractTransactionViewer;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A protobuf body as text in the protobuf text format; delimited messages are separated by a
 * marker line.
 */
public class ProtobufViewerHost extends AbstractProtobufViewer {
    static final String SEPARATOR = ">--------------------------------next message--------------------------------<\n";

    protected final AbstractTransactionViewer textView;

    public ProtobufViewerHost(boolean editable) {
        // Whether the text can be edited is fixed when the viewer is built.
        textView = new ProtobufContentViewer(editable);
    }

    @Override
    public String getTitle() {
        return "Protobuf Text";
    }

    @Override
    public int getPriority() {
        return 110;
    }

    static String format(ProtobufContent content) throws IOException {
        if (content.isRaw()) {
            // Raw bytes are parsed here as an unknown field set; bytes that are not valid protobuf
            // throw the IOException caught in createView.
            return UnknownFieldSet.parseFrom(content.getRawData()).toString();
        }
        if (!content.isDelimited()) {
            return TextFormat.printer().printToString((Message) content.getMessage());
        }
        StringBuilder text = new StringBuilder();
        for (Object message : (List<?>) content.getMessage()) {
            // The separator goes before every message but the first, so one message gets no
            // separator and an empty list gives empty text.
            if (text.length() > 0) {
                text.append(SEPARATOR);
            }
            text.append(TextFormat.printer().printToString((Message) message));
        }
        return text.toString();
    }

    @Override
    protected ScrollPaneContent createView(ProtobufContent content, Transaction transaction) {
        try {
            return textView.createPanel(format(content));
        } catch (IOException e) {
            return createErrorResult(transaction, e);
        }
    }

    @Override
    public Integer findScore(SearchHit hit) {
        return null;
    }

    @Override
    public void find(SearchHit hit) {
        SwingUtilities.invokeLater(new FindMatchSelector(this, hit));
    }
}
