package com.mitanix.dimelosdk.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is responsible to handle the local data cache.
 */
public class DataCacheManager {
    private SharedPreferences preferences;

    private final Context context;

    public DataCacheManager(Context context) {
        this.context = context;
        // Must run before keepOnlyDraftText, which does nothing while preferences is still null.
        initPreferences();

        // Everything in the preference file is wiped on construction except the single unscoped
        // draft; per-thread drafts (key plus thread uuid) and all other keys are dropped.
        keepOnlyDraftText();
    }

    private void keepOnlyDraftText() {
        if (preferences != null) {
            String savedDraftText = preferences.getString(DataKey.DRAFT_TEXT, null);
            preferences.edit()
                    .clear()
                    .putString(DataKey.DRAFT_TEXT, savedDraftText)
                    .apply();
        }
    }


    /**
     * Update the internal datastructure to use the preference file
     * named after the api key (or the application key otherwise)
     * followed by the server host.
     */
    public void initPreferences() {
        // The file name is the api key (cut to 150 chars) when no api secret is set, else the
        // application key, then the hostname or the domain name plus ".messaging.mitanix.com". With
        // no keys and no host the name is empty, so every such setup shares one file.
        String keyServer = Mitanix.getInstance().getApiKey();
        String prefsName =  "";

        if ((keyServer != null) && (Mitanix.getInstance().getApiSecret() == null)) {
            prefsName += Mitanix.getInstance().getApiKey();
            // Caps only the api-key part at 150 characters; the host suffix is appended after the
            // cut, so the full name can be longer.
            if (prefsName.length() > 150) {
                prefsName = prefsName.substring(0, 150);
            }
        } else if (Mitanix.getInstance().getApplicationKey() != null) {
            prefsName +=  Mitanix.getInstance().getApplicationKey();
        }

        if (Mitanix.getInstance().getHostname() != null){
            prefsName += (Mitanix.getInstance().getHostname());
        } else if (Mitanix.getInstance().getDomainName()!= null ) {
            prefsName += Mitanix.getInstance().getDomainName() + ".messaging.mitanix.com";
        }

        // Calling this again (as resetAll does) switches to another file without clearing the
        // previous one.
        preferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /** Device token **/
    public String getDeviceToken() {
        // Returns "" rather than null when no token has been stored.
        return preferences.getString(DataKey.DEVICE_TOKEN, "");

    }
    public void setMessagePageNumber(int pageNumber) {
    }

    public void setDeviceToken(byte[] deviceToken) {
    }

    public void setToken(String token) {
    }

    public void setPushToken(String pushToken) {
    }

    public void setRegistrationToken(String registrationToken) {
    }

    public void setEnabled(boolean enabled) {
    }

    public String getEmptyText(int index) {
        return "";
    }

    public String getDraftText(String threadUuid) {
        // A null thread uuid maps to the bare key, so it is the only draft that survives a new
        // DataCacheManager.
        String key = threadUuid == null ? DataKey.DRAFT_TEXT
                : DataKey.DRAFT_TEXT + threadUuid;
        return preferences.getString(key, null);
    }

    public void saveDraftText(String text, String threadUuid) {
        SharedPreferences.Editor editor = preferences.edit();
        String key = threadUuid == null ? DataKey.DRAFT_TEXT
                : DataKey.DRAFT_TEXT + threadUuid;
        editor.putString(key, text);
        editor.apply();
    }

    public void removeDraftText(String threadUuid) {
        SharedPreferences.Editor editor = preferences.edit();
        String key = threadUuid == null ? DataKey.DRAFT_TEXT
                : DataKey.DRAFT_TEXT + threadUuid;
        editor.remove(key);
        editor.apply();
    }

    /** Message page number **/
    public int getMessagePageNumber() {
        // Page 1 is returned until a page number is stored under this key.
        final int DEFAULT_MESSAGE_PAGE_NUMBER = 1;

        return preferences.getInt(DataKey.MESSAGE_PAGE_NUMBER_KEY,	DEFAULT_MESSAGE_PAGE_NUMBER);

    }

    /** Welcome message **/
    public String getWelcomeMessage() {
        return preferences.getString(DataKey.WELCOME_MESSAGE_KEY, null);
    }

    public void setWelcomeMessage(String welcomeMessage) {
    }

    public void setContentCard(String contentCard) {
    }

    public void setBugsnagContext(String bugsnagContext) {
    }

    public void setProperties(String properties) {
    }

    public void setLanguage(String language) {
    }

    public void setTimeOffset(String timeOffset) {
    }

    public void setCreateThreadFallbackText(String createThreadFallbackText, int numberCount) {

    }

    /**
     * Key names inside the preference file; renaming one orphans values already saved under the
     * old name.
     */
    private static class DataKey {
        static final String DRAFT_TEXT = "local_draft_text";
        static final String DEVICE_TOKEN = "device_token";
        static final String MESSAGE_PAGE_NUMBER_KEY = "message_page_number";
        static final String WELCOME_MESSAGE_KEY = "welcome_message";
    }


}
