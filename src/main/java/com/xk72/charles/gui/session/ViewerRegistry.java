package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.editors.urlencoded.FormBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.QueryStringBodyEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.gen.BodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HeadersTreeViewer;
import com.xk72.charles.gui.transaction.viewers.gen.TextViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONHeaderViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONRPCBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONTextViewer;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartBodyViewerBase;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufViewerHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewers of a request or response part. Each call makes new viewers, as each page shows its
 * own. Of viewers with equal priority the later one is chosen first.
 */
public final class ViewerRegistry {

    private ViewerRegistry() {
    }

    public static List<TransactionViewer> getHeaderViewers() {
        List<TransactionViewer> viewers = new ArrayList<>();
        // before the headers, which have its priority, so the headers are chosen first
        viewers.add(new QueryStringBodyEditor(false));
        viewers.add(new HeadersTreeViewer());
        viewers.add(new JSONHeaderViewer());
        return viewers;
    }

    public static List<TransactionViewer> getBodyViewers() {
        List<TransactionViewer> viewers = new ArrayList<>();
        // Order matters only among equal priorities, where a later viewer is chosen before an
        // earlier one.
        viewers.add(new TextViewer(false));
        viewers.add(new BodyViewer(false));
        viewers.add(new FormBodyEditor(false));
        viewers.add(new JSONTextViewer());
        viewers.add(new JSONBodyViewer());
        viewers.add(new JSONRPCBodyViewer());
        viewers.add(new MultipartBodyViewerBase());
        viewers.add(new ProtobufViewer());
        viewers.add(new ProtobufViewerHost(false));
        return viewers;
    }

    public static List<TransactionViewer> getViewers() {
        // Headers come first, then bodies. getHeaderViewers returns a new list, so adding to it
        // touches no other caller's list.
        List<TransactionViewer> viewers = getHeaderViewers();
        viewers.addAll(getBodyViewers());
        return viewers;
    }

    /**
     * The viewer shown first for a request: its headers.
     */
    public static TransactionViewer getRequestViewer() {
        // A new viewer on each call, like the lists.
        return new HeadersTreeViewer();
    }
}
