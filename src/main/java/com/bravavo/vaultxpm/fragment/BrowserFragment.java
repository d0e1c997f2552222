/*
 * Runs an in-app WebView browser that links the pages it shows to the user's stored logins. Each
 * finished page load starts a worker thread that matches the page host against the secret
 * identifiers read from SecretManager, and mHandler turns the matches into the sliding list of
 * relevant logins. EventBus events from the address bar, search and vault screens load pages or
 * pick a login. A picked login's password comes from the identifier or, if not cached, from
 * VaultApi, is held in the mAutoFill fields, and a later AutoFillEvent writes it into the page
 * only when the page host matches. A form-submit hook and StoreSecretEvent offer to save a login
 * typed into a page. The fragment is registered with EventBus from onCreateView until
 * onDestroyView.
 */
package com.bravavo.vaultxpm.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.activity.PwdGenActivity;
import com.bravavo.vaultxpm.activity.SearchActivity;
import com.bravavo.vaultxpm.adapter.RelevantAdapter;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.event.AutoFillEvent;
import com.bravavo.vaultxpm.event.BarItemClickedEvent;
import com.bravavo.vaultxpm.event.ClearBrowserCacheEvent;
import com.bravavo.vaultxpm.event.ClearCacheFinishEvent;
import com.bravavo.vaultxpm.event.RelevantClickEvent;
import com.bravavo.vaultxpm.event.SearchFromInternetClickEvent;
import com.bravavo.vaultxpm.event.SearchSubmitEvent;
import com.bravavo.vaultxpm.event.StoreSecretEvent;
import com.bravavo.vaultxpm.event.UrlLaunchEvent;
import com.bravavo.vaultxpm.event.UserAgentSettingEvent;
import com.bravavo.vaultxpm.event.VaultSearchItemClickEvent;
import com.bravavo.vaultxpm.event.WebviewSubmitEvent;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.WebView.AutoFillInterface;
import com.bravavo.vaultxpm.utils.WebView.CustomWebViewClient;
import com.bravavo.vaultxpm.utils.WebView.StoreSecretInterface;
import com.bravavo.vaultxpm.utils.WebView.SubmitInterface;
import com.bravavo.vaultxpm.utils.WebView.UrlUtils;
import com.bravavo.vaultxpm.views.AddressBar;
import com.bravavo.vaultxpm.views.HorizontalDividerItemDecoration;
import com.bravavo.vaultxpm.views.ObservableScrollViewCallbacks;
import com.bravavo.vaultxpm.views.ObservableWebView;
import com.bravavo.vaultxpm.views.ScrollState;
import com.bravavo.vaultxpm.views.materialdialog.MaterialDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class BrowserFragment extends Fragment implements
        ObservableScrollViewCallbacks {

    /**
     * Bundle key for the URL that travels with FILL_DATA messages, and the extra key handed to
     * PwdGenActivity.
     */
    private static final String URL = "url";
    /**
     * Message codes for mHandler. Worker threads and VaultApi callbacks post these codes so that
     * view changes happen on the handler's thread.
     */
    private static final int SLIDING_LAYOUT_PROCESS = 1;
    private static final int STORE_SECRET_SUCCESS = 2;
    private static final int STORE_SECRET_FAIL = 3;
    private static final int GET_SECRET_SUCCESS = 4;
    private static final int GET_SECRET_FAIL = 5;
    private static final int FILL_DATA_GET_SECRET_SUCCESS = 6;
    private static final int FILL_DATA_GET_SECRET_FAIL = 7;

    private Context mContext;
    private ObservableWebView mWebView;
    private AddressBar mOmniBar;
    private ImageView mEmptyView;
    private FrameLayout mSlidingLayout;
    private ImageView mDismissIcon;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Logins whose login URL matches the current page. Only the handler replaces this list, and
     * shouldOverrideUrlLoading clears it. RelevantClickEvent positions index into it.
     */
    private List<SecretIdentifier> mRelevantList;
    /**
     * Snapshot of all identifiers, taken once in onCreateView. checkUrl scans it on a worker
     * thread.
     */
    private List<SecretIdentifier> mSecretIdentifierList;
    private RelevantAdapter mRelevantAdapter;
    private ImageView mSlidingIcon;
    private ProgressBar mProgressBar;
    private int mRelevantClickPosition;
    /**
     * Login picked for autofill, with the site that was loaded for it. The values are kept until
     * an AutoFillEvent for a page on that site consumes them.
     */
    private String mAutoFillUsername = null;
    private String mAutoFillPwd = null;
    private String mAutoFillUrl = null;

    /**
     * The handler is built with no Looper, so it is bound to the thread that constructs the
     * fragment, and every message is handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs first for every code, so the cases that do nothing else still hide the spinner
            // that the launch events showed.
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case SLIDING_LAYOUT_PROCESS:
                    // Swaps in the worker's list rather than changing the old one in place, so the
                    // worker never shares a list with the adapter. The icon that opens the panel
                    // shows only when at least one login matched.
                    mRelevantList = (List<SecretIdentifier>) msg.obj;
                    mSlidingIcon.setVisibility(mRelevantList.isEmpty() ? View.GONE : View.VISIBLE);
                    mRelevantAdapter = new RelevantAdapter(mRelevantList);
                    mRecyclerView.setAdapter(mRelevantAdapter);
                    break;
                case STORE_SECRET_SUCCESS:
                    Logger.toast(getContext(), "Store secret success.");
                    break;
                case STORE_SECRET_FAIL:
                    Logger.toast(getContext(), "Store secret fail.");
                    break;
                case GET_SECRET_SUCCESS:

                    break;

                case GET_SECRET_FAIL:
                    Logger.toast(mContext, "Insert secret fail.");
                    break;

                case FILL_DATA_GET_SECRET_SUCCESS:
                    // The login URL goes through the same filter as typed addresses. mAutoFillUrl
                    // keeps the result so that AutoFillEvent can later check the page host against
                    // it.
                    Bundle fillBundle = msg.getData();
                    String url = fillBundle.getString(URL);
                    url = UrlUtils.smartUrlFilter(url, true);
                    mAutoFillUrl = url;
                    mWebView.loadUrl(url);
                    mOmniBar.setUrl(url);
                    mEmptyView.setVisibility(View.GONE);
                    break;

                case FILL_DATA_GET_SECRET_FAIL:
                    break;

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mContext holds the application context, so animations and toasts outlive the hosting
        // activity. The web view must be set up before registering, because event handlers use
        // mWebView.
        View view = inflater.inflate(R.layout.frag_browser, container, false);
        mContext = getContext().getApplicationContext();
        initViews(view);
        initWebView();
        EventBus.getDefault().register(this);
        // mRelevantList starts empty so that shouldOverrideUrlLoading can clear it before any page
        // has been matched.
        mSecretIdentifierList = SecretManager.getInstance().getSecretIdentifierList();
        mRelevantList = new ArrayList<>();
        return view;
    }

    /**
     * Looks up the views and wires the slide-in and slide-out icons. The page starts with the
     * empty-state image shown and the login panel and its icon hidden.
     */
    private void initViews(View view) {
        mWebView = (ObservableWebView) view
                .findViewById(R.id.frag_browser_webview);
        mOmniBar = (AddressBar) view.findViewById(R.id.frag_browser_omnibar);
        mEmptyView = (ImageView) view.findViewById(R.id.frag_browser_empty);
        mSlidingIcon = (ImageView) view.findViewById(R.id.sliding_icon);
        mSlidingLayout = (FrameLayout) view
                .findViewById(R.id.frag_browser_sliding_layout);
        mDismissIcon = (ImageView) view.findViewById(R.id.slide_dismiss_ic);
        mRecyclerView = (RecyclerView) view
                .findViewById(R.id.relevant_login_recycleview);
        mProgressBar = (ProgressBar) view
                .findViewById(R.id.frag_browser_progress_bar);

        mSlidingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideIn();
            }
        });
        mDismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut();
            }
        });

        mEmptyView.setVisibility(View.VISIBLE);
        mSlidingLayout.setVisibility(View.GONE);
        mSlidingIcon.setVisibility(View.GONE);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Draws 1-unit divider lines between relevant-login rows, inset by the two margin
        // dimensions.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(R.color.main_bottom_line).size(1)
                .marginResId(R.dimen.relevant_recycler_view_divider_margin_left, R.dimen.relevant_recycler_view_divider_margin_right)
                .build());
    }

    /**
     * Animates the login panel away, only if it is visible. When the animation ends, the panel is
     * hidden and the icon that reopens it comes back.
     */
    private void slideOut() {
        Animation dismissAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.right_to_left);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSlidingLayout.setVisibility(View.GONE);
                mSlidingIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (mSlidingLayout.getVisibility() == View.VISIBLE) {
            mSlidingLayout.startAnimation(dismissAnim);
        }
    }

    /**
     * Mirrors slideOut: it runs only while the panel is GONE, hides the icon as the animation
     * starts, and makes the panel visible when the animation ends.
     */
    private void slideIn() {
        Animation showAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.left_to_right);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mSlidingIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSlidingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (mSlidingLayout.getVisibility() == View.GONE) {
            mSlidingLayout.startAnimation(showAnim);
        }
    }

    /**
     * Configures the web view, restores the last page if the preference asks for it, and installs
     * the clients and key listener that drive the address bar and login matching.
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Routes this view's scroll gestures to the ObservableScrollViewCallbacks methods below,
        // which hide and show the address bar.
        mWebView.setScrollViewCallbacks(this);

        // A user agent stored under "useragent" takes precedence. The view's own agent string is
        // the fallback.
        String userAgent = PreferenceUtils.getString("useragent",
                mWebView.getSettings().getUserAgentString(), getContext());
        mWebView.getSettings().setUserAgentString(userAgent);

        // Exposes these objects to page scripts as Store, AutoFill and Submit. The submit hook
        // built in onEventMainThread calls Store.storeSecret.
        mWebView.addJavascriptInterface(new StoreSecretInterface(getActivity()), "Store");
        mWebView.addJavascriptInterface(new AutoFillInterface(mWebView), "AutoFill");
        mWebView.addJavascriptInterface(new SubmitInterface(mWebView), "Submit");

        // With "continuewhereileft" on, the stored "lastUrl" is reopened at startup. An empty
        // stored value leaves the empty-state image in place.
        boolean continueWhereILeft = PreferenceUtils.getBoolean("continuewhereileft", false, mContext);
        if (continueWhereILeft) {
            String url = PreferenceUtils
                    .getString("lastUrl", "", mContext);
            if (!TextUtils.isEmpty(url)) {
                String filteredUrl = UrlUtils.smartUrlFilter(url, true);
                mWebView.loadUrl(filteredUrl);
                mEmptyView.setVisibility(View.GONE);
            }
        }

        mWebView.setWebViewClient(new CustomWebViewClient() {
            // Keeps every navigation inside this web view by loading the URL here and returning
            // true. The old page's matched logins are dropped so they are not offered on the new
            // page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                mSlidingIcon.setVisibility(View.GONE);
                mRelevantList.clear();
                if (mRelevantAdapter != null) {
                    mRelevantAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            // Once loading ends, the address bar may refresh again, and the login match runs off
            // the main thread on the URL the bar shows.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mOmniBar.setPageRefreshable(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkUrl(mOmniBar.getUrl());
                    }
                }).start();
            }

            // The address bar follows each new load, and refresh is turned off until
            // onPageFinished turns it back on.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mOmniBar.setUrl(url);
                mOmniBar.setPageRefreshable(false);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
                Logger.toast(mContext, "onReceivedLoginRequest");
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
                Logger.toast(mContext, "onReceivedLoginRequest");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress < 100) {
                    mOmniBar.setProgressVisibility(true);
                    mOmniBar.setProgress(newProgress);
                } else {
                    mOmniBar.setProgressVisibility(false);
                }
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handle = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        handle = true;
                    }
                }
                return handle;
            }
        });
    }

    private void checkUrl(String url) {
        try {
            URI uri = new URI(url);
            String domain = uri.getHost();
            // Pages such as about:blank have no host to match against
            if (domain == null) {
                return;
            }
            String domainUrl;
            if (domain.startsWith("www.")) {
                domainUrl = domain.substring(4);
            } else {
                domainUrl = domain;
            }

            // Built here on this worker thread and handed to the main thread, which alone
            // changes mRelevantList.
            List<SecretIdentifier> relevantList = new ArrayList<>();
            if (mSecretIdentifierList != null) {
                for (SecretIdentifier identifier : mSecretIdentifierList) {
                    if (identifier.getLoginUrl() != null && identifier
                            .getLoginUrl().contains(domainUrl)) {
                        relevantList.add(identifier);
                    }
                }

                // Sent also when nothing matches, so the last page's logins are not offered here.
                Message message = mHandler.obtainMessage();
                message.what = SLIDING_LAYOUT_PROCESS;
                message.obj = relevantList;
                mHandler.sendMessage(message);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens search with the default request code 4.
     */
    private void launchSearchActivity(boolean animate) {
        launchSearchActivity(animate, 4);
    }

    /**
     * Passes the bar's current URL and animation bundle so the search screen can start from the
     * address bar.
     */
    private void launchSearchActivity(boolean animate, int requestCode) {
        SearchActivity.launch(getActivity(), requestCode, mOmniBar.getUrl(),
                animate, mOmniBar.getAnimationBundle());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a view that is created again registers only
        // once and a destroyed view gets no events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean
            dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * An UP scroll hides the address bar and the panel icon so the page can use the room. A DOWN
     * scroll brings both back. Other states change nothing.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if(scrollState == ScrollState.UP){
            mOmniBar.hide();
            mOmniBar.setVisibility(View.GONE);
            mSlidingIcon.setVisibility(View.GONE);
        }else if(scrollState == ScrollState.DOWN){
            mOmniBar.show(true);
            mOmniBar.setVisibility(View.VISIBLE);
            mSlidingIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads what the user submitted from search after filtering it into a loadable URL, and shows
     * that URL in the bar.
     */
    public void onEvent(SearchSubmitEvent event) {
        mEmptyView.setVisibility(View.GONE);
        String url = UrlUtils.smartUrlFilter(event.getUrl(), true);
        mWebView.loadUrl(url);
        mOmniBar.setUrl(url);
    }

    /**
     * Dispatches address-bar buttons. Back and forward move only if history exists, the address
     * opens search, and password generation receives the current page URL.
     */
    public void onEvent(BarItemClickedEvent event) {
        switch (event.getViewId()) {
            case R.id.omnibar_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.omnibar_forward:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.omnibar_address:
                launchSearchActivity(true);
                break;
            case R.id.omnibar_refresh:
                mWebView.reload();
                break;
            case R.id.omnibar_pwd_gen:
                Intent pwdIntent = new Intent(getActivity(), PwdGenActivity.class);
                pwdIntent.putExtra(URL, mWebView.getUrl());
                startActivity(pwdIntent);
                break;
        }
    }

    /**
     * Delivered on the main thread, as mWebView requires. It installs an onsubmit handler on the
     * page's first form that reads the two named fields and passes them, the page host as title,
     * and the page URL to Store.storeSecret.
     */
    public void onEventMainThread(WebviewSubmitEvent event) {
        String usernameField = event.getUsernameField();
        String passwordField = event.getPasswordField();
        String url = mWebView.getUrl();
        String title = url == null ? null : Uri.parse(url).getHost();

        StringBuilder sb = new StringBuilder();
        sb.append("document.getElementsByTagName('form')[0].onsubmit = function () {");
        sb.append("var username = '', password = '', title = '', loginUrl = '';");
        // JSONObject.quote makes each name and value a quoted, escaped JS string literal, so
        // page-supplied field names cannot end the string early.
        sb.append("username = document.getElementsByName(" + JSONObject.quote(String.valueOf(usernameField)) + ")[0].value;");
        sb.append("password = document.getElementsByName(" + JSONObject.quote(String.valueOf(passwordField)) + ")[0].value;");
        sb.append("Store.storeSecret(" + JSONObject.quote(String.valueOf(title)) + ", " + JSONObject.quote(url) + ", username, password);");
        // Returning true lets the form submit normally after the values are captured.
        sb.append("return true;");
        sb.append("};");

        // evaluateJavascript is used on versions above KITKAT. Older versions run the script
        // through a javascript: URL instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("javascript:" + sb.toString(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            mWebView.loadUrl("javascript:" + sb.toString());
        }
    }

    /**
     * clearCache(true) also removes disk files. The finish event is posted after that call
     * returns, so listeners see the cache already cleared.
     */
    public void onEvent(ClearBrowserCacheEvent event) {
        mWebView.clearCache(true);
        EventBus.getDefault().post(new ClearCacheFinishEvent());
        Logger.d("onEvent ClearBrowserCacheEvent");
    }

    /**
     * Applies the user agent that was just saved, so pages loaded from now on use it.
     */
    public void onEvent(UserAgentSettingEvent event) {
        String userAgent = PreferenceUtils.getString("useragent", "", getContext());
        mWebView.getSettings().setUserAgentString(userAgent);
        Logger.d("onEvent UserAgentSettingEvent");
    }

    public void onEvent(StoreSecretEvent event) {
        // Any page can call Store: only a login for the page's own site is offered.
        if (!isPageHost(event.getUrl())) {
            return;
        }
        // Builds the login from the script's values and marks it as type "manual". Nothing is
        // stored until the user confirms in the dialog.
        final SecretIdentifier secretIdentifier = new SecretIdentifier();
        secretIdentifier.setTitle(event.getTitle());
        secretIdentifier.setUsername(event.getUsername());
        secretIdentifier.setPassword(event.getPassword());
        secretIdentifier.setLoginUrl(event.getUrl());
        secretIdentifier.setType("manual");

        new MaterialDialog.Builder(getActivity())
                .content("Do you want to save username & password?")
                .positiveText("OK")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        storeSecret(secretIdentifier);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Sends the login to VaultApi. On success, identifier data is requested again and a success
     * toast is queued, and on failure a failure toast is queued. Both go through mHandler so the
     * toast appears on the handler's thread.
     */
    private void storeSecret(final SecretIdentifier secretIdentifier) {
        VaultApi.getInstance().addSecretRequest(secretIdentifier, new com.bravavo.vaultxpm.api.ValueCallback() {
            @Override
            public void onSuccess(String response) {
                VaultApi.getInstance().getSecretIdentiferData(new com.bravavo.vaultxpm.api.ValueCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
                Message message = mHandler.obtainMessage();
                message.what = STORE_SECRET_SUCCESS;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail() {
                Message message = mHandler.obtainMessage();
                message.what = STORE_SECRET_FAIL;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Handles a tap on a relevant login. The panel closes, and the position indexes mRelevantList
     * as the handler last set it. A cached password is used directly. Otherwise it is fetched and
     * saved on the identifier, so the next pick of the same login needs no fetch.
     */
    public void onEvent(RelevantClickEvent event) {
        slideOut();
        int position = event.getPosition();
        if (mRelevantList != null) {
            final SecretIdentifier secretIdentifier = mRelevantList.get(position);
            if (secretIdentifier.getPassword() == null) {
                VaultApi.getInstance().getCriticalDataContents(secretIdentifier.getSecretId(), new com.bravavo.vaultxpm
                        .api.ValueCallback() {
                    @Override
                    public void onSuccess(String response) {
                        mAutoFillUsername = secretIdentifier.getUsername();
                        secretIdentifier.setPassword(response);
                        mAutoFillPwd = response;

                        Message message = mHandler.obtainMessage();
                        message.what = FILL_DATA_GET_SECRET_SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putString(URL, secretIdentifier.getLoginUrl());
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFail() {
                        Message message = mHandler.obtainMessage();
                        message.what = FILL_DATA_GET_SECRET_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString(URL, secretIdentifier.getLoginUrl());
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            } else {
                mAutoFillUsername = secretIdentifier.getUsername();
                mAutoFillPwd = secretIdentifier.getPassword();

                Message message = mHandler.obtainMessage();
                message.what = FILL_DATA_GET_SECRET_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putString(URL, secretIdentifier.getLoginUrl());
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Same flow as RelevantClickEvent, except the position indexes SecretManager's full identifier
     * list and a spinner shows while the password is fetched.
     */
    public void onEvent(UrlLaunchEvent event) {
        mSlidingIcon.setVisibility(View.GONE);
        int position = event.getPosition();
        final SecretIdentifier secretIdentifier = SecretManager.getInstance()
                .getSecretIdentifierList().get(position);
        if (secretIdentifier.getPassword() == null) {
            // Hidden again by the handler when the success or fail message arrives.
            mProgressBar.setVisibility(View.VISIBLE);
            VaultApi.getInstance().getCriticalDataContents(secretIdentifier.getSecretId(), new com.bravavo.vaultxpm
                    .api.ValueCallback() {
                @Override
                public void onSuccess(String response) {
                    mAutoFillUsername = secretIdentifier.getUsername();
                    secretIdentifier.setPassword(response);
                    mAutoFillPwd = response;

                    Message message = mHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString(URL, secretIdentifier.getLoginUrl());
                    message.setData(bundle);
                    message.what = FILL_DATA_GET_SECRET_SUCCESS;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFail() {
                    Message message = mHandler.obtainMessage();
                    message.what = FILL_DATA_GET_SECRET_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString(URL, secretIdentifier.getLoginUrl());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            });
        } else {
            mAutoFillUsername = secretIdentifier.getUsername();
            mAutoFillPwd = secretIdentifier.getPassword();

            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(URL, secretIdentifier.getLoginUrl());
            message.setData(bundle);
            message.what = FILL_DATA_GET_SECRET_SUCCESS;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Same flow again, for a login chosen from vault search. The identifier arrives in the event,
     * so no list lookup is needed.
     */
    public void onEvent(VaultSearchItemClickEvent event) {
        mEmptyView.setVisibility(View.GONE);
        final SecretIdentifier secretIdentifier = event.getSecret();
        if (secretIdentifier.getPassword() == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            VaultApi.getInstance().getCriticalDataContents(secretIdentifier.getSecretId(), new com.bravavo.vaultxpm
                    .api.ValueCallback() {
                @Override
                public void onSuccess(String response) {
                    mAutoFillUsername = secretIdentifier.getUsername();
                    secretIdentifier.setPassword(response);
                    mAutoFillPwd = response;

                    Message message = mHandler.obtainMessage();
                    message.what = FILL_DATA_GET_SECRET_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putString(URL, secretIdentifier.getLoginUrl());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFail() {
                    Message message = mHandler.obtainMessage();
                    message.what = FILL_DATA_GET_SECRET_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString(URL, secretIdentifier.getLoginUrl());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            });
        } else {
            mAutoFillUsername = secretIdentifier.getUsername();
            mAutoFillPwd = secretIdentifier.getPassword();
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(URL, secretIdentifier.getLoginUrl());
            message.setData(bundle);
            message.what = FILL_DATA_GET_SECRET_SUCCESS;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Loads a web search or address chosen on the search screen. The login icon stays hidden until
     * the page match decides otherwise.
     */
    public void onEvent(SearchFromInternetClickEvent event) {
        mSlidingIcon.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mWebView.loadUrl(UrlUtils.smartUrlFilter(event.getUrl(), true));
    }

    /**
     * Delivered on the main thread. It writes the picked username and password into the first
     * elements with the given field names.
     */
    public void onEventMainThread(AutoFillEvent event) {
        String usernameField = event.getUsernameField();
        String passwordField = event.getPasswordField();

        // Credentials are inserted as escaped JS string literals
        String js = "javascript:" +
                "document.getElementsByName(" + JSONObject.quote(String.valueOf(usernameField)) + ")[0].value=" + JSONObject.quote(mAutoFillUsername) + ";" +
                "document.getElementsByName(" + JSONObject.quote(String.valueOf(passwordField)) + ")[0].value=" + JSONObject.quote(mAutoFillPwd) + ";";
        // Any page can call AutoFill: the picked login goes only into a page of its own site.
        if ((mAutoFillPwd != null) && (mAutoFillUsername != null) && isPageHost(mAutoFillUrl)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                mWebView.loadUrl(js);
            }
            // Cleared after one fill, so a second AutoFillEvent does nothing until another login
            // is picked.
            mAutoFillUsername = null;
            mAutoFillPwd = null;
        }
    }

    /** Whether url has the host of the page the browser shows. */
    private boolean isPageHost(String url) {
        String pageUrl = mWebView.getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }
}
