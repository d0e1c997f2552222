/*
 * Stand-in for the LeapCloud analytics SDK (as.leap.LASAnalytics), which is not available here.
 * It offers only the calls the app makes and sends nothing anywhere: it keeps the app's id and
 * whether analytics is switched on, so the app runs the same with or without the real SDK.
 */
package as.leap;

import android.app.Activity;
import android.content.Context;

public final class LASAnalytics {

    private static String sAppId;
    private static boolean sEnabled;

    private LASAnalytics() {
    }

    /** Keeps the app's id; the key is only needed by the real service. */
    public static void initialize(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void setAnalyticsEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /** The real SDK starts a session for the activity here. */
    public static void onResume(Activity activity) {
    }

    /** The real SDK ends the activity's session here. */
    public static void onPause(Activity activity) {
    }

    /** The real SDK starts timing the named page here. */
    public static void onPageStart(String pageName) {
    }

    /** The real SDK stops timing the named page here. */
    public static void onPageEnd(String pageName) {
    }
}
