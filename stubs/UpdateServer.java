// Update service stand-in: a small HTTP server that answers every GET with the first line of a
// version file (the newest version of the program), read anew on each request.
// Run: java stubs/UpdateServer.java PORT VERSION_FILE   (then point the Startup setting's update URL at http://127.0.0.1:PORT/version)

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {
  public static void main(String[] args) throws Exception {
    Path versionFile = Path.of(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      byte[] body = (Files.readAllLines(versionFile, StandardCharsets.UTF_8).get(0).trim() + "\n").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    System.out.println("Update server on port " + server.getAddress().getPort() + " answering from " + versionFile);
  }
}
