/*
 * Implements KeyFactory on Keyczar RSA key sets and the JCE. generate builds an encrypt set and a
 * sign set as JSON strings, and KeyczarPrivateKey wraps them in a Crypter and a Signer.
 * exportPublicKey rebuilds each set with only its public halves for KeyczarPublicKey. Both key
 * classes encrypt through sessionEncrypt, and decrypt reverses its two-part format. For storage,
 * exportEncrypted seals the private key string with AES-GCM under a PBKDF2 key derived from a
 * password, and loadEncryptedPrivateKey reverses it from its salt, IV and ciphertext pieces.
 */
package com.bravavo.vaultxpm.encryption.core.crypto;

import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.CryptoError;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.KeyFactory;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.PrivateKeyInterface;
import com.bravavo.vaultxpm.encryption.core.crypto.KeyInterfaces.PublicKeyInterface;
import com.bravavo.vaultxpm.encryption.keyczar.KeyczarJsonReader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.keyczar.Crypter;
import org.keyczar.DefaultKeyType;
import org.keyczar.Encrypter;
import org.keyczar.GenericKeyczar;
import org.keyczar.KeyMetadata;
import org.keyczar.KeyVersion;
import org.keyczar.RsaPrivateKey;
import org.keyczar.SessionCrypter;
import org.keyczar.Signer;
import org.keyczar.enums.KeyPurpose;
import org.keyczar.enums.KeyStatus;
import org.keyczar.enums.RsaPadding;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.keyparams.RsaKeyParameters;
import org.keyczar.util.Base64Coder;
import org.keyczar.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys on Keyczar. A key is two RSA key sets, one to encrypt and one to sign, held as one JSON
 * object {"encrypt": "<key set>", "sign": "<key set>"} where each key set is in the format
 * KeyczarJsonReader reads. The public form has the same shape with the public halves.
 * Text is encrypted with a fresh AES session key that is itself RSA-encrypted, so it may be
 * longer than one RSA block: "<session material>:<ciphertext>", both web-safe Base64.
 */
public class KeyczarKeyFactory implements KeyFactory {
    /**
     * Modulus size in bits for both the encrypt and the sign key sets made by generateKeySet.
     */
    private static final int RSA_KEY_SIZE = 2048;
    private static final String ENCRYPT = "encrypt";
    private static final String SIGN = "sign";
    private static final String SEPARATOR = ":";
    private static final String UTF8 = "UTF-8";

    /**
     * Password-sealing parameters: a random 16-byte salt and 12-byte IV per export, a 128-bit AES
     * key and a 128-bit GCM tag. Changing the iteration count, key bits or tag bits makes keys
     * exported earlier unreadable; salt and IV are stored, so their sizes can change.
     */
    private static final int PBKDF2_ITERATIONS = 10000;
    private static final int SALT_SIZE = 16;
    private static final int IV_SIZE = 12;
    private static final int AES_KEY_BITS = 128;
    private static final int GCM_TAG_BITS = 128;

    @Override
    public PrivateKeyInterface generate() throws CryptoError {
        try {
            JsonObject key = new JsonObject();
            // Two separate sets are made because a Keyczar key set has a single purpose; the
            // encryption keys cannot sign.
            key.addProperty(ENCRYPT, generateKeySet(ENCRYPT, KeyPurpose.DECRYPT_AND_ENCRYPT));
            key.addProperty(SIGN, generateKeySet(SIGN, KeyPurpose.SIGN_AND_VERIFY));
            // Passed through the constructor so a new key is parsed and checked the same way as a
            // loaded one.
            return new KeyczarPrivateKey(key.toString());
        } catch (KeyczarException e) {
            throw new CryptoError("Key generation failed", e);
        }
    }

    @Override
    public PrivateKeyInterface loadPrivateKey(String privateKey) throws CryptoError {
        // A malformed string fails in the KeyczarPrivateKey constructor with CryptoError.
        return new KeyczarPrivateKey(privateKey);
    }

    @Override
    public PublicKeyInterface loadPublicKey(String publicKey) throws CryptoError {
        return new KeyczarPublicKey(publicKey);
    }

