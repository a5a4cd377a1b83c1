package com.pelnora.selfcare.switchpacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.SecurePrefs;
import app.databinding.BottomSheetBinding2;
import app.databinding.BottomSheetBindingBase;
import app.databinding.EditFormBinding;
import app.databinding.IconBinding;
import app.databinding.PinEntryBindingBase;
import app.databinding.SheetHeaderBinding;
import backend.Account;
import backend.BackendServer;

import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog;
import com.pelnora.selfcare.dialogfragments.mpt.ConfirmMPTPackNotRegisteredDialog;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.MyAccountDetails;

/**
 * The switch-pack links (SWITCH_INSTANT, SWITCH_OCOINS): the offer's sheet, the M-Pitesan PIN, and the
 * purchase at the stand-in: a switch pack replaces the subscriber's packs, an O-coins pack costs O-coins.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchPacksTest {
    private static final String NUMBER = "09412345678";

    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora pelnora;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        logIn(NUMBER);
    }

    /** The subscriber's saved session, and the app started on it. */
    private void logIn(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, number);
        // what login and the splash keep: an M-Pitesan profile, the config's number prefixes
        SecurePrefs.getInstance(app).putString("mpt_profile_status", "0");
        SecurePrefs.getInstance(app).putString("fragments", server.state().data("appconfig.json").getString("fragments"));
        account = server.state().account(number);
        account.mpin = "1357";
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        pelnora = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        await(StartApp.AppRunner::noRequestOnItsWay, 30); // answered in this test, not in the next (see SettingsTest.tearDown)
        BackendServer.stop();
    }

    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the clock moves as on a phone (the home shows its balance)
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private Fragment sheet(String tag) throws InterruptedException {
        assertTrue(tag, await(() -> pelnora.getSupportFragmentManager().findFragmentByTag(tag) != null
                && pelnora.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, 20));
        return pelnora.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The home's data allowance reads the amount. */
    private void assertHomeData(String amount) throws InterruptedException {
        assertTrue(amount, await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance && pelnora.getCurrentFragment().getView() != null
                && OnScreen.find(pelnora.getCurrentFragment().getView(), amount) != null, 20));
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), amount));
    }

    private void enterPin() throws InterruptedException {
        PinEntryBindingBase pin = DataBindingUtil.getBinding(sheet(MpitesanOTPPINDialog.class.getName()).getView());
        pin.pinEntry.setText("1357");
    }

    /** The switch-pack list link: the sheet lists banner group 40's packs under its header, and a tapped pack opens its offer, which its close icon closes. */
    @Test
    public void switchListLinkListsThePacksAndATapOpensTheOffer() throws Exception {
        controller.newIntent(StartApp.link("ALL##REDIRECT##SWITCH_INSTANT##40"));
        BottomSheetBinding2 list = DataBindingUtil.getBinding(sheet("SwitchPacksDialog").getView());
        RecyclerView grid = list.itemList;
        assertTrue("the two packs", await(() -> grid.getChildCount() == 2, 10));
        // each pack its own tile: the image its banner names, loaded in place of the placeholder
        String[] images = {"sw2000.png", "oc60.png"};
        Drawable.ConstantState placeholder = ContextCompat.getDrawable(pelnora, R.drawable.test_img).getConstantState();
        for (int i = 0; i < images.length; i++) {
            ImageView tile = OnScreen.assertShown(((IconBinding) DataBindingUtil.getBinding(grid.getChildAt(i))).icon);
            String image = images[i];
            assertTrue(image, await(() -> {
                Object load = tile.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
                return load instanceof Request && ((Request) load).isComplete() && load.toString().contains(image)
                        && tile.getDrawable().getConstantState() != placeholder;
            }, 20));
        }
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        ((IconBinding) DataBindingUtil.getBinding(grid.getChildAt(0))).icon.performClick();

        BottomSheetBindingBase offer = DataBindingUtil.getBinding(sheet("SwitchPackDetailedDialog").getView());
        assertEquals("2,000 Ks", OnScreen.assertShown(offer.amount).getText().toString());
        OnScreen.assertShown(offer.icon).performClick(); // the offer closes with its close icon
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("SwitchPackDetailedDialog") == null, 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: the pack's row shows its amount and expiry whole
    public void switchPackReplacesThePacks() throws Exception {
        long balance = account.balance;
        controller.newIntent(StartApp.link("ALL##SWITCH_INSTANT##ACTIVATE##SW2000"));
        BottomSheetBindingBase offer = DataBindingUtil.getBinding(sheet("SwitchPackDetailedDialog").getView());
        assertEquals("2,000 Ks", offer.amount.getText().toString());
        assertEquals("Switch now", OnScreen.assertShown(offer.title).getText().toString());
        offer.footer.performClick();
        PinEntryBindingBase pin = DataBindingUtil.getBinding(sheet(MpitesanOTPPINDialog.class.getName()).getView());
        for (String typed : new String[] {"", "12"}) { // the keyboard's Done on no PIN or a short one: the app says so, the sheet stays
            String word = typed.isEmpty() ? "Please enter your M-Pitesan PIN" : "Please enter a valid M-Pitesan PIN";
            OnScreen.assertShown(pin.pinEntry).setText(typed);
            pin.pinEntry.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertTrue(word, await(() -> pelnora.findViewById(R.id.snackbarMessage) != null
                    && word.equals(((TextView) pelnora.findViewById(R.id.snackbarMessage)).getText().toString()), 10));
            OnScreen.assertShown((TextView) pelnora.findViewById(R.id.snackbarMessage));
            assertTrue(sheet(MpitesanOTPPINDialog.class.getName()).isAdded());
            assertEquals(balance, account.balance);
        }
        enterPin();

        SheetHeaderBinding done = DataBindingUtil.getBinding(sheet("SwitchPacksSuccessDialog").getView());
        OnScreen.assertShown(done.subtitleText);
        OnScreen.assertShown(done.titleText); // its button
        assertEquals(1, account.packs.size());
        assertEquals("SW2000", account.packs.get(0).getString("packid"));
        assertEquals(balance - 2000, account.balance);
        done.titleText.performClick();
        // my packs list the switched pack under the tab of its allowance
        controller.newIntent(StartApp.link("ALL##REDIRECT##MYACTIVEPACKS"));
        assertTrue("my packs", await(() -> pelnora.getCurrentFragment() instanceof MyAccountDetails && pelnora.getCurrentFragment().getView() != null
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "Unlimited Night 30 days") != null, 20));
        View row = (View) OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "Unlimited Night 30 days")).getParent();
        // its amount and expiry, as the other packs' rows show theirs
        assertEquals("Unlimited, 30 nights", OnScreen.assertWholeText(row.findViewById(R.id.tvAmount)).getText().toString().trim());
        assertEquals("Expires on 30 days", OnScreen.assertWholeText(row.findViewById(R.id.tvExpiry)).getText().toString());
    }

    /** A subscriber without an M-Pitesan profile gets the not-registered popup (Pelnora.showMptRegisterDialog), no offer. */
    @Test
    public void switchLinkWithoutMpitesanShowsTheNotRegisteredPopup() throws Exception {
        // the home's profile request (sent as it opened, the number still registered) answered first: a later answer stored status "0" over this
        assertTrue(await(StartApp.AppRunner::noRequestOnItsWay, 20));
        ShadowLooper.idleMainLooper(); // the answer posted as its thread ended
        SecurePrefs.getInstance(pelnora).putString("mpt_profile_status", "1");
        account.mpin = ""; // nor at the stand-in, whose profile answer (the app's reload) keeps the status
        controller.newIntent(StartApp.link("ALL##SWITCH_INSTANT##ACTIVATE##SW2000"));
        assertTrue(sheet("dialog") instanceof ConfirmMPTPackNotRegisteredDialog);
        OnScreen.assertTextShown(sheet("dialog").getView(), "Your M-Pitesan account is not active");
        OnScreen.assertShown(sheet("dialog").getView().findViewById(R.id.buy_btn)); // Register now
        OnScreen.assertShown(sheet("dialog").getView().findViewById(R.id.img_close));
        assertNull(pelnora.getSupportFragmentManager().findFragmentByTag("SwitchPackDetailedDialog"));
    }

    /**
     * An O-coins pack, bought by a 095 subscriber for his own number: a wrong PIN is refused and costs nothing; the right one buys
     * it, and the popup's OK opens my packs, which list it; back home, his data has grown by the pack's. Then he and a 097 subscriber
     * buy one for each other. An offer whose title has no coin picture opens its sheet too.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: the sheet with its wrong-number line fits as the phone lays it out
    public void ocoinsPurchaseLowersTheCoins() throws Exception {
        logIn("09512345670");
        for (String pin : new String[] {"2468", "1357"}) {
            controller.newIntent(StartApp.link("ALL##SWITCH_OCOINS##ACTIVATE##OC60"));
            EditFormBinding offer = DataBindingUtil.getBinding(sheet("OcoinDetailedDialog").getView());
            ShadowLooper.idleMainLooper();
            for (View shown : new View[] {offer.thirdAction, offer.inputField, offer.subtitleText}) { // the offer's title, number and buy button
                OnScreen.scrolledTo(shown);
            }
            assertEquals("09512345670", offer.inputField.getText().toString()); // his own number
            offer.subtitleText.performClick();
            PinEntryBindingBase entry = DataBindingUtil.getBinding(sheet(MpitesanOTPPINDialog.class.getName()).getView());
            entry.pinEntry.setText(pin);
            if (pin.equals("2468")) {
                assertTrue("refused", await(() -> { // the sheet closes and says why
                    Fragment refusal = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
                    return refusal != null && refusal.getView() != null && OnScreen.find(refusal.getView(), "The M-Pitesan PIN you entered is incorrect") != null;
                }, 20));
                OnScreen.assertTextShown(sheet("dialog").getView(), "The M-Pitesan PIN you entered is incorrect");
                assertEquals(120, account.points);
                OnScreen.assertTextShown(sheet("dialog").getView(), "Got it").performClick();
                assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") == null, 10));
            }
        }

        TextView coins = OnScreen.assertShown((TextView) sheet("dialog").getView().findViewById(R.id.coins_value));
        View ok = OnScreen.assertShown((View) sheet("dialog").getView().findViewById(R.id.yesbutton_add_internet));
        assertEquals("60", coins.getText().toString());
        assertEquals(60, account.points);
        assertEquals("OC60", account.packs.get(account.packs.size() - 1).getString("packid"));
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        ok.performClick(); // the answer's link: my packs, which list the pack bought
        assertTrue("my packs", await(() -> pelnora.getCurrentFragment() instanceof MyAccountDetails && pelnora.getCurrentFragment().getView() != null
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "Data 1 GB for O-coins") != null, 20));
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "Data 1 GB for O-coins")); // under the welcome pack
        pelnora.onBackPressed();
        assertHomeData("2,048 MB"); // the welcome pack's 1,024 MB and the pack's

        // for a friend: another network's number is refused; a number of this network gets the pack, my O-coins pay
        Account friend = server.state().account("09791234599");
        controller.newIntent(StartApp.link("ALL##SWITCH_OCOINS##ACTIVATE##OC60"));
        EditFormBinding forFriend = DataBindingUtil.getBinding(sheet("OcoinDetailedDialog").getView());
        OnScreen.scrolledTo(forFriend.inputField).setText("09851234567");
        OnScreen.scrolledTo(forFriend.subtitleText).performClick();
        OnScreen.assertTextShown(sheet("dialog").getView(), "Unfortunately");
        OnScreen.assertShown((View) sheet("dialog").getView().findViewById(R.id.button_yes)).performClick();
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") == null, 10));
        forFriend.inputField.setText("09791234599");
        forFriend.subtitleText.performClick();
        enterPin();
        OnScreen.assertTextShown(sheet("dialog").getView(), "You have activated Data 1 GB for O-coins for 959791234599");
        assertEquals("0", OnScreen.assertShown((TextView) sheet("dialog").getView().findViewById(R.id.coins_value)).getText().toString());
        assertEquals(0, account.points);
        assertEquals("OC60", friend.packs.get(friend.packs.size() - 1).getString("packid"));
        assertEquals(120, friend.points);

        // the friend, a 097 subscriber, buys one for his own number and one for mine (095), his O-coins pay
        Account me = account;
        int mine = me.packs.size();
        assertTrue(await(StartApp.AppRunner::noRequestOnItsWay, 30)); // my answers in (a balance's keeps its number as the session's)
        logIn("09791234599");
        assertHomeData("2,048 MB"); // his home: the pack I bought him added its data
        for (String number : new String[] {"09791234599", "09512345670"}) {
            controller.newIntent(StartApp.link("ALL##SWITCH_OCOINS##ACTIVATE##OC60"));
            EditFormBinding his = DataBindingUtil.getBinding(sheet("OcoinDetailedDialog").getView());
            assertEquals("09791234599", OnScreen.scrolledTo(his.inputField).getText().toString()); // his own number
            his.inputField.setText(number);
            OnScreen.scrolledTo(his.subtitleText).performClick();
            enterPin();
            OnScreen.assertTextShown(sheet("dialog").getView(), number.startsWith("097") ? "You have activated Data 1 GB for O-coins"
                    : "You have activated Data 1 GB for O-coins for 959512345670");
            OnScreen.assertShown((View) sheet("dialog").getView().findViewById(R.id.yesbutton_add_internet)).performClick();
            assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") == null, 10));
        }
        assertEquals(0, friend.points);
        assertEquals(mine + 1, me.packs.size());
        assertEquals("OC60", me.packs.get(mine).getString("packid"));

        JSONObject offers = server.state().data("switchpacks.json");
        offers.getJSONArray("offers").getJSONObject(1).put("title", "Get 1 GB for 60 O-coins"); // OC60's title without the coin picture's place
        server.state().serve("switchpacks.json", offers);
        Fragment earlier = pelnora.getSupportFragmentManager().findFragmentByTag("OcoinDetailedDialog");
        controller.newIntent(StartApp.link("ALL##SWITCH_OCOINS##ACTIVATE##OC60"));
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("OcoinDetailedDialog") != earlier, 20));
        EditFormBinding plain = DataBindingUtil.getBinding(sheet("OcoinDetailedDialog").getView());
        assertEquals("Get 1 GB for 60 O-coins", OnScreen.scrolledTo(plain.thirdAction).getText().toString());
    }
}
