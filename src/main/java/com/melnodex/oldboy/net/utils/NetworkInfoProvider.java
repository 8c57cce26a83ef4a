/*
 * Implements NetworkSensor on top of the platform connectivity service. getNetworkType turns the
 * active network into a text label, isAvailable builds its answer on that label, and
 * getAccessPoint comes from ClickGuard. Both system services are fetched once in the constructor,
 * so the given Context must be able to supply them.
 */
package com.melnodex.oldboy.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnodex.app.util.ClickGuard;
import com.melnodex.oldboy.net.client.NetworkSensor;

import java.net.InetSocketAddress;

/**
 * 为Network提供网络信息
 */
public class NetworkInfoProvider implements NetworkSensor {

	Context context;

	ConnectivityManager connectivityManager;
	TelephonyManager telephonyManager;

	public NetworkInfoProvider(Context context) {
		this.context = context;

		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public String getNetworkType() {

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		String typeName = null;
		// A missing network and one that exists but is not yet or no longer connected both give
		// "None", which isAvailable treats as offline.
		if (networkInfo == null
				|| networkInfo.getState() != NetworkInfo.State.CONNECTED) {

			typeName = "None";

		} else {

			typeName = networkInfo.getTypeName();
			// Non-WiFi connections report the APN name when available
			if (typeName != null && !typeName.equalsIgnoreCase("WIFI")) {
				String extraInfo = networkInfo.getExtraInfo();

				// For a mobile link, a non-empty extra info string replaces the type name, so
				// callers may get an APN label rather than the type.
				if (extraInfo != null && !extraInfo.equals("")) {
					typeName = extraInfo;
				}
			}
		}

		return typeName;
	}

	@Override
	public String getAccessPoint() {
		return ClickGuard.getAccessPoint();
	}

	@Override
	public InetSocketAddress getProxyAddress() {
		return null;
	}

	@Override
	public boolean isAvailable() {
		String type = getNetworkType();

		if (TextUtils.isEmpty(type) || type.equals("None")) {
			// 无网络
			return false;
		}
		// Only WiFi counts as available; mobile labels, whether a type name or an APN, return
		// false here.
		if (!"WIFI".equalsIgnoreCase(type)) {
			// 无wifi
			return false;
		}

		return true;
	}

}
