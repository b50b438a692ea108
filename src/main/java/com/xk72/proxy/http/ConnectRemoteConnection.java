/*
 * Opens a CONNECT tunnel through an upstream proxy after the normal remote handling of an event
 * has run. handleInternal first connects or forwards the event, then runs the negotiation once,
 * using the negotiating flag to stop nested calls from starting it again. Negotiation sends a
 * rewritten CONNECT request header and reads the proxy's reply. It may retry with proxy
 * authentication. Any other non-200 reply is reported to the client through the event listeners,
 * and a thrown exception carries the captured response bytes.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.context.ProxyConnectionContext;
import com.xk72.proxy.io.CaptureOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A RemoteConnection that negotiates a CONNECT tunnel through an external proxy.
 */
public class ConnectRemoteConnection extends RemoteConnection {

  /**
   * True only while negotiateExternalProxy runs; it is set and cleared around that call, so a
   * nested handleInternal call skips negotiation.
   */
  protected boolean negotiating;
  
  public ConnectRemoteConnection(ProxyConnectionContext context) {
    super(context);
  }
  
  @Override
  public void handle(ProxyEvent event) throws ProxyException, IOException {
    handleInternal(event, event);
  }
  
  /**
   * The event passed to super.handle or handleConnected is event, while the CONNECT header, the
   * listener events and the error response all use spoofedEvent; handle passes the same object for
   * both.
   */
  protected final void handleInternal(ProxyEvent event, final ProxyEvent spoofedEvent) throws ProxyException, IOException {
    if (!isConnected()) {
      super.handle(event);
    } else {
      handleConnected(event);
    }
    
    if (negotiating) return; // guards against re-entering the negotiation
    
    negotiating = true;
    try {
      negotiateExternalProxy(event, spoofedEvent);
    } finally {
      // Cleared in finally so the flag is reset even when negotiation throws, which it does on
      // every failed status.
      negotiating = false;
    }
  }
  
  private void negotiateExternalProxy(ProxyEvent event, final ProxyEvent spoofedEvent) throws ProxyException, IOException {
    // Does nothing unless the context routes this host and protocol through an upstream proxy and
    // the method is CONNECT in any letter case.
    if (context.usesUpstreamProxy(event.getHost(), event.getProtocol()) && event.getMethod().equalsIgnoreCase(HttpConstants.CONNECT)) {
      String backchannelHost = event.getHost();
      if (event.getRemoteAddress() != null) {
        backchannelHost = event.getRemoteAddress().getHostAddress();
      }
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The exchange writes into this capture stream rather than to a socket, so whatever it emits
      // ends up in baos for the exception at the end.
      CaptureOutputStream cos = new CaptureOutputStream(baos);
      
      ProxyExchange exchange = new ProxyExchange(context, spoofedEvent, null, cos, this, true, false);
      
      // copy of the client's request header, used to send the CONNECT command to the external proxy
      HttpFields requestHeaders = (HttpFields) spoofedEvent.getRequestHeader().clone();
      requestHeaders.setFirstLine(new StringBuilder(HttpConstants.CONNECT)
          .append(" ")
          .append(backchannelHost)
          .append(":")
          .append(event.getPortOrDefault())
          .append(" ")
          .append(event.getProtocolVersion())
          .toString());
      
      exchange.writeRequestHeader(requestHeaders, true);
      
      HttpFields responseHeaders = exchange.readResponseHeader(true);
      // getResponseStatus returns -1 when the reply has no HTTP status line, which is handled
      // separately below.
      int status = responseHeaders.getResponseStatus();
      
      if (status != HttpConstants.STATUS_OK) { 
        if (status == -1) {
          throw new IOException("External proxy closed the connection before a response was received");
        }
        
        boolean authenticated = ProxyAuthentication.isAuthenticated(requestHeaders);
        // Authentication is tried only for a 407 reply to a request that does not already carry
        // credentials. The second argument to authenticate is true when Proxy-Connection is absent
        // or is not exactly "Keep-alive".
        if (!(status == HttpConstants.STATUS_PROXY_AUTH_REQUIRED && !authenticated)) {
          // no proxy authentication to attempt
        } else if (exchange.authenticate(requestHeaders, responseHeaders.getField(HttpConstants.PROXY_CONNECTION) == null || !responseHeaders.getField(HttpConstants.PROXY_CONNECTION).equals(HttpConstants.KEEP_ALIVE), responseHeaders)) {
          // A successful authentication ends negotiation without reporting an error.
          return;
        } else {
          // prefer the response header recorded on the event, if any
          if (spoofedEvent.getResponseHeader() != null) {
            responseHeaders = (HttpFields) spoofedEvent.getResponseHeader();
          }
        }
         
        // report the failed negotiation as the response to the client
        context.fireRequestComplete(spoofedEvent);
        spoofedEvent.setResponseHeader(responseHeaders);
        context.fireResponseHeader(spoofedEvent);
        // The return value says whether the connection may be kept, and it decides the release
        // below.
        boolean keepAlive = exchange.writeResponse(requestHeaders, responseHeaders, false, false);
        
        // The receiving buffer is cleared before the data event, so listeners see a zero-length
        // body for this response.
        spoofedEvent.setReceivingBuffer(null);
        spoofedEvent.setReceivingBufferLength(0);
        
        context.fireResponseData(spoofedEvent);
        context.fireResponseComplete(spoofedEvent);
        
        if (keepAlive) {
          release();
        }
        
        // Thrown after every non-200 status that did not return through authentication. It carries
        // the bytes the exchange wrote to the capture stream.
        throw new ExternalProxyNegotiationException(baos.toByteArray()); 
      }
   }

  }

  /**
   * Holds the captured response bytes. getBuffer returns the same array reference that was stored,
   * not a copy.
   */
  public static class ExternalProxyNegotiationException extends ProxyException {

    private static final long serialVersionUID = -3097324690314584801L;
    
    private final byte[] buffer;
    
    public ExternalProxyNegotiationException(byte[] buffer) {
      this.buffer = buffer;
    }
    
    public byte[] getBuffer() {
      return buffer;
    }
    
  }

}
