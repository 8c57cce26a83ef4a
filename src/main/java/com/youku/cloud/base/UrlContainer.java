/*
 * Builds the request URLs the player sends to its remote API: a player-config URL, a consume-token
 * URL and a signed ad-request URL. Two of them carry an MD5 signature made from request parts, a
 * Unix-second timestamp and a secret. Each clock reading is shifted by a public static offset,
 * CUSTOMTIMESTAMP for the config signature and TIMESTAMP for ad signing. getVideoAdv runs only
 * while SHOW_AD is true, signs the "/adv" path through getSignedParameter and lazily caches device
 * fields in statistic via initStatisticsParameter.
 */
package com.youku.cloud.base;

import android.os.Build;
import android.text.TextUtils;

import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.SessionUnitil;
import com.youku.cloud.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Everything is static, so callers use the class directly and share its mutable fields.
 */
public class UrlContainer {

    /**
     * 秘钥
     */
    public static final String YOUKU_SECRET = "YOUR_YOUKU_SECRET";
    /**
     * Sent as the e parameter and names the hash that getSignedParameter feeds into the _s_ value.
     */
    private static final String SECRET_TYPE = "md5";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    /**
     * Offset in seconds added to the local clock for the config signature; e.g. a clock of 1000 s
     * and an offset of -5 sign with 995.
     */
    public static long CUSTOMTIMESTAMP = 0;

    /**
     * 获取消费token的接口
     *
     * @param token
     * @return
     */
    public static String getPlayerConsumeTokenUrl(String token) {
        // The token is appended verbatim; unlike device fields it does not pass through
        // getTextEncoder.
        StringBuilder sb = new StringBuilder();
        sb.append(PLAYER_CONSUME_API)
                .append("?")
                .append("token=")
                .append(token);

        return sb.toString();
    }


    /**
     * 播控信息接口
     *
     * @param vid 视频id
     * @return
     */
    public static String getPlayerCustomInfoURL(String vid) {

        // Never filled, so the URL always ends with an empty "&ckey=" parameter.
        String ckey = "";

        String clientSecret = YoukuProfile.CLIENT_SECRET;
        // Milliseconds are truncated to whole seconds before the offset is added, e.g. 1000999 ms
        // becomes 1000.
        long curTS = System.currentTimeMillis() / 1000 + UrlContainer.CUSTOMTIMESTAMP;
        // The signed text is vid_ts_secret, e.g. vid "abc" at ts 100 gives "abc_100_" followed by
        // the secret.
        String toBeSigned = new StringBuilder().append(vid).append("_").append(curTS).append("_").append(clientSecret).toString();
        // The timestamp also goes into embsig in clear ("1_100_<md5>"), so the receiver can
        // rebuild the same signed text.
        String embsig = new StringBuilder().append("1_").append(curTS).append("_").append(StringUtils.md5(toBeSigned)).toString();
        StringBuilder sb = new StringBuilder();
        sb.append(PLAYER_CONFIG_API)
                .append("?")
                .append("client_id=")
                .append(YoukuProfile.CLIENT_ID)
                .append("&type=android")
                .append("&version=")
                .append(2016032101)
                .append("&video_id=")
                .append(vid)
                .append("&embsig=")
                .append(embsig)
                .append("&ckey=")
                .append(ckey);

        return sb.toString();
    }


    /**
     * 播控信息接口
     */
    public static final String PLAYER_CONFIG_API = "https://api.youku.com/players/custom.json";
    /**
     * 播控流量消费token接口
     */
    public static final String PLAYER_CONSUME_API = "https://api.youku.com/players/consume.json";

    public static final String CLB_DOMAIN = "http://gm.mmstat.com/yt/youkuclb.beats.gif";
    /**
     * 广告接口域名
     */
    public static final String OFFICIAL_YOUKU_AD_DOMAIN = "http://ad.api.3g.youku.com";
    /**
     * 广告缺失上传
     */
    public static final String AD_LOSS_URL = "http://count.atm.youku.com/mlog?";
    public static final String AD_LOSS_VERSION = "1";
    public static final int AD_LOSS_STEP1 = 1;
    public static final int AD_LOSS_STEP2 = 2;
    public static final int AD_LOSS_STEP3 = 3;
    public static final int AD_LOSS_CODE100 = 100;
    public static final int AD_LOSS_CODE101 = 101;
    public static final int AD_LOSS_CODE200 = 200;
    public static final int AD_LOSS_CODE201 = 201;
    public static final int AD_LOSS_CODE202 = 202;
    public static final int AD_LOSS_CODE204 = 204;
    public static final int AD_LOSS_CODE205 = 205;
    public static final int AD_LOSS_CODE300 = 300;
    public static final int AD_LOSS_CODE301 = 301;


    /**
     * Cached query fragment, null until the first getVideoAdv call with SHOW_AD on, and rebuilt
     * only while it is null or empty.
     */
    public static String statistic = null;
    /**
     * Offset in seconds added to the clock in getSignedParameter, separate from CUSTOMTIMESTAMP.
     */
    public static long TIMESTAMP = 0;

