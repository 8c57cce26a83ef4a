/*
 * Enum singleton that serializes a PlayList as its items under "list", plus a "parent" task and a
 * "hasMore" flag, and parses that shape back. PlaylistHistory uses it to store the last playlist.
 */
package com.melnodex.oldboy.json;

import com.melnodex.base.util.JsonUtil;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum PlaylistJson implements JsonConverter {
    Ins;

    @Override
    public JSONObject toJson(Object item) {
        return playlistToJson((PlayList) item);
    }

    @Override
    public Object fromJson(JSONObject json) throws JSONException {
        return parsePlaylist(json);
    }

    public PlayList parsePlaylist(JSONObject json) throws JSONException {
        // Without a "list" key there is no playlist at all, even if a parent is present.
        if (json == null || !json.has("list")) {
            return null;
        }

        DownloadTask parent = MediaItemJson.getInstance().parseItem(JsonUtil.getJSONObject(json, "parent"));
        List<DownloadTask> items = JsonLists.parseListField(json, "list", MediaItemJson.getInstance());
        // hasMore defaults to true when missing.
        boolean hasMore = JsonUtil.getBoolean(json, "hasMore", true);

        // The index starts at 0; callers that track position set it afterwards.
        PlayList list = new PlayList(parent, items, 0);
        list.setLoaded(hasMore);
        return list;
    }

    public JSONObject playlistToJson(PlayList list) {
        if (list == null) {
            return null;
        }

        JSONObject json = JsonLists.listToJson(list, MediaItemJson.getInstance());

        try {
            json.put("parent", MediaItemJson.getInstance().itemToJson(list.currentTask));
            json.put("hasMore", list.isLoaded());
        } catch (JSONException e) {

        }

        return json;
    }

}
