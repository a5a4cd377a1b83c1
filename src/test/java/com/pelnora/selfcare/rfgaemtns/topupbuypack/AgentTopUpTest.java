/*
 * Robolectric tests drive the Pelnora activity against a BackendServer that is started before each
 * test and stopped after it. logIn opens a session for NUMBER, builds the activity and keeps that
 * number's Account. The tests set and check the Account's wallet, balance and packs directly. Each
 * test delivers a SCANQR_TOPUP link through scanAgent, which waits until TopUpFragmentNew is shown
 * with its fields filled. The test then taps through the screen and asserts on dialogs, the
 * TransactionStatus receipt and the account's new amounts. await is the only pause: it runs the
 * main looper and polls until the screen reaches the wanted state.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import app.databinding.MainTabsBinding;
import backend.Account;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.MessageMOADialog;
import com.pelnora.selfcare.rfgaemtns.DataPacksSubListing;
import com.pelnora.selfcare.rfgaemtns.TransactionStatus;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/**
 * A scanned agent's QR (the SCANQR_TOPUP link) opens TopUpFragmentNew: a top-up of my number and a pack
 * bought on its Packs tab (a DataPacksSubListing page), both paid from my M-Pitesan wallet at the backend stand-in;
 * a dealer's QR tops up no number of another network.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTopUpTest {
    /**
     * The number the session is opened for, and whose Account every test reads and changes.
     */
    private static final String NUMBER = "09791234569";

    private BackendServer server;
    private Pelnora home;
    private ActivityController<Pelnora> controller;
    private Account me;

    @Before
    public void logIn() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
        // Read after setup; tests change this object's fields to set the wallet a payment draws
        // on, and read them back to see what a payment took.
        me = server.state().account(NUMBER);
    }

    @After
    public void stop() {
        // JUnit runs this after every test, even a failing one, so the server logIn started is
        // always shut down.
        BackendServer.stop();
    }

    private MainTabsBinding scanAgent() throws Exception {
        // An agent's QR: user type "A" with a fixed amount of 3000, which the screen must show in
        // its first field.
        return scanAgent("A", "3000");
    }

    private MainTabsBinding scanAgent(String userType, String amount) throws Exception {
        // putOpt adds nothing for a null value, so a QR with a null amount carries no amount key
        // at all.
        JSONObject agent = new JSONObject().put("url", "ALL##REDIRECT##SCANQR_TOPUP").put("number", "09451112223").put("name", "Agent").put("usertype", userType).putOpt("amount", amount);
        // Hands the link to the activity already running, as a new intent rather than a fresh
        // launch.
        controller.newIntent(StartApp.link(agent));
        return await(() -> {
            Fragment shown = home.getCurrentFragment();
            // Returns null until TopUpFragmentNew has a view, so await keeps polling through the
            // screen's loading.
            MainTabsBinding binding = shown instanceof TopUpFragmentNew && shown.getView() != null ? DataBindingUtil.getBinding(shown.getView()) : null;
            // a QR's screen with no amount (as a dealer's) is ready once its number is filled in (its amount is not)
            return binding != null && (amount == null ? binding.secondInput.length() > 0 : amount.equals(binding.firstInput.getText().toString())) ? binding : null;
        });
    }

    @Test
    public void topUpIsRefusedWithoutEnoughInTheWalletAndElseAddsToMyBalance() throws Exception {
        long balance = me.balance;
        // 2000 is below the agent's 3000, so the first Top up must be refused.
        me.wallet = 2000;
        MainTabsBinding screen = scanAgent();
        // under the header: the operators (each by name, the number's own with its icon), the agent's amount, then Top up
        for (String operator : new String[]{"Pelnora", "Other network", "Third network"}) OnScreen.assertTextShown(screen.listTwo, operator);
        // await needs a non-null result, so this returns only once the icon's drawable has loaded.
        await(() -> screen.leftIcon.getDrawable());
        OnScreen.assertShown(screen.firstInput);
        OnScreen.assertShown(screen.submitButton).performClick();
        MessageDialog refused = await(() -> (MessageDialog) home.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(await(() -> refused.getView()), "Your M-Pitesan balance is not enough");
        OnScreen.assertShown(refused.getView().findViewById(R.id.button_yes)).performClick(); // Go back closes it
        // isAdded turns false once the dialog is removed; true stands in for "gone" because await
        // treats null as "not yet".
        await(() -> refused.isAdded() ? null : true);

        // Raised on the same screen: 50000 covers the 1000 picked next and leaves 49000.
        me.wallet = 50000;
        OnScreen.tap(OnScreen.scrolledTo(OnScreen.find(screen.listOne, "1,000 Ks"))); // another amount: it fills the field and is sent
        shadowOf(Looper.getMainLooper()).idle(); // the click the lifted finger posts
        assertEquals("1000", OnScreen.assertShown(screen.firstInput).getText().toString());
        screen.submitButton.performClick();
        await(() -> home.getCurrentFragment() instanceof TransactionStatus ? true : null);
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "1000 Ks"); // the receipt, with its Done
        OnScreen.assertShown(home.getCurrentFragment().getView().findViewById(R.id.donebtn));
        assertEquals(balance + 1000, me.balance);
        assertEquals(49000, me.wallet);
    }

    @Test
    public void packBoughtOnThePacksTabIsAddedToMyPacks() throws Exception {
        int packs = me.packs.size();
        MainTabsBinding screen = scanAgent();
        screen.tabsThree.getTabAt(1).select();
        // The Packs page sits in a child fragment manager, so each shown top-level fragment's
        // children are searched.
        DataPacksSubListing page = await(() -> (DataPacksSubListing) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getFragmentManager() != null)
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof DataPacksSubListing && f.getView() != null).findFirst().orElse(null));
        OnScreen.assertShown(await(() -> OnScreen.find(page.getView(), "5 GB 30 days"))); // the pack's card on the Packs tab
        View category = screen.tabsOne.getTabAt(0).getCustomView(); // its category's name on its card
        OnScreen.assertShown(category.findViewById(R.id.priceCard));
        OnScreen.assertTextShown(category, "Data");
        RecyclerView offers = page.getView().findViewById(R.id.rv_daily_usage);
        // Adapter position 1 is the second offer card; the receipt and wallet checks below show it
        // costs 6000.
        OnScreen.scrolledTo(offers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buy)).performClick(); // its Buy
        await(() -> home.getCurrentFragment() instanceof TransactionStatus ? true : null);
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "6000 Ks");
        assertEquals(packs + 1, me.packs.size());
        assertEquals("AG2", me.packs.get(packs).getString("packid"));
        // The test never sets the wallet, so this also asserts the account starts with 50000 in
        // it.
        assertEquals(50000 - 6000, me.wallet);
    }

    @Test
    public void dealerCannotTopUpANumberOfAnotherNetwork() throws Exception {
        // Kept so the end can check that the refused top-up took nothing from the wallet.
        long wallet = me.wallet;
        // User type "D" with no amount: scanAgent then waits for the second field instead of the
        // amount.
        MainTabsBinding screen = scanAgent("D", null); // a QR with no amount: a finger on one fills the empty field
        OnScreen.tap(OnScreen.scrolledTo(OnScreen.find(screen.listOne, "5,000 Ks")));
        shadowOf(Looper.getMainLooper()).idle(); // the click the lifted finger posts
        assertEquals("5000", OnScreen.assertShown(screen.firstInput).getText().toString());
        OnScreen.assertShown(screen.secondInput).setText("09851234567");
        OnScreen.assertShown(screen.submitButton).performClick();
        MessageMOADialog refused = await(() -> (MessageMOADialog) home.getSupportFragmentManager().findFragmentByTag("dialog"));
        View dialog = await(() -> refused.getView());
        OnScreen.assertTextShown(dialog, "Information");
        OnScreen.assertTextShown(dialog, "Sorry, this number cannot be topped up with your dealer account");
        OnScreen.assertShown(dialog.findViewById(R.id.tv_ok)).performClick(); // Okay: back home
        await(() -> refused.isAdded() ? null : true);
        // Passes once the current fragment is anything other than the top-up screen.
        await(() -> home.getCurrentFragment() instanceof TopUpFragmentNew ? null : true);
        assertEquals(wallet, me.wallet);
    }

    /**
     * Polls up to 200 times; each round idles 100 ms of looper time, then sleeps 50 ms. The loop
     * fails with an AssertionError after about 20 s of looper time.
     */
    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Runs main-looper tasks due within the next 100 ms, including delayed ones that a
            // plain idle would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T found = value.get();
            if (found != null) return found;
            // Gives work off the main looper, which idling does not run, real time to finish
            // before the next check.
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time");
    }
}
