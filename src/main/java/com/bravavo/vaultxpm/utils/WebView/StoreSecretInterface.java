package com.bravavo.vaultxpm.utils.WebView;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.bravavo.vaultxpm.event.StoreSecretEvent;

import de.greenrobot.event.EventBus;

/**
 * Added to the browser as "Store". The submit hook BrowserFragment puts on a login form calls
 * Store.storeSecret(title, url, username, password) with what the user typed.
 */
public class StoreSecretInterface {

    /**
     * Used only to reach the main thread through runOnUiThread.
     */
    private Activity mActivity;

    public StoreSecretInterface(Activity activity) {
        mActivity = activity;
    }

    /**
     * Called on the WebView's JavaScript thread. The event is posted from the main thread,
     * because its subscriber (onEvent) opens a dialog.
     */
    @JavascriptInterface
    public void storeSecret(final String title, final String url, final String username,
                            final String password) {
        // The parameters are final so the Runnable can capture them; the post happens on the main
        // thread after this call has returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new StoreSecretEvent(title, url, username, password));
            }
        });
    }
}
