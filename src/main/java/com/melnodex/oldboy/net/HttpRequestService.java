/*
 * Fetches a URL as UTF-8 text, first with a one-shot Apache HttpClient GET and, if that yields no
 * body or fails, again through a DispatchingDownloader whose ByteArrayResponseListener and
 * BodyHandler write the body into the same ResponseData. Each result passes through
 * TextFilter.filter before being logged and returned.
 */
package com.melnodex.oldboy.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.melnodex.app.log.Logger;
import com.melnodex.base.text.TextFilter;
import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.net.client.DispatchingDownloader;
import com.melnodex.oldboy.net.client.NetStatus;

public class HttpRequestService {
	private static final String LOG_TAG = "HttpResponseService";
	private DispatchingDownloader downloader = new DispatchingDownloader();
	private String baseUrl;

	/**
	 * Builds a query string such as user=<id>&prod=<version>&corp=...&source=<src>&interver=2,
	 * with no leading ? or &.
	 */
	private CharSequence buildCommonParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("user=").append(AppInfo.DEVICE_ID);
		sb.append("&prod=").append(AppInfo.VERSION_NAME);
		sb.append("&corp=examplecorp");
		sb.append("&source=").append(AppInfo.INSTALL_SOURCE);
		sb.append("&interver=2");
		return sb;
	}

	public ResponseData fetch(DownloadTask task, int flag, int pageId,
			String szFilter) {
		return null;
	}

	/**
	 * Maps types 29 to 32 to their keywords; any other type yields search.
	 */
	private String keywordForType(int type) {
		String key = "";

		switch (type) {
		case 29:
			key = "hotkey";
			break;
		case 30:
			key = "push";
			break;
		case 31:
			key = "history";
			break;
		case 32:
			key = "input";
			break;
		default:
			key = "search";
		}
		return key;
	}

	/**
	 * Returns the body only for a 200 status and null otherwise, so request can fall back; the
	 * client is made per call and its connection manager shut down in finally.
	 */
	private String httpGet(String url) throws Exception {
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				return EntityUtils.toString(entity, "UTF-8");
			}
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * retUrl serves only as a log label; the handler is installed before download so the body
	 * lands in rd, and connRet keeps the downloader's return code.
	 */
	private void downloadTo(String retUrl, String url, final ResponseData rd) throws IOException, Exception {
		downloader.setDownloadHandler(new ByteArrayResponseListener(new BodyHandler(retUrl, rd)));
		Logger.debug(LOG_TAG,retUrl + " Url==" + url);

		final int ret = downloader.download(url, 0, -1);
		Logger.debug(LOG_TAG, retUrl + " ret==" + ret);

		rd.connRet = ret;
		rd.url = url;
	}

	public class BodyHandler implements ByteArrayResponseListener.BytesCallback {
		ResponseData mRd;
		String mUrl;

		public BodyHandler(String url, ResponseData rd) {
			mUrl = url;
			mRd = rd;
		}

		@Override
		public void onBytes(byte[] bytes) throws Exception{
			try {
				mRd.body = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				mRd.connRet = NetStatus.UNCOMPRESS_ERROR;
			}
		}
	}
	
	public ResponseData request(String flavorUrl, String flavor) {
		final ResponseData rd = new ResponseData();

		String url = flavorUrl;
		Logger.info("Net_Request", url);
		try {
			// A null body means a non-200 status; that, an exception or an OutOfMemoryError from
			// the GET each lead to one retry through downloadTo.
			rd.body = httpGet(url);
			if (rd.body == null) {
				downloadTo(flavor, flavorUrl, rd);
			}
		} catch (Exception e) {
			try {
				downloadTo(flavor, flavorUrl, rd);
			} catch (Exception e2) {
			}
		} catch (OutOfMemoryError e) {
			try {
				downloadTo(flavor, flavorUrl, rd);
			} catch (Exception e2) {
			}
		}

		rd.body = TextFilter.filter(rd.body);
		Logger.info("Net_Response", rd.body + " ");
		return rd;
	}
}
