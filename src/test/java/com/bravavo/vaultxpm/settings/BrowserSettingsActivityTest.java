/*
 * Robolectric test that opens BrowserSettingsActivity from the Settings tab of MainActivity and
 * drives each of its rows. Every choice is checked both in the values read back through
 * PreferenceUtils and on the WebView taken from MainActivity before settings opened, so the
 * changes must reach a browser that already exists. The two helpers pick an item in a list dialog
 * or press a dialog button and then idle the main looper so the dialog's handlers have run.
 * Rebuilding the settings activity from the same intent shows the stored values are read back on a
 * fresh start.
 */
package com.bravavo.vaultxpm.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.activity.BrowserSettingsActivity;
import com.bravavo.vaultxpm.activity.MainActivity;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowserSettingsActivityTest extends VaultTestBase {

    /** Opened from Settings before the browser tab is ever shown: each choice is stored and reaches the browser. */
    @Test
    public void browserSettings() throws Exception {
        signUpAndLogin("web@example.com", "Passw0rd!x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fetched before Settings is opened; later assertions check that changes are pushed into
        // this existing view.
        WebView web = (WebView) main.findViewById(R.id.frag_browser_webview);
        main.findViewById(R.id.main_tab_settings).performClick();
        main.findViewById(R.id.browser_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserSettingsActivity.class.getName(), intent.getComponent().getClassName());
        BrowserSettingsActivity settings = Robolectric.buildActivity(BrowserSettingsActivity.class, intent).setup().get();

        // User-agent item 1 is the one whose string contains "Macintosh", and its index is stored
        // too.
        choose(settings, R.id.user_agent_layout, 1);
        assertTrue(web.getSettings().getUserAgentString().contains("Macintosh"));
        assertEquals(1, PreferenceUtils.getInt("useragentindex", -1, settings));

        // The engine's row stores that engine's URL (the labels and the mapped URLs share one order).
        choose(settings, R.id.search_engine_layout, 4);
        // Item 4 is labelled "Baidu".
        assertEquals("Baidu", ((TextView) settings.findViewById(R.id.search_engine_state)).getText().toString());
        String url = PreferenceUtils.getString("searchengineurl", "", settings);
        // The stored URL ends with "=" so a search term can be appended directly.
        assertTrue(url, url.matches("https?://[a-z.]*baidu\\.com/.*=$"));

        settings.findViewById(R.id.clear_browser_cache).performClick();
        // The positive button confirms clearing the cache.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(settings.getString(R.string.toast_clear_cache), ShadowToast.getTextOfLatestToast());

        CookieManager.getInstance().setCookie("http://example.com/", "sid=1");
        settings.findViewById(R.id.clear_browser_cookie).performClick();
        // The negative button cancels, so the cookie survives.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("sid=1", CookieManager.getInstance().getCookie("http://example.com/"));
        // Clearing toasts means the assertion below can only pass from the confirmed cookie clear.
        ShadowToast.reset();
        settings.findViewById(R.id.clear_browser_cookie).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
        // The cookie clear shows the same toast string as the cache clear.
        assertEquals(settings.getString(R.string.toast_clear_cache), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.continue_where_i_left).performClick();
        assertTrue(PreferenceUtils.getBoolean("continuewhereileft", false, settings));
        // A fresh activity from the same intent must show the stored toggle and engine label.
        settings = Robolectric.buildActivity(BrowserSettingsActivity.class, intent).setup().get();
        CompoundButton toggle = (CompoundButton) settings.findViewById(R.id.continue_where_i_left);
        assertTrue(toggle.isChecked());
        assertEquals("Baidu", ((TextView) settings.findViewById(R.id.search_engine_state)).getText().toString());
        toggle.performClick();
        // The default passed is true, so this passes only if false was stored.
        assertFalse(PreferenceUtils.getBoolean("continuewhereileft", true, settings));
    }

    /**
     * Opens the row's list dialog, picks the item and runs the queued handlers.
     */
    private static void choose(BrowserSettingsActivity settings, int row, int item) {
        settings.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the latest dialog and runs the work it queued.
     */
    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
