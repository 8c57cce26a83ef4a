/*
 * Builds a TaskList from a response holding a "list" array, stamping each task with the given
 * frame path and reading the more-data flag.
 */
package com.melnodex.oldboy.json;

import com.melnodex.base.util.JsonUtil;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;

import java.util.List;

import org.json.JSONObject;

public class MediaListParser {
    private static MediaListParser instance = new MediaListParser();

    public TaskList parse(JSONObject json, String framePath) {
        if (json == null) {
            return null;
        }

        TaskList list = new TaskList();
        // parseListField never returns null, so a missing list gives an empty TaskList.
        List<DownloadTask> items = JsonLists.parseListField(json, "list", MediaItemJson.getInstance());
        if (items != null) {
            list.addAll(items);
        }

        for (DownloadTask item : list) {
            item.framePath = framePath;
        }

        // The loaded flag is set only when hasmore is exactly 1; a missing field counts as 0.
        list.setLoaded(JsonUtil.getInt(json, "hasmore", 0) == 1);
        return list;
    }

    public JSONObject toJson(TaskList list) {
        return null;
    }

    public static MediaListParser getInstance() {
        return instance;
    }
}
