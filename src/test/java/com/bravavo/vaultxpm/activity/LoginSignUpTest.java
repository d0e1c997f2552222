/*
 * Exercises LoginActivity and SignUpActivity through Robolectric: signing up from the launcher
 * into MainActivity, logging in with the saved e-mail, refused logins, and the sign-up form's
 * checks and strength label. The screens answer by starting another activity, showing a toast or
 * re-enabling the submit button. Because the service calls answer asynchronously, the tests poll
 * for these signals with waitFor.
 */
package com.bravavo.vaultxpm.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.api.VaultApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginSignUpTest extends VaultTestBase {

    private static final String USER = "ann@example.com";
    private static final String PWD = "Secret12";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and waits until the screen has started the next one. */
    private static Intent clickAndWaitForStart(final Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // A one-element array lets the anonymous Callable pass the intent out.
        // getNextStartedActivity removes the intent it returns, so it is saved the moment it is
        // found.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void signUpFromTheLauncherThenLogIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Opening sign-up needs no request, so the started intent can be read at once without
        // waiting.
        login.findViewById(R.id.login_signup).performClick();
        Intent signUpIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());

        // Built with the intent the launcher started, so SignUpActivity gets exactly what
        // LoginActivity sent.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        type(signUp, R.id.signup_email, USER);
        type(signUp, R.id.signup_pwd, PWD);
        type(signUp, R.id.signup_pwd_confirm, PWD);
        Intent main = clickAndWaitForStart(signUp, R.id.signup_submit);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity receives the signed-up e-mail in the "savedUsername" extra.
        assertEquals(USER, main.getStringExtra("savedUsername"));
        assertTrue(signUp.isFinishing());

        // The launcher, next time, offers the saved e-mail; the password logs in.
        VaultApi.getInstance().logout();
        login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(USER, ((EditText) login.findViewById(R.id.login_email)).getText().toString());
        type(login, R.id.login_pwd, PWD);
        main = clickAndWaitForStart(login, R.id.login_submit);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        // The account is created straight through VaultApi, so this test exercises only the login
        // screen.
        Result signUp = new Result();
        VaultApi.getInstance().signUp(USER, PWD, signUp);
        assertTrue(signUp.await().ok);

        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_email, USER);
        // With the password empty, the toast is checked at once without waiting, and the enabled
        // button shows no request was sent.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(login.getString(R.string.toast_fill_all_data_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_submit).isEnabled());

        type(login, R.id.login_pwd, "Secret13");
        login.findViewById(R.id.login_submit).performClick();
        // The button becomes enabled again once the login request has finished, so the toast is
        // only read after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.login_submit).isEnabled();
            }
        });
        assertEquals("Incorrect password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpChecksAndStrengthLabel() throws Exception {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        TextView label = (TextView) signUp.findViewById(R.id.signup_pwd_strength_checker_tv);
        int weak = signUp.getResources().getColor(R.color.signup_pwd_checker_weak);
        int strong = signUp.getResources().getColor(R.color.signup_pwd_checker_strong);
        int disabled = signUp.getResources().getColor(R.color.signup_pwd_checker_diable);

        // Typed a character at a time: the label follows the rules, and its colour the length.
        String[] typed = {"Ab1defg", "Ab1defgh", "Ab1defghi"};
        int[] shown = {R.string.disable, R.string.strong, R.string.strong};
        for (int i = 0; i < typed.length; i++) {
            type(signUp, R.id.signup_pwd, typed[i]);
            assertEquals(typed[i], signUp.getString(shown[i]), label.getText().toString());
            // Maps the expected label to its colour: weak to the weak colour, strong to the strong
            // colour, anything else to the disabled colour.
            assertEquals(typed[i], shown[i] == R.string.weak ? weak : shown[i] == R.string.strong ? strong : disabled,
                    label.getCurrentTextColor());
        }

        // Each refused form toasts its first problem and sends nothing (the button stays enabled).
        String[][] forms = {
                {"ann@example", "Secret12", "Secret12", "Please input valid email address."},
                {"ann@example.com", "secret12", "secret12", "Please input valid password."},
                {"ann@example.com", "Secret12", "Secret21", "Please make sure the password is same."}};
        for (String[] form : forms) {
            type(signUp, R.id.signup_email, form[0]);
            type(signUp, R.id.signup_pwd, form[1]);
            type(signUp, R.id.signup_pwd_confirm, form[2]);
            signUp.findViewById(R.id.signup_submit).performClick();
            assertEquals(form[0], form[3], ShadowToast.getTextOfLatestToast());
            assertTrue(signUp.findViewById(R.id.signup_submit).isEnabled());
        }
        // Runs anything still posted to the main looper before checking that no account was made.
        shadowOf(getMainLooper()).idle();
        Result login = new Result();
        VaultApi.getInstance().login("ann@example.com", "Secret12", login);
        // A login that fails for these credentials shows that none of the refused forms created
        // the account.
        assertFalse("no account was made", login.await().ok);
    }
}
