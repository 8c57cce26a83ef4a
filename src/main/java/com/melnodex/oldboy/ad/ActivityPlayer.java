/*
 * Starts video playback by storing a new PlayList as the current queue and opening
 * VideoPlayActivity from MainActivity.Instance. Playback is refused while
 * AppUtils.isAlwaysFinishActivities() reports true, or when the list is null or empty. One eagerly
 * built instance with a VideoEngine is shared through getInstance.
 */
package com.melnodex.oldboy.ad;

import android.content.Intent;
import android.view.View;

import com.melnodex.app.util.AppUtils;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.config.AppState;
import com.melnodex.oldboy.player.engine.PlayEngine;
import com.melnodex.oldboy.player.engine.VideoEngine;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.util.List;

public class ActivityPlayer extends BasePlayer {
    private static ActivityPlayer instance = new ActivityPlayer(new VideoEngine());

    public static ActivityPlayer getInstance() {
        return instance;
    }

    public ActivityPlayer(PlayEngine engine) {
        super();
        if (engine != null)
            this.engine = engine;
    }

    @Override
    public boolean playList(DownloadTask item, List<DownloadTask> list, int index) {

        if (!checkDeveloperOptions()) return false;


        if (list == null || list.size() == 0) {
            ToastUtils.show("暂时无法播放");
            return false;
        }

        // The queue replaces any earlier one even when getCurrent() turns out null, so the
        // inherited getters already see it before the result is known.
        currentItem = new PlayList(item, list, index);
        boolean result = currentItem.getCurrent() != null;
        if (result) {
            Intent intent = new Intent(MainActivity.Instance, VideoPlayActivity.class);
            // SINGLE_TOP reuses a VideoPlayActivity already on top instead of stacking another;
            // MainActivity.Instance must be non-null, and no engine call is made here.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MainActivity.Instance.startActivity(intent);
        }
        return result;
    }

    private boolean checkDeveloperOptions() {
        boolean ret = true;
        // When this reports true, a dialog offers a cancel button and a settings button that opens
        // developer settings, and playback is refused.
        if (AppUtils.isAlwaysFinishActivities()) {
            ret = false;
            DuoDialog.create(MainActivity.Instance, R.id.common_dialog)
                    .show("提示", "请关闭'开发者选项'中'不保留活动'功能，再尝试播放",
                            new DialogButton[]{new DialogButton("取消 ", null),
                            (new DialogButton("设置 ", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    AppUtils.openDevelopmentSettings(MainActivity.Instance);
                                }
                            }))});
        }

        return ret;
    }

    @Override
    public void setVolume(int volume) {
        // Moves the queue's current index to the given value; without a queue nothing happens.
        if (currentItem != null)
            currentItem.setCurrentIndex(volume);
    }

}
