/*
 * Acts as the app's client for a secrets web service, covering sign-up, login, secrets, groups and
 * password changes. Each public method builds a request object or map and, once a key is loaded,
 * signs its JSON with the user's private key. It wraps the request with identity, signature and
 * sometimes a transaction id, posts it through HttpClient, and returns the raw response string or
 * a failure through a ValueCallback. login sets username and userPrivateKey, which the signing
 * calls read, so it must succeed before them; logout clears both. Multi-step edits chain these
 * calls in nested callbacks and finish with endTransaction.
 */
package com.bravavo.vaultxpm.api;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.CryptoError;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.KeyFactory;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.PrivateKeyInterface;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.PublicKeyInterface;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyczarKeyFactory;
import com.bravavo.vaultxpm.encryption.keyczar.KeyczarJsonReader;
import com.bravavo.vaultxpm.model.ACL;
import com.bravavo.vaultxpm.model.AddGroupRequest;
import com.bravavo.vaultxpm.model.AddGroupResponse;
import com.bravavo.vaultxpm.model.ClientDataStruct;
import com.bravavo.vaultxpm.model.CriticalDataStruct;
import com.bravavo.vaultxpm.model.EditSecretRequest;
import com.bravavo.vaultxpm.model.GetGroupRequest;
import com.bravavo.vaultxpm.model.GetGroupResponse;
import com.bravavo.vaultxpm.model.GetMyDeviceKeyRequest;
import com.bravavo.vaultxpm.model.GetMyDeviceKeyResponse;
import com.bravavo.vaultxpm.model.GetMyPrivateKeyRequest;
import com.bravavo.vaultxpm.model.GetMyPrivateKeyResponse;
import com.bravavo.vaultxpm.model.GetPublicKeyRequest;
import com.bravavo.vaultxpm.model.GetPublicKeyResponse;
import com.bravavo.vaultxpm.model.GetSecretRequest;
import com.bravavo.vaultxpm.model.GetSecretResponse;
import com.bravavo.vaultxpm.model.GroupInfo;
import com.bravavo.vaultxpm.model.ListMySecretsAndGroupKeysRequest;
import com.bravavo.vaultxpm.model.ListMySecretsAndGroupKeysResponse;
import com.bravavo.vaultxpm.model.Secret;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.model.SecretToPath;
import com.bravavo.vaultxpm.model.SignedRequest;
import com.bravavo.vaultxpm.utils.Logger;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.util.Base64Coder;
import org.keyczar.util.Util;

public class VaultApi {
    /**
     * The single shared instance, created on the first getInstance call and reused after that.
     */
    private static VaultApi mApi;
    /**
     * Assigned in the constructor, so it is set only after getInstance has run once. The
     * preference helpers pass it to PreferenceUtils, and the transaction and error-message calls
     * go through it.
     */
    private static AppController mApp;
    /**
     * Shared by every method to generate new key pairs, load public and private keys from their
     * string forms, and unlock password-encrypted private keys.
     */
    private static final KeyFactory keyFactory = new KeyczarKeyFactory();
    private static String clientId = "Android UNKNOWN VERSION";
    
    /**
     * Used both to build request JSON and to parse responses. Each signed request is serialized
     * twice, once for signing and once for the "request" field, so the object must not change
     * between the two calls or the signature will not match what is sent.
     */
    private static final Gson gson = new Gson();
    
    /**
     * Set at the start of login, even if that login later fails, and cleared by logout. Some
     * requests use it as identity while others read the savedUsername preference, which login also
     * sets to the same name.
     */
    private String username;
    /**
     * The user's unlocked private key, set only on login's success path and cleared by logout.
     * Every signing call and every group-key decryption dereferences it, so those calls need a
     * completed login first.
     */
    private PrivateKeyInterface userPrivateKey;
    /**
     * Maps an encrypted group key string to its loaded private key. getDecryptionKeyForSecret
     * fills it, so a group reached by many secrets is decrypted only once per instance.
     */
    private Map<String, PrivateKeyInterface> keyCache = Maps.newHashMap();
    /**
     * Shared store that getSecretIdentiferData refills with identifiers, Secret objects, the
     * autocomplete user list and the user's own group id. addSecretRequest, editSecretRequest and
     * editSecretUser read it.
     */
    private SecretManager mSecretManager;

    /**
     * Private so that instances come only from getInstance. It picks up the app controller and the
     * secret manager singletons.
     */
    private VaultApi(){
        mApp = AppController.getInstance();
        mSecretManager = SecretManager.getInstance();
    }

    /**
     * Preference key for a user's stored login token; for user "u1" it is "loginToken:u1". login
     * writes this key, getPrivateKeyWithUserId sends its value, and logout clears it.
     */
    public static String getLoginTokenKey(String username) {
        return "loginToken:" + username;
    }

    /**
     * Companion key holding the signature of that token; for user "u1" it is
     * "loginTokenSignature:u1".
     */
    public static String getLoginTokenSignatureKey(String username) {
        return "loginTokenSignature:" + username;
    }

    /**
     * Returns the one instance and creates it on the first call, which also sets mApp.
     */
    public static VaultApi getInstance() {
        if(mApi == null)
            mApi = new VaultApi();
        return mApi;
    }

    /**
     * Reads a string preference and passes null as the default, so an absent key reads as null,
     * which the null checks in this class depend on.
     */
    private String getSharedPreference(String key) {
        return PreferenceUtils.getString(key, null, mApp);
    }
    
    /**
     * Writes a string preference. login and logout pass null here for values they drop, such as
     * the saved private key and the login token pair.
     */
    private void putSharedPreferences(String key, String value) {
        PreferenceUtils.putString(key, value, mApp);
    }

    /**
     * Walks the secret's group id path, starting from the user's own private key. Each group's
     * encrypted private key is decrypted with the key reached so far, and the result becomes the
     * next key; the key of the last group is returned and decrypts the secret's data. For a path
     * [A, B], the user key opens A's key, and A's key opens B's key. An empty path returns the
     * user key itself. Every id on the path must be a key in groups, or groups.get returns null
     * and the call fails.
     */
    public PrivateKeyInterface getDecryptionKeyForSecret(SecretToPath secret, Map<String, GroupInfo> groups)
            throws CryptoError {
        PrivateKeyInterface decryptionKey = userPrivateKey;
        for (String groupId : secret.getGroupIdPath()) {
            String encryptedGroupKey = groups.get(groupId).getEncryptedPrivateKey();
            // The cache is keyed by the encrypted string, so two secrets that share a group reuse
            // the loaded key.
            PrivateKeyInterface nextDecryptionKey = keyCache.get(encryptedGroupKey);
            if (nextDecryptionKey == null) {
                // decrypt yields the group's serialized private key, which loadPrivateKey turns
                // back into a usable key. Either step throws CryptoError, which ends the whole
                // walk.
                nextDecryptionKey = keyFactory.loadPrivateKey(decryptionKey.decrypt(encryptedGroupKey));
                keyCache.put(encryptedGroupKey, nextDecryptionKey);
            }
            // The key just loaded opens the next group on the path, so the order of getGroupIdPath
            // matters.
            decryptionKey = nextDecryptionKey;
        }
        return decryptionKey;
    }

