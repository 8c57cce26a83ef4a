package com.melnodex.mobads;

/** Implemented by the ad plugin's wrapper classes. */
public interface ISplashAdListener {
}
