/*
 * Form for changing the account password. It gives live feedback on the new password: four radio
 * indicators (uppercase, lowercase, digit, at least eight characters) plus a strength bar and a
 * label. Save checks the same rules in order, then checks that the confirmation matches, and then
 * calls VaultApi.changePwdRequest. The request's callbacks only post CHANGE_SUCCESS or CHANGE_FAIL
 * to mHandler, which updates the UI there. On success it removes the stored "privateKey"
 * preference and closes the screen. On failure it shows the error message held by AppController,
 * or a generic message if there is none.
 */
package com.bravavo.vaultxpm.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.Utils;
import com.bravavo.vaultxpm.views.RoundCornerProgressBar;
import com.bravavo.vaultxpm.views.ToggleImageButton;

public class ChangePwdActivity extends BaseActionbarActivity implements View.OnClickListener {
	
	/**
	 * Values of Message.what that the change request callbacks send to mHandler.
	 */
	private static final int CHANGE_SUCCESS = 1;
	private static final int CHANGE_FAIL = 2;
	
	private Toolbar mToolbar;
	private EditText mCurrentPwd;
	private EditText mNewPwd;
	private EditText mConfirmPwd;
	private Button mSaveBtn;
	private ToggleImageButton mCurrentShow;
	private ToggleImageButton mNewShow;
	private ToggleImageButton mConfirmShow;
	private RelativeLayout mNewPwdCheckLayout;
	private RoundCornerProgressBar mStrengthChecker;
	private RadioButton mUpperCaseRB;
	private RadioButton mLowerCaseRB;
	private RadioButton mNumberRB;
	private RadioButton mCharRB;
	private TextView mStrengthTv;
	private RelativeLayout mConfirmLayout;
	private ProgressBar mProgressBar;
	
	private AppController mApp;
	
