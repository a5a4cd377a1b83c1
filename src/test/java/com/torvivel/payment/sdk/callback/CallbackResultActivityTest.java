package com.torvivel.payment.sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.core.SecurePrefs;
import backend.BackendServer;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.common.CommonScriptInterface;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpWebView;

import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;

import kbzpay.KbzPayLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Top-up through the partner wallet on the top-up web page: the page hands the wallet its order, the wallet
 * app's result comes back through CallbackResultActivity, whose broadcast TopUpWebView's receiver takes to poll
 * the backend stand-in's payment status and tell the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackResultActivityTest {
  private static final String NUMBER = "09791234570";
  private static final String ORDER = "ORD-1001";
  private static Pelnora shown;

  @After
  public void stop() throws Exception {
    BackendServer.stop();
  }

  @Test
  public void walletResultReachesTheTopUpPageThroughTheScreensReceiver() throws Exception {
    BackendServer server = BackendServer.start();
    Application app = RuntimeEnvironment.getApplication();
    SecurePrefs prefs = SecurePrefs.getInstance(app);
    StartApp.session(app, server, NUMBER);
    // The config offers this subscriber the top-up zip (id 7) as the web page, as an earlier login stored it; the
    // screen downloads the zip from the stand-in and shows its page.
    server.state().account(NUMBER).webTopUp = true;
    JSONObject zip = server.state().data("appconfig.json").getJSONArray("zipFileInfos").getJSONObject(0).put("topupnative", "N");
    prefs.putString("offlinedwnslist", new JSONArray().put(zip).toString());
    prefs.putString("topupnative", "N");
    File page = new File(app.getFilesDir(), "assets/topup7/topup/topup.html");

    Pelnora home = Robolectric.buildActivity(Pelnora.class).setup().get();
    shown = home;
    home.launchTopUp("Home page", "", new JSONArray());
    WebView web = await(() -> home.getCurrentFragment() instanceof TopUpWebView && home.getCurrentFragment().getView() != null
        ? home.getCurrentFragment().getView().findViewById(R.id.browser_web_content2) : null);
    assertEquals("file://" + page.getPath(), await(() -> shadowOf(web).getLastLoadedUrl()));
    // the downloaded page's scripts may read neither the app's other files nor other origins' pages
    assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
    com.pelnora.selfcare.OnScreen.assertShown((android.view.View) web.getParent()); // the page's frame under the header (Robolectric sizes no WebView)
    assertFalse("the error panel's buttons stay hidden over a page that loaded", web.getRootView().findViewById(R.id.btnHideError).isShown());
    com.pelnora.selfcare.OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.home_light).performClick(); // the header's Menu
    assertTrue("the side menu", com.pelnora.selfcare.OnScreen.slides(home.getDrawerLayout(), () -> home.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START), 10));

    // The page's wallet button (payWithWallet): unpaid first, then paid once the stand-in holds the order as paid.
    String order = "{\"merch_order_id\":\"" + ORDER + "\",\"prepay_id\":\"PRE-1001\",\"nonce_str\":\"N1001\","
        + "\"kbz_app_id\":\"wallet-app\",\"kbz_merchant_code\":\"M100\",\"onSuccess\":\"paid\",\"onFail\":\"failed\"}";
    for (String expected : new String[] {"failed(\"UNPAID|" + ORDER + "\")", "paid(\"PAID|" + ORDER + "\")"}) {
      ((CommonScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface")).exec("moa", "kbzpay", order);
      await(() -> KbzPayLauncher.lastOrder != null && KbzPayLauncher.lastOrder.contains("prepay_id=PRE-1001") ? "" : null);
      ComponentName wallet = new ComponentName(app, CallbackResultActivity.class);
      assertTrue(app.getPackageManager().getActivityInfo(wallet, 0).exported);
      Intent result = new Intent().setComponent(wallet)
          .putExtra("EXTRA_RESULT", 1).putExtra("EXTRA_ORDER_ID", ORDER);
      assertTrue(Robolectric.buildActivity(CallbackResultActivity.class, result).setup().get().isFinishing());
      assertEquals(expected, await(() -> expected.equals(shadowOf(web).getLastEvaluatedJavascript()) ? expected : null));
      KbzPayLauncher.lastOrder = null;
      server.state().paidOrders.add(ORDER);
    }
  }

  private static <T> T await(Supplier<T> value) throws Exception {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      T found = value.get();
      if (found != null) return found;
      Thread.sleep(20);
    }
    throw new AssertionError("not shown in time; the screen shows " + shown.getCurrentFragment());
  }
}
