/*
 * Stores a media stream into a file in the play-cache directory, named from the bound task's
 * resource id, with a .cat suffix while incomplete and .mp4 once finished. bindMedia comes first:
 * it sets the current task and key, and the write-side methods return early unless given that same
 * task object. A stream is opened by createCacheFile (writing at an offset) or
 * loadCacheFileToAppend (resuming at the end), fed by appendCacheData, and closed by
 * saveUnfinishCacheFile or saveFinishCacheFile. Each step updates one shared CacheNode sent to the
 * listener. The failed and userBreak flags block further work until reset.
 */
package com.melnodex.oldboy.cache2;

import android.net.Uri;

import com.melnodex.app.file.FileUtils;
import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.resource.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ProxyCacheStore implements CacheStorage {

	/**
	 * Callers are compared against this by reference, so an equal but distinct task object is
	 * rejected.
	 */
	DownloadTask mediaInfo = null;

	/**
	 * Quality from bindMedia, copied into CacheNode.quality; starts as "MP4".
	 */
	String format = "MP4";

	/**
	 * File name stem for the bound task; null until a non-null task is bound.
	 */
	String cacheKey = null;

	String cacheDir = null;

	File cacheFile = null;

	RandomAccessFile randomAccessFile = null;

	FileChannel fileChannel = null;

	CacheNode cacheNode = null;

	/**
	 * Set on an I/O failure; it blocks appendCacheData and both saves until reset.
	 */
	boolean failed = false;

	/**
	 * True once bytes are written after opening; both saves return early while it is false.
	 */
	private boolean modified = false;
	/**
	 * Set by breakCache; create, append and load return early until reset clears it.
	 */
	private boolean userBreak = false;

	CacheListener listener;

	public ProxyCacheStore(CacheListener listener) {
		this.listener = listener;
		// The trailing separator lets paths be built by plain concatenation of key and extension.
		cacheDir = StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE) + File.separator;
	}

	/**
	 * quality does not affect the key, e.g. resource id 42 always gives "42-0".
	 */
	private String buildCacheKey(DownloadTask mv, String quality) {
		return mv.resourceId + "-0";
	}

	@Override
	public synchronized boolean hasUnfinishedCache(DownloadTask mv) {
		if (mv == null || mv != mediaInfo || cacheKey == null)
			return false;
		File unfinishedFile = new File(cacheDir + cacheKey + CacheStorage.EXT_UNFINISH);
		return unfinishedFile.exists();
	}

	@Override
	public synchronized void createCacheFile(DownloadTask mv, byte[] firstData, long urlFileSize, long beginPos) {
		if (userBreak) {
			Logger.log("HttpGetProxy", "createCacheFile-failed->but userBreakCacheFile is true");
			return;
		}
		// A stream still open from an earlier create or load is closed and reported first; a call
		// for a task other than the bound one then stops below.
		if (randomAccessFile != null) {
			Logger.log("HttpGetProxy", "createCacheFile--->has unfinish file--->save old file");
			saveUnfinishCacheFile(mv);
		}

		if (mv == null || mv != mediaInfo) {
			Logger.log("HttpGetProxy", "createCacheFile--->mv=" + mv + "--->is curMv:" + (mv == mediaInfo ? true : false));
			return;
		}

		cacheFile = new File(cacheDir + cacheKey + CacheStorage.EXT_UNFINISH);

		Logger.log("HttpGetProxy", "cache file path:" + cacheDir + cacheKey + CacheStorage.EXT_UNFINISH);
		try {
			Logger.log("HttpGetProxy", "is cacheing file exist:" + cacheFile.exists());
			// Writing may start inside the file or at its end but never past it, e.g. beginPos
			// 5000 with a 4096-byte file returns with nothing opened, while 0 on a new empty file
			// is allowed.
			if (beginPos > cacheFile.length()) {
				Logger.log("HttpGetProxy", "beginpos:" + beginPos + ",filesize:" + cacheFile.length() + ", so just return, do not append data");
				return;
			}

			Logger.log("HttpGetProxy", "set write file pointer to beginPos:" + beginPos);
			// "rw" creates the file if it is absent and keeps existing bytes, so writes at
			// beginPos overwrite in place.
			randomAccessFile = new RandomAccessFile(cacheFile, "rw");
			fileChannel = randomAccessFile.getChannel();

			if (firstData != null) {
				// Without firstData the channel stays at 0; appendCacheData positions each later
				// write itself.
				fileChannel.position(beginPos);
				modified = true;
				ByteBuffer byteBuffer = ByteBuffer.wrap(firstData);
				fileChannel.write(byteBuffer);
				Logger.log("HttpGetProxy", "createCacheFile--->firstdata--->" + firstData.length);
			}

			if (this.listener != null) {
				if (cacheNode == null)
					cacheNode = new CacheNode();
				cacheNode.cacheFile = cacheFile.getAbsolutePath();
				cacheNode.cacheId = mediaInfo.resourceId;
				// Only the bytes written now are counted, not earlier content of the file.
				cacheNode.cacheFileSize = firstData != null ? firstData.length : 0;
				cacheNode.urlContentSize = urlFileSize;
				cacheNode.quality = format;
				listener.onCacheCreated(cacheNode);
			}
		} catch (Exception e2) {
			Logger.log("HttpGetProxy", "createCacheFile --------e2-----IOException-----");
			failed = true;

			if (this.listener != null) {
				if (cacheNode == null)
					cacheNode = new CacheNode();
				cacheNode.cacheId = mediaInfo.resourceId;
				cacheNode.quality = format;
				listener.onCacheError(cacheNode, e2);
			}
			// The stream is closed, the partial file deleted and both references cleared, so later
			// appends find no stream and return.
			try {
				if (randomAccessFile != null)
					randomAccessFile.close();
			} catch (IOException e) {
			}
			randomAccessFile = null;
			try {
				if (cacheFile != null)
					cacheFile.delete();
			} catch (Exception e) {
			}
			cacheFile = null;
		}
	}

	@Override
	public synchronized void appendCacheData(DownloadTask mv, byte[] data, int len, long beginPos) {
		if (userBreak) {
			Logger.log("HttpGetProxy", "appendCacheToFile-failed->but userBreakCacheFile is true");
			return;
		}
		// Append needs the bound task, an open stream from create or load, and no earlier failure.
		if (failed || mv == null || mv != mediaInfo || cacheKey == null || randomAccessFile == null) {
			return;
		}

		try {
			modified = true;
			// A write may overlap or continue at the current position but may not leave a gap;
			// data starting beyond it is dropped without setting failed.
			if (beginPos > fileChannel.position()) {
				Logger.log("HttpGetProxy", "appendCacheToFile-failed->beginpos:" + beginPos + ",filelength:" + fileChannel.position());
				return;
			}

			fileChannel.position(beginPos);
			// When len is smaller than the array, only the first len bytes are written, through a
			// trimmed copy.
			if (data.length == len) {
				ByteBuffer byteBuffer = ByteBuffer.wrap(data);
				fileChannel.write(byteBuffer);
			} else {
				byte[] newData = new byte[len];
				System.arraycopy(data, 0, newData, 0, len);
				ByteBuffer byteBuffer = ByteBuffer.wrap(newData);
				fileChannel.write(byteBuffer);
			}
			if (listener != null) {
				cacheNode.cacheFileSize = cacheFile.length();
				listener.onCacheProgress(cacheNode, calcPercent(cacheFile.length(), cacheNode.urlContentSize));
			}
		} catch (IOException e) {
			if (listener != null && cacheNode != null) {
				cacheNode.cacheId = mediaInfo.resourceId;
				cacheNode.quality = format;
				listener.onCacheError(cacheNode, e);
			}
			Logger.log("HttpGetProxy", "---3-------------------appendCacheToFile:" + e.getMessage());
			failed = true;
		}
	}

	/**
	 * Truncates toward zero, e.g. 2,500,000 of 10,000,000 gives 0.25 and then 25. A max of 0
	 * yields infinity or NaN in float division, which casts to Integer.MAX_VALUE or 0.
	 */
	private int calcPercent(long value, long max) {
		float fraction = (float) value / max;
		float percent = 100 * fraction;
		return (int) percent;
	}

	@Override
	public synchronized void loadCacheFileToAppend(DownloadTask mv, int bufferSize, long urlFileSize) {
		if (userBreak) {
			Logger.log("HttpGetProxy", "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
			return;
		}
		if (mv == null || mv != mediaInfo) {
			return;
		}
		// Resuming opens the file with the channel at its end, so appends continue from there.
		cacheFile = new File(cacheDir + cacheKey + CacheStorage.EXT_UNFINISH);
		if (cacheFile.exists()) {
			try {
				randomAccessFile = new RandomAccessFile(cacheFile, "rw");
				fileChannel = randomAccessFile.getChannel();
				// The channel starts at the current file end, which is also the firstByte offset
				// given to onCacheResumed.
				fileChannel.position(cacheFile.length());
				Logger.log("HttpGetProxy", "loadCacheFileToAppend-->old file size:" + cacheFile.length());
				if (listener != null) {
					if (cacheNode == null)
						cacheNode = new CacheNode();
					cacheNode.cacheFile = cacheFile.getAbsolutePath();
					cacheNode.cacheId = mediaInfo.resourceId;
					cacheNode.cacheFileSize = cacheFile.length();
					cacheNode.urlContentSize = urlFileSize;
					cacheNode.quality = format;
					listener.onCacheResumed(cacheNode, cacheFile.length());
				}
			} catch (IOException ex) {
				Logger.log("HttpGetProxy", "---3-------------------loadCacheFileToAppend:---ex->" + ex.getMessage());
				failed = true;
				randomAccessFile = null;
				cacheFile = null;
			}
		} else {
			// Without a partial file, no stream is opened here.
			Logger.log("HttpGetProxy", "---2-------------------loadCacheFileToAppend:--not exists-->" + bufferSize);
		}
	}

	@Override
	public synchronized void saveUnfinishCacheFile(DownloadTask mv) {
		// Returns without closing when the stream failed, was not written since opening, belongs
		// to another task or is not open.
		if (failed || !modified || mv == null || mv != mediaInfo || randomAccessFile == null) {
			Logger.log("HttpGetProxy", "++3+saveUnfinishCacheFile++failed++++modifyFlag:" + modified + "-->mv is cur:" + (mv == mediaInfo ? true : false) + "--->stream is "
					+ randomAccessFile);
			return;
		}
		try {

			fileChannel.close();
			randomAccessFile.close();
			randomAccessFile = null;
			fileChannel = null;
			modified = false;
			Logger.log("HttpGetProxy", "saveUnfinishCacheFile-->save file:" + cacheFile.length());
			if (listener != null) {
				// Reports the final partial size; cacheFile is then cleared, so the next create or
				// load rebuilds it.
				cacheNode.cacheFileSize = cacheFile.length();
				listener.onCacheSaved(cacheNode);
			}
			cacheFile = null;

		} catch (Exception e) {
			Logger.log("HttpGetProxy", "++e+saveUnfinishCacheFile+++:" + e.getMessage());
		}
	}

	@Override
	public synchronized void saveFinishCacheFile(DownloadTask mv) {
		if (failed || !modified || mv == null || mv != mediaInfo || randomAccessFile == null || cacheFile == null) {
			Logger.log("HttpGetProxy", "----saveFinishCacheFile++failed-----modifyFlag:" + modified + "-->mv is cur:" + (mv == mediaInfo ? true : false) + "--->stream is "
					+ randomAccessFile);
			return;
		}
		try {

			fileChannel.close();
			randomAccessFile.close();
			randomAccessFile = null;
			fileChannel = null;
			modified = false;
			Logger.log("HttpGetProxy", "saveFinishCacheFile-->save file:" + cacheFile.length());
			Thread.sleep(0);

			// The finished file sits beside the partial one, with the same key and .mp4 instead of
			// .cat.
			String cacheFileName = cacheDir + cacheKey + CacheStorage.EXT_FINISH;

			File cacheFileFinish = new File(cacheFileName);
			cacheFile.renameTo(cacheFileFinish);
			Logger.log("HttpGetProxy", "saveFinishCacheFile-->rename file:" + cacheFileFinish.getName());
			if (listener != null && cacheNode != null) {
				// Once finished, the file size is reported as both the cached size and the total
				// size.
				cacheNode.cacheFileSize = cacheFileFinish.length();
				cacheNode.urlContentSize = cacheFileFinish.length();
				cacheNode.cacheFile = cacheFileFinish.getAbsolutePath();
				listener.onCacheSaved(cacheNode);
			}

		} catch (Exception e) {
			Logger.log("HttpGetProxy", "###e###saveFinishCacheFile##IOException####" + e.getMessage());
		}
	}

	@Override
	public synchronized File getCacheFile(DownloadTask mv) {
		// Only a partial file is returned; a finished .mp4 yields null.
		if (mv == null || mv != mediaInfo || cacheKey == null)
			return null;
		File unfinishedFile = new File(cacheDir + cacheKey + CacheStorage.EXT_UNFINISH);
		if (unfinishedFile.exists())
			return unfinishedFile;
		return null;
	}

	@Override
	public Uri getFinishedUri() {
		// This takes no task argument and uses whichever key was last bound.
		if (cacheKey != null) {
			File finishedFile = new File(cacheDir + cacheKey + CacheStorage.EXT_FINISH);
			if (finishedFile.exists()) {
				return Uri.fromFile(finishedFile);
			}
		}
		return null;
	}

	@Override
	public Uri getUnfinishedUri() {
		if (cacheKey != null) {
			File unfinishedFile = new File(cacheDir + cacheKey + CacheStorage.EXT_UNFINISH);
			// Partial files of 1024 bytes or less are deleted rather than offered for playback.
			if (unfinishedFile.exists() && unfinishedFile.length() > 1024) {
				return Uri.fromFile(unfinishedFile);
			} else if (unfinishedFile.exists()) {
				unfinishedFile.delete(); // 删除尺寸过小的文件
			}
		}
		return null;
	}

	@Override
	public void bindMedia(DownloadTask mv, String quality) {
		// The previous task's partial file is saved if its guard allows, then the references are
		// dropped.
		if (mediaInfo != null) {
			saveUnfinishCacheFile(mediaInfo);
			randomAccessFile = null;
			cacheFile = null;
			mediaInfo = null;
		}
		mediaInfo = mv;
		this.format = quality;
		// Binding null leaves cacheKey at the previous key.
		if (mediaInfo != null)
			cacheKey = buildCacheKey(mediaInfo, quality);
	}

	@Override
	public void breakCache() {
		// Set first, so any later create, append or load returns early.
		userBreak = true;
		// cacheNode is still null if nothing was created or resumed.
		if (listener != null)
			listener.onCacheFinished(cacheNode);
		if (modified) {
			// saving requires the modified flag, so it is cleared afterwards
			saveUnfinishCacheFile(mediaInfo);
			modified = false;
		}
	}

	@Override
	public void release() {
		// Clearing the listener first means the save below sends no onCacheSaved.
		listener = null;
		saveUnfinishCacheFile(mediaInfo);
		mediaInfo = null;
	}

	@Override
	public String exportFinishedFile() {
		// Moves the finished file into the download directory. The cached .mp4 is deleted once the
		// copy reports success and the new path is returned; otherwise the result is null.
		File inFile = new File(cacheDir + cacheKey + CacheStorage.EXT_FINISH);
		if (inFile.exists()) {
			File outFile = new File(StoragePaths.getDir(StoragePaths.DIR_MVDOWNLOAD) + File.separator + cacheKey + CacheStorage.EXT_FINISH);
			boolean isCopied = FileUtils.copyFile(inFile, outFile);
			if (isCopied) {
				inFile.delete();
				return outFile.getAbsolutePath();
			}
		}
		return null;
	}

	@Override
	public void reset(boolean resetMediaInfo) {
		// With true, the bound task, stream and file references are cleared; cacheKey and the
		// listener stay.
		if (resetMediaInfo) {
			mediaInfo = null;
			randomAccessFile = null;
			cacheFile = null;
		}
		// The flags are always cleared, which re-enables writing after a failure or breakCache.
		modified = false;
		userBreak = false;
		failed = false;
	}
}
