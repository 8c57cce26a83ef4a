/*
 * Maps the DIR_ codes to absolute directory paths, most of them subDir folders under the external
 * storage root, and creates the directory before returning it if it is missing. rootDir is read
 * once in the static initializer; DIR_EXT_ROOT comes from AppDataDir instead.
 */
package com.melnodex.oldboy.resource;

import android.os.Environment;

import com.melnodex.app.data.AppDataDir;

import java.io.File;

public class StoragePaths {
	public static final int DIR_ROOT = 0;
	public static final int DIR_HOME = 1; // 主目录
	public static final int DIR_DOWNLOAD = 2;
	public static final int DIR_CACHE = 3;
	public static final int DIR_LYRIC = 4;
	public static final int DIR_PLAYLISTS = 5;
	public static final int DIR_CODECS = 6;
	public static final int DIR_PLAYCACHE = 7;
	public static final int DIR_CRASH = 8;
	public static final int DIR_XML = 9;
	public static final int DIR_EXT_ROOT = 10;
	public static final int DIR_WELCOME = 11;
	public static final int DIR_LOG = 12;
	public static final int DIR_MVCACHE = 13; // MV缓存
	public static final int DIR_MVDOWNLOAD = 14; // MV下载
	/**
	 * Begins with a slash because it is concatenated straight onto rootDir.
	 */
	private static String subDir = "/DuoHappy";// 存放MV，下载文件等其他文件，创建子目录用DuoHappy,
	private static String rootDir;

	static {
		// Read once at class load; later changes to the storage root are not picked up.
		rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Example: DIR_PLAYCACHE gives rootDir + subDir + "/cache/playcache". An unknown code returns
	 * the empty string.
	 */
	public static String getDir(int type) {
		String path = "";
		switch (type) {
			case DIR_WELCOME:
				path = rootDir + subDir + "/welcome";
				break;
			case DIR_ROOT:
				path = rootDir;
				break;
			case DIR_HOME:
				path = rootDir + subDir;
				break;
			case DIR_LOG:
				path = rootDir + subDir + "/log";
				break;
			case DIR_CACHE:
				path = rootDir + subDir + "/cache";
				break;
			case DIR_XML:
				path = rootDir + subDir + "/xml";
				break;
			case DIR_DOWNLOAD:
				path = rootDir + subDir + "/download";
				break;
			case DIR_LYRIC:
				path = rootDir + subDir + "/lyrics";
				break;
			case DIR_PLAYLISTS:
				path = rootDir + subDir + "/playlists";
				break;
			case DIR_CODECS:
				path = rootDir + subDir + "/codecs";
				break;
			case DIR_PLAYCACHE:
				path = rootDir + subDir + "/cache/playcache";
				break;
			case DIR_CRASH:
				path = rootDir + subDir + "/crash";
				break;
			case DIR_EXT_ROOT: {
				path = AppDataDir.getPath();
			}
			break;
			case DIR_MVCACHE: {
				path = rootDir + subDir + "/cache/mvcache";
			}
			break;
			case DIR_MVDOWNLOAD: {
				// Falls through into default, which only breaks, so the path is kept.
				path = rootDir + subDir + "/download/video";
			}
			default:
				break;
		}
		File f = new File(path);
		if (!f.exists()) {
			// mkdirs also creates missing parents; its result is ignored, so the returned path may
			// not exist if creation failed.
			f.mkdirs();
		}
		return path;
	}
}
