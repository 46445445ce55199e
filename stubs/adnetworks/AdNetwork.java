/*
 * Stand-in for the ad networks' SDKs (AdMob, Audience Network, Unity Ads), which reach ad servers that no
 * machine here reaches. A load succeeds, posted on the main looper, but an Audience Network ad fails until
 * AudienceNetworkAds.initialize has run; showing posts the impression, for a rewarded ad the reward, then the
 * close; a banner is a small plain view at the bottom of the activity until it is hidden.
 */
package adnetworks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AudienceNetworkAds;

public class AdNetwork {
    public interface Listener {
        void onLoaded();

        void onError(String msg);

        void onImpression();

        void onReward();

        void onClose();
    }

    private static final int BANNER = 0;
    private static final int REWARDED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String network;
    private final int format;
    private final Listener listener;
    private View banner;

    /** network: ADMOB, FBADS or UNITYADS; format: 0 banner, 1 interstitial, 2 rewarded. */
    public AdNetwork(String network, int format, Listener listener) {
        this.network = network;
        this.format = format;
        this.listener = listener;
    }

    public void load(Context context) {
        handler.post(() -> {
            if ("FBADS".equals(network) && !AudienceNetworkAds.isInitialized(context)) {
                listener.onError("Audience Network is not initialized");
            } else {
                listener.onLoaded();
            }
        });
    }

    public void show(Activity activity) {
        handler.post(() -> {
            if (format == BANNER && banner == null) {
                banner = new View(activity);
                banner.setBackgroundColor(Color.DKGRAY);
                activity.addContentView(banner, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 150, Gravity.BOTTOM));
            }
            listener.onImpression();
            if (format == REWARDED) {
                listener.onReward();
            }
            if (format != BANNER) {
                listener.onClose();
            }
        });
    }

    public void hide() {
        handler.post(() -> {
            if (banner != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
                banner = null;
            }
        });
    }
}
