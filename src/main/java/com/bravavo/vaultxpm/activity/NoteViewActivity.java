/*
 * Shows one secure note chosen by the "position" extra and lets the user reveal, copy, edit, save
 * or share it. When the entry taken from SecretManager's list has no note text, the text is
 * fetched from VaultApi; otherwise the cached text is shown at once. Vault callbacks post message
 * codes to mHandler, which hides the progress bar and updates the views. The edit and share
 * buttons are enabled only once note text is present. After the toolbar edit button is pressed,
 * the share button becomes a Save button that sends the edited title and note back through
 * VaultApi.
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
import com.bravavo.vaultxpm.views.ToggleImageButton;
import com.bravavo.vaultxpm.views.materialdialog.MaterialDialog;

public class NoteViewActivity extends BaseActionbarActivity implements
		View.OnClickListener {

	/**
	 * Values of Message.what that the vault callbacks send to mHandler.
	 */
	private static final int GET_CONTENT_SUCCESS = 1;
	private static final int SAVE_SUCCESS = 2;
	private static final int SHARE_SUCCESS = 3;
	private static final int GET_CONTENT_FAIL = 4;
	private static final int SAVE_FAIL = 5;

	private Toolbar mToolbar;
	private EditText mTitleEt;
	private EditText mNoteEt;
	private ToggleImageButton mShowNoteBtn;
	private ProgressBar mProgressBar;
	private Button mShareBtn;
	private ImageButton mEditBtn;

	/**
	 * Entry read from SecretManager's list at mPosition; it stays null when the intent carries no
	 * position.
	 */
	private SecretIdentifier mSecretIdentifier;

	/**
	 * Set by the toolbar edit button; while true, the share button saves instead of opening the
	 * share dialog.
	 */
	private boolean mIsEditMode;

	/**
	 * Index into SecretManager's list, with -1 meaning the extra was absent; it is passed on
	 * unchanged to ShareActivity.
	 */
	private int mPosition;

	private RelativeLayout mEmailLayout, mMessageLayout, mVaultLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_detail);

		initSystemBar();

		initViews();

		// This must follow initViews, because it fills in, enables and disables the views that
		// initViews looks up.
		initContents();
		
		setClassName(getLocalClassName());

	}

	private void initViews() {
		mTitleEt = (EditText) findViewById(R.id.note_detail_title_et);
		mNoteEt = (EditText) findViewById(R.id.note_detail_notes_et);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mShowNoteBtn = (ToggleImageButton) findViewById(R.id.note_detail_show_pwd);
		mProgressBar = (ProgressBar) findViewById(R.id.note_view_progress_bar);
		mEditBtn = (ImageButton) findViewById(R.id.toolbar_edit);
		mShareBtn = (Button) findViewById(R.id.note_detail_share);

		// add long click listener to make note copyable
		mTitleEt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// Long-press copies the current title under the label "noteTitle"; returning true
				// consumes the event.
				copyText("noteTitle", mTitleEt.getText().toString());
				return true;
			}
		});
		mNoteEt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				copyText("note", mNoteEt.getText().toString());
				return true;
			}
		});

		mShowNoteBtn.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);

		// The fields start read-only: not focusable, but still clickable so long-presses reach the
		// copy listeners. setFocusableInTouchMode(true) in edit mode later makes them take input.
		setEditTextFocusable(false);
		setEditTextClickable(true);

		setSupportActionBar(mToolbar);

		// On API 19 and later the toolbar gets top padding of mStatusBarHeight; older versions get
		// none.
		if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
			mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Secure Note");

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Up navigation always reports RESULT_OK to the caller, whether or not anything
				// was saved.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void initContents() {
		// Both buttons stay disabled until note text exists, either from the cache below or from
		// mHandler after a successful fetch.
		mEditBtn.setEnabled(false);
		mShareBtn.setEnabled(false);

		// With -1 nothing is loaded, so the fields stay empty and the buttons stay disabled.
		mPosition = getIntent().getIntExtra("position", -1);
		if (mPosition != -1) {
			mSecretIdentifier = SecretManager.getInstance()
					.getSecretIdentifierList().get(mPosition);
			mTitleEt.setText(mSecretIdentifier.getTitle());
			// A null or empty cached note starts a fetch. Otherwise the cached text is used with
			// no request.
			if (mSecretIdentifier.getNote() == null
					|| TextUtils.isEmpty(mSecretIdentifier.getNote())) {
				mProgressBar.setVisibility(View.VISIBLE);
				VaultApi.getInstance().getCriticalDataContents(
						mSecretIdentifier.getSecretId(), new ValueCallback() {

							@Override
							public void onSuccess(String response) {
								// The note is stored on the entry before the message is sent,
								// because mHandler reads it back from mSecretIdentifier rather
								// than from the message.
								mSecretIdentifier.setNote(response);
								Message message = mHandler.obtainMessage();
								message.what = GET_CONTENT_SUCCESS;
								mHandler.sendMessage(message);
							}

							@Override
							public void onFail() {
								Message message = mHandler.obtainMessage();
								message.what = GET_CONTENT_FAIL;
								mHandler.sendMessage(message);
							}
						});
			} else {
				mEditBtn.setEnabled(true);
				mShareBtn.setEnabled(true);
				mNoteEt.setText(mSecretIdentifier.getNote());
				mProgressBar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.note_detail_show_pwd:
			onClickShowNote();
			break;
		case R.id.note_detail_share:
			onClickShare();
			break;
		// Edit mode makes both fields focusable in touch mode so they accept typing.
		case R.id.toolbar_edit:
			enterEditMode();
			setEditTextEditable(true);
			break;
		}
	}

	private void setEditTextFocusable(boolean focusable) {
		mTitleEt.setFocusable(focusable);
		mNoteEt.setFocusable(focusable);
	}

	private void setEditTextClickable(boolean clickable) {
		mTitleEt.setClickable(clickable);
		mNoteEt.setClickable(clickable);
	}

	private void setEditTextEditable(boolean editable) {
		mTitleEt.setFocusableInTouchMode(editable);
		mNoteEt.setFocusableInTouchMode(editable);
	}

	private void enterEditMode() {
		// The share button is restyled as Save; onClickShare picks the save path through
		// mIsEditMode.
		KeyboardUtils.showKeyboard(mContext, mTitleEt);
		mShareBtn.setBackgroundResource(R.drawable.bg_blue_button);
		mShareBtn.setText("Save");

		mIsEditMode = true;

		// disable copy listener
		mTitleEt.setOnLongClickListener(null);
		mNoteEt.setOnLongClickListener(null);
	}

	private void onClickShowNote() {
		// The selected state picks the display: selected shows plain text with no transformation,
		// and unselected masks it with PasswordTransformationMethod.
		if (mShowNoteBtn.isSelected()) {
			mNoteEt.setTransformationMethod(null);

			mShowNoteBtn.setSelected(true);

		} else {
			mNoteEt.setTransformationMethod(new PasswordTransformationMethod());

			mShowNoteBtn.setSelected(false);

		}

	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity.
	 * handleMessage therefore runs there and can touch views, whatever thread the vault callbacks
	 * use.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every request shows the progress bar before it starts, so each result message hides
			// it.
			mProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case GET_CONTENT_SUCCESS:
				mEditBtn.setEnabled(true);
				mShareBtn.setEnabled(true);

				mNoteEt.setText(mSecretIdentifier.getNote());
				break;

			case GET_CONTENT_FAIL:
				Logger.toast(mContext, getString(R.string.toast_get_note_fail));
				break;

			case SAVE_SUCCESS:
				Logger.toast(mContext, getString(R.string.toast_save_note_success));
				break;

			case SAVE_FAIL:
				Logger.toast(mContext, getString(R.string.toast_save_note_fail));
				break;
			}
		}
	};

	private void onClickSave() {
		String title = mTitleEt.getText().toString().trim();
		String note = mNoteEt.getText().toString().trim();

		// Title and note must both be non-empty after trimming; otherwise only a toast appears and
		// no request is sent.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(note)) {

			// A new identifier carries only type, id, title and note to the edit request. The
			// cached mSecretIdentifier takes the new title and note when the save succeeds.
			final SecretIdentifier secretIdentifier = new SecretIdentifier();
			secretIdentifier.setType(mSecretIdentifier.getType());
			secretIdentifier.setSecretId(mSecretIdentifier.getSecretId());
			secretIdentifier.setTitle(title);
			secretIdentifier.setNote(note);

			// Stays visible until mHandler gets SAVE_SUCCESS or SAVE_FAIL.
			mProgressBar.setVisibility(View.VISIBLE);

			VaultApi.getInstance().editSecretRequest(secretIdentifier,
					new ValueCallback() {

						@Override
						public void onSuccess(String response) {
							// The cached entry changes only on success. After a failure the fields
							// keep the edited text while mSecretIdentifier keeps the old values.
							mSecretIdentifier.setTitle(secretIdentifier.getTitle());
							mSecretIdentifier.setNote(secretIdentifier.getNote());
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
			Logger.toast(mContext,
					getString(R.string.toast_fill_all_data_tips));
		}
	}

	private void onClickShare() {
		// In edit mode this button is labelled Save, so it saves instead of sharing.
		if (mIsEditMode) {
			onClickSave();
		} else {
			MaterialDialog dialog = new MaterialDialog.Builder(this)
					.title(R.string.shareutils_dialog_title)
					.customView(R.layout.list_item_dialog_share, false).build();

			// init ui
			mEmailLayout = (RelativeLayout) dialog.getCustomView()
					.findViewById(R.id.email_share);
			mMessageLayout = (RelativeLayout) dialog.getCustomView()
					.findViewById(R.id.sms_share);
			mVaultLayout = (RelativeLayout) dialog.getCustomView()
					.findViewById(R.id.vault_share);

			mEmailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWithEmail();

				}
			});
			mMessageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWithMessage();

				}
			});
			mVaultLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent(NoteViewActivity.this,
							ShareActivity.class);
					// ShareActivity gets the same list position, not the note text.
					shareIntent.putExtra("position", mPosition);
					startActivity(shareIntent);

				}
			});

			dialog.show();
		}
	}

	private void shareWithEmail() {
		// The mailto URI has an empty address. If no app can handle the chooser, the
		// ActivityNotFoundException below shows a toast instead of crashing.
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "", null));
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "VaultX Share");

		String mailBodyStr = getString(R.string.share_note_mail_body);
		// The format string receives the title and then the note, both taken from the cached entry
		// rather than from the fields.
		mailBodyStr = String.format(mailBodyStr, mSecretIdentifier.getTitle(),
				mSecretIdentifier.getNote());
		mailIntent.putExtra(Intent.EXTRA_TEXT, mailBodyStr);

		try {
			startActivity(Intent.createChooser(mailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.share_no_email_client_toast,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void shareWithMessage() {
		// Uses the same body text as the email share.
		String mailBodyStr = getString(R.string.share_note_mail_body);
		mailBodyStr = String.format(mailBodyStr, mSecretIdentifier.getTitle(),
				mSecretIdentifier.getNote());

		// No recipient is given in the "sms:" URI, and the text goes through the "sms_body" extra.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		intent.putExtra("sms_body", mailBodyStr);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.share_no_sms_client_toast,
					Toast.LENGTH_SHORT).show();
		}
	}

}
