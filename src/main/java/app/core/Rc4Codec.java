/*
 * Encrypts strings with the RC4 stream cipher over char values and returns lowercase hex, and
 * decrypts such hex back to text. Each crypt call rebuilds the permutation from the key, so
 * encryption and decryption with the same key use the same keystream. The permutation is an
 * instance field rebuilt on every call, so concurrent calls on one instance share it.
 */
package app.core;

public class Rc4Codec {

    private final String key;
    private int[] state;

    public Rc4Codec(String key) {
        this.key = key;
    }

    public String encrypt(String plainText) {
        return stringToHex(crypt(plainText));
    }

    public String decrypt(String hexText) {
        return crypt(hexToString(hexText));
    }

    private String crypt(String input) {
        // Resetting on every call starts each message at the beginning of the keystream, so
        // decrypt(encrypt(s)) returns s.
        initState();

        int i = 0;
        int j = 0;
        StringBuilder output = new StringBuilder();

        for (int n = 0; n < input.length(); n++) {
            i = (i + 1) % 256;
            j = (j + state[i]) % 256;

            // Swap
            int temp = state[i];
            state[i] = state[j];
            state[j] = temp;

            // The keystream value is the state entry at the sum of the two swapped entries, modulo
            // 256.
            int k = state[(state[i] + state[j]) % 256];
            int cipherChar = input.charAt(n) ^ k;
            output.append(Character.toChars(cipherChar));
        }

        return output.toString();
    }

    private void initState() {
        state = new int[256];
        int[] keyInts = new int[256];
        int keyLen = key.length();

        // Fill state and key integer arrays
        for (int i = 0; i < 256; i++) {
            // The key repeats: for a 5-char key, index 7 uses key.charAt(2).
            keyInts[i] = (int) key.charAt(i % keyLen);
            state[i] = i;
        }

        int y = 0;
        for (int x = 0; x < 256; x++) {
            // Key scheduling: the walk index y adds the current entry and key value mod 256, then
            // swaps, giving a permutation of 0..255 that depends on the key.
            y = (y + state[x] + keyInts[x]) % 256;

            // Swap
            int temp = state[x];
            state[x] = state[y];
            state[y] = temp;
        }
    }

    private static String stringToHex(String raw) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            // Example: 'A' (65) gives "41"; values up to 255 always give exactly two digits.
            String h = String.format("%02x", (int) raw.charAt(i));
            result.append(h);
        }
        return result.toString();
    }

    private static String hexToString(String hex) {
        StringBuilder raw = new StringBuilder();
        try {
            for (int i = 0; i < hex.length(); i += 2) {
                // Reads two hex digits per char; a parse error stops the loop and keeps the chars
                // decoded so far.
                String hexchar = hex.substring(i, i + 2);
                int integer = Integer.parseInt(hexchar, 16);
                raw.append((char) integer);
            }
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
        return raw.toString();
    }

}
