/*
 * Generates a random password whose length is the seek bar progress plus 4, and lets the user copy
 * it or save it with a username and URL as a new "manual" secret through VaultApi. An optional
 * "url" extra pre-fills the URL field with that URL's host. While the "pwdGen" preference is still
 * true, the first run opens a guide screen showing the password just generated and then clears the
 * flag. The save callback posts a code to mHandler, which hides the progress bar and closes the
 * screen on success or shows a toast on failure.
 */
package com.bravavo.vaultxpm.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.RandomGenerator;
import com.bravavo.vaultxpm.views.AutoResizeTextView;

public class PwdGenActivity extends BaseActionbarActivity implements
		View.OnClickListener {

	/**
	 * Values of Message.what that the save callbacks send to mHandler.
	 */
	private static final int SAVE_SUCCESS = 1;
	private static final int SAVE_FAIL = 2;

	/**
	 * Label used for every clipboard copy made on this screen.
	 */
	private static final String PWD_COPY = "pwdGen";

	private RelativeLayout mPwdLayout;
	private AutoResizeTextView mPwdTv;
	private Button mCopyBtn;
	private Button mRegenBtn;
	private TextView mLengthTv;
	private SeekBar mLengthSb;
	private EditText mUserName;
	private EditText mUrlEt;
	private Button mSaveBtn;
	private Toolbar mToolbar;
	private ProgressBar mProgressBar;

	/**
	 * Raw "url" extra; mUri is parsed from it only when it is non-empty.
	 */
	private String mUrl;
	private Uri mUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gen_pwd);

		initSystemBar();

		// Read before initViews, which uses it to pre-fill the URL field.
		mUrl = getIntent().getStringExtra("url");

		initViews();

		initListeners();

		// Runs after initViews because it reads the slider, and before the guide check so the
		// guide receives a real password.
		regeneratePwd();

		initToolbar();

		// The preference defaults to true, so the guide opens once; the flag is then stored as
		// false.
		boolean isFirstPwdGen = PreferenceUtils.getBoolean("pwdGen", true,
				mContext);
		if (isFirstPwdGen) {
			Intent intent = new Intent(this, GuidePwdGenActivity.class);
			intent.putExtra("pwd", mPwdTv.getText().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			PreferenceUtils.putBoolean("pwdGen", false, mContext);
		}
		
		setClassName(getLocalClassName());

	}

	private void initViews() {
		mPwdTv = (AutoResizeTextView) findViewById(R.id.pwd_gen_pwd_tv);
		mCopyBtn = (Button) findViewById(R.id.pwd_gen_copy_btn);
		mRegenBtn = (Button) findViewById(R.id.pwd_gen_copy_regenarate);
		mLengthTv = (TextView) findViewById(R.id.pwd_gen_length_label);
		mLengthSb = (SeekBar) findViewById(R.id.pwd_gen_slider);
		mUserName = (EditText) findViewById(R.id.pwd_gen_username_et);
		mUrlEt = (EditText) findViewById(R.id.pwd_gen_url_et);
		mSaveBtn = (Button) findViewById(R.id.pwd_gen_submit);
		mPwdLayout = (RelativeLayout) findViewById(R.id.pwd_gen_top_layout);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mProgressBar = (ProgressBar) findViewById(R.id.pwd_gen_progress_bar);

		// The label shows progress plus 4; for example, progress 4 gives length 8.
		String lengthStr = String.format(
				getString(R.string.pwd_gen_default_lenth_text),
				4 + mLengthSb.getProgress());
		mLengthTv.setText(lengthStr);

		if (!TextUtils.isEmpty(mUrl)) {
			mUri = Uri.parse(mUrl);
			mUrlEt.setText(mUri.getHost());
		}
	}

	private void initListeners() {
		mCopyBtn.setOnClickListener(this);
		mRegenBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mLengthSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each slider move produces a fresh password as well as a new label. Progress 0
				// gives length 4, progress 3 gives 7, and progress 4 gives 8.
				int length = 4 + progress;

				String lengthStr = String.format(
						getString(R.string.pwd_gen_default_lenth_text), length);
				mLengthTv.setText(lengthStr);

				String pwd = RandomGenerator.generatePassword(length);
				mPwdTv.setText(pwd);

				// Strength colour: up to 4 uses the disabled colour, 5 to 7 weak, and 8 or more
				// strong.
				if (length <= 4) {
					mPwdLayout.setBackgroundColor(getResources().getColor(
							R.color.signup_pwd_checker_diable));
				} else if (4 < length && length < 8) {
					mPwdLayout.setBackgroundColor(getResources().getColor(
							R.color.signup_pwd_checker_weak));
				} else if (length >= 8) {
					mPwdLayout.setBackgroundColor(getResources().getColor(
							R.color.signup_pwd_checker_strong));
				}

			}
		});

		mPwdTv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				boolean result = false;
				// A blank password is not copied; returning false lets the default long-press
				// handling run.
				if (!TextUtils.isEmpty(mPwdTv.getText().toString().trim())) {
					copyText(PWD_COPY, mPwdTv.getText().toString());
					result = true;
				}
				return result;
			}
		});
	}

	private void initToolbar() {

		setSupportActionBar(mToolbar);
		if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
			mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mToolbar.setTitle(R.string.pwd_gen_title);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pwd_gen_copy_btn:
			copyText(PWD_COPY, mPwdTv.getText().toString());
			break;

		case R.id.pwd_gen_copy_regenarate:
			regeneratePwd();
			break;

		case R.id.pwd_gen_submit:
			onSavePwd();
			break;
		}
	}

	/**
	 * As in the note screen, this no-argument Handler runs on the thread that built the activity,
	 * so it can update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case SAVE_SUCCESS:
				// A successful save closes the screen.
				finish();
				break;

			case SAVE_FAIL:
				Logger.toast(mContext, "Save secret fail");
				break;
			}
		}
	};

	private void onSavePwd() {
		String user = mUserName.getText().toString().trim();
		String url = mUrlEt.getText().toString().trim();
		String pwd = mPwdTv.getText().toString().trim();

		// Only username and URL are checked here, because the password always comes from the
		// generator.
		if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(url)) {
			// The title is the parsed host; guessUrl adds the scheme a bare "example.com" lacks.
			String host = Uri.parse(URLUtil.guessUrl(url)).getHost();

			SecretIdentifier secretIdentifier = new SecretIdentifier();
			secretIdentifier.setTitle(host);
			// The URL is stored as typed, while the title uses the guessed host.
			secretIdentifier.setLoginUrl(url);
			secretIdentifier.setUsername(user);
			secretIdentifier.setPassword(pwd);
			// Secrets saved from this screen are marked with type "manual".
			secretIdentifier.setType("manual");

			mProgressBar.setVisibility(View.VISIBLE);

			VaultApi.getInstance().addSecretRequest(secretIdentifier,
					new ValueCallback() {

						@Override
						public void onSuccess(String response) {
							Message message = mHandler.obtainMessage();
							message.what = SAVE_SUCCESS;
							mHandler.sendMessage(message);
						}

						@Override
						public void onFail() {
							Message message = mHandler.obtainMessage();
							message.what = SAVE_FAIL;
							mHandler.sendMessage(message);
						}
					});

		} else {
			Logger.toast(mContext, "Please input all fields in this form.");
		}
	}

	private void regeneratePwd() {
		// Uses the same length rule as the slider, so the password matches the label.
		int length = 4 + mLengthSb.getProgress();
		String pwd = RandomGenerator.generatePassword(length);
		mPwdTv.setText(pwd);
	}

	@Override
	public void copyText(String label, String text) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(label, text);
			clipboard.setPrimaryClip(clip);
		}
	}

}