    @Override
    public PrivateKeyInterface loadEncryptedPrivateKey(String encryptedPrivateKey, String password)
            throws CryptoError {
        if (encryptedPrivateKey == null || password == null) {
            throw new CryptoError("No encrypted key or password");
        }
        // Web-safe Base64 has no colon, so the separator is unambiguous. split drops trailing
        // empty strings, so an empty last piece leaves fewer than three parts and is rejected.
        String[] parts = encryptedPrivateKey.split(SEPARATOR);
        if (parts.length != 3) {
            throw new CryptoError("Malformed encrypted key");
        }
        try {
            byte[] salt = Base64Coder.decodeWebSafe(parts[0]);
            byte[] iv = Base64Coder.decodeWebSafe(parts[1]);
            byte[] ciphertext = Base64Coder.decodeWebSafe(parts[2]);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(password, salt), new GCMParameterSpec(GCM_TAG_BITS, iv));
            // The GCM tag check fails for a wrong password.
            return loadPrivateKey(new String(cipher.doFinal(ciphertext), UTF8));
        } catch (KeyczarException e) {
            // A CryptoError thrown by loadPrivateKey is not caught here and reaches the caller
            // with its own message.
            throw new CryptoError("Malformed encrypted key", e);
        } catch (GeneralSecurityException e) {
            // Covers the GCM tag mismatch from a wrong password or altered data, and any other JCE
            // failure, all reported as a wrong password.
            throw new CryptoError("Wrong password", e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoError("Encoding failed", e);
        }
    }

