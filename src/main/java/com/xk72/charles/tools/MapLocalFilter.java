/*
 * Proxy filter that answers matching requests from local disk instead of the real server. update
 * keeps only enabled mappings that have a source location and a non-empty destination.
 * resolveLocalFile tries the mappings that match the request, in the order findMatching returns
 * them, and uses the first that yields a servable file. receivedRequestURL then starts a
 * one-connection local server for that file and points the request at it on the loopback address.
 * Every mapping that is skipped adds a note to the request explaining why.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.UrlPaths;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.util.Threads;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;

/**
 * Serves requests that match an enabled Map Local mapping from a local file or directory.
 */
public final class MapLocalFilter extends ProxyAdapter implements CharlesToolFilter {
  private static final java.util.logging.Logger logger =
      java.util.logging.Logger.getLogger("com.xk72.charles.tools.MapLocalTool.MapLocalFilter");

  /**
   * update replaces this with a new list rather than editing it in place.
   */
  private java.util.List<MapLocalTool.MapLocalConfiguration.MapLocalMapping> mappings;

  public final int getOrder() {
    return 72;
  }

  public MapLocalFilter() {
    super();
  }

  public final void update(Configuration configuration) {
    mappings = new ArrayList<MapLocalTool.MapLocalConfiguration.MapLocalMapping>();
    MapLocalTool.MapLocalConfiguration config = (MapLocalTool.MapLocalConfiguration)configuration;
    for (final MapLocalTool.MapLocalConfiguration.MapLocalMapping mapping : config.getMappings()) {
      // Disabled mappings, and those missing a source or a non-empty destination, are dropped
      // here, so resolveLocalFile can rely on both being set.
      if (mapping.isEnabled() && mapping.getSourceLocation() != null && mapping.getDest() != null && mapping.getDest().length() > 0) {
        mappings.add(mapping);
      }
    }
  }

  private File resolveLocalFile(ProxyEvent requestEvent) throws IOException {
    for (MapLocalTool.MapLocalConfiguration.MapLocalMapping mapping : LocationMatcher.findMatching(requestEvent.toLocation(), mappings)) {
      final Location sourceLocation = mapping.getSourceLocation();
      final String dest = mapping.getDest();
      final boolean caseSensitive = mapping.isCaseSensitive();

      // Existence is checked per request, so a destination created or removed after update takes
      // effect on the next request without reconfiguring.
      File destFile = new File(dest);
      if (destFile.exists()) {
        if (destFile.isDirectory()) {
          // If relativePath returns "js/a.js", the file becomes "<dest>/js/a.js". A null relative
          // part gives "/", which resolves to the directory itself and is then rejected by the
          // isFile check below.
          String relPath = LocationMatcher.relativePath(sourceLocation, true, requestEvent.getPath());
          relPath = "/" + (relPath != null ? UrlPaths.toFilePath(relPath) : "");
          final File requestedFile = new File(destFile, relPath);
          // Rejects relative parts whose ".." segments would climb out of the mapped directory;
          // the next matching mapping is tried instead.
          if (!isWithinDirectory(destFile, requestedFile)) {
            logger.warning("Map Local: " + sourceLocation + ": requested file is outside the mapped directory so not serving: " + requestedFile);
            requestEvent.addToListAttribute("com.xk72.charles.NOTES", "Map Local: requested file is outside the mapped directory so not serving: " + requestedFile);
            continue;
          } else if (!requestedFile.exists() || !requestedFile.isFile()) {
            logger.warning("Map Local: " + sourceLocation + ": requested file doesn't exist so not serving: " + requestedFile);
            requestEvent.addToListAttribute("com.xk72.charles.NOTES", "Map Local: requested file doesn't exist so not serving: " + requestedFile);
            continue;
          } else if (!caseSensitive || isCaseExact(destFile, requestedFile)) {
            return requestedFile;
          } else {
            //noinspection StringConcatenationMissingWhitespace
            logger.warning("Map Local: " + sourceLocation + ": requested file doesn't exist case-sensitive so not serving: " + requestedFile);
            requestEvent.addToListAttribute("com.xk72.charles.NOTES", "Map Local: requested file doesn't exist case-sensitive so not serving: " + requestedFile);
            continue;
          }
        } else {
          // A plain-file destination answers every request that matched the mapping, whatever its
          // path.
          return destFile;
        }
      } else {
        logger.warning("Map Local: " + sourceLocation + ": destination doesn't exist: " + dest);
        requestEvent.addToListAttribute("com.xk72.charles.NOTES", "Map Local: destination doesn't exist: " + dest);
      }
    }

    // null means no mapping produced a file, so the request continues to its real destination
    // unchanged.
    return null;
  }

  public final void receivedRequestURL(ProxyEvent requestEvent) throws ProxyException {
    try {
      File mappedFile = resolveLocalFile(requestEvent);
      if (mappedFile != null) {
        final MapLocalServer server;
        // https requests get an SSL-capable server set up for the requested host; all other
        // requests get a plain server.
        if (requestEvent.getProtocol().equals("https")) {
          server = new MapLocalSslServer(mappedFile, requestEvent.getHost());
        } else {
          server = new MapLocalServer(mappedFile);
        }
        // The server socket is already bound by its constructor; the thread only accepts the
        // single connection the proxy makes to the loopback address and port set next.
        Threads.start(server);
        requestEvent.setRemoteAddress(InetAddress.getByName(null));
        requestEvent.setRemotePort(server.getLocalPort());
        requestEvent.addToListAttribute("com.xk72.charles.NOTES", "Mapped to local file: " + mappedFile);
      }
    } catch (IOException e) {
      // Any IO failure, such as a failing canonical-path lookup or socket bind, aborts the request
      // as a ProxyException.
      throw new ProxyException(e);
    }
  }

  // @return boolean true if the given file lies within the given root directory
  private static boolean isWithinDirectory(File root, File file) {
    try {
      // Both paths are made absolute and normalised so ".." segments are resolved before the test.
      // Path.startsWith compares whole name elements, so /data/root2 does not count as inside
      // /data/root.
      final Path rootPath = root.getAbsoluteFile().toPath().normalize();
      final Path filePath = file.getAbsoluteFile().toPath().normalize();
      return filePath.startsWith(rootPath);
    } catch (InvalidPathException e) {
      return false;
    }
  }

  // @return boolean true if the given file is an exact case match for the given root
  private static boolean isCaseExact(File root, File file) throws IOException {
    // Walks from the file up to the root, comparing each name with its canonical form. For
    // example, a request for Index.HTML on a case-insensitive disk holding index.html
    // canonicalises to index.html, so the result is false.
    while (file != null && !file.equals(root)) {
      if (!file.getName().equals(file.getCanonicalFile().getName())) {
        return false;
      }
      file = file.getParentFile();
    }
    return true;
  }
}
