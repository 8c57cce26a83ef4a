/*
 * Lazily created singleton that holds the NetworkSensor and builds downloaders. setSensor must be
 * called on the instance before createDownloader, which otherwise throws NetException. Only the
 * http schema, in any letter case, is accepted.
 */
package com.melnodex.oldboy.net.client;

/**
 * 网络管理器
 *
 */
public class NetworkManager {

	private static NetworkManager INSTANCE;
	
	private NetworkSensor sensor = null;
	
	private NetworkManager() {
	}
	
	/**
	 * 
	 * @return true is wifi
	 */
	public boolean isWifi() {
		// A null sensor counts as not WiFi, and the constant-first comparison also gives false for
		// a null type.
		return sensor == null ? false : "WIFI".equalsIgnoreCase(sensor.getNetworkType());
	}
	
	public void setSensor(NetworkSensor sensor) {
		this.sensor = sensor;
	}
	
	/**
	 * 
	 * @return {@link NetworkSensor}
	 */
	public NetworkSensor getSensor() {
		return sensor;
	}
	
	/**
	 * 
	 * @return {@link NetworkManager}
	 */
	public synchronized static NetworkManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NetworkManager();
		} 
		return INSTANCE;
	}

	/**
	 * 
	 * @param schema only http is supported
	 * @return net client downloader
	 */
	public static Downloader createDownloader(String schema) {
		if (schema == null || schema.length() == 0) {
			throw new IllegalArgumentException("no specify schema");
		}
		if (getInstance().getSensor() == null) {
			throw new NetException("context lack of network sensor");
		}

		if (schema.equalsIgnoreCase("http")) {
			// INSTANCE is non-null here because getInstance() ran above.
			return new HttpDownloader(INSTANCE);
		}
		throw new SchemaException("unknown schema: " + schema);
	}

}
