/*
 * Drives the note detail screen from end to end under Robolectric. A user with one site login and
 * one note opens the note by its list position and waits for the text to load. The test then
 * toggles masking, copies both fields by long press, and edits and saves the note. After the save
 * it reopens the screen and queries the vault through the base class helpers. Those checks confirm
 * the same secret id now holds the new title and text. Finally it presses the toolbar's navigation
 * button and checks the result code.
 */
package com.bravavo.vaultxpm.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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
import static org.robolectric.Shadows.shadowOf;

public class NoteViewTest extends VaultTestBase {

    @Test
    public void fetchShowCopyEditAndSave() throws Exception {
        signUpAndLogin("note@example.com", "Passw0rd1");
        addSecret("Mail", "me@example.com", "https://mail.example.com", "MailPwd1", null);
        // The note is added second, so it sits at position 1 of the identifier list that the
        // screen opens. Its id is kept to prove that the save edits this secret rather than adding
        // another.
        String secretId = addSecret("Diary", null, null, null, "Dear diary").getSecretId();
        final NoteViewActivity view = Robolectric.buildActivity(NoteViewActivity.class,
                new Intent().putExtra("position", 1)).setup().get();
        final EditText note = (EditText) view.findViewById(R.id.note_detail_notes_et);
        EditText title = (EditText) view.findViewById(R.id.note_detail_title_et);
        // The note text arrives asynchronously, so the test polls until the field is non-empty
        // before reading it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return note.getText().length() > 0;
            }
        });
        assertEquals("Dear diary", note.getText().toString());
        assertEquals("Diary", title.getText().toString());

        // The note starts masked. The show button clears the transformation method, and a second
        // press puts a PasswordTransformationMethod back.
        assertTrue(note.getTransformationMethod() instanceof PasswordTransformationMethod);
        view.findViewById(R.id.note_detail_show_pwd).performClick();
        assertNull(note.getTransformationMethod());
        view.findViewById(R.id.note_detail_show_pwd).performClick();
        assertTrue(note.getTransformationMethod() instanceof PasswordTransformationMethod);

        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each long press replaces the clipboard's primary clip, so each assertion reads only the
        // field that was just pressed.
        note.performLongClick();
        assertEquals("Dear diary", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        title.performLongClick();
        assertEquals("Diary", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit mode turns the share button into a Save button, which the next lines use.
        view.findViewById(R.id.toolbar_edit).performClick();
        Button save = (Button) view.findViewById(R.id.note_detail_share);
        assertEquals("Save", save.getText().toString());
        // A note of only spaces counts as empty, so the save is refused with the fill-all-data
        // toast.
        note.setText("  ");
        save.performClick();
        assertEquals(view.getString(R.string.toast_fill_all_data_tips), ShadowToast.getTextOfLatestToast());
        title.setText("Diary 2");
        note.setText("Dear diary, again");
        save.performClick();
        // The save finishes asynchronously, and the success toast is the signal that the update is
        // complete.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getString(R.string.toast_save_note_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Opened again before the list reloads, the note shows what was saved.
        NoteViewActivity again = Robolectric.buildActivity(NoteViewActivity.class,
                new Intent().putExtra("position", 1)).setup().get();
        assertEquals("Diary 2", ((EditText) again.findViewById(R.id.note_detail_title_et)).getText().toString());
        assertEquals("Dear diary, again", ((EditText) again.findViewById(R.id.note_detail_notes_et)).getText().toString());

        SecretIdentifier saved = listed("Diary 2");
        assertEquals(secretId, saved.getSecretId());
        // The vault still holds two secrets, so the edit replaced the note in place instead of
        // adding a copy.
        assertEquals(2, SecretManager.getInstance().getSecretIdentifierList().size());
        assertEquals("Dear diary, again", critical(saved));

        // The back arrow reports RESULT_OK, which makes the vault list reload the new title.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The navigation button has no id set here, so the loop clicks every ImageButton child of
        // the toolbar except the edit button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).getId() != R.id.toolbar_edit) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        assertTrue(view.isFinishing());
    }
}
