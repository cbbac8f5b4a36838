/*
 * Starts Jetty on a free port with AppFilter on every path and checks several cases over real
 * HTTP. Ping must answer 200 with "service", "1.0" and H2 in the body. An unknown service and a
 * path outside the prefix must each answer 404, and an argument passed to zero-argument ping must
 * answer 400. The finally block stops the server even when an assertion fails.
 */
package ru.pellatec.service;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class AppFilterTest {

    private String call(Server server, String path, String body) throws Exception {
        // Port 0 lets the system choose, so the actual port is read from the connector after
        // start.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            // Writing a body makes HttpURLConnection send a POST instead of a GET.
            connection.getOutputStream().write(body.getBytes());
        }
        int status = connection.getResponseCode();
        // For statuses of 400 and above, the body is only readable from getErrorStream. Prefixing
        // the status, as in "404{...}", lets the tests use startsWith.
        return status + new String((status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes());
    }

    @Test
    public void answersCallsAndErrors() throws Exception {
        Server server = new Server(0);
        new ServletContextHandler(server, "/").addFilter(AppFilter.class, "/*", null);
        server.start();
        try {
            String ping = call(server, "/services/status/ping", null);
            assertTrue(ping, ping.matches("200.*\"service\".*") && ping.contains("\"1.0\"") && ping.contains("H2"));
            assertTrue(call(server, "/services/nothing/ping", null).startsWith("404"));
            assertTrue(call(server, "/status/ping", null).startsWith("404"));
            assertTrue(call(server, "/services/status/ping", "[1]").startsWith("400"));
        } finally {
            server.stop();
        }
    }

}
