package com.bravavo.vaultxpm;

import android.os.Looper;

import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.bravavo.vaultxpm.api.VaultApi;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.stub.VaultServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the vault service stand-in for each test, points HttpClient at it, and gives every test a
 * fresh VaultApi, SecretManager and EventBus, as a new process of the app would have.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class VaultTestBase {

    protected VaultServiceStub mService;

    @Before
    public void startService() throws Exception {
        mService = VaultServiceStub.start();
        // Set before any test call, so this test's requests go to the service just started.
        System.setProperty("vaultx.service.url", mService.baseUrl());
        // Clearing these singletons means the next getInstance builds a new one, without the
        // previous test's login, list or subscribers. The field names must match the static fields
        // in those classes, or every test fails with NoSuchFieldException.
        resetStatic(VaultApi.class, "mApi");
        resetStatic(SecretManager.class, "mInstance");
        resetStatic(EventBus.class, "defaultInstance");
    }

    @After
    public void stopService() {
        mService.stop();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the fields are static.
        field.set(null, null);
    }

    /** A callback that a test can wait on. */
    public static class Result implements ValueCallback {
        /**
         * The latch counts down once, so each Result serves a single call.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);
        /**
         * Boolean rather than boolean, so it is null until a callback arrives. volatile because
         * the callback may come on a thread other than the test's.
         */
        public volatile Boolean ok;
        public volatile String value;

        @Override
        public void onSuccess(String value) {
            this.value = value;
            ok = true;
            mLatch.countDown();
        }

        @Override
        public void onFail() {
            ok = false;
            mLatch.countDown();
        }

        public Result await() throws InterruptedException {
            // After 120 seconds the test fails instead of hanging.
            assertTrue("callback never came", mLatch.await(120, TimeUnit.SECONDS));
            return this;
        }
    }

    /** Idles the main looper (where screens get their Handler messages) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            // With the looper paused, posted messages run only when it is idled, so each pass runs
            // whatever is queued before checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // The short sleep lets background threads progress without a busy spin.
            Thread.sleep(20);
        }
    }

    /**
     * Signs a user up and logs in through VaultApi, as SignUpActivity does, then loads the vault
     * list as VaultFragment does (which also finds the user's own group for new secrets).
     */
    protected static void signUpAndLogin(String user, String password) throws Exception {
        Result signUp = new Result();
        VaultApi.getInstance().signUp(user, password, signUp);
        assertTrue("sign up", signUp.await().ok);
        Result login = new Result();
        VaultApi.getInstance().login(user, password, login);
        assertTrue("login", login.await().ok);
        Result list = new Result();
        VaultApi.getInstance().getSecretIdentiferData(list);
        assertTrue("list", list.await().ok);
    }

    /** Adds a site login (or a note when password is null) and reloads the list, as the screens do. */
    protected static SecretIdentifier addSecret(String title, String username, String url, String password,
            String note) throws Exception {
        SecretIdentifier secret = new SecretIdentifier();
        // The type follows note, not password: any note makes it "note", and a null note makes it
        // "manual".
        secret.setType(note == null ? "manual" : "note");
        secret.setTitle(title);
        secret.setUsername(username);
        secret.setLoginUrl(url);
        secret.setPassword(password);
        secret.setNote(note);
        Result result = new Result();
        VaultApi.getInstance().addSecretRequest(secret, result);
        assertTrue("add secret", result.await().ok);
        // The first entry with a matching title is returned, so titles should be unique within a
        // test.
        for (SecretIdentifier listed : SecretManager.getInstance().getSecretIdentifierList()) {
            if (title.equals(listed.getTitle())) {
                return listed;
            }
        }
        throw new AssertionError("added secret not listed: " + title);
    }

    /** Reloads the vault list and returns the entry with this title, or null. */
    protected static SecretIdentifier listed(String title) throws Exception {
        Result r = new Result();
        VaultApi.getInstance().getSecretIdentiferData(r);
        assertTrue(r.await().ok);
        for (SecretIdentifier secret : SecretManager.getInstance().getSecretIdentifierList()) {
            if (title.equals(secret.getTitle())) {
                return secret;
            }
        }
        return null;
    }

    /** The secret's password, or its text for a note, fetched and decrypted as the views do. */
    protected static String critical(SecretIdentifier secret) throws Exception {
        Result r = new Result();
        VaultApi.getInstance().getCriticalDataContents(secret.getSecretId(), r);
        assertTrue(r.await().ok);
        return r.value;
    }
}
