/*
 * Passes each stage of a proxied exchange to the filter chain and then to the proxy listener. It
 * also holds, per protocol, the upstream proxy settings, plus the functions that pick throttles
 * and client certificates. Some fire methods set the event's status before dispatch. The three end
 * methods set the final status and log a listener's ProxyException rather than throw it.
 * setUpstreamProxy fills three maps keyed by the lowercased protocol, which the lookup methods
 * read back, and bypass patterns are checked at lookup time. release drops the listener and chain
 * but keeps the upstream settings.
 */
package com.xk72.proxy.context;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;

import com.xk72.proxy.codec.Base64;
import com.xk72.proxy.io.Throttle;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;

/**
 * Runs each callback through the filter chain, in the chain's order (the owner keeps it sorted by the
 * filters' order), and then the proxy listener. A ProxyException from a filter stops the callback.
 */
public class DefaultProxyConnectionContext implements ProxyConnectionContext {

  private static final Logger LOG = Logger.getLogger(DefaultProxyConnectionContext.class.getName());

  /**
   * Lets one loop in fire run any ProxyListener method, passed as a method reference such as
   * ProxyListener::transactionConnect.
   */
  private interface Callback {
    void call(ProxyListener listener, ProxyEvent event) throws ProxyException;
  }

  private ProxyListener proxyListener;
  private List<? extends ProxyListener> filterChain = Collections.emptyList();
  /**
   * Upstream proxy addresses keyed by lowercased protocol; setUpstreamProxy clears this and the
   * next two maps together for a key.
   */
  private final Map<String, InetSocketAddress> upstreamProxies = new HashMap<String, InetSocketAddress>();
  /**
   * Ready "Basic ..." header values, present only for entries given a username and no domain.
   */
  private final Map<String, String> upstreamAuthorizations = new HashMap<String, String>();
  /**
   * Holds {domain or "", username, password or ""} for every entry with a username, used to build
   * NTLM answers.
   */
  private final Map<String, String[]> upstreamCredentials = new HashMap<String, String[]>();
  private List<String> upstreamProxyBypass = Collections.emptyList();
  private Function<ProxyEvent, Throttle> throttles;
  private Function<ProxyEvent, KeyManager[]> clientCertificates;

  public void setProxyListener(ProxyListener proxyListener) {
    this.proxyListener = proxyListener;
  }

  public ProxyListener getProxyListener() {
    return proxyListener;
  }

  /** The chain is read at each callback, so filters added to or removed from the list later count. */
  public void setFilterChain(List<? extends ProxyListener> filterChain) {
    // A null chain is stored as an empty list so fire can loop without a null check.
    this.filterChain = filterChain != null ? filterChain : Collections.<ProxyListener>emptyList();
  }

  /**
   * Sends requests of the protocol ("http" or "https"; "socks" for a SOCKS proxy that the others
   * fall back to) through the proxy at host:port, signing in when a username is given: with NTLM in
   * the domain when one is given or the proxy asks only for NTLM, else with Basic credentials sent
   * with each request. A null host sends them direct.
   */
  public void setUpstreamProxy(String protocol, String host, int port, String domain, String username, String password) {
    // The lookups lowercase the protocol too, so "HTTP" and "http" share one entry.
    String key = protocol.toLowerCase();
    // Clearing first means a call with no host or a port of zero leaves the protocol direct, and a
    // call without a username drops earlier credentials.
    upstreamProxies.remove(key);
    upstreamAuthorizations.remove(key);
    upstreamCredentials.remove(key);
    if (host != null && host.length() > 0 && port > 0) {
      upstreamProxies.put(key, InetSocketAddress.createUnresolved(host, port));
      if (username != null && username.length() > 0) {
        upstreamCredentials.put(key, new String[] {domain != null ? domain : "", username, password != null ? password : ""});
        // With a domain no Basic value is stored, so the proxy is answered only through
        // answerUpstreamProxyChallenge. Example: username "u" with a null password encodes "u:" as
        // UTF-8 and then Base64.
        if (domain == null || domain.length() == 0) {
          String credentials = username + ":" + (password != null ? password : "");
          upstreamAuthorizations.put(key, "Basic " + Base64.encode(credentials.getBytes(StandardCharsets.UTF_8)));
        }
      }
    }
  }

  /** Each new connection to a remote server is slowed by the throttle the function gives for its event (null: none). */
  public void setThrottles(Function<ProxyEvent, Throttle> throttles) {
    this.throttles = throttles;
  }

  @Override
  public Throttle newThrottle(ProxyEvent event) {
    return throttles != null ? throttles.apply(event) : null;
  }

  /** TLS to a remote server presents the client certificate the function gives for its event (null: none). */
  public void setClientCertificates(Function<ProxyEvent, KeyManager[]> clientCertificates) {
    this.clientCertificates = clientCertificates;
  }

  @Override
  public KeyManager[] getClientKeyManagers(ProxyEvent event) {
    return clientCertificates != null ? clientCertificates.apply(event) : null;
  }

