/*
 * Checks that HttpUpload writes a multipart/form-data request: a local server records the
 * Content-Type header and the raw body, then replies 201. The calls run in order: connect,
 * appendParam, appendContentHeader, write, appendBoundary, flush and disconnect. The expected body
 * shows the bytes that each step contributes.
 */
package com.rensadex.xybridcommonlibrary.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpUploadTest {

    @Test
    public void sendsFieldAndFileAsMultipartFormData() throws IOException {
        List<String> received = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Content-Type"));
            received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // 201 with length -1 sends no body, and getResponseCode must report this status after
            // disconnect.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            byte[] file = "UTC,LAT,LON\r\n1,2,3\r\n".getBytes("UTF-8");
            HttpUpload upload = new HttpUpload();
            upload.connect("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            upload.appendParam("device", "phone-1");
            upload.appendContentHeader("wifi.csv");
            // The length is passed separately, so only the first file.length bytes of the array
            // are sent.
            upload.write(file, file.length);
            upload.appendBoundary();
            upload.flush();
            upload.disconnect();

            assertEquals(201, upload.getResponseCode());
            assertEquals(2, received.size());
            String prefix = "multipart/form-data; boundary=";
            assertEquals(prefix, received.get(0).substring(0, prefix.length()));
            // HttpUpload chooses the boundary, which is known only from the header, so the
            // expected body is built from it with the "--" prefix.
            String boundary = "--" + received.get(0).substring(prefix.length());
            // The parameter part comes first, then the file under field name textFile as
            // text/plain, then CRLF and the closing boundary with its trailing "--" from
            // appendBoundary.
            assertEquals(boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"device\"\r\n\r\n"
                    + "phone-1\r\n"
                    + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"textFile\"; filename=\"wifi.csv\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n"
                    + "UTC,LAT,LON\r\n1,2,3\r\n"
                    + "\r\n" + boundary + "--\r\n", received.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test(expected = IOException.class)
    public void malformedUrlIsAnIOException() throws IOException {
        // Unlike HttpRequest, which reports a bad URL as status 400, HttpUpload lets connect throw
        // IOException.
        new HttpUpload().connect("nowhere:/upload");
    }
}
