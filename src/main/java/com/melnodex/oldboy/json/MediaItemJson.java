/*
 * Converts media entries between server JSON fields and DownloadTask objects, as a shared
 * singleton used by the list and playlist parsers. parseItem fills each field with a default when
 * its key is missing and derives an id when none is given. itemToJson writes the same keys back so
 * its output can be parsed again. The raw JsonConverter methods cast to and from DownloadTask, so
 * any other item type passed to toJson fails with ClassCastException.
 */
package com.melnodex.oldboy.json;

import com.melnodex.base.util.JsonUtil;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.MediaType;
import com.melnodex.oldboy.model.SourceType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemJson implements JsonConverter {
    private static int ID_OFFSET = 100000000;
    private static int ID_RANGE = ID_OFFSET / 2;
    private static MediaItemJson instance = new MediaItemJson();


    @Override
    public JSONObject toJson(Object item) {
        return itemToJson((DownloadTask) item);
    }

    @Override
    public Object fromJson(JSONObject json) throws JSONException {
        return parseItem(json);
    }

    public DownloadTask parseItem(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        DownloadTask item = new DownloadTask();

        // Missing keys give the defaults shown; an id of 0 is replaced further down.
        item.resourceId = JsonUtil.getInt(json, "id", 0);
        item.parentId = JsonUtil.getInt(json, "collectionid", 0);
        item.programName = JsonUtil.getString(json, "album", "");
        item.title = JsonUtil.getString(json, "name", "");
        item.resourceType = MediaType.fromCode(JsonUtil.getInt(json, "restype", 0));
        item.source = SourceType.fromString(JsonUtil.getString(json, "src", ""));
        item.url = JsonUtil.getString(json, "playkey", "");
        // The play key doubles as the third-party id only for Youku sources. This is also how that
        // id comes back after itemToJson, which does not write thirdPartyId.
        if (item.source == SourceType.Youku) {
            item.thirdPartyId = item.url;
        }

        item.childCount = JsonUtil.getInt(json, "itemcnt", 0);
        item.mediaType = MediaType.fromCode(JsonUtil.getInt(json, "contenttype", 0));
        item.imageUrl = JsonUtil.getString(json, "pic", "");
        // An absent play count defaults to 10 and an absent isend to 1, so an item counts as ended
        // unless the server sends 0 or less.
        item.playCount = JsonUtil.getInt(json, "playcnt", 10);
        item.duration = JsonUtil.getInt(json, "duration", 0);
        item.artist = JsonUtil.getString(json, "artist", "");

        item.totalBytes = JsonUtil.getInt(json, "filesize", 0);
        item.score = JsonUtil.getString(json, "score", "0");
        item.createYear = JsonUtil.getString(json, "tvYear", "");
        item.area = JsonUtil.getString(json, "area", "");
        item.language = JsonUtil.getString(json, "lang", "");
        item.tags = JsonUtil.getString(json, "tags", "");
        item.isEnd = JsonUtil.getInt(json, "isend", 1) > 0;
        item.downloadUrl = JsonUtil.getString(json, "ddurl", "");

        // Items without an id get one derived from source and third-party id
        if (item.resourceId == 0) {
            // The hash remainder can be negative, so with ID_RANGE at 50000000 the id lands
            // between 100000001 and 199999999; for example, a remainder of -3 gives 149999997.
            item.resourceId = ID_OFFSET + ID_RANGE + (item.source + item.thirdPartyId).hashCode() % ID_RANGE;
        }

        return item;
    }

    public JSONObject itemToJson(DownloadTask item) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", item.resourceId);
        map.put("collectionid", item.parentId);
        map.put("name", item.title);
        map.put("album", item.programName);
        // Null source and type fields are omitted, so parseItem reads them back through its
        // defaults of an empty string and code 0.
        if (item.source != null) map.put("src", item.source);
        if (item.resourceType != null) map.put("restype", item.resourceType.getCode());
        map.put("playkey", item.url);
        map.put("itemcnt", item.childCount);
        if (item.mediaType != null) map.put("contenttype", item.mediaType.getCode());
        map.put("pic", item.imageUrl);
        map.put("playcnt", item.playCount);
        map.put("duration", item.duration);
        map.put("artist", item.artist);
        map.put("filesize", item.totalBytes);
        map.put("score", item.score);
        map.put("isend", item.isEnd ? 1 : 0);
        map.put("tvYear", item.createYear);
        map.put("area", item.area);
        map.put("lang", item.language);
        map.put("tags", item.tags);
        map.put("ddurl", item.downloadUrl);
        return new JSONObject(map);
    }

    public static MediaItemJson getInstance() {
        return instance;
    }

}
