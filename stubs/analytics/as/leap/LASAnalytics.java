/*
 * Stand-in for the LeapCloud analytics SDK (as.leap.LASAnalytics), which is not available here.
 * It offers only the calls the app makes and does nothing, so the app runs without the real SDK.
 */
package as.leap;

import android.app.Activity;
import android.content.Context;

public final class LASAnalytics {

    private LASAnalytics() {
    }

    public static void initialize(Context context, String appId, String appKey) {
    }

    public static void setAnalyticsEnabled(boolean enabled) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
