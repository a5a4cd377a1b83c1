// Part of the backend stand-in (see BackendServer): what the operator's servers remember, kept in memory
// for the life of the server: subscribers' accounts, login tokens, pending OTPs and the SMS each number
// last received, and which number the mobile network itself identifies (header login). Lists and
// settings come from the data files in stubs/backend/data.
package backend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendState {

    private static final long OTP_LIFETIME_MS = 5 * 60 * 1000;
    private static final int OTP_ATTEMPTS = 3;

    private final Path data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> served = new java.util.concurrent.ConcurrentHashMap<>();
    private String networkSubscriber = "";
    /** The profile pictures uploaded (ProfileApi), by name, served at /pics/<name>. */
    public final Map<String, byte[]> pictures = new java.util.concurrent.ConcurrentHashMap<>();
    /** Partner-wallet orders paid (PaymentApi); none unless a test adds one. */
    public final java.util.Set<String> paidOrders = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    private static final class Otp {
        final String msisdn;
        String code;
        long expires;
        int attempts;

        Otp(String msisdn) {
            this.msisdn = msisdn;
        }
    }

    BackendState(Path data) {
        this.data = data;
    }

    /** A data file's content as served: what a test gave with serve, else the file's. */
    public JSONObject data(String file) throws Exception {
        String given = served.get(file);
        return new JSONObject(given != null ? given : Files.readString(data.resolve(file)));
    }

    /** Serves content in place of a data file (e.g. another app config) until the server stops. */
    public void serve(String file, JSONObject content) {
        served.put(file, content.toString());
    }

    public JSONArray dataArray(String file) throws Exception {
        return new JSONArray(Files.readString(data.resolve(file)));
    }

    /** A data file's version stamp, as the app's refresh-time settings compare them. */
    public String version(String file) throws Exception {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
                .format(new Date(Files.getLastModifiedTime(data.resolve(file)).toMillis()));
    }

    /** Local form of a number: no "+", "00", country code 95 or leading 0 (09xxxxxxxx -> 9xxxxxxxx; a 095 subscriber's 95xxxxxxxx stays). */
    public static String normalize(String msisdn) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
        if (digits.startsWith("00")) digits = digits.substring(2);
        if (digits.startsWith("95") && digits.length() > 10) digits = digits.substring(2);
        if (digits.startsWith("0")) digits = digits.substring(1);
        return digits;
    }

    /** The subscriber's account, opened from accounts.json's template on first use. */
    public synchronized Account account(String msisdn) throws Exception {
        String number = normalize(msisdn);
        Account account = accounts.get(number);
        if (account == null) {
            account = new Account(number, data("accounts.json").getJSONObject("template"));
            accounts.put(number, account);
        }
        return account;
    }

    /** Whether the number is a subscriber the stand-in knows (its account is open). */
    public synchronized boolean hasAccount(String msisdn) {
        return accounts.containsKey(normalize(msisdn));
    }

    public synchronized String login(String msisdn) throws Exception {
        Account account = account(msisdn);
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), account.msisdn);
        return token.toString();
    }

    public synchronized Account accountForToken(String token) {
        String msisdn = tokens.get(token);
        return msisdn == null ? null : accounts.get(msisdn);
    }

    public synchronized void logout(String token) {
        tokens.remove(token);
    }

    /** Header login: the number the mobile network reports for requests; "" when not on it. */
    public synchronized void attachToMobileNetwork(String msisdn) {
        networkSubscriber = normalize(msisdn);
    }

    synchronized String networkSubscriber() {
        return networkSubscriber;
    }

    /** Issues a login OTP for the number and "sends" it by SMS; returns the transaction id. */
    public synchronized String sendOtp(String msisdn) {
        String transid = Long.toString(System.nanoTime(), 36) + random.nextInt(1000);
        Otp otp = new Otp(normalize(msisdn));
        otps.put(transid, otp);
        renewOtp(otp);
        return transid;
    }

    /** A new code for a pending transaction; false when the transaction is unknown. */
    public synchronized boolean resendOtp(String transid) {
        Otp otp = otps.get(transid);
        if (otp == null) return false;
        renewOtp(otp);
        return true;
    }

    private void renewOtp(Otp otp) {
        otp.code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        otp.expires = System.currentTimeMillis() + OTP_LIFETIME_MS;
        otp.attempts = 0;
        lastSms.put(otp.msisdn, otp.code + " is your one-time password. It expires in 5 minutes.");
    }

    /**
     * Checks a code: "0" when it matches (the transaction is then used up), "1012" for a wrong code,
     * "1009" when the transaction is unknown, for another number, expired or out of attempts.
     */
    public synchronized String checkOtp(String transid, String msisdn, String code) {
        Otp otp = otps.get(transid);
        if (otp == null || !otp.msisdn.equals(normalize(msisdn)) || System.currentTimeMillis() > otp.expires) {
            return "1009";
        }
        if (!otp.code.equals(code)) {
            if (++otp.attempts >= OTP_ATTEMPTS) otps.remove(transid);
            return "1012";
        }
        otps.remove(transid);
        return "0";
    }

    /** Checks the code of the number's latest pending OTP (requests that carry no transaction id), as checkOtp. */
    public synchronized String checkOtpOf(String msisdn, String code) {
        String transid = null;
        for (Map.Entry<String, Otp> entry : otps.entrySet()) {
            Otp otp = entry.getValue();
            if (otp.msisdn.equals(normalize(msisdn)) && (transid == null || otp.expires > otps.get(transid).expires)) {
                transid = entry.getKey();
            }
        }
        return transid == null ? "1009" : checkOtp(transid, msisdn, code);
    }

    /** The text of the last SMS the stand-in sent to the number, as the phone would show it. */
    public synchronized String lastSms(String msisdn) {
        return lastSms.getOrDefault(normalize(msisdn), "");
    }
}
