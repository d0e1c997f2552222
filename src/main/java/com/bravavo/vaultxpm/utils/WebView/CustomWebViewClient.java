package com.bravavo.vaultxpm.utils.WebView;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavo.vaultxpm.utils.PreferenceUtils;

/**
 * The browser's WebViewClient. When a page has finished loading it looks for a login form: the
 * first named password input and the last named text, e-mail or phone input before it (in the
 * same form). If both are found their names go to AutoFill.autoFill (fill a picked login) and
 * Submit.submit (hook the form's submit to offer saving the login).
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Runs in the page after every load. It returns without calling either interface when there is
     * no named password input, or no user name input before it.
     */
    private static final String FIND_LOGIN_FORM = "(function() {"
            + "var inputs = document.getElementsByTagName('input');"
            + "var pwd = null, user = null, i, t;"
            + "for (i = 0; i < inputs.length; i++) {"
            + "if (inputs[i].type == 'password' && inputs[i].name) { pwd = inputs[i]; break; }"
            + "}"
            + "if (!pwd) { return; }"
            + "var fields = pwd.form ? pwd.form.getElementsByTagName('input') : inputs;"
            + "for (i = 0; i < fields.length && fields[i] !== pwd; i++) {"
            + "t = fields[i].type;"
            + "if (fields[i].name && (t == 'text' || t == 'email' || t == 'tel')) { user = fields[i]; }"
            + "}"
            + "if (!user) { return; }"
            + "if (window.AutoFill) { AutoFill.autoFill(user.name, pwd.name); }"
            + "if (window.Submit) { Submit.submit(user.name, pwd.name); }"
            + "})();";

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // BrowserFragment reopens this page when "continue where I left" is on.
        PreferenceUtils.putString("lastUrl", url, view.getContext());
        // evaluateJavascript exists from KitKat on; older versions run the same script as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(FIND_LOGIN_FORM, null);
        } else {
            view.loadUrl("javascript:" + FIND_LOGIN_FORM);
        }
    }
}
