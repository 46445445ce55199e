/*
 * Unity activity that bridges the game to an ad mediation layer and to Firebase and Facebook
 * analytics. Unity calls showAds, closeAds, isLoaded, logEvent and unlockOverLevel with JSON
 * strings or ad-type ordinals. Ad results come back through the AdsUtils listener set up in
 * initAds and are sent to Unity as JSON through SendMessage2u3d, where msgType 0 is availability,
 * 1 is a reward and 2 is a close or impression. Lifecycle callbacks pass pause and resume on to
 * AdsUtils.
 */
package com.zaltavio.IdleBallBase;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.synodex.sdk.a.AdsUtils;
import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.Logger;
import com.synodex.sdk.a.utils.Utils;
import com.game.plugin.protocol;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import utils.gamebox.req.ProtocolBase;

public class MainActivity extends UnityPlayerActivity {
    MainActivity activity;
    FrameLayout splashLayout = null;

    /**
     * Counts impressions of non-banner ads that actually showed; at 6 it logs "viewAdOver6" and
     * resets, so the event fires on every sixth such impression.
     */
    int viewAdTime = 0;

    int reward = 0;

    /**
     * Last placement requested by Unity in showAds, passed to AdsUtils before each show.
     */
    int adPlace  = -1;

    FirebaseAnalytics mFirebaseAnalytics;
    AppEventsLogger appEventsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it acts before the Unity player is created.
        protocol.r(this);
        super.onCreate(savedInstanceState);
        activity = this;
        // Ads are set up before the analytics objects exist; listener callbacks that use
        // appEventsLogger rely on it being set by the time an ad is shown.
        initAds();
        Log.d("test", "onCreate");
        UMGameAgent.init(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        appEventsLogger = AppEventsLogger.newLogger(this);
    }


