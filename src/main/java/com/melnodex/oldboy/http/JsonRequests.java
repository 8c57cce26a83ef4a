/*
 * Creates a DuoHttpRequest that decodes responses into JSONObject through the shared JsonCodec
 * instance.
 */
package com.melnodex.oldboy.http;

import com.melnodex.oldboy.codec.JsonCodec;
import org.json.JSONObject;

public class JsonRequests {
    public static DuoHttpRequest<JSONObject, JsonCodec> createJsonRequest() {
        return new DuoHttpRequest<JSONObject, JsonCodec>(JsonCodec.getInstance());
    }
}
