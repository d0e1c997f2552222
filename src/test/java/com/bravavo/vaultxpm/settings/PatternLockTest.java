/*
 * Robolectric tests of the pattern lock: setting, changing and turning it off from Settings, and
 * the automatic lock when MainActivity comes back after time away. Patterns are drawn with real
 * touch events on the 3x3 grid, cells numbered 0 to 8 row by row, and the fake system clock is
 * advanced so time away and touch timing are under the test's control. Results of
 * ConfirmLockActivity are handed back to MainActivity by hand with receiveResult, since
 * Robolectric does not deliver them. State is checked through PreferenceUtils, PatternLockUtils
 * and the ON/OFF label in MainActivity.
 */
package com.bravavo.vaultxpm.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.activity.ConfirmLockActivity;
import com.bravavo.vaultxpm.activity.MainActivity;
import com.bravavo.vaultxpm.activity.SetLockActivity;
import com.bravavo.vaultxpm.patternlock.PatternView;
import com.bravavo.vaultxpm.utils.PatternLockUtils;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PatternLockTest extends VaultTestBase {

    /**
     * Top row left to right, then down the right column; five cells.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8};
    /**
     * Left column bottom to top, then cell 1; four cells, above the three-dot minimum.
     */
    private static final int[] NEW_PATTERN = {6, 3, 0, 1};

    /** Settings: set (drawn twice), change (old one confirmed first), turn off; the label follows. */
    @Test
    public void setChangeAndTurnOffFromSettings() throws Exception {
        signUpAndLogin("lock@example.com", "Passw0rd!x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_settings).performClick();
        TextView label = (TextView) main.findViewById(R.id.pattern_lock_stat);
        // No pattern is set yet, so the label reads OFF.
        assertEquals("OFF", label.getText().toString());

        main.findViewById(R.id.pattern_lock_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetLockActivity.class.getName(), intent.getComponent().getClassName());
        SetLockActivity set = setPattern(intent, PATTERN);
        assertTrue(set.isFinishing());
        // The label in MainActivity updates after SetLockActivity finishes.
        assertEquals("ON", label.getText().toString());
        assertTrue(PreferenceUtils.getBoolean("lockstate", false, main));

        // Change: the current pattern is asked for first (a cancel leads nowhere), then a new one is set.
        main.findViewById(R.id.pattern_lock_setting).performClick();
        // The first click starts the confirm screen; answering it with a cancel must start nothing
        // further.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(setPattern(confirmFromSettings(main, null, PATTERN), NEW_PATTERN).isFinishing());

        // Turn off: the old pattern no longer opens the way, the new one does; the switch clears it.
        set = Robolectric.buildActivity(SetLockActivity.class, confirmFromSettings(main, PATTERN, NEW_PATTERN)).setup().get();
        CompoundButton toggle = (CompoundButton) set.findViewById(R.id.pattern_lock_switch);
        // The switch starts checked because a pattern is set.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(PatternLockUtils.hasPattern(main));
        assertFalse(PreferenceUtils.getBoolean("lockstate", true, main));
        assertEquals("OFF", label.getText().toString());
    }

    /** Settings row with the lock on: ConfirmLockActivity for a result, then SetLockActivity once confirmed. */
    private static Intent confirmFromSettings(MainActivity main, int[] wrong, int[] right) {
        main.findViewById(R.id.pattern_lock_setting).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmLockActivity.class.getName(), confirm.getComponent().getClassName());
        ConfirmLockActivity conf = Robolectric.buildActivity(ConfirmLockActivity.class, confirm).setup().get();
        View grid = conf.findViewById(R.id.pattern_lock_pattern);
        if (wrong != null) {
            draw(grid, wrong);
            assertFalse("a wrong pattern lets through", conf.isFinishing());
        }
        draw(grid, right);
        assertTrue(conf.isFinishing());
        // MainActivity gets the confirm screen's own result code and, on success, starts
        // SetLockActivity.
        shadowOf(main).receiveResult(confirm, shadowOf(conf).getResultCode(), null);
        Intent set = shadowOf(main).getNextStartedActivity();
        assertEquals(SetLockActivity.class.getName(), set.getComponent().getClassName());
        return set;
    }

    /** BaseActionbarActivity.onResume: back after "autolockseconds" (30 unless chosen) away, lock on, pattern set. */
    @Test
    public void appLockAfterAutoLockTime() throws Exception {
        signUpAndLogin("away@example.com", "Passw0rd!x");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Sets the pattern directly, skipping the setup screens.
        PatternLockUtils.setPattern(cells(PATTERN), main.get());
        PreferenceUtils.putBoolean("lockstate", true, main.get());
        // 29 seconds is below the default of 30, so no lock screen starts.
        assertNull(comeBackAfter(main, 29));
        // Exactly 30 seconds away is enough to lock.
        Intent lock = comeBackAfter(main, 30);
        assertEquals(ConfirmLockActivity.class.getName(), lock.getComponent().getClassName());

        // Away again from the lock screen itself: it does not lock itself; the right pattern closes it.
        main.pause();
        ActivityController<ConfirmLockActivity> conf = Robolectric.buildActivity(ConfirmLockActivity.class, lock).setup();
        conf.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        conf.restart().resume();
        // 60 seconds away from the lock screen itself starts no new lock screen.
        assertNull(shadowOf(conf.get()).getNextStartedActivity());
        draw(conf.get().findViewById(R.id.pattern_lock_pattern), PATTERN);
        assertTrue(conf.get().isFinishing());
        conf.pause();
        // After unlocking, returning to MainActivity does not lock again.
        main.resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // 0 seconds is stored for "Never", so even 100000 seconds away does not lock.
        PreferenceUtils.putLong("autolockseconds", 0L, main.get());
        assertNull("Never", comeBackAfter(main, 100000));
        PreferenceUtils.putLong("autolockseconds", 10L, main.get());
        // A 10-second limit and 60 seconds away would lock, but the lock is off.
        PreferenceUtils.putBoolean("lockstate", false, main.get());
        assertNull("lock off", comeBackAfter(main, 60));
        PreferenceUtils.putBoolean("lockstate", true, main.get());
        // Lock on but no pattern stored: still no lock screen.
        PatternLockUtils.clearPattern(main.get());
        assertNull("no pattern", comeBackAfter(main, 60));
    }

    /**
     * Pauses and stops MainActivity, advances the fake clock, then restarts and resumes it;
     * returns the intent started on return, or null.
     */
    private static Intent comeBackAfter(ActivityController<MainActivity> main, int seconds) {
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        main.restart().resume();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /**
     * Walks the two-step setup: a three-cell drawing keeps the right button disabled, the pattern
     * enables it, a different second drawing disables it again, and repeating the pattern
     * confirms.
     */
    private static SetLockActivity setPattern(Intent intent, int[] pattern) {
        SetLockActivity set = Robolectric.buildActivity(SetLockActivity.class, intent).setup().get();
        View grid = set.findViewById(R.id.pattern_lock_pattern);
        View next = set.findViewById(R.id.pattern_lock_right_button);
        draw(grid, new int[]{0, 1, 2});
        assertFalse("3 dots are too few", next.isEnabled());
        draw(grid, pattern);
        next.performClick();
        draw(grid, new int[]{0, 4, 8, 7});
        assertFalse("second drawing differs", next.isEnabled());
        draw(grid, pattern);
        next.performClick();
        return set;
    }

    /** Drags a finger through the grid cells (0..8, row by row) with real touch events. */
    private static void draw(View grid, int[] cells) {
        // Advancing the clock and idling runs any main-looper work due by then before the new drag
        // starts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
        float w = grid.getWidth() / 3f, h = grid.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k <= cells.length; k++) {
            // The index is clamped, so the final UP event lands on the last cell again; for {0, 1,
            // 2} the events are DOWN on 0, MOVE on 1, MOVE on 2, UP on 2.
            int c = cells[Math.min(k, cells.length - 1)];
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, touched at (2.5w, 1.5h); events are 10
            // ms apart.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, (c % 3 + 0.5f) * w, (c / 3 + 0.5f) * h, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the same cells as draw uses, as row c / 3 and column c % 3, for setting a pattern
     * without touches.
     */
    private static List<PatternView.Cell> cells(int[] cells) {
        List<PatternView.Cell> list = new ArrayList<>();
        for (int c : cells) {
            list.add(PatternView.Cell.of(c / 3, c % 3));
        }
        return list;
    }
}
