/*
 * Shows a list of transaction viewers as tabs along the bottom of one tabbed pane, and is itself a
 * TransactionViewer. For each transaction, setTransaction works out which viewers get a tab, from
 * their content type or accepts, orders and selects the tabs, then pushes the transaction only
 * into the selected viewer; TabChangeListener does the same push on a tab switch, using the
 * package-private fields here. The viewer being shown may veto a change through canDeselect. The
 * static methods parse and format HTTP authorization and challenge headers and share no state with
 * the tabs.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.UiStyler;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.ParameterParser;
import com.xk72.charles.gui.transaction.viewers.ContentTypeConfigurableViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionAwareViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;
import com.xk72.charles.lib.AuthorizationUtils;
import com.xk72.charles.lib.BNFParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.util.StringUtil;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

public class TransactionViewerTabs implements TransactionViewer {

    /**
     * One tab per viewer that can show the current transaction; also the monitor held while the
     * tabs are rebuilt.
     */
    JTabbedPane tabbedPane;
    /**
     * All child viewers in constructor order, which is also the order their tabs are laid out in.
     */
    private List<TransactionViewer> viewers;
    /**
     * Viewers that have a tab for the current transaction, mapped to the content type config to
     * hand them, or to null for a viewer tabbed only because it accepts the transaction; keys keep
     * the order of viewers.
     */
    Map<TransactionViewer, TransactionViewerContentTypeManager.ViewerContentTypeConfig> viewerConfigs;
    /**
     * Last transaction and index accepted by setTransaction; TabChangeListener loads a newly
     * selected tab with them and does nothing while transaction is null.
     */
    Transaction transaction;
    int viewIndex;
    /**
     * True while tabs are rebuilt, so TabChangeListener ignores the selection events the rebuild
     * fires.
     */
    boolean updating;
    /**
     * True when the selected tab came from the fallback rules rather than from the user; while
     * set, each new transaction picks the tab afresh instead of keeping the current one.
     */
    boolean fallbackSelected;
    /**
     * Index into viewers of the tab used when the tabOrder search finds nothing; 0 unless set.
     */
    private int defaultViewerIndex;
    /**
     * Viewers already given the current transaction; emptied by canChangeViewer, and a viewer
     * listed here is not loaded again unless alwaysReshow is set.
     */
    private List<TransactionViewer> shownViewers;
    /**
     * Viewer last loaded by showCurrentViewer, asked through canDeselect before anything replaces
     * it; null when none.
     */
    private TransactionViewer currentViewer;
    /**
     * When true, a viewer is handed the transaction again each time its tab is selected, even if
     * it already has it.
     */
    private boolean alwaysReshow;
    /**
     * Preference order for picking a tab, least preferred first: it starts sorted by ascending
     * priority, and reorderViewer moves a viewer the user selects towards the end.
     */
    List<TransactionViewer> tabOrder;

    /**
     * The priority sort leaves the highest priority viewer last in tabOrder, where the fallback
     * search starts; viewerConfigs starts empty so find and reorderViewer have nothing to act on
     * before the first transaction.
     */
    public TransactionViewerTabs(List<TransactionViewer> viewers) {
        shownViewers = new ArrayList<TransactionViewer>();
        tabOrder = new ArrayList<TransactionViewer>();
        this.viewers = viewers;
        viewerConfigs = Collections.emptyMap();
        tabOrder.addAll(viewers);
        Collections.sort(tabOrder, new PriorityComparator());

        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        UiStyler.configureTabPane(tabbedPane);
        ChangeListener tabChangeListener = new TabChangeListener(this);
        tabbedPane.addChangeListener(tabChangeListener);
    }

    /**
     * Moves the viewer just after the last viewer in tabOrder that currently has a tab, so the
     * fallback search, scanning from the end, finds it first. Example: order [A, B, C, D] with
     * tabs for A, B, C; selecting B inserts it at 3, giving [A, B, C, B, D], then removes index 1,
     * giving [A, C, B, D]. An unknown or null viewer, or one with no tabbed viewer after it, stays
     * put.
     */
    void reorderViewer(TransactionViewer viewer) {
        int index = tabOrder.indexOf(viewer);
        if (index == -1) {
            return;
        }

        for (int i = tabOrder.size() - 1; i > index; i--) {
            TransactionViewer candidate = tabOrder.get(i);
            if (viewerConfigs.containsKey(candidate)) {
                // Inserting first keeps index pointing at the old entry, since the insert position
                // is always after it.
                tabOrder.add(i + 1, viewer);
                tabOrder.remove(index);
                break;
            }
        }
    }

    @Override
    public final JComponent getComponent() {
        return tabbedPane;
    }

    @Override
    public final TransactionViewer.ViewerContentType getViewerContentType() {
        // In setTransaction's matching, a null content type falls through to the accepts test.
        return null;
    }

    @Override
    public final boolean accepts(Transaction transaction, int index) {
        // Accepts any transaction; the per-viewer choice is made in setTransaction.
        return true;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final int getSupportedModes() {
        return 3;
    }

    @Override
    public final void addMouseListener(final MouseListener listener) {
        // Registers on every child, including viewers without a tab now, so the listener is in
        // place whenever their tab returns.
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = viewers.get(i);
            viewer.addMouseListener(listener);
        }
    }

    @Override
    public final void setTransaction(Transaction transaction, int index) {
        // On a veto from the shown viewer, the stored transaction, index and tabs all keep their
        // old state.
        if (!canChangeViewer()) {
            return;
        }

        this.transaction = transaction;
        this.viewIndex = index;

        // Holding the pane's monitor serializes the rebuild with other code locking the pane, and
        // updating mutes TabChangeListener for the inserts, removals and selectTab calls below.
        synchronized (tabbedPane) {
            updating = true;
            // Taken before any tab moves, so the user's tab can be kept if it still applies.
            TransactionViewer viewer = selectedViewer();

            Map<TransactionViewer, TransactionViewerContentTypeManager.ViewerContentTypeConfig> newViewerConfigs =
                    new LinkedHashMap<TransactionViewer, TransactionViewerContentTypeManager.ViewerContentTypeConfig>();
            List<TransactionViewer> viewersWithoutTabs = new ArrayList<TransactionViewer>();

            // Two candidate configs: the request or response one chosen by index parity, then the
            // transaction-wide one from the content type manager; a null config never matches.
            TransactionViewerContentTypeManager.ViewerContentTypeConfig requestResponseContentType = contentTypeConfigFor(transaction, index);

            TransactionViewerContentTypeManager.ViewerContentTypeConfig transactionContentType =
                    new TransactionViewerContentTypeManager().getContentTypeConfig(transaction, index);

            // A viewer gets a tab when its content type equals the request/response type, else the
            // transaction-wide type, else when it accepts the transaction; the first match decides
            // the config it receives, and a content type match wins even if accepts would refuse.
            // A viewer with no match loses its tab, and if it was selected the selection is chosen
            // anew.
            for (int i = 0; i < viewers.size(); i++) {
                TransactionViewer current = viewers.get(i);
                TransactionViewer.ViewerContentType viewerType = current.getViewerContentType();
                if (viewerType != null && matchesContentType(viewerType, requestResponseContentType)) {
                    newViewerConfigs.put(current, requestResponseContentType);
                } else if (viewerType != null && matchesContentType(viewerType, transactionContentType)) {
                    newViewerConfigs.put(current, transactionContentType);
                } else if (current.accepts(transaction, index)) {
                    newViewerConfigs.put(current, null);
                } else {
                    if (current == viewer) {
                        viewer = null;
                    }
                    viewersWithoutTabs.add(current);
                }
            }

            // Lays tabs out in newViewerConfigs order: each is removed and re-added at tabIndex
            // while that position exists, else appended; tabs of excluded viewers drift past the
            // end and are removed next.
            int tabIndex = 0;
            for (TransactionViewer current : newViewerConfigs.keySet()) {
                if (tabIndex < tabbedPane.getTabCount()) {
                    // insert
                    insertTab(current, tabIndex);
                } else {
                    // append
                    addTab(current);
                }
                tabIndex++;
            }

            // removeTab also clears each excluded viewer.
            for (TransactionViewer current : viewersWithoutTabs) {
                removeTab(current);
            }

            // Falls back when the previous tab is gone or was itself a fallback, so only a
            // user-picked tab survives across transactions. The pick is the viewer nearest the end
            // of tabOrder with a tab; failing that, the default viewer if tabbed, else the
            // previous viewer, which may be null and then leaves selection to the pane.
            if (viewer == null || fallbackSelected) {
                // the viewer we were using can no longer be used

                fallbackSelected = true;
                TransactionViewer best = null;
                for (int i = tabOrder.size() - 1; i >= 0; i--) {
                    TransactionViewer candidate = tabOrder.get(i);
                    if (newViewerConfigs.containsKey(candidate)) {
                        best = candidate;
                        break;
                    }
                }

                if (best == null) {
                    // Requires defaultViewerIndex to be a valid index into viewers.
                    TransactionViewer defaultViewer = viewers.get(defaultViewerIndex);
                    best = hasTab(defaultViewer) ? defaultViewer : viewer;
                }

                if (best != null) {
                    selectTab(best);
                }
            } else {
                // the current viewer is OK
                selectTab(viewer);
            }

            updating = false;

            // Published once the tabs are settled; showCurrentViewer below reads it for the config
            // of the selected viewer.
            viewerConfigs = newViewerConfigs;
        }

        // Outside the lock, loads the transaction into whichever tab ended up selected and makes
        // it the current viewer.
        showCurrentViewer(transaction, index);
    }

    /**
     * Tells every viewer that showed the transaction still held in the field that it is hidden and
     * empties shownViewers, before asking the current viewer whether it may be deselected. The
     * notice and the emptying happen even when the answer is no; a refusal keeps currentViewer and
     * returns false, consent forgets it.
     */
    private boolean canChangeViewer() {
        // Notify the shown viewers, then give the current viewer a chance to cancel the change
        for (int i = 0, c = shownViewers.size(); i < c; i++) {
            TransactionViewer shownViewer = shownViewers.get(i);
            if (shownViewer instanceof TransactionAwareViewer) {
                TransactionAwareViewer awareViewer = (TransactionAwareViewer) shownViewer;
                awareViewer.transactionHidden(transaction);
            }
        }
        shownViewers.clear();
        if (currentViewer != null) {
            if (currentViewer.canDeselect()) {
                currentViewer = null;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public final Integer findScore(SearchHit configuration) {
        // Fixed score of 0; real scoring is done per child in find.
        return new Integer(0);
    }

    @Override
    public final void find(SearchHit configuration) {
        // Only tabbed viewers are scored; the highest non-null score wins, and the strict
        // comparison keeps the earlier viewer in tab order on a tie. If every score is null
        // nothing is selected.
        TransactionViewer bestViewer = null;
        int bestResult = Integer.MIN_VALUE;
        for (TransactionViewer viewer : viewerConfigs.keySet()) {
            Integer result = viewer.findScore(configuration);

            if (result != null && result.intValue() > bestResult) {
                bestViewer = viewer;
                bestResult = result.intValue();
            }
        }

        if (bestViewer != null) {
            // Selecting first lets TabChangeListener load the transaction into that viewer, when
            // one is set and the current viewer allows the switch, before the search runs in it.
            selectTab(bestViewer);
            bestViewer.find(configuration);
        }
    }

    @Override
    public final void clear() {
        // A veto stops the clear as in setTransaction; otherwise every child is cleared, tabbed or
        // not, while the tabs and stored transaction stay as they are.
        if (!canChangeViewer()) {
            return;
        }
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = viewers.get(i);
            viewer.clear();
        }
    }

    /**
     * Any existing tab of the viewer is removed first so it ends up with a single tab, at the end.
     */
    private void addTab(TransactionViewer viewer) {
        if (hasTab(viewer)) {
            tabbedPane.remove(viewer.getComponent());
        }
        final JComponent viewComponent = viewer.getComponent();
        tabbedPane.add(viewer.getTitle(), viewComponent);
    }

    /**
     * Like addTab but placed at index, counted after the removal.
     */
    private void insertTab(TransactionViewer viewer, int index) {
        if (hasTab(viewer)) {
            tabbedPane.remove(viewer.getComponent());
        }
        final JComponent viewComponent = viewer.getComponent();
        tabbedPane.add(viewComponent, viewer.getTitle(), index);
    }

    /**
     * Tabs are found by component identity, so each viewer needs a component of its own.
     */
    private boolean hasTab(TransactionViewer viewer) {
        return tabbedPane.indexOfComponent(viewer.getComponent()) != -1;
    }

    /**
     * Besides dropping the tab, clears the viewer's content.
     */
    private void removeTab(TransactionViewer viewer) {
        tabbedPane.remove(viewer.getComponent());
        viewer.clear();
    }

    private void selectTab(TransactionViewer viewer) {
        JComponent comp = viewer.getComponent();
        tabbedPane.setSelectedComponent(comp);
    }

    /**
     * Maps the selected component back to its viewer by identity; null when nothing is selected or
     * the component belongs to no viewer.
     */
    private TransactionViewer selectedViewer() {
        Component selectedComponent = tabbedPane.getSelectedComponent();
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = viewers.get(i);
            if (viewer.getComponent() == selectedComponent) {
                return viewer;
            }
        }

        return null;
    }

    /**
     * Rebuilds and selects tabs as the block in setTransaction does, but neither stores the
     * transaction, checks for a veto, nor loads the selected viewer.
     */
    private void rebuildTabs(Transaction transaction, int index) {
        synchronized (tabbedPane) {
            updating = true;
            TransactionViewer viewer = selectedViewer();

            Map<TransactionViewer, TransactionViewerContentTypeManager.ViewerContentTypeConfig> newViewerConfigs =
                    new LinkedHashMap<TransactionViewer, TransactionViewerContentTypeManager.ViewerContentTypeConfig>();
            List<TransactionViewer> viewersWithoutTabs = new ArrayList<TransactionViewer>();

            TransactionViewerContentTypeManager.ViewerContentTypeConfig requestResponseContentType = contentTypeConfigFor(transaction, index);

            TransactionViewerContentTypeManager.ViewerContentTypeConfig transactionContentType =
                    new TransactionViewerContentTypeManager().getContentTypeConfig(transaction, index);

            for (int i = 0; i < viewers.size(); i++) {
                TransactionViewer current = viewers.get(i);
                ViewerContentType viewerType = current.getViewerContentType();
                if (viewerType != null && matchesContentType(viewerType, requestResponseContentType)) {
                    newViewerConfigs.put(current, requestResponseContentType);
                } else if (viewerType != null && matchesContentType(viewerType, transactionContentType)) {
                    newViewerConfigs.put(current, transactionContentType);
                } else if (current.accepts(transaction, index)) {
                    newViewerConfigs.put(current, null);
                } else {
                    if (current == viewer) {
                        viewer = null;
                    }
                    viewersWithoutTabs.add(current);
                }
            }

            int tabIndex = 0;
            for (TransactionViewer current : newViewerConfigs.keySet()) {
                if (tabIndex < tabbedPane.getTabCount()) {
                    // insert
                    insertTab(current, tabIndex);
                } else {
                    // append
                    addTab(current);
                }
                tabIndex++;
            }

            for (TransactionViewer current : viewersWithoutTabs) {
                removeTab(current);
            }

            if (viewer == null || fallbackSelected) {
                // the viewer we were using can no longer be used

                fallbackSelected = true;
                TransactionViewer best = null;
                for (int i = tabOrder.size() - 1; i >= 0; i--) {
                    TransactionViewer candidate = tabOrder.get(i);
                    if (newViewerConfigs.containsKey(candidate)) {
                        best = candidate;
                        break;
                    }
                }

                if (best == null) {
                    TransactionViewer defaultViewer = viewers.get(defaultViewerIndex);
                    best = hasTab(defaultViewer) ? defaultViewer : viewer;
                }

                if (best != null) {
                    selectTab(best);
                }
            } else {
                // the current viewer is OK
                selectTab(viewer);
            }

            updating = false;

            viewerConfigs = newViewerConfigs;
        }
    }

    /**
     * Types are compared by identity with the config's type; a null on either side means no match,
     * sending the viewer on to the next test.
     */
    private static boolean matchesContentType(ViewerContentType viewerType, ViewerContentTypeConfig contentTypeConfig) {
        if (viewerType == null || contentTypeConfig == null) {
            return false;
        }
        return viewerType == contentTypeConfig.getType();
    }

    /**
     * Odd index selects the request's config, even the response's: index 3 gives the request
     * config, index 0 or 2 the response one.
     */
    private static ViewerContentTypeConfig contentTypeConfigFor(Transaction transaction, int index) {
        return (index & 1) != 0 ? transaction.getRequestViewerContentType() : transaction.getResponseViewerContentType();
    }

    /**
     * Loads the transaction into the selected tab's viewer and returns the viewer actually shown;
     * nothing happens when it is already current. If the current viewer refuses deselection it is
     * returned instead, and TabChangeListener reselects its tab. With no selection it returns null
     * and leaves currentViewer alone.
     */
    final TransactionViewer showCurrentViewer(Transaction transaction, int index) {
        TransactionViewer viewer = selectedViewer();
        if (viewer == currentViewer) {
            return viewer;
        }

        if (viewer != null) {
            if (currentViewer != null) {
                if (!currentViewer.canDeselect()) {
                    return currentViewer;
                }
            }

            if (alwaysReshow || !shownViewers.contains(viewer)) {
                // The config is null for viewers tabbed through accepts; it is set before
                // setTransaction so the viewer already has it when the transaction arrives.
                ViewerContentTypeConfig viewerContentTypeConfig = viewerConfigs.get(viewer);
                if (viewer instanceof ContentTypeConfigurableViewer) {
                    ContentTypeConfigurableViewer configurableViewer = (ContentTypeConfigurableViewer) viewer;
                    configurableViewer.setContentTypeConfig(viewerContentTypeConfig);
                }
                // Other code that synchronizes on the same transaction waits while the viewer
                // reads it.
                synchronized (transaction) {
                    viewer.setTransaction(transaction, index);
                }
                if (viewer instanceof TransactionAwareViewer) {
                    TransactionAwareViewer awareViewer = (TransactionAwareViewer) viewer;
                    awareViewer.transactionShown(transaction);
                }
                // The check keeps a viewer listed once when alwaysReshow reloads it.
                if (!shownViewers.contains(viewer)) {
                    shownViewers.add(viewer);
                }
            }
            currentViewer = viewer;
            return viewer;
        } else {
            return null;
        }
    }

    @Override
    public final boolean canDeselect() {
        if (currentViewer != null) {
            return currentViewer.canDeselect();
        } else {
            return true;
        }
    }

    /**
     * Forgets the viewer shown without asking it to deselect, so the edit it holds is dropped
     * instead of written back.
     */
    public final void discard() {
        currentViewer = null;
    }

    private int getDefaultViewerIndex() {
        return defaultViewerIndex;
    }

    public final void setDefaultViewerIndex(int defaultViewerIndex) {
        this.defaultViewerIndex = defaultViewerIndex;
    }

    public final boolean isAlwaysReshow() {
        return alwaysReshow;
    }

    /**
     * Takes effect the next time a tab is shown.
     */
    public final void setAlwaysReshow(boolean alwaysReshow) {
        this.alwaysReshow = alwaysReshow;
    }

    public TransactionViewerTabs() {
    }


    /**
     * Authorization scheme and header names.
     */
    private static String DIGEST = "Digest";
    private static String OAUTH = "OAuth";
    private static String PROXY_AUTHENTICATE = "Proxy-Authenticate";
    private static String PROXY_AUTHORIZATION = "Proxy-Authorization";
    private static String WWW_AUTHENTICATE = "WWW-Authenticate";
    private static String BASIC = "Basic";
    /**
     * NTLM and Negotiate are only looked for in challenges that carry no value.
     */
    private static String NTLM = "NTLM";
    private static String NEGOTIATE = "Negotiate";
    private static String AUTHORIZATION = "Authorization";

    /**
     * Parse the Authorization header of the given fields.
     * The following authentication schemes will be recognized:
     * <ul>
     * <li><b>Basic</b> authentication scheme, with userId and password parsed into separate fields and
     * the original, Base64-encoded value of the header.</li>
     * <li><b>Digest</b> authentication scheme, with values parsed into a list of name/value pairs.</li>
     * <li><b>OAuth</b> authentication scheme, with values parsed into a list of name/value pairs.</li>
     * </ul>
     * Any other scheme is parsed generically into a list of name/value pairs if possible, otherwise it is
     * returned as an <b>Unsupported</b> authorization, which has the scheme name and value but is
     * otherwise unparsed.
     *
     * @param fields fields that may contain an Authorization header
     * @return the parsed authorization, null if no Authorization header was present
     */
    public static AuthorizationUtils.Authorization parseAuthorization(Fields fields) throws ParseException {
        // Check for Authorization header.
        String authorizationHeader = fields.getField(AUTHORIZATION);
        // A header that is present but unparseable throws ParseException from the String overload.
        if (authorizationHeader != null) {
            return parseAuthorization(authorizationHeader);
        }
        return null;
    }

    /**
     * @see #parseAuthorization(Fields)
     */
    public static AuthorizationUtils.Authorization parseAuthorization(String authorizationHeader) throws ParseException {
        // Splits at the first space after trimming: for Digest realm="x", nonce="y" the scheme is
        // Digest and the value is the rest. Schemes compare without case. A header with no space
        // throws ParseException at offset 0, and null throws NullPointerException rather than
        // giving null as the Fields overload does.
        if (authorizationHeader != null) {
            authorizationHeader = authorizationHeader.trim();
            int firstSpace = authorizationHeader.indexOf(' ');
            if (firstSpace != -1) {
                String scheme = authorizationHeader.substring(0, firstSpace);
                String value = authorizationHeader.substring(firstSpace + 1);
                if (scheme.equalsIgnoreCase(BASIC)) {
                    // Gives null when the value fails Base64 decoding.
                    return parseBasicAuthorization(value);
                } else if (scheme.equalsIgnoreCase(DIGEST)) {
                    // Digest and OAuth keep any parse error on the GenericAuthorization instead of
                    // becoming an UnsupportedAuthorization, unlike the other schemes below.
                    return parseDigestAuthorization(value);
                } else if (scheme.equalsIgnoreCase(OAUTH)) {
                    return parseOAuthAuthorization(value);
                } else {
                    // Other schemes are tried as name/value lists; on a parse error the raw value
                    // is kept unparsed in an UnsupportedAuthorization.
                    AuthorizationUtils.GenericAuthorization result = parseGenericAuthorization(scheme, value);
                    if (result.getParseException() == null) {
                        return result;
                    } else {
                        return new AuthorizationUtils.UnsupportedAuthorization(scheme, value);
                    }
                }
            } else {
                throw new ParseException("Failed to parse authentication header: " + authorizationHeader, 0);
            }
        } else {
            throw new NullPointerException("Authentication header was null");
        }
    }

    /**
     * Basic is rebuilt from user ID and password, generic ones from their parameters or raw value;
     * any other type throws IllegalArgumentException, and a null argument fails on getClass with
     * NullPointerException.
     */
    public static String formatAuthorization(AuthorizationUtils.Authorization authorization) {
        if (authorization instanceof AuthorizationUtils.BasicAuthorization) {
            return formatBasicAuthorization((AuthorizationUtils.BasicAuthorization) authorization);
        } else if (authorization instanceof AuthorizationUtils.GenericAuthorization) {
            return formatGenericAuthorization((AuthorizationUtils.GenericAuthorization) authorization);
        } else {
            throw new IllegalArgumentException("Unsupported Authorization: " + authorization.getClass().getName());
        }
    }

    /**
     * Same split as parseAuthorization, but any scheme with a value yields a challenge: Basic,
     * Digest and OAuth parse into parameters, others stay unparsed. Only NTLM and Negotiate are
     * accepted without a value, getting a null one; any other value-less header throws
     * ParseException.
     */
    public static AuthorizationUtils.Challenge parseChallenge(String challengeHeader) throws ParseException {
        if (challengeHeader != null) {
            challengeHeader = challengeHeader.trim();
            int firstSpace = challengeHeader.indexOf(' ');
            if (firstSpace != -1) {
                String scheme = challengeHeader.substring(0, firstSpace);
                String value = challengeHeader.substring(firstSpace + 1);
                if (scheme.equalsIgnoreCase(BASIC)) {
                    return basicChallenge(value);
                } else if (scheme.equalsIgnoreCase(DIGEST)) {
                    return digestChallenge(value);
                } else if (scheme.equalsIgnoreCase(OAUTH)) {
                    return oauthChallenge(value);
                } else {
                    return unsupportedChallenge(scheme, value);
                }
            } else {
                if (challengeHeader.equalsIgnoreCase(NTLM)) {
                    return unsupportedChallenge(challengeHeader, null);
                } else if (challengeHeader.equalsIgnoreCase(NEGOTIATE)) {
                    return unsupportedChallenge(challengeHeader, null);
                } else {
                    throw new ParseException("Failed to parse authentication challenge header: " + challengeHeader, 0);
                }
            }
        } else {
            throw new NullPointerException("Authentication challenge header was null");
        }
    }

    public static String formatChallenge(AuthorizationUtils.Challenge challenge) {
        // Written as the scheme followed by quoted name/value pairs; any other challenge type
        // throws IllegalArgumentException.
        if (challenge instanceof AuthorizationUtils.GenericChallenge) {
            return formatGenericChallenge((AuthorizationUtils.GenericChallenge) challenge);
        } else {
            throw new IllegalArgumentException("Unsupported Challenge: " + challenge.getClass().getName());
        }
    }

    /**
     * Keeps the encoded value next to the decoded parts. Only the first colon splits, so a decoded
     * u:p:q gives user ID u and password p:q; with no colon the whole text is the user ID and the
     * password is null.
     */
    private static AuthorizationUtils.Authorization parseBasicAuthorization(String value) {
        String decoded;

        // decode from Base64
        try {
            decoded = new String(com.xk72.proxy.codec.Base64.decode(value));
        } catch (IOException e) {
            return null;
        }

        // decoded string should contain userId:password

        final int colon = decoded.indexOf(':');

        if (colon != -1) {
            String userId = decoded.substring(0, colon);
            String password = decoded.substring(colon + 1);
            return new AuthorizationUtils.BasicAuthorization(value, userId, password);
        } else {
            return new AuthorizationUtils.BasicAuthorization(value, decoded, null);
        }
    }

    /**
     * Encodes userId:password as UTF-8 before Base64 and prefixes the scheme name, which the
     * parsers expect already stripped.
     */
    private static String formatBasicAuthorization(AuthorizationUtils.BasicAuthorization authorization) {
        final String valueString = authorization.getUserId() + ":" + authorization.getPassword();
        byte[] valueBytes;
        try {
            valueBytes = valueString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return "Basic " + com.xk72.proxy.codec.Base64.encode(valueBytes);
    }

    private static AuthorizationUtils.Authorization parseDigestAuthorization(String value) {
        return parseGenericAuthorization(DIGEST, value);
    }

    private static AuthorizationUtils.Authorization parseOAuthAuthorization(String value) {
        return parseGenericAuthorization(OAUTH, value);
    }

    /**
     * Parses a generic authorization, also used to provide fall back for unrecognized authorization schemes.
     */
    private static AuthorizationUtils.GenericAuthorization parseGenericAuthorization(String scheme, String value) {
        // Reads comma-separated token or token=value items: a=1, b gives parameter a with its
        // parsed value and b with an empty value, and an empty bare token is skipped. A grammar
        // error is stored on the result with the parameters read before it kept, so callers check
        // getParseException instead of catching.
        AuthorizationUtils.GenericAuthorization result =
                new AuthorizationUtils.GenericAuthorization(scheme, value);

        ParameterParser p = new ParameterParser(value);
        try {
            do {
                String label = p.parseToken();
                if (p.consume("=")) {
                    result.addParameter(label, p.parseValue());
                } else {
                    if (label.length() > 0) {
                        result.addParameter(label, "");
                    }
                }

                // get the next comma or stop here
            } while (p.consumeComma());
        } catch (BNFParser.BNFParseException e) {
            result.setParseException(e);
        }

        return result;
    }

    /**
     * Joins parameters as name="value" separated by a comma and space, quoting every value and
     * escaping embedded double quotes with a backslash; names are written as is. Example: a=x"y
     * and b=z give a="x\"y", b="z". An empty list gives an empty string.
     */
    private static String formatParameters(List<AuthorizationUtils.NameValue> parameters) {
        StringBuffer valueStringBuffer = new StringBuffer();
        for (AuthorizationUtils.NameValue current : parameters) {
            if (valueStringBuffer.length() > 0) {
                valueStringBuffer.append(", ");
            }
            valueStringBuffer.append(current.getName());
            valueStringBuffer.append('=');
            valueStringBuffer.append('"');
            valueStringBuffer.append(StringUtil.replace(current.getValue(), "\"", "\\\""));
            valueStringBuffer.append('"');
        }
        return valueStringBuffer.toString();
    }

    /**
     * With a parameter list the raw value is ignored and the parameters are rewritten quoted;
     * without one the raw value follows the scheme, or the scheme stands alone when the value is
     * null or empty.
     */
    private static String formatGenericAuthorization(AuthorizationUtils.GenericAuthorization authorization) {
        final List<AuthorizationUtils.NameValue> parameters = authorization.getParameters();
        if (parameters != null) {
            return authorization.getScheme() + " " + formatParameters(parameters);
        } else {
            if (authorization.getValue() != null && authorization.getValue().length() > 0) {
                return authorization.getScheme() + " " + authorization.getValue();
            } else {
                return authorization.getScheme();
            }
        }
    }

    /**
     * Same fallback as the last branch of parseAuthorization(String): a parse error yields an
     * UnsupportedAuthorization holding the raw value.
     */
    private static AuthorizationUtils.Authorization parseAuthorizationOrUnsupported(String scheme, String value) {
        AuthorizationUtils.GenericAuthorization result = parseGenericAuthorization(scheme, value);
        if (result.getParseException() == null) {
            return result;
        } else {
            return new AuthorizationUtils.UnsupportedAuthorization(scheme, value);
        }
    }

    /**
     * Basic, Digest and OAuth challenges share one generic parser, differing only in the scheme
     * name stored.
     */
    public static AuthorizationUtils.Challenge basicChallenge(String value) {
        return genericChallenge(BASIC, value);
    }

    public static AuthorizationUtils.Challenge digestChallenge(String value) {
        return genericChallenge(DIGEST, value);
    }

    public static AuthorizationUtils.Challenge oauthChallenge(String value) {
        return genericChallenge(OAUTH, value);
    }

    /**
     * Same grammar and error handling as parseGenericAuthorization, producing a GenericChallenge;
     * a parse error stays on the result rather than being thrown.
     */
    private static AuthorizationUtils.Challenge genericChallenge(String scheme, String value) {
        AuthorizationUtils.GenericChallenge result =
                new AuthorizationUtils.GenericChallenge(scheme, value);

        ParameterParser p = new ParameterParser(value);
        try {
            do {
                String label = p.parseToken();
                if (p.consume("=")) {
                    result.addParameter(label, p.parseValue());
                } else {
                    if (label.length() > 0) {
                        result.addParameter(label, "");
                    }
                }

                // get the next comma or stop here
            } while (p.consumeComma());
        } catch (BNFParser.BNFParseException e) {
            result.setParseException(e);
        }

        return result;
    }

    private static String formatGenericChallenge(AuthorizationUtils.GenericChallenge challenge) {
        // Always writes the parameter list; the raw value is not used.
        return challenge.getScheme() + " " + formatParameters(challenge.getParameters());
    }

    private static AuthorizationUtils.Challenge unsupportedChallenge(String scheme, String value) {
        // Keeps the scheme and raw value unparsed, the value being null for bare NTLM and
        // Negotiate.
        return new AuthorizationUtils.UnsupportedChallenge(scheme, value);
    }

}
