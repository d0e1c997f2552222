/*
 * Shows the shared pattern layout with its buttons hidden and leaves the verdict on each finished
 * pattern to the subclass's isPatternCorrect. On a miss the grid shows the Wrong mode and a clear
 * is posted for CLEAR_PATTERN_DELAY_MILLI later. Starting a new pattern or clearing the grid
 * removes that pending clear, so a late clear never wipes a fresh drawing.
 */
package com.bravavo.vaultxpm.patternlock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.activity.BaseActionbarActivity;

import java.util.List;

/**
 * Asks for the pattern: each drawn pattern goes to isPatternCorrect; a correct one closes the
 * screen with RESULT_OK, a wrong one shows a message and is cleared. There is no cancel button.
 */
public abstract class ConfirmPatternActivity extends BaseActionbarActivity implements
        PatternView.OnPatternListener {

    /**
     * Two seconds, in milliseconds, that a wrong pattern stays on screen.
     */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    private TextView mMessageText;
    private PatternView mPatternView;

    /**
     * Posted on the pattern view itself, so removeCallbacks on that same view is what cancels it.
     */
    private final Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        initViews();
    }

    private void initViews() {
        mMessageText = (TextView) findViewById(R.id.pattern_lock_message);
        mPatternView = (PatternView) findViewById(R.id.pattern_lock_pattern);
        // Hides the layout's button row; this screen reacts only to drawn patterns.
        findViewById(R.id.pattern_lock_buttons).setVisibility(View.GONE);
        mMessageText.setText(R.string.pl_draw_pattern_to_unlock);
        // Read once at creation, so a subclass changing its answer later has no effect on this
        // view.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(this);
    }

    /**
     * True hides the drawn path.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected abstract boolean isPatternCorrect(List<PatternView.Cell> pattern);

    @Override
    public void onPatternStart() {
        mPatternView.removeCallbacks(mClearPatternRunnable);
        // Resets the Wrong display left by a failed try before the new drawing shows.
        mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        mPatternView.removeCallbacks(mClearPatternRunnable);
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        if (isPatternCorrect(pattern)) {
            // Tells the caller the pattern matched; leaving by back keeps Android's default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        } else {
            mMessageText.setText(R.string.pl_wrong_pattern);
            mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            mPatternView.postDelayed(mClearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
        }
    }
}
