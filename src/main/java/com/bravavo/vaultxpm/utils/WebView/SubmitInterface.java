package com.bravavo.vaultxpm.utils.WebView;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravavo.vaultxpm.event.WebviewSubmitEvent;

import de.greenrobot.event.EventBus;

/**
 * Added to the browser as "Submit". The page script of {@link CustomWebViewClient} calls
 * {@link #submit} once a login form is found, with the names of its user name and password
 * inputs; the subscriber then hooks that form's submit so the typed login can be offered for
 * saving (through "Store", see {@link StoreSecretInterface}).
 */
public class SubmitInterface {

    public SubmitInterface(WebView webView) {
        // The events reach the page again through the subscriber's own WebView, so this
        // one is not kept.
    }

    /** Runs on the WebView's JavaScript thread; the subscriber handles it on the main thread. */
    @JavascriptInterface
    public void submit(String usernameField, String passwordField) {
        // Posted on every load that finds a login form, so the subscriber may see the same form
        // more than once.
        EventBus.getDefault().post(new WebviewSubmitEvent(usernameField, passwordField));
    }
}
