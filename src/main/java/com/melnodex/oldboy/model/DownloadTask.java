/*
 * Describes one downloadable or playable media item: identity, metadata, byte counts, paths, and
 * mutable download state such as status, progress and cancel/start flags. Progress is pulled from
 * a DownInfo snapshot, instances round-trip through an Android Bundle via matching string keys,
 * and copyOf duplicates public fields by reflection. getFormat falls back to an extension chosen
 * from the media type.
 */
package com.melnodex.oldboy.model;

import android.os.Bundle;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.player.StoryPlayerContract.StoryListener;
import com.youku.download.DownInfo;

import java.lang.reflect.Field;

public class DownloadTask {
	public int resourceId = 0;
	public String title;
	public int parentId;
	public String programName;
	public int finishedCount;
	public int playCount;
	public String imageUrl;
	public String language;
	public String summary;
	
	public long totalBytes;
	public long downloadedBytes;
	public String area;
	
	public MediaType resourceType;
	public MediaType mediaType;

	public int childCount;
	public SourceType source;
	public String thirdPartyId;
	public String downloadUrl;
	public String createYear;
	public String framePath;
	public String format;
	public String tempPath;
	public int duration;
	public boolean isEnd;
	
	/**
	 * Defaults: source Melnodex, status Null, not cancelled, not started, no listener or extra
	 * info, empty artist; resourceId stays 0 from its initializer.
	 */
	public DownloadTask() {
		this.source = SourceType.Melnodex;
		this.cancelled = false;
		this.started = false;
		this.status = DownloadStatus.Null;		
		this.isEnd = false;
		this.extraInfo = null;
		this.listener = null;
		this.artist = "";
	}

	/**
	 * Runs the defaults first, then sets id and title.
	 */
	public DownloadTask(final int id, final String title) {
		this();
		this.resourceId = id;
		this.title = title;

		this.isEnd = false;
	}

	public boolean cancelled;
	public boolean started;
	public DownloadStatus status;
	public StoryListener extraInfo;
	public String tags;
	public String url;
	public int progressPercent;
	public OnTaskChangedListener listener;
	public String localPath;

	public void setListener(OnTaskChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback type stored in listener; receives the task that changed.
	 */
	public interface OnTaskChangedListener {
		void onTaskChanged(final DownloadTask task);
	}

	/**
	 * True only for WAITING, PREPARING or DOWNLODING; every other status, including Null, counts
	 * as inactive.
	 */
	public Boolean isActive() {
		return (this.status == DownloadStatus.WAITING
				|| this.status == DownloadStatus.PREPARING
				|| this.status == DownloadStatus.DOWNLODING);
	}

	/**
	 * A done info sets status to COMPELETED, otherwise status is untouched. Progress is treated as
	 * a fraction, so 0.25 of 2000 total bytes gives progressPercent 25 and downloadedBytes 500,
	 * both truncated by the casts. A null info changes nothing.
	 */
	public void updateProgress(DownInfo info) {
		if (info != null) {
			if (info.isDone()) {
				this.status = DownloadStatus.COMPELETED;
			}
			this.totalBytes = info.getTotalByte();
			this.progressPercent = (int) (info.getProgress() * 100.0);
			this.downloadedBytes = (long) (this.totalBytes * info.getProgress());
		}
	}

	public boolean saved2;
	public int taskCount;
	public String score;
	public String artist;

	/**
	 * Keeps a non-empty stored framePath, or replaces an empty one with null.
	 */
	public Bundle toBundle() {
		return toBundleWithFramePath(null);
	}

	/**
	 * Writes the fields fromBundle reads back, under the same keys; resourceType and source are
	 * written only when non-null.
	 */
	public Bundle toBundleWithFramePath(final String framePath) {
		final Bundle bundle = new Bundle();
		bundle.putInt("Rid", this.resourceId);
		bundle.putInt("Pid", this.parentId);
		bundle.putString("pName", this.programName);

		if (this.resourceType != null)
			bundle.putInt("ResType", this.resourceType.getCode());

		bundle.putString("Title", this.title);
		bundle.putString("Img", this.imageUrl);

		if (this.source != null)
			bundle.putString("Source", this.source.toString());

		// Side effect: an empty stored framePath is overwritten by the argument, so the value
		// stays on the task for later calls.
		if(StringUtils.isEmpty(this.framePath)){
			this.framePath = framePath;
		}
		bundle.putString("FrmPath", this.framePath);
		bundle.putString("ThirdPartyId", this.thirdPartyId);
		bundle.putString("url", this.url);
		bundle.putString("Format", this.format);
		bundle.putLong("FileSize", this.totalBytes);
		bundle.putString("DUrl", this.downloadUrl);

		return bundle;
	}

	/**
	 * Rebuilds a task from the toBundleWithFramePath keys. Missing keys fall back to Bundle
	 * defaults: no ResType reads 0, giving MediaType.Unknown; no Source reads null, giving
	 * Melnodex. A null bundle also returns null.
	 */
	public static DownloadTask fromBundle(final Bundle bundle) {
		DownloadTask downloadData = null;
		try {
			if (bundle != null) {
				DownloadTask task = new DownloadTask(bundle.getInt("Rid"),
						bundle.getString("Title"));
				task.framePath = bundle.getString("FrmPath");
				task.source = SourceType.fromString(bundle.getString("Source"));
				task.parentId = bundle.getInt("Pid");
				task.programName = bundle.getString("pName");
				task.imageUrl = bundle.getString("Img");
				task.resourceType = MediaType.fromCode(bundle.getInt("ResType"));
				task.thirdPartyId = bundle.getString("ThirdPartyId");
				task.url = bundle.getString("url");
				task.format = bundle.getString("Format");
				task.totalBytes = bundle.getLong("FileSize");
				task.downloadUrl = bundle.getString("DUrl");
				downloadData = task;
			}
		} catch (Throwable ex) {
			// an unreadable bundle yields null
		}
		return downloadData;
	}

	/**
	 * Shallow copy: each public field of the source's class is read and assigned by reflection, so
	 * references such as listener, extraInfo and strings end up shared by both tasks. A failed
	 * assignment is printed and skipped rather than aborting the copy. Null input returns null.
	 */
	public static DownloadTask copyOf(DownloadTask org) {
		if (org == null) {
			return null;
		}
		DownloadTask dest = new DownloadTask();
		Field[] fields = org.getClass().getFields();
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				field.set(dest, field.get(org));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return dest;
	}

	// 根据资源类型返回默认的文件扩展名
	public String getFormat() {
		// An explicit non-empty format wins and is returned unchanged.
		if(!StringUtils.isEmpty(this.format)){
			return this.format;
		}
		// Fallback by resourceType: Video gives mp4, Audio mp3, Text txt; Unknown, Col and Collist
		// keep the empty string.
		String extension = "";
		switch (this.resourceType) {
		case Video:
			extension = "mp4";
			break;
		case Audio:
			extension = "mp3";
			break;
		case Text:
			extension = "txt";
			break;
		}
		return extension;
	}
}
