/*
 * Shows the headers of a transaction side as a two-column tree table. parse records the
 * transaction and side, then builds the tree with buildTree. buildTree adds a row for the HTTP
 * first line, one row per "name: value" line, and detail children from addDetails. Search hits
 * arrive through find and are kept in a field. selectHit turns a hit's text offset into a row: it
 * runs later on the event thread after find and again after each showResult, so a hit still gets
 * selected whichever happens first.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.TableCellDetailListener;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableNodeModel;
import com.xk72.charles.gui.transaction.TransactionViewerTabs;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.lib.AuthorizationUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The headers as a tree: one row per header, with the parameters of Authorization and challenge
 * headers and the pairs of a Cookie header below it.
 */
public class HeadersTreeViewer extends AbstractScrollPaneTransactionViewer {
    /**
     * Replaced on each parse, and null until the first one.
     */
    protected JTreeTable treeTable;
    /**
     * The transaction last parsed. selectHit compares the hit's node with it by identity.
     */
    protected Transaction deltaTransaction;
    protected boolean isRequest;
    protected final Map<String, Object> headerOverrides = new LinkedHashMap<>();
    protected final Map<String, Object> headerAdds = new LinkedHashMap<>();
    private SearchHit hit;

    @Override
    public String getTitle() {
        return "Headers";
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public boolean accepts(Transaction transaction, int index) {
        // Accepts any side whose headers are non-null, even an empty set.
        return getHeaders(transaction, index) != null;
    }

    protected TreeTableNodeModel createModel(DefaultTreeTableNode root) {
        return new TreeTableNodeModel(root, "Name", "Value");
    }

    @Override
    public ScrollPaneContent parse(Transaction transaction, int index) {
        deltaTransaction = transaction;
        // An odd index is the request, matching TransactionViewer's rule.
        isRequest = (index & 1) != 0;
        // Cleared at each parse so nothing carries over from the previous transaction.
        headerOverrides.clear();
        headerAdds.clear();
        Fields headers = getHeaders(transaction, index);
        if (headers == null) {
            return null;
        }
        treeTable = new JTreeTable(createModel(buildTree(headers)));
        // The root is hidden, so headers are top-level rows. Root handles let those rows expand to
        // show their detail children.
        treeTable.getTree().setRootVisible(false);
        treeTable.getTree().setShowsRootHandles(true);
        treeTable.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
        // Column index 1 is the Value column of the model built in createModel.
        treeTable.addMouseListener(new TableCellDetailListener(1));
        return new ScrollPaneContent(treeTable);
    }

    @Override
    public Integer findScore(SearchHit hit) {
        // Scores hits whose location has bit 1 or bit 4 set (mask 5). For example, location 4
        // scores 1 and location 2 gives null.
        return (hit.getLocation() & 5) != 0 ? Integer.valueOf(1) : null;
    }

    /**
     * The tree is built off the event thread, so the hit is kept and its row selected whenever
     * the tree of its transaction is shown.
     */
    @Override
    public void find(SearchHit hit) {
        this.hit = hit;
        // Runs after the events already queued, on the event thread.
        SwingUtilities.invokeLater(this::selectHit);
    }

    @Override
    protected void showResult(ScrollPaneContent result) {
        super.showResult(result);
        // Covers a hit that arrived before the tree for its transaction was built.
        selectHit();
    }

    /**
     * The hit's offsets are in the header text the searcher read, one tree row per line of it.
     */
    private void selectHit() {
        // Does nothing until a hit, a tree and a matching transaction are all present.
        if (hit == null || treeTable == null || hit.getNode() != deltaTransaction) {
            return;
        }
        // Rebuilds an index with the same bit 1 as the one parsed, so the same side's headers are
        // read.
        String text = getHeaders(deltaTransaction, isRequest ? 1 : 2).toString();
        int line = text.substring(0, hit.getStart()).split("\r\n", -1).length - 1;
        DefaultTreeTableNode root = (DefaultTreeTableNode) treeTable.getTree().getModel().getRoot();
        // A line index past the last row selects nothing.
        if (line < root.getChildCount()) {
            treeTable.getTree().setSelectionPath(new TreePath(((DefaultTreeTableNode) root.getChildAt(line)).getPath()));
            treeTable.scrollRectToVisible(treeTable.getCellRect(treeTable.getSelectedRow(), 0, true));
        }
    }

    /**
     * Builds a root named "Headers" whose children follow the order of the header text, with the
     * first line first.
     */
    static DefaultTreeTableNode buildTree(Fields headers) {
        DefaultTreeTableNode root = new DefaultTreeTableNode("Headers", "");
        // split without a limit drops trailing empty strings, so a final "\r\n" adds no line.
        String[] lines = headers.toString().split("\r\n");
        if (headers instanceof HttpFields && ((HttpFields) headers).getFirstLine() != null) {
            root.add(new DefaultTreeTableNode(((HttpFields) headers).getFirstLine(), ""));
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            // Skips lines with no colon or a leading colon. It also skips the first line, which
            // was already added and can contain a colon, as in a request line holding a full URL.
            if (colon <= 0 || (headers instanceof HttpFields && line.equals(((HttpFields) headers).getFirstLine()))) {
                continue;
            }
            String name = line.substring(0, colon);
            // Only the value is trimmed. "Content-Length: 12" gives the name "Content-Length" and
            // the value "12".
            String value = line.substring(colon + 1).trim();
            DefaultTreeTableNode node = new DefaultTreeTableNode(name, value);
            addDetails(node, name, value);
            root.add(node);
        }
        return root;
    }

    /**
     * A parse or runtime failure ends the details early. Any children added before the failure
     * stay, and the header row still shows its plain value.
     */
    private static void addDetails(DefaultTreeTableNode node, String name, String value) {
        try {
            if (name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Proxy-Authorization")) {
                AuthorizationUtils.Authorization auth = TransactionViewerTabs.parseAuthorization(value);
                node.add(new DefaultTreeTableNode("Scheme", auth.getScheme()));
                if (auth instanceof AuthorizationUtils.BasicAuthorization) {
                    node.add(new DefaultTreeTableNode("User", ((AuthorizationUtils.BasicAuthorization) auth).getUserId()));
                    node.add(new DefaultTreeTableNode("Password", ((AuthorizationUtils.BasicAuthorization) auth).getPassword()));
                } else if (auth instanceof AuthorizationUtils.GenericAuthorization) {
                    addParameters(node, ((AuthorizationUtils.GenericAuthorization) auth).getParameters());
                }
            } else if (name.equalsIgnoreCase("WWW-Authenticate") || name.equalsIgnoreCase("Proxy-Authenticate")) {
                AuthorizationUtils.Challenge challenge = TransactionViewerTabs.parseChallenge(value);
                node.add(new DefaultTreeTableNode("Scheme", challenge.getScheme()));
                if (challenge instanceof AuthorizationUtils.GenericChallenge) {
                    addParameters(node, ((AuthorizationUtils.GenericChallenge) challenge).getParameters());
                }
            } else if (name.equalsIgnoreCase("Cookie")) {
                // Each pair splits at its first '='. "a=1; t=x=y; b" gives ("a","1"), ("t","x=y")
                // and ("b","").
                for (String pair : value.split(";")) {
                    int eq = pair.indexOf('=');
                    node.add(eq == -1 ? new DefaultTreeTableNode(pair.trim(), "") : new DefaultTreeTableNode(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
                }
            }
        } catch (ParseException | RuntimeException e) {
            // shown as the plain value
        }
    }

    private static void addParameters(DefaultTreeTableNode node, List<AuthorizationUtils.NameValue> parameters) {
        // A null parameter list adds nothing.
        if (parameters != null) {
            for (AuthorizationUtils.NameValue parameter : parameters) {
                node.add(new DefaultTreeTableNode(parameter.getName(), parameter.getValue()));
            }
        }
    }
}
