/*
 * Wraps the app's main preferences file. It opens the encrypted file "pelnora_enc" when the master
 * key and that file can be created, and otherwise the plain private file "pelnora_enc_fallback".
 * Reads return false, 0 or "" for missing keys or while prefs is null, and writes do nothing while
 * editor is null. One lazily created instance is shared through getInstance.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.pelnora.selfcare.utils.AppLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurePrefs {

    private static SecurePrefs instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public SecurePrefs(Context context) {
        try {
            final MasterKey.KeyScheme masterKeyScheme = MasterKey.KeyScheme.AES256_GCM;
            final EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
            final EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;

            final MasterKey.Builder builder = new MasterKey.Builder(context).setKeyScheme(masterKeyScheme);
            final MasterKey masterKeyAlias = builder.build();
            prefs = EncryptedSharedPreferences.create(context, "pelnora_enc", masterKeyAlias, prefKeyScheme, prefValueScheme);
            editor = prefs.edit();
        }
        catch (GeneralSecurityException | IOException ex) {
            AppLogger.logException(ex);
            // Only GeneralSecurityException and IOException reach this fallback, and values stored
            // in it are not encrypted; other exceptions escape the constructor.
            prefs = context.getSharedPreferences("pelnora_enc_fallback", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static SecurePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SecurePrefs(context);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value){
        if (editor != null) {
            editor.putBoolean(key, value);
            // Booleans are committed synchronously, whereas putString and putInt use apply, which
            // returns before the disk write finishes.
            editor.commit();
        }
    }

    public void putLong(String key, long value, boolean force){
        if (editor != null) {
            // Uses a fresh editor from prefs rather than the shared one; force true picks apply
            // (asynchronous) and false picks commit (blocks until written).
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            if (force) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public void putString(String key, String value){
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void putInt(String key, int value){
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public void clearAll(){
        if (editor != null) {
            // Removes every key in the file in one synchronous commit, including the coordinates
            // LocationTracker stores here.
            editor.clear().commit();
        }
    }

    public boolean getBoolean(String key){
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(key, false);
    }

    public String getString(String key){
        if (prefs == null) {
            return "";
        }
        return prefs.getString(key, "");
    }

    /**
     * Behaves exactly like getString.
     */
    public String getStringValue(String key){
        if (prefs == null) {
            return "";
        }
        return prefs.getString(key, "");
    }

    public int getInt(String key){
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Behaves exactly like getInt.
     */
    public int getIntValue(String key){
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Returns the same object the getters read from, whether encrypted or fallback, so callers can
     * read keys of other types or register change listeners.
     */
    public SharedPreferences getPreferences(){
        return prefs;
    }

    public void remove(String key){
        if (editor != null) {
            editor.remove(key);
            // Removal is committed synchronously, unlike putString.
            editor.commit();
        }
    }

}
