/* Stand-in for the Audience Network SDK's initialisation: remembers the application it was initialised for. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static Context initialized;

    public static void initialize(Context context) {
        // Takes effect at once, whereas the real SDK initialises asynchronously and isInitialized
        // turns true only once that finishes.
        initialized = context.getApplicationContext();
    }

    public static boolean isInitialized(Context context) {
        return initialized == context.getApplicationContext();
    }
}
