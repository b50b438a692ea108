package com.xk72.proxy.http;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.context.ProxyConnectionContext;
import com.xk72.proxy.io.CaptureOutputStream;
import com.xk72.proxy.io.LineInputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * One HTTP/1.1 request and its response between a client and a connected remote server. The event
 * already holds the request (URL parts and header) and its earlier callbacks have run; the exchange
 * sends it, passes the bodies through the callbacks and writes the response to the client. A
 * ProxyException from a listener ends the exchange with an error answer to the client when none has
 * been started.
 */
public class ProxyExchange {

  private static final int BUFFER_SIZE = 8192;
  /**
   * Ends a chunk-size line and the chunk data in chunked output.
   */
  private static final byte[] LINE_END = {'\r', '\n'};

  private interface Fire {
    void fire(ProxyEvent event) throws ProxyException;
  }

  private interface BodySink {
    void write(byte[] buffer, int length) throws IOException, ProxyException;
  }

  private final ProxyConnectionContext context;
  private final ProxyEvent event;
  private final LineInputStream clientIn;
  private final CaptureOutputStream clientOut;
  private final RemoteConnection remote;
  private final boolean viaUpstreamProxy;
  private final boolean forceClose;
  /**
   * Set before the first response byte reaches the client. After that no error answer is written,
   * since a second status line would corrupt the response.
   */
  private boolean answered;

  /**
   * @param clientIn the request body source (after the request header), or null when there is no body
   * @param viaUpstreamProxy the request line carries the absolute URL for an upstream proxy
   * @param forceClose neither connection is kept open after this exchange
   */
  public ProxyExchange(ProxyConnectionContext context, ProxyEvent event, LineInputStream clientIn, CaptureOutputStream clientOut,
      RemoteConnection remote, boolean viaUpstreamProxy, boolean forceClose) {
    this.context = context;
    this.event = event;
    this.clientIn = clientIn;
    this.clientOut = clientOut;
    this.remote = remote;
    this.viaUpstreamProxy = viaUpstreamProxy;
    this.forceClose = forceClose;
  }

  /**
   * Runs the exchange to its end and fires transactionComplete, or transactionException after a
   * listener's ProxyException. The remote connection is released when it may serve another request,
   * else closed. I/O failures are thrown for the caller to report.
   *
   * @return whether the client connection may carry another request
   */
  public boolean execute() throws IOException {
    try {
      HttpFields request = (HttpFields) event.getRequestHeader();
      // An empty header stands in so later steps and listeners can add fields.
      if (request == null) {
        request = new HttpFields();
        event.setRequestHeader(request);
      }
      sendRequest(request);
      HttpFields response = readResponseHeader(false);
      // The NTLM retry happens only for requests with no body (not chunked and no positive
      // Content-Length). A body is not kept, so it cannot be sent again.
      if (viaUpstreamProxy && challenge(response) != null && !isChunked(request) && request.getLongField(HttpConstants.CONTENT_LENGTH) <= 0) {
        authenticate(request, !HttpUtils.isKeepAlive(response), response);
        // authenticate stores the proxy's new answer in the event.
        response = (HttpFields) event.getResponseHeader();
      }
      event.setResponseHeader(response);
      context.fireResponseHeader(event);
      // The headers are read back from the event because receivedResponseHeader listeners may have
      // replaced them.
      boolean keepAlive = writeResponse((HttpFields) event.getRequestHeader(), (HttpFields) event.getResponseHeader(), true, true);
      if (keepAlive) {
        remote.release();
      } else {
        remote.close();
      }
      event.setTransactionEndIfUnset(new Date());
      context.fireEventComplete(event);
      return keepAlive;
    } catch (ProxyException e) {
      remote.close();
      writeError(e);
      event.setException(e);
      event.setTransactionEndIfUnset(new Date());
      context.fireEventFailed(event);
      return false;
    }
  }

