/*
 * Turns incoming push payloads into posted Android notifications. handlePushMessage first offers
 * the extras to the CleverTap path, which converts CleverTap keys into the same JSON fields
 * (title, message, type, imagepath, url, external) and builds the notification. Otherwise a JSON
 * payload that has a transid is built, and its read status is reported to the server.
 * buildNotification creates the channel and builder, and configureBuilder fills in content, tap
 * intent and badge. It then posts at once, or downloads the big picture on a background thread and
 * posts from the main thread. Notification ids come from the clock and are kept increasing under a
 * static lock.
 */
package app.core;

import androidx.core.content.ContextCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ApiCallbacks.ResponseListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelnora.selfcare.Deeplinking;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import app.network.ApiRequest;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PushNotificationBuilder {

    private final Context context;
    /**
     * Set by buildNotification before configureBuilder and loadBigPicture use it, so posting
     * relies on that call order.
     */
    private NotificationManagerCompat notificationManagerCompat;

    public PushNotificationBuilder(Context context) {
        this.context = context;
    }

    private boolean showCleverTapNotification(Bundle extras) {
        try {
            // Returns false for bundles not from CleverTap, so handlePushMessage falls through to
            // the JSON payload; a thrown exception also returns false.
            if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                JSONObject data = new JSONObject();

                // A CleverTap push whose "nm" message is missing or blank counts as handled
                // without showing anything.
                if (extras.containsKey("nm")) {
                    if (TextUtils.isEmpty(extras.getString("nm", "").trim()))
                        return true;
                } else {
                    return true;
                }
                data.put("transid", extras.getString("wzrk_id", "00000000"));
                data.put("type", "text");

                if (extras.containsKey("wzrk_bp")) {
                    data.put("type", "image");
                    // Because containsKey was checked, the default applies only when the key maps
                    // to null.
                    data.put("imagepath", extras.getString("wzrk_bp", "00000000"));
                }

                data.put("title", extras.getString("nt", context.getString(R.string.app_name)));
                data.put("message", extras.getString("nm", ""));
                data.put("url", extras.getString("wzrk_dl", ""));

                // The "wzrk_dl" deep link wins; the plain "url" extra is used only when that link
                // is empty or missing.
                if (TextUtils.isEmpty(extras.getString("wzrk_dl", "")))
                    data.put("url", extras.getString("url", ""));

                data.put("external", extras.getString("external", "false"));

                if (extras.containsKey("blankpage")) {
                    data.put("blankpage", new JSONObject(extras.getString("blankpage", "{}}")));
                }

                // The original extras go into the tap intent, so the opened screen also receives
                // the CleverTap fields.
                buildNotification(data, extras);
                try {
                    // Reporting the viewed event is best effort: failures are logged and the push
                    // still counts as handled.
                    if (CleverTapAPI.getDefaultInstance(context) != null)
                        CleverTapAPI.getDefaultInstance(context).pushNotificationViewedEvent(extras);
                } catch (Exception e) {
                    com.pelnora.selfcare.utils.AppLogger.logException(e);
                }
                return true;
            }
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
        return false;
    }

    private NotificationChannel createChannel() {
        // Uses the fixed id "Notification", so every call targets the same channel.
        NotificationChannel channel = new NotificationChannel("Notification",
                "First Notification", NotificationManager.IMPORTANCE_HIGH);
        channel.setName("Notification Channel");
        try {
            CleverTapAPI cleverTapAPI = PelnoraApp.getInstance().getCleverTapApi();

            if (cleverTapAPI != null && cleverTapAPI.getInboxMessageUnreadCount() > 0)
                channel.setShowBadge(true);
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.enableVibration(true);
        // The pattern alternates wait and vibrate durations in milliseconds, starting with a 100
        // ms wait.
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        return channel;
    }

    private PendingIntent createPendingIntent(JSONObject notification, Bundle extras) {
        Intent intent = new Intent(context, Deeplinking.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing Deeplinking activity instead of stacking
        // another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (extras != null) {
            intent.putExtras(extras);
            // Marks taps that come from CleverTap; JSON-only pushes pass null extras and carry
            // only "data".
            intent.putExtra("isclevertab", true);
        }

        intent.putExtra("data", notification.toString());

        // A new request code for each notification keeps every pending intent distinct, so one tap
        // target does not overwrite another's extras. Below Android 11 the flag updates extras;
        // from Android 11 on, the intent is immutable.
        return PendingIntent.getActivity(context, newNotificationId(), intent,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_IMMUTABLE);
    }

    private void configureBuilder(NotificationCompat.Builder builder, JSONObject notification, Bundle extras) {
        try {
            builder.setSmallIcon(R.drawable.icon);
            builder.setShowWhen(true);
            builder.setContentText(notification.optString("message"));
            builder.setContentTitle(notification.optString("title"));
            builder.setAutoCancel(true);
            // 1 is NotificationCompat.BADGE_ICON_SMALL.
            builder.setBadgeIconType(1);
            builder.setWhen(System.currentTimeMillis());
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setUsesChronometer(false);
            builder.setContentIntent(createPendingIntent(notification, extras));

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(notification.optString("message"));
            builder.setStyle(style);
            applyBadge(builder, notification);

            // Only type "image" sets a path, which sends posting through the image download
            // instead of the immediate notify below.
            String imagePath = null;
            if (notification.optString("type").equalsIgnoreCase("image"))
                imagePath = notification.optString("imagepath");

            if (imagePath != null) {
                loadBigPicture(imagePath, notification.optString("message"), builder);
            } else if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManagerCompat.notify(newNotificationId(), builder.build());
            }

        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
    }

    private void loadBigPicture(String imageUrl, String message, NotificationCompat.Builder builder) {
        try {
            // The network read runs off the main thread; the builder is finished and posted on the
            // main looper.
            new Thread(() -> {
                try {
                    Bitmap bitmap;
                    try (InputStream in = (InputStream) FirebasePerfUrlConnection.getContent(new URL(imageUrl))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    // If the download throws or the stream decodes to null, no notification is
                    // posted for this push.
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.bigPicture(bitmap);
                            bigPictureStyle.setSummaryText(message);
                            builder.setStyle(bigPictureStyle);
                            Notification notification = builder.build();
                                // The assignment leaves auto-cancel as the only flag on the built
                                // notification.
                                notification.flags = Notification.FLAG_AUTO_CANCEL;
                                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                    notificationManagerCompat.notify(newNotificationId(), notification);
                                }
                            } catch (Exception e) {
                                com.pelnora.selfcare.utils.AppLogger.logException(e);
                            }
                        });
                    }
                } catch (Exception e) {
                    com.pelnora.selfcare.utils.AppLogger.logException(e);
                }
            }).start();
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
    }

    /**
     * Static so that ids stay unique across every builder in the process.
     */
    private static final Object ID_LOCK = new Object();
    private static int lastNotificationId;

    private int newNotificationId() {
        // Example: day 07 at 14:05:09 gives 7140509; a second call in the same second gets
        // 7140510, the next 7140511. The largest value, 31235959, fits in an int.
        int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.ENGLISH).format(new Date()));
        synchronized (ID_LOCK) {
            if (id <= lastNotificationId)
                id = lastNotificationId + 1;
            lastNotificationId = id;
        }
        return id;
    }

    private void buildNotification(JSONObject notification, Bundle extras) {
        try {
            notificationManagerCompat = NotificationManagerCompat.from(context);
            NotificationCompat.Builder builder;

            // Channels exist from Android 8.0 (API 26); older versions get an empty channel id,
            // which they ignore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = createChannel();
                notificationManagerCompat.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(context, channel.getId());
                builder.setChannelId(channel.getId());
            } else {
                builder = new NotificationCompat.Builder(context, "");
            }

            // 2 is NotificationCompat.PRIORITY_MAX, which versions without channels use for
            // ranking.
            builder.setPriority(2);
            configureBuilder(builder, notification, extras);
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
    }

    private void applyBadge(NotificationCompat.Builder builder, JSONObject jsonObject) {
        // A badge that is not a number throws NumberFormatException, which is logged and leaves
        // the count unset.
        if (jsonObject.has("badge")) {
            try {
                String badgeValue = jsonObject.optString("badge").trim();
                if (!TextUtils.isEmpty(badgeValue)) {
                    builder.setNumber(Integer.parseInt(badgeValue));
                }
            } catch (Exception e) {
                com.pelnora.selfcare.utils.AppLogger.logException(e);
            }
        }
    }

    private void postStatusUpdate(String transId) {
        try {
            // Status "R" is reported for each shown JSON push; this string is both the request
            // body and the signed input.
            String bodyStr = "{\"transid\":\"" + transId + "\", \"status\":\"R\"}";
            String oauth = SecurePrefs.getInstance(context).getString("oauth").trim();
            // With no stored token, the current time in milliseconds serves as the token and the
            // request initiator.
            if (oauth.length() == 0) {
                oauth = "" + System.currentTimeMillis();
            }
            if (TextUtils.isEmpty(oauth)) {
                oauth = "" + System.currentTimeMillis();
            }
            // Signature: SHA-512 of the body salted with the odd characters of the token
            String signatureHash = new SignatureHelper().sha512Hex(bodyStr + "&SALT=" +
                    new SignatureHelper().oddChars(oauth));

            // The signature and hash headers carry the same SHA-512 digest, and the token also
            // fills X-IMI-REQINIT.
            HeaderMap deviceHeaders = new HeaderMap();
            deviceHeaders.putString("X-IMI-TOKENID", oauth);
            deviceHeaders.putString("X-IMI-SIGNATURE", signatureHash);
            deviceHeaders.putString("X-IMI-HASH", signatureHash);
            deviceHeaders.putString("X-IMI-CHANNEL", "ODP-PUSH");
            deviceHeaders.putString("X-IMI-CHILD-LINENO", SecurePrefs.getInstance(context).getString("c_mm"));
            deviceHeaders.putString("X-IMI-REQINIT", oauth);
            deviceHeaders.putString("X-IMI-SERVICEKEY", "YOUR_SERVICE_KEY");

            ApiRequest request = new ApiRequest(context, new ResponseListener() {
                @Override
                public void onApiResponse(int statusCode, Object jsonReturn, boolean isCached, Object object) {
                }

                @Override
                public void onError2(int abortCode, String abortMessage) {
                }
            });

            request.hideProgress();
            request.setExtraHeaders(deviceHeaders);
            // Fire and forget: no progress is shown, and the listener ignores both the response
            // and errors.
            request.sendRequest(1, "updatepushmessagestatus", bodyStr);
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
    }

    public void handlePushMessage(Bundle ctExtras, JSONObject jsonObject) {
        try {
            // CleverTap pushes stop here, including ones skipped for an empty message.
            if (showCleverTapNotification(ctExtras))
                return;

            // A JSON push with no transid shows nothing and reports nothing.
            if (jsonObject.has("transid")) {
                buildNotification(jsonObject, null);
                // Status is posted right after building, possibly before an image download
                // finishes and the notification appears.
                postStatusUpdate(jsonObject.optString("transid"));
            }
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
    }

}
