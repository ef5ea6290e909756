/*
 * Replaces all but the trailing characters with asterisks and keeps the length unchanged.
 */
package app.ui;

/**
 * Hides a secret for logging: only its last eight characters stay readable.
 */
public final class SecretMasker {
    public static final int VISIBLE_LENGTH = 8;

    public static String mask(String secret) {
        // Example: a 10-character secret gives 2 stars and then its last 8 characters; a secret of
        // 8 or fewer characters comes back unchanged.
        int hidden = Math.max(0, secret.length() - VISIBLE_LENGTH);
        StringBuilder sb = new StringBuilder(secret.length());
        for (int i = 0; i < hidden; i++) {
            sb.append('*');
        }
        return sb.append(secret.substring(hidden)).toString();
    }
}
