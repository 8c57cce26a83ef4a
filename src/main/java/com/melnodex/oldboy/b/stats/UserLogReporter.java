/*
 * Turns play, download, search and share events into ids on the matching LogType and persists
 * those queues across runs. Integer ids go through String.valueOf; the WithThirdId variants send
 * at once through reportWithThirdId instead of queueing. save writes each non-empty queue in
 * REPORT_TYPES into one JSON object stored under USER_LOG_KEY, keyed by type code, and restore
 * reads it back, re-queues each type and flushes when ClickGuard.canSendNow() is true.
 */
package com.melnodex.oldboy.b.stats;

import com.melnodex.app.file.FileUtils;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.base.util.JsonUtil;
import com.melnodex.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogReporter {
	private static final String USER_LOG_KEY = "user_log";

	/**
	 * Lists all nine constants; their type codes are the keys of the stored object.
	 */
	private static LogType[] REPORT_TYPES = {LogType.NewPlayLog, LogType.PlayYkFailed, LogType.PlayLog, LogType.PlayDload,
		LogType.DloadLog, LogType.DloadCol, LogType.PlaySearch,
		LogType.DloadSearch, LogType.SHARE};

	public static void addNewPlayLog(String songName) {
		LogType.NewPlayLog.addId(songName);
	}

	public static void addShareLog(int rid) {
		LogType.SHARE.addId(String.valueOf(rid));
	}

	public static void addPlayYkFailed(String songName) {
		LogType.PlayYkFailed.addId(songName);
	}

	public static void addDloadSearch(String songName) {
		LogType.DloadSearch.addId(songName);
	}

	public static void addPlaySearch(String songName) {
		LogType.PlaySearch.addId(songName);
	}

	public static void addPlayDload(int rid) {
		LogType.PlayDload.addId(String.valueOf(rid));
	}

	/**
	 * Nothing is queued here, so save never stores these reports.
	 */
	public static void addPlayDloadWithThirdId(int source_id, String third_id) {
		LogType.PlayDload.reportWithThirdId(String.valueOf(source_id), third_id);
	}

	public static void addDloadLog(int rid) {
		LogType.DloadLog.addId(String.valueOf(rid));
	}

	public static void addDloadCol(int rid) {
		LogType.DloadCol.addId(String.valueOf(rid));
	}

	public static void addDloadLogWithThirdId(int source_id, String third_id) {
		LogType.DloadLog.reportWithThirdId(String.valueOf(source_id), third_id);
	}

	public static void addPlayLog(int rid) {
		LogType.PlayLog.addId(String.valueOf(rid));
	}

	public static void addPlayLogWithThirdId(int source_id, String third_id) {

		LogType.PlayLog.reportWithThirdId(String.valueOf(source_id), third_id);
	}

	/**
	 * An empty stored string means nothing to restore; a parse error or any throw ends the loop
	 * silently, keeping the types already loaded.
	 */
	public static void restore() {
		String sLog = FileUtils.loadString(USER_LOG_KEY);
		if (StringUtils.isEmpty(sLog)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(sLog);
			// Read once so every type follows the same decision; when false, restored ids wait for
			// the next addId or flush.
			boolean canSend = ClickGuard.canSendNow();
			for (LogType one : REPORT_TYPES) {
				JSONObject json = JsonUtil.getJSONObject(jsonObject, one.getTypeCode());
				if (json != null) {
					one.fromJson(json);
					if (canSend) {
						one.flush();
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Overwrites the stored string each time, so types with empty queues drop out; with nothing
	 * pending at all, "{}" is stored.
	 */
	public static void save() {
		JSONObject jsonObject = new JSONObject();
		for (LogType one : REPORT_TYPES) {
			// toJson builds a new object on each call; this first result only decides whether the
			// key is written.
			if (one.toJson() != null) {
				try {
					jsonObject.put(one.getTypeCode(), one.toJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		FileUtils.saveString(USER_LOG_KEY, jsonObject.toString());
	}
}
