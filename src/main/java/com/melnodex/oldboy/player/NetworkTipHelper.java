/*
 * Keeps one shared helper for playback tips about the network and device settings. attach stores
 * the given activity in a static field and returns the single instance, and getInstance attaches
 * MainActivity.Instance. Its private checks show a dialog about a developer option, or a one-time
 * toast on a mobile network. The item selection hooks are empty.
 */
package com.melnodex.oldboy.player;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnodex.app.util.AppUtils;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.config.AppState;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

public class NetworkTipHelper {

	/**
	 * Static, so each attach replaces it for every caller; only the dialog's settings button reads
	 * it.
	 */
	private static Activity activity;

	private static NetworkTipHelper instance = new NetworkTipHelper();

	public void onItemSelected(TaskList taskList, int index, DownloadTask item) {
	}

	public void onItemLongSelected(TaskList taskList, DownloadTask item, int medType) {
	}

	// 开启“开发者选项”里的“不保留活动”选项时，提示用户关闭
	private boolean showBackgroundActivityTip() {
		// Returns false after showing the dialog when the option is on, and true when playback may
		// go ahead.
		if (AppUtils.isAlwaysFinishActivities()) {
			DuoDialog.create(MainActivity.Instance, R.id.common_dialog).show("提示", "请关闭'开发者选项'中'不保留活动'功能，再尝试播放",
					new DialogButton[] { new DialogButton("取消 ", null), new DialogButton("设置 ",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.openDevelopmentSettings(activity);
								}
							}) });
			return false;
		}
		return true;
	}

	private void showTrafficTip() {
		// The flag makes the toast appear once per run of this check; it is set only after a
		// mobile network was actually seen.
		if (!AppState.PLAY_MOBILE_TIP) {
			if (ClickGuard.isMobileNetwork(MainActivity.Instance)) {
				ToastUtils.show(AppInfo.getStringRes(R.string.toast_traffic_tips));
				AppState.PLAY_MOBILE_TIP = true;
			}
		}
	}

	private FragmentActivity getActivity() {
		return MainActivity.Instance;
	}

	public static NetworkTipHelper attach(Activity activity) {
		NetworkTipHelper.activity = activity;
		return instance;
	}

	public static NetworkTipHelper getInstance() {
		return attach(MainActivity.Instance);
	}

}
