package com.melnodex.oldboy.net.client;

import java.net.InetSocketAddress;

public interface NetworkSensor {
	
	/**
	 * Marker string for having no usable access point.
	 */
	public final static String INVALID_ACCESS_POINT = "None";
	/**
	 * check whether the network is available
	 * @return true available otherwise not
	 */
	public boolean isAvailable();
	
	/**
	 * e.g. WIFI
	 * @return connection type
	 */
	public String getNetworkType();

	/**
	 * @return proxy (TCP/IP port)
	 */
	public InetSocketAddress getProxyAddress();
	
	/**
	 * @return the access point
	 */
	public String getAccessPoint();
	
}
