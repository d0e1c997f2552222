/*
 * Tests the password generator screen, opened with a "url" extra as the browser's address bar
 * opens it. The first test logs in and checks the default 12-character password and the guide
 * screen that receives it. It then checks the slider-driven length, regeneration, copying, and
 * saving the password as a new login titled with the URL's host. A second opening shows that the
 * guide is not started again. The second test needs no login: it checks the strength colour at
 * several slider steps, and that a blank user name is refused.
 */
package com.bravavo.vaultxpm.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.model.SecretIdentifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PwdGenActivityTest extends VaultTestBase {

    /** Opens the generator as the browser's address bar button does. */
    private static PwdGenActivity open() {
        // The URL carries a scheme, a path and a query, so the test can check that only the host
        // reaches the URL field.
        return Robolectric.buildActivity(PwdGenActivity.class,
                new Intent().putExtra("url", "https://shop.example.com/login?next=1")).setup().get();
    }

    /**
     * Reads a TextView's text by id. EditText fields also pass through here, since EditText
     * extends TextView.
     */
    private static String text(PwdGenActivity gen, int id) {
        return ((TextView) gen.findViewById(id)).getText().toString();
    }

    /** Guide once, slider, regenerate, copy, then save the password as a new site login. */
    @Test
    public void generateCopyAndSave() throws Exception {
        signUpAndLogin("gen@example.com", "Passw0rd1");
        final PwdGenActivity gen = open();
        String first = text(gen, R.id.pwd_gen_pwd_tv);
        // With the slider untouched the generated password has 12 characters.
        assertEquals(12, first.length());
        // The first opening starts the guide activity and passes it the same password in the "pwd"
        // extra.
        Intent guide = shadowOf(gen).getNextStartedActivity();
        assertEquals(GuidePwdGenActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(first, guide.getStringExtra("pwd"));
        GuidePwdGenActivity shown = Robolectric.buildActivity(GuidePwdGenActivity.class, guide).setup().get();
        assertEquals(first, ((TextView) shown.findViewById(R.id.guide_pwd_gen_pwd)).getText().toString());

        ((SeekBar) gen.findViewById(R.id.pwd_gen_slider)).setProgress(16);
        // Progress 16 gives length 20: both the label and a newly generated password follow 4 plus
        // the progress.
        assertEquals("Length: 20", text(gen, R.id.pwd_gen_length_label));
        String slid = text(gen, R.id.pwd_gen_pwd_tv);
        assertEquals(20, slid.length());
        // Regenerate keeps the current length of 20 but produces a different password.
        gen.findViewById(R.id.pwd_gen_copy_regenarate).performClick();
        final String pwd = text(gen, R.id.pwd_gen_pwd_tv);
        assertEquals(20, pwd.length());
        assertNotEquals(slid, pwd);
        // Copy puts the password currently shown onto the clipboard as its primary clip.
        gen.findViewById(R.id.pwd_gen_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) gen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pwd, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The URL field holds only the host of the opening URL, without the scheme, path or query.
        assertEquals("shop.example.com", text(gen, R.id.pwd_gen_url_et));
        // The user adds a path, still with no scheme: the title is the host.
        ((EditText) gen.findViewById(R.id.pwd_gen_url_et)).setText("shop.example.com/login");
        ((EditText) gen.findViewById(R.id.pwd_gen_username_et)).setText("shopper");
        // Submit saves asynchronously and finishes the activity when done, so the test waits for
        // finishing before it reads the vault list.
        gen.findViewById(R.id.pwd_gen_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gen.isFinishing();
            }
        });
        // The vault was empty before this save, so the new login is entry 0.
        SecretIdentifier saved = SecretManager.getInstance().getSecretIdentifierList().get(0);
        assertEquals("shop.example.com/login", saved.getLoginUrl());
        assertEquals("shop.example.com", saved.getTitle());
        assertEquals("shopper", saved.getUsername());
        // The stored password equals the one shown and copied after regeneration.
        assertEquals(pwd, critical(saved));

        // A second opening starts no activity, so the guide appears only on the first opening.
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    /** The strength colour follows the length; a save without user name or URL is refused. */
    @Test
    public void strengthColourAndRequiredFields() throws Exception {
        PwdGenActivity gen = open();
        SeekBar slider = (SeekBar) gen.findViewById(R.id.pwd_gen_slider);
        // Each pair is a slider progress and the colour resource the top layout's background must
        // show. Progress 0 gives length 4 and the disabled colour, 3 gives length 7 and weak, and
        // 5 gives length 9 and strong.
        int[][] cases = {{0, R.color.signup_pwd_checker_diable}, {3, R.color.signup_pwd_checker_weak},
                {5, R.color.signup_pwd_checker_strong}};
        for (int[] c : cases) {
            slider.setProgress(c[0]);
            assertEquals("Length: " + (4 + c[0]), text(gen, R.id.pwd_gen_length_label));
            assertEquals(4 + c[0], text(gen, R.id.pwd_gen_pwd_tv).length());
            assertEquals(gen.getResources().getColor(c[1]),
                    ((ColorDrawable) gen.findViewById(R.id.pwd_gen_top_layout).getBackground()).getColor());
        }

        EditText url = (EditText) gen.findViewById(R.id.pwd_gen_url_et);
        EditText user = (EditText) gen.findViewById(R.id.pwd_gen_username_et);
        // A user name of only spaces counts as missing, so submit shows the fill-all-fields toast
        // and the screen stays open.
        user.setText("  ");
        url.setText("shop.example.com");
        gen.findViewById(R.id.pwd_gen_submit).performClick();
        assertEquals("Please input all fields in this form.", ShadowToast.getTextOfLatestToast());
        assertFalse(gen.isFinishing());
    }
}
