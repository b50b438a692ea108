package com.xk72.charles.validator;

import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.WrappedNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transaction whose response has been sent to the markup validation service, with the messages
 * the service answered. The service takes the document as a POST body and answers
 * {"messages": [{"type", "lastLine", "message"}]}; a message of type "error" or
 * "non-document-error" makes the response invalid.
 */
public class ValidatorTransaction extends WrappedNode {
  private static final long serialVersionUID = 1L;
  /**
   * getMessages returns this list itself, so it changes on the next validate.
   */
  private final List<String> messages = new ArrayList<>();
  private boolean validated;
  private int errorCount;

  public ValidatorTransaction(Transaction source) {
    super(source);
  }

  /**
   * Sends the source's decoded response body, with its Content-Type, to the service at serviceURL
   * and keeps the messages of the answer. A failure leaves the transaction not validated.
   */
  public void validate(String serviceURL) throws IOException {
    final Transaction source = getSource();
    final byte[] body = source.getDecodedResponseBody();
    final String contentType = source.getResponseHeader() != null ? source.getResponseHeader().getField("Content-Type") : null;
    // The URL must be http or https: another scheme's connection fails the cast.
    final HttpURLConnection connection = (HttpURLConnection) new URL(serviceURL).openConnection();
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    // A response without a Content-Type is sent as UTF-8 HTML.
    connection.setRequestProperty("Content-Type", contentType != null ? contentType : "text/html; charset=utf-8");
    try (OutputStream out = connection.getOutputStream()) {
      // A missing body is sent as an empty POST.
      out.write(body != null ? body : new byte[0]);
    }
    // Any status outside 200 to 299 throws before the earlier messages are cleared.
    if (connection.getResponseCode() / 100 != 2) {
      throw new IOException("The validator answered " + connection.getResponseCode() + " " + connection.getResponseMessage());
    }
    final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    try (InputStream in = connection.getInputStream()) {
      in.transferTo(answer);
    }
    try {
      // The answer is decoded as UTF-8 whatever charset the service declares.
      final JSONArray list = new JSONObject(answer.toString(StandardCharsets.UTF_8)).getJSONArray("messages");
      messages.clear();
      errorCount = 0;
      for (int i = 0; i < list.length(); i++) {
        final JSONObject message = list.getJSONObject(i);
        // A message without a type counts as "info", not as an error.
        final String type = message.optString("type", "info");
        // Counts both "error" and "non-document-error".
        if (type.endsWith("error")) {
          errorCount++;
        }
        messages.add((message.has("lastLine") ? "Line " + message.getInt("lastLine") + ": " : "") + type + ": " + message.optString("message"));
      }
      validated = true;
    } catch (JSONException e) {
      throw new IOException("The validator's answer is not understood: " + e.getMessage(), e);
    }
  }

  public boolean isValid() {
    // A transaction never validated is not valid, even though its error count is 0.
    return validated && errorCount == 0;
  }

  public int getErrorCount() {
    return errorCount;
  }

  public List<String> getMessages() {
    return messages;
  }
}
