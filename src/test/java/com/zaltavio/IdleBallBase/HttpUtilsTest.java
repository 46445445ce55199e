/*
 * Checks HttpUtils against local servers. proxy points the JVM's HTTP proxy at a local port, so
 * requests reach SdkServer, which echoes the decoded request back, or reach a closed port so the
 * call fails. post is checked against a plain echo server, which receives its own URL directly.
 */
package com.zaltavio.IdleBallBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.synodex.sdk.a.utils.HttpUtils;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /** Sends the app's HTTP calls, whatever host they name, to the local port. */
    static void proxy(int port) {
        // These system properties stay set for the rest of the JVM run, so later HTTP calls also
        // go through this port until proxy is called again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Test
    public void doRequestGivesBackTheServersAnswer() throws Exception {
        HttpServer server = SdkServer.start(0);
        proxy(server.getAddress().getPort());
        try {
            JSONObject sent = new JSONObject().put("requestId", 3).put("name", "球 ball");
            // SdkServer answers with exactly what it decoded, so equal strings show that encoding
            // the request and decoding the answer round-trip, including the non-ASCII name.
            assertEquals(sent.toString(), HttpUtils.doRequest(sent).toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedCallGivesNullOrFalse() throws Exception {
        // The port is bound and then released, so nothing listens there and the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxy(socket.getLocalPort());
        }
        assertEquals(null, HttpUtils.doRequest(new JSONObject().put("requestId", 3)));
        assertFalse(HttpUtils.doRequest("{}"));
    }

    @Test
    public void postSendsAForm() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("a", 1);
            params.put("b", "x y&");
            // The echo returns the raw body, so this is the form encoding: pairs in map order
            // joined by &, with a space as + and & as %26.
            assertEquals("a=1&b=x+y%26",
                    HttpUtils.post("http://127.0.0.1:" + echo.getAddress().getPort() + "/", params, "utf-8", 5000));
        } finally {
            echo.stop(0);
        }
    }
}
