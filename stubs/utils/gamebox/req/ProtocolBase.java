/* Stand-in for the game-box request plug-in, which is not part of this project: logs the request it posts. */
package utils.gamebox.req;

import android.content.Context;
import android.util.Log;

public class ProtocolBase {
    public static void postRequest(Context context) {
        Log.i("ProtocolBase", "postRequest " + context.getPackageName());
    }
}
