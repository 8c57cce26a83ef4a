/*
 * Static helpers that turn JSON arrays into typed lists through a JsonConverter. listToJson goes
 * the other way, wrapping items in an object under a "list" array, the same field name that
 * callers later pass to parseListField.
 */
package com.melnodex.oldboy.json;

import com.melnodex.base.func.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLists {
    /**
     * Never returns null. A null array gives an empty list. Elements that are not objects, or that
     * make the converter throw, are skipped. Null conversions are dropped, and a null filter keeps
     * everything else.
     */
    public static <T, V extends JsonConverter<T>> List<T> parseList(JSONArray array, V converter, Predicate<T> filter) {
        List<T> result = new ArrayList<T>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    T item = converter.fromJson(array.getJSONObject(i));
                    if (item != null && (filter == null || filter.test(item))) {
                        result.add(item);
                    }
                } catch (JSONException e) {
                }
            }
        }

        return result;
    }

    public static <T, V extends JsonConverter<T>> List<T> parseListField(JSONObject json, String field, V converter, Predicate<T> filter) {
        JSONArray array = null;

        try {
            // A missing or non-array field leaves array null, so the result is an empty list.
            array = json.getJSONArray(field);
        } catch (JSONException e) {
        }

        return parseList(array, converter, filter);
    }

    public static <T, V extends JsonConverter<T>> List<T> parseListField(JSONObject json, String field, V converter) {
        return parseListField(json, field, converter, null);
    }

    public static <T, V extends JsonConverter<T>> JSONObject listToJson(List<T> list, V converter) {
        JSONArray array = new JSONArray();
        for (T item : list) {
            JSONObject json = converter.toJson(item);
            // Items the converter maps to null are left out of the array.
            if (json != null)
                array.put(json);
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }
}
