/*
 * Drives HttpRequest against a JDK HttpServer on a free loopback port that is created for each
 * test. /echo replies with the method and the query or body, /chunked sends a body without a
 * length, and /missing answers 404 and counts its hits. makeRequest returns the body or null, and
 * getResponseCode reports the last status: -1 when no connection was made and 400 for a malformed
 * URL.
 */
package com.rensadex.xybridcommonlibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer mServer;
    private String mUrl;
    /**
     * Counts calls reaching /missing so the number of attempts can be checked; it is atomic
     * because the handler runs on a server thread.
     */
    private final AtomicInteger mMissingHits = new AtomicInteger();

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // For HttpServer, -1 means no body and 0 means chunked, so an empty reply such as the 404
        // must use -1.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build mUrl.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with what it received: the method and the query of a GET or the body of a POST.
        mServer.createContext("/echo", exchange -> {
            String received = exchange.getRequestMethod().equals("GET")
                    ? exchange.getRequestURI().getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            answer(exchange, 200, exchange.getRequestMethod() + " " + received);
        });
        // No length given, so the body comes chunked.
        mServer.createContext("/chunked", exchange -> {
            // A length of 0 selects chunked transfer, and closing the exchange ends the stream.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("chunked body".getBytes("UTF-8"));
            exchange.close();
        });
        mServer.createContext("/missing", exchange -> {
            mMissingHits.incrementAndGet();
            answer(exchange, 404, "");
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void getAndPostReturnTheBody() {
        HttpRequest request = new HttpRequest();
        // The same parameter string goes into the query for GET and into the body for POST, so
        // both echoes end in "a=1&b=two".
        assertEquals("GET a=1&b=two", request.makeRequest(mUrl + "/echo", "a=1&b=two", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals(200, request.getResponseCode());
        assertEquals("POST a=1&b=two", new HttpRequest().makeRequest(mUrl + "/echo", "a=1&b=two", HttpRequest.REQUEST_METHOD_POST, false));
    }

    @Test
    public void bodyWithoutLengthIsRead() {
        assertEquals("chunked body", new HttpRequest().makeRequest(mUrl + "/chunked", "a=1", HttpRequest.REQUEST_METHOD_GET, false));
    }

    @Test
    public void reusedRequestThatCannotConnectGivesNoOldBody() {
        HttpRequest request = new HttpRequest();
        assertEquals("GET a=1", request.makeRequest(mUrl + "/echo", "a=1", HttpRequest.REQUEST_METHOD_GET, false));
        // With the server stopped, the same HttpRequest must return null and -1 rather than the
        // body and code of its earlier call.
        mServer.stop(0);
        assertNull(request.makeRequest(mUrl + "/echo", "a=1", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals(-1, request.getResponseCode());
    }

    @Test
    public void bodyHoldingErrorGivesNull() {
        HttpRequest request = new HttpRequest();
        // The echo body is "GET error=1" with status 200; a body containing "error" makes
        // makeRequest return null even though the status is 200.
        assertNull(request.makeRequest(mUrl + "/echo", "error=1", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals(200, request.getResponseCode());
    }

    @Test
    public void notFoundIsTriedFourTimes() {
        HttpRequest request = new HttpRequest();
        // A 404 is retried, so four requests in all reach the server before null is returned.
        assertNull(request.makeRequest(mUrl + "/missing", "a=1", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals(404, request.getResponseCode());
        assertEquals(4, mMissingHits.get());
    }

    @Test
    public void malformedUrlGivesBadRequest() {
        HttpRequest request = new HttpRequest();
        // An unknown scheme fails before any network traffic and is reported as status 400.
        assertNull(request.makeRequest("nowhere:/echo", "a=1", HttpRequest.REQUEST_METHOD_POST, false));
        assertEquals(400, request.getResponseCode());
    }
}
