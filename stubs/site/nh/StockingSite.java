// Stand-in for New Hampshire Fish and Game's web site, which can't be had here: it answers every
// request, at any path, with the report page file given to it, read anew for each request. The app
// reaches it through the JVM's http.proxyHost and http.proxyPort settings.
// Run alone: java stubs/site/nh/StockingSite.java <page.html> <port>
package nh;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StockingSite {

  /** Serves page on port (0 picks a free one) of the loopback address. */
  public static HttpServer start(Path page, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      byte[] body = Files.readAllBytes(page);
      exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Paths.get(args[0]), Integer.parseInt(args[1]));
  }
}
