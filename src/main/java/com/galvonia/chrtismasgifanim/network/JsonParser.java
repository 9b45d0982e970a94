/*
 * Builds one HttpURLConnection per call, encodes the parameters as a UTF-8 form, and parses the
 * reply from HttpPostClient.readReply as a JSON object. Subclasses call send to add a bearer
 * token. Every exception is caught and becomes null, and the connection is always disconnected.
 */
package com.galvonia.chrtismasgifanim.network;

import android.util.Log;

import com.galvonia.chrtismasgifanim.utils.http.HttpPostClient;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request and gives back the reply as a JSONObject, or null on any failure. GET sends the
 * parameters as the query; POST and DELETE send them as a form body.
 */
public class JsonParser {
    public JSONObject request(String url, String method, Map<String, String> params) {
        return send(url, method, params, null);
    }

    protected JSONObject send(String url, String method, Map<String, String> params, String token) {
        HttpURLConnection connection = null;
        try {
            String form = encode(params);
            boolean query = method.equals("GET");
            // For GET a non-empty form is appended after "?"; an empty one leaves the URL as
            // given.
            connection = (HttpURLConnection) new URL(query && !form.isEmpty() ? url + "?" + form : url).openConnection();
            connection.setRequestMethod(method);
            // Connecting and reading each give up after 15000 ms.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Any other method writes the form as the body, and only when there is one.
            if (!query && !form.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // A reply that isn't a JSON object throws here and also ends as null.
            return new JSONObject(HttpPostClient.readReply(connection));
        } catch (Exception e) {
            Log.e("JsonParser", method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Null values are sent as empty, and keys and values are URL-encoded, so {name: "a b"}
            // becomes name=a+b; pairs follow the map's iteration order.
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString();
    }
}
