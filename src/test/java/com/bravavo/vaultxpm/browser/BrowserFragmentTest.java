/*
 * Tests the in-app browser as MainActivity hosts it, using Robolectric's shadow WebView to record
 * loaded URLs, history calls, evaluated scripts and the registered JavaScript interfaces.
 * openBrowser builds MainActivity with a saved user name, switches to the browser tab and looks up
 * the WebView. The tests drive the address bar, the SearchActivity it starts, and the relevant
 * logins panel that follows the page host. They also cover autofill of the picked login, the offer
 * to save a submitted login, the vault list launch button, and reopening the last page after the
 * activity is destroyed.
 */
package com.bravavo.vaultxpm.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.activity.MainActivity;
import com.bravavo.vaultxpm.activity.PwdGenActivity;
import com.bravavo.vaultxpm.activity.SearchActivity;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.WebView.AutoFillInterface;
import com.bravavo.vaultxpm.utils.WebView.StoreSecretInterface;
import com.bravavo.vaultxpm.utils.WebView.SubmitInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser as MainActivity shows it: address bar, search screen, relevant logins with
 * autofill, saving a submitted login, launching from the vault list, continue where I left.
 * No JavaScript runs here: the tests call the app's JS interfaces as its page script would.
 */
public class BrowserFragmentTest extends VaultTestBase {

    /**
     * The controller is kept so the last test can pause, stop and destroy this MainActivity before
     * it builds a new one.
     */
    private ActivityController<MainActivity> mMain;
    private WebView mWebView;
    /**
     * The shadow of mWebView records what the page did, such as the last loaded URL, evaluated
     * JavaScript and added interfaces.
     */
    private ShadowWebView mWeb;

