/*
 * Pattern-lock settings screen built on SetPatternActivity. The switch shows the lock as on only
 * when the lockstate preference is true and a pattern is stored. Turning the switch off also
 * clears the stored pattern, while saving a new pattern stores it and turns the lock on. Each
 * switch change is posted on the default EventBus as a PatternLockCheckChangedEvent.
 */
package com.bravavo.vaultxpm.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.bravavo.vaultxpm.event.PatternLockCheckChangedEvent;
import com.bravavo.vaultxpm.patternlock.PatternView;
import com.bravavo.vaultxpm.patternlock.SetPatternActivity;
import com.bravavo.vaultxpm.utils.PatternLockUtils;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SetLockActivity extends SetPatternActivity {
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getApplicationContext();
		if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT){
			mToolbar.setPadding(0,mStatusBarHeight,0,0);
		}
		initSystemBar();
		init();
		boolean isLocked= PreferenceUtils.getBoolean("lockstate",false,mContext);
		boolean hasPattern= PatternLockUtils.hasPattern(mContext);
		// init has already attached the listener, so if this call changes the switch state, the
		// listener writes lockstate and posts the event.
		mSwitchButton.setChecked(isLocked&&hasPattern);
		setClassName(getLocalClassName());
	}

	private void init() {
		PreferenceUtils.getString("savedUsername", "", this);     //获取已保存的邮箱
		mToolbar.setVisibility(View.VISIBLE);
		mSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked){
					PreferenceUtils.putBoolean("lockstate", true, mContext);
				}else{
					PreferenceUtils.putBoolean("lockstate", false, mContext);
					// Because the pattern is cleared, enabling the lock again requires setting a
					// new pattern.
					PatternLockUtils.clearPattern(mContext);
				}

				EventBus.getDefault().post(new PatternLockCheckChangedEvent(isChecked));
			}
		});
	}

	@Override
	protected void onSetPattern(List<PatternView.Cell> pattern) {
		// After the parent has handled the pattern, it is saved, lockstate is set, and the switch
		// is checked; if that changes the switch, the listener posts the event.
		super.onSetPattern(pattern);
		PatternLockUtils.setPattern(pattern,this);
		PreferenceUtils.putBoolean("lockstate", true, mContext);
		mSwitchButton.setChecked(true);
	}
}
