/*
 * Pauses proxied requests and responses that match an enabled breakpoint until the user deals with
 * them. The header callbacks mark a matching event and ask for its body to be buffered. The body
 * callback turns a marked event into a Transaction copy, fires a BreakpointSession through the
 * tool and blocks the proxy thread until the session completes. The session then lets the event
 * pass unchanged, aborts it, or has its edits copied back. Both breakpoint lists are null until
 * update first runs.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionEvents;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHostMatcher;
import com.xk72.proxy.http.HttpFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class BreakpointsFilter extends ProxyAdapter implements CharlesToolFilter {
    private final BreakpointsTool tool;

    private static final String MARK_KEY = "Mark of the Breakpoint filter";

    /**
     * Enabled breakpoints that have a location, split by stage; a breakpoint set for both stages
     * sits in both lists.
     */
    private List<BreakpointsTool.BreakpointsConfiguration.Breakpoint> requestBreakpoints;
    private List<BreakpointsTool.BreakpointsConfiguration.Breakpoint> responseBreakpoints;

    public BreakpointsFilter(BreakpointsTool tool) {
        this.tool = tool;
    }

    @Override
    public final void update(Configuration configuration) {
        // Both lists are filled in locals and assigned at the end, so the fields never hold a list
        // that is still being filled.
        final BreakpointsTool.BreakpointsConfiguration breakpointsConfiguration =
            (BreakpointsTool.BreakpointsConfiguration) configuration;
        final List<BreakpointsTool.BreakpointsConfiguration.Breakpoint> requestBreakpoints = new ArrayList<BreakpointsTool.BreakpointsConfiguration.Breakpoint>();
        final List<BreakpointsTool.BreakpointsConfiguration.Breakpoint> responseBreakpoints = new ArrayList<BreakpointsTool.BreakpointsConfiguration.Breakpoint>();
        for (BreakpointsTool.BreakpointsConfiguration.Breakpoint breakpoint : breakpointsConfiguration.getBreakpoints()) {
            if (breakpoint.isEnabled() && breakpoint.getLocation() != null) {
                if (breakpoint.isRequest()) requestBreakpoints.add(breakpoint);
                if (breakpoint.isResponse()) responseBreakpoints.add(breakpoint);
            }
        }
        this.requestBreakpoints = requestBreakpoints;
        this.responseBreakpoints = responseBreakpoints;
    }

    @Override
    public final int getOrder() {
        return 2147483646;
    }

    private static void applyBreakpointEdits(BreakpointSession session, ProxyEvent event) {
        final Transaction transaction = session.getTransaction();
        final byte[] body;
        if (session.getType() == 1) {
            boolean viaUpstreamProxy = false;
            ProxyEventSource source = (ProxyEventSource) event.getSource();
            if (source instanceof ProxyHostMatcher) {
                final ProxyHostMatcher matcher = (ProxyHostMatcher) source;
                viaUpstreamProxy = matcher.usesUpstreamProxy(event.getHost(), event.getProtocol());
            }

            if (!viaUpstreamProxy)
                ((HttpFields)transaction.getRequestHeader()).setFirstLine(transaction.getMethod() + " " + transaction.getFile() + " " + ((transaction.getProtocolVersion() != null) ? transaction.getProtocolVersion() : "HTTP/1.1"));
            else
                ((HttpFields)transaction.getRequestHeader()).setFirstLine(transaction.getMethod() + " " + transaction.getProtocol() + "://" + transaction.getHost() + ((transaction.getPort() != -1 ) ? ":" + transaction.getPort() : "") + transaction.getFile() + " " + transaction.getProtocolVersion());

            body = transaction.getRequestBody();
        } else {
            body = transaction.getResponseBody();
        }
        TransactionEvents.copyTransactionToEvent(transaction, event);
        if (body != null) {
            event.setReceivingBuffer(body);
            event.setReceivingBufferLength(body.length);
        } else {
            event.setReceivingBuffer(new byte[0]);
            event.setReceivingBufferLength(0);
        }
    }

    /**
     * True when any breakpoint whose location matches has either a blank scheme or one equal,
     * ignoring case, to the event's method. Scheme "post" matches a POST, a blank scheme matches
     * every method, and a null method matches only blank ones.
     */
    private static boolean matchesBreakpoint(ProxyEvent event, List<BreakpointsTool.BreakpointsConfiguration.Breakpoint> breakpoints) {
        final Collection<BreakpointsTool.BreakpointsConfiguration.Breakpoint> matching = LocationMatcher.findMatching(event.toLocation(), breakpoints);

        if (matching.isEmpty()) return false;

        for (final BreakpointsTool.BreakpointsConfiguration.Breakpoint breakpoint : matching) {
            if (breakpoint.getScheme() == null || breakpoint.getScheme().length() <= 0) {
                return true;
            } else if (event.getMethod() != null && event.getMethod().equalsIgnoreCase(breakpoint.getScheme())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void receivedRequestHeader(ProxyEvent event) {
        // Asks for the request body to be buffered, which receivedRequest then reads from the
        // receiving buffer; that callback acts only on events marked here.
        if (matchesBreakpoint(event, requestBreakpoints)) {
            markForBreakpoint(event);
            event.setBufferRequestBody();
        }
    }

    @Override
    public final void receivedRequest(ProxyEvent event) throws ProxyException {
        if (isMarked(event)) {
            // The mark is cleared first, so a later check on this event fires no second session.
            unmark(event);

            final Transaction transaction = new Transaction();
            TransactionEvents.copyEventToTransaction(transaction, event);
            transaction.setRequestBody(event.getReceivingBuffer());

            final BreakpointSession session = new BreakpointSession(transaction, 1);
            tool.fireBreakpoint(session);
            awaitRelease(session);
            // A cancelled session returns with the event untouched and an aborted one throws; any
            // other completed session has its edits applied.
            if (session.isCancelled() || session.isAborted()) {
                if (session.isAborted()) {
                    throw new ProxyException("Request aborted by breakpoint");
                }
                return;
            }
            applyBreakpointEdits(session, event);
        }
    }

    @Override
    public final void receivedResponseHeader(ProxyEvent event) {
        if (matchesBreakpoint(event, responseBreakpoints)) {
            markForBreakpoint(event);
            event.setBufferResponseBody();
            event.setWantResponseBodyDecoded();
        }
    }

    @Override
    public final void receivedResponse(ProxyEvent event) throws ProxyException {
        if (isMarked(event)) {
            unmark(event);
            final Transaction transaction = new Transaction();
            TransactionEvents.copyEventToTransaction(transaction, event);
            transaction.setResponseBody(event.getReceivingBuffer());

            final BreakpointSession session = new BreakpointSession(transaction, 2);
            tool.fireBreakpoint(session);
            awaitRelease(session);
            if (session.isCancelled() || session.isAborted()) {
                if (session.isAborted()) {
                    throw new ProxyException("Response aborted by breakpoint");
                }
                return;
            }
            applyBreakpointEdits(session, event);
        }
    }

    // Blocks the proxy thread until the breakpoint has been dealt with.
    private static void awaitRelease(BreakpointSession session) {
        // Waits on the session's own monitor, so whatever completes the session must notify on
        // that monitor. Interrupts are swallowed and the wait resumes, which leaves completion as
        // the only way out.
        synchronized(session) {
            while (!session.isComplete()) {
                try {
                    session.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    private static void markForBreakpoint(ProxyEvent event) {
        event.setAttribute(MARK_KEY, Boolean.TRUE);
    }

    private static void unmark(ProxyEvent event) {
        event.removeAttribute(MARK_KEY);
    }

    private static boolean isMarked(ProxyEvent event) {
        // Identity comparison: only the Boolean.TRUE object stored by markForBreakpoint counts as
        // a mark.
        return (event.getAttribute(MARK_KEY) == Boolean.TRUE) ? true : false;
    }
}
