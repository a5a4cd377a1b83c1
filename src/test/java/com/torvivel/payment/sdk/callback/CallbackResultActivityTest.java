package com.torvivel.payment.sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallbackResultActivityTest {
  @Test
  public void walletResultIsRelayedToTheTopUpScreensReceiver() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Registered as TopUpWebView.registerPayReceiver registers its payReceiver (same two actions, through
    // LocalBroadcastManager, which its broadcast.LocalBroadcaster stands for); the top-up screens are not built yet.
    List<Intent> received = new ArrayList<>();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.pelnora.selfcare.cbpay.keyreference");
    filter.addAction("com.pelnora.selfcare.kbzpay.keyreference");
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, filter);

    // The wallet app starts the declared, exported activity by its component name.
    ComponentName component = new ComponentName(app, CallbackResultActivity.class);
    ActivityInfo declared = app.getPackageManager().getActivityInfo(component, 0);
    assertTrue(declared.exported);
    Intent result = new Intent().setComponent(component)
        .putExtra("EXTRA_RESULT", 1).putExtra("EXTRA_ORDER_ID", "ORD-20240511-7");
    CallbackResultActivity activity = Robolectric.buildActivity(CallbackResultActivity.class, result).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, received.size());
    assertEquals("com.pelnora.selfcare.kbzpay.keyreference", received.get(0).getAction());
    assertEquals("ORD-20240511-7", received.get(0).getStringExtra("data"));
    assertTrue(activity.isFinishing());
  }
}
