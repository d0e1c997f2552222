/*
 * Walks the user through four stages held in mStage, with updateStage as the one place that sets
 * the message, the button labels and states, and whether the grid takes input. Drawn patterns
 * arrive in onPatternDetected, which checks them against the current stage. Button taps arrive in
 * onClick, which moves between stages, cancels, or hands the stored mPattern to onSetPattern. A
 * pending clear of a wrong pattern is posted on the grid and cancelled whenever drawing starts
 * again.
 */
package com.bravavo.vaultxpm.patternlock;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.activity.BaseActionbarActivity;
import com.bravavo.vaultxpm.views.togglebutton.SwitchButton;

import me.zhanghai.android.patternlock.PatternUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a new pattern: draw one of at least MIN_PATTERN_SIZE dots, Continue, draw it again, Confirm.
 * The confirmed pattern goes to onSetPattern and the screen closes with RESULT_OK. The toolbar
 * (hidden until a subclass shows it) holds the lock's on/off switch.
 */
public class SetPatternActivity extends BaseActionbarActivity implements
        PatternView.OnPatternListener, View.OnClickListener {

    /**
     * Only the first drawing must have this many dots; the second only has to equal the first.
     */
    private static final int MIN_PATTERN_SIZE = 4;
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    // Stages, in order: drawing, first pattern recorded, drawing again, second pattern matched.
    private static final int STAGE_DRAW = 0;
    private static final int STAGE_RECORDED = 1;
    private static final int STAGE_CONFIRM = 2;
    private static final int STAGE_CONFIRMED = 3;
    /**
     * Indexed by stage, so its order must match the STAGE_ constants 0 to 3.
     */
    private static final int[] STAGE_MESSAGES = {R.string.pl_draw_pattern,
            R.string.pl_pattern_recorded, R.string.pl_confirm_pattern, R.string.pl_pattern_confirmed};

    /**
     * Protected so a subclass can show the toolbar and wire the switch; this class does nothing
     * with either after looking them up.
     */
    protected Toolbar mToolbar;
    protected SwitchButton mSwitchButton;
    private TextView mMessageText;
    private PatternView mPatternView;
    private Button mLeftButton;
    private Button mRightButton;

    private int mStage;
    /**
     * A copy of the first accepted pattern, kept from STAGE_RECORDED on and set back to null by
     * Redraw.
     */
    private List<PatternView.Cell> mPattern;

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
        // Starting at the drawing stage makes the message and buttons match an empty grid.
        updateStage(STAGE_DRAW);
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.pattern_lock_toolbar);
        mSwitchButton = (SwitchButton) findViewById(R.id.pattern_lock_switch);
        mMessageText = (TextView) findViewById(R.id.pattern_lock_message);
        mPatternView = (PatternView) findViewById(R.id.pattern_lock_pattern);
        mLeftButton = (Button) findViewById(R.id.pattern_lock_left_button);
        mRightButton = (Button) findViewById(R.id.pattern_lock_right_button);
        mPatternView.setOnPatternListener(this);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
    }

    private void updateStage(int stage) {
        mStage = stage;
        mMessageText.setText(STAGE_MESSAGES[stage]);
        // The left button reads Redraw only while a first pattern waits; in every other stage it
        // is Cancel.
        mLeftButton.setText(stage == STAGE_RECORDED ? R.string.pl_redraw : R.string.pl_cancel);
        // Stages 0 and 1 show Continue and stages 2 and 3 show Confirm; the button is enabled only
        // at 1 and 3, when a pattern is ready to act on.
        mRightButton.setText(stage < STAGE_CONFIRM ? R.string.pl_continue : R.string.pl_confirm);
        mRightButton.setEnabled(stage == STAGE_RECORDED || stage == STAGE_CONFIRMED);
        boolean drawing = stage == STAGE_DRAW || stage == STAGE_CONFIRM;
        // Input is off at stages 1 and 3, so the pattern on screen stays until a button is chosen.
        mPatternView.setInputEnabled(drawing);
        if (drawing) {
            // Entering a drawing stage cancels any pending clear and empties the grid at once.
            mPatternView.removeCallbacks(mClearPatternRunnable);
            mPatternView.clearPattern();
        }
    }

    @Override
    public void onClick(View view) {
        // Any view other than the left button counts as the right button, which does nothing at
        // stages 0 and 2, where it is disabled anyway.
        if (view == mLeftButton) {
            if (mStage == STAGE_RECORDED) {
                mPattern = null;
                updateStage(STAGE_DRAW);
            } else {
                // Cancel at any stage but 1, including stage 3, ends without calling onSetPattern.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (mStage == STAGE_RECORDED) {
            updateStage(STAGE_CONFIRM);
        } else if (mStage == STAGE_CONFIRMED) {
            // The subclass gets the pattern before the result is set and the screen closes.
            onSetPattern(mPattern);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPatternStart() {
        mPatternView.removeCallbacks(mClearPatternRunnable);
        // Drawing replaces the stage message; when the pattern ends, updateStage or
        // showWrongPattern always sets a new one.
        mMessageText.setText(R.string.pl_recording_pattern);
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
        // Patterns detected at stages 1 and 3 are ignored, since input is off then.
        if (mStage == STAGE_DRAW) {
            if (pattern.size() < MIN_PATTERN_SIZE) {
                // With MIN_PATTERN_SIZE 4, a 3-dot pattern shows the too-short message with 4
                // filled in, is cleared two seconds later, and the stage stays at drawing.
                showWrongPattern(getString(R.string.pl_pattern_too_short, MIN_PATTERN_SIZE));
            } else {
                // Copied so the recorded pattern does not depend on the list the view passed in.
                mPattern = new ArrayList<>(pattern);
                updateStage(STAGE_RECORDED);
            }
        } else if (mStage == STAGE_CONFIRM) {
            // Compares the string forms of both patterns, so the same dots drawn in a different
            // order do not match.
            if (PatternUtils.patternToString(pattern).equals(PatternUtils.patternToString(mPattern))) {
                updateStage(STAGE_CONFIRMED);
            } else {
                showWrongPattern(getString(R.string.pl_wrong_pattern));
            }
        }
    }

    /**
     * Input stays on, so the user can draw again at once, and starting a new pattern cancels the
     * pending clear.
     */
    private void showWrongPattern(String message) {
        mMessageText.setText(message);
        mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        mPatternView.postDelayed(mClearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    /**
     * The pattern drawn twice alike, just before the screen closes.
     */
    protected void onSetPattern(List<PatternView.Cell> pattern) {
    }
}
