/*
 * Stand-in for the licence and cloud server, which cannot be had here (see the class comment).
 */
package licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the licence and cloud server (the app's server_address, http://127.0.0.1:8089):
 * answers every request with a refusal (403), prints each request line and keeps the paths.
 * It never answers success and never issues a token.
 */
public class LicenceServerStandIn {

    private final List<String> paths = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the raw request target: "//a/b" would parse as host "a", path "/b"
                String path = exchange.getRequestURI().toString();
                System.out.println(exchange.getRequestMethod() + " " + path);
                paths.add(path);
                byte[] body = "refused".getBytes("UTF-8");
                exchange.sendResponseHeaders(403, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> getPaths() {
        return Collections.unmodifiableList(paths);
    }
}
