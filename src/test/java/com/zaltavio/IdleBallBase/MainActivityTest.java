/*
 * Runs MainActivity under Robolectric with SdkServer behind the HTTP proxy, and checks what each
 * of its Unity-facing calls does through the log lines of the classes it calls. Each test gets a
 * fresh server and activity, and the main looper is idled so posted ad loads finish before the
 * test starts. ShadowLog is cleared just before the action under test, so logs() and unity() see
 * only that action's output. Requests sent to the server are read from SdkServer.received and
 * polled for, because reports are sent from their own threads.
 */
package com.zaltavio.IdleBallBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.ads.AudienceNetworkAds;
import com.synodex.sdk.a.AdsUtils;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = SdkServer.start(0);
        // received is static and outlives each server, so it must be cleared; otherwise requests
        // from earlier tests would satisfy received().
        SdkServer.received.clear();
        HttpUtilsTest.proxy(server.getAddress().getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(Duration.ZERO);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void idle(Duration time) {
        // Runs the tasks due within time, advancing the looper's clock, so delayed retries can run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What reached Unity since the last clear, the objects' messages as JSON. */
    private static List<JSONObject> unity() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (String message : logs("Unity")) {
            // Each Unity log line reads "Object.method message", and the text after the first
            // space is the JSON message.
            messages.add(new JSONObject(message.substring(message.indexOf(' ') + 1)));
        }
        return messages;
    }

    /**
     * Polls for up to about 10 seconds, 100 tries 100 ms apart, because AdsUtils.report sends its
     * request from a background thread.
     */
    private static String received(String part) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (String request : SdkServer.received) {
                if (request.contains(part)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the SDK server got no " + part);
    }

    private void showAds(int adType, int adPlace) {
        ShadowLog.clear();
        activity.showAds("{\"adType\":" + adType + ",\"adPlace\":" + adPlace + "}");
        idle(Duration.ZERO);
    }

    @Test
    public void startSetsUpTheGameAndItsServices() throws Exception {
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertTrue(AudienceNetworkAds.isInitialized(activity));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Each of these classes logs under its own tag, so the first entry shows the call was
        // made, and with which argument.
        assertEquals("r MainActivity", logs("protocol").get(0));
        assertEquals("init com.zaltavio.IdleBallBase", logs("UMGameAgent").get(0));
        assertEquals("collection enabled true", logs("FirebaseAnalytics").get(0));
        assertEquals("postRequest com.zaltavio.IdleBallBase", logs("ProtocolBase").get(0));
        // After start, the banner and the reward video are loaded but the interstitial is not;
        // unlockOverLevelLetsInterstitialsLoad shows that it loads only after unlockOverLevel.
        assertTrue(AdsUtils.getInstance().isLoadedBanner());
        assertTrue(AdsUtils.getInstance().isLoadedRewardVideo());
        assertFalse(AdsUtils.getInstance().isLoadedInterstitial());
        // requestId 1 is AdsUtils' device request, which carries the DeviceInfo JSON.
        JSONObject device = new JSONObject(received("\"requestId\":1")).getJSONObject("deviceInfo");
        assertEquals("com.zaltavio.IdleBallBase", device.getString("package"));
    }

    @Test
    public void showAdsPlaysARewardVideoAndReportsIt() throws Exception {
        showAds(2, 7);
        List<JSONObject> messages = unity();
        // Three messages arrive in order: status 1 with adPlatform 6 (FBADS_REWARDVIDEO by
        // ordinal), then the reward carrying place 7, then status 0 when the ad closes.
        assertEquals(3, messages.size());
        assertEquals("{\"msgType\":2,\"adType\":2,\"adPlatform\":6,\"adPlayStatus\":1,\"function\":\"AdsControllerState\"}",
                messages.get(0).toString());
        assertEquals(7, messages.get(1).getInt("reward"));
        assertEquals(0, messages.get(2).getInt("adPlayStatus"));
        assertEquals(List.of("AdClick Bundle[{ad_type=REWARDVIDEO}]", "AdImpression Bundle[{ad_type=REWARDVIDEO}]"),
                logs("AppEventsLogger"));
        // The impression's AdLog is sent with place 7, which is how this string picks its request
        // out of everything received.
        JSONObject adLog = new JSONObject(received("\"adPlace\":7")).getJSONObject("adlog");
        assertEquals(6, adLog.getInt("adPlatform"));
        assertEquals("impression", adLog.getString("event"));
    }

    @Test
    public void anInterstitialBeforeUnlockOverLevelClosesWithNoAd() throws Exception {
        // The static flag is set only around this one call, and finally resets it even if the call
        // throws, so other tests see false.
        AdsUtils.TEST_MODE = true;
        try {
            showAds(1, 1);
        } finally {
            AdsUtils.TEST_MODE = false;
        }
        // adPlatform 0 is NOAD. No interstitial is ready before unlockOverLevel, so show answers
        // with onClose at once.
        assertEquals("{\"msgType\":2,\"adType\":1,\"adPlatform\":0,\"adPlayStatus\":0,\"function\":\"AdsControllerState\"}",
                unity().get(0).toString());
        assertEquals("NOAD no ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockOverLevelLetsInterstitialsLoad() throws Exception {
        activity.unlockOverLevel("1");
        idle(Duration.ZERO);
        showAds(1, 2);
        // 5 is FBADS_INTERSTITIAL by ordinal.
        assertEquals(5, unity().get(0).getInt("adPlatform"));
    }

    @Test
    @Config(application = Application.class)
    public void aFailingPlatformHandsOnToTheNext() throws Exception {
        // With a plain Application instead of MyApplication, AudienceNetworkAds is not
        // initialised, so AdNetwork fails the FBADS load and the next platform, 4
        // (ADMOB_REWARDVIDEO), serves the ad.
        showAds(2, 1);
        assertEquals(4, unity().get(0).getInt("adPlatform"));
    }

    @Test
    public void closeAdsTakesTheBannerDown() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        showAds(0, 1);
        assertEquals(1, unity().get(0).getInt("adPlayStatus"));
        // The banner view is added as a second child beside the UnityPlayer.
        assertEquals(2, content.getChildCount());
        activity.closeAds("{\"adType\":0}");
        // hide posts the removal, so the looper has to run before the children are counted.
        idle(Duration.ZERO);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void isLoadedAnswersForEachType() throws Exception {
        ShadowLog.clear();
        activity.isLoaded(1);
        activity.isLoaded(2);
        idle(Duration.ZERO);
        // The answers reach Unity in call order: 0 because no interstitial is ready before
        // unlockOverLevel, and 1 because a reward video is loaded.
        assertEquals(0, unity().get(0).getInt("hasAd"));
        assertEquals(1, unity().get(1).getInt("hasAd"));
    }

    @Test
    public void isReaySendsTodayInBeijing() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        ShadowLog.clear();
        activity.IsReay();
        assertEquals("SDKSupervisorDemo.GetBeiJingTime " + format.format(new Date()), logs("Unity").get(0));
    }

    @Test
    public void logEventLogsLevels() {
        ShadowLog.clear();
        activity.logEvent("{\"type\":\"level\",\"level\":\"30\"}");
        activity.logEvent("{\"type\":\"level\",\"level\":\"5\"}");
        activity.logEvent("level 5");
        // Level 30 gives both the standard level event and levelUp30, level 5 gives only the
        // standard event, and text that isn't JSON logs nothing.
        assertEquals(List.of("fb_mobile_level_achieved Bundle[{fb_level=30}]", "levelUp30",
                "fb_mobile_level_achieved Bundle[{fb_level=5}]"), logs("AppEventsLogger"));
    }

    @Test
    public void aUsedUpAdIsBackAfterTheCheckTimeUnlessPaused() {
        // A shown reward video comes back within one check interval, and 10 s of looper time is
        // enough here. While paused, the posted retry finds paused set and does nothing; resume's
        // loadAll then loads at once.
        showAds(2, 1);
        assertFalse(AdsUtils.getInstance().isLoadedRewardVideo());
        idle(Duration.ofSeconds(10));
        assertTrue(AdsUtils.getInstance().isLoadedRewardVideo());
        showAds(2, 1);
        controller.pause();
        idle(Duration.ofSeconds(10));
        assertFalse(AdsUtils.getInstance().isLoadedRewardVideo());
        controller.resume();
        idle(Duration.ZERO);
        assertTrue(AdsUtils.getInstance().isLoadedRewardVideo());
    }

    /**
     * Banner impressions never count toward viewAdOver6; only the sixth reward-video impression
     * logs it. Each round idles 10 s so the next reward video is loaded before the next show.
     */
    @Test
    public void everySixthNonBannerImpressionLogsViewAdOver6() {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            showAds(0, 1);
            // Collected across all six banner rounds, so a viewAdOver6 caused by banners would be
            // caught by the loop below.
            events.addAll(logs("AppEventsLogger"));
        }
        for (int i = 0; i < 6; i++) {
            assertFalse(events.contains("viewAdOver6"));
            showAds(2, 1);
            // Replaced every round, so after the loop this list holds only the sixth show's
            // events.
            events = logs("AppEventsLogger");
            idle(Duration.ofSeconds(10));
        }
        assertTrue(events.contains("viewAdOver6"));
    }

    @Test
    public void aJobGivenToMyJobServiceRunsIt() {
        // The manifest must route the job dispatcher's execute action to MyJobService.
        Intent job = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(activity.getPackageName());
        assertEquals(MyJobService.class.getName(),
                activity.getPackageManager().queryIntentServices(job, 0).get(0).serviceInfo.name);
        // The execute intent makes JobService.onStartCommand run onStartJob, and isStoppedBySelf
        // is true because onStartJob returned false.
        MyJobService service = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        assertEquals("Performing long running task in scheduled job", logs("MyJobService").get(0));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
