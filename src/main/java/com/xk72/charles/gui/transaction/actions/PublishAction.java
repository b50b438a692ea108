/*
 * Posts the transactions at and below the nodes as a single gist and reports its address.
 * actionPerformed reads the gist settings on the event thread, then runs publish on a new thread
 * so the network call does not block the window. The address is shown in a dialog queued back onto
 * the event thread and, when the settings ask, opened with the desktop browser. publish builds one
 * JSON file per transaction from toText, posts it with HttpURLConnection and reads html_url from
 * the answer.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes the transactions at and below the selected nodes as one gist, one file a transaction,
 * through the gist service's REST API: the public API root, or the enterprise API root that the
 * settings hold. The gist is secret or public as set, sent with the token when there is one, and a
 * body larger than the publish limit is left out.
 */
public class PublishAction extends AbstractAction {
  /**
   * Used when enterprise is off or no enterprise URL is set; "/gists" is appended to it.
   */
  static final String API_ROOT = "https://api.github.com";
  private final ModelNode[] nodes;

  public PublishAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  public PublishAction(ModelNode[] nodes) {
    super("Publish Gist");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
    final GistIntegrationConfiguration config = CharlesContext.getInstance().getConfiguration().getGistIntegrationConfiguration();
    new Thread(() -> {
      try {
        final URI address = publish(config);
        SwingUtilities.invokeLater(() -> {
          final JTextField field = new JTextField(address.toString());
          field.setEditable(false);
          JOptionPane.showMessageDialog(parent, new Object[] {"The Gist is published at:", field}, "Publish Gist", JOptionPane.INFORMATION_MESSAGE);
        });
        // The dialog is only queued, so the browser may open before the dialog shows.
        if (config.isOpenGist() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
          Desktop.getDesktop().browse(address);
        }
      } catch (IOException ex) {
        CharlesContext.getInstance().error("Publish Gist", "The Gist could not be published.", ex);
      }
    }, "Publish Gist").start();
  }

  /**
   * Posts the gist and gives its address, the html_url of the service's answer.
   */
  URI publish(GistIntegrationConfiguration config) throws IOException {
    final TransactionList list = new TransactionList();
    list.addNodes(nodes);
    final List<Transaction> transactions = list.getTransactions();
    if (transactions.isEmpty()) {
      throw new IOException("There are no transactions to publish.");
    }
    // The setting is multiplied by 1024 twice: 2 gives 2097152 bytes, and the long factors keep
    // the product from overflowing int.
    final long limit = config.getPublishLimit() * 1024L * 1024L;
    final JSONObject files = new JSONObject();
    for (int i = 0; i < transactions.size(); i++) {
      final Transaction transaction = transactions.get(i);
      final String name = (i + 1) + " " + transaction.getMethod() + " " + transaction.toString().replaceAll("[^\\w.-]+", "_");
      // The number prefix survives the cut to 100 characters, so keys stay distinct before ".txt"
      // is added.
      files.put((name.length() > 100 ? name.substring(0, 100) : name) + ".txt", new JSONObject().put("content", toText(transaction, limit)));
    }
    final Transaction first = transactions.get(0);
    // "public" is the inverse of the secret setting; the description names a single transaction,
    // or counts them, as in "3 requests and responses".
    final JSONObject gist = new JSONObject().put("files", files).put("public", !config.isSecret())
        .put("description", transactions.size() == 1 ? first.getMethod() + " " + first : transactions.size() + " requests and responses");

    final String root = config.isEnterpriseGitHub() && config.getEnterpriseURL() != null ? config.getEnterpriseURL() : API_ROOT;
    final HttpURLConnection connection = (HttpURLConnection) new URL(root.replaceAll("/+$", "") + "/gists").openConnection();
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    connection.setRequestProperty("Accept", "application/vnd.github+json");
    // With no token no Authorization header is sent.
    if (config.getAuthToken() != null) {
      connection.setRequestProperty("Authorization", "token " + config.getAuthToken());
    }
    try (OutputStream out = connection.getOutputStream()) {
      out.write(gist.toString().getBytes(StandardCharsets.UTF_8));
    }
    // The input stream is read only for a 2xx status and the error stream otherwise; the error
    // stream may be null when there is no body, hence the null check.
    final int status = connection.getResponseCode();
    final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    try (InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream()) {
      if (in != null) {
        in.transferTo(answer);
      }
    }
    try {
      // For a status outside 2xx the answer's "message" field, or an empty string when it has
      // none, goes into the exception; an answer that is not JSON falls into the catch instead.
      if (status / 100 != 2) {
        throw new IOException("The Gist service answered " + status + ": " + new JSONObject(answer.toString(StandardCharsets.UTF_8)).optString("message"));
      }
      // getString throws when html_url is missing, which the catch turns into the same kind of
      // IOException.
      return new URI(new JSONObject(answer.toString(StandardCharsets.UTF_8)).getString("html_url"));
    } catch (JSONException | URISyntaxException e) {
      throw new IOException("The Gist service's answer is not understood: " + e.getMessage(), e);
    }
  }

  /**
   * The request and the response as they were sent: header then decoded body each.
   */
  private static String toText(Transaction transaction, long limit) {
    final StringBuilder text = new StringBuilder();
    // Without a request header a first line of method and transaction text plus a blank line is
    // written instead.
    text.append(transaction.getRequestHeader() != null ? transaction.getRequestHeader().toString() : transaction.getMethod() + " " + transaction + "\r\n\r\n");
    appendBody(text, transaction.getRequestSize(), transaction.hasRequestBody() ? transaction.getDecodedRequestBodyAsString() : null, limit);
    // The response part, preceded by a blank line, appears only when a response header exists.
    if (transaction.getResponseHeader() != null) {
      text.append("\r\n\r\n").append(transaction.getResponseHeader().toString());
      appendBody(text, transaction.getResponseSize(), transaction.hasResponseBody() ? transaction.getDecodedResponseBodyAsString() : null, limit);
    }
    return text.toString();
  }

  private static void appendBody(StringBuilder text, long size, String body, long limit) {
    if (body != null) {
      // The size checked is the one the transaction reports, not the decoded text's length; a null
      // body adds nothing. With a limit of 1 the 1048576-byte limit turns a 2000000-byte body into
      // "[2000000 bytes left out: larger than the publish limit]".
      text.append(size <= limit ? body : "[" + size + " bytes left out: larger than the publish limit]");
    }
  }
}
