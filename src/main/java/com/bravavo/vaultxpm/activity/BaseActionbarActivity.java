package com.bravavo.vaultxpm.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import as.leap.LASAnalytics;

import com.bravavo.vaultxpm.utils.PatternLockUtils;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

/**
 * Base of the toolbar screens: keeps the context and status bar height, makes the status bar
 * translucent, reports the page name to analytics while the screen is shown, and copies text to
 * the clipboard.
 */
public class BaseActionbarActivity extends AppCompatActivity {

    protected Context mContext;
    protected int mStatusBarHeight;

    private String mClassName;

    /** When a screen of ours last paused: the next resume measures the time away from it. */
    private static long sLastPausedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read here so subclasses can pad their toolbar right after super.onCreate.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Stays 0 when the platform has no such dimension, leaving the toolbars unpadded.
        mStatusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LASAnalytics.onResume(this);
        LASAnalytics.onPageStart(mClassName);
        // App lock: back after "autolockseconds" (a long, 0 = never) away, lock on, pattern set.
        long lockMillis = PreferenceManager.getDefaultSharedPreferences(this).getLong("autolockseconds", 30L) * 1000;
        // sLastPausedAt is 0 until the first pause, so a cold start never locks here.
        // ConfirmLockActivity is excluded so it never launches itself again. elapsedRealtime keeps
        // counting while the device sleeps, so screen-off time counts. With the default of 30, the
        // limit is 30 * 1000 = 30000 ms.
        if (sLastPausedAt > 0 && lockMillis > 0 && !(this instanceof ConfirmLockActivity)
                && SystemClock.elapsedRealtime() - sLastPausedAt >= lockMillis
                && PreferenceUtils.getBoolean("lockstate", false, this) && PatternLockUtils.hasPattern(this)) {
            startActivity(new Intent(this, ConfirmLockActivity.class));
        }
    }

    @Override
    protected void onPause() {
        LASAnalytics.onPause(this);
        LASAnalytics.onPageEnd(mClassName);
        // Stamped on every pause, including moves between our own screens. The next screen then
        // measures a near-zero gap, so only time spent away from the app can trigger the lock.
        sLastPausedAt = SystemClock.elapsedRealtime();
        super.onPause();
    }

    /**
     * From KitKat on the status bar is drawn translucent over the content; the screens pad their
     * toolbar by mStatusBarHeight to match.
     */
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The page name reported to analytics in onResume and onPause.
     */
    public void setClassName(String className) {
        mClassName = className;
    }

    public void copyText(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip, and the text stays on the clipboard after this screen
        // closes.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
