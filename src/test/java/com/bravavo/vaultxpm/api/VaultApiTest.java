/*
 * Tests the VaultApi calls that no screen reaches. A second sign-up with an id already taken
 * fails. Login returns a wrapped private key that unwraps with the right password and throws
 * CryptoError with a wrong one. After login, the preferences hold the user's login token and a
 * device copy of the key, and logout removes both.
 */
package com.bravavo.vaultxpm.api;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.CryptoError;
import com.bravavo.vaultxpm.model.GetMyPrivateKeyResponse;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class VaultApiTest extends VaultTestBase {
    private static final String ALICE = "alice@example.com";
    private static final String PWD = "Passw0rd1";

    /** The public calls that no screen reaches: a taken user id at sign-up, unwrapping the key, logout. */
    @Test
    public void signUpTakenUnwrapKeyAndLogout() throws Exception {
        VaultApi api = VaultApi.getInstance();
        Result r = new Result();
        api.signUp(ALICE, PWD, r);
        assertTrue(r.await().ok);
        r = new Result();
        // The id is already registered, so this sign-up fails even with a different password.
        api.signUp(ALICE, "Other1pass", r);
        assertFalse(r.await().ok);

        r = new Result();
        api.login(ALICE, PWD, r);
        assertTrue(r.await().ok);
        // The login result's value is JSON of a GetMyPrivateKeyResponse, and its encrypted private
        // key is the wrapped key.
        String wrapped = new Gson().fromJson(r.value, GetMyPrivateKeyResponse.class).getEncryptedPrivateKey();
        assertNotNull(api.decryptCryptoKey(wrapped, PWD));
        // A wrong password must throw CryptoError; reaching fail means the key was unwrapped.
        try {
            api.decryptCryptoKey(wrapped, "wrong");
            fail("wrong password unwrapped the key");
        } catch (CryptoError expected) {
        }

        // The device copy of the key is saved after login; logout drops it and the login token.
        final AppController app = AppController.getInstance();
        // The device copy of the key is written asynchronously after login, so the test polls the
        // preference.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceUtils.getString("privateKey", null, app) != null;
            }
        });
        // The login token is stored under a per-user key built by getLoginTokenKey.
        assertNotNull(PreferenceUtils.getString(VaultApi.getLoginTokenKey(ALICE), null, app));
        api.logout();
        assertNull(PreferenceUtils.getString(VaultApi.getLoginTokenKey(ALICE), null, app));
        assertNull(PreferenceUtils.getString("privateKey", null, app));
    }
}
