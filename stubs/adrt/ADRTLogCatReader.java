package adrt;

import android.content.Context;

/**
 * Stand-in for the IDE's debug-log bridge, which is not part of this project. It does nothing.
 */
public class ADRTLogCatReader {
    public static void onContext(Context context, String ideId) {
    }
}