    /**
     * Creates an account. It generates a fresh user key pair and a first group key. It sends the
     * public keys, the private key encrypted under the password, and the group key encrypted for
     * the user. The whole request is signed with the new private key, so the server can check it
     * against the public key carried in the same request. The new key is not stored in
     * userPrivateKey, so a login is still needed before any signed call.
     */
    public void signUp(final String userId, String password, final ValueCallback callback) {
        // Creates the device id once: 20 random bytes in web-safe Base64. Later requests reuse it,
        // and login makes the same check so that either entry point creates the id.
        if (getSharedPreference("deviceId") == null) {
            putSharedPreferences("deviceId", Base64Coder.encodeWebSafe(Util.rand(20)));
        }
        try {
            // Two independent key pairs: one for the user and one for the user's first group.
            PrivateKeyInterface privateKey = keyFactory.generate();
            PrivateKeyInterface groupKey = keyFactory.generate();
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("userId", userId);
            requestMap.put("publicKey", privateKey.exportPublicKey().toString());
            // The server keeps only this password-encrypted form. login later unlocks it with
            // loadEncryptedPrivateKey and the same password.
            requestMap.put("encryptedPrivateKey", privateKey.exportEncrypted(password));
            requestMap.put("analyticsId", null);
            // The group's serialized private key is encrypted with the user's key, so only this
            // user can open it later. Group keys are reached the same way in
            // getDecryptionKeyForSecret.
            requestMap.put("groupKeyEncryptedForMe", privateKey.encrypt(groupKey.toString()));
            requestMap.put("groupPublicKey", groupKey.exportPublicKey().toString());
            requestMap.put("deviceId", getSharedPreference("deviceId"));
            String requestJson = gson.toJson(requestMap);
            // The signature covers requestJson, the exact string placed in the "request" field
            // below.
            String signature = privateKey.sign(requestJson);

            Map<String, String> params = new HashMap<String, String>();
            params.put("identity", userId);
            params.put("request", requestJson);
            params.put("signature", signature);
            // The inner callback passes the raw response or the failure on unchanged. Each direct
            // POST in this class follows the same pattern, and callers parse the string
            // themselves.
            HttpClient.POST("https://pm.service.example/core/api/AddIdentity", gson.toJson(params), new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } catch (CryptoError e) {}
    }

    /**
     * Removes this user's login token pair and the saved encrypted private key, marks the app as
     * logged out, and drops the in-memory key and name. savedUsername and deviceId stay, so the
     * next login on this device reuses the same device id.
     */
    public void logout() {
        // The token keys are built from username, so they can be cleared only while it is still
        // set. A second logout skips this step.
        if (username != null) {
            putSharedPreferences(getLoginTokenKey(username), null);
            putSharedPreferences(getLoginTokenSignatureKey(username), null);
        }
        // Dropping the saved copy means the next login takes the password path, which also checks
        // the password.
        putSharedPreferences("privateKey", null);
        mApp.setIsLoggedIn(false);
        userPrivateKey = null;
        username = null;
    }

    /**
     * Logs in by fetching the user's key material. It unlocks the private key either from the
     * locally saved, device-encrypted copy or from the server's password-encrypted copy. It then
     * signs the server's unsigned login token and stores the token and its signature under this
     * user's preference keys, so they go out with the next key fetch. On success the caller
     * receives the raw GetMyPrivateKey response.
     */
    public void login(final String username, final String password, final ValueCallback callback) {
        // Set before the network call, so later requests see this name even while the fetch is
        // still running.
        this.username = username;
        // Switching to another user drops the saved private key, since that copy belongs to the
        // previous user.
        if (!username.equals(getSharedPreference("savedUsername"))) {
            putSharedPreferences("savedUsername", username);
            putSharedPreferences("privateKey", null);
        }

        // Same once-only device id creation as in signUp, so a device that never signed up still
        // sends an id.
        if (getSharedPreference("deviceId") == null) {
            putSharedPreferences("deviceId", Base64Coder.encodeWebSafe(Util.rand(20)));
        }

        // The password travels only as an argument here. It is used locally to unlock the
        // downloaded key and is not put into this request.
        getPrivateKeyWithUserId(username, password, new ValueCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.d("onSuccess");
                    // The response carries the password-encrypted key, an optional device key
                    // string and an unsigned login token.
                    GetMyPrivateKeyResponse privateKeyResponse = gson.fromJson(response, GetMyPrivateKeyResponse.class);
                    // Fast path: when both a saved copy and a device key exist, the device key
                    // decrypts the saved copy and the password is not needed. If either is
                    // missing, the password path below runs.
                    if ((getSharedPreference("privateKey") != null) && (privateKeyResponse.getDeviceKeyString() != null)) {
                        String storedPrivateKey = getSharedPreference("privateKey");
                        KeyczarJsonReader reader = new KeyczarJsonReader(privateKeyResponse.getDeviceKeyString());
                        Crypter deviceKey = new Crypter(reader);
                        userPrivateKey = keyFactory.loadPrivateKey(deviceKey.decrypt(storedPrivateKey));
                    } else {
                        // The password unlocks the server's copy. A wrong password raises
                        // CryptoError, which the catch below turns into "Incorrect password.".
                        userPrivateKey = keyFactory.loadEncryptedPrivateKey(privateKeyResponse.getEncryptedPrivateKey(), password);

                        // This request runs asynchronously, and the outer callback.onSuccess below
                        // does not wait for it. The saved copy may therefore appear after the
                        // caller has already been told login succeeded; a failure here only
                        // leaves no copy saved.
                        getDeviceKeyString(new ValueCallback() {
                            @Override
                            public void onSuccess(String value) {
                                try {
                                    GetMyDeviceKeyResponse deviceKeyResponse = gson.fromJson(value, GetMyDeviceKeyResponse.class);
                                    String deviceKeyString = deviceKeyResponse.deviceKeyString;
                                    // Saved only when the app setting allows it. The device key
                                    // encrypts the serialized user key, so the fast path above can
                                    // decrypt it on a later login.
                                    if (mApp.shouldSavePrivateKey()) {
                                        KeyczarJsonReader reader = new KeyczarJsonReader(deviceKeyString);
                                        Crypter deviceKey = new Crypter(reader);
                                        // userPrivateKey is read when this callback runs. It is
                                        // the key loaded on the line above unless another login or
                                        // logout has replaced it by then.
                                        putSharedPreferences("privateKey", deviceKey.encrypt(userPrivateKey.toString()));
                                    }
                                } catch (KeyczarException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail() {
                                // The login itself has succeeded; there is just no copy to save.
                            }
                        });
                    }
                    // The token is signed with whichever key was unlocked, from the saved copy or
                    // from the password path.
                    String loginToken = privateKeyResponse.getUnsignedLoginToken();
                    String loginTokenSignature = userPrivateKey.sign(privateKeyResponse.getUnsignedLoginToken());
                    // Stored per user, so getPrivateKeyWithUserId sends this pair on the next
                    // fetch for the same name.
                    putSharedPreferences(getLoginTokenKey(username), loginToken);
                    putSharedPreferences(getLoginTokenSignatureKey(username), loginTokenSignature);

                    // Reached only after the key is loaded and the token pair is stored. The
                    // device-key save may still be in flight at this point.
                    callback.onSuccess(response);
                } catch (KeyczarException e) {
                    // KeyczarException comes from building the device-key Crypter or from
                    // decrypting the saved copy with it. No error message is set for this case.
                    callback.onFail();
                } catch (KeyInterfaces.CryptoError e) {
                    // The catch covers the whole block, so a CryptoError from signing or from
                    // starting the device-key request also shows this message.
                    mApp.setErrorMessage("Incorrect password.");
                    callback.onFail();
                }
            }

            @Override
            public void onFail() {
                // A failed network fetch sets no error message.
                callback.onFail();
            }
        });
    }

