/* Stand-in for Firebase Analytics: logs whether collection is on. */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        // Creates a new object on each call, whereas the real getInstance returns one shared
        // instance.
        return new FirebaseAnalytics();
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i("FirebaseAnalytics", "collection enabled " + enabled);
    }
}
