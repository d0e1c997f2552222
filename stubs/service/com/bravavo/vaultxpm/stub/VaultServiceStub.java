/*
 * Stand-in for the vault service at https://pm.service.example/core/api/NAME, which cannot be
 * reached here. It serves POST /core/api/NAME on 127.0.0.1 (a port of its choosing) inside the
 * same JVM, keeps users, groups, secrets, device keys and login tokens in memory,
 * and does the work of every endpoint VaultApi calls. Requests are VaultApi's outer JSON
 * (identity, request - itself a JSON string -, signature, transactionId, ...); signatures are
 * not checked. Answers are the JSON the app's model classes read; errors answer 400/403/404/409.
 */
package com.bravavo.vaultxpm.stub;

import com.bravavo.vaultxpm.model.ACL;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.keyczar.AesKey;
import org.keyczar.DefaultKeyType;
import org.keyczar.HmacKey;
import org.keyczar.KeyMetadata;
import org.keyczar.KeyVersion;
import org.keyczar.enums.KeyPurpose;
import org.keyczar.enums.KeyStatus;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.util.Base64Coder;
import org.keyczar.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VaultServiceStub {
    private static final String PREFIX = "/core/api/";

    private final Gson mGson = new Gson();
    private final Map<String, User> mUsers = new HashMap<String, User>();
    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
    private final Map<String, Secret> mSecrets = new LinkedHashMap<String, Secret>();
    /** login token -> "userId\ndeviceId" it was issued for */
    private final Map<String, String> mLoginTokens = new HashMap<String, String>();
    /** "userId\ndeviceId" -> device keyset JSON string */
    private final Map<String, String> mDeviceKeys = new HashMap<String, String>();
    private int mNextId = 1;
    private HttpServer mServer;

    private static class User {
        String publicKey;
        String encryptedPrivateKey;
    }

    private static class Group {
        String groupId;
        String name;
        String publicKey;
        boolean autoDelete;
        List<ACL> acls;
    }

    private static class Secret {
        String secretId;
        String king;
        /** groupId -> {encryptedClientData, encryptedCriticalData} kept for that group */
        Map<String, Map<String, String>> data = new LinkedHashMap<String, Map<String, String>>();
    }

    /** An answer with a non-2xx status. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static VaultServiceStub start() throws IOException {
        final VaultServiceStub stub = new VaultServiceStub();
        stub.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        stub.mServer.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        stub.mServer.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Failure(405, "POST only");
            }
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            JsonObject outer = JsonParser.parseString(readAll(exchange.getRequestBody())).getAsJsonObject();
            String request = str(outer, "request");
            JsonObject req = request == null ? new JsonObject() : JsonParser.parseString(request).getAsJsonObject();
            synchronized (this) {
                answer = mGson.toJson(dispatch(name, str(outer, "identity"), req, outer));
            }
        } catch (Failure e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            // malformed JSON, a field of the wrong type, a non-numeric id ...
            status = 400;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object dispatch(String name, String identity, JsonObject req, JsonObject outer) {
        if ("AddIdentity".equals(name)) return addIdentity(req);
        if ("GetMyPrivateKey".equals(name)) return getMyPrivateKey(identity, req);
        // every other call comes from a known user
        user(identity);
        if ("GetMyDeviceKey".equals(name)) return getMyDeviceKey(identity, req);
        if ("ListMySecretsAndGroupKeys".equals(name)) return listMySecretsAndGroupKeys(identity);
        if ("GetSecret".equals(name)) return getSecret(identity, req, outer);
        if ("AddSecret".equals(name)) return addSecret(identity, req);
        if ("EditSecretContent".equals(name)) return editSecretContent(identity, req);
        if ("RemoveSecret".equals(name)) return removeSecret(identity, req);
        if ("AddGroup".equals(name)) return addGroup(identity, req);
        if ("GetGroup".equals(name)) return getGroup(identity, req);
        if ("EditGroup".equals(name)) return editGroup(identity, req);
        if ("GetPublicKeyForIdentity".equals(name)) return getPublicKeyForIdentity(identity, req);
        if ("EditEncryptedPrivateKey".equals(name)) return editEncryptedPrivateKey(identity, req);
        if ("EndTransaction".equals(name)) return new JsonObject();
        throw new Failure(404, "no such call: " + name);
    }

    // ---- endpoints ----

    private Object addIdentity(JsonObject req) {
        String userId = need(req, "userId");
        if (mUsers.containsKey(userId)) {
            throw new Failure(409, "user id taken: " + userId);
        }
        User user = new User();
        user.publicKey = need(req, "publicKey");
        user.encryptedPrivateKey = need(req, "encryptedPrivateKey");
        List<ACL> acls = new ArrayList<ACL>();
        acls.add(new ACL(need(req, "groupKeyEncryptedForMe"), "ADMIN", user.publicKey, userId));
        newGroup("", need(req, "groupPublicKey"), false, acls);
        mUsers.put(userId, user);
        return new JsonObject();
    }

    private Object getMyPrivateKey(String identity, JsonObject req) {
        String userId = str(req, "userId") != null ? str(req, "userId") : identity;
        User user = user(userId);
        String device = userId + "\n" + str(req, "deviceId");
        String token = str(req, "loginToken");
        Map<String, Object> answer = map("encryptedPrivateKey", user.encryptedPrivateKey);
        if (token != null && device.equals(mLoginTokens.get(token))) {
            answer.put("deviceKeyString", deviceKey(device));
        }
        String fresh = randomId();
        mLoginTokens.put(fresh, device);
        answer.put("unsignedLoginToken", fresh);
        return answer;
    }

    private Object getMyDeviceKey(String identity, JsonObject req) {
        return map("deviceKeyString", deviceKey(identity + "\n" + need(req, "deviceId")));
    }

    private Object listMySecretsAndGroupKeys(String identity) {
        Map<String, Object> groups = new LinkedHashMap<String, Object>();
        Set<String> others = new LinkedHashSet<String>();
        for (Group group : mGroups.values()) {
            ACL mine = aclOf(group, identity);
            if (mine == null) continue;
            groups.put(group.groupId, map("groupId", group.groupId, "name", group.name,
                    "encryptedPrivateKey", mine.getGroupKeyEncryptedForMe()));
            others.addAll(members(group));
        }
        others.remove(identity);
        Map<String, Object> secretToPath = new LinkedHashMap<String, Object>();
        for (Secret secret : mSecrets.values()) {
            String groupId = groupOfCaller(secret, identity);
            if (groupId == null) continue;
            secretToPath.put(secret.secretId, map("secretId", secret.secretId, "groupIdPath", new String[] {groupId},
                    "encryptedClientData", secret.data.get(groupId).get("encryptedClientData"), "users", users(secret)));
        }
        return map("secretToPath", secretToPath, "groups", groups, "autocompleteUsers", others);
    }

    private Object getSecret(String identity, JsonObject req, JsonObject outer) {
        Secret secret = secret(need(req, "secretId"));
        String groupId = reachableGroup(secret, identity);
        Map<String, String> data = secret.data.get(groupId);
        List<String> groups = new ArrayList<String>();
        List<String> hiddenGroups = new ArrayList<String>();
        Map<String, String> publicKeys = new LinkedHashMap<String, String>();
        for (String id : secret.data.keySet()) {
            Group group = mGroups.get(id);
            (group.autoDelete ? hiddenGroups : groups).add(id);
            publicKeys.put(id, group.publicKey);
        }
        Map<String, Object> body = map("secretId", secret.secretId,
                "encryptedClientData", data.get("encryptedClientData"),
                "encryptedCriticalData", bool(req, "includeCriticalData") ? data.get("encryptedCriticalData") : null,
                "groups", groups, "hiddenGroups", hiddenGroups, "users", users(secret), "king", secret.king,
                "groupIdToPublicKeyMap", publicKeys);
        Map<String, Object> answer = map("encryptedGroupKey",
                aclOf(mGroups.get(groupId), identity).getGroupKeyEncryptedForMe(), "secret", body);
        if (bool(outer, "implicitBeginTransaction")) {
            answer.put("transactionId", randomId());
        }
        return answer;
    }

    private Object addSecret(String identity, JsonObject req) {
        Group group = memberGroup(need(req, "ownerGroupId"), identity);
        Secret secret;
        if (str(req, "secretId") == null) {
            secret = new Secret();
            secret.secretId = String.valueOf(mNextId++);
            secret.king = identity;
        } else {
            secret = secret(str(req, "secretId"));
            reachableGroup(secret, identity);
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("encryptedClientData", need(req, "encryptedClientData"));
        data.put("encryptedCriticalData", str(req, "encryptedCriticalData"));
        secret.data.put(group.groupId, data);
        mSecrets.put(secret.secretId, secret);
        return map("secretId", Integer.parseInt(secret.secretId));
    }

    private Object editSecretContent(String identity, JsonObject req) {
        Secret secret = secret(need(req, "secretId"));
        reachableGroup(secret, identity);
        JsonObject edits = req.getAsJsonObject("groupIdToEncryptedData");
        if (edits == null) throw new Failure(400, "missing groupIdToEncryptedData");
        for (String groupId : edits.keySet()) {
            if (!secret.data.containsKey(groupId)) {
                throw new Failure(409, "secret " + secret.secretId + " is not in group " + groupId);
            }
            need(edits.getAsJsonObject(groupId), "encryptedClientData");
        }
        for (String groupId : edits.keySet()) {
            JsonObject edit = edits.getAsJsonObject(groupId);
            Map<String, String> data = secret.data.get(groupId);
            data.put("encryptedClientData", str(edit, "encryptedClientData"));
            if (str(edit, "encryptedCriticalData") != null) {
                data.put("encryptedCriticalData", str(edit, "encryptedCriticalData"));
            }
        }
        return new JsonObject();
    }

    private Object removeSecret(String identity, JsonObject req) {
        Secret secret = secret(need(req, "secretId"));
        reachableGroup(secret, identity);
        String groupId = str(req, "groupId");
        if (groupId == null) {
            secret.data.clear();
        } else if (secret.data.remove(groupId) == null) {
            throw new Failure(404, "secret " + secret.secretId + " is not in group " + groupId);
        }
        if (secret.data.isEmpty()) {
            mSecrets.remove(secret.secretId);
        }
        return new JsonObject();
    }

    private Object addGroup(String identity, JsonObject req) {
        Group group = newGroup(str(req, "name"), need(req, "publicKey"), bool(req, "autoDelete"), acls(req));
        return map("groupId", Integer.parseInt(group.groupId));
    }

    private Object getGroup(String identity, JsonObject req) {
        Group group = memberGroup(need(req, "groupId"), identity);
        return map("groupId", group.groupId, "name", group.name, "publicKey", group.publicKey,
                "autoDelete", group.autoDelete, "acls", group.acls);
    }

    private Object editGroup(String identity, JsonObject req) {
        Group group = memberGroup(need(req, "groupId"), identity);
        group.acls = acls(req);
        return new JsonObject();
    }

    private Object getPublicKeyForIdentity(String identity, JsonObject req) {
        Map<String, String> userKeys = new LinkedHashMap<String, String>();
        for (String userId : strings(req, "userIds")) {
            User user = mUsers.get(userId);
            if (user != null) {
                userKeys.put(userId, user.publicKey);
            }
        }
        Map<String, String> groupKeys = new LinkedHashMap<String, String>();
        for (String groupId : strings(req, "groupIds")) {
            groupKeys.put(groupId, group(groupId).publicKey);
        }
        return map("groupIdToPublicKey", groupKeys, "userIdToPublicKey", userKeys);
    }

    private Object editEncryptedPrivateKey(String identity, JsonObject req) {
        user(identity).encryptedPrivateKey = need(req, "encryptedPrivateKey");
        return new JsonObject();
    }

    // ---- state helpers ----

    private User user(String userId) {
        User user = userId == null ? null : mUsers.get(userId);
        if (user == null) throw new Failure(404, "unknown user: " + userId);
        return user;
    }

    private Group group(String groupId) {
        Group group = groupId == null ? null : mGroups.get(groupId);
        if (group == null) throw new Failure(404, "unknown group: " + groupId);
        return group;
    }

    /** The group, which the caller must be a member of. */
    private Group memberGroup(String groupId, String identity) {
        Group group = group(groupId);
        if (aclOf(group, identity) == null) throw new Failure(403, identity + " is not in group " + groupId);
        return group;
    }

    private Secret secret(String secretId) {
        Secret secret = mSecrets.get(secretId);
        if (secret == null) throw new Failure(404, "unknown secret: " + secretId);
        return secret;
    }

    private Group newGroup(String name, String publicKey, boolean autoDelete, List<ACL> acls) {
        Group group = new Group();
        group.groupId = String.valueOf(mNextId++);
        group.name = name;
        group.publicKey = publicKey;
        group.autoDelete = autoDelete;
        group.acls = acls;
        mGroups.put(group.groupId, group);
        return group;
    }

    private ACL aclOf(Group group, String identity) {
        for (ACL acl : group.acls) {
            if (acl.getMemberIdentity().equals(identity)) return acl;
        }
        return null;
    }

    private List<String> members(Group group) {
        List<String> members = new ArrayList<String>();
        for (ACL acl : group.acls) {
            members.add(acl.getMemberIdentity());
        }
        return members;
    }

    /** First group holding the secret that the caller is a member of, or null. */
    private String groupOfCaller(Secret secret, String identity) {
        for (String groupId : secret.data.keySet()) {
            if (aclOf(mGroups.get(groupId), identity) != null) return groupId;
        }
        return null;
    }

    private String reachableGroup(Secret secret, String identity) {
        String groupId = groupOfCaller(secret, identity);
        if (groupId == null) throw new Failure(403, identity + " cannot reach secret " + secret.secretId);
        return groupId;
    }

    /** The members of every group holding the secret. */
    private Set<String> users(Secret secret) {
        Set<String> users = new LinkedHashSet<String>();
        for (String groupId : secret.data.keySet()) {
            users.addAll(members(mGroups.get(groupId)));
        }
        return users;
    }

    private List<ACL> acls(JsonObject req) {
        JsonElement element = req.get("acls");
        List<ACL> acls = element == null || element.isJsonNull() ? new ArrayList<ACL>()
                : mGson.<List<ACL>>fromJson(element, new TypeToken<List<ACL>>() {}.getType());
        for (ACL acl : acls) {
            if (acl.getMemberIdentity() == null || acl.getGroupKeyEncryptedForMe() == null) {
                throw new Failure(400, "an ACL needs memberIdentity and groupKeyEncryptedForMe");
            }
        }
        return acls;
    }

    /**
     * The AES keyset of one (user, device), made once: {"meta": KeyMetadata JSON, "1": AesKey JSON},
     * the form KeyczarJsonReader reads.
     */
    private String deviceKey(String device) {
        String keyset = mDeviceKeys.get(device);
        if (keyset == null) {
            try {
                KeyMetadata meta = new KeyMetadata("device key", KeyPurpose.DECRYPT_AND_ENCRYPT, DefaultKeyType.AES);
                meta.addVersion(new KeyVersion(1, KeyStatus.PRIMARY, false));
                AesKey key = new AesKey(Util.rand(16), new HmacKey(Util.rand(32)));
                JsonObject json = new JsonObject();
                json.addProperty("meta", meta.toString());
                json.addProperty("1", key.toString());
                keyset = json.toString();
            } catch (KeyczarException e) {
                throw new RuntimeException(e);
            }
            mDeviceKeys.put(device, keyset);
        }
        return keyset;
    }

    // ---- JSON helpers ----

    /** An answer object from name, value pairs; Gson leaves out the null values. */
    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static String randomId() {
        return Base64Coder.encodeWebSafe(Util.rand(18));
    }

    private static String str(JsonObject o, String name) {
        JsonElement element = o.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String need(JsonObject o, String name) {
        String value = str(o, name);
        if (value == null) throw new Failure(400, "missing " + name);
        return value;
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement element = o.get(name);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> values = new ArrayList<String>();
        JsonElement element = o.get(name);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                values.add(item.getAsString());
            }
        }
        return values;
    }

    private static String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
