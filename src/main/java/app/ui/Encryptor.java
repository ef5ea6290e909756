/*
 * setup takes a keystore alias, while encrypt and decrypt take a KeyStore.Entry that is already
 * loaded, so loading the entry is up to the caller.
 */
package app.ui;

import android.content.Context;

import java.security.KeyStore;

/**
 * An encryption algorithm: it sets up its key under a keystore alias, and encrypts and decrypts
 * with it.
 */
public interface Encryptor {

    String getName();

    void setup(EncryptionContext.Mode mode, String keystoreAlias, Context context);

    byte[] encrypt(EncryptionContext.Mode mode, int keyPurpose, KeyStore.Entry key, byte[] input);

    byte[] decrypt(EncryptionContext.Mode mode, int keyPurpose, KeyStore.Entry key, byte[] input);
}
