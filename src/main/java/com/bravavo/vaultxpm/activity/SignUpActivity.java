/*
 * Registers a new account and then logs straight into it. onSignUpClick checks the email, the
 * password rules and the confirmation, then calls VaultApi.signUp on a new thread. Each outcome
 * comes back to mHandler as a message code, which re-enables the form and dispatches it. After a
 * successful sign-up, login is called with the same trimmed fields; a successful login stores the
 * username and date, marks the app logged in and opens MainActivity. A text watcher on the
 * password field keeps four rule indicators and a strength bar current, and submission reads those
 * indicators instead of checking the password again.
 */
package com.bravavo.vaultxpm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.leap.LASAnalytics;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.utils.AnalysisManager;
import com.bravavo.vaultxpm.utils.KeyboardUtils;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.Utils;
import com.bravavo.vaultxpm.views.RoundCornerProgressBar;
import com.bravavo.vaultxpm.views.ToggleImageButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SignUpActivity extends Activity implements View.OnClickListener {

    /**
     * Two stages share one handler: the sign-up result arrives first, then the login result that a
     * successful sign-up starts.
     */
    private static final int SIGNUP_SUCCESS = 1;
    private static final int SIGNUP_FAIL = 2;
    private static final int LOGIN_SUCCESS = 3;
    private static final int LOGIN_FAIL = 4;

    private EditText mEmailEt;
    private EditText mPwdEt;
    private EditText mPwdConfirmEt;
    private ToggleImageButton mPwdShowBtn;
    private ToggleImageButton mPwdConfirmShowBtn;
    private Button mSignUpBtn;
    private ProgressBar mProgressBar;
    private AppController mApp;
    private RelativeLayout mPwdCheckLayout;
    private RadioButton mUpperCaseRB;
    private RadioButton mLowerCaseRB;
    private RadioButton mNumberRB;
    private RadioButton mCharRB;
    private RoundCornerProgressBar mPwdStrengthChecker;
    private TextView mPwdStrengthInfo;
    private RelativeLayout mPwdConfirmLayout;
    private ImageView mLogo;

    private AnalysisManager mAnalysisManager;

    /**
     * Every code first unlocks the form and hides progress, so each outcome leaves it editable;
     * onSignUpSuccess locks it again in the same call while it logs in.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mEmailEt.setEnabled(true);
            mPwdEt.setEnabled(true);
            mPwdConfirmEt.setEnabled(true);
            mSignUpBtn.setEnabled(true);
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what){
                case SIGNUP_SUCCESS:
                    onSignUpSuccess();
                    break;
                case SIGNUP_FAIL:
                    onSignUpFail();
                    break;
                case LOGIN_SUCCESS:
                    onLoginSuccess();
                    break;
                case LOGIN_FAIL:
                    onLoginFailed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);
        initViews();
        initListeners();
        // Used for toasts and login state; toasts go through the application context.
        mApp = (AppController) getApplication();
        mAnalysisManager = new AnalysisManager(this,"YOUR_ANALYTICS_APP_ID","YOUR_ANALYTICS_APP_KEY");
    }

    @Override
    protected void onResume() {
        // Page tracking is paired: start here with onResume, end in onPause with onPageEnd, both
        // keyed by the same class name.
        LASAnalytics.onResume(this);
        LASAnalytics.onPageStart(getLocalClassName());
        super.onResume();
        mAnalysisManager.startAnalysis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Analysis started in onResume is stopped here.
        mAnalysisManager.stopAnalysis();
    }

    @Override
    protected void onPause() {
        LASAnalytics.onPause(this);
        LASAnalytics.onPageEnd(getLocalClassName());
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Only the submit button registers this listener, so one case is enough.
        switch (view.getId()){
            case R.id.signup_submit:
                onSignUpClick();
                break;
        }
    }

    private void initViews(){
        mLogo = (ImageView) findViewById(R.id.signup_logo);
        mEmailEt = (EditText) findViewById(R.id.signup_email);
        mPwdEt = (EditText) findViewById(R.id.signup_pwd);
        mPwdConfirmEt = (EditText) findViewById(R.id.signup_pwd_confirm);
        mPwdShowBtn = (ToggleImageButton) findViewById(R.id.signup_pwd_show);
        mPwdConfirmShowBtn = (ToggleImageButton) findViewById(R.id.signup_pwd_confirm_show);
        mSignUpBtn = (Button) findViewById(R.id.signup_submit);
        mProgressBar = (ProgressBar) findViewById(R.id.signup_progress_bar);
        mPwdCheckLayout = (RelativeLayout) findViewById(R.id.signup_pwd_check_layout);
        mPwdConfirmLayout = (RelativeLayout) findViewById(R.id.signup_pwd_confirm_layout);
        mUpperCaseRB = (RadioButton) findViewById(R.id.signup_pwd_check_uppercase);
        mLowerCaseRB = (RadioButton) findViewById(R.id.signup_pwd_check_lowercase);
        mNumberRB = (RadioButton) findViewById(R.id.signup_pwd_check_number);
        mCharRB = (RadioButton) findViewById(R.id.signup_pwd_check_char);
        mPwdStrengthChecker = (RoundCornerProgressBar) findViewById(R.id.signup_pwd_strength_checker);
        mPwdStrengthInfo = (TextView) findViewById(R.id.signup_pwd_strength_checker_tv);
    }

    private void initListeners(){
        mSignUpBtn.setOnClickListener(this);
        mPwdShowBtn.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
                mPwdEt.setInputType(isChecked? InputType.TYPE_TEXT_VARIATION_PASSWORD :
                        InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                // Changing the input type can move the cursor, so it is put back at the end and
                // typing keeps appending.
                mPwdEt.setSelection(mPwdEt.getText().length());
            }
        });
        mPwdConfirmShowBtn.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
                mPwdConfirmEt.setInputType(isChecked? InputType.TYPE_TEXT_VARIATION_PASSWORD :
                        InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                mPwdConfirmEt.setSelection(mPwdConfirmEt.getText().length());
            }
        });
        mPwdConfirmEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done key on the confirm field submits just like the button; other
                // actions are left to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSignUpClick();
                    return true;
                }
                return false;
            }
        });
        mPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // INVISIBLE keeps the logo's space, so the layout does not shift, while the rules
                // panel is removed entirely with GONE when focus leaves.
                mLogo.setVisibility(hasFocus?View.INVISIBLE:View.VISIBLE);
                mPwdCheckLayout.setVisibility(hasFocus?View.VISIBLE:View.GONE);
            }
        });
        mPwdConfirmEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same layout as the password field, but it shows the confirmation panel instead
                // of the rules panel.
                mLogo.setVisibility(hasFocus?View.INVISIBLE:View.VISIBLE);
                mPwdConfirmLayout.setVisibility(hasFocus?View.VISIBLE:View.GONE);
            }
        });
        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String pwd = charSequence.toString();
                // Each rule is matched anywhere in the password, using the Utils.checkPattern
                // call. The length rule counts the trimmed password, as it is registered.
                mUpperCaseRB.setChecked(Utils.checkPattern(pwd,"[A-Z]"));
                mLowerCaseRB.setChecked(Utils.checkPattern(pwd,"[a-z]"));
                mNumberRB.setChecked(Utils.checkPattern(pwd,"[0-9]"));
                mCharRB.setChecked(pwd.trim().length()>=8);
                // True only when all four indicators are checked; onSignUpClick later tests this
                // same combination of radio states.
                boolean isChecked = mUpperCaseRB.isChecked()&&mLowerCaseRB.isChecked()
                        &&mNumberRB.isChecked()&&mCharRB.isChecked();
                // Ten points per character, so 8 characters reach 80; the colour follows the
                // progress of the text as it now is.
                float progress = charSequence.length()*10;
                mPwdStrengthChecker.setProgress(progress);
                // Example: "Abcdefg1" meets all four rules, and 8 characters give 80, so it shows
                // strong. "abcdefg1" has no uppercase letter, so it falls to the last branch.
                if(isChecked && progress<80){
                    mPwdStrengthChecker.setProgressColor(getResources().getColor(R.color.signup_pwd_checker_weak));
                    mPwdStrengthInfo.setTextColor(getResources().getColor(R.color.signup_pwd_checker_weak));
                    mPwdStrengthInfo.setText(R.string.weak);
                } else if(isChecked && progress>=80){
                    mPwdStrengthChecker.setProgressColor(getResources().getColor(R.color.signup_pwd_checker_strong));
                    mPwdStrengthInfo.setTextColor(getResources().getColor(R.color.signup_pwd_checker_strong));
                    mPwdStrengthInfo.setText(R.string.strong);
                } else {
                    mPwdStrengthChecker.setProgressColor(getResources().getColor(R.color.signup_pwd_checker_diable));
                    mPwdStrengthInfo.setTextColor(getResources().getColor(R.color.signup_pwd_checker_diable));
                    mPwdStrengthInfo.setText(R.string.disable);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Checks run in order (email, password rules, confirmation match), and the first failure shows
     * a toast and hides progress again. Only when all pass is the form locked and the request
     * sent.
     */
    private void onSignUpClick(){
        KeyboardUtils.hideKeyboard(this,mPwdConfirmEt);
        mProgressBar.setVisibility(View.VISIBLE);
        // Both values are trimmed; the confirmation check below also compares trimmed text, so
        // leading or trailing spaces are ignored.
        final String email = mEmailEt.getText().toString().trim();
        final String password = mPwdEt.getText().toString().trim();
        if(!Utils.checkPattern(email,
                "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")){
            Logger.toast(mApp,"Please input valid email address.");
            mProgressBar.setVisibility(View.GONE);
        } else if(!(mUpperCaseRB.isChecked()&&mLowerCaseRB.isChecked()
                &&mNumberRB.isChecked()&&mCharRB.isChecked())){
            Logger.toast(mApp,"Please input valid password.");
            mProgressBar.setVisibility(View.GONE);
        } else if(!mPwdEt.getText().toString().trim().equals(mPwdConfirmEt.getText().toString().trim())){
            Logger.toast(mApp,"Please make sure the password is same.");
            mProgressBar.setVisibility(View.GONE);
        } else {
            // Locks the form so the request cannot be sent twice or edited while it runs.
            mEmailEt.setEnabled(false);
            mPwdEt.setEnabled(false);
            mPwdConfirmEt.setEnabled(false);
            mSignUpBtn.setEnabled(false);
            // The callbacks only post codes, so the views are touched in mHandler on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VaultApi.getInstance().signUp(email, password, new ValueCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Message message = mHandler.obtainMessage();
                            message.what = SIGNUP_SUCCESS;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onFail() {
                            Message message = mHandler.obtainMessage();
                            message.what = SIGNUP_FAIL;
                            mHandler.sendMessage(message);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs inside handleMessage right after the fields were unlocked. It reads them and locks them
     * again within the same main-thread call, so login uses exactly the values just registered.
     */
    private void onSignUpSuccess(){
        final String username = mEmailEt.getText().toString().trim();
        final String password = mPwdEt.getText().toString().trim();
        Logger.toast(mApp, getString(R.string.activity_signup_success));
        mProgressBar.setVisibility(View.VISIBLE);
        mEmailEt.setEnabled(false);
        mPwdEt.setEnabled(false);
        mPwdConfirmEt.setEnabled(false);
        mSignUpBtn.setEnabled(false);
        // Results become LOGIN_SUCCESS or LOGIN_FAIL, handled by onLoginSuccess and onLoginFailed.
        VaultApi.getInstance().login(username, password, new ValueCallback() {
            @Override
            public void onSuccess(String response) {
                Message message = mHandler.obtainMessage();
                message.what = LOGIN_SUCCESS;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail() {
                Message message = mHandler.obtainMessage();
                message.what = LOGIN_FAIL;
                mHandler.sendMessage(message);
            }
        });
    }

    private void onSignUpFail() {
        Logger.toast(mApp, getString(R.string.activity_signup_error_message));
    }

    @NonNull
    private String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Day, abbreviated month name in the default locale and four-digit year, joined by
        // hyphens; stored as "lastLogin".
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        return df.format(c.getTime());
    }

    private void onLoginSuccess() {
        // Saves the username and login date, then sets the logged-in flag before MainActivity
        // starts. finish removes this screen from the back stack.
        PreferenceUtils.putString("savedUsername",mEmailEt.getText().toString().trim(),mApp);
        PreferenceUtils.putString("lastLogin",getCurrentDate(),mApp);
        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
        intent.putExtra("savedUsername", mEmailEt.getText().toString().trim());
        mApp.setIsLoggedIn(true);
        startActivity(intent);
        SignUpActivity.this.finish();
    }

    private void onLoginFailed() {
        // An error message held by the app wins over the generic one. It is cleared after it is
        // shown, so a later failure does not repeat it.
        if (!TextUtils.isEmpty(mApp.getErrorMessage())) {
            Logger.toast(mApp, mApp.getErrorMessage());
            mApp.setErrorMessage("");
        } else {
            Logger.toast(mApp, getString(R.string.toast_login_fail));
        }
    }
}
