/*
 * Sends a JSON body by HTTP POST and returns the server's reply text, including replies with an
 * error status. postJson opens a new connection for each call, writes the body as UTF-8, reads the
 * reply through readReply, and disconnects in finally even if writing or reading throws.
 */
package com.galvonia.chrtismasgifanim.utils.http;

import org.json.JSONStringer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body and gives back the reply's text.
 */
public class HttpPostClient {
    private static HttpPostClient instance;

    public static HttpPostClient getInstance() {
        if (instance == null) {
            instance = new HttpPostClient();
        }
        return instance;
    }

    public String postJson(String url, JSONStringer body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Allows 15000 ms for connecting and 15000 ms for waiting on data; a timeout reaches
            // the caller as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return readReply(connection);
        } finally {
            connection.disconnect();
        }
    }

    /** The reply's body as text, from the error stream when the status is an error (400 and up). */
    public static String readReply(HttpURLConnection connection) throws IOException {
        // getResponseCode() blocks until the status arrives. For 400 and above, the error stream
        // is read instead, so an error reply's body comes back as text rather than an exception.
        // When that stream is null, the result is "".
        InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
        }
        // All bytes are collected before decoding, so a multibyte UTF-8 character split across two
        // 4096-byte chunks still decodes whole.
        return buffer.toString("UTF-8");
    }
}
