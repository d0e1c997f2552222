/*
 * Robolectric tests of the Settings tab in MainActivity: the masked account name, the support
 * mail, the rate row with and without a store app, the terms page, and the auto-lock dialog.
 * openSettings signs up, builds MainActivity and switches to the tab before each test acts on it.
 * Handlers for the mail and store intents are registered with the shadow package manager so
 * implicit intents resolve only once addApp has run. The auto-lock checks read the seconds
 * straight from the default shared preferences, so they fix where and as what type the value is
 * stored.
 */
package com.bravavo.vaultxpm.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.activity.MainActivity;
import com.bravavo.vaultxpm.activity.TermsActivity;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends VaultTestBase {

    private static MainActivity openSettings(String user) throws Exception {
        signUpAndLogin(user, "Passw0rd!x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_settings).performClick();
        return main;
    }

    /** Masked account name, support e-mail, rate (with and without a store), terms page. */
    @Test
    public void settingsRows() throws Exception {
        MainActivity main = openSettings("alice@example.com");
        // "alice" keeps its first and last letters, giving "a***e".
        assertEquals("a***e@example.com", ((TextView) main.findViewById(R.id.frag_settings_user_name)).getText().toString());

        ShadowPackageManager apps = shadowOf(main.getPackageManager());
        // Registers a mailto handler so the support row's SENDTO intent resolves.
        addApp(apps, Intent.ACTION_SENDTO, "mailto");
        main.findViewById(R.id.frag_setting_support).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));

        main.findViewById(R.id.review_settings).performClick();
        // No market handler is registered yet, so nothing starts and a toast explains why.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.toast_no_market_installed), ShadowToast.getTextOfLatestToast());
        addApp(apps, Intent.ACTION_VIEW, "market");
        main.findViewById(R.id.review_settings).performClick();
        assertEquals("market://details?id=com.bravavo.vaultxpm", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.terms_of_use).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        TermsActivity page = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.terms_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/test.html", url);
        // The page's asset path must exist in the assets and not be empty.
        assertTrue(page.getAssets().open(url.substring("file:///android_asset/".length())).available() > 0);
    }

    /** The auto-lock dialog stores index and seconds together; "Never" stores 0 and turns the lock off. */
    @Test
    public void autoLockChoiceStored() throws Exception {
        // Set before MainActivity is built so the tab shows ON from the start.
        PreferenceUtils.putBoolean("lockstate", true, RuntimeEnvironment.getApplication());
        MainActivity main = openSettings("bob@example.com");
        TextView lock = (TextView) main.findViewById(R.id.pattern_lock_stat);
        assertEquals("ON", lock.getText().toString());
        TextView label = (TextView) main.findViewById(R.id.auto_lock_time_state);
        // Nothing chosen yet: the label shows the 30-second default, which is item 1 in the
        // dialog.
        assertEquals("30 seconds", label.getText().toString());
        AlertDialog dialog = openAutoLock(main);
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Item 3 stores index 3 and 300 seconds, labelled "5 minutes".
        shadowOf(dialog).clickOnItem(3);
        assertEquals(3, PreferenceUtils.getInt("autolockindex", -1, main));
        assertEquals(300L, prefs(main).getLong("autolockseconds", -1));
        assertEquals("5 minutes", label.getText().toString());

        dialog = openAutoLock(main);
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        // Item 7 is "Never": it stores 0 seconds and also turns the lock off.
        shadowOf(dialog).clickOnItem(7);
        assertEquals(0L, prefs(main).getLong("autolockseconds", -1));
        assertEquals("Never", label.getText().toString());
        assertFalse(PreferenceUtils.getBoolean("lockstate", true, main));
        assertEquals("OFF", lock.getText().toString());
        // Choosing Never opens a further dialog whose message contains "NEVER".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("NEVER"));
    }

    private static AlertDialog openAutoLock(MainActivity main) {
        main.findViewById(R.id.auto_lock_time_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the default shared preferences directly, so "autolockseconds" must be stored there as
     * a long.
     */
    private static SharedPreferences prefs(MainActivity main) {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    /**
     * Registers a fake activity whose filter matches the action and scheme in the default
     * category, so implicit intents resolve to it.
     */
    private static void addApp(ShadowPackageManager apps, String action, String scheme) {
        ComponentName app = new ComponentName("org.example." + scheme, "org.example." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        apps.addActivityIfNotPresent(app);
        apps.addIntentFilterForActivity(app, filter);
    }
}
