/*
 * Shows one saved login secret, picked by its index in SecretManager's list, and lets the user
 * copy, reveal, edit, save or share it. The secret object taken from the list is read and updated
 * in place, so a fetched password or a saved edit also changes that list entry. Network callbacks
 * never touch views; they post a code to mHandler, which hides the progress bar and then updates
 * buttons, the password field or a toast. Entering edit mode turns the share button into a save
 * button, and onClickShare branches on mIsInEditMode.
 */
package com.bravavo.vaultxpm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.KeyboardUtils;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.views.ToggleImageButton;
import com.bravavo.vaultxpm.views.materialdialog.MaterialDialog;

public class SecretViewActivity extends BaseActionbarActivity implements OnClickListener {

    /**
     * Codes placed in Message.what for mHandler; each must be distinct so the switch in
     * handleMessage can tell the outcomes apart.
     */
    private static final int GET_CONTENT_SUCCESS = 1;
    private static final int GET_CONTENT_FAIL = 4;
    private static final int SAVE_SUCCESS = 2;
    private static final int SAVE_FAIL = 5;
    private static final int SHARE_SUCCESS = 3;
    private Toolbar mToolbar;
    private Button mShareBtn;
    private ToggleImageButton mShowPwdBtn;
    private EditText mTitleEt;
    private EditText mUsernameEt;
    private EditText mUrlEt;
    private EditText mPwdEt;
    private EditText mCommentEt;
    private SecretIdentifier mSecretIdentifier;
    private boolean mIsInEditMode;
    private ImageButton mEditBtn;
    private int mPosition;
    private ProgressBar mProgressBar;
    private RelativeLayout mEmailLayout;
    private RelativeLayout mMessageLayout;
    private RelativeLayout mVaultLayout;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it is bound
     * to that thread's looper and handleMessage may change views. The progress bar is hidden
     * before the switch, so it is hidden for every code, matched or not.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case GET_CONTENT_SUCCESS:
                    mEditBtn.setEnabled(true);
                    mShareBtn.setEnabled(true);
                    // The password was stored on mSecretIdentifier in onSuccess before this
                    // message was sent, so it is already available here.
                    mPwdEt.setText(mSecretIdentifier.getPassword());
                    break;
                case GET_CONTENT_FAIL:
                    Logger.toast(mContext, getString(R.string.toast_get_secret_fail));
                    break;
                case SAVE_SUCCESS:
                    Logger.toast(mContext, getString(R.string.toast_save_secret_success));
                    break;
                case SAVE_FAIL:
                    Logger.toast(mContext, getString(R.string.toast_save_secret_fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_detail);
        initSystemBar();
        initViews();
        // A missing extra yields -1, and only an index of 0 or more loads a secret; that index
        // must lie within SecretManager's current list.
        mPosition = getIntent().getIntExtra("position", -1);
        if (mPosition > -1) {
            mSecretIdentifier = SecretManager.getInstance().getSecretIdentifierList().get(mPosition);
            loadContent();
        }

        // The guide screen shows only on the first visit: the flag is written as false right after
        // the guide starts, so later visits skip it.
        boolean isFirstView = PreferenceUtils.getBoolean("secretview", true, mContext);
        if (isFirstView) {
            Intent intent = new Intent(this, GuideSecretViewActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            PreferenceUtils.putBoolean("secretview", false, mContext);
        }
        setClassName(getLocalClassName());
    }

    private void initViews() {
        mTitleEt = (EditText) findViewById(R.id.secret_detail_title_et);
        mUsernameEt = (EditText) findViewById(R.id.secret_detail_username_et);
        mUrlEt = (EditText) findViewById(R.id.secret_detail_url_et);
        mPwdEt = (EditText) findViewById(R.id.secret_detail_pwd_et);
        mCommentEt = (EditText) findViewById(R.id.secret_detail_comment_et);
        mShareBtn = (Button) findViewById(R.id.secret_detail_share);
        mShowPwdBtn = (ToggleImageButton) findViewById(R.id.secret_detail_show_pwd);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.secret_view_progress_bar);
        mEditBtn = (ImageButton) findViewById(R.id.toolbar_edit);

        // Each long-press listener copies one field under its own label, and returns true to mark
        // the event as handled.
        mTitleEt.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyText("secretTitle", mTitleEt.getText().toString());
                return true;
            }
        });
        mUsernameEt.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyText("secretUsername", mUsernameEt.getText().toString());
                return true;
            }
        });
        mUrlEt.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyText("secretLoginUrl", mUrlEt.getText().toString());
                return true;
            }
        });
        mPwdEt.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyText("secretPwd", mPwdEt.getText().toString());
                return true;
            }
        });
        mCommentEt.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyText("secretComment", mCommentEt.getText().toString());
                return true;
            }
        });
        // Fields start unfocusable, so they cannot be typed into; edit mode later makes them
        // focusable in touch mode.
        setEditTextFocusable(false);
        setEditTextClickable(true);
        mShowPwdBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        setSupportActionBar(mToolbar);
        // From KitKat on, the toolbar's top padding is set to mStatusBarHeight, which moves its
        // content below the status bar.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Up navigation sends RESULT_OK back to the caller before closing.
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        getSupportActionBar().setTitle(getString(R.string.site_login_title));
    }

    /**
     * Edit and share stay disabled until a password is known. A password cached on the identifier
     * is shown at once; a null or empty one is fetched by secret id, and the handler enables the
     * buttons only on success. The comment field is filled in either case.
     */
    private void loadContent() {
        mEditBtn.setEnabled(false);
        mShareBtn.setEnabled(false);
        mTitleEt.setText(mSecretIdentifier.getTitle());
        mUsernameEt.setText(mSecretIdentifier.getUsername());
        mUrlEt.setText(mSecretIdentifier.getLoginUrl());
        final String secretId = mSecretIdentifier.getSecretId();
        if (mSecretIdentifier.getPassword() == null || TextUtils.isEmpty(mSecretIdentifier.getPassword())) {
            mProgressBar.setVisibility(View.VISIBLE);
            VaultApi.getInstance().getCriticalDataContents(secretId, new ValueCallback() {
                @Override
                public void onSuccess(String response) {
                    // Caching the response on the shared identifier means a later visit to the
                    // same position skips the fetch.
                    mSecretIdentifier.setPassword(response);
                    Message message = mHandler.obtainMessage();
                    message.what = GET_CONTENT_SUCCESS;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFail() {
                    // On failure the buttons stay disabled, so this secret can be neither edited
                    // nor shared until the screen is reopened.
                    Message message = mHandler.obtainMessage();
                    message.what = GET_CONTENT_FAIL;
                    mHandler.sendMessage(message);
                }
            });
        } else {
            mEditBtn.setEnabled(true);
            mShareBtn.setEnabled(true);
            mPwdEt.setText(mSecretIdentifier.getPassword());
        }


        mCommentEt.setText(mSecretIdentifier.getComment());
    }

    @Override
    public void onClick(View view) {
        // One listener serves three buttons and dispatches on view id.
        switch (view.getId()) {
            case R.id.secret_detail_show_pwd:
                onClickShowPwd();
                break;
            case R.id.secret_detail_share:
                onClickShare();
                break;
            // Edit mode is entered first, and only then are fields made focusable in touch mode;
            // the keyboard opens on the title field.
            case R.id.toolbar_edit:
                enterEditMode();
                setEditTextEditable(true);
                KeyboardUtils.showKeyboard(mContext, mTitleEt);
                break;
        }
    }

    private void setEditTextFocusable(boolean enable) {
        mTitleEt.setFocusable(enable);
        mUsernameEt.setFocusable(enable);
        mUrlEt.setFocusable(enable);
        mPwdEt.setFocusable(enable);
        mCommentEt.setFocusable(enable);
    }

    private void setEditTextClickable(boolean enable) {
        mTitleEt.setClickable(enable);
        mUsernameEt.setClickable(enable);
        mUrlEt.setClickable(enable);
        mPwdEt.setClickable(enable);
        mCommentEt.setClickable(enable);
    }

    private void setEditTextEditable(boolean enable) {
        mTitleEt.setFocusableInTouchMode(enable);
        mUsernameEt.setFocusableInTouchMode(enable);
        mUrlEt.setFocusableInTouchMode(enable);
        mPwdEt.setFocusableInTouchMode(enable);
        mCommentEt.setFocusableInTouchMode(enable);
    }

    /**
     * mIsInEditMode is only ever set to true, here; from then on the share button saves instead of
     * sharing. Long-press copy is switched off so that long presses reach normal text editing.
     */
    private void enterEditMode() {
        mIsInEditMode = true;
        mEditBtn.setVisibility(View.GONE);
        mShareBtn.setBackgroundResource(R.drawable.bg_blue_button);
        mShareBtn.setText("Save");
        mTitleEt.setLongClickable(false);
        mUsernameEt.setLongClickable(false);
        mUrlEt.setLongClickable(false);
        mPwdEt.setLongClickable(false);
        mCommentEt.setLongClickable(false);
    }

    /**
     * The branch depends on the toggle button's selected state: when selected, the transformation
     * is removed and the password shows as plain text; otherwise it is masked with
     * PasswordTransformationMethod.
     */
    private void onClickShowPwd() {
        if (mShowPwdBtn.isSelected()) {
            mPwdEt.setTransformationMethod(null);
            mShowPwdBtn.setSelected(true);
        } else {
            mPwdEt.setTransformationMethod(new PasswordTransformationMethod());
            mShowPwdBtn.setSelected(false);
        }
    }

    /**
     * Every field is trimmed first. Title, username, URL and password must be non-empty, while the
     * comment may be blank; for example, a title of three spaces trims to "" and yields the
     * fill-all-fields toast with no request sent.
     */
    private void onClickSave() {
        String title = mTitleEt.getText().toString().trim();
        String username = mUsernameEt.getText().toString().trim();
        String loginUrl = mUrlEt.getText().toString().trim();
        String password = mPwdEt.getText().toString().trim();
        String comment = mCommentEt.getText().toString().trim();
        if (TextUtils.isEmpty(title)
                || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(loginUrl)
                || TextUtils.isEmpty(password)) {
            Logger.toast(mContext, getString(R.string.toast_fill_all_data_tips));
        } else {
            // A new object is sent; the cached identifier takes its values once the save succeeds.
            final SecretIdentifier secretIdentifier = new SecretIdentifier();
            secretIdentifier.setSecretId(mSecretIdentifier.getSecretId());
            secretIdentifier.setTitle(title);
            secretIdentifier.setUsername(username);
            secretIdentifier.setLoginUrl(loginUrl);
            secretIdentifier.setPassword(password);
            secretIdentifier.setComment(comment);
            // Id and type are copied unchanged from the cached secret, because the form has no
            // inputs for them.
            secretIdentifier.setType(mSecretIdentifier.getType());
            mProgressBar.setVisibility(View.VISIBLE);
            VaultApi.getInstance().editSecretRequest(secretIdentifier, new ValueCallback() {
                @Override
                public void onSuccess(String response) {
                    // Only the five editable fields are copied back; the cached id and type
                    // already match the ones sent.
                    mSecretIdentifier.setTitle(secretIdentifier.getTitle());
                    mSecretIdentifier.setUsername(secretIdentifier.getUsername());
                    mSecretIdentifier.setLoginUrl(secretIdentifier.getLoginUrl());
                    mSecretIdentifier.setPassword(secretIdentifier.getPassword());
                    mSecretIdentifier.setComment(secretIdentifier.getComment());
                    Message message = mHandler.obtainMessage();
                    message.what = SAVE_SUCCESS;
                    mHandler.sendMessage(message);
                }


                @Override
                public void onFail() {
                    // On failure the cached identifier keeps its old values, while the form keeps
                    // the edited text.
                    Message message = mHandler.obtainMessage();
                    message.what = SAVE_FAIL;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * In view mode this opens a dialog with three share targets; in edit mode the same button
     * saves.
     */
    private void onClickShare() {
        if (!mIsInEditMode) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.shareutils_dialog_title)
                    .customView(R.layout.list_item_dialog_share, false)
                    .build();
            // The three rows are looked up in the dialog's custom view after build() and before
            // show().
            mEmailLayout = (RelativeLayout) dialog.getCustomView().findViewById(R.id.email_share);
            mMessageLayout = (RelativeLayout) dialog.getCustomView().findViewById(R.id.sms_share);
            mVaultLayout = (RelativeLayout) dialog.getCustomView().findViewById(R.id.vault_share);
            mEmailLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    shareWithEmail();
                }
            });
            mMessageLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    shareWithMessage();
                }
            });
            mVaultLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent shareIntent = new Intent(SecretViewActivity.this, ShareActivity.class);
                    // ShareActivity receives the list index rather than the secret itself.
                    shareIntent.putExtra("position", mPosition);
                    startActivity(shareIntent);
                }
            });
            dialog.show();
        } else {
            onClickSave();
        }
    }

    /**
     * A mailto URI with an empty address lets the user choose the recipient in the mail app.
     * Title, username, URL and password fill the body format string in that order, so the string
     * resource must provide four placeholders in the same order.
     */
    private void shareWithEmail() {
        // Send email
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "", null));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "VaultX Share");
        String raw = getString(R.string.share_secret_mail_body);
        String body = String.format(raw, mSecretIdentifier.getTitle(), mSecretIdentifier.getUsername(),
                mSecretIdentifier.getLoginUrl(), mSecretIdentifier.getPassword());
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // When no activity can handle the chooser intent, a toast is shown instead.
            startActivity(Intent.createChooser(mailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.share_no_email_client_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The SMS body reuses the mail-body format string with the same four values. The sms: URI has
     * no number, and the text is passed in the sms_body extra.
     */
    private void shareWithMessage() {
        // To send an SMS message
        String raw = getString(R.string.share_secret_mail_body);
        String body = String.format(raw, mSecretIdentifier.getTitle(), mSecretIdentifier.getUsername(),
                mSecretIdentifier.getLoginUrl(), mSecretIdentifier.getPassword());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", body);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.share_no_sms_client_toast), Toast.LENGTH_SHORT).show();
        }
    }
}
