package com.melnodex.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON getters that never throw: a missing key, a JSON null or a null object gives the default.
 */
public class JsonUtil {
    public static String getString(JSONObject json, String key, String def) {
        if (json == null || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
