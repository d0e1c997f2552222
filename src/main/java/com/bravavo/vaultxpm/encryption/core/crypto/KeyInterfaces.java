package com.bravavo.vaultxpm.encryption.core.crypto;

/**
 * The key types VaultApi works with. A private key can do everything its public half can, plus
 * decrypt, sign and export itself; both give their string form with toString().
 */
public class KeyInterfaces {

    /**
     * Any failure of a key operation: a malformed key or ciphertext, a key that does not match, or
     * a wrong password.
     */
    public static class CryptoError extends Exception {
        public CryptoError(String message) {
            super(message);
        }

        public CryptoError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Creates new keys and turns string forms back into keys. Every load throws CryptoError when
     * its string is malformed.
     */
    public interface KeyFactory {
        PrivateKeyInterface generate() throws CryptoError;

        PrivateKeyInterface loadPrivateKey(String privateKey) throws CryptoError;

        PublicKeyInterface loadPublicKey(String publicKey) throws CryptoError;

        /**
         * Reads back what PrivateKeyInterface.exportEncrypted wrote; a wrong password throws
         * CryptoError.
         */
        PrivateKeyInterface loadEncryptedPrivateKey(String encryptedPrivateKey, String password) throws CryptoError;
    }

    public interface PublicKeyInterface {
        /**
         * Encrypts text of any length; only the matching private key can decrypt it.
         */
        String encrypt(String plaintext) throws CryptoError;
    }

    public interface PrivateKeyInterface extends PublicKeyInterface {
        /**
         * Reverses encrypt done with this key or its public half. Ciphertext that is malformed or
         * was made for another key throws CryptoError.
         */
        String decrypt(String ciphertext) throws CryptoError;

        String sign(String message) throws CryptoError;

        /**
         * The public half; its toString can be passed to KeyFactory.loadPublicKey.
         */
        PublicKeyInterface exportPublicKey() throws CryptoError;

        /**
         * The private key's string form, encrypted under a key derived from password.
         */
        String exportEncrypted(String password) throws CryptoError;
    }
}
