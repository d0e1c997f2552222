package com.bravavo.vaultxpm.api;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.VaultTestBase;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.CryptoError;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.PrivateKeyInterface;
import com.bravavo.vaultxpm.model.GetMyPrivateKeyResponse;
import com.bravavo.vaultxpm.model.GetSecretResponse;
import com.bravavo.vaultxpm.model.GroupInfo;
import com.bravavo.vaultxpm.model.ListMySecretsAndGroupKeysResponse;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.model.SecretToPath;
import com.bravavo.vaultxpm.stub.VaultServiceStub;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class VaultApiTest extends VaultTestBase {
    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";
    private static final String PWD = "Passw0rd1";
    private static final Gson GSON = new Gson();

    /** Job 12: each public call, in the order the screens use them, reaches its callback. */
    @Test
    public void publicCallsReachTheirCallbacks() throws Exception {
        VaultApi api = VaultApi.getInstance();
        Result r = new Result();
        api.signUp(BOB, "Bobpass1", r);
        assertTrue(r.await().ok);
        signUpAndLogin(ALICE, PWD);
        SecretIdentifier site = addSecret("Site", "al", "https://site.example/login", "pw1", null);
        SecretIdentifier note = addSecret("Memo", null, null, null, "memo text");
        assertEquals("pw1", critical(site));
        assertEquals("memo text", critical(note));

        site.setTitle("Site 2");
        site.setPassword("pw2");
        r = new Result();
        api.editSecretRequest(site, r);
        assertTrue(r.await().ok);
        SecretIdentifier edited = listed("Site 2");
        assertEquals("pw2", critical(edited));

        edited.setPassword("pw2");
        r = new Result();
        api.editSecretUser(Arrays.asList(ALICE, BOB), edited, r);
        assertTrue(r.await().ok);
        assertTrue(GSON.fromJson(r.value, GetSecretResponse.class).getSecret().getUsers().contains(BOB));

        r = new Result();
        api.deleteSecretRequest(note, r);
        assertTrue(r.await().ok);
        assertNull(listed("Memo"));

        r = new Result();
        api.changePwdRequest(PWD, "Newpass2", r);
        assertTrue(r.await().ok);
        api.logout();
        assertNull(PreferenceUtils.getString(VaultApi.getLoginTokenKey(ALICE), null, AppController.getInstance()));

        // bob opens the shared secret through the group key encrypted for him
        assertTrue(login(BOB, "Bobpass1").ok);
        assertEquals("pw2", critical(listed("Site 2")));
        api.logout();

        assertFalse(login(ALICE, PWD).ok);
        r = login(ALICE, "Newpass2");
        assertTrue(r.ok);
        String wrapped = GSON.fromJson(r.value, GetMyPrivateKeyResponse.class).getEncryptedPrivateKey();
        assertNotNull(api.decryptCryptoKey(wrapped, "Newpass2"));

        // sharing again without bob takes the secret out of the old share group
        edited = listed("Site 2");
        edited.setPassword("pw2");
        r = new Result();
        api.editSecretUser(Arrays.asList(ALICE), edited, r);
        assertTrue(r.await().ok);
        assertFalse(GSON.fromJson(r.value, GetSecretResponse.class).getSecret().getUsers().contains(BOB));
    }

    /**
     * Device-key login, wrong passwords at login, at change and at unwrapping, and a taken user
     * id at sign-up.
     */
    @Test
    public void loginRules() throws Exception {
        final AppController app = AppController.getInstance();
        VaultApi api = VaultApi.getInstance();
        signUpAndLogin(ALICE, PWD);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getString("privateKey", null, app) != null;
            }
        });
        // Same device again: the stored copy opens with the service's device key, the login
        // token issued for this user and device asks for it; the password is not used.
        Result r = login(ALICE, "not the password");
        assertTrue(r.ok);
        GetMyPrivateKeyResponse answer = GSON.fromJson(r.value, GetMyPrivateKeyResponse.class);
        assertNotNull(answer.getDeviceKeyString());

        PreferenceUtils.putString(VaultApi.getLoginTokenKey(ALICE), null, app);
        assertFalse(login(ALICE, "wrong").ok);
        assertEquals("Incorrect password.", app.getErrorMessage());

        app.setErrorMessage(null);
        r = new Result();
        api.changePwdRequest("wrong", "Newpass2", r);
        assertFalse(r.await().ok);
        assertEquals("Incorrect current password.", app.getErrorMessage());

        try {
            api.decryptCryptoKey(answer.getEncryptedPrivateKey(), "wrong");
            fail("wrong password unwrapped the key");
        } catch (CryptoError expected) {
        }

        r = new Result();
        api.signUp(ALICE, "Other1pass", r);
        assertFalse(r.await().ok);
    }

    /**
     * A group key opens through the user key, the next one through that group key, never out of
     * order; a transaction opened by GetSecret is carried to EndTransaction, which clears it.
     */
    @Test
    public void keyChainAndTransactionId() throws Exception {
        AppController app = AppController.getInstance();
        VaultApi api = VaultApi.getInstance();
        signUpAndLogin(ALICE, PWD);
        SecretIdentifier site = addSecret("Site", "al", "https://site.example/", "pw1", null);

        Result r = new Result();
        api.getSecretIdentiferData(r);
        assertTrue(r.await().ok);
        Map<String, GroupInfo> groups = GSON.fromJson(r.value, ListMySecretsAndGroupKeysResponse.class).getGroups();
        String own = SecretManager.getInstance().getUserGroupId();
        PrivateKeyInterface groupKey = api.getDecryptionKeyForSecret(path(own), groups);
        GroupInfo next = new GroupInfo();
        next.setEncryptedPrivateKey(groupKey.encrypt(groupKey.toString()));
        groups.put("next", next);
        try {
            api.getDecryptionKeyForSecret(path("next"), groups);
            fail("the user key opened a key wrapped for a group");
        } catch (CryptoError expected) {
        }
        assertEquals(groupKey.toString(), api.getDecryptionKeyForSecret(path(own, "next"), groups).toString());

        assertNull(app.getLastTransactionId());
        assertEquals("pw1", critical(site));
        String transactionId = app.getLastTransactionId();
        assertTrue(openTransactions().containsKey(transactionId));
        r = new Result();
        api.endTransaction("", r);
        assertTrue(r.await().ok);
        assertNull(app.getLastTransactionId());
        assertTrue(openTransactions().isEmpty());
    }

    private static SecretToPath path(String... groupIds) {
        SecretToPath path = new SecretToPath();
        path.setGroupIdPath(Arrays.asList(groupIds));
        return path;
    }

    private Map<?, ?> openTransactions() throws Exception {
        Field field = VaultServiceStub.class.getDeclaredField("mTransactions");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(mService);
    }

    private static Result login(String user, String password) throws Exception {
        Result r = new Result();
        VaultApi.getInstance().login(user, password, r);
        return r.await();
    }

}
