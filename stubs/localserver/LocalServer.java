// Part of the stand-ins for servers that can't be had here: a small HTTP server on this machine's loopback whose
// routes take the request's path and body and answer with a body.
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LocalServer {
    public interface Route {
        /** The answer's body, or null for 404. */
        String answer(String path, String body) throws Exception;
    }

    private final HttpServer server;

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    protected void route(String pathPrefix, Route route) {
        server.createContext(pathPrefix, exchange -> {
            try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                String answer = route.answer(exchange.getRequestURI().getPath(), body.toString("UTF-8"));
                byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                out.write(bytes);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
