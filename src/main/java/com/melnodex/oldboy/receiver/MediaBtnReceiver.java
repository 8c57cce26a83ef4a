/*
 * Turns headset and media-key broadcasts into playlist actions, telling single, double and long
 * presses of the play/pause key apart by timing. setMediaButtonEnabled registers or unregisters
 * this receiver with the audio service by reflection. onReceive pairs key down and up events, and
 * handleKeyUp classifies each finished press. Press state lives in static fields, so it carries
 * over between broadcasts and receiver instances.
 */
package com.melnodex.oldboy.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.DeviceCheck;
import com.melnodex.app.util.SpUtils;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.common.strings.StringResources.Tips;
import com.melnodex.oldboy.ad.PlayerFactory;

public class MediaBtnReceiver extends BroadcastReceiver {

	private final String TAG = "MediaButtonReceiver";

	/**
	 * Any failure of the reflective call, such as the method being absent, is caught and dropped,
	 * so the caller gets no sign whether registration happened.
	 */
	public static void setMediaButtonEnabled(final Context context,
			boolean enable) {
		try {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			ComponentName cn = new ComponentName(context,
					MediaBtnReceiver.class);
			if (enable) {
				AudioManager.class
						.getMethod("registerMediaButtonEventReceiver",
								new Class[] { ComponentName.class })
						.invoke(am, cn);
			} else {
				AudioManager.class
						.getMethod("unregisterMediaButtonEventReceiver",
								new Class[] { ComponentName.class })
						.invoke(am, cn);
			}

		} catch (Throwable e) {
			Object obj = e.getMessage(); // ignore it
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		Logger.debug("MediaButtonReceiver", "shoudao");
		// With the headphone-control preference off (it defaults to on), the broadcast passes on
		// untouched; when on, abortBroadcast keeps an ordered broadcast from reaching
		// lower-priority receivers.
		if (SpUtils.getBoolean("sp_headphone_control", true)) {
			this.abortBroadcast();
			final String action = intent.getAction();
			KeyEvent event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (null != event) {
				Logger.debug("MediaButtonReceiver", "Action ---->");
				if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
					final int keycode = event.getKeyCode();
					final int keyaction = event.getAction();
					long eventTime = event.getEventTime();

					switch (keycode) {
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {

						if (keyaction == KeyEvent.ACTION_DOWN) {
							// Repeated ACTION_DOWN events while the key is held keep the first
							// down time, so the press length counts from the initial press.
							if (!isKeyDown) {
								lastDownTime = eventTime;
								isKeyDown = true;
							}

						} else if (keyaction == KeyEvent.ACTION_UP) {
							// An up without a recorded down is ignored, so only complete down/up
							// pairs reach handleKeyUp.
							if (isKeyDown) {
								eventTime = event.getEventTime();
								Logger.debug(TAG, "up+" + eventTime);
								isKeyDown = false;
								handleKeyUp(eventTime, context);
							}
						}
						break;
					}

					case KeyEvent.KEYCODE_MEDIA_STOP:
						PlayerFactory.getPlaylistPlayer().pause();
						break;
					default:

						break;
					}
				}
			}

		}

	}

	private void handleKeyUp(long eventtime, Context context) {
		// Press length decides the action: 1000 ms or more is long, 250 ms or less is short, and
		// anything between acts as a single play/pause. Example: down at 1000 and up at 1150 gives
		// 150, a short press; if the previous short press ended at 800, the gap of 350 is within
		// 500, so clickCount reaches 2 and canPrevious is called.
		long elpased = eventtime - lastDownTime;
		Logger.debug(TAG, "elpased" + elpased);
		if (elpased >= LONG_PRESS_TIMEOUT) {
			// Long press
			clickCount = 0;
			Logger.debug(TAG, "playpre");
			PlayerFactory.getPlaylistPlayer().canNext();

		} else if (elpased <= SHORT_PRESS_MAX) {
			long prevTime = lastClickTime;
			if (eventtime - prevTime > DOUBLE_CLICK_INTERVAL) {
				clickCount = 0;
			}
			clickCount++;
			lastClickTime = eventtime;

			if (clickCount >= 2) {
				Logger.debug(TAG, "playnext");
				PlayerFactory.getPlaylistPlayer().canPrevious();
			} else {
				// start or pause
				Logger.debug(TAG, "playorstop");
				handlePlayPause();
			}
		} else {
			// A medium press resets the count but stamps lastClickTime, so a short press soon
			// after starts a new sequence at one.
			clickCount = 0;
			lastClickTime = eventtime;
			Logger.debug(TAG, "playorstop");
			handlePlayPause();
		}
	}

	/*
	 * 播放and停止
	 */
	private void handlePlayPause() {
		// pause() is reached only with a mounted SD card, more than 10 MB free and a current item;
		// otherwise a tip is shown and the player is left alone.
		if (!DeviceCheck.isSdCardMounted()) {
			ToastUtils.show(Tips.TIP_NO_SDCARD_PLAY);
		} else if (DeviceCheck.getSdCardAvailableMb() <= 10) {
			ToastUtils.show(Tips.TIP_NO_SPACE);
		} else if (PlayerFactory.getPlaylistPlayer().getCurrentItem() == null) {
			ToastUtils.show(Tips.TIP_PLAYING_NONE);
		} else {
			PlayerFactory.getPlaylistPlayer().pause();
		}
	}

	private static long lastDownTime = 0;
	private static boolean isKeyDown = false;
	private static long lastClickTime = 0;// 单击按钮时间精度:毫秒
	private static int clickCount = 0;// 一个多击事件中，被单击的次数。
	private static final int LONG_PRESS_TIMEOUT = 1000;// 长按判断延时
	private static final int DOUBLE_CLICK_INTERVAL = 500;// 两次双击的间隔限定.
	private static final int SHORT_PRESS_MAX = 250;// 判断一次短按事件的最大时间限定

}
