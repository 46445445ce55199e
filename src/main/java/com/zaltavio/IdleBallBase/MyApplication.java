/*
 * Application entry point that initialises the Audience Network ads SDK once per process, before
 * any activity starts.
 */
package com.zaltavio.IdleBallBase;

import android.support.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(this);

    }

}
