/*
 * Each constant is a report channel that queues string ids and sends them to the API with its own
 * type code; the queues are per constant and shared across the whole process. addId queues an id
 * and calls flush, which, when something is pending and ClickGuard.canUseNetwork() is true,
 * submits sendPending as a NET-priority task. sendPending sends up to ten ids joined by commas and
 * removes them from the head of the queue only after the GET returns without throwing. toJson and
 * fromJson convert the pending lists to and from an object with "ids" and "params" arrays so the
 * queues can be stored and reloaded. reportWithThirdId bypasses the queue.
 */
package com.melnodex.oldboy.b.stats;

import android.net.Uri;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.base.task.TaskRunner;
import com.melnodex.base.util.JsonUtil;
import com.melnodex.oldboy.cache.HttpClient;
import com.melnodex.oldboy.http.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum LogType {
	NewPlayLog("newlogplay"), PlayLog("logplay"), PlayDload("logplay_dl"),
	PlayYkFailed("logplay_err"), PlaySearch("logsearch"),
	DloadSearch("logsearch_dl"), DloadCol("logdlcoll"), DloadLog("logdl"),
	SHARE("logshare");

	/**
	 * Caps the ids per request: with 25 pending, one sendPending sends the first 10 and leaves 15
	 * for later flushes.
	 */
	private static final int MAX_BATCH_SIZE = 10;
	/**
	 * Copy-on-write, so the for-each in sendPending walks a snapshot while addId appends from
	 * other threads.
	 */
	private List<String> pendingIds = new CopyOnWriteArrayList<String>();
	/**
	 * Filled here only by fromJson; it counts in the emptiness checks and is written back by
	 * toJson, but sendPending does not read it.
	 */
	private List<String> pendingParams = new ArrayList<String>();
	private String typeCode = "";
	
	public String getTypeCode() {
		return typeCode;
	}

	private LogType(String code) {
		typeCode = code;
	}

	/**
	 * Each call flushes, so ids pile up into one batch only while the network guard refuses or
	 * before a submitted task runs.
	 */
	public void addId(String log_id) {
		pendingIds.add(log_id);
		flush();
	}

	/**
	 * Sends one id with its third_id at once on a NET task; if the guard refuses, nothing is
	 * queued and the report is dropped. Both values are appended without Uri.encode.
	 */
	public void reportWithThirdId(final String id, final String thirdId) {
		if (ClickGuard.canUseNetwork()) {
			TaskRunner.submit(TaskRunner.TaskPriority.NET, new Runnable() {
				@Override
				public void run() {
					String url = ApiRequests.getApiUrl();
					url += "type="  + typeCode;
					url = ApiRequests.appendCommonParams(url);
					url += "&ids=" + id;
					url += "&third_id=" + thirdId;
					HttpClient.get(url);
				}
			});
		}
	}

	/**
	 * No-op when both lists are empty; otherwise one task is submitted, and it sends at most one
	 * batch.
	 */
	public void flush() {
		if (pendingIds.size() == 0 && pendingParams.size() == 0) {
			return;
		}

		if (ClickGuard.canUseNetwork()) {
			TaskRunner.submit(TaskRunner.TaskPriority.NET, new Runnable() {
				@Override
				public void run() {
					sendPending();
				}
			});

		}
	}
	
	/**
	 * Synchronized so tasks from back-to-back flushes do not send the same head ids; the second
	 * waits and then sees the shortened list.
	 */
	private synchronized boolean sendPending() {
		String url = ApiRequests.getApiUrl();
		url += "type="  + typeCode;
		url = ApiRequests.appendCommonParams(url);
		url += "&ids=";
		List<String> sending = new ArrayList<String>();
		StringBuilder subPending = new StringBuilder();
		for (String one : pendingIds) {
			if ((sending.size()) >= MAX_BATCH_SIZE) {
				break;
			}
			sending.add(one);
			subPending.append(Uri.encode(one)).append(",");
		}
		if (sending.size() == 0 || subPending.length() <= 0) {
			return false;
		}
		// Drops the trailing comma: ids "a" and "b" give "&ids=a,b".
		String urlStr = url + subPending.substring(0, subPending.length() - 1);
		try {
			Logger.info("DuoHttpRequest", urlStr);
			HttpClient.get(urlStr);
			// 最后再删除，避免此时发生了新的增加
			for (int i = 0; i < sending.size(); i++) {
				// Removing index 0 once per sent id deletes exactly the sent prefix, because addId
				// and fromJson only append at the end.
				pendingIds.remove(0);
			}
			return true;
		} catch (Throwable e) {
		}
		
		// Reached only when the GET throws; the ids stay queued for a later flush.
		return false;
	}

	private boolean canSend() {
		return false;
	}

	/**
	 * Returns null when nothing is pending, which save uses to skip the type.
	 */
	public JSONObject toJson() {
		if (pendingIds.size() == 0 && pendingParams.size() == 0) {
			return null;
		}

		JSONObject json = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArr = new JSONArray(pendingIds);
			map.put("ids", jsonArr);
			jsonArr = new JSONArray(pendingParams);
			map.put("params", jsonArr);
			json = new JSONObject(map);
		} catch (Throwable ex) {
			// do nothing
		}
		return json;
	}

	/**
	 * Appends to what is already queued, so loading the same object twice duplicates ids; entries
	 * that cannot be read as strings are skipped.
	 */
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONArray jsonArr = JsonUtil.getJSONArray(json, "ids");
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					pendingIds.add(jsonArr.getString(i));
				} catch (JSONException e) {
				}
			}
		}
		jsonArr = JsonUtil.getJSONArray(json, "params");
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					pendingParams.add(jsonArr.getString(i));
				} catch (JSONException e) {
				}
			}
		}
	}

}
