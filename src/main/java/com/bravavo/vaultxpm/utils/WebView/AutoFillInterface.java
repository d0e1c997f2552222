package com.bravavo.vaultxpm.utils.WebView;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravavo.vaultxpm.event.AutoFillEvent;

import de.greenrobot.event.EventBus;

/**
 * Added to the browser as "AutoFill". The page script of {@link CustomWebViewClient} calls
 * {@link #autoFill} with the names of the login form's user name and password inputs; the
 * subscriber fills them with the login the user picked.
 */
public class AutoFillInterface {

    public AutoFillInterface(WebView webView) {
        // The events reach the page again through the subscriber's own WebView, so this
        // one is not kept.
    }

    /** Runs on the WebView's JavaScript thread; the subscriber handles it on the main thread. */
    @JavascriptInterface
    public void autoFill(String usernameField, String passwordField) {
        // Posted directly, unlike StoreSecretInterface, since the subscriber moves to the main
        // thread itself. The names are the page's own input name attributes.
        EventBus.getDefault().post(new AutoFillEvent(usernameField, passwordField));
    }
}
