/*
 * Implements Encryptor as a passthrough named "None". setup does nothing, and encrypt and decrypt
 * hand back the input while ignoring mode, key purpose and key.
 */
package app.ui;

import android.content.Context;

import java.security.KeyStore;

public class NoneEncryptor implements Encryptor {
    @Override
    public String getName() {
        return "None";
    }

    @Override
    public void setup(final EncryptionContext.Mode mode, final String keystoreAlias,
                      Context context) {
        // No setup is necessary for passthrough encryptor.
    }

    @Override
    public byte[] encrypt(EncryptionContext.Mode mode, int keyPurpose, KeyStore.Entry key,
                          byte[] input) {
        // The same array instance is returned, so any later change the caller makes to it also
        // changes the input.
        return input;
    }

    @Override
    public byte[] decrypt(EncryptionContext.Mode mode, int keyPurpose, KeyStore.Entry key,
                          byte[] input) {
        return input;
    }
}
