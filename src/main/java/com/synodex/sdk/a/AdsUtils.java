/*
 * A singleton that keeps at most one loaded ad per ad type and tries the platforms in each type's
 * sequence until one loads. load starts a walk at index 0. Each Ad wraps an AdNetwork for one
 * platform: its onError moves on to the next index and its onLoaded stores the ad in ready. A walk
 * that runs past the end reports status 0 and posts a retry after checkTime. show hands out the
 * ready ad, and the ad's onClose posts the next load. init must run first, because loads, retries
 * and reports use the activity, listener, handler and DeviceInfo that it sets.
 */
package com.synodex.sdk.a;

import android.app.Activity;
import android.os.Handler;

import com.synodex.sdk.a.utils.HttpUtils;

import adnetworks.AdNetwork;

public class AdsUtils {
    public static boolean TEST_MODE = false;

    /**
     * These are request ids for HttpUtils.doRequest: 1 carries the device info and is sent once
     * per init; 2 carries an AdLog and is sent for each impression.
     */
    private static final int REQUEST_DEVICE = 1;
    private static final int REQUEST_AD_LOG = 2;
    private static final AdsUtils instance = new AdsUtils();

    public enum AdType {
        BANNER, INTERSTITIAL, REWARDVIDEO
    }

    public enum AdPlatform {
        NOAD, ADMOB_BANNER, ADMOB_INTERSTITIAL, ADMOB_VIDEOINTERSTITIAL, ADMOB_REWARDVIDEO,
        FBADS_INTERSTITIAL, FBADS_REWARDVIDEO, UNITYADS_VIDEO, UNITYADS_REWARDVIDEO;

        public int getValue() {
            return ordinal();
        }
    }

    public interface AdsUtilsListener {
        void onReward(AdType adType, AdPlatform adPlatform, int adPlace);

        void onClose(AdType adType, AdPlatform adPlatform);

        void onImpression(AdType adType, AdPlatform adPlatform);

        void onAdStatus(AdType adType, int status);

        void onLoaded(AdType adType, AdPlatform adPlatform);

        void onError(AdType adType, AdPlatform adPlatform, String msg);
    }

    /**
     * Platform ordinals to try, indexed by AdType ordinal. While a type's list is empty, load
     * tries nothing, reports status 0 and retries after checkTime.
     */
    private final int[][] sequence = {{}, {}, {}};
    private final boolean[] enabled = {true, true, true};
    private final long[] checkTime = {30 * 1000, 30 * 1000, 30 * 1000};
    /**
     * Both arrays are indexed by AdType ordinal. load checks both, so a type has at most one walk
     * at a time, and none while an ad is waiting to be shown.
     */
    private Ad[] ready = new Ad[3];
    private boolean[] loading = new boolean[3];
    /**
     * A retry that fires while paused is dropped, not delayed; onResume calls loadAll to make up
     * for it.
     */
    private boolean paused;
    private int adPlace;
    private Activity activity;
    private AdsUtilsListener listener;
    private DeviceInfo deviceInfo;
    private Handler handler;

    public static AdsUtils getInstance() {
        return instance;
    }

    public void setInterstitialsCheckTime(long time) {
        checkTime[AdType.INTERSTITIAL.ordinal()] = time;
    }

    public void setRewardVideoCheckTime(long time) {
        checkTime[AdType.REWARDVIDEO.ordinal()] = time;
    }

    public void setAdSequence(int[] banner, int[] interstitial, int[] rewardVideo) {
        sequence[AdType.BANNER.ordinal()] = banner;
        sequence[AdType.INTERSTITIAL.ordinal()] = interstitial;
        sequence[AdType.REWARDVIDEO.ordinal()] = rewardVideo;
    }

    public void setAdPlace(int adPlace) {
        this.adPlace = adPlace;
    }

    /**
     * Before init, activity is null and only the flag is stored; init's loadAll then honours it.
     * Turning a type off leaves its ready ad in place.
     */
    public void adInitCtrl(AdType adType, boolean on) {
        enabled[adType.ordinal()] = on;
        if (activity != null) {
            load(adType);
        }
    }

    public void init(Activity activity, AdsUtilsListener listener) {
        this.activity = activity;
        this.listener = listener;
        handler = new Handler(activity.getMainLooper());
        ready = new Ad[3];
        loading = new boolean[3];
        deviceInfo = new DeviceInfo(activity);
        HttpUtils.setDebug(TEST_MODE);
        report(null, REQUEST_DEVICE);
        loadAll();
    }

