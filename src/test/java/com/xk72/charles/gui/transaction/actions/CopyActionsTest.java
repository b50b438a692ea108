/*
 * Records a text response and a PNG response in one session, runs the copy actions against the
 * system clipboard, and reads back what each one put there. URL copying is tried on a folder node
 * and on a node that covers both transactions. Body copying is tried for text and for an image.
 */
package com.xk72.charles.gui.transaction.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The copies reach the clipboard; a window system is needed (xvfb-run). */
class CopyActionsTest {
  /**
   * Adds a transaction with a fixed host and port to the session. The session files it under nodes
   * built from its host and path, which the test reaches through getParent and getChildren.
   */
  static Transaction transaction(Session session, String file, String type, byte[] body) throws Exception {
    Transaction t = new Transaction();
    t.setProtocol("http");
    t.setHost("a.test");
    t.setPort(8080);
    t.setFile(file);
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: " + type));
    t.setResponseBody(body);
    session.addTransaction(t);
    return t;
  }

  @Test
  void copiesUrlsTextAndImages() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Session session = new Session();
    // The body is UTF-8 with a non-ASCII letter, so the clipboard check also covers decoding with
    // the charset from the Content-Type.
    Transaction text = transaction(session, "/api/v1/items?id=2", "text/plain; charset=utf-8", "héllo".getBytes(StandardCharsets.UTF_8));
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A blank 3 by 2 PNG; its width of 3 is read back from the clipboard image below.
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
    Transaction image = transaction(session, "/logo.png", "image/png", png.toByteArray());

    // The parent of the text transaction is its folder node, so the copied URL stops at the folder
    // path with a trailing slash and carries no query.
    new CopyURLAction(text.getParent()).actionPerformed(null);
    assertEquals("http://a.test:8080/api/v1/", clipboard.getData(DataFlavor.stringFlavor));
    // The session's first child covers both transactions; each URL is written in full, query
    // included, and each is followed by a newline.
    new CopyURLsAction(new ModelNode[] {session.getChildren().get(0)}).actionPerformed(null);
    assertEquals("http://a.test:8080/api/v1/items?id=2\nhttp://a.test:8080/logo.png\n", clipboard.getData(DataFlavor.stringFlavor));

    new CopyToClipboardAction.Response(text).actionPerformed(null);
    assertEquals("héllo", clipboard.getData(DataFlavor.stringFlavor));
    // An image body is copied as an image rather than as text, so the image flavor must be
    // available.
    new CopyToClipboardAction.Response(image).actionPerformed(null);
    assertTrue(clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor));
    assertEquals(3, ((Image) clipboard.getData(DataFlavor.imageFlavor)).getWidth(null));
  }
}