    /** MainActivity as the login screen starts it, with its browser tab shown. */
    private void openBrowser() {
        mMain = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("savedUsername", "ann@example.com")).setup();
        // The browser tab must be shown before its WebView is looked up.
        mMain.get().findViewById(R.id.main_tab_browser).performClick();
        findWebView();
    }

    /** The browser's WebView; its page loads report to the app's WebViewClient as a real one does. */
    private void findWebView() {
        // A rebuilt MainActivity has its own WebView, so this lookup is repeated after each launch
        // or rebuild.
        mWebView = (WebView) find(R.id.frag_browser_webview);
        mWeb = shadowOf(mWebView);
        mWeb.performSuccessfulPageLoadClientCallbacks();
    }

    private View find(int id) {
        return mMain.get().findViewById(id);
    }

    /**
     * The address, navigation, refresh and generator buttons are looked up inside the omnibar
     * view.
     */
    private View barButton(int id) {
        return find(R.id.frag_browser_omnibar).findViewById(id);
    }

    /** Taps the address as the user does and starts the search screen it asks for. */
    private SearchActivity openSearch() {
        barButton(R.id.omnibar_address).performClick();
        // Tapping the address starts SearchActivity instead of editing in place, and that exact
        // intent is used to build the search screen.
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static List<String> rows(Activity activity, int listId, int textId) {
        // Advances the main looper by 100 ms so list updates that follow a text change land before
        // the rows are read. Only laid-out children are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void clickRow(Activity activity, int listId, int index) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) activity.findViewById(listId)).getChildAt(index).performClick();
    }

    /**
     * Polls until the shadow's last loaded URL equals the expected one, since loads follow
     * asynchronous work.
     */
    private void waitForUrl(final String url) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(mWeb.getLastLoadedUrl());
            }
        });
    }

    @Test
    public void addressBarSearchBoxAndButtonsDriveTheBrowser() throws Exception {
        signUpAndLogin("ann@example.com", "Passw0rd!x");
        // A custom search engine URL is set. The second test sets none and gets the Google search
        // URL.
        PreferenceUtils.putString("searchengineurl", "https://find.example/?q=", RuntimeEnvironment.getApplication());
        openBrowser();
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.omnibar_address)).setText("example.com");
        // For text that looks like a host, the internet list offers Search first and Go second.
        assertEquals(Arrays.asList("Search example.com", "Go to example.com"),
                rows(search, R.id.list_from_internet, R.id.item_internet_search_title));
        clickRow(search, R.id.list_from_internet, 1);
        waitForUrl("http://example.com/");
        assertEquals("example.com", ((TextView) barButton(R.id.omnibar_address)).getText().toString());
        assertTrue(search.isFinishing());

        search = openSearch();
        EditText input = (EditText) search.findViewById(R.id.omnibar_address);
        input.setText("cheap flights");
        // GO on text that is not a host searches with the configured engine, encoding the space as
        // a plus sign.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitForUrl("https://find.example/?q=cheap+flights");
        // The WebView keeps the pages it showed as its history.
        mWeb.pushEntryToHistory("http://example.com/");
        mWeb.pushEntryToHistory("https://find.example/?q=cheap+flights");
        barButton(R.id.omnibar_back).performClick();
        assertEquals(1, mWeb.getGoBackInvocations());
        barButton(R.id.omnibar_forward).performClick();
        assertEquals(1, mWeb.getGoForwardInvocations());
        // Pending main looper work is run before the refresh button's visibility is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, barButton(R.id.omnibar_refresh).getVisibility());
        barButton(R.id.omnibar_refresh).performClick();
        assertEquals(1, mWeb.getReloadInvocations());
        // The generator button starts PwdGenActivity with the current page URL in the "url" extra.
        barButton(R.id.omnibar_pwd_gen).performClick();
        Intent pwdGen = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(PwdGenActivity.class.getName(), pwdGen.getComponent().getClassName());
        assertEquals("https://find.example/?q=cheap+flights", pwdGen.getStringExtra("url"));
    }

    @Test
    public void searchBoxListsVaultMatchesAndSearchAndGoRows() throws Exception {
        signUpAndLogin("ann@example.com", "Passw0rd!x");
        addSecret("Bank", "ann", "https://bank.example.com/", "bank-pw", null);
        addSecret("Mail", "bob", "https://mail.example.com/", "mail-pw", null);
        addSecret("Bank note", null, null, null, "a note");
        openBrowser();
        SearchActivity search = openSearch();
        EditText input = (EditText) search.findViewById(R.id.omnibar_address);
        TextView action = (TextView) search.findViewById(R.id.omnibar_cancel);
        // Each case holds the typed text, the expected vault title (null for no match) and the
        // action button label. "ann" matches Bank by user name, while "bank.example.com" matches
        // by URL and turns the action to Go. "BANK" matches nothing.
        String[][] cases = {{"ann", "Bank", "Search"}, {"bank.example.com", "Bank", "Go"}, {"BANK", null, "Search"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            assertEquals(c[0], c[1] == null ? Collections.emptyList() : Arrays.asList(c[1]),
                    rows(search, R.id.list_from_vault, R.id.item_vault_search_title));
            assertEquals(Arrays.asList("Search " + c[0], "Go to " + c[0]),
                    rows(search, R.id.list_from_internet, R.id.item_internet_search_title));
            assertEquals(c[2], action.getText().toString());
        }
        // Empty text hides the results container and turns the action button back to Cancel.
        input.setText("");
        assertEquals(View.GONE, search.findViewById(R.id.container).getVisibility());
        assertEquals("Cancel", action.getText().toString());

        input.setText("cheap flights");
        // Row 0 is Search. With no search engine preference set in this test, the Google search
        // URL is used.
        clickRow(search, R.id.list_from_internet, 0);
        waitForUrl("https://www.google.com/search?q=cheap+flights");
        assertTrue(search.isFinishing());

        search = openSearch();
        ((EditText) search.findViewById(R.id.omnibar_address)).setText("Bank");
        // A vault row loads that login's URL. Autofill then evaluates script that puts the login's
        // user name and password into the fields with the given names.
        clickRow(search, R.id.list_from_vault, 0);
        waitForUrl("https://bank.example.com/");
        ((AutoFillInterface) mWeb.getJavascriptInterface("AutoFill")).autoFill("u", "p");
        assertTrue(mWeb.getLastEvaluatedJavascript(),
                mWeb.getLastEvaluatedJavascript().contains("(\"u\")[0].value=\"ann\";document.getElementsByName(\"p\")[0].value=\"bank-pw\""));
    }

    @Test
    public void relevantLoginsPanelLoadsAndFillsThePickedLogin() throws Exception {
        signUpAndLogin("ann@example.com", "Passw0rd!x");
        addSecret("Mail", "ann", "https://mail.example.com/login", "mail-pw", null);
        openBrowser();
        // Calls the WebViewClient directly, as a link tap would. The www host still matches the
        // login stored at mail.example.com.
        mWeb.getWebViewClient().shouldOverrideUrlLoading(mWebView, "https://www.mail.example.com/inbox");
        final View icon = find(R.id.sliding_icon);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getVisibility() == View.VISIBLE;
            }
        });
        icon.performClick();
        // Idling for one second lets the panel finish opening before its visibility and rows are
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, find(R.id.frag_browser_sliding_layout).getVisibility());
        assertEquals(Arrays.asList("Mail"), relevant());
        // A link to a page with no host: the panel keeps no row of the last page.
        mWeb.getWebViewClient().shouldOverrideUrlLoading(mWebView, "about:blank");
        assertEquals(Collections.emptyList(), relevant());

        mWeb.getWebViewClient().shouldOverrideUrlLoading(mWebView, "https://www.mail.example.com/inbox");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList("Mail").equals(relevant());
            }
        });
        // Picking a relevant login loads its stored URL.
        clickRow(mMain.get(), R.id.relevant_login_recycleview, 0);
        waitForUrl("https://mail.example.com/login");
        // Redirected to another site before the form: that page gets no password.
        mWebView.loadUrl("https://login.example.org/");
        // Autofill at login.example.org injects no password, while the same call after reloading
        // the login's own URL fills both fields.
        AutoFillInterface autoFill = (AutoFillInterface) mWeb.getJavascriptInterface("AutoFill");
        autoFill.autoFill("user", "pass");
        assertFalse(String.valueOf(mWeb.getLastEvaluatedJavascript()).contains("mail-pw"));
        mWebView.loadUrl("https://mail.example.com/login");
        autoFill.autoFill("user", "pass");
        assertTrue(mWeb.getLastEvaluatedJavascript().contains(
                "(\"user\")[0].value=\"ann\";document.getElementsByName(\"pass\")[0].value=\"mail-pw\""));
    }

    @Test
    public void relevantLoginsMatchThePageHost() throws Exception {
        signUpAndLogin("ann@example.com", "Passw0rd!x");
        addSecret("Mail", "ann", "https://mail.example.com/login", "mail-pw", null);
        addSecret("Shop", "ann", "http://shop.example.org/", "shop-pw", null);
        openBrowser();
        final View icon = find(R.id.sliding_icon);
        // A page at example.org lists the login stored for shop.example.org, so matching is not
        // strict equality of hosts.
        mWebView.loadUrl("http://example.org/");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getVisibility() == View.VISIBLE;
            }
        });
        icon.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Shop"), relevant());
        mWebView.loadUrl("https://www.mail.example.com/inbox");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList("Mail").equals(relevant());
            }
        });
        // A page no login matches must not keep offering the last page's logins.
        mWebView.loadUrl("https://bank.example.com/");
        // A page that matches no login empties the list and hides the panel icon.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return relevant().isEmpty() && icon.getVisibility() == View.GONE;
            }
        });
    }

    private List<String> relevant() {
        return rows(mMain.get(), R.id.relevant_login_recycleview, R.id.item_relevant_title);
    }

    @Test
    public void submittedLoginIsOfferedAndSavedToTheVault() throws Exception {
        signUpAndLogin("ann@example.com", "Passw0rd!x");
        openBrowser();
        // The URL has a query with a pipe; later checks show the title is its host and the full
        // URL is kept.
        String url = "https://forum.example.net/login?from=home|top";
        mWeb.getWebViewClient().shouldOverrideUrlLoading(mWebView, url);
        shadowOf(getMainLooper()).idle();
        ((SubmitInterface) mWeb.getJavascriptInterface("Submit")).submit("user", "pass");
        String js = mWeb.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getElementsByName(\"pass\")[0].value;Store.storeSecret(\"forum.example.net\", "));
        StoreSecretInterface store = (StoreSecretInterface) mWeb.getJavascriptInterface("Store");
        // Another site's login sent from this page is not offered.
        store.storeSecret("bank.example.com", "https://bank.example.com/", "bob", "bob-pw");
        // A store call for another host shows no dialog.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A store call for the current page's host shows a save dialog, and its positive button
        // stores the login.
        store.storeSecret("forum.example.net", url, "bob", "bob-pw");
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving is asynchronous, so the test waits for both the success toast and the new list
        // entry.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Store secret success.".equals(ShadowToast.getTextOfLatestToast())
                        && SecretManager.getInstance().getSecretIdentifierList().size() == 1;
            }
        });
        SecretIdentifier saved = SecretManager.getInstance().getSecretIdentifierList().get(0);
        assertEquals("forum.example.net", saved.getTitle());
        assertEquals("bob", saved.getUsername());
        assertEquals(url, saved.getLoginUrl());
        assertEquals("bob-pw", critical(saved));
    }

    @Test
    public void vaultLaunchOpensTheSiteAndTheBrowserContinuesWhereItLeft() throws Exception {
        signUpAndLogin("ann@example.com", "Passw0rd!x");
        addSecret("Mail", "ann", "https://mail.example.com/login", "mail-pw", null);
        // This MainActivity stays on its default tab; the vault list is read without switching
        // tabs.
        mMain = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("savedUsername", "ann@example.com")).setup();
        final RecyclerView vault = (RecyclerView) find(R.id.vault_recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return vault.getChildCount() == 1;
            }
        });
        // The launch button switches to the browser and loads the login URL. The WebView is looked
        // up only after that, once the browser tab is showing.
        vault.getChildAt(0).findViewById(R.id.item_secret_launch).performClick();
        findWebView();
        waitForUrl("https://mail.example.com/login");
        assertTrue(mWebView.isShown());
        ((AutoFillInterface) mWeb.getJavascriptInterface("AutoFill")).autoFill("user", "pass");
        assertTrue(mWeb.getLastEvaluatedJavascript().contains("value=\"mail-pw\""));

        // With continue-where-I-left on, a destroyed and rebuilt MainActivity reloads the last
        // page when its browser opens.
        PreferenceUtils.putBoolean("continuewhereileft", true, RuntimeEnvironment.getApplication());
        mMain.pause().stop().destroy();
        openBrowser();
        assertEquals("https://mail.example.com/login", mWeb.getLastLoadedUrl());
    }
}
