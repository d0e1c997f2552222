/*
 * Drives the site login detail screen from end to end under Robolectric, as the note test does for
 * notes. After a note and a login are added, the screen opens the login by list position and waits
 * for its password to load. It checks all four fields, the show-password toggle and copying by
 * long press. It then edits in Save mode: a blank user name is refused, and a full form is saved.
 * A reopened screen and a fresh vault query both show the edit under the original secret id. Two
 * small helpers read and set EditText fields by id.
 */
package com.bravavo.vaultxpm.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.model.SecretIdentifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SecretViewTest extends VaultTestBase {

    @Test
    public void fetchShowCopyEditAndSave() throws Exception {
        signUpAndLogin("site@example.com", "Passw0rd1");
        addSecret("Diary", null, null, null, "Dear diary");
        // The login is added second, so it is at position 1. Its id proves later that the save
        // edited this secret in place.
        String secretId = addSecret("Mail", "me@example.com", "https://mail.example.com", "MailPwd1", null)
                .getSecretId();
        final SecretViewActivity view = Robolectric.buildActivity(SecretViewActivity.class,
                new Intent().putExtra("position", 1)).setup().get();
        final EditText pwd = (EditText) view.findViewById(R.id.secret_detail_pwd_et);
        // The password is loaded asynchronously, so the test polls until the field is filled
        // before reading any field.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pwd.getText().length() > 0;
            }
        });
        assertEquals("MailPwd1", pwd.getText().toString());
        assertEquals("Mail", text(view, R.id.secret_detail_title_et));
        assertEquals("me@example.com", text(view, R.id.secret_detail_username_et));
        assertEquals("https://mail.example.com", text(view, R.id.secret_detail_url_et));

        // Masked at first; the eye shows it, a second tap masks it again.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        view.findViewById(R.id.secret_detail_show_pwd).performClick();
        assertNull(pwd.getTransformationMethod());
        view.findViewById(R.id.secret_detail_show_pwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press on the password field and on the URL field each copies that field's text
        // and replaces the previous clip.
        pwd.performLongClick();
        assertEquals("MailPwd1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        view.findViewById(R.id.secret_detail_url_et).performLongClick();
        assertEquals("https://mail.example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit: the share button becomes Save; an emptied field is refused, a full form is saved.
        view.findViewById(R.id.toolbar_edit).performClick();
        Button save = (Button) view.findViewById(R.id.secret_detail_share);
        assertEquals("Save", save.getText().toString());
        // A user name of one space is treated as empty, so Save shows the fill-all-data toast.
        type(view, R.id.secret_detail_username_et, " ");
        save.performClick();
        assertEquals(view.getString(R.string.toast_fill_all_data_tips), ShadowToast.getTextOfLatestToast());
        type(view, R.id.secret_detail_title_et, "Mail 2");
        type(view, R.id.secret_detail_username_et, "you@example.com");
        pwd.setText("NewPwd22");
        // This save carries a new title, user name and password; the URL is left as loaded.
        save.performClick();
        // The save runs asynchronously, and the success toast marks its completion.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getString(R.string.toast_save_secret_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Opened again before the list reloads, the view shows what was saved.
        SecretViewActivity again = Robolectric.buildActivity(SecretViewActivity.class,
                new Intent().putExtra("position", 1)).setup().get();
        assertEquals("Mail 2", text(again, R.id.secret_detail_title_et));
        assertEquals("you@example.com", text(again, R.id.secret_detail_username_et));
        assertEquals("NewPwd22", text(again, R.id.secret_detail_pwd_et));

        // The service holds the edit: a fresh list and fetch show it.
        SecretIdentifier saved = listed("Mail 2");
        assertEquals(secretId, saved.getSecretId());
        assertEquals("you@example.com", saved.getUsername());
        // The count stays at two, so no duplicate secret was created by the edit.
        assertEquals(2, SecretManager.getInstance().getSecretIdentifierList().size());
        assertEquals("NewPwd22", critical(saved));
    }

    /**
     * Returns the text of the EditText with the given id in the given view.
     */
    private static String text(SecretViewActivity view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the text of the EditText with the given id, as if the user had typed it.
     */
    private static void type(SecretViewActivity view, int id, String value) {
        ((EditText) view.findViewById(id)).setText(value);
    }
}
