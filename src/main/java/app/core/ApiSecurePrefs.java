/*
 * Wraps an encrypted SharedPreferences file named "pelnora_enc_api", using AES-256 SIV for keys
 * and AES-256 GCM for values under an AES-256 GCM master key. If building the key or the file
 * throws, the error is logged and both prefs and editor stay null. From then on reads return ""
 * and writes do nothing. One shared editor serves every write, and getInstance keeps a single
 * lazily built instance, though the public constructor can still create others.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.pelnora.selfcare.utils.AppLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class ApiSecurePrefs {

    private static ApiSecurePrefs instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public ApiSecurePrefs(Context context) {
        try {
            final MasterKey.KeyScheme masterKeyScheme = MasterKey.KeyScheme.AES256_GCM;
            final EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
            final EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;

            final MasterKey.Builder builder = new MasterKey.Builder(context).setKeyScheme(masterKeyScheme);
            final MasterKey masterKeyAlias = builder.build();
            prefs = EncryptedSharedPreferences.create(context, "pelnora_enc_api", masterKeyAlias, prefKeyScheme, prefValueScheme);
            editor = prefs.edit();
        }
        catch (GeneralSecurityException | IOException ex) {
            AppLogger.logException(ex);
        }
    }

    public static ApiSecurePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ApiSecurePrefs(context);
        }
        return instance;
    }

    public void putString(String key, String value){
        if (editor != null) {
            editor.putString(key, value);
            // apply updates memory at once and writes to disk in the background, while remove uses
            // commit, which blocks until the write finishes.
            editor.apply();
        }
    }

    public void clearAll(){
        try {
            if (editor != null) {
                // Empties the whole file in one synchronous commit; any exception is caught and
                // logged rather than thrown.
                editor.clear().commit();
            }
        } catch(Exception ex) { AppLogger.logException(ex); }
    }

    public String getString(String key){
        if (prefs == null) {
            return "";
        }
        return prefs.getString(key, "");
    }

    public void remove(String key){
        try {
            if (editor != null) {
                editor.remove(key);
                editor.commit();
            }
        } catch(Exception ex) { AppLogger.logException(ex); }
    }

}
