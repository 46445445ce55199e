/* Stand-in for Umeng's game analytics: logs its initialisation. */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    public static void init(Context context) {
        Log.i("UMGameAgent", "init " + context.getPackageName());
    }
}
