package com.xk72.charles.tools;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.LineInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

/**
 * A simple server utility to serve local file content back for a map local request
 */
class MapLocalServer implements Runnable {
  /**
   * Serves exactly one connection, then closes its listening socket.
   */
  private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.xk72.charles.tools.MapLocalTool.MapLocalServerSocket");

  private File file;
  private ServerSocket serverSocket;

  public MapLocalServer(File file) throws IOException {
    this.file = file;
    // Port 0 picks a free ephemeral port, bound to loopback with a backlog of 10; getLocalPort
    // reports it to the proxy.
    serverSocket = new ServerSocket(0, 10, InetAddress.getByName(null));
  }

  public void run() {
    // Only the first connection is accepted, and closed however serving it ends; the finally block
    // closes the listener after it.
    try (Socket socket = serverSocket.accept()) {
      serveFile(socket);
    } catch (IOException e) {
      logger.log(Level.WARNING, e.toString(), e);
    } finally {
      try {
        serverSocket.close();
      } catch (IOException e) {
        logger.log(Level.WARNING, e.toString(), e);
      }
    }
  }

  protected void serveFile(Socket socket) throws IOException {
    final LineInputStream requestInput = new LineInputStream(socket.getInputStream());
    // consume the request
    final HttpFields requestFields = new HttpFields();
    // The request headers must be read off the stream before replying, although their values are
    // not used.
    requestFields.read(requestInput);

    final long fileLength = file.length();
    String contentType = MapLocalTool.contentTypes.getContentType(file);
    if (contentType.equals("application/octet-stream")) {
      // serve unknown content as plain text
      contentType = "text/plain";
    }

    final HttpFields responseFields = new HttpFields();
    responseFields.setFirstLine("HTTP/1.1 200 OK");
    // Length is taken before streaming, so a file that changes meanwhile can disagree with the
    // body sent.
    responseFields.addField("Content-Length", fileLength + "");
    responseFields.addField("Content-Type", contentType);
    responseFields.addField("X-Charles-Map-Local", file.toString());

    final OutputStream responseOut = socket.getOutputStream();

    responseFields.write(responseOut);
    final FileInputStream fin = new FileInputStream(file);
    try {
      byte[] b = new byte[8192]; // the file block buffer
      int len = fin.read(b); // number of bytes read
      while (len != -1) {
        responseOut.write(b, 0, len);
        len = fin.read(b);
      }
      responseOut.flush();
      responseOut.close();
    } finally {
      try {
        fin.close();
      } catch (IOException fe) {
      }
    }
    socket.close();
  }

  public final int getLocalPort() {
    return serverSocket.getLocalPort();
  }
}
