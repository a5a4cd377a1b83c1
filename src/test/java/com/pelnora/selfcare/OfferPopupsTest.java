package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.SecurePrefs;
import backend.Account;
import backend.BackendServer;
import backend.PopupApi;
import com.pelnora.selfcare.dialogfragments.ContextualSIMDialog;
import com.pelnora.selfcare.dialogfragments.sevensteps.ConfirmPackDialog;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.packs.NewPackages;

/**
 * Offers and popups the app puts over the home of a logged-in subscriber: a tapped push's offer that
 * carries its own confirmation (the pack confirmation, bought at the backend stand-in), and a contextual
 * popup the stand-in's popup list schedules (its banner's button follows its link).
 */
@RunWith(RobolectricTestRunner.class)
public class OfferPopupsTest {
    private static final String NUMBER = "0941234567";

    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora pelnora;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SecurePrefs.getInstance(app).putString("oauth", server.state().login(NUMBER));
        SecurePrefs.getInstance(app).putString("mm", NUMBER);
        SecurePrefs.getInstance(app).putString("is_pelnora_op", "true");
    }

    @After
    public void tearDown() {
        PopupApi.popups(null);
        BackendServer.stop();
    }

    /** The home as a login leaves it (chkhdr: the home checks the header, then starts its popups). */
    private void startHome() throws Exception {
        Intent afterLogin = new Intent(RuntimeEnvironment.getApplication(), Pelnora.class).putExtra("chkhdr", true);
        controller = Robolectric.buildActivity(Pelnora.class, afterLogin).setup();
        pelnora = controller.get();
        assertTrue("home tab", await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance, 20));
    }

    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private DialogFragment dialog() {
        Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof DialogFragment && dialog.getView() != null ? (DialogFragment) dialog : null;
    }

    private String text(int id) {
        return ((TextView) dialog().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aPushOfferIsConfirmedAndBoughtFromTheMainBalance() throws Exception {
        startHome();
        Account account = server.state().account(NUMBER);
        long balance = account.balance;
        JSONObject offer = new JSONObject().put("offerid", "P1001").put("transid", "T1").put("price", "1000")
                .put("confirmationmsgtype", "1").put("confirmationmsg", "Unlock the game with Data 1.5 GB?");
        // the tapped notification hands its data to Deeplinking, which passes it on to the running app
        Thread.sleep(350);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), Deeplinking.class).putExtra("data", offer.toString());
        Deeplinking deeplinking = Robolectric.buildActivity(Deeplinking.class, push).setup().get();
        controller.newIntent(Shadows.shadowOf(deeplinking).getNextStartedActivity());

        assertTrue("confirmation", await(() -> dialog() instanceof ConfirmPackDialog, 20));
        assertEquals("Unlock the game with Data 1.5 GB?", text(R.id.txtMsg));
        assertTrue(text(R.id.txtPrice), text(R.id.txtPrice).contains("1000"));
        dialog().getView().findViewById(R.id.btnBuyNow).performClick();
        assertTrue("bought", await(() -> account.balance == balance - 1000, 20));
        assertEquals("P1001", account.packs.get(account.packs.size() - 1).optString("packid"));
    }

    @Test
    public void aContextualPopupShowsOverTheHomeAndItsButtonFollowsItsLink() throws Exception {
        // a registration popup (cid 5): the app fetches banner 86 for it and shows its first banner
        PopupApi.popups(new JSONArray().put(new JSONObject().put("id", "9").put("cid", "5").put("show", "Y").put("order", 1)));
        startHome();
        assertTrue("popup", await(() -> dialog() instanceof ContextualSIMDialog, 20));
        assertEquals("Get 1 GB free with your first data pack", text(R.id.TVDescription));
        assertEquals("Buy packs", text(R.id.TVActionOne));
        dialog().getView().findViewById(R.id.TVActionOne).performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NewPackages, 20));
    }
}