  @Override
  public String answerUpstreamProxyChallenge(String protocol, String challenge) throws IOException {
    String[] credentials = protocol != null ? upstreamCredentials.get(protocol.toLowerCase()) : null;
    // Returns null when the protocol has no credentials or the challenge does not start with
    // "NTLM" (case ignored), as for a Basic challenge.
    if (credentials == null || !challenge.regionMatches(true, 0, "NTLM", 0, 4)) {
      return null;
    }
    String workstation = Type1Message.getDefaultWorkstation();
    // A bare "NTLM" (four characters after trimming) starts the handshake with a Type 1 message
    // for the stored domain; anything longer is taken as the proxy's Type 2 message.
    if (challenge.trim().length() == 4) {
      return "NTLM " + Base64.encode(new Type1Message(Type1Message.getDefaultFlags(), credentials[0], workstation).toByteArray());
    }
    // substring(5) skips "NTLM" and the one separating character before the Base64 text.
    Type2Message type2 = new Type2Message(Base64.decode(challenge.substring(5).trim()));
    return "NTLM " + Base64.encode(new Type3Message(type2, credentials[2], credentials[0], credentials[1], workstation, Type3Message.getDefaultFlags(type2)).toByteArray());
  }

  /** Hosts reached direct; '*' in a pattern stands for any characters. */
  public void setUpstreamProxyBypass(List<String> hostPatterns) {
    upstreamProxyBypass = hostPatterns != null ? hostPatterns : Collections.<String>emptyList();
  }

  public InetSocketAddress getUpstreamProxy(String host, String protocol) {
    InetSocketAddress proxy = protocol != null ? upstreamProxies.get(protocol.toLowerCase()) : null;
    // Bypass patterns are checked only when a proxy is set for the protocol and a host is given; a
    // null host gets the proxy.
    if (proxy != null && host != null) {
      for (String pattern : upstreamProxyBypass) {
        // The whole pattern is quoted with \Q...\E, and each '*' closes the quote, inserts .* and
        // reopens it. Example: "*.local" becomes "\Q\E.*\Q.local\E", which matches "printer.local"
        // but not "local", because matches needs the whole host.
        if (host.toLowerCase().matches(("\\Q" + pattern.trim().toLowerCase() + "\\E").replace("*", "\\E.*\\Q"))) {
          return null;
        }
      }
    }
    return proxy;
  }

  public String getUpstreamProxyAuthorization(String protocol) {
    return protocol != null ? upstreamAuthorizations.get(protocol.toLowerCase()) : null;
  }

  public boolean usesUpstreamProxy(String host, String protocol) {
    return getUpstreamProxy(host, protocol) != null;
  }

  /**
   * After release, later fire calls reach no filter or listener, while the proxy lookups keep
   * working.
   */
  public void release() {
    proxyListener = null;
    filterChain = Collections.emptyList();
  }

  /**
   * Filters run first in list order, then the listener. An exception from a filter skips the
   * remaining filters and the listener.
   */
  private void fire(Callback callback, ProxyEvent event) throws ProxyException {
    for (ProxyListener filter : filterChain) {
      callback.call(filter, event);
    }
    // Reading the field once means the null check and the call use the same listener.
    ProxyListener listener = proxyListener;
    if (listener != null) {
      callback.call(listener, event);
    }
  }

  private void fireEnd(Callback callback, ProxyEvent event, int status) {
    // The status is set before the callbacks, so filters and the listener already see the final
    // state.
    event.setStatus(status);
    try {
      fire(callback, event);
    } catch (ProxyException e) {
      // The end callbacks cannot fail the caller; the exception is only logged with the event.
      LOG.log(Level.WARNING, "Listener failed at the end of " + event, e);
    }
  }

  public void fireEventCreated(ProxyEvent event) throws ProxyException {
    // The first stage marks the event as connecting before any callback runs.
    event.setStatus(ProxyEvent.STATUS_CONNECTING);
    fire(ProxyListener::transactionConnect, event);
  }

  public void fireRequestAddressReceived(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::receivedRequestAddress, event);
  }

  public void fireRequestStarted(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::receivedRequestURL, event);
  }

  public void fireRequestHeaderReceived(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::receivedRequestHeader, event);
  }

  public void fireResolvingRemote(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::resolvingRemote, event);
  }

  public void fireConnectingToRemote(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::connectingToRemote, event);
  }

  public void fireConnectedToRemote(ProxyEvent event) throws ProxyException {
    // Connecting to the remote is done, so the event moves to sending the request.
    event.setStatus(ProxyEvent.STATUS_SENDING_REQUEST);
    fire(ProxyListener::connectedToRemote, event);
  }

  public void fireRequestData(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::receivingRequestBody, event);
  }

  public void fireRequestComplete(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::receivedRequest, event);
  }

  public void fireResponseHeader(ProxyEvent event) throws ProxyException {
    // The status changes before receivedResponseHeader runs, so listeners see the response as
    // being received.
    event.setStatus(ProxyEvent.STATUS_RECEIVING_RESPONSE);
    fire(ProxyListener::receivedResponseHeader, event);
  }

  public void fireResponseData(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::receivingResponseBody, event);
  }

  public void fireResponseComplete(ProxyEvent event) throws ProxyException {
    fire(ProxyListener::receivedResponse, event);
  }

  public void fireEventComplete(ProxyEvent event) {
    fireEnd(ProxyListener::transactionComplete, event, ProxyEvent.STATUS_COMPLETE);
  }

  public void fireEventFailed(ProxyEvent event) {
    fireEnd(ProxyListener::transactionException, event, ProxyEvent.STATUS_FAILED);
  }

  public void fireEventCancelled(ProxyEvent event) {
    fireEnd(ProxyListener::cancelTransaction, event, ProxyEvent.STATUS_CANCELLED);
  }
}
