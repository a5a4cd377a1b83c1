package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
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

import java.time.Duration;
import java.util.function.Supplier;

import app.core.SecurePrefs;
import app.databinding.DashboardLayoutBinding;
import app.databinding.HomeBinding;
import app.databinding.PinEntryBindingBase;
import backend.Account;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Deeplinking;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.Transaction2C2P;
import com.pelnora.selfcare.dialogfragments.BuyPackLoanSuggestionsDialog;
import com.pelnora.selfcare.dialogfragments.MPitesanTopupDialog;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.MyTopupSuccessMessageDialog;
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.merchant.ApproveSendMoney;
import com.pelnora.selfcare.rfgaemtns.merchant.MerchantTransactionStatus;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;
import com.pelnora.selfcare.StartApp;

/**
 * Top-up by voucher on the app's top-up screen (what launchTopUp opens) against the backend stand-in,
 * then the top-up history the screen links to; the voucher link (STOPUP, Pelnora.validateVoucher); a merchant's
 * QR payment request paid with the M-Pitesan PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    private static final String NUMBER = "09791234568";
    private static final String FRIEND = "09791234569";

    private BackendServer server;
    private Pelnora home;
    private ActivityController<Pelnora> controller;

    @Before
    public void logIn() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        SecurePrefs.getInstance(app).putString("footer", server.state().data("footer.json").toString());
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
    }

    /** The link as a browser hands it on: Deeplinking forwards it to the running Pelnora. */
    private void open(String link) throws InterruptedException {
        controller.newIntent(StartApp.link(link));
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    /** Types the voucher, taps the top-up button and returns the message the app shows next. */
    private Fragment submit(View screen, String voucher, Class<?> expected) throws Exception {
        ((EditText) screen.findViewById(R.id.voucher)).setText(voucher);
        screen.findViewById(R.id.amountHint).performClick();
        return await(() -> expected.isInstance(dialog()) && dialog().getView() != null ? dialog() : null);
    }

    private Fragment dialog() {
        return home.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void voucherTopUpAddsItsValueRefusesEmptyAndUsedAndHistoryListsIt() throws Exception {
        long before = server.state().account(NUMBER).balance;
        home.launchTopUp("Home page", "", new JSONArray());
        View screen = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        OnScreen.assertShown(screen.findViewById(R.id.amountHint));

        Fragment refused = submit(screen, "", MessageDialog.class);
        assertEquals("Please enter the voucher code", refused.getArguments().getString("message"));
        ((DialogFragment) refused).dismiss();

        submit(screen, "6543210987654321", MessageDialog.class).getView().findViewById(R.id.button_yes).performClick();
        Fragment success = await(() -> dialog() instanceof MyTopupSuccessMessageDialog && dialog().getView() != null ? dialog() : null);
        assertEquals("Your top-up of 1000 Ks is successful", ((TextView) success.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(before + 1000, server.state().account(NUMBER).balance);
        assertEquals("Shake to claim 500 MB free data", ((TextView) success.getView().findViewById(R.id.actionTxt)).getText().toString());
        OnScreen.assertTextShown(success.getView(), "Your top-up of 1000 Ks is successful");
        OnScreen.assertShown(success.getView().findViewById(R.id.actionTxt));
        OnScreen.assertShown(success.getView().findViewById(R.id.close_button)).performClick(); // the popup closes with its button
        await(() -> success.isAdded() ? null : true);

        submit(screen, "6543210987654321", MessageDialog.class).getView().findViewById(R.id.button_yes).performClick();
        Fragment used = await(() -> dialog() instanceof MessageDialog && "This voucher has already been used".equals(dialog().getArguments().getString("message")) ? dialog() : null);
        assertEquals(before + 1000, server.state().account(NUMBER).balance);
        ((DialogFragment) used).dismiss();

        String number = ((EditText) screen.findViewById(R.id.mno)).getText().toString();
        screen.findViewById(R.id.topuphistory).performClick();
        RecyclerView list = await(() -> home.getCurrentFragment() instanceof TopUpHistory && home.getCurrentFragment().getView() != null
                ? home.getCurrentFragment().getView().findViewById(R.id.recyclerView) : null);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1 ? list : null) != null);
        TextView action = await(() -> list.findViewHolderForAdapterPosition(0) == null ? null : list.findViewHolderForAdapterPosition(0).itemView.findViewById(2131364368));
        assertEquals("Voucher top-up 1000 Ks", OnScreen.assertShown(action).getText().toString());
        OnScreen.assertShown(home.getCurrentFragment().getView().findViewById(R.id.text_title)); // whose history: my number
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Top up"); // the page's title, with no nickname saved

        home.onBackPressed(); // back on the top-up screen: the number as it was, and its button's word
        View back = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        assertEquals(number, OnScreen.assertShown((EditText) back.findViewById(R.id.mno)).getText().toString());
        assertEquals("Top up", OnScreen.assertShown((TextView) back.findViewById(R.id.amountHint)).getText().toString());
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.home_light); // the header's Menu

        // a voucher whose answer names offers: the success dialog lists them, each with its Details, which opens its offer
        SecurePrefs.getInstance(home).putString("exclOfferIdsNpp", server.state().data("appconfig.json").getString("exclOfferIdsNpp")); // as the splash keeps it
        submit(back, "1111222233334444", MessageDialog.class).getView().findViewById(R.id.button_yes).performClick();
        Fragment offers = await(() -> dialog() instanceof MyTopupSuccessMessageDialog && dialog().getView() != null ? dialog() : null);
        for (String text : new String[] {"Data 1.5 GB", "1.5 GB of data for 7 days", "Details", "Voice 60 minutes", "Activate", "Claim now"}) {
            OnScreen.scrolledTo(OnScreen.find(offers.getView(), text));
        }
        openOffer(offers, 0, "You are buying Data 1.5 GB");
        submit(back, "4444333322221111", MessageDialog.class).getView().findViewById(R.id.button_yes).performClick(); // and the other offer of the list
        openOffer(await(() -> dialog() instanceof MyTopupSuccessMessageDialog && dialog().getView() != null ? dialog() : null), 1, "You are buying Voice 60 minutes");
        home.findViewById(R.id.pelnora_toolbar_icon).performClick(); // Menu: the side menu slides in
        assertTrue("the side menu", OnScreen.slides(home.getDrawerLayout(), () -> home.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START), 10));
    }

    /** A finger on the Details of the success dialog's offer at row: the dialog closes and the offer's confirmation shows; closed with its Close. */
    private void openOffer(Fragment success, int row, String confirmation) throws Exception {
        RecyclerView items = success.getView().findViewById(R.id.items);
        OnScreen.tap(OnScreen.scrolledTo(items.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.details_button)));
        await(() -> success.isAdded() ? null : true);
        View opened = await(() -> dialog() instanceof MessageDialog && dialog().getView() != null ? dialog().getView() : null);
        assertEquals(confirmation, OnScreen.assertShown((TextView) opened.findViewById(R.id.msg)).getText().toString());
        OnScreen.assertShown(opened.findViewById(R.id.closePopup)).performClick();
        await(() -> dialog() == null ? true : null);
    }

    /** A voucher for another number typed on the screen tops that number up, not the user's own. */
    @Test
    public void voucherTopUpForAnotherNumberTopsThatNumberUp() throws Exception {
        long own = server.state().account(NUMBER).balance, friend = server.state().account(FRIEND).balance;
        home.launchTopUp("Home page", "", new JSONArray());
        View screen = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        ((EditText) screen.findViewById(R.id.mno)).setText(FRIEND);
        submit(screen, "1234567890123456", MessageDialog.class).getView().findViewById(R.id.button_yes).performClick();
        String done = "Your top-up of 3000 Ks for " + FRIEND + " is successful";
        await(() -> dialog() instanceof MessageDialog && done.equals(dialog().getArguments().getString("message")) ? dialog() : null);
        assertEquals(friend + 3000, server.state().account(FRIEND).balance);
        assertEquals(own, server.state().account(NUMBER).balance);
    }

    /** A card top-up, once confirmed, opens the gateway's page of the stand-in's transaction in the card payment screen. */
    @Test
    public void cardTopUpOpensTheGatewayPageOfItsTransaction() throws Exception {
        home.launchTopUp("Home page", "", new JSONArray());
        View screen = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        ViewGroup amounts = screen.findViewById(R.id.amountFlow);
        RadioButton voucher = screen.findViewById(R.id.voucherRadio), card = screen.findViewById(R.id.creditDebitRadio);
        EditText amount = screen.findViewById(R.id.amountInput);
        View pay = screen.findViewById(R.id.amountStatus);
        await(() -> { // the card tab lists the card amounts of the stand-in's top-up config once it is in
            voucher.setChecked(true);
            card.setChecked(true);
            return amounts.getChildCount() == 3 ? amounts : null;
        });
        RecyclerView strip = screen.findViewById(R.id.offersRecycle); // the card offers of banner group 51, as pictures
        ImageView offer = await(() -> strip.getChildCount() == 2 && ((ImageView) strip.getChildAt(1).findViewById(R.id.image)).getDrawable() != null
                ? (ImageView) strip.getChildAt(1).findViewById(R.id.image) : null);
        OnScreen.scrolledTo(offer);
        OnScreen.scrolledTo(amounts.getChildAt(1)).performClick(); // the chosen amount fills the amount field
        assertEquals("3000", amount.getText().toString());
        pay.performClick();
        View confirm = await(() -> dialog() instanceof MessageDialog && dialog().getView() != null ? dialog().getView() : null);
        assertEquals("Top up 3000 Ks for 09791234568?", OnScreen.assertShown((TextView) confirm.findViewById(R.id.msg)).getText().toString());
        OnScreen.assertShown(confirm.findViewById(R.id.button_yes)).performClick();

        Intent gateway = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(Transaction2C2P.class.getName(), gateway.getComponent().getClassName());
        assertTrue(gateway.getStringExtra("url").startsWith("https://pay.carrier.example/pages/pay.html?order=PAY"));
        Transaction2C2P page = Robolectric.buildActivity(Transaction2C2P.class, gateway).setup().get(); // the gateway's page, under its title
        OnScreen.assertTextShown(page.findViewById(R.id.toolbar), gateway.getStringExtra("title"));
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.wbLoad)).getLastLoadedUrl().startsWith("https://pay.carrier.example/pages/pay.html?order=PAY"));
        View web = page.findViewById(R.id.wbLoad); // the page takes the window under its title (under Robolectric a WebView's frame stays 0x0, its measured size is what its layout gives)
        assertTrue("the page is " + web.getMeasuredWidth() + "x" + web.getMeasuredHeight(), web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 100);
    }

    @Test
    public void voucherLinkRefusesAShortCodeAndTopsUpAValidOne() throws Exception {
        long before = server.state().account(NUMBER).balance;
        open("ALL##REDIRECT##STOPUP##12345"); // a link's blank code is trimmed away by Deeplinking: a short one gets the message
        Fragment refused = await(() -> dialog() instanceof MessageDialog && dialog().getView() != null ? dialog() : null);
        OnScreen.assertTextShown(refused.getView(), home.getString(R.string.pleasevoucher));
        ((DialogFragment) refused).dismiss();

        open("ALL##REDIRECT##STOPUP##1234567890123456");
        Fragment success = await(() -> dialog() instanceof MyTopupSuccessMessageDialog && dialog().getView() != null ? dialog() : null);
        assertEquals("Your top-up of 3000 Ks is successful", ((TextView) success.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(before + 3000, server.state().account(NUMBER).balance);
        OnScreen.assertTextShown(success.getView(), "Your top-up of 3000 Ks is successful");
        OnScreen.assertTextShown(success.getView(), "Shake to claim 500 MB free data");

        TextView claim = success.getView().findViewById(R.id.actionButton); // the reward's link opens the packs tab
        assertEquals("Claim now", OnScreen.assertShown(claim).getText().toString());
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        claim.performClick();
        await(() -> home.getCurrentFragment() instanceof BuyPacksContainer ? true : null);
    }

    /**
     * A merchant's payment request, pushed with its link or by its notifytype, opens its payment page once, running or with
     * the app closed: Back shows the home and nothing else opens; the request is paid with the PIN.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cold start's splash goes on to the home where windows are drawn (in LEGACY it waits)
    public void merchantPaymentRequestIsPaidWithThePinAndShowsItsReceipt() throws Exception {
        server.state().account(NUMBER).mpin = "2580";
        long wallet = server.state().account(NUMBER).wallet, balance = server.state().account(NUMBER).balance;
        long merchantWallet = server.state().account("09450001111").wallet; // the request's merchant
        JSONObject byType = new JSONObject().put("transid", "P8101").put("notifytype", "SCANQRMERCREQPAY").put("ids", "QR1001").put("title", "Payment request");
        for (JSONObject push : new JSONObject[] {new JSONObject().put("url", "ALL##REDIRECT##SCANQRMERCREQPAY").put("transid", "QR1001"), byType}) {
            controller.newIntent(StartApp.link(push));
            View page = await(() -> home.getCurrentFragment() instanceof ApproveSendMoney ? home.getCurrentFragment().getView() : null);
            OnScreen.assertTextShown(page, "Golden Tea Shop");
            OnScreen.tap(OnScreen.assertShown(page.findViewById(R.id.menuIcon))); // the page's Back
            homeStays(home);
        }
        controller.newIntent(StartApp.link(byType));
        View approve = await(() -> home.getCurrentFragment() instanceof ApproveSendMoney ? home.getCurrentFragment().getView() : null);
        TextView shownWallet = ((HomeBinding) androidx.databinding.DataBindingUtil.getBinding(approve)).dateText; // the wallet, which pays
        await(() -> ("Current balance: " + wallet).equals(shownWallet.getText().toString()) ? true : null);
        OnScreen.assertShown(shownWallet);
        OnScreen.assertTextShown(approve, "Golden Tea Shop");
        TextView confirm = approve.findViewById(R.id.numberText);
        for (String digits : new String[] {"1111", "2580"}) { // a wrong PIN is refused and pays nothing
            assertEquals("Confirm", OnScreen.scrolledTo(confirm).getText().toString());
            confirm.performClick();
            DialogFragment pin = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(MpitesanOTPPINDialog.class.getName()));
            PinEntryBindingBase entry = await(() -> pin.getView() == null ? null : androidx.databinding.DataBindingUtil.getBinding(pin.getView()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please enter your 4-digit PIN", OnScreen.assertShown(entry.text2).getText().toString());
            OnScreen.assertShown(entry.pinEntry).setText(digits);
            if (digits.equals("1111")) {
                Fragment refused = await(() -> dialog() != null && dialog().getView() != null
                        && OnScreen.find(dialog().getView(), "The PIN you entered is incorrect") != null ? dialog() : null);
                OnScreen.assertTextShown(refused.getView(), "The PIN you entered is incorrect");
                assertEquals(wallet, server.state().account(NUMBER).wallet);
                OnScreen.assertTextShown(refused.getView(), "Dismiss").performClick();
                await(() -> refused.isAdded() ? null : true);
            }
        }

        View receipt = await(() -> home.getCurrentFragment() instanceof MerchantTransactionStatus ? home.getCurrentFragment().getView() : null);
        DashboardLayoutBinding shown = androidx.databinding.DataBindingUtil.getBinding(receipt);
        assertEquals("Golden Tea Shop", shown.promoTextTwo.getText().toString());
        assertEquals("TXNPAY1001", shown.footerValue.getText().toString());
        OnScreen.assertShown(shown.promoTextTwo);
        for (TextView row : new TextView[] {shown.footerValue, shown.nameText}) { // the transaction id, and Done under it
            OnScreen.scrolledTo(row);
        }
        assertEquals(wallet - 1200, server.state().account(NUMBER).wallet);
        assertEquals(merchantWallet + 1200, server.state().account("09450001111").wallet);
        assertEquals(balance, server.state().account(NUMBER).balance);

        controller.close(); // the app closed, the session saved: the push opens the payment page, nothing over it
        StartApp.AppRunner runner = new StartApp.AppRunner(RuntimeEnvironment.getApplication());
        runner.start(StartApp.link(byType)).settle(Pelnora.class, 8, 60);
        Pelnora cold = (Pelnora) runner.settle(null, 3, 20); // the splash's second start reaches it
        await(() -> cold.getCurrentFragment() instanceof ApproveSendMoney ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        View coldPage = cold.getCurrentFragment().getView();
        OnScreen.assertTextShown(coldPage, "Golden Tea Shop");
        OnScreen.tap(OnScreen.assertShown(coldPage.findViewById(R.id.menuIcon)));
        homeStays(cold);
        runner.close();
    }

    /** Back has shown the home: it stays, and nothing opens over it (the home hands on a push 1800 ms after its view). */
    private static void homeStays(Pelnora screen) throws Exception {
        await(() -> screen.getCurrentFragment() instanceof BalanceAllowance ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue("the home, not " + screen.getCurrentFragment(), screen.getCurrentFragment() instanceof BalanceAllowance);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * From a pack the balance cannot pay (its reason offers the top-up screen), the M-Pitesan tab tops up another number:
     * the form asks the M-Pitesan PIN and shows the fee (1%); a wrong PIN is refused, the right one pays amount and fee
     * from the wallet.
     */
    @Test
    public void mpitesanTopUpOfAnotherNumberShowsTheFeeAndPaysFromTheWalletWithThePin() throws Exception {
        Account account = server.state().account(NUMBER);
        Account friend = server.state().account("09422222222");
        account.balance = 100;
        account.mpin = "2468";
        long wallet = account.wallet;
        long before = friend.balance;
        // what the splash keeps from the config: the offers the app buys itself (not in the payment panel)
        SecurePrefs.getInstance(home).putString("exclOfferIdsNpp", server.state().data("appconfig.json").getString("exclOfferIdsNpp"));
        open("ALL##ACTIVATE##PACKS##P1001");
        await(() -> dialog() != null && dialog().getView() != null ? dialog().getView().<View>findViewById(R.id.button_yes) : null).performClick();
        View tooLow = await(() -> dialog() instanceof BuyPackLoanSuggestionsDialog && dialog().getView() != null ? dialog() : null).getView();
        assertTrue(OnScreen.assertWholeText((TextView) tooLow.findViewById(R.id.reason)).getText().toString().endsWith("Please top up and try again."));
        assertEquals("Top up", OnScreen.assertShown((TextView) tooLow.findViewById(R.id.subaccttv)).getText().toString()); // under the reason
        tooLow.findViewById(R.id.subaccttv).performClick();
        View screen = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        ViewGroup amounts = screen.findViewById(R.id.amountFlow);
        await(() -> { // the M-Pitesan tab lists its amounts of the stand-in's top-up config once it is in
            ((RadioButton) screen.findViewById(R.id.voucherRadio)).setChecked(true);
            ((RadioButton) screen.findViewById(R.id.mpitesenRadio)).setChecked(true);
            return amounts.getChildCount() == 3 ? amounts : null;
        });
        ((EditText) screen.findViewById(R.id.mno)).setText("09422222222");
        amounts.getChildAt(1).performClick(); // 3000 Ks

        payTopUp(screen, "1357");
        await(() -> dialog() instanceof MessageDialog && "The M-Pitesan PIN you entered is incorrect".equals(dialog().getArguments().getString("message")) ? dialog() : null);
        OnScreen.assertTextShown(dialog().getView(), "The M-Pitesan PIN you entered is incorrect");
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        payTopUp(screen, "2468");
        Fragment success = await(() -> dialog() instanceof MyTopupSuccessMessageDialog && dialog().getView() != null ? dialog() : null);
        assertEquals("Your top-up of 3000 Ks to 959422222222 is successful", ((TextView) success.getView().findViewById(R.id.title)).getText().toString());
        OnScreen.assertShown(success.getView().findViewById(R.id.title));
        assertEquals(before + 3000, friend.balance);
        assertEquals(wallet - 3030, account.wallet);
    }

    /** After an M-Pitesan top-up the next amount tapped is formatted once, then the cursor stays where the user puts it. */
    @Test
    public void anAmountTappedAfterAnMpitesanTopUpIsFormattedOnceAndLeftAlone() throws Exception {
        server.state().account(NUMBER).mpin = "2468";
        home.launchTopUp("Home page", "", new JSONArray());
        View screen = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        ViewGroup amounts = screen.findViewById(R.id.amountFlow);
        await(() -> {
            ((RadioButton) screen.findViewById(R.id.voucherRadio)).setChecked(true);
            ((RadioButton) screen.findViewById(R.id.mpitesenRadio)).setChecked(true);
            return amounts.getChildCount() == 3 ? amounts : null;
        });
        ((EditText) screen.findViewById(R.id.mno)).setText("09422222222");
        amounts.getChildAt(1).performClick();
        payTopUp(screen, "2468");
        ((DialogFragment) await(() -> dialog() instanceof MyTopupSuccessMessageDialog && dialog().getView() != null ? dialog() : null)).dismiss();
        amounts.getChildAt(0).performClick();
        EditText amount = screen.findViewById(R.id.amountInput);
        await(() -> amount.getText().toString().contains(",") ? true : null);
        amount.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, amount.getSelectionStart());
    }

    /** Opens the top-up screen's M-Pitesan form, waits for its fee, enters the PIN and confirms. */
    private void payTopUp(View screen, String pin) throws Exception {
        screen.findViewById(R.id.amountHint).performClick();
        View form = await(() -> {
            Fragment shown = home.getCurrentFragment().getChildFragmentManager().findFragmentByTag("dialog");
            return shown instanceof MPitesanTopupDialog && shown.getView() != null
                    && "Transaction fee: 30 Ks".equals(((TextView) shown.getView().findViewById(R.id.feeText)).getText().toString()) ? shown.getView() : null;
        });
        OnScreen.assertShown((EditText) form.findViewById(R.id.mpinET)).setText(pin);
        OnScreen.assertShown(form.findViewById(R.id.feeText));
        OnScreen.assertShown(form.findViewById(R.id.cancelTV1));
        form.findViewById(R.id.cancelTV1).performClick();
        await(() -> dialog() instanceof MessageDialog && dialog().getView() != null ? dialog() : null).getView().findViewById(R.id.button_yes).performClick();
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time");
    }
}
