/*
 * Adds the token overload to JsonParser's request.
 */
package com.galvonia.chrtismasgifanim.network;

import org.json.JSONObject;

import java.util.Map;

/**
 * JsonParser for the paths that need the user: the stored token goes in the Authorization header.
 */
public class AuthJsonParser extends JsonParser {
    /**
     * Same send as the base request; a null token leaves out the header.
     */
    public JSONObject request(String url, String method, Map<String, String> params, String token) {
        return send(url, method, params, token);
    }
}
