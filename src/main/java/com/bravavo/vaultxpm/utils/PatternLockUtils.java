/*
 * Sets, checks and clears the lock pattern through PreferenceUtils, all under one key, where an
 * empty or missing value means that no pattern is set.
 */
package com.bravavo.vaultxpm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bravavo.vaultxpm.patternlock.PatternView;

import me.zhanghai.android.patternlock.PatternUtils;

import java.util.List;

/**
 * Keeps the lock pattern in the default preferences as the SHA-1 of its cells, never the pattern
 * itself.
 */
public class PatternLockUtils {

    private static final String KEY_PATTERN_SHA1 = "pref_key_pattern_sha1";

    public static void setPattern(List<PatternView.Cell> pattern, Context context) {
        // The write is applied rather than committed, but SharedPreferences update memory at once,
        // so a check right after already sees the new hash.
        PreferenceUtils.putString(KEY_PATTERN_SHA1, PatternUtils.patternToSha1String(pattern), context);
    }

    public static boolean hasPattern(Context context) {
        return !TextUtils.isEmpty(PreferenceUtils.getString(KEY_PATTERN_SHA1, "", context));
    }

    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        // hasPattern runs first, so that with no stored pattern nothing can match the empty
        // default.
        return hasPattern(context) && TextUtils.equals(PatternUtils.patternToSha1String(pattern),
                PreferenceUtils.getString(KEY_PATTERN_SHA1, "", context));
    }

    public static void clearPattern(Context context) {
        // After this, hasPattern returns false and isPatternCorrect rejects every pattern.
        PreferenceUtils.remove(KEY_PATTERN_SHA1, context);
    }
}