	/**
	 * Built while the activity is constructed, so it handles messages on that thread's looper. All
	 * UI changes after the request therefore happen here, whatever thread VaultApi calls back on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The spinner started in onClickSave is hidden for both outcomes.
			mProgressBar.setVisibility(View.GONE);
			switch(msg.what) {
			case CHANGE_SUCCESS:
				Logger.toast(mContext, getString(R.string.toast_change_pwd_success));
				onChangePwdSuccess();
				finish();
				break;
			case CHANGE_FAIL:
				// The error text is shared state on AppController. It is cleared after being shown
				// so that a later failure without a message falls back to the generic toast
				// instead of repeating an old one.
				if(!TextUtils.isEmpty(mApp.getErrorMessage())) {
					Logger.toast(mContext, mApp.getErrorMessage());
					// On a server-reported failure, the current password field is reset to masked
					// password input and its toggle is marked checked.
					mCurrentPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mCurrentShow.setChecked(true);
					mApp.setErrorMessage("");
				} else {
					Logger.toast(mContext, getString(R.string.toast_change_pwd_fail));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		// Needed by mHandler to read and clear the last error message.
		mApp = AppController.getInstance();

		initSystemBar();
		initViews();
		
		setClassName(getLocalClassName());
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mCurrentShow = (ToggleImageButton) findViewById(R.id.current_password_show);
		mCurrentPwd = (EditText) findViewById(R.id.current_password);
		mNewShow = (ToggleImageButton) findViewById(R.id.new_password_show);
		mNewPwd = (EditText) findViewById(R.id.new_password);
		mConfirmShow = (ToggleImageButton) findViewById(R.id.confirm_password_show);
		mConfirmPwd = (EditText) findViewById(R.id.confirm_password);
		mSaveBtn = (Button) findViewById(R.id.change_pwd_save);
		mNewPwdCheckLayout = (RelativeLayout) findViewById(R.id.new_pwd_check_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.change_pwd_progress_bar);
		mStrengthChecker = (RoundCornerProgressBar) findViewById(R.id.change_pwd_strength_checker);
		mStrengthTv = (TextView) findViewById(R.id.change_pwd_strength_checker_tv);
		mUpperCaseRB = (RadioButton) findViewById(R.id.signup_pwd_check_uppercase);
		mLowerCaseRB = (RadioButton) findViewById(R.id.signup_pwd_check_lowercase);
		mNumberRB = (RadioButton) findViewById(R.id.signup_pwd_check_number);
		mCharRB = (RadioButton) findViewById(R.id.signup_pwd_check_char);
		mConfirmLayout = (RelativeLayout) findViewById(R.id.confirm_password_label);
		
		mSaveBtn.setOnClickListener(this);
		mCurrentShow.setOnClickListener(this);
		mNewShow.setOnClickListener(this);
		mConfirmShow.setOnClickListener(this);
		
		setSupportActionBar(mToolbar);
		if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
			mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.title_change_pwd);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The checklist, strength bar and label are only visible while the new password field has
		// focus.
		mNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mNewPwdCheckLayout.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				mStrengthChecker.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				mStrengthTv.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});
		
		// Rechecks the text on every change. For example, "Abcdefg1" ticks all four indicators and
		// gives 8 × 10 = 80, so it shows the strong colour and label. "abcdefg1" is also 80 but
		// has no uppercase letter, so it shows the disabled colour and label.
		mNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String password = s.toString();
				boolean upperCase = Utils.checkPattern(password, "[A-Z]");
				boolean lowerCase = Utils.checkPattern(password, "[a-z]");
				boolean numberCase = Utils.checkPattern(password, "[0-9]");
				mUpperCaseRB.setChecked(upperCase);
				mLowerCaseRB.setChecked(lowerCase);
				mNumberRB.setChecked(numberCase);
				mCharRB.setChecked(password.length() >= 8);
				
				// The result is read back from the radio buttons just set, so it uses the same
				// four checks they show.
				boolean allChecked = false;
				if(mUpperCaseRB.isChecked() && mLowerCaseRB.isChecked() &&
						mNumberRB.isChecked() && mCharRB.isChecked()) {
					allChecked = true;
				}
				
				// Progress is ten per character, so eight characters give 80, the strong
				// threshold; the label follows the progress of the text as it now is.
				float strength = s.length() * 10;
				mStrengthChecker.setProgress(strength);
				
				if(allChecked && strength < 80) {
					mStrengthChecker.setProgressColor(getResources().getColor(R.color.signup_pwd_checker_weak));
					mStrengthTv.setTextColor(getResources().getColor(R.color.signup_pwd_checker_weak));
					mStrengthTv.setText(R.string.weak);
				} else if(allChecked && strength >= 80) {
					mStrengthChecker.setProgressColor(getResources().getColor(R.color.signup_pwd_checker_strong));
					mStrengthTv.setTextColor(getResources().getColor(R.color.signup_pwd_checker_strong));
					mStrengthTv.setText(R.string.strong);
				} else {
					mStrengthChecker.setProgressColor(getResources().getColor(R.color.signup_pwd_checker_diable));
					mStrengthTv.setTextColor(getResources().getColor(R.color.signup_pwd_checker_diable));
					mStrengthTv.setText(R.string.disable);
				}		
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.current_password_show:
			if(mCurrentShow.isSelected()) {
				mCurrentPwd.setTransformationMethod(null);
				mCurrentShow.setSelected(true);
			} else {
				mCurrentPwd.setTransformationMethod(new PasswordTransformationMethod());
				mCurrentShow.setSelected(false);
			}
			break;
		
		case R.id.new_password_show:
			if(mNewShow.isSelected()) {
				mNewPwd.setTransformationMethod(null);
				mNewShow.setSelected(true);
			} else {
				mNewPwd.setTransformationMethod(new PasswordTransformationMethod());
				mNewShow.setSelected(false);
			}
			break;
		
		case R.id.confirm_password_show:
			if(mConfirmShow.isSelected()) {
				mConfirmPwd.setTransformationMethod(null);
				mConfirmShow.setSelected(true);
			} else {
				mConfirmPwd.setTransformationMethod(new PasswordTransformationMethod());
				mConfirmShow.setSelected(false);
			}
			break;
		
		case R.id.change_pwd_save:
			onClickSave();
			break;
		}
	}
	
	/**
	 * The spinner is shown first, and every early return hides it again. All three inputs are
	 * trimmed, so leading and trailing spaces never reach the checks or the request. Checks run in
	 * a fixed order (empty fields, uppercase, lowercase, digit, length of at least 8, then
	 * confirmation match), and only the first failure is reported.
	 */
	private void onClickSave() {
		mProgressBar.setVisibility(View.VISIBLE);
		String oldPwd = mCurrentPwd.getText().toString().trim();
		String newPwd = mNewPwd.getText().toString().trim();
		String confirmPwd = mConfirmPwd.getText().toString().trim();
		
		if(TextUtils.isEmpty(oldPwd) || 
				TextUtils.isEmpty(newPwd) || 
				TextUtils.isEmpty(confirmPwd)) {
			mProgressBar.setVisibility(View.GONE);
			Logger.toast(mContext, getString(R.string.toast_fill_all_data_tips));
			return;
		}
		
		boolean numberCase = Utils.checkPattern(newPwd, "[0-9]");
		boolean lowerCase = Utils.checkPattern(newPwd, "[a-z]");
		boolean upperCase = Utils.checkPattern(newPwd, "[A-Z]");
		
		if(!upperCase) {
			Logger.toast(mContext, getString(R.string.toast_upper_case_required));
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		if(!lowerCase) {
			Logger.toast(mContext, getString(R.string.toast_lower_case_required));
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		if(!numberCase) {
			Logger.toast(mContext, getString(R.string.toast_one_number_required));
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		if(newPwd.length() < 8) {
			Logger.toast(mContext, getString(R.string.toast_pwd_length));
			mProgressBar.setVisibility(View.GONE);
			return;
		} 
		
		// The match is compared on the trimmed strings. A mismatch resets the new password field
		// to masked password input and marks its toggle checked.
		if(!newPwd.equals(confirmPwd)) {
			mProgressBar.setVisibility(View.GONE);
			Logger.toast(mContext, getString(R.string.change_pwd_not_match));
			mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mNewShow.setChecked(true);
			return;
		}
		
		// The old and new passwords are sent as entered, after trimming. Both callbacks only post
		// a message, and mHandler does the rest.
		VaultApi.getInstance().changePwdRequest(oldPwd, newPwd, new ValueCallback() {
			@Override
			public void onSuccess(String value) {
				Message message = mHandler.obtainMessage();
				message.what = CHANGE_SUCCESS;
				mHandler.sendMessage(message);
			}
			@Override
			public void onFail() {
				Message message = mHandler.obtainMessage();
				message.what = CHANGE_FAIL;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Called from the success branch before finish(), so the "privateKey" entry is gone by the
	 * time the screen closes.
	 */
	private void onChangePwdSuccess() {
		PreferenceUtils.remove("privateKey", mContext);
	}
}
