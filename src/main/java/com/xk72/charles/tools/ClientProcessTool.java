package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.proxy.ProxyEvent;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Logger;

/**
 * Simple tool whose filter notes the name of the local process behind each client connection.
 */
public class ClientProcessTool extends AbstractSimpleFilterTool {

  final static Logger log = Logger.getLogger("com.xk72.charles.tools.ClientProcessTool");

  public ClientProcessTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.ClientProcess.name"));
  }

  protected CharlesToolFilter newFilter() {
    return new ClientProcessFilter(this);
  }

  protected String getBlurb() {
    return ctx.getBundle().getString("tools.ClientProcess.blurb");
  }

  @Override
  protected String getHelp() {
    return ctx.getBundle().getString("tools.ClientProcess.help");
  }

  /**
   * The program has no native lookup of its own, so this is the /proc lookup.
   */
  public static String getClientProcessNative(ProxyEvent event) {
    // Both methods give the same answer.
    return getClientProcess(event);
  }

  /**
   * The name of the local process whose socket is the other end of the event's client connection,
   * found through Linux's /proc; null when the client is on another host or cannot be found.
   */
  public static String getClientProcess(ProxyEvent event) {
    final Socket socket = event.getClientSocket();
    try {
      // Only clients on this machine can be found in /proc. getByInetAddress may throw, which ends
      // in the catch below.
      if (socket == null || !(socket.getInetAddress().isLoopbackAddress() || NetworkInterface.getByInetAddress(socket.getInetAddress()) != null)) {
        return null;
      }
      // The client's port is the socket's remote port. In the client's own /proc row it is the
      // local port, and the proxy's port is the remote one.
      final String inode = findSocketInode(socket.getPort(), socket.getLocalPort());
      if (inode == null) {
        return null;
      }
      // /proc/<pid>/fd links to a socket read as "socket:[<inode>]".
      final String link = "socket:[" + inode + "]";
      final File[] processes = new File("/proc").listFiles();
      for (File process : processes != null ? processes : new File[0]) {
        // Only numeric entries in /proc are processes. Other entries are skipped.
        final File[] fds = process.getName().matches("\\d+") ? new File(process, "fd").listFiles() : null;
        for (File fd : fds != null ? fds : new File[0]) {
          try {
            if (link.equals(Files.readSymbolicLink(fd.toPath()).toString())) {
              // comm ends with a newline, which trim drops.
              return new String(Files.readAllBytes(new File(process, "comm").toPath()), StandardCharsets.UTF_8).trim();
            }
          } catch (IOException e) {
            // the descriptor closed meanwhile, or belongs to another user
          }
        }
      }
    } catch (IOException e) {
      log.fine("Client process lookup failed: " + e);
    }
    return null;
  }

  /**
   * The inode of the TCP socket whose local port is the client's and whose remote port is the proxy's.
   */
  private static String findSocketInode(int clientPort, int proxyPort) throws IOException {
    // tcp6 lists IPv6 sockets as well, since a client may connect over either.
    for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
      final Path path = Paths.get(table);
      if (!Files.isReadable(path)) {
        continue;
      }
      final List<String> lines = Files.readAllLines(path, StandardCharsets.US_ASCII);
      // The first line holds the column titles.
      for (String line : lines.subList(1, lines.size())) {
        final String[] cols = line.trim().split("\\s+");
        // Column 1 is the local address, column 2 the remote address and column 9 the inode.
        // Matching on both ports in this order skips the proxy's own row, where they are swapped.
        if (cols.length > 9 && port(cols[1]) == clientPort && port(cols[2]) == proxyPort) {
          return cols[9];
        }
      }
    }
    return null;
  }

  private static int port(String address) {
    // The port is the hex after the colon. For example, "0100007F:1F90" gives 8080.
    return Integer.parseInt(address.substring(address.indexOf(':') + 1), 16);
  }
}
