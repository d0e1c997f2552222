/*
 * Shows the vault's secret identifiers in a list that can be searched, refreshed by swipe, opened
 * and deleted. onCreateView starts an asynchronous load through VaultApi. The callbacks of that
 * load, and those of refreshes and deletes, post a what code to mHandler, which updates the views
 * on its own thread. mSecretsList holds the SecretManager list once it has loaded, and the search
 * TextWatcher filters it into mSearchList. Row taps arrive as EventBus events between onCreateView
 * and onDestroyView, and a viewer that returns RESULT_OK triggers a reload.
 */
package com.bravavo.vaultxpm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.activity.NoteViewActivity;
import com.bravavo.vaultxpm.activity.SecretViewActivity;
import com.bravavo.vaultxpm.adapter.VaultListAdapter;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.event.VaultDetailClickEvent;
import com.bravavo.vaultxpm.event.VaultListNoteClickEvent;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.views.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VaultFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * what codes for mHandler messages; the values only need to differ from each other.
     */
    private static final int REFRESH_SUCCESS = 1;
    private static final int REFRESH_FAIL = 2;
    private static final int DELETE_SUCCESS = 3;
    private static final int DELETE_FAIL = 4;
    private static final int GET_DATA_SUCCESS =5;


    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private VaultListAdapter mAdapter;
    private Context mContext;
    /**
     * Null until GET_DATA_SUCCESS is handled, which is why the TextWatcher checks for null.
     */
    private List<SecretIdentifier> mSecretsList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText mSearchField;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the matches for the current query; it is created in onCreateView and cleared and
     * rebuilt on every text change.
     */
    private List<SecretIdentifier> mSearchList;
    private ImageView mCleanBtn;

    /**
     * Created as a field with no Looper argument, so it uses the looper of the thread that builds
     * the fragment; VaultApi callbacks post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every code, hiding the bar that the load or a delete may have shown.
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    Logger.toast(mContext, mContext.getString(R.string.vault_refresh_data_success));
                    // The reload made new identifiers: the search text is filtered again over them.
                    refilter();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // A failed first load also arrives here, because onCreateView's onFail posts
                // REFRESH_FAIL; the swipe spinner is stopped even if it was not running.
                case REFRESH_FAIL:
                    Logger.toast(mContext, mContext.getString(R.string.vault_refresh_data_fail));
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case DELETE_SUCCESS:
                    Logger.toast(mContext, mContext.getString(R.string.vault_delete_secret_success));
                    // After a delete, the shown rows are rebuilt from the current list through the
                    // search filter.
                    refilter();
                    break;
                case DELETE_FAIL:
                    Logger.toast(mContext, mContext.getString(R.string.vault_delete_secret_fail));
                    break;
                case GET_DATA_SUCCESS:
                    // Both the list and the adapter come from the SecretManager snapshot. Later
                    // reloads refill this same list instance.
                    mSecretsList = SecretManager.getInstance().getSecretIdentifierList();
                    mAdapter = new VaultListAdapter(mSecretsList);
                    mRecyclerView.setAdapter(mAdapter);
                    if (mSearchField.length() > 0) {
                        // Text typed while the list was loading is filtered over it now.
                        refilter();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_vault, container, false);
        initViews(view);

        // Application context kept for the toasts and strings in mHandler.
        mContext = getContext().getApplicationContext();

        // Stays visible until mHandler handles the result of the load.
        mProgressBar.setVisibility(View.VISIBLE);
        // Created before the load starts, so the TextWatcher always has a list to fill.
        mSearchList = new ArrayList<>();

        // The response string is not used; on success, GET_DATA_SUCCESS reads the data from
        // SecretManager.
        VaultApi.getInstance()
                .getSecretIdentiferData( new ValueCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Message message = mHandler.obtainMessage();
                        message.what = GET_DATA_SUCCESS;
                        mHandler.sendMessage(message);

                    }

                    @Override
                    public void onFail() {
                        Message message = mHandler.obtainMessage();
                        message.what = REFRESH_FAIL;
                        mHandler.sendMessage(message);
                    }
                });

        // Registered for each created view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initViews(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.vault_recycler_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.vault_progress_bar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSearchField = (EditText) view.findViewById(R.id.omnibar_address);
        mCleanBtn = (ImageView) view.findViewById(R.id.share_bar_clear);

        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                mCleanBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (mSecretsList == null) {
                    // Not loaded yet: GET_DATA_SUCCESS filters the text.
                    return;
                }
                mSearchList.clear();
                if (s.length() == 0) {
                    // An empty query restores the full list.
                    mAdapter = new VaultListAdapter(mSecretsList);

                } else {
                    for (SecretIdentifier secretIdentifier : mSecretsList) {
                        // Case-sensitive substring match on the title; for example, the query
                        // "Ban" matches "Bank" but not "bank".
                        if (secretIdentifier.getTitle().contains(s.toString())) {
                            mSearchList.add(secretIdentifier);
                        }
                        // The adapter wraps mSearchList, which keeps filling as the loop goes on,
                        // so the final adapter sees every match.
                        mAdapter = new VaultListAdapter(mSearchList);
                    }
                }
                // A new adapter replaces the old one on each change of the text.
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field runs the watcher with an empty query, which restores the full
                // list.
                mSearchField.setText("");
            }
        });

        mRecyclerView.setHasFixedSize(true);
        // Draws a 1-size divider between rows, inset by the two margin dimensions.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(R.color.main_bottom_line)
                .size(1)
                .marginResId(R.dimen.recycler_view_divider_margin_left, R.dimen.recycler_view_divider_margin_right)
                .build());

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Lets the list show a context menu; the chosen item is handled in onContextItemSelected.
        registerForContextMenu(mRecyclerView);
    }

    /** Sets the search text again, which runs its filter over the current list; the cursor goes to the end. */
    private void refilter() {
        // Setting the text to its own value fires onTextChanged again; setText places the cursor
        // at the start, so setSelection moves it to the end afterwards.
        mSearchField.setText(mSearchField.getText());
        mSearchField.setSelection(mSearchField.length());
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private void refreshData() {

        // Waits 300 ms on mHandler before it asks VaultApi for the data; the outcome comes back as
        // REFRESH_SUCCESS or REFRESH_FAIL.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VaultApi.getInstance()
                        .getSecretIdentiferData( new ValueCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = REFRESH_SUCCESS;
                                    mHandler.sendMessage(message);
                                }

                                @Override
                                public void onFail() {
                                    Message message = mHandler.obtainMessage();
                                    message.what = REFRESH_FAIL;
                                    mHandler.sendMessage(message);
                                }
                            });
            }
        },300);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the note viewer or the secret viewer depending on the entry's stored type; request
     * code 6 makes onActivityResult reload the list on RESULT_OK.
     */
    public void onEvent(VaultDetailClickEvent event) {
        int position = event.getPosition();
        Intent intent;
        // The position indexes mSecretsList, the full list, even while the adapter shows mSearchList.
        if (mSecretsList.get(position).getType().equals("note")) {
            intent = new Intent(getActivity(), NoteViewActivity.class);
        } else {
            intent = new Intent(getActivity(), SecretViewActivity.class);
        }
        // The viewer receives the index, not the item itself.
        intent.putExtra("position", position);
        startActivityForResult(intent, 6);
    }

    /**
     * Note clicks always open the note viewer, with no check of the type.
     */
    public void onEvent(VaultListNoteClickEvent event) {
        int position = event.getPosition();
        Intent intent = new Intent(getActivity(), NoteViewActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The adapter keeps the clicked row's index in the SecretManager list, also while a
        // search filter is active.
        int position = mAdapter.getClickPosition();
        // The item is taken from SecretManager's list at that index.
        SecretIdentifier secretIdentifier = SecretManager.getInstance().getSecretIdentifierList().get(position);
        // Only the delete item starts a request; it shows the progress bar until mHandler handles
        // DELETE_SUCCESS or DELETE_FAIL.
        if (item.getItemId() == R.id.pop_menu_delete) {
            mProgressBar.setVisibility(View.VISIBLE);
            VaultApi.getInstance().deleteSecretRequest(secretIdentifier, new ValueCallback() {
                @Override
                public void onSuccess(String msg) {
                    Message message = mHandler.obtainMessage();
                    message.what = DELETE_SUCCESS;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFail() {
                    Message message = mHandler.obtainMessage();
                    message.what = DELETE_FAIL;
                    mHandler.sendMessage(message);
                }
            });
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 is shared by both viewers; a RESULT_OK from either reloads the list after
        // the 300 ms delay.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            refreshData();

        }
    }
}
