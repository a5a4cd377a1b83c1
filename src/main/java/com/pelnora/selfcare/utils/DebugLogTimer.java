/*
 * Counts down and, on each tick and at the end, uploads the moadebug.log file from the app's
 * external files directory if it is non-empty. RequestLogWriter appends request entries to that
 * file, and an upload that reports state 0 or 2 deletes it, so the next tick only sends what has
 * been written since. One shared instance is kept; startTimer restarts it, and onFinish clears the
 * singleton, so the next getInstance builds a fresh timer with new durations.
 */
package com.pelnora.selfcare.utils;

import ApiCallbacks.DownloadListener;

import app.core.HeaderMap;
import app.core.RequestHeaders;
import app.core.SecurePrefs;
import app.network.DebugLogUploader;

import android.content.Context;
import android.os.CountDownTimer;

import java.io.File;

import org.json.JSONObject;

public class DebugLogTimer extends CountDownTimer {

    /**
     * Cleared in onFinish; until then getInstance ignores new arguments and returns this timer.
     */
    private static DebugLogTimer instance;
    private final long totalMillis;
    private final Context context;
    private String tag = "DebugLogAlarmService CountDownTimer";
    private boolean isRunning;

    public DebugLogTimer(Context context, long totalMillis, long incrementMillis) {
        super(totalMillis, incrementMillis);
        this.context = context;
        this.totalMillis = totalMillis;
    }

    public static DebugLogTimer getInstance(Context context, long totalMillis, long incrementMillis) {
        if (instance == null) {
            instance = new DebugLogTimer(context, totalMillis, incrementMillis);
        }
        return instance;
    }

    private void uploadLogIfNonEmpty() {
        try {
            // Fails with a caught exception when external storage is unavailable, because
            // getExternalFilesDir then returns null.
            File debugLogFile = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/" + "moadebug.log");
            boolean isExists = debugLogFile.exists();
            long fileSize = debugLogFile.length();
            AppLogger.logInfo("DebugLogCountDownTimer", "DebugLogCountDownTimer: DebugLogFileSize: " + fileSize + " : isExists: " + isExists);
            if (fileSize > 0) {
                uploadLogFile(debugLogFile.getPath());
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public boolean isTimerRunning() {
        return isRunning;
    }

    public void startTimer() {
        // Cancels a running countdown first, so starting again always begins a full period.
        if (isTimerRunning()) {
            stopTimer();
        }
        isRunning = true;
        this.start();
        AppLogger.logInfo(tag, tag + " CountDownTimer onTick: startTimer: ");
    }

    public void uploadLogFile(final String filePath) throws CloneNotSupportedException {
        if (filePath == null)
            return;
        String oauth = SecurePrefs.getInstance(context).getString("oauth");
        // The listener ignores every state except 0 and 2; for those it deletes the uploaded file
        // and logs whether the delete succeeded.
        DebugLogUploader filehopper = new DebugLogUploader(context, new DownloadListener() {

            @Override
            public void onUploadEvent(Context callbackContext, int state, int progressValue, int totalValue,
                                      Object payload, int requestType, String
                                              message, JSONObject jsonObject) {

                if (state != 0 && state != 2) {
                    return;
                }
                AppLogger.logInfo("DebugLogAlarmService", "DebugLogAlarmService onStateChange: " + state);
                AppLogger.logInfo("DebugLogAlarmService", "DebugLogAlarmService onStateChange deleteFile: " + AppUtils.deleteFile(filePath));
            }
        });
        // The cloned request headers get the stored OAuth token and the language code, and lose
        // Content-Type before the upload starts.
        HeaderMap header = (HeaderMap) RequestHeaders.getInstance().getHeaders(context).clone();
        header.putString("X-IMI-OAUTH", oauth);
        header.putString("LANG", AppUtils.getLanguageCode(context));
        header.remove("Content-Type");
        filehopper.setHeaders(header);
        filehopper.startUpload(1, "uploadtextfile", filePath, oauth);
    }

    public void stopTimer() {
        try {
            this.cancel();
            isRunning = false;
            AppLogger.logInfo(tag, tag + " CountDownTimer onTick: stopTimer: ");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    @Override
    public void onFinish() {
        try {
            AppLogger.logInfo(tag, tag + " CountDownTimer onTick: onFinish: ");
            isRunning = false;
            uploadLogIfNonEmpty();
            // Clearing the singleton lets getInstance create a new timer, since a finished timer
            // is not reused.
            instance = null;
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        AppLogger.logInfo(tag, tag + " CountDownTimer onTick: millisUntilFinished: " + millisUntilFinished);
        // Each tick also uploads, so the log is sent every increment, not just at the end.
        uploadLogIfNonEmpty();
    }
}
