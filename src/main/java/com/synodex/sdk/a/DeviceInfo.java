/*
 * Collects the package name, app version name, OS release, device model and default language into
 * the JSON object that AdsUtils sends in its device request.
 */
package com.synodex.sdk.a;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        // Only the application context is kept, so the AdsUtils singleton that holds this object
        // does not hold on to the activity.
        this.context = context.getApplicationContext();
    }

    public JSONObject build() throws Exception {
        String packageName = context.getPackageName();
        return new JSONObject().put("package", packageName)
                .put("appVersion", context.getPackageManager().getPackageInfo(packageName, 0).versionName)
                .put("osVersion", Build.VERSION.RELEASE).put("model", Build.MODEL)
                .put("language", Locale.getDefault().getLanguage());
    }
}
