/* Stand-in for the game's protocol plug-in, which is not part of this project: logs that it was registered. */
package com.game.plugin;

import android.app.Activity;
import android.util.Log;

public class protocol {
    public static void r(Activity activity) {
        Log.i("protocol", "r " + activity.getClass().getSimpleName());
    }
}
