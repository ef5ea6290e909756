/*
 * Only holds the Mode enum that is passed to every Encryptor call.
 */
package app.ui;

/**
 * How data is encrypted.
 */
public class EncryptionContext {

    /**
     * Whether a key is used to encrypt or to decrypt.
     */
    public enum Mode {
        ENCRYPT,
        DECRYPT
    }
}
