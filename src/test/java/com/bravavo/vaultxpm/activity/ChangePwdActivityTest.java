/*
 * Drives ChangePwdActivity through Robolectric against the service that VaultTestBase starts,
 * filling its three password fields and reading each result from the latest toast. One test checks
 * a successful change by logging in with the new and old passwords afterwards. The other walks the
 * validation messages in order, checks the password fields' input type and the strength label, and
 * checks the message shown when the service cannot be reached.
 */
package com.bravavo.vaultxpm.activity;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChangePwdActivityTest extends VaultTestBase {

    private static final String USER = "carol@example.com";

    /** Fills the three fields, saves, and waits for the screen's answer toast. */
    private static void save(ChangePwdActivity change, String old, String pwd, String confirm) throws Exception {
        ((EditText) change.findViewById(R.id.current_password)).setText(old);
        ((EditText) change.findViewById(R.id.new_password)).setText(pwd);
        ((EditText) change.findViewById(R.id.confirm_password)).setText(confirm);
        // Clearing toasts first makes the wait below end on this save's answer, not on a toast
        // from an earlier call.
        ShadowToast.reset();
        change.findViewById(R.id.change_pwd_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private static Result login(String pwd) throws Exception {
        // Logging out first makes each login start without a session from the previous one.
        VaultApi.getInstance().logout();
        Result login = new Result();
        VaultApi.getInstance().login(USER, pwd, login);
        return login.await();
    }

    /** The key is re-wrapped under the new password; the old one no longer opens it. */
    @Test
    public void changedPasswordLogsIn() throws Exception {
        signUpAndLogin(USER, "Passw0rd1");
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        save(change, "Passw0rd1", "N3wSecret", "N3wSecret");
        assertEquals("Master password changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // After a change, the stored "privateKey" preference is gone.
        assertNull(PreferenceUtils.getString("privateKey", null, change));

        assertTrue(login("N3wSecret").ok);
        assertFalse(login("Passw0rd1").ok);
        // The refused old password leaves this error message behind on AppController.
        assertEquals("Incorrect password.", AppController.getInstance().getErrorMessage());
    }

    /** Rule checks in order, the match check, the wrong current password, and the strength label. */
    @Test
    public void rulesAndWrongCurrentPassword() throws Exception {
        signUpAndLogin(USER, "Passw0rd1");
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // Each row is current, new, confirm, then the expected toast. Each row breaks one rule, so
        // the expected toast shows which check runs first; e.g. "N3wSecr" passes every rule but
        // length, at 7 characters.
        String[][] cases = {
                {"", "N3wSecret", "N3wSecret", "Please fill in all fields."},
                {"Passw0rd1", "n3wsecret", "n3wsecret", "The password needs at least one uppercase letter."},
                {"Passw0rd1", "N3WSECRET", "N3WSECRET", "The password needs at least one lowercase letter."},
                {"Passw0rd1", "NewSecret", "NewSecret", "The password needs at least one number."},
                {"Passw0rd1", "N3wSecr", "N3wSecr", "The password needs at least 8 characters."},
                {"Passw0rd1", "N3wSecret", "N3wSecreT", "The new passwords do not match."},
                {"Wrong0ne1", "N3wSecret", "N3wSecret", "Incorrect current password."}};
        for (String[] c : cases) {
            save(change, c[0], c[1], c[2]);
            // The new password is the assertion message, so a failure names the row.
            assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(change.isFinishing());
        }
        // After the mismatch and the refused current password both fields still take text.
        for (int id : new int[] {R.id.new_password, R.id.current_password}) {
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    ((EditText) change.findViewById(id)).getInputType());
        }
        // None of the refused attempts changed the password.
        assertTrue(login("Passw0rd1").ok);

        EditText pwd = (EditText) change.findViewById(R.id.new_password);
        TextView strength = (TextView) change.findViewById(R.id.change_pwd_strength_checker_tv);
        // "N3wSecre" has exactly 8 characters and already counts as Strong.
        String[][] typed = {{"", "Too weak"}, {"N3wSecre", "Strong"}, {"N3wSecret", "Strong"}};
        for (String[] t : typed) {
            pwd.setText(t[0]);
            assertEquals(t[0], t[1], strength.getText().toString());
        }

        // With the service out of reach the screen says the change failed.
        System.setProperty("vaultx.service.url", "http://127.0.0.1:1");
        save(change, "Passw0rd1", "N3wSecret", "N3wSecret");
        assertEquals(change.getString(R.string.toast_change_pwd_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }
}
