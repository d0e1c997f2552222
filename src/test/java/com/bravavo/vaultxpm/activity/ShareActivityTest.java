/*
 * Tests the share paths of both detail screens. openView finds a secret's list row by title, opens
 * its detail view, waits for the share button to be enabled and opens the share dialog; pick
 * clicks a dialog row and returns the intent that was started. One test shares a site login with
 * another registered user through ShareActivity, then logs in as that user to read it. Another
 * covers the share screen's keyword filter, row selection and the e-mail check on invites. The
 * last checks the mail and SMS intents and their text bodies, including a device with no SMS app.
 */
package com.bravavo.vaultxpm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.model.SecretIdentifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareActivityTest extends VaultTestBase {

    /** Opens a view on its vault list row as VaultFragment does and, once loaded, its share dialog. */
    private static <T extends Activity> T openView(Class<T> type, String title) throws Exception {
        // This is a linear search for the row with the given title. If no row matches, get throws
        // IndexOutOfBoundsException once position passes the end of the list.
        int position = 0;
        while (!title.equals(SecretManager.getInstance().getSecretIdentifierList().get(position).getTitle())) {
            position++;
        }
        final T view = Robolectric.buildActivity(type, new Intent().putExtra("position", position)).setup().get();
        // Any class other than NoteViewActivity is given the site login screen's share button id.
        final int shareId = type == NoteViewActivity.class ? R.id.note_detail_share : R.id.secret_detail_share;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The share button is enabled only after the secret has loaded, so waiting on it
                // keeps the click from coming too early.
                return view.findViewById(shareId).isEnabled();
            }
        });
        // Removing a guide intent here means pick later reads the intent the share dialog started,
        // not the guide's.
        shadowOf(view).getNextStartedActivity(); // the first-run guide, if any
        view.findViewById(shareId).performClick();
        return view;
    }

    /** Clicks a row of the share dialog and returns what the view started. */
    private static Intent pick(Activity view, int row) {
        // The latest alert dialog is the share dialog that the last share button click opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(row).performClick();
        return shadowOf(view).getNextStartedActivity();
    }

    private static List<String> rows(RecyclerView list) {
        // Runs pending main looper work so the RecyclerView has laid out rows for the latest data
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> users = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            users.add(((TextView) list.getChildAt(i).findViewById(R.id.item_share_user)).getText().toString());
        }
        return users;
    }

    private static boolean selected(RecyclerView list, String user) {
        // Locates the row by its user text in the current laid-out rows, then reads that row's
        // select view state.
        return list.getChildAt(rows(list).indexOf(user)).findViewById(R.id.item_share_select).isSelected();
    }

    /** Types an address in the invite dialog and presses OK. */
    private static void invite(Activity share, String address) {
        share.findViewById(R.id.share_bar_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(address);
        // The invite dialog's view is a FrameLayout whose first child is the address field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets an accepted address appear as a new row before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the site login view, invite a user by e-mail and save; that user then opens it. */
    @Test
    public void sharedSecretReachesInvitedUser() throws Exception {
        // Bob signs up and is awaited before Alice logs in, so he exists as a registered user when
        // she shares.
        Result bob = new Result();
        VaultApi.getInstance().signUp("bob@example.com", "Bobpass12", bob);
        assertTrue(bob.await().ok);
        signUpAndLogin("alice@example.com", "Passw0rd1");
        addSecret("Mail", "al", "https://mail.example.com", "MailPwd9", null);

        SecretViewActivity view = openView(SecretViewActivity.class, "Mail");
        // The vault_share row starts ShareActivity, and its intent is passed on unchanged to build
        // the share screen.
        Intent start = pick(view, R.id.vault_share);
        assertEquals(ShareActivity.class.getName(), start.getComponent().getClassName());
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        RecyclerView list = (RecyclerView) share.findViewById(R.id.share_recycler_view);
        invite(share, "bob@example.com");
        // An invited user is selected as soon as the row is added.
        assertTrue(selected(list, "bob@example.com"));
        share.findViewById(R.id.share_save).performClick();
        // Saving the share is asynchronous, so the test waits for the share screen to finish, then
        // checks the toast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return share.isFinishing();
            }
        });
        assertEquals("Shared.", ShadowToast.getTextOfLatestToast());

        // After Bob logs in, the shared secret is the only entry in his list and it carries
        // Alice's password.
        VaultApi.getInstance().logout();
        Result login = new Result();
        VaultApi.getInstance().login("bob@example.com", "Bobpass12", login);
        assertTrue(login.await().ok);
        SecretIdentifier seen = listed("Mail");
        assertEquals(1, SecretManager.getInstance().getSecretIdentifierList().size());
        assertEquals("MailPwd9", critical(seen));
    }

    /** Known users filtered by keyword, picked and kept picked; an invite needs a valid e-mail. */
    @Test
    public void pickFilterAndInviteCheck() throws Exception {
        // The known users are added directly to SecretManager; this test makes no login and builds
        // ShareActivity without an intent.
        SecretManager.getInstance().addUsers("ann@example.com");
        SecretManager.getInstance().addUsers("Bert@example.com");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        RecyclerView list = (RecyclerView) share.findViewById(R.id.share_recycler_view);
        EditText keyword = (EditText) share.findViewById(R.id.share_bar_keyword);
        View clear = share.findViewById(R.id.share_bar_clear);
        assertEquals(2, rows(list).size());

        list.getChildAt(rows(list).indexOf("Bert@example.com")).performClick();
        // The keyword filter is case-sensitive: "bert" matches no row, while "Bert" matches one.
        // The clear button is visible while the keyword is set.
        keyword.setText("bert");
        assertEquals(0, rows(list).size());
        assertEquals(View.VISIBLE, clear.getVisibility());
        keyword.setText("Bert");
        assertEquals("[Bert@example.com]", rows(list).toString());
        // A row selected before filtering is still selected when it shows again.
        assertTrue(selected(list, "Bert@example.com"));
        // Clear hides its button and brings back both rows, and the row that was never clicked
        // stays unselected.
        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(2, rows(list).size());
        assertFalse(selected(list, "ann@example.com"));

        // "carl@example" is rejected with a message dialog and no row is added. The next address
        // is accepted and becomes a third, selected row.
        invite(share, "carl@example");
        assertEquals("Please input vaild email address.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, rows(list).size());
        invite(share, "carl.d@mail.example.com");
        assertEquals(3, rows(list).size());
        assertTrue(selected(list, "carl.d@mail.example.com"));
    }

    /** The e-mail and SMS intents of both views carry the formatted share bodies. */
    @Test
    public void shareByMailAndSms() throws Exception {
        signUpAndLogin("dora@example.com", "Passw0rd1");
        addSecret("Bank", "dora", "https://bank.example.com", "BankPwd7", null);
        addSecret("Diary", null, null, null, "Dear diary");

        SecretViewActivity site = openView(SecretViewActivity.class, "Bank");
        // The site login body is four labelled lines joined by newlines, in this order: title,
        // user name, URL and password.
        String body = "Title: Bank\nUsername: dora\nLogin URL: https://bank.example.com\nPassword: BankPwd7";
        // The started mail intent carries the ACTION_SENDTO intent in EXTRA_INTENT, the way a
        // chooser intent does.
        Intent mail = pick(site, R.id.email_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));
        // The SMS intent is started directly, with "sms:" data and the body in the "sms_body"
        // extra.
        Intent sms = pick(site, R.id.sms_share);
        assertEquals("sms:", sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));

        NoteViewActivity note = openView(NoteViewActivity.class, "Diary");
        // The note body has two labelled lines: title, then note text.
        body = "Title: Diary\nNote: Dear diary";
        mail = pick(note, R.id.email_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(body, pick(note, R.id.sms_share).getStringExtra("sms_body"));

        // A device with no SMS app: each view says so and stays.
        shadowOf(note.getApplication()).checkActivities(true);
        // With checkActivities set, Robolectric's startActivity throws when no activity can handle
        // the intent. Each view then shows the no-SMS-client toast.
        String noSms = note.getString(R.string.share_no_sms_client_toast);
        pick(note, R.id.sms_share);
        assertEquals(noSms, ShadowToast.getTextOfLatestToast());
        // The site's share dialog is reopened because the latest dialog now belongs to the note
        // view.
        site.findViewById(R.id.secret_detail_share).performClick();
        pick(site, R.id.sms_share);
        assertEquals(noSms, ShadowToast.getTextOfLatestToast());
    }
}
