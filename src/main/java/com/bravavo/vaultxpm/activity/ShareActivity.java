/*
 * Lets the user choose which accounts a secret is shared with, and saves that choice. onCreate
 * copies SecretManager's user list and, when the intent carries a "position" extra, preselects the
 * users already on that secret. The adapter holds the same two list objects, so filtering and
 * inviting change them in place and then notify it. Save sends the selection through
 * VaultApi.editSecretUser, and its callback posts a result code to mHandler, which hides the
 * progress bar and then either closes the screen or shows a failure toast.
 */
package com.bravavo.vaultxpm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.adapter.ShareItemAdapter;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.Utils;
import com.bravavo.vaultxpm.views.HorizontalDividerItemDecoration;
import com.bravavo.vaultxpm.views.materialdialog.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActionbarActivity implements View.OnClickListener{

    /**
     * Result codes posted by the editSecretUser callbacks and switched on in mHandler.
     */
    private static final int SHARE_SUCCESS=1;
    private static final int SHARE_FAIL = 2;

    /**
     * Secret being shared, taken from SecretManager's identifier list at the "position" index; it
     * stays null when the intent has no such extra.
     */
    private SecretIdentifier mSecretIdentifier;
    private ImageButton mBackBtn;
    private EditText mKeyword;
    private ImageView mClearBtn;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ShareItemAdapter mAdapter;
    private ImageButton mInviteBtn;
    /**
     * Rows on screen: a filtered copy of SecretManager's users plus any invitees. It is the same
     * object the adapter renders, so it is changed in place, never replaced.
     */
    private List<String> mUserList;
    /**
     * Addresses to share with, seeded from the secret's current users and passed both to the
     * adapter and to editSecretUser.
     */
    private List<String> mSelectList;
    private Button mSaveBtn;
    private ProgressBar mProgressBar;

    /**
     * Created while the activity is built, so it handles messages on the main thread and can touch
     * views for the API callbacks. The progress bar is hidden for every code; only success closes
     * the screen, so after a failure the user can save again.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what){
                case SHARE_SUCCESS:
                    Logger.toast(mContext,getString(R.string.share_toast_share_success));
                    ShareActivity.this.finish();
                    break;
                case SHARE_FAIL:
                    Logger.toast(mContext,getString(R.string.share_toast_share_fail));
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Copying into a new list matters because mUserList is cleared on every keystroke;
        // filtering on SecretManager's own list would empty it.
        List<String> userlist = SecretManager.getInstance().getUserList();
        mUserList = new ArrayList<>();
        mUserList.addAll(userlist);
        mSelectList = new ArrayList<>();
        int position = getIntent().getIntExtra("position",-1);
        if(-1!=position){
            mSecretIdentifier = SecretManager.getInstance().getSecretIdentifierList().get(position);
            mSelectList.addAll(mSecretIdentifier.getUserList());
        }
        // Must run after both lists exist, because the adapter is built over these exact list
        // objects.
        initViews();
        setClassName(getLocalClassName());
    }

    private void initViews() {
        mSaveBtn = (Button) findViewById(R.id.share_save);
        mSaveBtn.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.share_progress_bar);
        mInviteBtn = (ImageButton) findViewById(R.id.share_bar_add);
        mInviteBtn.setOnClickListener(this);
        mBackBtn = (ImageButton) findViewById(R.id.share_nav_back);
        mBackBtn.setOnClickListener(this);
        mClearBtn = (ImageView) findViewById(R.id.share_bar_clear);
        mClearBtn.setOnClickListener(this);
        mClearBtn.setVisibility(View.GONE);
        mKeyword = (EditText) findViewById(R.id.share_bar_keyword);
        mKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String word = charSequence.toString();
                mClearBtn.setVisibility(word.length()>0?View.VISIBLE:View.GONE);
                mUserList.clear();
                for(String user : SecretManager.getInstance().getUserList()){
                    if(user.contains(word)){
                        mUserList.add(user);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.share_recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(R.color.main_bottom_line)
                .size(1)
                .marginResId(R.dimen.recycler_view_divider_margin_left,R.dimen.recycler_view_divider_margin_right)
                .build());
        // The adapter keeps references to both lists, which is why the filter and invite code only
        // notify it after changing them.
        mAdapter = new ShareItemAdapter(mUserList,mSelectList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.share_save:
                shareToUsers();
                break;
            case R.id.share_bar_clear:
                // Setting empty text fires onTextChanged, which restores the full user list and
                // hides this clear button.
                mKeyword.setText("");
                break;
            case R.id.share_nav_back:
                ShareActivity.this.finish();
                break;
            case R.id.share_bar_add:
                inviteUser();
                break;
        }
    }

    private void shareToUsers() {
        // Stays visible until mHandler receives a success or failure code.
        mProgressBar.setVisibility(View.VISIBLE);
        // The callback only posts a code, so no view is touched from whichever thread delivers the
        // result.
        VaultApi.getInstance().editSecretUser(mSelectList, mSecretIdentifier, new ValueCallback() {
            @Override
            public void onSuccess(String response) {
                Message message = mHandler.obtainMessage();
                message.what = SHARE_SUCCESS;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail() {
                Message message = mHandler.obtainMessage();
                message.what = SHARE_FAIL;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Asks for one address. A valid one is added to both lists, and an invalid one only brings up
     * a notice.
     */
    private void inviteUser() {
        new MaterialDialog.Builder(this)
                .content(R.string.share_invite_user)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .positiveText(R.string.md_ok_label)
                .negativeText(R.string.md_cancel_label)
                .input(null, null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!Utils.checkPattern(input.toString(),
                                "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")){
                            new MaterialDialog.Builder(ShareActivity.this)
                                    .content("Please input vaild email address.")
                                    .positiveText(R.string.md_ok_label)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // The invitee is added only to this screen's lists. The next keyword
                            // edit rebuilds mUserList from SecretManager, so the invitee drops
                            // from view but stays selected.
                            // Prevents a duplicate entry in the list and the selection when the
                            // same address is invited twice or is already listed.
                            if(!mUserList.contains(input.toString())){
                                mUserList.add(input.toString());
                            }
                            if(!mSelectList.contains(input.toString())){
                                mSelectList.add(input.toString());
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .show();
    }
}
