package com.bravavo.vaultxpm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

public class DeviceUtils {

    /**
     * Rounds to the nearest pixel, e.g. 10 dip at density 1.5 gives 15 px.
     */
    public static int dipToPixels(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The app's version name, or an empty string if the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
