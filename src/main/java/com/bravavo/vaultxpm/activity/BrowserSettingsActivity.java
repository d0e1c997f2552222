package com.bravavo.vaultxpm.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.event.ClearBrowserCacheEvent;
import com.bravavo.vaultxpm.event.ClearCacheFinishEvent;
import com.bravavo.vaultxpm.event.UserAgentSettingEvent;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.views.materialdialog.MaterialDialog;
import com.bravavo.vaultxpm.views.togglebutton.SwitchButton;

import de.greenrobot.event.EventBus;

public class BrowserSettingsActivity extends BaseActionbarActivity implements View.OnClickListener {
	
	/**
	 * The user agent dialog maps its choice index to these strings: 0 is CHROME_MOBILE, 1 is
	 * CHROME_DESKTOP and 2 is FIREFOX.
	 */
	private static final String CHROME_MOBILE = "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_)"
			+ " AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0"
			+ " Chrome/30.0.0.0 Mobile Safari/537.36"; 
	private static final String CHROME_DESKTOP = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_1)"
			+ " AppleWebKit/537.36 (KHTML, like Gecko)"
			+ " Chrome/41.0.2227.1 Safari/537.36";
	private static final String FIREFOX = "Mozilla/5.0 (Android; Mobile; rv:40.0)"
			+ " Gecko/40.0 Firefox/40.0";
	
	private Toolbar mToolbar;
	private RelativeLayout mUserAgent;
	private TextView mClearCache;
	private TextView mClearCookie;
	private RelativeLayout mContinueLeftOff;
	private SwitchButton mContinueSwitch;
	private RelativeLayout mSearchEngine;
	private TextView mSearchEngineState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_settings);
		
		initSystemBar();
		initViews();

		// Registration is what lets onEvent(ClearCacheFinishEvent) receive the reply to a cache
		// clear posted from this screen.
		EventBus.getDefault().register(this);
		
		setClassName(getLocalClassName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Paired with the register call in onCreate; without it the default bus would keep a
		// reference to the destroyed activity and keep delivering events to it.
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mUserAgent = (RelativeLayout) findViewById(R.id.user_agent_layout);
		mClearCache = (TextView) findViewById(R.id.clear_browser_cache);
		mClearCookie = (TextView) findViewById(R.id.clear_browser_cookie);
		mContinueLeftOff = (RelativeLayout) findViewById(R.id.continue_where_i_left_layout);
		mContinueSwitch = (SwitchButton) findViewById(R.id.continue_where_i_left);
		
		mSearchEngine = (RelativeLayout) findViewById(R.id.search_engine_layout);
		mSearchEngineState = (TextView) findViewById(R.id.search_engine_state);
		
		// The stored index defaults to 0, the first entry of R.array.search_engine. It is used
		// directly as an array index, so it must stay within that array's bounds.
		int engineIndex = PreferenceUtils.getInt("searchengine", 0, this);
		String engineText = getResources().getStringArray(R.array.search_engine)[engineIndex];
		mSearchEngineState.setText(engineText);
		
		mUserAgent.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mClearCookie.setOnClickListener(this);
		mContinueLeftOff.setOnClickListener(this);
		mSearchEngine.setOnClickListener(this);
		
		// The saved value is applied before the listener is attached, so restoring the switch does
		// not write the preference back.
		boolean continueLeftFlag = PreferenceUtils.getBoolean("continuewhereileft", false, mContext);
		mContinueSwitch.setChecked(continueLeftFlag);
		mContinueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtils.putBoolean("continuewhereileft", isChecked, mContext);
			}
		});
		
		setSupportActionBar(mToolbar);
		// On KitKat and later the toolbar is padded down by the inherited mStatusBarHeight so that
		// its content sits below the status bar.
		if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
			mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.title_browser_settings);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.user_agent_layout:
			onUserAgentClick();
			break;
		case R.id.clear_browser_cache:
			onClearCacheClick();
			break;
		case R.id.clear_browser_cookie:
			onClearCookieClick();
			break;
		case R.id.search_engine_layout:
			onSearchEngineClick();
			break;
		case R.id.continue_where_i_left_layout:
			// Tapping the whole row flips the switch, and the switch's listener then saves the new
			// state.
			mContinueSwitch.toggle();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a single-choice list preselected from "useragentindex". A selection stores both the
	 * index and the matching agent string under "useragent". An index outside 0 to 2 stores an
	 * empty string.
	 */
	private void onUserAgentClick() {
		int index = PreferenceUtils.getInt("useragentindex", 0, getApplicationContext());
		new MaterialDialog.Builder(this)
			.title("User Agent")
			.items(R.array.user_agent)
			.itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView,
						int which, CharSequence text) {
					
					PreferenceUtils.putInt("useragentindex", which, getApplicationContext());
					String useragent = "";
					switch(which) {
					case 0:
						useragent = CHROME_MOBILE;
						break;
					case 1:
						useragent = CHROME_DESKTOP;
						break;
					case 2:
						useragent = FIREFOX;
						break;
					default:
						break;
					}
					PreferenceUtils.putString("useragent", useragent, getApplicationContext());
					// Tells bus subscribers that the stored agent changed, so they can reread
					// "useragent"; the dialog is then closed by hand.
					EventBus.getDefault().post(new UserAgentSettingEvent());
					dialog.dismiss();
					return true;
				}
			})
			.show();
	}
	
	private void onSearchEngineClick() {
		int index = PreferenceUtils.getInt("searchengine", 0, getApplicationContext());
		new MaterialDialog.Builder(this)
			.title(R.string.title_search_engine)
			.items(R.array.search_engine)
			.itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView,
						int which, CharSequence text) {
					PreferenceUtils.putInt("searchengine", which, getApplicationContext());
					String searchEngineUrl = "";
					switch(which) {
					case 0:
						searchEngineUrl = "https://www.google.com/search?q=";
						break;
					case 1:
						searchEngineUrl = "https://search.yahoo.com/search?p=";
						break;
					case 2:
						searchEngineUrl = "http://www.bing.com/search?q=";
						break;
					case 3:
						searchEngineUrl = "https://duckduckgo.com/?q=";
						break;
					case 4:
						searchEngineUrl = "http://www.baidu.com/s?wd=";
						break;
					default:
						break;
					}
					PreferenceUtils.putString("searchengineurl", searchEngineUrl, mContext);
					mSearchEngineState.setText(getResources().getStringArray(R.array.search_engine)[which]);
					return true;
				}
			})
			.show();
	}
	
	/**
	 * Asks for confirmation before the cache clear is posted. Whichever subscriber handles
	 * ClearBrowserCacheEvent does the clearing, and its ClearCacheFinishEvent triggers the toast
	 * in onEvent.
	 */
	private void onClearCacheClick() {
		new MaterialDialog.Builder(this)
		.content(R.string.dialog_clear_caches)
		.positiveText(R.string.md_ok_label)
		.negativeText(R.string.md_cancel_label)
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				EventBus.getDefault().post(new ClearBrowserCacheEvent());
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				dialog.dismiss();
			}
		})
		.show();
	}

	/**
	 * Confirmation dialog for removing every WebView cookie; OK runs clearCookie.
	 */
	private void onClearCookieClick() {
		new MaterialDialog.Builder(this)
		.content(R.string.dialog_clear_all_cookies)
		.positiveText(R.string.md_ok_label)
		.negativeText(R.string.md_cancel_label)
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				clearCookie();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				dialog.show();
			}
		})
		.show();
	}
	
	/**
	 * CookieSyncManager.createInstance is needed before CookieManager is used on releases before
	 * Lollipop. Lollipop and later use the asynchronous removeAllCookies with no completion
	 * callback, and older releases use the deprecated removeAllCookie. The toast reuses the
	 * cache-cleared string.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void clearCookie() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(null);
		} else {
			cookieManager.removeAllCookie();
		}
		Logger.toast(mContext, getString(R.string.toast_clear_cache));
	}
	
	/**
	 * Found by greenrobot EventBus through its onEvent naming convention. With the default mode it
	 * runs on the thread that posted the event.
	 */
	public void onEvent(ClearCacheFinishEvent cacheEvent) {
		Logger.toast(mContext, getString(R.string.toast_clear_cache));
	}
}
