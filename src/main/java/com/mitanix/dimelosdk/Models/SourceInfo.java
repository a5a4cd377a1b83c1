/*
 * Holds the welcome message and seeds it from the cache manager when constructed. Later changes
 * come from JSON or from direct calls. updateFromJson and setWelcomeMessage share one path: a
 * changed value is stored, saved through cacheManager, then handed to every registered observer in
 * the order they were added.
 */
package com.mitanix.dimelosdk.Models;

import com.mitanix.dimelosdk.main.DataCacheManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceInfo {

    private final DataCacheManager cacheManager;
    private final ArrayList<SourceInfoObserver> observers;

    private String welcomeMessage;


    public SourceInfo(DataCacheManager cacheManager) {

        this.cacheManager = cacheManager;
        this.observers = new ArrayList<>();

        clearWelcomeMessage();
        // The cached value replaces the null set just before, so the cache decides the starting
        // message.
        loadWelcomeMessage();
    }

    private void loadWelcomeMessage() {

        welcomeMessage = cacheManager.getWelcomeMessage();
    }

    public String getWelcomeMessage() {

        return welcomeMessage;
    }

    public void clearWelcomeMessage() {
        welcomeMessage = null;
    }

    public void addObserver(SourceInfoObserver o) {
        observers.add(o);
    }

    public void removeObserver(SourceInfoObserver o) {
        observers.remove(o);
    }

    public void updateFromJson(JSONObject jsonObject) throws JSONException {

        // A missing key leaves the message untouched, while an explicit JSON null clears it
        // through setWelcomeMessage.
        if (jsonObject.has(JSONField.WELCOME_MESSAGE)) {
            setWelcomeMessage(
                    jsonObject.isNull(JSONField.WELCOME_MESSAGE)
                            ? null
                            : jsonObject.getString(JSONField.WELCOME_MESSAGE)
            );
        }
    }

    public void setWelcomeMessage(String welcomeMessage) {

        // An equal non-null value returns with no save and no notification. When the current value
        // is null this check never passes, so setting null twice saves and notifies twice.
        if (this.welcomeMessage != null && this.welcomeMessage.equals(welcomeMessage)) {
            return;
        }

        this.welcomeMessage = welcomeMessage;
        cacheManager.saveWelcomeMessage(welcomeMessage);
        postChange();
    }

    private void postChange() {
        for (SourceInfoObserver o: observers) {
            o.onWelcomeMessageChanged(welcomeMessage);
        }
    }

    public interface SourceInfoObserver {
        void onWelcomeMessageChanged(String welcomeMessage);
    }

    private static class JSONField {

        // Input
        public static final String WELCOME_MESSAGE = "welcomeMessage";
    }
}