    /**
     * Sent as ver inside statistic, so changing it after that cache is built has no effect on
     * later ad URLs.
     */
    public static String verName = "6.2.0.1";
    /**
     * While false, getVideoAdv returns "" without reading any device info.
     */
    public static boolean SHOW_AD = false;

    private static final String TAG = UrlContainer.class.getSimpleName();


    /**
     * 用密钥加密
     *
     * @param method GET or POST
     * @param url    示例 /adv
     */
    public static String getSignedParameter(String method, String url) {
        // parameter t, e, s;
        String t = "" + (System.currentTimeMillis() / 1000 + TIMESTAMP);
        // The t value and the md5 over method:url:t:secret both use the same string, so the sent
        // _t_ matches what was signed.
        String e = SECRET_TYPE;

        // signature over method, path, timestamp and secret
        String s = StringUtils.md5(method + ":" + url + ":" + t + ":" + YOUKU_SECRET);
        StringBuilder sb = new StringBuilder();

        // Returns the path plus query but no host; e.g. "/adv" gives "/adv?_t_=...&e=md5&_s_=...",
        // so callers prepend a domain and add later parameters with "&".
        sb.append(url)
                .append("?")
                .append("_t_=")
                .append(t)
                .append("&e=")
                .append(e)
                .append("&_s_=")
                .append(s);

        return sb.toString();
    }


    /**
     * 对string进行编码
     *
     * @param text string原文本
     * @return string编码好的文本，编码失败时返回原文本
     */
    public static String getTextEncoder(String text) {
        String result = "";
        // Null and empty input both yield "" rather than the input itself.
        if (text == null || "".equals(text)) {
            return result;
        }
        try {
            // Form encoding, so "Pixel 7" becomes "Pixel+7".
            result = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return text;
        } catch (NullPointerException e2) {
            e2.printStackTrace();
            return text;
        }

        return result;
    }

    /**
     * 视频广告接口
     *
     * @param ptype    播放器类型
     * @param vid      视频id
     * @param dq       视频dq
     * @param position 广告位置
     * @return 加密后的广告地址
     */
    public static String getVideoAdv(String ptype, String vid, VideoDefinition dq, boolean isFullscreen, int position) {

        // An empty string means no ad request should be made.
        if (false == SHOW_AD) {
            return "";
        }

        // The check is on emptiness, so a statistic reset to "" is rebuilt on the next call.
        if (TextUtils.isEmpty(statistic)) {
            initStatisticsParameter();
        }

        StringBuilder sb = new StringBuilder();
        // Only brand, model and OS release are encoded; vid and ptype go in as given, and dq maps
        // VIDEO_HD2 to "hd2" and any other value, null included, to "mp4".
        sb.append(OFFICIAL_YOUKU_AD_DOMAIN)
                .append(getSignedParameter(METHOD_GET, "/adv"))
                .append("&vid=")
                .append(vid)

                .append("&site=1")
                .append("&position=")
                .append(position)
                .append("&is_fullscreen=")
                .append((isFullscreen) ? "1" : "0")
                .append("&player_type=mdevice")
                .append("&sessionid=")
                .append(SessionUnitil.playEvent_session)
                .append("&device_type=")
                .append(DeviceInfo.getBT())
                .append("&device_brand=")
                .append(getTextEncoder(Build.BRAND))
                .append("&net=")
                .append("" + DeviceInfo.getNetType())
                .append("&mdl=")
                .append(getTextEncoder(Build.MODEL))
                .append("&dvw=")
                .append(DeviceInfo.getScreenWidth())
                .append("&dvh=")
                .append(DeviceInfo.getScreenHeight())
                .append("&dprm=")
                .append(DeviceInfo.getDprm())
                .append("&osv=")
                .append(getTextEncoder(Build.VERSION.RELEASE))
                .append("&aid=")
                .append(DeviceInfo.getAndroidId())
                .append("&aw=a")
                .append("&rst=flv")
                .append("&noqt=0")
                .append("&dq=")
                .append(dq == VideoDefinition.VIDEO_HD2 ? "hd2" : "mp4")
                .append("&version=1.0")
                .append("&vc=0&")
                .append(statistic)
                .append("&atm")
                .append(ptype)
                .append("&partnerid=" + YoukuProfile.CLIENT_ID)
        ;
        return sb.toString();
    }

    /**
     * 预先获得不变的信息
     */
    private static void initStatisticsParameter() {
        // Reads device values once; network type, operator and the rest stay as first seen until
        // statistic is cleared.
        StringBuilder sb = new StringBuilder();
        sb.append("pid=")
                .append(YoukuProfile.PID);
        // guid and operator are left out when empty, while mac, imei and network are always
        // present, even with empty values.
        if (!TextUtils.isEmpty(DeviceInfo.getGUID())) {
            sb.append("&guid=")
                    .append(DeviceInfo.getGUID());
        }

        sb.append("&mac=")
                .append(DeviceInfo.getMac())
                .append("&imei=")
                .append(DeviceInfo.getIMEI())
                .append("&ver=")
                .append(verName);
        if (!TextUtils.isEmpty(DeviceInfo.getOperator())) {
            sb.append("&operator=")
                    .append(DeviceInfo.getOperator());
        }
        sb.append("&network=")
                .append(DeviceInfo.getNetworktype());
        statistic = sb.toString();
    }


}