    /**
     * Sets retry intervals, starts with interstitials held back, fixes the platform order tried
     * for each ad type, then registers the listener that turns ad events into Unity messages.
     */
    public void initAds() {
        AdsUtils.getInstance().setInterstitialsCheckTime(10 * 1000);
        AdsUtils.getInstance().setRewardVideoCheckTime(10*1000);
        // Interstitials stay disabled until unlockOverLevel turns them on.
        AdsUtils.getInstance().adInitCtrl(AdsUtils.AdType.INTERSTITIAL, false);
        // Three waterfalls in order: banner, interstitial and rewarded video; platforms in each
        // array are listed in the order they appear.
        AdsUtils.getInstance().setAdSequence(
                new int[]{AdPlatform.ADMOB_BANNER.getValue()},
                new int[]{AdPlatform.FBADS_INTERSTITIAL.getValue(), AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue(), AdPlatform.UNITYADS_VIDEO.getValue(), AdPlatform.ADMOB_INTERSTITIAL.getValue()},
                new int[]{AdPlatform.FBADS_REWARDVIDEO.getValue(), AdPlatform.ADMOB_REWARDVIDEO.getValue(), AdPlatform.UNITYADS_REWARDVIDEO.getValue()}
        );
        AdsUtils.getInstance().init(activity, new AdsUtils.AdsUtilsListener() {


            @Override
            public void onReward(AdsUtils.AdType adType, AdPlatform adPlatform, final int adPlace) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgType", 1);
                    json.put("adType", adType.ordinal());
                    // The reward field carries the placement passed to the callback, not an
                    // amount.
                    json.put("reward", adPlace);
                    json.put("function", "AdsControllerState");
                    SendMessage2u3d("AdsControllerState", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onClose(AdsUtils.AdType adType, AdPlatform adPlatform) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgType", 2);
                    json.put("adType", adType.ordinal());
                    json.put("adPlatform", adPlatform.getValue());
                    json.put("adPlayStatus", 0);
                    json.put("function", "AdsControllerState");
                    SendMessage2u3d("ReceiveMessage", json.toString());
                    // A NOAD close means nothing was available; the toast appears only in test
                    // mode.
                    if (adPlatform.getValue() == AdPlatform.NOAD.getValue()) {
                        if (AdsUtils.TEST_MODE) {
                            showToast(adPlatform + " no ad");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onImpression(AdsUtils.AdType adType, AdPlatform adPlatform) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgType", 2);
                    json.put("adType", adType.ordinal());
                    json.put("adPlatform", adPlatform.getValue());
                    json.put("adPlayStatus", 1);
                    json.put("function", "AdsControllerState");
                    SendMessage2u3d("ReceiveMessage", json.toString());
                    logAdImpressionEvent(adType.name());
                    // Banners and NOAD events still produce a Unity message and an impression
                    // event, but they do not advance the six-impression counter.
                    if(adType != AdsUtils.AdType.BANNER && adPlatform != AdPlatform.NOAD) {
                        viewAdTime += 1;
                    }
                    if(viewAdTime >= 6){
                        appEventsLogger.logEvent("viewAdOver6");
                        viewAdTime = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdStatus(AdsUtils.AdType adType, int status) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgType", 0);
                    json.put("adType", adType.ordinal());
                    json.put("hasAd", status);
                    json.put("function", "AdsControllerState");
                    SendMessage2u3d("ReceiveMessage", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoaded(AdsUtils.AdType adType, AdPlatform adPlatform) {

            }
            @Override
            public void onError(AdsUtils.AdType adType, AdPlatform adPlatform, String msg) {

            }
        });


    }

    //UNITY调用
    public void showAds(String str){
        try {
            Logger.d(this, "showAds "+str);
            reward = 0;
            JSONObject json = new JSONObject(str);
            int type = json.getInt("adType");
            adPlace = json.getInt("adPlace");
            if (type == 0) {
                AdsUtils.getInstance().setAdPlace(adPlace);
                AdsUtils.getInstance().showBannerAd();

            } else if (type == 1) {
                AdsUtils.getInstance().setAdPlace(adPlace);
                AdsUtils.getInstance().showInterstitialAd();
            } else if (type == 2) {
                AdsUtils.getInstance().setAdPlace(adPlace);
                AdsUtils.getInstance().showRewardVideoAd();
            }
            // The click event is logged for any adType within the AdType values, even ones not
            // shown above; a type outside that range throws here and the catch swallows it.
            logAdClickEvent(AdsUtils.AdType.values()[type].name());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only adType 0 (banner) can be closed; other types are ignored.
     */
    public void closeAds(String str){
        try {
            Logger.d(this, "closeAds "+str);
            JSONObject json = new JSONObject(str);
            int type = json.getInt("adType");
            if (type == 0) {
                AdsUtils.getInstance().closeBannerAd();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //异步调用
    public void isLoaded(final int adType) {

        Logger.d(this, "isLoaded "+adType);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boolean hasAd = false;

                if (adType == AdsUtils.AdType.BANNER.ordinal()) {
                    hasAd = AdsUtils.getInstance().isLoadedBanner();
                } else if (adType == AdsUtils.AdType.INTERSTITIAL.ordinal()) {
                    hasAd = AdsUtils.getInstance().isLoadedInterstitial();
                } else if (adType == AdsUtils.AdType.REWARDVIDEO.ordinal()) {
                    hasAd = AdsUtils.getInstance().isLoadedRewardVideo();
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgType", 0);
                    json.put("adType", adType);
                    json.put("hasAd", hasAd ? 1:0);
                    json.put("function", "AdsControllerState");
                    MainActivity.SendMessage2u3d("ReceiveMessage", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Formats the current date in the fixed GMT+8 zone as an eight-digit yyyyMMdd string and sends
     * it to Unity's GetBeiJingTime method, independent of the device's own zone.
     */
    public void IsReay() {
        // 创建java.text.SimpleDateFormat格式化Date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // 为SimpleDateFormat创建北京时区的java.util.TimeZone
        TimeZone beijingTimeZone = TimeZone.getTimeZone("GMT+8:00");
        // 创建java.util.Calendar并获取当前时间
        Calendar beiJingCalendar = Calendar.getInstance(beijingTimeZone);
        // 为java.text.SimpleDateFormat设置时区为北京时区
        simpleDateFormat.setTimeZone(beijingTimeZone);
        // 获取北京时间
        String beijingTime = simpleDateFormat.format(beiJingCalendar.getTime());
        UnityPlayer.UnitySendMessage("SDKSupervisorDemo", "GetBeiJingTime", beijingTime);

    }

    /**
     * Every message goes to the AdsControllerState method of the SDKSupervisorDemo object in
     * Unity.
     */
    public static void SendMessage2u3d(String methodName, String message) {

        Logger.d("synodexSDKa", "SendMessage2u3d "+ message);
        UnityPlayer.UnitySendMessage("SDKSupervisorDemo", "AdsControllerState", message);
    }

    /**
     * Lifts the hold on interstitials that initAds put in place.
     */
    public void unlockOverLevel(String str){
        Logger.d(this, "unlockOverLevel");
        AdsUtils.getInstance().adInitCtrl(AdsUtils.AdType.INTERSTITIAL, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsUtils.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsUtils.getInstance().onResume(this);
    }

    public void showToast(final String msg){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects JSON such as {"type":"level","level":"30"}; any other type is ignored. Reaching
     * level 30 also logs "levelUp30".
     */
    public void logEvent(String str){
        try {
            Logger.d(this, "logEvent "+str);
            JSONObject json = new JSONObject(str);
            String type = json.getString("type");
            if ("level".equals(type)) {
                String level = json.getString("level");
                Bundle bundle = new Bundle();
                bundle.putString("fb_level", level);
                appEventsLogger.logEvent("fb_mobile_level_achieved", bundle);
                int levelInt = Utils.getIntSafe(level);
                if(levelInt == 30){
                    appEventsLogger.logEvent("levelUp30");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void logAdClickEvent(String adType  ) {

        Bundle bundle = new Bundle();
        bundle.putString("ad_type", adType);
        appEventsLogger.logEvent("AdClick", bundle);
    }

    public void logAdImpressionEvent(String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", adType);
        appEventsLogger.logEvent("AdImpression", bundle);
    }

    @Override
    protected void onStart() {
        // The request is sent before super.onStart, on every start of the activity, not only the
        // first.
        ProtocolBase.postRequest(this);
        super.onStart();
    }
}