    private static SecretKeySpec passwordKey(String password, byte[] salt) throws GeneralSecurityException {
        // PBKDF2 with HMAC-SHA1, 10000 iterations and 128 bits gives 16 key bytes. The same
        // password and salt always give the same key, which is why the salt is stored beside the
        // ciphertext.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = factory.generateSecret(
                new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, AES_KEY_BITS)).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * A new key set of one RSA private key (version 1, primary), serialized for KeyczarJsonReader.
     */
    private static String generateKeySet(String name, KeyPurpose purpose) throws KeyczarException {
        // Starts from a key set holding metadata alone, so GenericKeyczar has a set to add the new
        // version to.
        JsonObject empty = new JsonObject();
        empty.addProperty("meta", new KeyMetadata(name, purpose, DefaultKeyType.RSA_PRIV).toString());
        GenericKeyczar keyczar = new GenericKeyczar(new KeyczarJsonReader(empty.toString()));
        // Anonymous parameters fix the key size at 2048 bits and the padding at OAEP instead of
        // Keyczar's defaults.
        keyczar.addVersion(KeyStatus.PRIMARY, new RsaKeyParameters() {
            @Override
            public int getKeySize() {
                return RSA_KEY_SIZE;
            }

            @Override
            public RsaPadding getRsaPadding() {
                return RsaPadding.OAEP;
            }
        });
        // false keeps the private keys, matching the RSA_PRIV metadata made above.
        return serialize(keyczar, keyczar.getMetadata(), false);
    }

    /**
     * The public halves of a private RSA key set, as a key set with the given purpose.
     */
    private static String publicKeySet(String privateKeySet, String name, KeyPurpose purpose)
            throws KeyczarException {
        GenericKeyczar keyczar = new GenericKeyczar(new KeyczarJsonReader(privateKeySet));
        KeyMetadata metadata = new KeyMetadata(name, purpose, DefaultKeyType.RSA_PUB);
        // Version numbers and statuses are copied so the public set's versions line up with the
        // private set's.
        for (KeyVersion version : keyczar.getVersions()) {
            metadata.addVersion(new KeyVersion(version.getVersionNumber(), version.getStatus(), false));
        }
        return serialize(keyczar, metadata, true);
    }

    /**
     * Writes Keyczar's key set layout: a meta entry plus one entry per version number, for example
     * meta and 1 for a set with a single version.
     */
    private static String serialize(GenericKeyczar keyczar, KeyMetadata metadata, boolean publicHalves) {
        JsonObject keySet = new JsonObject();
        keySet.addProperty("meta", metadata.toString());
        for (KeyVersion version : keyczar.getVersions()) {
            Object key = keyczar.getKey(version);
            if (publicHalves) {
                // The cast holds only for RSA private key sets, which is what generateKeySet
                // creates.
                key = ((RsaPrivateKey) key).getPublic();
            }
            keySet.addProperty(String.valueOf(version.getVersionNumber()), key.toString());
        }
        return keySet.toString();
    }

    private static JsonObject parseKey(String key) throws CryptoError {
        try {
            // Input that is not JSON or not an object throws a runtime exception here. So does a
            // missing or non-string encrypt or sign member below, and each is turned into
            // CryptoError.
            JsonObject object = JsonParser.parseString(key).getAsJsonObject();
            // Both key sets must be present.
            object.get(ENCRYPT).getAsString();
            object.get(SIGN).getAsString();
            return object;
        } catch (RuntimeException e) {
            throw new CryptoError("Malformed key", e);
        }
    }

    private static class KeyczarPublicKey implements PublicKeyInterface {
        private final String mKeyString;
        private final Encrypter mEncrypter;

        KeyczarPublicKey(String keyString) throws CryptoError {
            JsonObject key = parseKey(keyString);
            mKeyString = keyString;
            try {
                // Only the encrypt set is loaded; the sign set stays in the string kept by
                // toString.
                mEncrypter = new Encrypter(new KeyczarJsonReader(key.get(ENCRYPT).getAsString()));
            } catch (KeyczarException e) {
                throw new CryptoError("Malformed public key", e);
            }
        }

        @Override
        public String encrypt(String plaintext) throws CryptoError {
            return sessionEncrypt(mEncrypter, plaintext);
        }

        @Override
        public String toString() {
            return mKeyString;
        }
    }

    private static String sessionEncrypt(Encrypter encrypter, String plaintext) throws CryptoError {
        try {
            // Each call makes a new session key, so encrypting the same text twice gives different
            // output.
            SessionCrypter session = new SessionCrypter(encrypter);
            byte[] ciphertext = session.encrypt(plaintext.getBytes(UTF8));
            // The session material carries the RSA-encrypted session key, so both pieces are
            // needed to decrypt.
            return Base64Coder.encodeWebSafe(session.getSessionMaterial()) + SEPARATOR
                    + Base64Coder.encodeWebSafe(ciphertext);
        } catch (KeyczarException e) {
            throw new CryptoError("Encryption failed", e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoError("Encoding failed", e);
        }
    }

    private static class KeyczarPrivateKey implements PrivateKeyInterface {
        private final String mKeyString;
        private final JsonObject mKey;
        private final Crypter mCrypter;
        private final Signer mSigner;

        KeyczarPrivateKey(String keyString) throws CryptoError {
            mKey = parseKey(keyString);
            mKeyString = keyString;
            try {
                mCrypter = new Crypter(new KeyczarJsonReader(mKey.get(ENCRYPT).getAsString()));
                mSigner = new Signer(new KeyczarJsonReader(mKey.get(SIGN).getAsString()));
            } catch (KeyczarException e) {
                throw new CryptoError("Malformed private key", e);
            }
        }

        @Override
        public String encrypt(String plaintext) throws CryptoError {
            return sessionEncrypt(mCrypter, plaintext);
        }

        @Override
        public String decrypt(String ciphertext) throws CryptoError {
            if (ciphertext == null) {
                throw new CryptoError("Nothing to decrypt");
            }
            // Exactly two parts are required; a string with an extra colon did not come from
            // sessionEncrypt.
            String[] parts = ciphertext.split(SEPARATOR);
            if (parts.length != 2) {
                throw new CryptoError("Malformed ciphertext");
            }
            try {
                // Rebuilding the session from its material needs the matching RSA private key;
                // with any other key Keyczar throws here.
                SessionCrypter session = new SessionCrypter(mCrypter, Base64Coder.decodeWebSafe(parts[0]));
                return new String(session.decrypt(Base64Coder.decodeWebSafe(parts[1])), UTF8);
            } catch (KeyczarException e) {
                throw new CryptoError("Decryption failed", e);
            } catch (UnsupportedEncodingException e) {
                throw new CryptoError("Encoding failed", e);
            }
        }

        @Override
        public String sign(String message) throws CryptoError {
            try {
                // Returns Keyczar's signature string made with the sign key set.
                return mSigner.sign(message);
            } catch (KeyczarException e) {
                throw new CryptoError("Signing failed", e);
            }
        }

        @Override
        public PublicKeyInterface exportPublicKey() throws CryptoError {
            try {
                JsonObject key = new JsonObject();
                // The purposes change to the one-way halves: ENCRYPT for the encrypt set and
                // VERIFY for the sign set.
                key.addProperty(ENCRYPT, publicKeySet(mKey.get(ENCRYPT).getAsString(), ENCRYPT, KeyPurpose.ENCRYPT));
                key.addProperty(SIGN, publicKeySet(mKey.get(SIGN).getAsString(), SIGN, KeyPurpose.VERIFY));
                return new KeyczarPublicKey(key.toString());
            } catch (KeyczarException e) {
                throw new CryptoError("Public key export failed", e);
            }
        }

        @Override
        public String exportEncrypted(String password) throws CryptoError {
            try {
                // A fresh salt and IV on every export, so exporting the same key twice gives
                // different strings.
                byte[] salt = Util.rand(SALT_SIZE);
                byte[] iv = Util.rand(IV_SIZE);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, passwordKey(password, salt), new GCMParameterSpec(GCM_TAG_BITS, iv));
                byte[] ciphertext = cipher.doFinal(mKeyString.getBytes(UTF8));
                // Joined as salt, IV and ciphertext, the order loadEncryptedPrivateKey splits on.
                // The JCE appends the 16-byte GCM tag to the end of the ciphertext.
                return Base64Coder.encodeWebSafe(salt) + SEPARATOR + Base64Coder.encodeWebSafe(iv) + SEPARATOR
                        + Base64Coder.encodeWebSafe(ciphertext);
            } catch (GeneralSecurityException e) {
                throw new CryptoError("Key export failed", e);
            } catch (UnsupportedEncodingException e) {
                throw new CryptoError("Encoding failed", e);
            }
        }

        @Override
        public String toString() {
            // The JSON text exactly as it was given to the constructor, not re-serialized.
            return mKeyString;
        }
    }
}
