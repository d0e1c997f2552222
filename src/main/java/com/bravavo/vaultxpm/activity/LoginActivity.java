/*
 * Logs a user in. The e-mail from the last successful login is prefilled, and the entered
 * credentials go to VaultApi.login on a background thread. Each callback result is posted as a
 * message to mHandler, which re-enables the form on the main thread. It then either saves the
 * username and date and opens MainActivity, or shows an error toast. The sign-up link opens
 * SignUpActivity without finishing this screen.
 */
package com.bravavo.vaultxpm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.utils.KeyboardUtils;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The launcher: logs in with e-mail and master password and opens MainActivity, or leads to
 * SignUpActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes mHandler switches on; any other code only re-enables the form.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_FAIL = 2;

    private EditText mEmailEt;
    private EditText mPwdEt;
    private Button mLoginBtn;
    private TextView mSignUpTv;
    private ProgressBar mProgressBar;
    private AppController mApp;

    /**
     * Both results pass through here on the main thread, with the inputs enabled again first.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mEmailEt.setEnabled(true);
            mPwdEt.setEnabled(true);
            mLoginBtn.setEnabled(true);
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what){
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
        setContentView(R.layout.activity_login);
        // Kept to reach the shared login flag and error message; it also serves as the context for
        // preferences and toasts.
        mApp = (AppController) getApplication();
        initViews();
        // Prefilled with the address onLoginSuccess saved, or left empty if none was saved yet.
        mEmailEt.setText(PreferenceUtils.getString("savedUsername", "", mApp));
    }

    private void initViews(){
        mEmailEt = (EditText) findViewById(R.id.login_email);
        mPwdEt = (EditText) findViewById(R.id.login_pwd);
        mLoginBtn = (Button) findViewById(R.id.login_submit);
        mSignUpTv = (TextView) findViewById(R.id.login_signup);
        mProgressBar = (ProgressBar) findViewById(R.id.login_progress_bar);
        mLoginBtn.setOnClickListener(this);
        mSignUpTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_submit:
                onLoginClick();
                break;
            case R.id.login_signup:
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                break;
        }
    }

    private void onLoginClick(){
        KeyboardUtils.hideKeyboard(this, mPwdEt);
        // Trimmed as at sign-up, where the password was registered trimmed.
        final String email = mEmailEt.getText().toString().trim();
        final String password = mPwdEt.getText().toString().trim();
        // Either field empty after trimming, for example a password of only spaces, stops here
        // with a toast and no network call.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Logger.toast(mApp, getString(R.string.toast_fill_all_data_tips));
            return;
        }
        // Inputs stay disabled until the handler receives a result.
        mEmailEt.setEnabled(false);
        mPwdEt.setEnabled(false);
        mLoginBtn.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        // The callbacks below only post messages, so views are touched only in mHandler, which was
        // created on the main thread with the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VaultApi.getInstance().login(email, password, new ValueCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // obtainMessage takes a pooled Message already targeted at mHandler.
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
        }).start();
    }

    /**
     * Day, short month name and four-digit year, stored as the last-login date.
     */
    @NonNull
    private String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Uses the device's default locale, so the month name in the stored text depends on the
        // language the phone is set to.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        return df.format(c.getTime());
    }

    private void onLoginSuccess() {
        // The field was re-enabled just before this call, in the same message, so the text read
        // here is still the address that was sent.
        PreferenceUtils.putString("savedUsername",mEmailEt.getText().toString().trim(),mApp);
        PreferenceUtils.putString("lastLogin",getCurrentDate(),mApp);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("savedUsername", mEmailEt.getText().toString().trim());
        // Set before MainActivity starts, so the flag is already true when that screen is created.
        mApp.setIsLoggedIn(true);
        startActivity(intent);
        // Finished so Back from MainActivity does not return to the login form.
        LoginActivity.this.finish();
    }

    private void onLoginFailed() {
        // A server-supplied message is preferred, and cleared once shown.
        if (!TextUtils.isEmpty(mApp.getErrorMessage())) {
            Logger.toast(mApp, mApp.getErrorMessage());
            mApp.setErrorMessage("");
        } else {
            Logger.toast(mApp, getString(R.string.toast_login_fail));
        }
    }
}
