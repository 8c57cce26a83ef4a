/*
 * Holds app configuration values in a static map shared through a lazily created singleton. The
 * constructor fills the map from a cached XML file, or from defaults if that parse fails.
 * loadServerConfig starts a thread that downloads the XML, saves it, records the time and reparses
 * it. Listeners are then notified on that thread, and a listener added after a successful server
 * load is called at once.
 */
package com.melnodex.oldboy.session;

import android.app.Application;

import com.melnodex.app.util.SpUtils;
import com.melnodex.oldboy.cache.HttpClient;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.app.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigManager {

	private static final String TAG = ConfigManager.class.getSimpleName();

	private static ConfigManager instance = null;
	private static Application application = null;

	/**
	 * The file both read by loadCache and overwritten by each successful download.
	 */
	private static String CONFIG_PATH = StoragePaths.getDir(StoragePaths.DIR_HOME) + "/config.tmp";

	public void setApplication(Application application) {
		this.application = application;
	}

	private static boolean loaded = false;

	/**
	 * Values are Strings except STREAM_AD_START_POS and STREAM_AD_INTERVAL, which are Integers.
	 * Reads and writes lock on the map itself.
	 */
	private static HashMap<String, Object> values = new HashMap<String, Object>();

	// key值为keyword的值
	public static final String UPDATE_VERSION = "update_version";
	public static final String UPDATE_URL = "update_url";
	public static final String UPDATE_TYPE = "update_type";
	public static final String ENABLE_YOUKU_DOWNLOAD = "enable_youku_download";
	public static final String ENABLE_AD = "enable_ad";
	public static final String ENABLE_NEWS = "enable_news";
	public static final String STREAM_AD_ENABLE = "stream_ad_enable";
	public static final String STREAM_AD_PROVIDER = "stream_ad_provider";
	public static final String STREAM_AD_START_POS = "stream_ad_start_pos";
	public static final String STREAM_AD_INTERVAL = "stream_ad_interval";
	public static final String SHOW_ALERT_WHEN_CLICK_AD = "show_alert_when_click_ad";

	// 上一次更新配置文件的时间
	public final static String PREF_UPDATE_CONFIG_TIME = "update_config_time";

	// default value
	public final static String mDefaultEnableStreamAd = "false";
	public final static String mDefaultEnableAd = "false";
	public final static String mDefaultEnableNews = "false";
	public final static String mDefaultEnableYoukuDownload = "false";
	public final static int mDefaultStreamAdStartPos = 4;
	public final static int mDefaultStreamAdInterval = 8;
	public final static String mDefaultStreamAdProvider = "gdt";
	public final static String mDefaultShowAlertWhenClickAD = "true";

	/**
	 * Name of the XML item whose enable, provider, start and interval attributes set the four
	 * stream-ad values.
	 */
	public static final String STREAM_AD = "stream_ad";

	private ArrayList<ConfigListener> listeners = new ArrayList<ConfigManager.ConfigListener>();

	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * Reset at the start of each server load and set only after the worker thread reparses
	 * successfully.
	 */
	private boolean serverLoaded = false;

	/**
	 * A failed parse leaves the map unchanged, so the defaults fill it here.
	 */
	private ConfigManager() {
		if (!loadCache()) {
			values.put(UPDATE_VERSION, "");
			values.put(UPDATE_URL, "");
			values.put(UPDATE_TYPE, "");
            values.put(ENABLE_YOUKU_DOWNLOAD, mDefaultEnableYoukuDownload);
			values.put(ENABLE_AD, mDefaultEnableAd);
			values.put(ENABLE_NEWS, mDefaultEnableNews);
			values.put(STREAM_AD_ENABLE, mDefaultEnableStreamAd);
			values.put(STREAM_AD_PROVIDER, mDefaultStreamAdProvider);
			values.put(STREAM_AD_START_POS, mDefaultStreamAdStartPos);
			values.put(STREAM_AD_INTERVAL, mDefaultStreamAdInterval);
			values.put(SHOW_ALERT_WHEN_CLICK_AD, mDefaultShowAlertWhenClickAD);
		}
	}

	/**
	 * The stored timestamp is only logged; the fetch starts in either case. The call returns at
	 * once and results arrive on the worker thread.
	 */
	public void loadServerConfig() {
		serverLoaded = false;
		LogUtil.verbose(TAG, "begin loadServerConfig");
		long timeLastUpdate = SpUtils.getLong(PREF_UPDATE_CONFIG_TIME, 0L);
		if (timeLastUpdate != 0) {
			LogUtil.verbose(TAG, "timeLastUpdate = " + timeLastUpdate);
			LogUtil.verbose(TAG,
					"current time = " + System.currentTimeMillis());
			fetchFromNetwork();
		} else {
			fetchFromNetwork();
		}
	}

	/**
	 * Reparses the file on every call and overwrites the map when the parse succeeds.
	 */
	public boolean isCacheLoaded() {
		return loadCache();
	}

	/**
	 * Values parse into locals first and reach the map only after the whole file parses, so any
	 * failure leaves the previous values in place.
	 */
	private synchronized static boolean loadCache() {
		LogUtil.verbose(TAG, "begin loadCache");
		String verTmp = "";
		String urlTmp = "";
		String updateTypeTmp = "";
		String enableYoukuDownloadTmp = mDefaultEnableYoukuDownload;
		String enableAdTmp = mDefaultEnableAd;
		String enableNewsTmp = mDefaultEnableNews;
		String showAlertTmp = mDefaultShowAlertWhenClickAD;

		String streamAdEnableTmp = mDefaultEnableStreamAd;
		String streamAdProviderTmp = mDefaultStreamAdProvider;
		int streamAdStartPosTmp = mDefaultStreamAdStartPos;
		int streamAdIntervalTmp = mDefaultStreamAdInterval;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// 禁止DOCTYPE，防止解析外部实体
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document dom = db.parse(new File(CONFIG_PATH));

			Element document = dom.getDocumentElement();
			if (document == null) {
				return false;
			} else {
				// Matches "item" elements at any depth, and a later item with the same name
				// overrides an earlier one.
				NodeList items = document.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Node item = items.item(i);
					NamedNodeMap map = item.getAttributes();
					String name = PackageUtils.getAttribute(map, "name");
					// Names are compared ignoring case, and an attribute that is missing becomes
					// "" rather than its default.
					if (name.equalsIgnoreCase("update")) {
						verTmp = PackageUtils.getAttribute(map, "ver");
						urlTmp = PackageUtils.getAttribute(map, "url");
						updateTypeTmp = PackageUtils.getAttribute(map, "type");
					} else if (name.equalsIgnoreCase(ENABLE_YOUKU_DOWNLOAD)) {
						enableYoukuDownloadTmp = PackageUtils.getAttribute(map, "value");
					} else if (name.equalsIgnoreCase(ENABLE_AD)) {
						enableAdTmp = PackageUtils.getAttribute(map, "value");
					} else if (name.equalsIgnoreCase(ENABLE_NEWS)) {
						enableNewsTmp = PackageUtils.getAttribute(map, "value");
					} else if (name.equalsIgnoreCase(STREAM_AD)) {
						streamAdEnableTmp = PackageUtils.getAttribute(map,
								"enable");
						streamAdProviderTmp = PackageUtils.getAttribute(map,
								"provider");
						// If start parses but interval does not, start keeps its new value. For
						// example, start="3" with interval="x" gives 3 and 8; a missing attribute
						// fails the same way, since "" is not a number.
						try {
							streamAdStartPosTmp = Integer
									.valueOf(PackageUtils.getAttribute(map,
											"start"));
							streamAdIntervalTmp = Integer
									.valueOf(PackageUtils.getAttribute(map,
											"interval"));
						} catch (NumberFormatException nfe) {
						}
					} else if (name.equalsIgnoreCase(SHOW_ALERT_WHEN_CLICK_AD)){
						//是否点击广告时显示警告
						showAlertTmp = PackageUtils.getAttribute(map, "value");
					}
				}
				LogUtil.verbose(TAG, "update ver = " + verTmp + "url = "
						+ urlTmp + "type = " + updateTypeTmp);
			}
		} catch (IOException io) {
			return false;
		} catch (SAXException se) {
			return false;
		} catch (ParserConfigurationException pce) {
			return false;
		} catch (DOMException dom) {
			return false;
		} catch (Exception e) {
			return false;
		}
		synchronized (values) {
			values.put(UPDATE_VERSION, verTmp);
			values.put(UPDATE_URL, urlTmp);
			values.put(UPDATE_TYPE, updateTypeTmp);
			values.put(ENABLE_YOUKU_DOWNLOAD, enableYoukuDownloadTmp);
			values.put(ENABLE_AD, enableAdTmp);
			values.put(ENABLE_NEWS, enableNewsTmp);
			values.put(STREAM_AD_ENABLE, streamAdEnableTmp);
			values.put(STREAM_AD_PROVIDER, streamAdProviderTmp);
			values.put(STREAM_AD_START_POS, streamAdStartPosTmp);
			values.put(STREAM_AD_INTERVAL, streamAdIntervalTmp);
			values.put(SHOW_ALERT_WHEN_CLICK_AD,showAlertTmp);
		}
		LogUtil.verbose(TAG, "end load cache! return TRUE!");
		return true;
	}

	/**
	 * Callers cast the result; null means the key was never stored.
	 */
	public Object getValue(String key) {
		synchronized (values) {
			if (values.containsKey(key)) {
				return values.get(key);
			} else {
				return null;
			}
		}
	}

	/**
	 * Duplicates are ignored, judged by equals. If a server load already succeeded,
	 * onConfigChanged runs here on the caller's thread while the instance lock is held.
	 */
	public void addListener(ConfigListener listener) {
		LogUtil.verbose(TAG, "addConfigListener, listener:"
				+ listener.getClass().getSimpleName());
		synchronized (instance) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
				if (serverLoaded) {
					listener.onConfigChanged();
				}
			}
		}
	}

	/**
	 * Removes every occurrence of the same object, compared by identity.
	 */
	public void removeListener(ConfigListener listener) {
		LogUtil.verbose(TAG, "delConfigListener, listener:"
				+ listener.getClass().getSimpleName());
		synchronized (instance) {
			Iterator<ConfigListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == listener) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * A listener must not add or remove listeners inside onConfigChanged, since that changes the
	 * list during this iteration and the ArrayList iterator throws
	 * ConcurrentModificationException.
	 */
	private void notifyListeners() {
		LogUtil.verbose(TAG, "informConfigListener");
		synchronized (instance) {
			for (ConfigListener listener : listeners) {
				listener.onConfigChanged();
			}
		}
	}

	/**
	 * Returns silently when there is no request or URL.
	 */
	private void fetchFromNetwork() {
		RequestParams params = ApiRequests.getConfig();
		if (params == null)
			return;
		final String url = params.getUrl();
		if (url == null)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.verbose(TAG, "loadFromNetwork Thread, ThreadID = "
						+ Thread.currentThread().getId());
				String str = HttpClient.get(url);
				// A failed download leaves the old file in place, and the reparse below still runs
				// on it.
				if (str != null) {
					FileUtils.saveFile(CONFIG_PATH, str);
					// 保存更新配置信息的当前时间
					SpUtils.putLong(PREF_UPDATE_CONFIG_TIME,
							System.currentTimeMillis());
				}
				// Listeners are notified on this worker thread, not on the caller's thread.
				if (loadCache()) {
					serverLoaded = true;
					notifyListeners();
				}
			}
		}).start();
	}

	public interface ConfigListener {
		public void onConfigChanged();
	}
}