    private void loadAll() {
        for (AdType adType : AdType.values()) {
            load(adType);
        }
    }

    private void load(AdType adType) {
        int type = adType.ordinal();
        if (enabled[type] && ready[type] == null && !loading[type]) {
            loading[type] = true;
            load(adType, 0);
        }
    }

    /**
     * Tries the platform at position index. For example, with a sequence of {6, 4}, index 0 loads
     * FBADS_REWARDVIDEO; if that fails, its onError calls this method with 1 for
     * ADMOB_REWARDVIDEO, and a second failure reaches index 2, which is past the end.
     */
    private void load(AdType adType, int index) {
        if (index < sequence[adType.ordinal()].length) {
            new Ad(adType, index).network.load(activity);
            return;
        }
        loading[adType.ordinal()] = false;
        listener.onAdStatus(adType, 0);
        loadLater(adType);
    }

    private void loadLater(final AdType adType) {
        // Posted retries are never cancelled, so several can be pending at once. Each one goes
        // through load(adType), whose guard drops it if an ad is already ready or loading.
        handler.postDelayed(() -> {
            if (!paused) {
                load(adType);
            }
        }, checkTime[adType.ordinal()]);
    }

    private void report(AdLog adLog, int requestId) {
        new Thread(() -> HttpUtils.doRequest(adLog, deviceInfo, requestId)).start();
    }

    /**
     * With nothing ready, the caller still gets onClose, with NOAD. Interstitials and reward
     * videos leave ready before they are shown, so each is shown only once and the next load waits
     * for its onClose. A banner stays in ready for later shows and for closeBannerAd.
     */
    private void show(AdType adType) {
        Ad ad = ready[adType.ordinal()];
        if (ad == null) {
            listener.onClose(adType, AdPlatform.NOAD);
            return;
        }
        if (adType != AdType.BANNER) {
            ready[adType.ordinal()] = null;
        }
        ad.network.show(activity);
    }

    public void showBannerAd() {
        show(AdType.BANNER);
    }

    public void showInterstitialAd() {
        show(AdType.INTERSTITIAL);
    }

    public void showRewardVideoAd() {
        show(AdType.REWARDVIDEO);
    }

    /**
     * The banner stays in ready, so isLoadedBanner stays true and showBannerAd can show it again.
     */
    public void closeBannerAd() {
        Ad ad = ready[AdType.BANNER.ordinal()];
        if (ad != null) {
            ad.network.hide();
        }
    }

    public boolean isLoadedBanner() {
        return ready[AdType.BANNER.ordinal()] != null;
    }

    public boolean isLoadedInterstitial() {
        return ready[AdType.INTERSTITIAL.ordinal()] != null;
    }

    public boolean isLoadedRewardVideo() {
        return ready[AdType.REWARDVIDEO.ordinal()] != null;
    }

    public void onPause(Activity activity) {
        paused = true;
    }

    public void onResume(Activity activity) {
        paused = false;
        loadAll();
    }

    /** One ad of one platform, from its load to its close. */
    private class Ad implements AdNetwork.Listener {
        final AdType adType;
        final int index;
        final AdPlatform adPlatform;
        final AdNetwork network;

        Ad(AdType adType, int index) {
            this.adType = adType;
            this.index = index;
            // An entry outside 0..8 throws ArrayIndexOutOfBoundsException. The network name is the
            // text before the first underscore: FBADS_REWARDVIDEO gives FBADS, and NOAD gives
            // NOAD. The format passed on is the AdType ordinal.
            adPlatform = AdPlatform.values()[sequence[adType.ordinal()][index]];
            network = new AdNetwork(adPlatform.name().split("_")[0], adType.ordinal(), this);
        }

        @Override
        public void onLoaded() {
            loading[adType.ordinal()] = false;
            ready[adType.ordinal()] = this;
            listener.onLoaded(adType, adPlatform);
            listener.onAdStatus(adType, 1);
        }

        @Override
        public void onError(String msg) {
            listener.onError(adType, adPlatform, msg);
            load(adType, index + 1);
        }

        @Override
        public void onImpression() {
            listener.onImpression(adType, adPlatform);
            report(new AdLog(adType, adPlatform, adPlace, "impression"), REQUEST_AD_LOG);
        }

        @Override
        public void onReward() {
            listener.onReward(adType, adPlatform, adPlace);
        }

        @Override
        public void onClose() {
            listener.onClose(adType, adPlatform);
            loadLater(adType);
        }
    }
}
