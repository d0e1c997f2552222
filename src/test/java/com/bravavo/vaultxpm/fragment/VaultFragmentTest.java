/*
 * Robolectric tests of the vault list in MainActivity. Each test signs up through VaultTestBase,
 * adds secrets at the service and builds the activity, then drives the list through its search
 * field, swipe refresh, long-press menu, scrolling and row taps. shown() reads only the row views
 * currently attached to the RecyclerView, while vaultTitles() reads the full list held by
 * SecretManager, so comparing the two shows what the filter hides. Tests wait with waitFor for
 * work the app finishes later and idle the main looper so queued UI updates have run before
 * asserting.
 */
package com.bravavo.vaultxpm.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.activity.MainActivity;
import com.bravavo.vaultxpm.activity.NoteViewActivity;
import com.bravavo.vaultxpm.activity.SecretViewActivity;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.model.SecretIdentifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VaultFragmentTest extends VaultTestBase {

    /**
     * Set by openVault or directly by a test; every helper below reads from it.
     */
    private MainActivity mActivity;
    /**
     * The vault RecyclerView; shown() and row() read only its attached children.
     */
    private RecyclerView mList;

    /**
     * Signs up, adds Mail, Bank (site logins) and Diary (a note), opens the vault tab and, before the
     * service answers its first load, types typed into the search field.
     */
    private void openVault(String typed, final int rows) throws Exception {
        signUpAndLogin("vault@example.com", "Passw0rd1");
        addSecret("Mail", "me", "https://mail.example.com", "MailPwd1", null);
        addSecret("Bank", "me", "https://bank.example.com", "BankPwd1", null);
        addSecret("Diary", null, null, null, "Dear diary");
        // The activity is built and the filter typed while mService's monitor is held, and waitFor
        // runs only after it is released.
        synchronized (mService) {
            mActivity = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("savedUsername", "vault@example.com")).setup().get();
            mList = (RecyclerView) mActivity.findViewById(R.id.vault_recycler_view);
            filter(typed);
        }
        // Polls until the filtered list shows the expected count, for example 1 row for "Bank" or
        // 3 for an empty filter.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown().size() == rows;
            }
        });
        // The full list keeps insertion order whatever the filter, so the later position checks
        // can count Mail as 0, Bank as 1 and Diary as 2.
        assertEquals(Arrays.asList("Mail", "Bank", "Diary"), vaultTitles());
    }

    /** The titles of the rows the list shows. */
    private List<String> shown() {
        // Rows scrolled off screen are not children, so this lists the visible rows, not the
        // adapter's data.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            titles.add(((TextView) mList.getChildAt(i).findViewById(R.id.item_secret_title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        // The child index equals the title's index in shown(); a title not on screen gives -1 and
        // no row.
        return mList.getChildAt(shown().indexOf(title));
    }

    /**
     * Titles of every stored secret, independent of any filter or scrolling.
     */
    private List<String> vaultTitles() {
        List<String> titles = new ArrayList<>();
        for (SecretIdentifier secret : SecretManager.getInstance().getSecretIdentifierList()) {
            titles.add(secret.getTitle());
        }
        return titles;
    }

    private void filter(String text) {
        ((EditText) mActivity.findViewById(R.id.omnibar_address)).setText(text);
        // Runs the main-looper work the text change queued, so the filtered rows are in place
        // before callers read them.
        shadowOf(getMainLooper()).idle();
    }

    /** Long-presses the row and picks "Delete" in the context menu it opens. */
    private void deleteByLongPress(String title) throws Exception {
        row(title).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The delete finishes later, so callers then wait on the row count or the success toast.
        shadowOf(menu).clickOnItem(0);
    }

    @Test
    public void loadsFiltersRefreshesAndDeletes() throws Exception {
        // An empty filter shows all three rows.
        openVault("", 3);
        assertEquals(vaultTitles(), shown());

        // Only "Bank" contains "Ba", so Mail and Diary are hidden.
        filter("Ba");
        assertEquals(Arrays.asList("Bank"), shown());
        // The clear button empties the filter and the full list returns.
        mActivity.findViewById(R.id.share_bar_clear).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(vaultTitles(), shown());

        // Removed at the service behind the app's back: a pull to refresh under a filter shows it gone.
        SecretIdentifier diary = SecretManager.getInstance().getSecretIdentifierList().get(2);
        // Result comes from VaultTestBase; await blocks until the callback, so the service has
        // dropped Diary before the refresh.
        Result removed = new Result();
        VaultApi.getInstance().deleteSecret(diary.getSecretId(), null, removed);
        assertTrue(removed.await().ok);
        // All three titles contain "a", so Diary would still show from stale data; only the
        // refresh can remove it.
        filter("a");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and called directly to stand for a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first so the later assertFalse shows the fragment itself stops the
        // spinner.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mActivity.getString(R.string.vault_refresh_data_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Mail", "Bank"), shown());
        assertFalse(swipe.isRefreshing());
        // Clearing the filter makes the row count below cover the whole list.
        filter("");

        deleteByLongPress("Mail");
        // Diary is already gone, so deleting Mail leaves only Bank.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown().size() == 1;
            }
        });
        assertEquals(Arrays.asList("Bank"), shown());
        assertEquals(Arrays.asList("Bank"), vaultTitles());
        assertEquals(mActivity.getString(R.string.vault_delete_secret_success), ShadowToast.getTextOfLatestToast());
    }

    /** A row expanded and scrolled away does not show expanded for the secret its view is reused for. */
    @Test
    @Config(qualifiers = "h240dp")
    public void scrolledInRowsStartCollapsed() throws Exception {
        signUpAndLogin("vault@example.com", "Passw0rd1");
        for (int i = 0; i < 6; i++) {
            addSecret("Site" + i, "me", "https://site" + i + ".example.com", "Pwd" + i, null);
        }
        mActivity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("savedUsername", "vault@example.com")).setup().get();
        mList = (RecyclerView) mActivity.findViewById(R.id.vault_recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown().size() > 0;
            }
        });
        // A tap expands the row's detail area.
        row("Site0").performClick();
        assertEquals(View.VISIBLE, row("Site0").findViewById(R.id.item_secret_expand_layout).getVisibility());
        for (int i = 0; i < 6; i++) {
            // Six scrolls of 64 pixels reach the end of the list.
            mList.scrollBy(0, 64);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Site4", "Site5"), shown());
        // Every attached row must be collapsed, including a view recycled from the expanded Site0.
        for (int i = 0; i < mList.getChildCount(); i++) {
            assertEquals(View.GONE, mList.getChildAt(i).findViewById(R.id.item_secret_expand_layout).getVisibility());
        }
    }

    /** With a filter typed, each row acts on its own secret, also after a delete reloads the list. */
    @Test
    public void filteredRowsActOnTheRowTapped() throws Exception {
        openVault("Bank", 1);
        assertEquals(Arrays.asList("Bank"), shown());
        row("Bank").findViewById(R.id.item_secret_view_detail).performClick();
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SecretViewActivity.class.getName(), detail.getComponent().getClassName());
        // Position is Bank's index in the full list (1), not its row index in the filtered list
        // (0).
        assertEquals(1, detail.getIntExtra("position", -1));

        // "i" matches Mail and Diary but not Bank.
        filter("i");
        assertEquals(Arrays.asList("Mail", "Diary"), shown());
        deleteByLongPress("Mail");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mActivity.getString(R.string.vault_delete_secret_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        shadowOf(getMainLooper()).idle();
        // After the reload the full list is Bank, Diary while the "i" filter still hides Bank.
        assertEquals(Arrays.asList("Bank", "Diary"), vaultTitles());
        assertEquals(Arrays.asList("Diary"), shown());
        row("Diary").performClick();
        Intent note = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NoteViewActivity.class.getName(), note.getComponent().getClassName());
        // Diary's index in the remaining list Bank, Diary is now 1.
        assertEquals(1, note.getIntExtra("position", -1));
    }
}
