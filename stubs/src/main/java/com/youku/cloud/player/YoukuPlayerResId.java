/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.cloud.player;

/** The SDK layout and view ids; stored, nothing is inflated. */
public class YoukuPlayerResId {
    public final java.util.Map<String, Integer> ids = new java.util.HashMap<String, Integer>();

    public void setAd_icon_volume(int id) {
        ids.put("Ad_icon_volume", id);
    }

    public void setAd_icon_volume_off(int id) {
        ids.put("Ad_icon_volume_off", id);
    }

    public void setBar_loading_normal(int id) {
        ids.put("Bar_loading_normal", id);
    }

    public void setBar_loading_youku(int id) {
        ids.put("Bar_loading_youku", id);
    }

    public void setBtn_ad_audio_vol(int id) {
        ids.put("Btn_ad_audio_vol", id);
    }

    public void setBtn_ad_back(int id) {
        ids.put("Btn_ad_back", id);
    }

    public void setBtn_ad_fullscreen(int id) {
        ids.put("Btn_ad_fullscreen", id);
    }

    public void setBtn_ad_pause_close(int id) {
        ids.put("Btn_ad_pause_close", id);
    }

    public void setBtn_player_back(int id) {
        ids.put("Btn_player_back", id);
    }

    public void setBtn_player_back2(int id) {
        ids.put("Btn_player_back2", id);
    }

    public void setBtn_player_fullscreen(int id) {
        ids.put("Btn_player_fullscreen", id);
    }

    public void setBtn_player_play(int id) {
        ids.put("Btn_player_play", id);
    }

    public void setBtn_player_replay(int id) {
        ids.put("Btn_player_replay", id);
    }

    public void setIcon_fullscreen(int id) {
        ids.put("Icon_fullscreen", id);
    }

    public void setIcon_pause(int id) {
        ids.put("Icon_pause", id);
    }

    public void setIcon_pause_noband(int id) {
        ids.put("Icon_pause_noband", id);
    }

    public void setIcon_play(int id) {
        ids.put("Icon_play", id);
    }

    public void setIcon_play_noband(int id) {
        ids.put("Icon_play_noband", id);
    }

    public void setIcon_smallscreen(int id) {
        ids.put("Icon_smallscreen", id);
    }

    public void setImg_ad_pause(int id) {
        ids.put("Img_ad_pause", id);
    }

    public void setImg_player_headlogo(int id) {
        ids.put("Img_player_headlogo", id);
    }

    public void setImg_player_watermaker(int id) {
        ids.put("Img_player_watermaker", id);
    }

    public void setLayout_ad(int id) {
        ids.put("Layout_ad", id);
    }

    public void setLayout_ad_more(int id) {
        ids.put("Layout_ad_more", id);
    }

    public void setLayout_ad_pause(int id) {
        ids.put("Layout_ad_pause", id);
    }

    public void setLayout_ad_pre(int id) {
        ids.put("Layout_ad_pre", id);
    }

    public void setLayout_ad_sec(int id) {
        ids.put("Layout_ad_sec", id);
    }

    public void setLayout_loading_head(int id) {
        ids.put("Layout_loading_head", id);
    }

    public void setLayout_mid(int id) {
        ids.put("Layout_mid", id);
    }

    public void setLayout_player(int id) {
        ids.put("Layout_player", id);
    }

    public void setLayout_player_foot(int id) {
        ids.put("Layout_player_foot", id);
    }

    public void setLayout_player_head(int id) {
        ids.put("Layout_player_head", id);
    }

    public void setLayout_player_loading(int id) {
        ids.put("Layout_player_loading", id);
    }

    public void setLayout_pop_vq(int id) {
        ids.put("Layout_pop_vq", id);
    }

    public void setNonedrawable(int id) {
        ids.put("Nonedrawable", id);
    }

    public void setPlayer_logo_tudou(int id) {
        ids.put("Player_logo_tudou", id);
    }

    public void setPlayer_logo_youku(int id) {
        ids.put("Player_logo_youku", id);
    }

    public void setSb_player_progress(int id) {
        ids.put("Sb_player_progress", id);
    }

    public void setTxt_ad_pause_hint(int id) {
        ids.put("Txt_ad_pause_hint", id);
    }

    public void setTxt_ad_sec(int id) {
        ids.put("Txt_ad_sec", id);
    }

    public void setTxt_player_ctime(int id) {
        ids.put("Txt_player_ctime", id);
    }

    public void setTxt_player_title(int id) {
        ids.put("Txt_player_title", id);
    }

    public void setTxt_player_ttime(int id) {
        ids.put("Txt_player_ttime", id);
    }

    public void setTxt_player_vq(int id) {
        ids.put("Txt_player_vq", id);
    }

    public void setVertical_logo(int id) {
        ids.put("Vertical_logo", id);
    }

    public void setVertical_logo_tudou(int id) {
        ids.put("Vertical_logo_tudou", id);
    }

    public void setVq0(int id) {
        ids.put("Vq0", id);
    }

    public void setVq1(int id) {
        ids.put("Vq1", id);
    }

    public void setVq2(int id) {
        ids.put("Vq2", id);
    }
}
