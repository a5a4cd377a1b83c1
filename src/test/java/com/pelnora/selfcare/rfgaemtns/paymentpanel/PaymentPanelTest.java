package com.pelnora.selfcare.rfgaemtns.paymentpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.SecurePrefs;
import app.databinding.PinEntryBindingBase;
import backend.Account;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog;
import com.pelnora.selfcare.dialogfragments.PaymentDialogFullScreen;
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog;
import com.pelnora.selfcare.rfgaemtns.BrowserFragment;
import com.pelnora.selfcare.rfgaemtns.MyAccountDetails;
import com.pelnora.selfcare.rfgaemtns.packs.TransactionReceipt;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpNative;

/**
 * A pack the config does not exclude from the payment panel (packs.json's P0701) is bought there: the panel lists
 * the stand-in's options, the chosen one's eligibility check opens the order, and the pack handler buys with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentPanelTest {
    /** Of full length: the M-Pitesan PIN dialog checks the user's number as the app's 10-digit rule has it. */
    private static final String NUMBER = "09791234573";
    private static Pelnora shown;
    private static final String FRIEND = "09422222222";
    private ActivityController<Pelnora> controller;

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private Account account;
    private BackendServer server;

    /** The main screen of a subscriber whose session the app holds. */
    private Pelnora login() throws Exception {
        server = BackendServer.start();
        StartApp.session(RuntimeEnvironment.getApplication(), server, NUMBER);
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        // what the splash keeps from the config: the offers the app buys itself (not in the payment panel)
        prefs.putString("exclOfferIdsNpp", server.state().data("appconfig.json").getString("exclOfferIdsNpp"));
        account = server.state().account(NUMBER);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        shown = controller.get();
        return shown;
    }

    /** Types the friend's number into the gift dialog and sends it; returns the dialog. */
    private static DialogFragment giftTo(Pelnora home, String number) throws Exception {
        DialogFragment dialog = await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof GiftBPartyDialog
                && home.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null
                ? (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog") : null);
        ((TextView) dialog.getView().findViewById(R.id.editText)).setText(number);
        dialog.getView().findViewById(R.id.giftTV).performClick();
        return dialog;
    }

    /** Waits for the panel's options and pays with the one at that position (0: the main balance, 1: M-Pitesan). */
    private static void payWith(Pelnora home, int option) throws Exception {
        RecyclerView options = await(() -> home.getCurrentFragment() instanceof PaymentPanelFragment
                && findText(home.getCurrentFragment().getView(), "Choose how to pay") != null
                ? (RecyclerView) home.getCurrentFragment().getView().findViewById(R.id.paymentOptions) : null);
        assertEquals(2, options.getAdapter().getItemCount());
        options.scrollToPosition(option); // the user scrolls to it
        PaymentOptionsAdapter.PaymentOptionViewHolder chosen = await(() -> (PaymentOptionsAdapter.PaymentOptionViewHolder) options.findViewHolderForAdapterPosition(option));
        OnScreen.assertShown(chosen.getBinding().detailOne);
        if (option == 1) OnScreen.assertShown(chosen.getBinding().labelTwo); // M-Pitesan's balance
        chosen.getBinding().buttonRow.performClick();
    }

    /** The packs page as its link opens it; with a tab's name, that tab tapped. */
    private void packsPage(Pelnora home, String tab) throws Exception {
        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKS"));
        if (tab == null) return;
        View tabView = await(() -> findText(home.getWindow().getDecorView(), tab));
        while (!(tabView instanceof TabLayout.TabView)) tabView = (View) tabView.getParent();
        tabView.performClick();
    }

    /** Buys the packs tab's third pack (P0701, Data 700 MB) through the panel with that option. */
    private void buyDataPack(Pelnora home, int option) throws Exception {
        packsPage(home, null);
        View first = await(() -> findText(home.getWindow().getDecorView(), "Data 1.5 GB"));
        while (!(first.getParent() instanceof RecyclerView)) first = (View) first.getParent();
        ((RecyclerView) first.getParent()).scrollToPosition(2); // the tab's third pack
        View row = await(() -> findText(home.getWindow().getDecorView(), "Data 700 MB"));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.button2).performClick();
        payWith(home, option);
    }

    @Test
    public void packBoughtThroughThePanelIsPaidWithTheChosenOptionsOrder() throws Exception {
        Pelnora home = login();
        long before = account.balance;
        buyDataPack(home, 0);

        await(() -> home.getCurrentFragment() instanceof TransactionReceipt
                && findText(home.getCurrentFragment().getView(), (before - 700) + " Ks") != null);
        assertEquals(before - 700, account.balance);
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        controller.newIntent(StartApp.link("ALL##REDIRECT##Data"));
        await(() -> home.getCurrentFragment() instanceof MyAccountDetails && findText(home.getCurrentFragment().getView(), "Data 700 MB") != null);
    }

    /**
     * The footer's packs tab (the footer the splash saved) and the pack's link over it: the panel's main balance buys
     * it, the panel goes back to the tab and the receipt shows over it.
     */
    @Test
    public void packLinkOverThePacksTabIsBoughtInThePanelAndItsReceiptShows() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("footer", BackendServer.start().state().data("footer.json").toString());
        Pelnora home = login();
        long before = account.balance;
        packsPage(home, null);
        await(() -> findText(home.getWindow().getDecorView(), "Data 1.5 GB"));
        controller.newIntent(StartApp.link("ALL##ACTIVATE##PACKS##P0701"));
        payWith(home, 0);
        await(() -> home.getCurrentFragment() instanceof TransactionReceipt && findText(home.getCurrentFragment().getView(), (before - 700) + " Ks") != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the tab's setup, posted 100 ms after its view came back
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), (before - 700) + " Ks");
        assertEquals(before - 700, account.balance);
    }

    /** M-Pitesan pays the order from the wallet with the PIN; when the option's count-down ends, the order's status check confirms it. */
    @Test
    public void packPaidWithMpitesanIsConfirmedByTheOrdersStatusCheckAfterTheCountDown() throws Exception {
        Pelnora home = login();
        account.mpin = "1357";
        long wallet = account.wallet;
        long balance = account.balance;
        buyDataPack(home, 1);
        await(() -> findText(home.getWindow().getDecorView(), "M-Pitesan balance: " + wallet)); // the row's wallet balance
        DialogFragment pin = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(MpitesanOTPPINDialog.class.getName()));
        PinEntryBindingBase entry = await(() -> pin.getView() == null ? null : DataBindingUtil.getBinding(pin.getView()));
        entry.pinEntry.setText("1357");

        assertEquals("Your M-Pitesan payment is being processed", await(ShadowToast::getTextOfLatestToast));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog")); // no alert about the user's number
        assertEquals(wallet - 700, account.wallet);
        await(() -> "You have bought Data 700 MB with M-Pitesan.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(balance, account.balance);
    }

    /**
     * The build-your-own tab (BYOPNew_bk) prices its default amounts on the stand-in's slabs (1 GB at the combo rate
     * 0.45 + 100 on-net minutes at 4 = 860.8, 5% tax: 904 Ks); the on-net slider moved to 200 minutes (slab n2, 3 each)
     * gives 460.8 + 600 with tax, 1,114 Ks, which the panel's order buys from the main balance. One the balance cannot
     * pay gets the reason, whose Top up opens the top-up page.
     */
    @Test
    public void buildYourOwnPackIsPricedOnTheChosenAmountsAndBoughtThroughThePanel() throws Exception {
        BackendServer.start().state().account(NUMBER).profile.put("usertype", "1"); // the default user type, as his login leaves it
        Pelnora home = login();
        long before = account.balance;
        packsPage(home, "Build your own");
        View onnet = await(() -> findText(home.getWindow().getDecorView(), "904") != null
                ? home.getWindow().getDecorView().findViewById(R.id.onnetSeekBar) : null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the sliders' opening animation
        float end = onnet.getWidth() - onnet.getPaddingRight(); // the last tick, 200 minutes
        onnet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, 1, 0));
        onnet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, end, 1, 0));
        View buy = await(() -> findText(home.getWindow().getDecorView(), "1,114")).getRootView().findViewById(R.id.byopBuyButton);
        assertEquals("Buy", OnScreen.scrolledTo((TextView) buy).getText().toString()); // under the sliders and the price
        buy.performClick();
        payWith(home, 0);

        await(() -> home.getCurrentFragment() instanceof TransactionReceipt
                && findText(home.getCurrentFragment().getView(), (before - 1114) + " Ks") != null);
        assertEquals(before - 1114, account.balance);
        assertEquals(200 + 30, account.voiceMin); // the stand-in's 30 minutes and the 200 bought

        account.balance = 500;
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        packsPage(home, "Build your own");
        await(() -> findText(home.getWindow().getDecorView(), "1,114")).getRootView().findViewById(R.id.byopBuyButton).performClick(); // the amounts kept
        payWith(home, 0);
        View tooLow = await(() -> {
            Fragment reason = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return reason == null || reason.getView() == null || findText(reason.getView(), "Top up") == null ? null : reason.getView();
        });
        OnScreen.assertWholeText(OnScreen.assertTextShown(tooLow, "Your main balance (500 Ks) is not enough to buy Build your own pack (1114 Ks)."));
        OnScreen.assertTextShown(tooLow, "Top up").performClick();
        OnScreen.assertShown(await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null).findViewById(R.id.mno));
        assertEquals(500, account.balance);
    }

    /**
     * With the payment gateway on (the config's PaymentPanelIntegration) and the main balance short, the purchase opens
     * a payment order at the stand-in, whose page shows full screen in the payment dialog; the balance stays.
     */
    @Test
    public void packTheBalanceCannotPayOpensItsPaymentOrderInThePaymentDialog() throws Exception {
        Pelnora home = login();
        SecurePrefs.getInstance(home).putString("PaymentPanelIntegration", "T");
        account.balance = 100;
        buyDataPack(home, 0);

        WebView page = await(() -> {
            Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(PaymentDialogFullScreen.class.getName());
            Fragment browser = dialog == null ? null : dialog.getChildFragmentManager().findFragmentById(R.id.container);
            return browser instanceof BrowserFragment && browser.getView() != null ? (WebView) browser.getView().findViewById(R.id.webview) : null;
        });
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()).startsWith("https://pay.carrier.example/pages/pay.html?order=PAY"));
        assertEquals(100, account.balance);
        // the page fills the dialog (under Robolectric a WebView's frame stays 0x0, its measured size is what its layout gives)
        assertTrue("the page is " + page.getMeasuredWidth() + "x" + page.getMeasuredHeight(), page.getMeasuredWidth() > 0 && page.getMeasuredHeight() > 100);
    }

    /** Opens the packs page and taps the gift of its Data 1.5 GB row. */
    private void giftFromRow(Pelnora home) throws Exception {
        packsPage(home, null);
        View row = await(() -> findText(home.getWindow().getDecorView(), "Data 1.5 GB"));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.button4).performClick();
    }

    /** Confirms the gift once the confirmation names the friend's number. */
    private static void confirmGift(Pelnora home) throws Exception {
        await(() -> {
            Fragment confirm = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return confirm == null || confirm.getView() == null || findText(confirm.getView(), FRIEND) == null ? null
                    : confirm.getView().<View>findViewById(R.id.button_yes);
        }).performClick();
    }

    /**
     * A pack row's gift (Data 1.5 GB, which the app buys itself) asks the friend's number, refusing a wrong one with the
     * app's message; once confirmed, the pack reaches the friend's number and the buyer's balance pays it. A second gift
     * the balance cannot pay gets the reason, whose Top up opens the top-up page.
     */
    @Test
    public void packGiftedFromItsRowReachesTheFriendsNumber() throws Exception {
        Pelnora home = login();
        long before = account.balance;
        giftFromRow(home);
        giftTo(home, "0942");
        ((DialogFragment) await(() -> {
            Fragment alert = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return alert instanceof GiftBPartyDialog || alert == null || alert.getView() == null ? null
                    : findText(alert.getView(), home.getString(R.string.invalid_phn_no)) == null ? null : alert;
        })).dismiss();
        giftTo(home, FRIEND);
        confirmGift(home);

        await(() -> home.getCurrentFragment() instanceof TransactionReceipt
                && findText(home.getCurrentFragment().getView(), "You have gifted Data 1.5 GB to 959422222222") != null);
        assertEquals(before - 1000, account.balance);
        assertEquals("P1001", server.state().account(FRIEND).packs.get(1).optString("packid"));

        account.balance = 500;
        giftFromRow(home);
        giftTo(home, FRIEND);
        confirmGift(home);
        View tooLow = await(() -> {
            Fragment reason = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return reason == null || reason.getView() == null || findText(reason.getView(), "Top up") == null ? null : reason.getView();
        });
        OnScreen.assertWholeText(OnScreen.assertTextShown(tooLow, "Your main balance (500 Ks) is not enough to buy Data 1.5 GB (1000 Ks)."));
        OnScreen.assertTextShown(tooLow, "Top up").performClick();
        View topUp = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        OnScreen.assertShown(topUp.findViewById(R.id.mno)); // the number to top up, then its button
        assertEquals("Top up", OnScreen.assertShown((TextView) topUp.findViewById(R.id.amountHint)).getText().toString());
        assertEquals(500, account.balance);
        assertEquals(2, server.state().account(FRIEND).packs.size());
    }

    /** A gift link (a pack the panel sells, with the friend's number) buys the pack in the panel for that number. */
    @Test
    public void giftLinkBuysThePackInThePanelForTheFriendsNumber() throws Exception {
        Pelnora home = login();
        long before = account.balance;
        controller.newIntent(StartApp.link(new JSONObject().put("url", "ALL##ACTIVATE##PACKS##P0701").put("mobile_deeplink", FRIEND)));
        payWith(home, 0);

        await(() -> home.getCurrentFragment() instanceof TransactionReceipt
                && findText(home.getCurrentFragment().getView(), "You have gifted Data 700 MB to 959422222222") != null);
        assertEquals(before - 700, account.balance);
        assertEquals("P0701", server.state().account(FRIEND).packs.get(1).optString("packid"));
    }

    /** The build-your-own tab's gift asks the friend's number in the panel; the pack's amounts reach that number. */
    @Test
    public void buildYourOwnGiftAsksTheFriendsNumberAndTheAmountsReachIt() throws Exception {
        Pelnora home = login();
        long before = account.balance;
        Account friend = server.state().account(FRIEND);
        long data = friend.dataMb;
        packsPage(home, "Build your own");
        await(() -> findText(home.getWindow().getDecorView(), "904")).getRootView().findViewById(R.id.byopGiftButton).performClick();
        payWith(home, 0);
        giftTo(home, FRIEND);

        await(() -> home.getCurrentFragment() instanceof TransactionReceipt
                && findText(home.getCurrentFragment().getView(), (before - 904) + " Ks") != null);
        assertEquals(before - 904, account.balance);
        assertEquals(data + 1024, friend.dataMb);
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) return found;
            Thread.sleep(100);
        }
       
        throw new AssertionError("not shown in time; the screen shows " + shown.getCurrentFragment() + " and "
                + shown.getSupportFragmentManager().getFragments());
    }
}
