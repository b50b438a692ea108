/*
 * Replays a recorded Transaction as a new ProxyEvent through the proxy machinery.
 * createProxyConfig builds a per-repeat connection context from the global CharlesContext, and
 * createEvent fills the event from the transaction and fires its opening events. repeatHttp or
 * repeatHttps then connects, runs a ProxyExchange and finally closes the connection and releases
 * the context. Reset or broken-pipe errors end the event as complete; other errors fire it as
 * failed and are rethrown. Subclasses adjust each event through prepareEvent.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ConnectionConfigurer;
import com.xk72.charles.model.PropertyPair;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionEvents;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.context.DefaultProxyConnectionContext;
import com.xk72.proxy.context.ProxyConnectionContext;
import com.xk72.proxy.http.ProxyExchange;
import com.xk72.proxy.http.RemoteConnection;
import com.xk72.proxy.io.CaptureOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.OutputSink;
import com.xk72.proxy.ssl.SslRemoteConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

public abstract class BaseRepeater
{
  /**
   * Five minutes (5 × 60 × 1000 = 300000 ms) of read timeout on the remote socket. A read that
   * blocks longer throws SocketTimeoutException, an IOException but not a SocketException, so it
   * takes the IOException branch below.
   */
  private static final int SOCKET_TIMEOUT_MILLIS = 5 * 60 * 1000;

  /**
   * Runs inside createEvent before fireEventCreated and before the method, host, headers and other
   * request fields are copied in. An override therefore sees only the start time and any Select
   * property.
   */
  protected void prepareEvent(Transaction transaction, ProxyEventSource eventSource, ProxyEvent proxyEvent)
  {
    // overriders should do what they wish with the event before it is sent into Charles
  }

  /**
   * Returns the event once the exchange finishes; a reset or broken connection still returns it,
   * marked complete.
   */
  protected final ProxyEvent repeatHttp(Transaction transaction, boolean select) throws ProxyException, IOException
  {
    // Each call owns this context; the finally block releases it whether the exchange succeeds or
    // fails.
    ProxyConnectionContext proxyConfig = createProxyConfig(transaction);
    ProxyEvent proxyEvent = createEvent(transaction, proxyConfig, select);

    // Built outside the try so that the finally block can always close it, even when connect
    // fails.
    RemoteConnection remoteConnection = new RemoteConnection(proxyConfig);
    try
    {
      remoteConnection.connect(proxyEvent);

      final Socket socket = remoteConnection.getSocket();
      socket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);

      // A null body stream means the request is sent without a body; otherwise it is wrapped in a
      // LineInputStream for the exchange.
      final InputStream requestBodyInputStream = transaction.getRequestBodyStream();
      // The output that would go to a client is a CaptureOutputStream over an OutputSink rather
      // than a socket. Whether an upstream proxy is used is decided per host and protocol from the
      // context.
      final ProxyExchange proxyExchange = new ProxyExchange(
          proxyConfig,
          proxyEvent,
          requestBodyInputStream == null ? null : new LineInputStream(requestBodyInputStream),
          new CaptureOutputStream(new OutputSink()),
          remoteConnection,
          proxyConfig.usesUpstreamProxy(proxyEvent.getHost(), proxyEvent.getProtocol()),
          false
      );
      proxyExchange.execute();
    }
    catch (SocketException e)
    {
      // SocketException is caught before IOException because it is a subclass. Reset texts
      // complete the event; anything else falls into the inner catch.
      try
      {
        handleSocketError(proxyConfig, proxyEvent, e);
      }
      catch (SocketException e1)
      {
        // Reached only when the message matched no known reset text, so the event is reported as
        // failed instead of complete, and the error is rethrown.
        recordException(proxyConfig, proxyEvent, e1);
        throw e;
      }
    }
    catch (IOException e)
    {
      try
      {
        handleIoError(proxyConfig, proxyEvent, e);
      }
      catch (IOException e1)
      {
        // handleIoError rethrows the same exception it was given, so the original is recorded as
        // the failure and rethrown.
        recordException(proxyConfig, proxyEvent, e);
        throw e;
      }
    }
    catch (ProxyException e)
    {
      // A ProxyException is always reported as failed (if the event had started) and propagated to
      // the caller.
      recordException(proxyConfig, proxyEvent, e);
      throw e;
    }
    finally
    {
      try
      {
        remoteConnection.close();
      }
      catch (IOException e)
      {
        // we tried
      }
      // Released after the connection is closed, so the context outlives every use by the
      // exchange.
      proxyConfig.release();
    }

    // Reached after a normal exchange or after a reset/broken-pipe error was turned into a
    // completed event.
    return proxyEvent;
  }

  /**
   * Same flow as repeatHttp over an SslRemoteConnection, which is given the event when it is
   * constructed; false is passed for the upstream-proxy flag.
   */
  protected final ProxyEvent repeatHttps(Transaction transaction, boolean select) throws ProxyException, IOException
  {
    ProxyConnectionContext proxyConfig = createProxyConfig(transaction);
    ProxyEvent proxyEvent = createEvent(transaction, proxyConfig, select);

    SslRemoteConnection sslConnection = new SslRemoteConnection(proxyConfig, proxyEvent);
    try
    {
      sslConnection.connect(proxyEvent);

      final Socket socket = sslConnection.getSocket();
      socket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);

      final InputStream requestBodyInputStream = transaction.getRequestBodyStream();
      final ProxyExchange proxyExchange = new ProxyExchange(
          proxyConfig,
          proxyEvent,
          requestBodyInputStream == null ? null : new LineInputStream(requestBodyInputStream),
          new CaptureOutputStream(new OutputSink()),
          sslConnection,
          false,
          false
      );
      proxyExchange.execute();

      sslConnection.close();
    }
    catch (SocketException e)
    {
      try
      {
        handleSocketError(proxyConfig, proxyEvent, e);
      }
      catch (SocketException e1)
      {
        recordException(proxyConfig, proxyEvent, e1);
        throw e;
      }
    }
    catch (IOException e)
    {
      try
      {
        handleIoError(proxyConfig, proxyEvent, e);
      }
      catch (IOException e1)
      {
        recordException(proxyConfig, proxyEvent, e);
        throw e;
      }
    }
    catch (ProxyException e)
    {
      recordException(proxyConfig, proxyEvent, e);
      throw e;
    }
    finally
    {
      try
      {
        sslConnection.close();
      }
      catch (IOException e)
      {
        // we tried
      }
      proxyConfig.release();
    }

    return proxyEvent;
  }

  private void handleIoError(ProxyEventSource eventSource, ProxyEvent proxyEvent, IOException e) throws IOException
  {
    // a reset or broken connection completes the event instead of being rethrown
    String message = e.getMessage();
    // indexOf matches anywhere in the message, so "write failed: Broken pipe" also completes the
    // event. A null message always leads to a rethrow.
    if ((message != null) && (message.indexOf("Connection reset by peer") != -1))
    {
      markEnd(proxyEvent);
      eventSource.fireEventComplete(proxyEvent);
    }
    else if ((message != null) && (message.indexOf("Broken pipe") != -1))
    {
      markEnd(proxyEvent);
      eventSource.fireEventComplete(proxyEvent);
    }
    else
    {
      throw e;
    }
  }

  private void handleSocketError(ProxyEventSource eventSource, ProxyEvent proxyEvent, SocketException e) throws SocketException
  {
    // a reset connection completes the event instead of being rethrown
    String message = e.getMessage();
    // Either reset text completes the event; for example the message "Connection reset" fails the
    // first test but matches the second.
    if ((message != null) && (message.indexOf("Connection reset by peer") != -1))
    {
      markEnd(proxyEvent);
      eventSource.fireEventComplete(proxyEvent);
    }
    else if ((message != null) && (message.indexOf("Connection reset") != -1))
    {
      markEnd(proxyEvent);
      eventSource.fireEventComplete(proxyEvent);
    }
    else
    {
      throw e;
    }
  }

  private void recordException(ProxyEventSource eventSource, ProxyEvent proxyEvent, Exception e)
  {
    // An event without a start time is neither ended nor reported as failed; the exception only
    // propagates from the caller's catch.
    if (proxyEvent.getStartTime() == null)
    {
      // we never really started this connection...
      return;
    }

    markEnd(proxyEvent);
    proxyEvent.setException(e);
    eventSource.fireEventFailed(proxyEvent);
  }

  /**
   * Stamps the current time as the transaction end via setTransactionEndIfUnset, used by both the
   * completed and failed paths.
   */
  private static void markEnd(ProxyEvent proxyEvent)
  {
    proxyEvent.setTransactionEndIfUnset(new Date());
  }

  private ProxyConnectionContext createProxyConfig(Transaction transaction)
  {
    // A fresh context per repeat, configured from the CharlesContext singleton at call time, so
    // settings changed later affect only later repeats.
    final DefaultProxyConnectionContext eventSource = new DefaultProxyConnectionContext();
    eventSource.setProxyListener(CharlesContext.getInstance().getProxyManager().getProxyListener());
    ConnectionConfigurer.applyThrottling(eventSource, CharlesContext.getInstance().getConfiguration().getThrottlingConfiguration());
    eventSource.setFilterChain(CharlesContext.getInstance().getProxyManager().getFilterChain());
    ConnectionConfigurer.applyExternalProxy(eventSource, CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration());
    return eventSource;
  }

  private static void applyProxySettings(ProxyEventSource eventSource)
  {
    eventSource.setProxyListener(CharlesContext.getInstance().getProxyManager().getProxyListener());
  }

  /**
   * Fires created, request-started and header-received in that order. Callers then run the
   * exchange on the returned event.
   */
  private ProxyEvent createEvent(Transaction transaction, ProxyEventSource eventSource, boolean select) throws ProxyException, MalformedURLException
  {
    final ProxyEvent proxyEvent = new ProxyEvent(eventSource);
    proxyEvent.setStartTime(new Date());
    if (select)
    {
      // select the repeated transaction if only one was repeated.
      proxyEvent.addToListAttribute(TransactionEvents.TRANSACTION_PROPERTIES, new PropertyPair("Select", Boolean.TRUE));
    }
    prepareEvent(transaction, eventSource, proxyEvent);
    // Fired before the request fields are set, so listeners of the created event see the Select
    // property and whatever prepareEvent added.
    eventSource.fireEventCreated(proxyEvent);

    proxyEvent.setMethod(transaction.getMethod());
    proxyEvent.setProtocol(transaction.getProtocol());
    proxyEvent.setHost(transaction.getHost());
    proxyEvent.setPort(transaction.getPort());
    proxyEvent.setFile(transaction.getFile());
    proxyEvent.setProtocolVersion(transaction.getProtocolVersion());
    // The event gets a clone() of the header, not the transaction's own object; a null header
    // stays null.
    proxyEvent.setRequestHeader(transaction.getRequestHeader() == null ? null : ((Fields)transaction.getRequestHeader().clone()));
    // Taken from the transaction's URL; building that URL can throw MalformedURLException, which
    // createEvent declares.
    proxyEvent.setDefaultPort(transaction.toURL().getDefaultPort());

    // Fired only after every request field is set, so listeners see the full request line and
    // headers.
    eventSource.fireRequestStarted(proxyEvent);
    eventSource.fireRequestHeaderReceived(proxyEvent);

    return proxyEvent;
  }
}
