package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnora.selfcare.utils.AppLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Unlike SecurePrefs, there is no fallback; if setup fails, writes are dropped and reads return
 * "".
 */
public class ApiSecurePrefs {

    private static ApiSecurePrefs instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public ApiSecurePrefs(Context context) {
        try {
            final x2.c_2.b_2 masterKeyScheme = x2.c_2.b_2.AES256_GCM;
            final x2.a_2.c_2 prefKeyScheme = x2.a_2.c_2.AES256_SIV;
            final x2.a_2.d_2 prefValueScheme = x2.a_2.d_2.AES256_GCM;

            final x2.c_2.a_2 builder = new x2.c_2.a_2(context).b(masterKeyScheme);
            final x2.c_2 masterKeyAlias = builder.a();
            prefs = x2.a_2.a(context, "pelnora_enc_api", masterKeyAlias, prefKeyScheme, prefValueScheme);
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
            editor.apply();
        }
    }

    /**
     * Wrapped in try because a commit can throw; failures are only logged.
     */
    public void clearAll(){
        try {
            if (editor != null) {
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
