/*
 * Appends one entry per network request to moadebug.log in the app's external files directory,
 * which DebugLogTimer uploads and then deletes. Nothing is written unless
 * AppUtils.isDebugLogMsisdn allows it, and each write runs on its own new thread, so callers never
 * block on file I/O.
 */
package com.pelnora.selfcare.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class RequestLogWriter {
    public static void writeRequestLog(final Context context, String initiatedTime, String reqURL, String reqBody, String ggsnHeaders, String response, String exTitle, String exMsg, long resTime) {
        // Returns at once for a null context or when debug logging is not enabled for this user.
        if (context == null || !AppUtils.isDebugLogMsisdn(context)) {
            return;
        }
        new Thread(() -> {
            try {
                // FileWriter in append mode creates the file if it is missing and adds to its end
                // otherwise.
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(context.getExternalFilesDir(null).getAbsolutePath() + "/" + "moadebug.log", true)));
                // With no initiated time, the current time is used, followed by a newline.
                out.append("Initiated time: ").append(!TextUtils.isEmpty(initiatedTime) ? initiatedTime : formatTimestamp());
                out.append("Req URL:\n");
                out.append(reqURL);
                out.append("\n");
                out.append("Res Time:");
                out.append(resTime + "");
                out.append("\n");
                // A request body of "-1" logs only the URL and response time; otherwise the body,
                // response, GGSN headers and any non-empty exception title and message follow.
                if (!"-1".equalsIgnoreCase(reqBody)) {
                    out.append("Req Body:\n");
                    out.append(reqBody);
                    out.append("\n");
                    out.append("Response:\n");
                    out.append(response);
                    out.append("\n");
                    out.append("GGSN Headers:\n");
                    out.append(ggsnHeaders);
                    if (!TextUtils.isEmpty(exTitle)) {
                        out.append("\n");
                        out.append("Ex Title:\n");
                        out.append(exTitle);
                    }
                    if (!TextUtils.isEmpty(exMsg)) {
                        out.append("\n");
                        out.append("Ex Msg:\n");
                        out.append(exMsg);
                    }
                    out.append("\n");
                }

                // The dashed line closes each entry so that entries can be told apart in the
                // shared file.
                out.append("------------------------------\n");
                out.flush();
                out.close();
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

        }).start();
    }

    private static String formatTimestamp() {
        return new SimpleDateFormat("dd:MMM:yyy hh:mm:ss", Locale.ENGLISH).format(new Date()) + "\n";
    }
}
