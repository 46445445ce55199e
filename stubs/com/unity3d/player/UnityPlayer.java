/* Stand-in for the Unity engine's player: a plain view; UnitySendMessage logs what Unity is sent. */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs, whereas the real method calls the named method on the named GameObject in
        // Unity.
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
