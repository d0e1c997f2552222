/*
 * Pattern unlock screen built on ConfirmPatternActivity. It checks a drawn pattern with
 * PatternLockUtils, returns RESULT_OK and closes on a match, and returns RESULT_CANCELED when Back
 * is pressed. Stealth mode is the inverse of the "pref_key_pattern_visible" preference.
 */
package com.bravavo.vaultxpm.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bravavo.vaultxpm.patternlock.ConfirmPatternActivity;
import com.bravavo.vaultxpm.patternlock.PatternView;
import com.bravavo.vaultxpm.utils.PatternLockUtils;
import com.bravavo.vaultxpm.utils.PreferenceContract;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import java.util.List;

public class ConfirmLockActivity extends ConfirmPatternActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(getLocalClassName());
	}
	
	@Override
    protected boolean isStealthModeEnabled() {
        // Stealth is on exactly when the visible-pattern preference is off, using the default from
        // PreferenceContract if the preference is unset.
        return !PreferenceUtils.getBoolean("pref_key_pattern_visible", 
        		PreferenceContract.DEFAULT_PATTERN_VISIBLE, this);
    }
	
	@Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        // A match sets RESULT_OK and finishes here. The boolean is still returned so that the
        // superclass can react to a wrong pattern.
        boolean result = PatternLockUtils.isPatternCorrect(pattern, ConfirmLockActivity.this);
        if (result) {
            setResult(RESULT_OK);
            ConfirmLockActivity.this.finish();
        }
        return result;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean handled = false;
		 // Back only sets RESULT_CANCELED. Returning true consumes the key, so the superclass back
		 // handling is skipped; every other key is passed to it.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
	            setResult(RESULT_CANCELED);
	            handled = true;
	        } else {
	            handled = super.onKeyDown(keyCode, event);
	        }
		 return handled;
	}
}
