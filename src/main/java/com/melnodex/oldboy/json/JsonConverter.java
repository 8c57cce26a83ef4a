/*
 * Maps one item type to a JSONObject and back; parsing may throw JSONException.
 */
package com.melnodex.oldboy.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConverter<T> {
    JSONObject toJson(T item);

    T fromJson(JSONObject json) throws JSONException;
}
