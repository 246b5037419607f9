// Shared plumbing of the stand-in services in stubs/servers (weather and promotion), which replace
// servers that can't be had here. Each runs in-process on this machine, on the port of the app's
// setting, and serves the PNG icons in stubs/servers/icons.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public abstract class StandInServer {

    static final File DIR = new File("stubs/servers");
    private static final Map<Integer, HttpServer> RUNNING = new HashMap<>();

    /** Starts the server on port unless one already listens there; returns false in that case. */
    boolean start(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException alreadyRunning) {
            return false;
        }
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        });
        server.start();
        RUNNING.put(port, server);
        return true;
    }

    /** Stops the stand-in this process started on address's port, if any. */
    public static void stop(String address) throws IOException {
        HttpServer server = RUNNING.remove(new java.net.URL(address).getPort());
        if (server != null) server.stop(0);
    }

    abstract void handle(HttpExchange exchange) throws Exception;

    /** Serves icons/NAME.png for a path ending in NAME, NAME.png or NAME=SIZE. */
    static void sendIcon(HttpExchange exchange, String name) throws IOException {
        File icon = new File(DIR, "icons/" + name.replaceAll("(=\\d+)?(\\.png)?$", "") + ".png");
        if (!icon.isFile()) {
            send(exchange, 404, "text/plain", "no such icon".getBytes("UTF-8"));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
