/*
 * HttpUtil.execute returns the body of a 200 response decoded as UTF-8 and throws
 * HttpStatusException with the status for any other response. A loopback server answers "/ok" with
 * 200 and every other path with 503, sending the same body each time.
 */
package com.pelsavio.tmmssuite.wtp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test(timeout = 60000)
    public void givesTheBodyOf200AndThrowsOnOtherStatuses() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The text is 7 bytes in UTF-8 because ü and ß take two each, so a wrong charset would
            // change the returned string.
            byte[] body = "grüße".getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 503, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("grüße", HttpUtil.execute(new HttpGet(base + "/ok")));
            // more failures than the route's ten pooled connections
            for (int i = 0; i < 11; i++) {
                assertEquals(503, assertThrows(HttpStatusException.class,
                        () -> HttpUtil.execute(new HttpGet(base + "/busy"))).getStatusCode());
            }
        } finally {
            server.stop(0);
        }
    }
}
