/*
 * Remembers the last playlist across runs. On each save the playing index goes to shared
 * preferences, while the list itself is written as JSON to a file on a background task, and only
 * when it differs from the cached one. The enum singleton caches that list in current. restore or
 * getRestoredPlaylist refill it from the file and pair it with the saved index.
 */
package com.melnodex.oldboy.playlist;

import com.melnodex.app.file.FileUtils;
import com.melnodex.app.util.SpUtils;
import com.melnodex.base.task.TaskRunner;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.json.PlaylistJson;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.model.TaskList;

import org.json.JSONException;
import org.json.JSONObject;

public enum PlaylistHistory {
    Ins;

    private static final String LAST_PLAYLIST_KEY = "lastPlaylist";
    private static final String HISTORY_DATA_MGR_NAME = "HistoryDataMgr";

    private PlayList current = null;
    private boolean restored = false;

    public void savePlaylistAt(DownloadTask parent, int currentIndex, TaskList list) {
        PlayList playlist = new PlayList(parent, list, currentIndex);
        if (list != null) {
            // A null list leaves the playlist's loaded flag at its default.
            playlist.setLoaded(list.isLoaded());
        }

        savePlaylist(playlist);
    }

    public void savePlaylist(PlayList playlist) {
        // The index is stored synchronously and separately, so moving within the same list never
        // rewrites the file.
        saveCurrentIndex(playlist.getCurrentIndex());
        persistPlaylist(playlist);
    }

    public void restore() {
        // Reads the file on the calling thread.
        current = readLastPlaylist();
        if (current != null) {
            current.setCurrentIndex(SpUtils.getInt("key_cur_play_index", 0));
        }
    }

    public PlayList getPlaylist() {
        return current;
    }

    // Only returns the stored playlist on the first call
    public PlayList getRestoredPlaylist() {
        PlayList restored = null;
        // The flag is set before reading, so every later call returns null, even when the first
        // call found nothing.
        if (!this.restored) {
            this.restored = true;
            if (current == null) {
                current = readLastPlaylist();
            }
            if (current != null) {
                current.setCurrentIndex(SpUtils.getInt("key_cur_play_index", 0));
                restored = current;
            }
        }

        return restored;
    }

    public void saveCurrentIndex( int currentIndex) {
        SpUtils.putInt("key_cur_play_index", currentIndex);
    }

    private void persistPlaylist(final PlayList playlist) {
        // current is replaced before the background write, so getPlaylist sees the new list at
        // once; write failures are silently dropped.
        if (current == null || !current.isSameList(playlist)) {
            current = playlist;
            TaskRunner.submit(TaskRunner.TaskPriority.NORMAL, new Runnable() {
                @Override
                public void run() {
                    JSONObject json = PlaylistJson.Ins.playlistToJson(playlist);
                    if (json != null)
                        try {

                            FileUtils.saveString(
                                    LAST_PLAYLIST_KEY, json.toString());

                        } catch (Throwable e) {
                        }
                }
            });
        }
    }

    private PlayList readLastPlaylist() {
        String json = FileUtils.loadString(LAST_PLAYLIST_KEY);

        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    // Malformed text gives null. The index parsed here is 0, and callers overwrite
                    // it from preferences.
                    return PlaylistJson.Ins.parsePlaylist(jsonObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
