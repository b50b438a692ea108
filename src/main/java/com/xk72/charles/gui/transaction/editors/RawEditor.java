/*
 * Edits a whole request or response, headers and body, as one raw text. parse joins the normalized
 * header text with the decoded body and shows it with the configured line wrap. canDeselect splits
 * the text at the first blank line and parses the header part back into HttpFields. For a request
 * it also sets method, file, protocol version, host and port from the first line and the Host
 * header, then stores the headers and the body. Any parse failure is reported and returns false,
 * leaving the text for the user to fix.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaStyler;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringNormalizer;

import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

public final class RawEditor extends AbstractScrollPaneTransactionViewer {
  private final JTextArea textArea;
  private Transaction transaction;
  private int flags;

  public RawEditor() {
    textArea = new ScrollControlledTextArea();
    textArea.setEditable(true);
    TextAreaStyler.apply(textArea);
  }

  @Override
  public final String getTitle() {
    return "Raw";
  }

  @Override
  public final boolean accepts(Transaction transaction, int flags) {
    return true;
  }

  @Override
  public final ScrollPaneContent parse(Transaction transaction, int flags) {
    this.transaction = transaction;
    this.flags = flags;
    String text = "";
    byte[] body = null;
    Fields headers = getHeaders(transaction, flags);
    // Without headers the text is just the body.
    if (headers != null) {
      text = headers.toString();
      text = StringNormalizer.normalize(text);
    }
    body = getBody(transaction, flags);
    if (body != null) {
      // No separator is added here. canDeselect splits at the first "\n\n", so that round trip
      // depends on the header text ending with a blank line.
      text += ContentHeaders.decodeBody(headers, body);
    }
    UserInterfaceConfiguration uiConfig = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    // Line wrap follows the user interface setting each time a transaction is shown.
    textArea.setLineWrap(uiConfig.isLineWrap());
    textArea.setText(text);
    return new ScrollPaneContent(textArea);
  }

  @Override
  public final void addMouseListener(MouseListener l) {
    textArea.addMouseListener(l);
  }

  @Override
  public final int getSupportedModes() {
    return 0;
  }

  @Override
  public final boolean canDeselect() {
    if(!super.canDeselect()) return false;
    if (transaction != null) {
      String text = textArea.getText();
      String headerText = "";
      String bodyText = "";
      // For example, "GET / HTTP/1.1\nHost: a\n\nbody" gives the header part "GET /
      // HTTP/1.1\nHost: a" and the body "body". Text with no blank line is taken entirely as body.
      int index = text.indexOf("\n\n");
      if (index != -1) {
        headerText = text.substring(0, index);
        bodyText = text.substring(index + 2);
      } else {
        bodyText = text;
      }
      Fields headers = getHeaders(transaction, flags);
      if (headers != null) {
        if (headers instanceof HttpFields) {
          HttpFields httpHeaders;
          try {
            if (headerText.trim().length() > 0) {
              httpHeaders = HttpFields.parse(headerText);
              // If the header part parses without a first line, the whole text, blank line
              // included, is kept as body. The parsed fields are still stored below.
              if (httpHeaders.getFirstLine() == null) {
                bodyText = text;
              }
            } else {
              // An empty header part gives an empty set. For a request that set has no first line,
              // so the request branch below throws and returns false.
              httpHeaders = new HttpFields();
            }
            // request: the first line holds method, path and version
            if ((flags & 1) != 0) {
              String firstLine = httpHeaders.getFirstLine();
              if (firstLine != null) {
                // The first line is split on whitespace, e.g. "GET /a HTTP/1.1" gives method GET,
                // path /a, version HTTP/1.1. Fewer than three tokens throws NoSuchElementException
                // before any of them is set, and returns false.
                StringTokenizer parser = new StringTokenizer(firstLine);
                String method = parser.nextToken();
                String path = parser.nextToken();
                String version = parser.nextToken();
                transaction.setMethod(method);
                // A request to a proxy names the whole URL; only its file is kept, the host
                // comes from the Host header below.
                int authority = path.indexOf("://");
                if (authority != -1) {
                  int slash = path.indexOf('/', authority + 3);
                  path = slash != -1 ? path.substring(slash) : "/";
                }
                transaction.setFile(path);
                transaction.setProtocolVersion(version);
              } else {
                // Lands in the same catch as a first line that is too short, so the error is
                // reported and false is returned.
                throw new NoSuchElementException("Invalid first line");
              }
              String hostHeader = httpHeaders.getField("Host");
              if (hostHeader != null) {
                // lastIndexOf splits at the final colon after any IPv6 "]", e.g. "h:8080" gives host
                // "h" and port 8080. A port that is not a number throws NumberFormatException before
                // the host is set, and returns false.
                int colon = hostHeader.lastIndexOf(':');
                if (colon > hostHeader.lastIndexOf(']')) {
                  int port = Integer.parseInt(hostHeader.substring(colon + 1));
                  transaction.setHost(hostHeader.substring(0, colon));
                  transaction.setPort(port);
                } else {
                  // For example, "[::1]" has its last colon before the "]", so it is kept whole
                  // with port -1. A header with no colon also comes here, because -1 is not
                  // greater than -1.
                  transaction.setHost(hostHeader);
                  transaction.setPort(-1);
                }
              }
              // The request header is stored only after every step above has succeeded.
              transaction.setRequestHeader(httpHeaders);
            } else {
              transaction.setResponseHeader(httpHeaders);
            }
          } catch (Fields.ParseException e) {
            CharlesContext.getInstance().error(
                "Failed to parser headers: " + e.getMessage());
            // Returning false keeps the editor selected, and the text area is not reset, so the
            // edit can be corrected.
            return false;
          } catch (NoSuchElementException | NumberFormatException e) {
            CharlesContext.getInstance().error(
                "Failed to parser headers: " + e.getMessage());
            return false;
          }
        } else {
          throw new IllegalStateException("HeadersEditor only supports HttpFields");
        }
      }
      // The body is written when the transaction has no headers at all, and otherwise only after
      // the header step succeeded.
      setBodyText(transaction, flags, bodyText);
    }
    return true;
  }
}
