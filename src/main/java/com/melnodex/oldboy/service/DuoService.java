/*
 * Runs the background player service and holds static handles to the playlist player and download
 * manager that the rest of the app reads. connect starts and binds the service and moves a static
 * ConnectionState to BINDING or REBINDING. PlayerServiceConnection creates the player on the first
 * bind and marks the state CONNECTED, and disconnect tears everything down and exits the app.
 * While alive, the service pauses playback on calls and on headset removal, and re-registers
 * media-button handling when a headset is plugged in.
 */
package com.melnodex.oldboy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.SpUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.listener.ActionListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.player.manager.PlayerManager;
import com.melnodex.oldboy.ad.PlaylistPlayer;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.session.AppExiter;
import com.melnodex.oldboy.ui.view.MainActivity;

public class DuoService extends Service {

	private static final String TAG = "AudioPlayerService";

	private static PlayerServiceConnection serviceConnection = new PlayerServiceConnection();
	private static ConnectionState connectionState = ConnectionState.NO_CONNECT;
	private static PlaylistPlayer player;
	private static DownloadManager mediaCache;

	/**
	 * Initialize the connection between Service and Activity
	 */
	public static final void connect() {
		// Only an idle or dropped connection starts a new bind; calls made during BINDING,
		// REBINDING or CONNECTED do nothing. If bindService returns false the state is unchanged,
		// so a later call tries again.
		if (connectionState == ConnectionState.NO_CONNECT
				|| connectionState == ConnectionState.DISCONNECTED) {
			Context context = App.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DuoService.class);
			// Starting the service as well as binding keeps it alive after unbinding, until
			// stopService runs in disconnect.
			context.startService(intent);
			if (context.bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE)) {
				if (connectionState == ConnectionState.NO_CONNECT) {
					connectionState = ConnectionState.BINDING;
				} else {
					connectionState = ConnectionState.REBINDING;
				}
			}
		}
	}

	public static final void disconnect() {
		// Runs only from CONNECTED: it marks DISCONNECTED first, then stops downloads and destroys
		// the player before unbinding, stopping the service and exiting the app.
		if (connectionState == ConnectionState.CONNECTED) {
			connectionState = ConnectionState.DISCONNECTED;
			if (mediaCache != null) {
				mediaCache.stopAll();
			}
			if (player != null) {
				player.destroy();
			}
			Context context = App.getInstance().getApplicationContext();
			App.getInstance().getApplicationContext()
					.unbindService(serviceConnection);
			Intent intent = new Intent(context, DuoService.class);
			App.getInstance().getApplicationContext()
					.stopService(intent);
			AppExiter.getInstance(
					App.getInstance().getApplicationContext())
					.exitApp();
		}

	}

	private enum ConnectionState {
		NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING,
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A plain Binder carries no interface; clients use the static getters, and the bind serves
		// only to trigger onServiceConnected.
		return new Binder();
	}
	

	public static boolean isConnected() {
		return connectionState == ConnectionState.CONNECTED;
	}

	private BroadcastReceiver headsetReceiver = new HeadsetReceiver();

	public static PlaylistPlayer getPlayer() {
		return player;
	}

	public static DownloadManager getMediaCache() {
		return mediaCache;
	}

	@Override
	public final void onCreate() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneCallListener(),
				PhoneStateListener.LISTEN_CALL_STATE);
		this.registerReceiver(headsetReceiver, new IntentFilter(
				AudioManager.ACTION_HEADSET_PLUG));

		// The wake lock taken here is released in onDestroy.
		App.getInstance().acquireWakeLock();
		registerMediaButtonReceiver();
	}

	private void registerMediaButtonReceiver() {
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Maximum priority lets MediaBtnReceiver see the ordered media-button broadcast before
		// other receivers, where it may abort it.
		mediaFilter.setPriority(Integer.MAX_VALUE);
		mediaFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		registerReceiver(MainActivity.mediaBtnReceiver, mediaFilter);
		MediaBtnReceiver
				.setMediaButtonEnabled(App.getInstance(), true);
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public final void onDestroy() {
		Logger.debug(TAG, "Service onDestroy()");

		PlayerManager.getInstance().release();
		DownloadManager.getInstance().stopAll();
		unregisterReceiver(headsetReceiver);
		try {
			// The exit path may have unregistered it already.
			unregisterReceiver(MainActivity.mediaBtnReceiver);
		} catch (IllegalArgumentException e) {
		}

		stopForeground(true);
		App.getInstance().releaseWakeLock();
		AppExiter.getInstance(
				App.getInstance().getApplicationContext())
				.exitApp();
	}

	private static class PlayerServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Only the first bind creates the player and download manager; on REBINDING the
			// existing static references are kept. Observers are notified on every connection
			// before the state becomes CONNECTED.
			if (connectionState == ConnectionState.BINDING) {
				Logger.debug("hah", "serviceConnected");
				player = new PlaylistPlayer(PlayerManager.getInstance());
				mediaCache = DownloadManager.getInstance();
			}

			EventBus.getInstance().notifyObservers(EventType.OBSERVER_APP,
					new EventBus.EventCallback<ActionListener>() {
						@Override
						public void call() {
							observer.onAction();
						}
					});
			connectionState = ConnectionState.CONNECTED;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			connectionState = ConnectionState.DISCONNECTED;
		}

	}

	private class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean headPause = SpUtils.getBoolean("sp_headphone_pause", true);

			if (headPause
					&& intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
				// A missing state extra falls back to 4, which matches neither branch, so nothing
				// happens; 0 means unplugged and 1 means plugged in.
				int state = intent.getIntExtra("state", 4);

				if (state == 0) {
					PlayerManager.getInstance().pause();
				} else if (state == 1) {
					Logger.debug("MediaButtonReceiver", "耳机插入");
					registerMediaButtonReceiver();
				}
			}
		}

	}

	private class PhoneCallListener extends PhoneStateListener {
		private boolean pausedByCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Logger.info(TAG, "onCallStateChanged: " + state);
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// When a call ends, pause() is called again only if this listener paused playback
				// for that call, and the flag is cleared so this happens once per call.
				if (pausedByCall && player != null) {
					player.pause();
					pausedByCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				// Pauses only while the player is playing; otherwise the call leaves playback and
				// pausedByCall as they are.
				if (player != null && player.isPlaying()) {
					pausedByCall = true;
					player.pause();
				}
				break;
			default:
				break;
			}
		}
	}

}