  private String requestLine() {
    // An empty or missing path is sent as "/".
    String file = event.getFile() != null && event.getFile().length() > 0 ? event.getFile() : "/";
    String target = viaUpstreamProxy ? event.getProtocol() + "://" + event.getHost() + (event.getPort() != -1 ? ":" + event.getPort() : "") + file : file;
    return event.getMethod() + " " + target + " " + (event.getProtocolVersion() != null ? event.getProtocolVersion() : "HTTP/1.1");
  }

  private void sendRequest(HttpFields request) throws IOException, ProxyException {
    String authorization = viaUpstreamProxy ? context.getUpstreamProxyAuthorization(event.getProtocol()) : null;
    // Proxy-Authorization that the client already sent is kept.
    if (authorization != null && !ProxyAuthentication.isAuthenticated(request)) {
      request.addField(HttpConstants.PROXY_AUTHORIZATION, authorization);
    }
    boolean chunked = isChunked(request);
    // -1 marks a chunked body read up to its last chunk. No positive Content-Length means no body.
    long length = chunked ? -1 : Math.max(request.getLongField(HttpConstants.CONTENT_LENGTH), 0);
    boolean hasBody = clientIn != null && (chunked || length > 0);
    // Expect is removed, so the server never sends a second 100 Continue after the one the client
    // already got.
    if (hasBody && HttpUtils.hasToken(request, "Expect", "100-continue")) {
      // answered here, so the client sends the body that is read before the server is asked
      request.removeField("Expect");
      clientOut.write(LineInputStream.toBytes("HTTP/1.1 100 Continue\r\n\r\n"));
      clientOut.flush();
    }
    OutputStream out = remote.getOutputStream();
    // Buffered: the whole body is collected, receivedRequest may change it, and it is sent with a
    // Content-Length of what the listeners left. A chunked request becomes fixed length.
    if (event.isBufferRequestBody()) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if (hasBody) {
        transfer(clientIn, chunked, length, (b, n) -> pass(b, n, context::fireRequestData, (b2, n2) -> body.write(b2, 0, n2)));
      }
      setReceivingBuffer(body.toByteArray(), body.size());
      context.fireRequestComplete(event);
      // Read again because receivedRequest listeners may have replaced the header.
      request = (HttpFields) event.getRequestHeader();
      int size = event.getReceivingBufferLength();
      // A body emptied by listeners still gets "Content-Length: 0", so the server does not wait
      // for data.
      if (hasBody || size > 0) {
        request.removeField(HttpConstants.TRANSFER_ENCODING);
        request.setField(HttpConstants.CONTENT_LENGTH, String.valueOf(size));
      }
      // The request line is built after the callbacks, so URL changes made by listeners are sent.
      request.setFirstLine(requestLine());
      writeRequestHeader(request, false);
      if (size > 0) {
        out.write(event.getReceivingBuffer(), 0, size);
      }
      out.flush();
    } else {
      // Streaming: the header is sent before the body is read, so header changes made in the body
      // callbacks are not sent.
      request.setFirstLine(requestLine());
      writeRequestHeader(request, false);
      if (hasBody) {
        // Pieces are re-chunked as the listeners leave them, so the client's chunk sizes are not
        // kept.
        transfer(clientIn, chunked, length, (b, n) -> pass(b, n, context::fireRequestData, (b2, n2) -> writePiece(out, b2, n2, chunked)));
        if (chunked) {
          // The last chunk with an empty trailer.
          out.write(LineInputStream.toBytes("0\r\n\r\n"));
        }
      }
      out.flush();
      // receivedRequest sees no buffered body on the streaming path.
      setReceivingBuffer(null, 0);
      context.fireRequestComplete(event);
    }
  }

  public void writeRequestHeader(HttpFields header, boolean flush) throws IOException {
    OutputStream out = remote.getOutputStream();
    // The header is built in memory first and reaches the remote stream in one write.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    header.write(baos);
    baos.writeTo(out);
    if (flush) {
      out.flush();
    }
  }

  /**
   * Reads the next final response header from the server, passing over interim 1xx answers.
   *
   * @param emptyOnClose when the server closes first, return a header without a status (-1) rather
   *          than throw RemoteServerClosedConnectionException
   */
  public HttpFields readResponseHeader(boolean emptyOnClose) throws IOException {
    while (true) {
      HttpFields response = new HttpFields();
      try {
        response.read(remote.getInputStream());
      } catch (EOFException e) {
        if (emptyOnClose) {
          return response;
        }
        throw new RemoteServerClosedConnectionException("Remote server closed the connection before sending a response");
      }
      int status = response.getResponseStatus();
      // With emptyOnClose, a header with no status is also returned rather than thrown.
      if (status == -1 && !emptyOnClose) {
        throw new IOException("Invalid response from remote server: " + remote.getInputStream().readLine());
      }
      // 1xx answers other than 101 are skipped. For example, 100 followed by 200 returns the 200.
      // 101 is final because the connection switches protocol.
      if (status < 100 || status >= 200 || status == 101) {
        return response;
      }
    }
  }

  /**
   * Writes the response header and relays its body from the server to the client.
   *
   * @param fireEvents run receivingResponseBody for the body and receivedResponse at its end
   * @param applyEventFlags honour the event's setBufferResponseBody and setWantResponseBodyDecoded
   * @return whether both connections may carry another exchange: both sides asked for it and the
   *         body's end was known
   */
  public boolean writeResponse(HttpFields request, HttpFields response, boolean fireEvents, boolean applyEventFlags) throws IOException, ProxyException {
    LineInputStream in = remote.getInputStream();
    boolean hasBody = HttpUtils.hasResponseBody(event.getMethod(), response.getResponseStatus());
    boolean chunked = hasBody && isChunked(response);
    // A length of -1 reads until the server closes.
    long length = hasBody && !chunked ? response.getLongField(HttpConstants.CONTENT_LENGTH) : 0;
    // A body whose end is only known when the server closes never lets either connection stay
    // open.
    boolean keepAlive = !forceClose && length != -1 && HttpUtils.isKeepAlive(request) && HttpUtils.isKeepAlive(response);
    boolean decode = applyEventFlags && hasBody && event.isWantResponseBodyDecoded() && response.getField(HttpConstants.CONTENT_ENCODING) != null;
    Fire data = fireEvents ? context::fireResponseData : null;
    event.setResponseSize(0);
    // Decoding needs the whole body, so it takes the buffered path even when buffering was not
    // asked for.
    if (decode || (applyEventFlags && event.isBufferResponseBody())) {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      if (hasBody) {
        transfer(in, chunked, length, (b, n) -> {
          event.setResponseSize(event.getResponseSize() + n);
          // responseSize counts the raw bytes from the server. When decoding, the body callbacks
          // wait for the decoded body.
          pass(b, n, decode ? null : data, (b2, n2) -> raw.write(b2, 0, n2));
        });
      }
      byte[] body = raw.toByteArray();
      if (decode) {
        body = ContentHeaders.decodeContent(response, body);
        // The client receives decoded bytes, so the encoding header must not claim otherwise.
        response.removeField(HttpConstants.CONTENT_ENCODING);
        if (body.length > 0) {
          // The whole decoded body goes through receivingResponseBody in a single call.
          pass(body, body.length, data, (b, n) -> { });
        }
      }
      setReceivingBuffer(body, body.length);
      if (fireEvents) {
        context.fireResponseComplete(event);
        response = (HttpFields) event.getResponseHeader();
      }
      int size = event.getReceivingBufferLength();
      // The length sent to the client is what the listeners left. A chunked response becomes fixed
      // length.
      if (hasBody || size > 0) {
        response.removeField(HttpConstants.TRANSFER_ENCODING);
        response.setField(HttpConstants.CONTENT_LENGTH, String.valueOf(size));
      }
      // Set before writing, so a failure partway through never adds an error answer.
      answered = true;
      response.write(clientOut);
      if (size > 0) {
        clientOut.write(event.getReceivingBuffer(), 0, size);
      }
    } else {
      answered = true;
      response.write(clientOut);
      if (hasBody) {
        transfer(in, chunked, length, (b, n) -> {
          event.setResponseSize(event.getResponseSize() + n);
          pass(b, n, data, (b2, n2) -> writePiece(clientOut, b2, n2, chunked));
        });
        if (chunked) {
          // The last chunk with an empty trailer.
          clientOut.write(LineInputStream.toBytes("0\r\n\r\n"));
        }
      }
      setReceivingBuffer(null, 0);
      if (fireEvents) {
        context.fireResponseComplete(event);
      }
    }
    clientOut.flush();
    return keepAlive;
  }

  /**
   * Answers an upstream proxy's 407 with the context's credentials: passes over the 407's body (or
   * opens a new connection when the proxy closes this one), sends the request header again and reads
   * the answer, which becomes the event's response header. NTLM, when the proxy offers it and the
   * context answers it, takes one more round on the same connection.
   *
   * @return whether the upstream proxy now accepted the request (status 200)
   */
  public boolean authenticate(HttpFields request, boolean reconnect, HttpFields response) throws IOException, ProxyException {
    String authorization = context.getUpstreamProxyAuthorization(event.getProtocol());
    // NTLM comes first when the proxy offers it and the context can answer it. Otherwise Basic is
    // used.
    String ntlm = challenge(response) != null ? context.answerUpstreamProxyChallenge(event.getProtocol(), "NTLM") : null;
    if (ntlm != null) {
      authorization = ntlm;
    } else if (authorization == null) {
      // With nothing to answer with, the 407 stays the response.
      return false;
    }
    HttpFields answer = resend(request, reconnect, response, authorization);
    String type2 = ntlm != null ? challenge(answer) : null;
    // An answer longer than "NTLM" carries the proxy's Type 2 message. The Type 3 reply goes on
    // the same connection unless the proxy closes it.
    if (type2 != null && type2.length() > 5) {
      answer = resend(request, !HttpUtils.isKeepAlive(answer), answer, context.answerUpstreamProxyChallenge(event.getProtocol(), type2));
    }
    event.setResponseHeader(answer);
    return answer.getResponseStatus() == HttpConstants.STATUS_OK;
  }

  /** The proxy's NTLM challenge ("NTLM" or "NTLM base64") in a 407, or null. */
  private static String challenge(HttpFields response) {
    // Only a 407 is examined, and the first NTLM offer wins. For example, "Basic realm=x" and
    // "NTLM" give "NTLM".
    String[] offers = response.getResponseStatus() == HttpConstants.STATUS_PROXY_AUTH_REQUIRED ? response.getFieldValues(HttpConstants.PROXY_AUTHENTICATE) : null;
    for (int i = 0; offers != null && i < offers.length; i++) {
      if (offers[i].trim().regionMatches(true, 0, "NTLM", 0, 4)) {
        return offers[i].trim();
      }
    }
    return null;
  }

  private HttpFields resend(HttpFields request, boolean reconnect, HttpFields response, String authorization) throws IOException, ProxyException {
    boolean chunked = isChunked(response);
    long length = chunked ? 0 : response.getLongField(HttpConstants.CONTENT_LENGTH);
    // A 407 body of unknown length cannot be skipped, so a new connection is opened instead.
    if (reconnect || length == -1) {
      remote.connect(event);
    } else {
      // The 407 body is skipped, so the next response header is read from its real start.
      transfer(remote.getInputStream(), chunked, length, (b, n) -> { });
    }
    // Replaces any earlier Proxy-Authorization, such as the Basic one added in sendRequest.
    request.setField(HttpConstants.PROXY_AUTHORIZATION, authorization);
    writeRequestHeader(request, true);
    // If the proxy closes the connection, a header with no status comes back and authenticate
    // returns false.
    return readResponseHeader(true);
  }

  private void writeError(ProxyException e) throws IOException {
    if (!answered) {
      answered = true;
      writeError(event, clientOut, e);
    }
  }

  /**
   * Answers the client for an exchange that failed before any answer: 403 for a ProxyAbortException,
   * else 502 with the message. The answer becomes the event's response header.
   */
  public static void writeError(ProxyEvent event, OutputStream out, Exception e) throws IOException {
    // The body is the message plus a newline. For example, "denied" gives 7 bytes and
    // "Content-Length: 7".
    byte[] body = ((e.getMessage() != null ? e.getMessage() : e.toString()) + "\n").getBytes(StandardCharsets.UTF_8);
    HttpFields response = new HttpFields();
    response.setFirstLine(e instanceof ProxyAbortException ? "HTTP/1.1 403 Forbidden" : "HTTP/1.1 502 Bad Gateway");
    response.addField(HttpConstants.CONTENT_TYPE, "text/plain; charset=utf-8");
    response.addField(HttpConstants.CONTENT_LENGTH, String.valueOf(body.length));
    // The exchange ends here, so the client is told the connection closes.
    response.addField(HttpConstants.CONNECTION, "close");
    event.setResponseHeader(response);
    response.write(out);
    out.write(body);
    out.flush();
  }

  private void setReceivingBuffer(byte[] buffer, int length) {
    event.setReceivingBuffer(buffer);
    event.setReceivingBufferLength(length);
  }

  /** Puts a piece of body through the data callback, then hands on what the listeners left in the event. */
  private void pass(byte[] buffer, int length, Fire fire, BodySink next) throws IOException, ProxyException {
    // With no callback, the piece goes straight to the sink.
    if (fire != null) {
      setReceivingBuffer(buffer, length);
      fire.fire(event);
      // Listeners may replace the buffer or change its length. For example, a length of 0 drops
      // the piece.
      buffer = event.getReceivingBuffer();
      length = event.getReceivingBufferLength();
    }
    next.write(buffer, length);
  }

  private static boolean isChunked(HttpFields header) {
    return HttpUtils.hasToken(header, HttpConstants.TRANSFER_ENCODING, HttpConstants.CHUNKED);
  }

  private static void writePiece(OutputStream out, byte[] buffer, int length, boolean chunked) throws IOException {
    if (!chunked) {
      out.write(buffer, 0, length);
    } else if (length > 0) {
      out.write(LineInputStream.toBytes(Integer.toHexString(length)));
      out.write(LINE_END);
      out.write(buffer, 0, length);
      out.write(LINE_END);
    }
  }

  /**
   * Reads a body of the given length (-1: up to the end of the stream) or in chunked form, handing
   * its content to the sink piece by piece.
   */
  private static void transfer(LineInputStream in, boolean chunked, long length, BodySink sink) throws IOException, ProxyException {
    byte[] buffer = new byte[BUFFER_SIZE];
    if (!chunked) {
      copy(in, length, buffer, sink);
      return;
    }
    while (true) {
      String line = in.readLine();
      if (line == null) {
        throw new EOFException("End of stream in a chunked body");
      }
      line = LineInputStream.trimLine(line);
      // Chunk extensions after ';' are ignored. For example, "1a;name=x" is 26 bytes.
      int semicolon = line.indexOf(';');
      line = (semicolon == -1 ? line : line.substring(0, semicolon)).trim();
      long size;
      try {
        size = Long.parseLong(line, 16);
      } catch (NumberFormatException e) {
        throw new IOException("Invalid chunk size: " + line);
      }
      if (size == 0) {
        // trailer fields up to the empty line are dropped
        while ((line = in.readLine()) != null && LineInputStream.trimLine(line).length() > 0) {
        }
        return;
      }
      copy(in, size, buffer, sink);
      // Consumes the CRLF that follows the chunk data.
      in.readLine();
    }
  }

  private static void copy(LineInputStream in, long length, byte[] buffer, BodySink sink) throws IOException, ProxyException {
    long done = 0;
    while (length == -1 || done < length) {
      // Reads never go past the length, so the next message on a kept-open connection stays in the
      // stream. The cast is within range because the value is at most 8192.
      int n = in.read(buffer, 0, length == -1 ? buffer.length : (int) Math.min(buffer.length, length - done));
      if (n == -1) {
        if (length == -1) {
          return;
        }
        // A body shorter than its declared length throws EOFException.
        throw new EOFException("Body ended after " + done + " of " + length + " bytes");
      }
      done += n;
      sink.write(buffer, n);
    }
  }
}
