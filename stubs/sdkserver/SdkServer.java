/*
 * Stand-in for the SDK server, which no machine here reaches: an HTTP server on a local port that decodes each
 * request with Encrypt2, writes it to standard output and answers with the same JSON, encoded the same way.
 */
package sdkserver;

import com.sun.net.httpserver.HttpServer;
import com.synodex.sdk.a.utils.Encrypt2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String json = Encrypt2.decode(Encrypt2.decompress(exchange.getRequestBody(), "1"), "2");
            System.out.println("SDK server " + exchange.getRequestURI() + " " + json);
            received.add(json);
            exchange.sendResponseHeaders(200, 0);
            Encrypt2.compress(exchange.getResponseBody(), Encrypt2.encode(json, "2"), "1");
            exchange.close();
        });
        server.start();
        return server;
    }
}
