/*
 * Listens for SMS Retriever broadcasts and takes a numeric code of up to a given length from the
 * message, passing it to an OtpFillListener. register sets the length, replaces any earlier
 * registration of the receiver and starts the retriever client; unregister stops listening. The
 * receiver acts only on the retrieved action with a SUCCESS status.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import ApiCallbacks.OtpFillListener;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.pelnora.selfcare.utils.AppLogger;

public class SmsCodeRetriever {

  private final Context context;
  /**
   * Set by register before the receiver is attached; extractOtp ends a digit run when it reaches
   * this length.
   */
  private int matchLength;
  private final OtpFillListener otpListener;

  public SmsCodeRetriever(Context context, OtpFillListener listener) {
    this.context = context;
    this.otpListener = listener;
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        if (intent != null && SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

          Bundle extras = intent.getExtras();
          if (extras != null) {

            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
              extractOtp(extras);
            }
          }
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
    }

    private void extractOtp(Bundle extras) {
      try {
         String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
         StringBuilder otp = new StringBuilder();
         if (message == null || TextUtils.isEmpty(message)) {
            return;
         }
         // Text after the last space is dropped. A message with no space makes substring throw,
         // which is logged, and no code is sent.
         String msg = message.substring(0, message.lastIndexOf(" "));
         // Collects runs of consecutive digits, and a non-digit resets the run unless it has
         // already reached matchLength. With matchLength 4, "Ref 12 code 4821" gives the run 12,
         // which is reset at the space, then 4821, which reaches 4 and stops the loop.
         for (int i = 0; i < msg.length(); i++) {
            if (Character.isDigit(msg.charAt(i))) {
               otp.append(msg.charAt(i));
               if (otp.length() == matchLength) {
                  break;
               }
            } else {
               if (otp.length() == matchLength) {
                  break;
               }
               otp.setLength(0);
            }
         }

         // Any non-empty run is delivered, including a shorter one left at the end of the text.
         if (otp.length() > 0) {
            otpListener.onOtpReceived(otp.toString());
         }
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }
  };

  private void startSmsClient() {

    SmsRetrieverClient client = SmsRetriever.getClient(context);
    Task<Void> task = client.startSmsRetriever();

    task.addOnSuccessListener(aVoid -> {
    });

    task.addOnFailureListener(e -> {
    });
 }


  /**
   * Unregistering a receiver that is not registered throws. The exception is only logged, which
   * lets register call this every time.
   */
  public void unregister() {
    try {
      context.unregisterReceiver(receiver);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  public void register(int maxLength) {
    try {
      matchLength = maxLength;
      // Removing the old registration first keeps the receiver from being registered twice.
      unregister();

      IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
      // From Android 13 a receiver registered at runtime needs an export flag. SEND_PERMISSION
      // limits which senders can deliver to it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         context.registerReceiver(receiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
      } else {
         context.registerReceiver(receiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
      }

      startSmsClient();

   } catch (Exception e) {
      AppLogger.logException(e);
    }
  }
}
