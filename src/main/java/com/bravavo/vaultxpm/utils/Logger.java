/*
 * Writes debug lines to the log and shows short toasts for the given context.
 */
package com.bravavo.vaultxpm.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug logging and short toasts.
 */
public class Logger {
    /**
     * Every debug line uses this one tag, so filtering the log by it shows all of them.
     */
    private static final String TAG = "VaultXPM";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
