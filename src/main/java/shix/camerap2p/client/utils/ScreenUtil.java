/*
 * Width of the display in pixels, taken from the context's resource display metrics.
 */
package shix.camerap2p.client.utils;

import android.content.Context;

/**
 * Screen measures.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
