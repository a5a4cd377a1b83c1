/*
 * Computes a lowercase hex SHA-512 digest and picks the characters at even or odd 1-based
 * positions of a token; PushNotificationBuilder salts its signature with oddChars of the token.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignatureHelper {
    public final String sha512Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] hashBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();

            for (byte b : hashBytes) {
                // Masking with 0xFF turns negative bytes into 0..255, and single digits are
                // zero-padded, giving 128 hex chars for the 64-byte digest.
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) hexString.append('0');
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
            // An empty string signals that the digest could not be computed.
            return "";
        }
    }

   public String evenChars(String token) {
        int len = token.length();
        StringBuilder result = new StringBuilder();
        // Positions count from 1: for "abcdef", evenChars gives "bdf" and oddChars gives "ace".
        for (int i = 1; i <= len; i++) {
            if (i % 2 == 0) result.append(token.charAt(i - 1));
        }
        return result.toString();
    }

    public String oddChars(String token) {
        int len = token.length();
        StringBuilder result = new StringBuilder();
        // For the one-char token "x", oddChars gives "x" and evenChars gives nothing.
        for (int i = 1; i <= len; i++) {
            if (i % 2 == 1) result.append(token.charAt(i - 1));
        }
        return result.toString();
    }

}