    /**
     * Asks the server for the user's private key material. The request is not signed, since no key
     * is loaded yet. Instead it may carry a login token and its signature from an earlier login.
     * The response is passed on raw to login or changePwdRequest.
     */
    public void getPrivateKeyWithUserId(String username, String pwd, final ValueCallback callback) {
        GetMyPrivateKeyRequest req = new GetMyPrivateKeyRequest();
        req.setUserId(username);
        req.setAutomatic("0");
        // The device id lets the server link this device to a device key, which login uses for the
        // saved copy.
        req.setDeviceId(getSharedPreference("deviceId"));
        // A pair stored under the plain "loginToken" keys takes priority and is used once: it is
        // cleared right after being copied into the request. Otherwise the per-user pair written
        // by login is sent, which is null on a first login on this device.
        if (getSharedPreference("loginToken") != null) {
            req.setLoginToken(getSharedPreference("loginToken"));
            req.setLoginTokenSignature(getSharedPreference("loginTokenSignature"));

            putSharedPreferences("loginToken", null);
            putSharedPreferences("loginTokenSignature", null);
        } else {
            // For user "u1" these reads are "loginToken:u1" and "loginTokenSignature:u1".
            req.setLoginToken(getSharedPreference(getLoginTokenKey(username)));
            req.setLoginTokenSignature(getSharedPreference(getLoginTokenSignatureKey(username)));
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("identity", username);
        // The request object goes in as a JSON string inside the outer JSON, the same envelope the
        // signed calls use, minus the signature.
        params.put("request", gson.toJson(req));
        String requestBody = gson.toJson(params);
        Logger.d("GET_MY_PRIVATE_KEY request");
        // Both outcomes are passed on as they are. Parsing and the password check happen in the
        // caller.
        HttpClient.POST("https://pm.service.example/core/api/GetMyPrivateKey", requestBody, new ValueCallback() {
            @Override
            public void onSuccess(String value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }
    
    /**
     * Requests the per-device key that login uses to encrypt and decrypt the saved copy of the
     * private key. Signing needs userPrivateKey, so it can run only after that key is loaded. A
     * signing failure throws CryptoError to the caller before any request is sent.
     */
    public void getDeviceKeyString(final ValueCallback callback) throws CryptoError {
        // Identity comes from the savedUsername preference rather than the username field; login
        // sets both to the same name.
        String savedUsername = getSharedPreference("savedUsername");
        GetMyDeviceKeyRequest req = new GetMyDeviceKeyRequest();
        req.setUserId(savedUsername);
        req.setDeviceId(getSharedPreference("deviceId"));
        
        // The request is serialized once for signing and again for the body; both strings match
        // because req is not changed in between.
        String signature = userPrivateKey.sign(gson.toJson(req));
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("identity", savedUsername);
        params.put("request", gson.toJson(req));
        // Sends the app's last transaction id, which may be null when none is open.
        params.put("transactionId", mApp.getLastTransactionId());
        params.put("signature", signature);
        
        String requestBody = gson.toJson(params);
        HttpClient.POST("https://pm.service.example/core/api/GetMyDeviceKey", requestBody, new ValueCallback() {
            @Override
            public void onSuccess(String value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Fetches, as raw JSON, the secrets visible to the current user together with the groups and
     * encrypted group keys needed to decrypt them. Uses the in-memory username, so it needs a
     * completed login. A signing failure reports onFail before any request is made.
     */
    public void getListOfSecretsJsonString(final ValueCallback callback) {

        ListMySecretsAndGroupKeysRequest req = new ListMySecretsAndGroupKeysRequest();
        // Unlike getSecret, identity here comes from the username field, which login sets.
        req.setMyUserId(username);
        req.setDeviceId(getSharedPreference("deviceId"));

        String signature;
        try {
            signature = userPrivateKey.sign(gson.toJson(req));
            SignedRequest signedRequest = new SignedRequest();
            signedRequest.setIdentity(username);
            signedRequest.setRequest(gson.toJson(req));
            // This listing joins no transaction.
            signedRequest.setTransactionId(null);
            signedRequest.setSignature(signature);

            String requestBody = gson.toJson(signedRequest);
            HttpClient.POST("https://pm.service.example/core/api/ListMySecretsAndGroupKeys", requestBody, new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });

        } catch (CryptoError e) {
            callback.onFail();
        }
    }

    /**
     * Rebuilds the secret manager from the list response. It clears the three local collections
     * and records the user's own group. It then decrypts each secret's client data along its group
     * path to build a SecretIdentifier and a Secret. Only client data is decrypted here; critical
     * data waits for getCriticalDataContents. A CryptoError on any secret reports onFail, leaving
     * the collections holding only the entries added before it.
     */
    public void getSecretIdentiferData(final ValueCallback callback) {
        getListOfSecretsJsonString(new ValueCallback() {
            @Override
            public void onSuccess(String secrets) {
                try {
                    // Clearing first means that a successful run leaves exactly this response's
                    // secrets, with nothing kept from earlier loads.
                    mSecretManager.getSecretIdentifierList().clear();
                    mSecretManager.getSecretMap().clear();
                    mSecretManager.getUserList().clear();
                    // getGroups maps group ids to GroupInfo. The same map is passed below to
                    // resolve each secret's group path.
                    ListMySecretsAndGroupKeysResponse listResponse = gson.fromJson(secrets, ListMySecretsAndGroupKeysResponse.class);
                    for (GroupInfo groupInfo : listResponse.getGroups().values()) {
                        // The group with an empty name is taken as the user's own group, which
                        // addSecretRequest writes new secrets into. If several groups have empty
                        // names, the last one iterated is kept.
                        if (groupInfo.getName().equals("")) {
                            mSecretManager.setUserGroupId(groupInfo.getGroupId());
                        }
                    }
                    List<String> users = listResponse.getAutocompleteUsers();
                    // Absent from the JSON when there are no autocomplete users, which leaves it
                    // null.
                    if (users != null) {
                        mSecretManager.getUserList().addAll(users);
                    }

                    // Each entry carries the secret id, its group path, its users and the client
                    // data encrypted for the last group on that path.
                    for (SecretToPath secretToPath : listResponse.getSecretToPath().values()) {
                        PrivateKeyInterface decryptionKey = getDecryptionKeyForSecret(
                                secretToPath, listResponse.getGroups());

                        SecretIdentifier secretIdentifier = new SecretIdentifier();
                        // Client data holds the title, username, comment, URL and type, and is
                        // decrypted with the last group's key.
                        String clientDataString = decryptionKey.decrypt(secretToPath
                                .getEncryptedClientData());
                        ClientDataStruct clientDataStruct = gson.fromJson(
                                clientDataString, ClientDataStruct.class);
                        // Only the type "note" makes a note. Any other type, including a missing
                        // one, is treated as a login entry and also copies the username, comment
                        // and URL.
                        if ((clientDataStruct.getType() != null) && (clientDataStruct.getType().equals("note"))) {
                                // notes
                            secretIdentifier.setType("note");
                            secretIdentifier.setTitle(clientDataStruct.getTitle());
                        } else {
                            secretIdentifier.setType("manual");
                            secretIdentifier.setTitle(clientDataStruct.getTitle());
                            secretIdentifier.setUsername(clientDataStruct.getUsername());
                            secretIdentifier.setComment(clientDataStruct.getComment());
                            secretIdentifier.setLoginUrl(clientDataStruct.getLoginUrl());
                        }

                        // The identifier and the Secret stored below share this id, so either can
                        // be found from the other through the secret map.
                        secretIdentifier.setSecretId(secretToPath.getSecretId());
                        secretIdentifier.setUserList(secretToPath.getUsers());
                        // A login entry without a title is shown by its login URL instead. The
                        // notes branch above sets no URL.
                        if (secretIdentifier.getTitle() == null) {
                            secretIdentifier.setTitle(secretIdentifier.getLoginUrl());
                        }

                        mSecretManager.addSecretIdentifier(secretIdentifier);
                        // Keeps the server's path data for this secret. editSecretRequest and
                        // editSecretUser look it up by id.
                        Secret secretObj = new Secret(secretToPath);
                        mSecretManager.putSecret(secretToPath.getSecretId(), secretObj);
                    }

                    // Returns the raw list JSON. The parsed results live only in the secret
                    // manager.
                    callback.onSuccess(secrets);
                } catch (CryptoError e) {
                    // Decryption failures end here. An error in the list request itself arrives
                    // through onFail below.
                    callback.onFail();
                }
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Fetches one secret, including its encrypted critical data and the group key encrypted for
     * this user. secretId must be a decimal integer string, or parseInt throws
     * NumberFormatException before any request is sent; "42" is sent as the number 42. The chains
     * call it before their writes, and editSecretRequest also calls it between the edit and the
     * group steps.
     */
    public void getSecret(String secretId, final ValueCallback callback) {
        String savedUsername = getSharedPreference("savedUsername");
        GetSecretRequest request = new GetSecretRequest();
        request.setUserId(savedUsername);
        // Secret ids are strings elsewhere in this class but numbers in this request.
        request.setSecretId(Integer.parseInt(secretId));
        request.setDeviceId(getSharedPreference("deviceId"));
        // Asks for critical data as well; getCriticalDataContents and editSecretRequest need the
        // encrypted group key that comes with it.
        request.setIncludeCriticalData(true);

        String signature;
        try {
            signature = userPrivateKey.sign(gson.toJson(request));
            SignedRequest signedRequest = new SignedRequest();
            signedRequest.setIdentity(savedUsername);
            signedRequest.setRequest(gson.toJson(request));
            signedRequest.setTransactionId(null);
            // Asks the server to begin a transaction with this read. The later write calls in the
            // chains then send mApp's last transaction id, and endTransaction closes it.
            signedRequest.setImplicitBeginTransaction(true);
            signedRequest.setSignature(signature);

            HttpClient.POST("https://pm.service.example/core/api/GetSecret", gson.toJson(signedRequest), new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } catch (CryptoError e) {
        }
    }

    /**
     * Stores secret content for a group. Client and critical data are serialized and encrypted
     * with the group's public key, so only holders of that group's private key can read them. The
     * request is signed with the user's key and sent under the app's last transaction id.
     * addSecretRequest passes a null id for a new secret; editSecretRequest and editSecretUser
     * pass an existing id together with a new group.
     */
    public void addSecret(String secretId, String groupId, ClientDataStruct clientDataStruct,
            CriticalDataStruct criticalDataStruct, String groupPublicKeyString, final ValueCallback callback) {
        String savedUsername = getSharedPreference("savedUsername");
        try {
            // A key string that cannot be parsed, including null when the group id was missing
            // from the public key response, throws CryptoError and reports onFail.
            PublicKeyInterface publicKey = keyFactory.loadPublicKey(groupPublicKeyString);
            Map<String, String> request = new HashMap<String, String>();
            request.put("myUserId", savedUsername);
            request.put("ownerGroupId", groupId);
            request.put("secretId", secretId);
            // Client and critical data are encrypted separately, so the list call can decrypt
            // client data without touching passwords.
            request.put("encryptedClientData", publicKey.encrypt(gson.toJson(clientDataStruct)));
            request.put("encryptedCriticalData", publicKey.encrypt(gson.toJson(criticalDataStruct)));
            request.put("deviceId", getSharedPreference("deviceId"));

            // The request map is serialized once for signing and again for the body, with no
            // change in between.
            String signature = userPrivateKey.sign(gson.toJson(request));
            Map<String, String> map = new HashMap<String, String>();
            map.put("identity", savedUsername);
            map.put("request", gson.toJson(request));
            map.put("operationName", "addSecret");
            map.put("signature", signature);
            // Joins the transaction begun by the preceding GetSecret or other server calls;
            // endTransaction closes it later in the chain.
            map.put("transactionId", mApp.getLastTransactionId());

            String params = gson.toJson(map);
            HttpClient.POST("https://pm.service.example/core/api/AddSecret", params, new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } catch (CryptoError e) {
            callback.onFail();
        }
    }

    /**
     * Creates a secret in the user's own group in four steps: fetch that group's public key, add
     * the encrypted secret without an id, end the transaction, then reload the list so
     * callback.onSuccess gets the fresh list JSON. It relies on getSecretIdentiferData having set
     * the user's group id already. Any failing step reports onFail and stops the chain.
     */
    public void addSecretRequest(final SecretIdentifier secretIdentifier, final ValueCallback callback) {
        // Read from the secret manager, which getSecretIdentiferData fills from the group with the
        // empty name.
        String userGroupId = SecretManager.getInstance().getUserGroupId();
        final List<String> emptyList = Collections.emptyList();
        // Asks for group keys only; with no user ids, addMissingUsers is false.
        getPublicKeyForIdentity(emptyList, Arrays.asList(userGroupId),
                new ValueCallback() {
                    @Override
                    public void onSuccess(String getPublicKeyResponseData) {
                        GetPublicKeyResponse getPublicKeyResponse = gson.fromJson(getPublicKeyResponseData,
                                GetPublicKeyResponse.class);
                        // Looked up by the same id that was requested. If it is missing, the null
                        // key string fails in addSecret and reports onFail.
                        String groupIdToPublicKeyString = getPublicKeyResponse.getGroupIdToPublicKey()
                                .get(userGroupId);

                        // No secret id is sent for a new secret. The new entry appears only in the
                        // list reloaded after the transaction ends.
                        addSecret(null, userGroupId,
                                secretIdentifier.getClientDataStruct(),
                                secretIdentifier.getCriticalDataStruct(),
                                groupIdToPublicKeyString,
                                new ValueCallback() {
                                    @Override
                                    public void onSuccess(String addSecretResponseData) {
                                        // An empty id makes endTransaction close the app's last
                                        // transaction.
                                        endTransaction("", new ValueCallback() {
                                            @Override
                                            public void onSuccess(String endTransactionData) {
                                                // The reload refills the secret manager, so the
                                                // screen and the secret map both see the new secret.
                                                getSecretIdentiferData(new ValueCallback() {
                                                    @Override
                                                    public void onSuccess(String response) {
                                                        callback.onSuccess(response);
                                                    }

                                                    @Override
                                                    public void onFail() {
                                                        callback.onFail();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail() {
                                                callback.onFail();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail() {
                                        callback.onFail();
                                    }
                                });
                    }

                    @Override
                    public void onFail() {
                        callback.onFail();
                    }
                });
    }

    /**
     * Returns the plain password, or the note text for a note. The group key arrives encrypted for
     * this user and decrypts the critical data. If the password is null the note is returned, so
     * two null fields give onSuccess(null). If both fields are set, or a key does not decrypt,
     * onFail is reported.
     */
    public void getCriticalDataContents(String secretId, final ValueCallback callback) {
        // getSecret sets includeCriticalData, so the response carries the encrypted critical data
        // and the group key encrypted for this user.
        getSecret(secretId, new ValueCallback() {
            @Override
            public void onSuccess(String rowData) {
                try {
                    // Only the secret and the encrypted group key are used from this response.
                    GetSecretResponse getSecretResponse = gson.fromJson(rowData, GetSecretResponse.class);
                    Secret secret = getSecretResponse.getSecret();
                    String encryptedGroupKey = getSecretResponse.getEncryptedGroupKey();

                    // A fresh group key is loaded on every call; keyCache is not consulted here.
                    final PrivateKeyInterface decrypter = keyFactory.loadPrivateKey(userPrivateKey.decrypt(encryptedGroupKey));
                    CriticalDataStruct criticaldata = gson.fromJson(decrypter.decrypt(secret
                            .getEncryptedCriticalData()), CriticalDataStruct.class);
                    // With password "p" and no note, "p" is returned. With no password and note
                    // "n", "n" is returned.
                    if (criticaldata.getPassword() == null) {
                        callback.onSuccess(criticaldata.getNote());
                    } else if (criticaldata.getNote() == null) {
                        callback.onSuccess(criticaldata.getPassword());
                    } else {
                        Log.w("Critical Data Warning", "No critical data available");
                        callback.onFail();
                    }
                } catch (CryptoError cryptoError) {
                    callback.onFail();
                }
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Fetches a group by id, including critical data, signed under the app's last transaction id.
     * The sharing chains parse the response into a GetGroupResponse and hand it to editGroup,
     * which extends its ACL list.
     */
    public void getGroup(String groupId, final ValueCallback callback) {
        String savedUsername = getSharedPreference("savedUsername");
        GetGroupRequest request = new GetGroupRequest();
        request.setUserId(savedUsername);
        request.setGroupId(groupId);
        request.setIncludeCriticalData(true);
        request.setDeviceId(getSharedPreference("deviceId"));

        try {
            // Serialized with an explicit type, and the same string is signed and sent.
            String requestJson = gson.toJson(request, GetGroupRequest.class);
            String signature = userPrivateKey.sign(requestJson);
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("identity", savedUsername);
            parameter.put("request", requestJson);
            // The sharing calls GetGroup, GetPublicKeyForIdentity and RemoveSecret send this same
            // operation name.
            parameter.put("operationName", "shareSiteAndOptionallySetOrg");
            parameter.put("transactionId", mApp.getLastTransactionId());
            parameter.put("signature", signature);
            HttpClient.POST("https://pm.service.example/core/api/GetGroup", gson.toJson(parameter),
                            new ValueCallback() {
                                @Override
                                public void onSuccess(String value) {
                                    callback.onSuccess(value);
                                }

                                @Override
                                public void onFail() {
                                    callback.onFail();
                                }
                            }
            );
        } catch (CryptoError e) {
        }
    }

    /**
     * Creates a group with a freshly generated key pair. The public key goes in the request, and
     * the private key, encrypted for the current user, sits in a single ADMIN ACL for the saved
     * user, so only that user can open it until editGroup adds more members. The response carries
     * the new group id that the sharing chains read.
     */
    public void addGroup(String groupName, final ValueCallback callback) {
        String savedUsername = getSharedPreference("savedUsername");

        PrivateKeyInterface groupKey;
        try {
            // Each call makes a new key pair, so calling twice with the same name gives two groups
            // with different keys.
            groupKey = keyFactory.generate();

            AddGroupRequest request = new AddGroupRequest();
            request.setName(groupName);
            // The group is created with autoDelete set to true.
            request.setAutoDelete(true);
            request.setPublicKey(groupKey.exportPublicKey().toString());
            request.setSignatureString("TODO");
            request.setScope(null);

            // groupKey.toString() is the serialized private key. It is encrypted with the user's
            // key so the creator can open it later, as editGroup does through this ACL.
            String groupKeyEncryptedForMe = userPrivateKey.encrypt(groupKey.toString());
            // The third argument, a public key string, is null here, while editGroup fills it for
            // each member it adds.
            ACL acl = new ACL(groupKeyEncryptedForMe, "ADMIN", null, savedUsername);

            List<ACL> acls = new ArrayList<ACL>();
            acls.add(acl);
            request.setAcls(acls);

            request.setDeviceId(getSharedPreference("deviceId"));
            // The same typed serialization is used for the signature and for the "request" field
            // below.
            String signature = userPrivateKey.sign(gson.toJson(request, AddGroupRequest.class));

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("identity", savedUsername);
            parameters.put("request", gson.toJson(request, AddGroupRequest.class));
            // Joins the open transaction, so the group creation is part of the edit or share chain
            // that called it.
            parameters.put("transactionId", mApp.getLastTransactionId());
            parameters.put("signature", signature);
            HttpClient.POST("https://pm.service.example/core/api/AddGroup", gson.toJson(parameters), new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } catch (CryptoError e) {}
    }

    /**
     * Shares an existing group with more users. It finds the group key encrypted for the current
     * user in the ACLs and decrypts it. It then encrypts that key with each other user's public
     * key and appends an ADMIN ACL for that user. The updated group response, now carrying the
     * device id, is signed and sent back as the edit request. Only the current user is skipped, so
     * a user who already has an ACL gets another one.
     */
    public void editGroup(GetGroupResponse getGroupResponse, GetPublicKeyResponse getPublicKeyResponse,
            final ValueCallback callback) {
        List<ACL> acls = getGroupResponse.getAcls();
        // Stays empty when no ACL names the current user. If several ACLs do, the last one in the
        // list is used.
        String encryptedOldGroupKeyString = "";
        for (ACL acl : acls) {
            if (acl.getMemberIdentity().equals(username))
                encryptedOldGroupKeyString = acl.getGroupKeyEncryptedForMe();
        }

        PrivateKeyInterface unencryptedOldGroupKey;
        try {
            // The group key is opened once and reused for every new member below.
            unencryptedOldGroupKey = keyFactory.loadPrivateKey(userPrivateKey.decrypt(encryptedOldGroupKeyString));
            Map<String, String> userIdToPublicKey = getPublicKeyResponse.getUserIdToPublicKey();
            for (String userId : userIdToPublicKey.keySet()) {
                // The current user already holds the key through the existing ACL.
                if (!userId.equals(username)) {
                    String targetPublicKeyString = userIdToPublicKey.get(userId);
                    PublicKeyInterface targetPublicKey = keyFactory
                            .loadPublicKey(targetPublicKeyString);
                    // The group's serialized private key is encrypted with each user's own public
                    // key, so each member can open it with their private key.
                    String groupKeyEncryptedForMe = targetPublicKey.encrypt(unencryptedOldGroupKey
                            .toString());
                    ACL acl = new ACL(groupKeyEncryptedForMe, "ADMIN",
                            targetPublicKeyString, userId);
                    acls.add(acl);
                }
            }

            // The response object itself is reused as the edit request, so its other fields are
            // sent back unchanged.
            getGroupResponse.setAcls(acls);
            getGroupResponse.setDeviceId(getSharedPreference("deviceId"));
            // Signed after the device id and the ACLs are set, so the signature covers both.
            String signature = userPrivateKey.sign(gson.toJson(getGroupResponse));

            SignedRequest signedRequest = new SignedRequest();
            signedRequest.setIdentity(username);
            signedRequest.setRequest(gson.toJson(getGroupResponse));
            signedRequest.setOperationName("shareSiteAndOptionallySetOrg");
            signedRequest.setTransactionId(mApp.getLastTransactionId());
            signedRequest.setSignature(signature);

            HttpClient.POST("https://pm.service.example/core/api/EditGroup", gson.toJson(signedRequest), new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } catch (CryptoError e) {}

    }

    /**
     * Re-encrypts new client data, and critical data when given, for each group that holds the
     * secret. Each group's public key from the secret's map encrypts that group's own copy, so the
     * members of every group read the new content. The request is signed, sent under the last
     * transaction id, and marked to end that transaction. A key that fails to load, or a failed
     * signature, throws CryptoError before any request.
     */
    private void editSecret(Secret secret, String newClientDataStruct,
            String newCriticalDataStruct, final ValueCallback callback) throws CryptoError {
        Map<String, Map<String, String>> groupIdToEncryptedData = new HashMap<String, Map<String, String>>();
        // The secret's regular groups and its hidden groups are both encrypted for.
        List<String> groups = secret.getGroups();
        groups.addAll(secret.getHiddenGroups());

        // Each group id must have an entry in the public key map, or loadPublicKey gets null and
        // throws CryptoError.
        for (String groupId : groups) {
            String groupPublicKey = secret.getGroupIdToPublicKeyMap().get(groupId);
            PublicKeyInterface publicKey = keyFactory.loadPublicKey(groupPublicKey);
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("encryptedClientData", publicKey.encrypt(newClientDataStruct));
            // A null critical string leaves that field out of the group's entry. editSecretRequest
            // passes gson.toJson of the struct, which is never null.
            if (newCriticalDataStruct != null) {
                dict.put("encryptedCriticalData", publicKey.encrypt(newCriticalDataStruct));
            }

            groupIdToEncryptedData.put(groupId, dict);
        }

        EditSecretRequest request = new EditSecretRequest();
        // The id must be a decimal integer string; "42" is sent as 42.
        request.setSecretId(Integer.parseInt(secret.getSecretId()));
        request.setDeviceId(getSharedPreference("deviceId"));
        request.setGroupIdToEncryptedData(groupIdToEncryptedData);

        String signature = userPrivateKey.sign(gson.toJson(request));
        SignedRequest signedRequest = new SignedRequest();
        signedRequest.setIdentity(username);
        signedRequest.setRequest(gson.toJson(request));
        signedRequest.setTransactionId(mApp.getLastTransactionId());
        signedRequest.setOperationName("mutateSecret");
        // Asks the server to end the transaction with this write, which is why editSecretRequest
        // calls GetSecret again before its next writes.
        signedRequest.setImplicitEndTransaction(true);
        signedRequest.setPlatform("Android");
        signedRequest.setSignature(signature);

        HttpClient.POST("https://pm.service.example/core/api/EditSecretContent", gson.toJson(signedRequest), new ValueCallback() {
            @Override
            public void onSuccess(String value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Edits a secret. If the edit response is exactly "{}", the secret is moved into a new hidden
     * group shared with its users; any other response reports onFail. Nothing happens, and no
     * callback is invoked, while the local secret map is empty.
     */
    public void editSecretRequest(final SecretIdentifier newSecret, final ValueCallback callback) {
        // Read once and kept, because the chain below looks up the cached Secret by id.
        final Map<String, Secret> secretMap = mSecretManager.getSecretMap();
        if ((secretMap == null) || (secretMap.size() == 0)) {
            return;
        }

        getSecret(newSecret.getSecretId(), new ValueCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Parsed from the first GetSecret. secretData is what gets re-encrypted and
                    // sent in editSecret.
                    GetSecretResponse getSecretResponse = gson.fromJson(response, GetSecretResponse.class);
                    final Secret secretData = getSecretResponse.getSecret();
                    String encryptedGroupKey = getSecretResponse.getEncryptedGroupKey();
                    // The group key encrypted for this user is decrypted with the user's key. A
                    // failure here reports onFail through the catch below.
                    final String decryptedGroupKey = userPrivateKey.decrypt(encryptedGroupKey);
                    Secret secret = secretMap.get(newSecret.getSecretId());
                    // The cached Secret receives the opened group key and the fresh public key
                    // map; secretData, sent below, keeps the maps from the response.
                    secret.setDecryptedGroupKey(decryptedGroupKey);
                    secret.setGroupIdToPublicKeyMap(getSecretResponse.getSecret().getGroupIdToPublicKeyMap());
                    // These users become members of the new hidden group below. An empty list is
                    // replaced by the secret's king alone, so the public key lookup still names at
                    // least one user.
                    final List<String> users = secretData.getUsers();
                    if (users.size() == 0)
                        users.add(secretData.getKing());

                    // gson.toJson of a null struct gives the string "null", so a critical-data
                    // string is always passed from here.
                    editSecret(secretData, gson.toJson(newSecret.getClientDataStruct()),
                            gson.toJson(newSecret.getCriticalDataStruct()),
                            new ValueCallback() {
                                @Override
                                public void onSuccess(String editSecretResponse) {
                                    // Any response other than "{}" is a failed edit.
                                    if (editSecretResponse.equals("{}")) {
                                        // For secret id "42" the group is named "hidden group 42".
                                        final String groupName = "hidden group " + newSecret
                                                .getSecretId();
                                        // The response is not parsed. editSecret asked for its
                                        // transaction to end, and this GetSecret sets
                                        // implicitBeginTransaction before the group and share
                                        // writes that follow.
                                        getSecret(newSecret.getSecretId(), new ValueCallback() {
                                            @Override
                                            public void onSuccess(String getSecretResponse) {
                                                // A fresh group whose only ACL holds the current
                                                // user, as addGroup creates it.
                                                addGroup(groupName, new ValueCallback() {
                                                    @Override
                                                    public void onSuccess(String addGroupData) {
                                                        AddGroupResponse addGroupResponse = gson
                                                                .fromJson(addGroupData,
                                                                        AddGroupResponse.class);
                                                        // The new group's id is read from the response and
                                                        // reused as a string for the group and key lookups
                                                        // below.
                                                        final int groupId = addGroupResponse
                                                                .getGroupId();
                                                        final List<String> emptyList = Collections
                                                                .emptyList();
                                                        // Fetches the public keys of the secret's users.
                                                        // Since the list is not empty, addMissingUsers is
                                                        // true.
                                                        getPublicKeyForIdentity(users,
                                                                emptyList,
                                                                new ValueCallback() {
                                                                    @Override
                                                                    public void onSuccess(String getPublicKeyResponseData) {
                                                                        GetPublicKeyResponse getPublicKeyResponse = gson
                                                                                .fromJson(
                                                                                        getPublicKeyResponseData,
                                                                                        GetPublicKeyResponse.class);

                                                                        // Reads the new group back so editGroup can append
                                                                        // ACLs to the list addGroup created.
                                                                        getGroup(String
                                                                                        .valueOf(groupId),
                                                                                new ValueCallback() {
                                                                                    @Override
                                                                                    public void onSuccess(String getGroupResponseData) {
                                                                                        GetGroupResponse getGroupResponse = gson
                                                                                                .fromJson(
                                                                                                        getGroupResponseData,
                                                                                                        GetGroupResponse.class);

                                                                                        // Encrypts the group key for each listed user other
                                                                                        // than the current one.
                                                                                        editGroup(
                                                                                                getGroupResponse,
                                                                                                getPublicKeyResponse,
                                                                                                new ValueCallback() {
                                                                                                    @Override
                                                                                                    public void onSuccess(String editGroupResponseData) {
                                                                                                        // Fetches the new group's public key to encrypt the
                                                                                                        // secret's content for it.
                                                                                                        getPublicKeyForIdentity(
                                                                                                                emptyList,
                                                                                                                Arrays.asList(String
                                                                                                                        .valueOf(groupId)),
                                                                                                                new ValueCallback() {
                                                                                                                    @Override
                                                                                                                    public void onSuccess(String getPublicKeyResponseData) {
                                                                                                                        GetPublicKeyResponse getPublicKeyResponse = gson
                                                                                                                                .fromJson(
                                                                                                                                        getPublicKeyResponseData,
                                                                                                                                        GetPublicKeyResponse.class);
                                                                                                                        Map<String, String> groupIdToPublicKeyDict = getPublicKeyResponse
                                                                                                                                .getGroupIdToPublicKey();
                                                                                                                        String groupIdToPublicKeyString = groupIdToPublicKeyDict
                                                                                                                                .get(String
                                                                                                                                        .valueOf(groupId));

                                                                                                                        // Attaches this existing secret id to the new group,
                                                                                                                        // with the edited content encrypted under the
                                                                                                                        // group's public key.
                                                                                                                        addSecret(
                                                                                                                                newSecret
                                                                                                                                        .getSecretId(),
                                                                                                                                String.valueOf(groupId),
                                                                                                                                newSecret
                                                                                                                                        .getClientDataStruct(),
                                                                                                                                newSecret
                                                                                                                                        .getCriticalDataStruct(),
                                                                                                                                groupIdToPublicKeyString,
                                                                                                                                new ValueCallback() {
                                                                                                                                    @Override
                                                                                                                                    public void onSuccess(String addSecretResponseData) {
                                                                                                                                        // The hidden groups were read in the first
                                                                                                                                        // GetSecret, before the new group existed. If there
                                                                                                                                        // is at least one, the first listed is removed from
                                                                                                                                        // the secret before the transaction ends; if there
                                                                                                                                        // are none, the transaction ends directly.
                                                                                                                                        if (secretData
                                                                                                                                                .getHiddenGroups()
                                                                                                                                                .size() > 0) {
                                                                                                                                            deleteSecret(
                                                                                                                                                    secretData
                                                                                                                                                            .getSecretId(),
                                                                                                                                                    secretData
                                                                                                                                                            .getHiddenGroups()
                                                                                                                                                            .get(0),
                                                                                                                                                    new ValueCallback() {
                                                                                                                                                        @Override
                                                                                                                                                        public void onSuccess(String removeSecretResponseData) {
                                                                                                                                                            // Closes the transaction carrying the group, share
                                                                                                                                                            // and remove writes.
                                                                                                                                                            endTransaction("",
                                                                                                                                                                    new ValueCallback() {
                                                                                                                                                                        @Override
                                                                                                                                                                        public void onSuccess(String endTransactionData) {
                                                                                                                                                                            // The final GetSecret hands the updated secret to
                                                                                                                                                                            // the caller as the result of the whole edit.
                                                                                                                                                                            getSecret(secretData.getSecretId(), new ValueCallback() {
                                                                                                                                                                                @Override
                                                                                                                                                                                public void onSuccess(String getSecretResponseData) {
                                                                                                                                                                                    callback
                                                                                                                                                                                            .onSuccess(getSecretResponseData); // return final result
                                                                                                                                                                                }

                                                                                                                                                                                @Override
                                                                                                                                                                                public void onFail() {
                                                                                                                                                                                    callback
                                                                                                                                                                                            .onFail();
                                                                                                                                                                                }
                                                                                                                                                                            });
                                                                                                                                                                        }

                                                                                                                                                                        @Override
                                                                                                                                                                        public void onFail() {
                                                                                                                                                                            callback
                                                                                                                                                                                    .onFail();
                                                                                                                                                                        }
                                                                                                                                                                    });
                                                                                                                                                        }

                                                                                                                                                        @Override
                                                                                                                                                        public void onFail() {
                                                                                                                                                            callback
                                                                                                                                                                    .onFail();
                                                                                                                                                        }
                                                                                                                                                    });
                                                                                                                                        } else {
                                                                                                                                            // Same ending as the branch above, without a
                                                                                                                                            // removal.
                                                                                                                                            endTransaction(
                                                                                                                                                    "",
                                                                                                                                                    new ValueCallback() {
                                                                                                                                                        @Override
                                                                                                                                                        public void onSuccess(String endTransactionResponseData) {
                                                                                                                                                            getSecret(secretData.getSecretId(), new ValueCallback() {
                                                                                                                                                                @Override
                                                                                                                                                                public void onSuccess(String getSecretResponseData) {
                                                                                                                                                                    callback
                                                                                                                                                                            .onSuccess(getSecretResponseData); // return final result
                                                                                                                                                                }

                                                                                                                                                                @Override
                                                                                                                                                                public void onFail() {
                                                                                                                                                                    callback
                                                                                                                                                                            .onFail();
                                                                                                                                                                }
                                                                                                                                                            });
                                                                                                                                                        }

                                                                                                                                                        @Override
                                                                                                                                                        public void onFail() {
                                                                                                                                                            callback
                                                                                                                                                                    .onFail();
                                                                                                                                                        }
                                                                                                                                                    });
                                                                                                                                        }
                                                                                                                                    }

                                                                                                                                    @Override
                                                                                                                                    public void onFail() {
                                                                                                                                        callback
                                                                                                                                                .onFail();
                                                                                                                                    }
                                                                                                                                });
                                                                                                                    }

                                                                                                                    @Override
                                                                                                                    public void onFail() {
                                                                                                                        callback
                                                                                                                                .onFail();
                                                                                                                    }
                                                                                                                });
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onFail() {
                                                                                                        callback
                                                                                                                .onFail();
                                                                                                    }
                                                                                                });
                                                                                    }

                                                                                    @Override
                                                                                    public void onFail() {
                                                                                        callback
                                                                                                .onFail();
                                                                                    }
                                                                                });
                                                                    }

                                                                    @Override
                                                                    public void onFail() {
                                                                        callback.onFail();
                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void onFail() {
                                                        callback.onFail();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail() {
                                                callback.onFail();
                                            }
                                        });
                                    } else {
                                        callback.onFail();
                                    }
                                }

                                @Override
                                public void onFail() {
                                    callback.onFail();
                                }
                            });
                } catch (CryptoError e) {
                    callback.onFail();
                }
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Unlocks a password-encrypted private key string. It throws CryptoError when the string or
     * the password does not fit, as login and changePwdRequest rely on.
     */
    public PrivateKeyInterface decryptCryptoKey(String key, String password) throws CryptoError {
        return keyFactory.loadEncryptedPrivateKey(key, password);
    }

    /**
     * Removes a secret from a group with a request signed under the last transaction id.
     * deleteSecretRequest passes a null group id, while the sharing chains pass the first old
     * hidden group.
     */
    public void deleteSecret(String secretId, String groupId,final ValueCallback callback) {
        String savedUsername = getSharedPreference("savedUsername");
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("myUserId", savedUsername);
        requestMap.put("secretId", secretId);
        requestMap.put("groupId", groupId);
        requestMap.put("deviceId", getSharedPreference("deviceId"));

        try {
            // The request map is signed, then serialized again unchanged for the "request" field.
            String signature = userPrivateKey.sign(gson.toJson(requestMap));
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("identity", savedUsername);
            parameters.put("request", gson.toJson(requestMap));
            // Sends the same operation name as the other sharing calls, including when called from
            // deleteSecretRequest.
            parameters.put("operationName", "shareSiteAndOptionallySetOrg");
            parameters.put("transactionId", mApp.getLastTransactionId());
            parameters.put("signature", signature);
            String requestParameter = gson.toJson(parameters);
            HttpClient.POST("https://pm.service.example/core/api/RemoveSecret", requestParameter, new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } catch (CryptoError e) {

        }
    }

    /**
     * Deletes a secret in four steps. It runs GetSecret, whose response is ignored but which sets
     * implicitBeginTransaction. It then runs RemoveSecret with no group, ends the transaction, and
     * reloads the list, whose JSON goes to callback.onSuccess. Any failing step reports onFail.
     */
    public void deleteSecretRequest(final SecretIdentifier secretIdentifier, final ValueCallback callback) {
        final String secretId = secretIdentifier.getSecretId();
        getSecret(secretId, new ValueCallback() {
            @Override
            public void onSuccess(String value) {
                // The id comes from the identifier, and a null group id is sent.
                deleteSecret(secretId, null, new ValueCallback() {
                        @Override
                        public void onSuccess(String deleteSecretResponseData) {
                            // An empty id makes endTransaction close the app's last transaction.
                            endTransaction("", new ValueCallback() {
                                @Override
                                public void onSuccess(String endTransactionData) {
                                    getSecretIdentiferData(new ValueCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            callback.onSuccess(response);
                                        }

                                        @Override
                                        public void onFail() {
                                            callback.onFail();
                                        }
                                    });
                                }

                                @Override
                                public void onFail() {
                                    callback.onFail();
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            callback.onFail();
                        }
                    });
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Re-encrypts the in-memory private key under the new password and uploads it, signed with
     * that same key. The key pair itself stays the same, so group keys encrypted for the user
     * remain readable. The saved local copy is encrypted with the device key, not the password, so
     * it stays valid.
     */
    public void changePassword(String newPassword, final ValueCallback callback) {
        try {
            // Needs a completed login, since the unlocked key is exported here.
            String newEncryptedPrivateKey = userPrivateKey.exportEncrypted(newPassword);
            String savedUsername = getSharedPreference("savedUsername");
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("userId", savedUsername);
            requestMap.put("encryptedPrivateKey", newEncryptedPrivateKey);
            requestMap.put("deviceId", getSharedPreference("deviceId"));
            // The signature comes from the unchanged key, which the server can check against the
            // user's existing public key.
            String signature = userPrivateKey.sign(gson.toJson(requestMap));
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("identity", savedUsername);
            parameters.put("request", gson.toJson(requestMap));
            parameters.put("signature", signature);
            HttpClient.POST("https://pm.service.example/core/api/EditEncryptedPrivateKey", gson.toJson(parameters), new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } catch (CryptoError e) {}

    }

    /**
     * Checks the old password before changing it. A wrong one shows "Incorrect current password."
     * and reports onFail, as a failed fetch of the key does.
     */
    public void changePwdRequest(final String oldPwd, final String newPwd, final ValueCallback callback) {
        // Uses the in-memory username, so a login must have set it. This fetch also uses up a
        // pending pair under the plain "loginToken" keys.
        getPrivateKeyWithUserId(username, oldPwd, new ValueCallback() {
            @Override
            public void onSuccess(String getPrivateKeyResponseData) {
                // Only the password-encrypted key is used from this response.
                GetMyPrivateKeyResponse getMyPrivateKeyResponse = gson
                        .fromJson(getPrivateKeyResponseData,
                                GetMyPrivateKeyResponse.class);
                String encryptedPrivateKey = getMyPrivateKeyResponse
                        .getEncryptedPrivateKey();
                try {
                    // only checks that the current password decrypts the stored key
                    keyFactory.loadEncryptedPrivateKey(encryptedPrivateKey,
                            oldPwd);

                    // Reached only when the old password unlocked the server's copy; the in-memory
                    // key is then re-exported under the new one.
                    changePassword(newPwd,
                            new ValueCallback() {
                                @Override
                                public void onSuccess(String changePasswordResponseData) {
                                    callback.onSuccess(changePasswordResponseData);
                                }

                                @Override
                                public void onFail() {
                                    callback.onFail();
                                }
                            });
                } catch (CryptoError error) {
                    error.printStackTrace();
                    mApp.setErrorMessage("Incorrect current password.");
                    callback.onFail();
                }
            }
            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Looks up public keys for users and for groups in one signed request. The response maps user
     * ids and group ids to key strings. addMissingUsers is set only when user ids are given: true
     * for ["u1"], false for the empty list used in group-only lookups. userIds must not be null,
     * since its size is read.
     */
    public void getPublicKeyForIdentity(List<String> userIds, List<String> groupIds, final ValueCallback callback) {
        String savedUsername = getSharedPreference("savedUsername");
        GetPublicKeyRequest publicKeyRequest = new GetPublicKeyRequest();
        publicKeyRequest.setUserIds(userIds);
        publicKeyRequest.setGroupIds(groupIds);
        // The group-only lookups pass an empty user list, which leaves this false.
        publicKeyRequest.setAddMissingUsers(userIds.size() > 0);
        publicKeyRequest.setDeviceId(getSharedPreference("deviceId"));

        try {
            // The request is serialized once for signing and again for the body.
            String signature = userPrivateKey.sign(gson.toJson(publicKeyRequest));
            Map<String, String> requestDic = new HashMap<String, String>();
            requestDic.put("identity", savedUsername);
            requestDic.put("request", gson.toJson(publicKeyRequest));
            requestDic.put("transactionId", mApp.getLastTransactionId());
            requestDic.put("operationName", "shareSiteAndOptionallySetOrg");
            requestDic.put("signature", signature);
            String params = gson.toJson(requestDic);
            HttpClient.POST("https://pm.service.example/core/api/GetPublicKeyForIdentity", params, new ValueCallback() {
                @Override
                public void onSuccess(String value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });

        } catch (CryptoError e) {}

    }

    /**
     * Shares a secret with the given users through a new hidden group. It reads the current hidden
     * groups from GetSecret, creates the group, adds the users' keys to it, and attaches the
     * secret content encrypted for the group. It then removes the first old hidden group if there
     * is one, ends the transaction, and returns a fresh GetSecret response. Unlike
     * editSecretRequest, the content is not re-encrypted for the secret's existing groups.
     */
    public void editSecretUser(final List<String> users, final SecretIdentifier shareSecret, final ValueCallback callback) {
        String editSecretId = shareSecret.getSecretId();
        // The secret must already be in the local map, which getSecretIdentiferData fills.
        final Secret secretData = mSecretManager.getSecretMap().get(editSecretId);
        // For secret id "42" the group is named "hidden group 42".
        final String groupName = "hidden group " + secretData.getSecretId();
        // This read also sets implicitBeginTransaction for the writes that follow.
        getSecret(shareSecret.getSecretId(), new ValueCallback() {
            @Override
            public void onSuccess(String getSecretResponseData) {
                // A listed secret has no hidden groups: take the current one from GetSecret, so the
                // old share group is removed below.
                secretData.setHiddenGroups(gson.fromJson(getSecretResponseData, GetSecretResponse.class).getSecret().getHiddenGroups());
                // Creates the share group; only the current user holds its key at first.
                addGroup(groupName, new ValueCallback() {
                    @Override
                    public void onSuccess(String addGroupResponseData) {
                        AddGroupResponse addGroupResponse = gson.fromJson(addGroupResponseData, AddGroupResponse.class);
                        final String groupId = String.valueOf(addGroupResponse.getGroupId());
                        final List<String> emptyList = Collections.emptyList();
                        // users must not be null. A non-empty list sets addMissingUsers.
                        getPublicKeyForIdentity(users, emptyList, new ValueCallback() {
                            @Override
                            public void onSuccess(String getPublicKeyResponseData) {
                                GetPublicKeyResponse identityKeyData = gson.fromJson(getPublicKeyResponseData, GetPublicKeyResponse.class);
                                // Reads the new group back for its ACL list.
                                getGroup(groupId, new ValueCallback() {
                                    @Override
                                    public void onSuccess(String getGroupResponseData) {
                                        GetGroupResponse groupData = gson.fromJson(getGroupResponseData, GetGroupResponse.class);
                                        // Adds an ACL with the group key for each listed user
                                        // other than the current one.
                                        editGroup(groupData, identityKeyData, new ValueCallback() {
                                            @Override
                                            public void onSuccess(String editGroupResponseData) {
                                                // Fetches the new group's public key to encrypt the
                                                // secret's content for it.
                                                getPublicKeyForIdentity(emptyList, Arrays.asList(groupId), new ValueCallback() {
                                                    @Override
                                                    public void onSuccess(String getPublicKeyResponseData) {
                                                        GetPublicKeyResponse getPublicKeyResponse = gson.fromJson(getPublicKeyResponseData, GetPublicKeyResponse.class);
                                                        Map<String, String> groupIdToPublicKeyDict = getPublicKeyResponse.getGroupIdToPublicKey();
                                                        String groupIdToPublicKeyString = groupIdToPublicKeyDict.get(groupId);

                                                        // The same secret id is attached to the new group,
                                                        // using the caller's client and critical data.
                                                        addSecret(secretData.getSecretId(), groupId,
                                                                shareSecret.getClientDataStruct(),
                                                                shareSecret.getCriticalDataStruct(),
                                                                groupIdToPublicKeyString,
                                                                new ValueCallback() {
                                                                    @Override
                                                                    public void onSuccess(String addSecretResponseData) {
                                                                        // The list set from GetSecret at the start; only its
                                                                        // first entry is removed.
                                                                        if (secretData.getHiddenGroups().size() > 0) {
                                                                            // Removes the secret from the old share group before
                                                                            // the transaction ends.
                                                                            deleteSecret(secretData.getSecretId(), secretData.getHiddenGroups().get(0),
                                                                                    new ValueCallback() {
                                                                                        @Override
                                                                                        public void onSuccess(String deleteSecretResponseData) {
                                                                                            endTransaction("", new ValueCallback() {
                                                                                                @Override
                                                                                                public void onSuccess(String endTransactionData) {
                                                                                                    getSecret(secretData.getSecretId(), new ValueCallback() {
                                                                                                        @Override
                                                                                                        public void onSuccess(String getSecretResponseData) {
                                                                                                            callback.onSuccess(getSecretResponseData);
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onFail() {
                                                                                                            callback.onFail();
                                                                                                        }
                                                                                                    });
                                                                                                }

                                                                                                @Override
                                                                                                public void onFail() {
                                                                                                    callback.onFail();
                                                                                                }
                                                                                            });

                                                                                        }

                                                                                        @Override
                                                                                        public void onFail() {
                                                                                            callback.onFail();
                                                                                        }
                                                                                    }
                                                                            );
                                                                        } else {
                                                                            // With no old hidden group, the chain ends the
                                                                            // transaction directly.
                                                                            endTransaction("", new ValueCallback() {
                                                                                @Override
                                                                                public void onSuccess(String endTransactionData) {
                                                                                    getSecret(secretData.getSecretId(), new ValueCallback() {
                                                                                        @Override
                                                                                        public void onSuccess(String getSecretResponseData) {
                                                                                            callback.onSuccess(getSecretResponseData);
                                                                                        }

                                                                                        @Override
                                                                                        public void onFail() {
                                                                                            callback.onFail();
                                                                                        }
                                                                                    });
                                                                                }

                                                                                @Override
                                                                                public void onFail() {
                                                                                    callback.onFail();
                                                                                }
                                                                            });
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFail() {
                                                                        callback.onFail();
                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void onFail() {
                                                        callback.onFail();
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onFail() {
                                                callback.onFail();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail() {
                                        callback.onFail();
                                    }
                                });

                            }

                            @Override
                            public void onFail() {
                                callback.onFail();
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        callback.onFail();
                    }
                });
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Closes a server transaction, and clears the app's last transaction id once the server
     * accepts it. Every caller in this class passes "", which sends the app's last transaction id
     * as it is. The request is signed, so it needs a completed login.
     */
    public void endTransaction(String transactionId, final ValueCallback callback) {
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(transactionId) || mApp.getLastTransactionId() != null) {
            try {
                Map<String, String> requestDic = new HashMap<String, String>();
                requestDic.put("deviceId", getSharedPreference("deviceId"));

                String signature = userPrivateKey.sign(gson.toJson(requestDic));

                Map<String, String> params = new HashMap<String, String>();
                params.put("identity", username);
                params.put("request", gson.toJson(requestDic));
                // For "" or null the app's last transaction id is sent; otherwise the field is
                // null.
                params.put("transactionId", TextUtils.isEmpty(transactionId) ?
                                            mApp.getLastTransactionId() : null);
                params.put("signature", signature);

                HttpClient.POST("https://pm.service.example/core/api/EndTransaction", gson.toJson(params), new ValueCallback() {
                    @Override
                    public void onSuccess(String value) {
                        // Later writes send no transaction id until one is set again.
                        AppController.getInstance().setLastTransactionId(null);
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onFail() {
                        callback.onFail();
                    }
                });
            } catch (CryptoError e) {
            }
        }
    }
}
