/*
 * Helpers for dates in the "yyyy-MM-dd HH:mm:ss" text form, plus hashing helpers that build
 * request signatures. signRequest joins the relative URL, the MD5 hex of the body and the base URL
 * with newlines, and HMAC-SHA1s that string with the secret. It then Base64-encodes the lowercase
 * hex text of the MAC. Parse failures are logged and turned into 0 or an empty string instead of
 * being thrown.
 */
package com.pelnora.selfcare.utils;

import app.core.SecurePrefs;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoDateUtils {
    /**
     * Both strings are turned into bytes with the platform default charset, which is UTF-8 on
     * Android. The 20-byte MAC comes back as 40 lowercase hex characters.
     */
    public static String hmacSha1(String value, String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        String type = "HmacSHA1";
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);
        byte[] bytes = mac.doFinal(value.getBytes());
        return toHex(bytes);
    }

    public static String currentDateTime() {
        Calendar c = Calendar.getInstance();
        // Uses the device's default time zone. Locale.US keeps the month as a three-letter English
        // abbreviation on every device.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
        return df.format(c.getTime());
    }

    public static String currentDateTimeIso() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return df.format(c.getTime());
    }

    public static long daysBetween(Date dt1, Date dt2) {
        // Integer division truncates, so a 47-hour gap gives 1. A day is fixed at 86,400,000 ms,
        // so daylight-saving shifts are ignored. A negative gap, where dt2 is before dt1, is
        // clamped to 0.
        long diff = (dt2.getTime() - dt1.getTime()) / (24 * 60 * 60 * 1000);
        return diff > 0 ? diff : 0;
    }

    /**
     * The text is read in the device's default time zone. If parse yields null, the calendar keeps
     * the current time, so the result is "now". Only a ParseException gives 0.
     */
    public static long parseToMillis(String unixTime) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = dt.parse(unixTime);
            Calendar calendar = Calendar.getInstance();
            if (date != null) {
                calendar.setTimeInMillis(date.getTime());
            }
            return calendar.getTime().getTime();
        } catch (ParseException e) {
            AppLogger.logException(e);
            return 0;
        }
    }

    public static String formatDateMonth(String date) {
        try {
            Locale loc = Locale.US;
            Date initialDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc).parse(date);

            // The time of day is parsed but dropped from the output, which keeps only the month
            // abbreviation, day and year.
            return new SimpleDateFormat("MMM dd, yyyy", loc).format(initialDate);
        } catch (ParseException e) {
            AppLogger.logException(e);
            return "";
        }
    }

    public static String formatTime(String currentTime) {
        try {
            Locale loc = Locale.US;
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc).parse(currentTime);
            // "hh" is the 12-hour hour, so 14:05 prints as "02:05 PM".
            Format formatter = new SimpleDateFormat("hh:mm a", loc);

            // Starts empty so that a null date returns "", the same value as a parse failure.
            String time = "";
            if (date != null) {
                time = formatter.format(date.getTime());
            }
            return time;
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return "";
    }


    /**
     * Resets the stored flowNo to an empty string.
     */
    public static void clearFlowNo(Context context) {
        SecurePrefs.getInstance(context).putString("flowNo", "");
    }

    /**
     * "%02x" prints each byte as two lowercase hex digits and treats a negative byte as unsigned,
     * so (byte) -1 prints as "ff".
     */
    private static String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    /**
     * If UTF-8 encoding fails, the error is only logged and the digest covers no input. Any other
     * failure returns null.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try {
                md.update(message.getBytes("UTF-8"));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            byte[] bm = md.digest();
            StringBuilder hex = new StringBuilder();
            for (byte b : bm) {
                // Negative bytes are shifted into 0..255, and values below 16 get a leading zero,
                // so -1 becomes "ff" and 10 becomes "0a".
                int i = b;
                if (i < 0)
                    i += 256;
                if (i < 16)
                    hex.append("0");
                hex.append(Integer.toHexString(i));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Generate signature for an API request.
     *
     * @param relativeUrl        Relative Url without domain name
     * @param payLoadOrBody      Contains all the values of post parameter and post body
     * @param baseUrl            Base URL
     * @param signatureSecretKey Secret key used for the HMAC
     */
    public static String signRequest(String relativeUrl, String payLoadOrBody,
                                     String baseUrl, String signatureSecretKey) {
        // The signed text is the relative URL, the body's MD5 hex and the base URL, separated by
        // "\n". Changing the order or the separator changes every signature.
        String key = relativeUrl + "\n" + md5Hex(payLoadOrBody) + "\n" + baseUrl;
        try {
            // Base64 is applied to the bytes of the 40-character hex text, not to the raw 20-byte
            // MAC, so the result is 56 characters long. NO_WRAP keeps it free of line breaks.
            byte[] encodeBytes = hmacSha1(key, signatureSecretKey).getBytes();
            return Base64.encodeToString(encodeBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }
}
