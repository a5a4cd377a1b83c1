package com.pelnora.selfcare.rfgaemtns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import androidx.databinding.DataBindingUtil;
import app.core.SecurePrefs;
import app.databinding.BannerListBindingBase;
import app.databinding.ManageAccountBinding;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.ManageAccountsFragment;
import backend.Account;
import backend.BackendServer;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.controls.seekbar.IndicatorSeekBar;
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog;
import com.pelnora.selfcare.rfgaemtns.packs.PackagesBannersSubListing;
import com.pelnora.selfcare.rfgaemtns.packs.TransactionReceipt;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpHistory;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpNative;
import com.pelnora.selfcare.rfgaemtns.subaccpacks.SubAcNewPackages;

/**
 * The packs, my-packs and usage screens as a logged-in subscriber opens them from the main
 * screen (the app's links, the footer's buy-packs page, a linked number's row), against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: what fits the 320x470 window here fits there
public class PacksAndUsageTest {
    private static final String NUMBER = "09412345670";

    private BackendServer server;
    private static Pelnora shown;
    private org.robolectric.android.controller.ActivityController<Pelnora> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) await(StartApp.AppRunner::noRequestOnItsWay); // answered in this test, not in the next (see SettingsTest.tearDown)
        ShadowView.setUseRealViewAnimations(false);
        BackendServer.stop();
    }

    /** The main screen of a subscriber whose session (the stand-in's token) the app holds. */
    private Pelnora login() throws Exception {
        StartApp.session(RuntimeEnvironment.getApplication(), server, NUMBER);
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        // what the splash keeps from the config: the offers the app buys itself (not in the payment panel)
        prefs.putString("exclOfferIdsNpp", server.state().data("appconfig.json").getString("exclOfferIdsNpp"));
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        shown = controller.get();
        await(() -> !prefs.getString("balancedata").isEmpty()); // the home's balance cards have their answer
        return shown;
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) return found;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out; the screen shows: " + texts(shown.getWindow().getDecorView()));
    }

    /** The first shown view under root whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View root) {
        if (root instanceof TextView) return root.getClass().getSimpleName() + (root.isShown() ? "" : "(hidden)") + "[" + ((TextView) root).getText() + "] ";
        StringBuilder all = new StringBuilder(root.getClass().getSimpleName() + root.getHeight() + (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null ? "n" + ((RecyclerView) root).getAdapter().getItemCount() : "") + "{");
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.append("} ").toString();
    }

    /** The text anywhere on the main screen or in a dialog it shows. */
    private static TextView onScreen(Pelnora home, String text) {
        TextView found = findText(home.getWindow().getDecorView(), text);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (found == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                found = findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
            }
        }
        return found;
    }

    @Test
    public void packsListShowsTheStandInsPacks() throws Exception {
        JSONObject packs = server.state().data("packs.json"); // a server whose last tab shows the switch packs' banners (group 40)
        packs.getJSONArray("tabs").put(new JSONObject().put("uniqueid", "7").put("name", "Switch").put("isNewPackDesign", true).put("bid", 40));
        server.state().serve("packs.json", packs);
        Pelnora home = login();
        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKS"));
        assertNotNull(await(() -> onScreen(home, "Data 1.5 GB")));
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.home_light); // the header's icon reads its word: Menu
        com.google.android.material.tabs.TabLayout tabs = home.findViewById(R.id.infovoice_tabs);
        OnScreen.assertShown(tabs.getTabAt(0).getCustomView()); // the selected tab's "Data"
        OnScreen.scrolledTo(onScreen(home, "Data 6 GB")); // further down the list, the banners scrolled away

        OnScreen.scrolledTo(tabs.getTabAt(tabs.getTabCount() - 1).view).performClick(); // the switch tab, its word on one line: its banners' pictures, two a row
        RecyclerView grid = await(() -> {
            Fragment tab = shownBannersTab(home.getSupportFragmentManager());
            return tab == null || ((RecyclerView) tab.getView().findViewById(R.id.recyclerView)).getChildCount() < 3 ? null : tab.getView().findViewById(R.id.recyclerView);
        });
        for (int i = 0; i < 3; i++) {
            View picture = grid.getChildAt(i).findViewById(R.id.image_3);
            assertNotNull(await(() -> ((android.widget.ImageView) picture).getDrawable()));
            OnScreen.scrolledTo(picture);
        }
        OnScreen.scrolledTo(tabs.getTabAt(tabs.getTabCount() - 1).getCustomView());
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.home_light).performClick(); // Menu: the side menu slides in
        org.junit.Assert.assertTrue("the side menu", OnScreen.slides(home.getDrawerLayout(), () -> home.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START), 10));
    }

    private static Fragment shownBannersTab(androidx.fragment.app.FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            Fragment in = f instanceof PackagesBannersSubListing && f.getView() != null && f.getView().isShown() ? f : shownBannersTab(f.getChildFragmentManager());
            if (in != null) return in;
        }
        return null;
    }

    /** Taps the buy button of the listed pack and confirms the app's question. */
    private static void buy(Pelnora home, String pack) throws Exception {
        View row = await(() -> onScreen(home, pack));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        OnScreen.scrolledTo(row.findViewById(R.id.button2)).performClick(); // the card's Buy
        DialogFragment confirm = await(() -> {
            Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return dialog != null && dialog.getView() != null && findText(dialog.getView(), pack) != null ? (DialogFragment) dialog : null;
        });
        confirm.getView().findViewById(R.id.button_yes).performClick();
    }

    /**
     * Buying from the list with enough balance shows the receipt, the stand-in charges the main
     * balance and my packs list the pack; the next pack, dearer than what is left, gets the reason.
     */
    @Test
    public void buyingFromTheListShowsTheReceiptAndThePackWhileTheBalanceLasts() throws Exception {
        Account account = server.state().account(NUMBER);
        Pelnora home = login();
        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKS"));
        buy(home, "Data 1.5 GB");
        await(() -> home.getCurrentFragment() instanceof TransactionReceipt && findText(home.getCurrentFragment().getView(), "1500 Ks") != null);
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "1500 Ks");
        assertEquals(1500, account.balance);

        controller.newIntent(StartApp.link("ALL##REDIRECT##Data"));
        await(() -> home.getCurrentFragment() instanceof MyAccountDetails && findText(home.getCurrentFragment().getView(), "Data 1.5 GB") != null);
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Data 1.5 GB");
        OnScreen.assertTextShown(home.getCurrentFragment().getView().findViewById(R.id.cover_flow), "30"); // the voice card: 30 minutes
        controller.newIntent(StartApp.link("ALL##REDIRECT##SMS")); // no SMS pack: the tab says so
        await(() -> home.getCurrentFragment() instanceof MyAccountDetails && findText(home.getCurrentFragment().getView(), "You have no active packs") != null);
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "You have no active packs");

        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKS"));
        buy(home, "Data 6 GB");
        OnScreen.assertShown(await(() -> onScreen(home, "Your main balance (1500 Ks) is not enough")));
        assertEquals(1500, account.balance);

        // a pack with rewards: its purchase brings a scratch card, closed with its OK (its texts pulse without end: on the
        // card's draws, as on a phone, not in Robolectric's own animation runner, which would run the pulse without end)
        ShadowView.setUseRealViewAnimations(true);
        OnScreen.assertShown(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.ivScanFaceClose)).performClick();
        buy(home, "Data 1 GB with a scratch card");
        DialogFragment scratch = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("scratch"));
        OnScreen.assertTextShown(scratch.getView(), "You won a scratch card");
        OnScreen.assertTextShown(scratch.getView(), "Scratch the card for your bonus");
        OnScreen.assertShown(scratch.getView().findViewById(R.id.okBtnBg)).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("scratch") == null);
        assertEquals(500, account.balance);
    }

    /**
     * A linked number's row as its user opens it from the manage numbers link: it shows the number's balance, its
     * allowances (the stand-in's account: 1,024 MB of data, 50 SMS) and its SIM status with the register link.
     */
    private ManageAccountBinding openRow(Pelnora home) throws Exception {
        controller.newIntent(StartApp.link("ALL##REDIRECT##MANGNUMBERS"));
        Supplier<ManageAccountBinding> firstRow = () -> {
            RecyclerView list = home.getCurrentFragment() instanceof ManageAccountsFragment && home.getCurrentFragment().getView() != null
                    ? ((BannerListBindingBase) DataBindingUtil.getBinding(home.getCurrentFragment().getView())).recyclerView : null;
            RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(0);
            return holder == null ? null : (ManageAccountBinding) DataBindingUtil.getBinding(holder.itemView);
        };
        OnScreen.assertShown(await(firstRow).bannerImage).performClick(); // the row opens (its balance asked first)
        ManageAccountBinding row = await(() -> firstRow.get().prepaidItem.menuRow.isShown() ? firstRow.get() : null);
        for (String text : new String[] {"Mum", "Prepaid", "2,500", "Data", "1,024", "MB", "SMS", "50", "Not registered", "Register now >"}) {
            OnScreen.assertTextShown(row.getRoot(), text);
        }
        return row;
    }

    /** A linked number's packs page as its user reaches it: the number's row opened, its packs button. */
    private void subAccountPacks(Pelnora home) throws Exception {
        OnScreen.scrolledTo(openRow(home).prepaidItem.profileHeader.panelTwo).performClick();
    }

    /**
     * A linked number's opened row shows on its data bar the part left of the data bought (a second 1,024 MB pack used up:
     * half), and its Balance transfer opens the transfer dialog for that number, with the main balance; its Top up opens
     * the top-up screen for the number, whose field suggests the linked numbers matching what is typed.
     */
    @Test
    public void aSubAccountsBalanceTransferAndTopUpOpenForItsNumber() throws Exception {
        server.state().account(NUMBER).subAccounts.add(new JSONObject().put("mobileno", "9412345990").put("name", "Mum").put("type", "prepaid"));
        server.state().account("9412345990").packs.add(new JSONObject().put("packid", "D2").put("packtype", "data").put("title", "Data 1 GB").put("dispamount", "1,024 MB").put("validity", "7 days"));
        Pelnora home = login();
        ManageAccountBinding row = openRow(home);
        await(() -> OnScreen.assertShown(row.prepaidItem.itemTwo.progressBar).getProgress() == 50);
        OnScreen.scrolledTo(row.prepaidItem.profileHeader.panelOne).performClick();
        View dialog = await(() -> {
            DialogFragment transfer = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("balancetransfer");
            return transfer == null || transfer.getDialog() == null ? null : transfer.getDialog().getWindow().getDecorView();
        });
        OnScreen.assertShown(await(() -> findText(dialog, "2,500")));
        OnScreen.assertTextShown(dialog, "9412345990");

        OnScreen.assertShown(dialog.findViewById(R.id.imgCancel)).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("balancetransfer") == null);
        OnScreen.assertTextShown(OnScreen.scrolledTo(row.prepaidItem.profileHeader.panelFour), "Top up");
        row.prepaidItem.profileHeader.panelFour.performClick();
        AutoCompleteTextView number = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView().<AutoCompleteTextView>findViewById(R.id.mno) : null);
        assertEquals("9412345990", number.getText().toString());
        controller.windowFocusChanged(true); // the screen's window has the focus again once the dialog is gone (a phone's window manager gives it)
        OnScreen.scrolledTo(number).requestFocus();
        number.setText("941234"); // typed: the linked numbers it matches are suggested under it
        ListView suggestions = await(() -> number.isPopupShowing() ? ShadowListPopupWindow.getLatestListPopupWindow().getListView() : null);
        for (String text : new String[] {"Linked numbers", "Mum", "9412345990"}) OnScreen.assertTextShown(suggestions, text);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0); // picked: the field holds its number
        assertEquals("9412345990", number.getText().toString());
    }

    /**
     * A pack bought from a linked number's packs page (its packs are listed) lands on that number at the stand-in, paid from
     * the main balance; the app confirms it with the stand-in's message (a sub-account gets no receipt page). A pack's Gift
     * there asks the receiver's number, and the confirmed gift reaches that number, paid from the main balance (its receipt).
     */
    @Test
    public void aSubAccountPackBoughtFromItsPageLandsOnTheSubAccount() throws Exception {
        Account account = server.state().account(NUMBER);
        account.subAccounts.add(new JSONObject().put("mobileno", "9412345990").put("name", "Mum").put("type", "prepaid"));
        int mainPacks = account.packs.size();
        Pelnora home = login();
        subAccountPacks(home);
        assertNotNull(await(() -> home.getCurrentFragment() instanceof SubAcNewPackages ? onScreen(home, "Data 1.5 GB") : null));
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Data 6 GB");
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back); // the header's Back
        buy(home, "Data 1.5 GB");
        OnScreen.assertShown(await(() -> onScreen(home, "You have bought Data 1.5 GB")));
        assertEquals(1500, account.balance);
        assertEquals(mainPacks, account.packs.size());
        List<JSONObject> subPacks = server.state().account("9412345990").packs;
        assertEquals("Data 1.5 GB", subPacks.get(subPacks.size() - 1).getString("title"));
        View bought = home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.tap(OnScreen.assertTextShown(bought, "OK"));
        await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        View card = onScreen(home, "Data 1.5 GB");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        OnScreen.tap(OnScreen.scrolledTo(card.findViewById(R.id.button4))); // its Gift
        View gift = await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof GiftBPartyDialog
                ? home.getSupportFragmentManager().findFragmentByTag("dialog").getView() : null);
        OnScreen.assertTextShown(gift, "Enter the receiver's mobile number");
        OnScreen.assertShown((TextView) gift.findViewById(R.id.editText)).setText("09422222222");
        OnScreen.tap(OnScreen.assertShown(gift.findViewById(R.id.giftTV)));
        View confirm = await(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return shown == null || shown instanceof GiftBPartyDialog || shown.getView() == null || findText(shown.getView(), "09422222222") == null ? null : shown.getView();
        });
        OnScreen.tap(OnScreen.assertShown(confirm.findViewById(R.id.button_yes)));
        View receipt = await(() -> home.getCurrentFragment() instanceof TransactionReceipt ? home.getCurrentFragment().getView() : null);
        OnScreen.assertShown(await(() -> findText(receipt, "You have gifted Data 1.5 GB to 959422222222")));
        assertEquals(500, account.balance);
        List<JSONObject> friendPacks = server.state().account("09422222222").packs;
        assertEquals("Data 1.5 GB", friendPacks.get(friendPacks.size() - 1).getString("title"));
        OnScreen.tap(OnScreen.assertTextShown(receipt, "Close"));
        await(() -> home.getCurrentFragment() instanceof SubAcNewPackages);
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back).performClick();
        await(() -> home.getCurrentFragment() instanceof ManageAccountsFragment); // back on the numbers
    }

    /**
     * A linked number's "Build your own" tab (BYOPNew) prices its default amounts on the stand-in's slabs (1 GB and 100
     * on-net minutes, which its sliders show, 904 Ks); Proceed to pay asks to confirm for that number, and Continue buys it for the number
     * from the main balance.
     */
    @Test
    public void aSubAccountBuildsAPackThatLandsOnIt() throws Exception {
        Account account = server.state().account(NUMBER);
        account.subAccounts.add(new JSONObject().put("mobileno", "9412345990").put("name", "Mum").put("type", "prepaid"));
        Account mum = server.state().account("9412345990");
        long data = mum.dataMb;
        Pelnora home = login();
        subAccountPacks(home);
        View tab = await(() -> home.getCurrentFragment() instanceof SubAcNewPackages ? onScreen(home, "Build your own") : null);
        while (!(tab instanceof com.google.android.material.tabs.TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        OnScreen.assertShown(await(() -> onScreen(home, "904")));
        IndicatorSeekBar dataBar = OnScreen.assertShown(home.findViewById(R.id.data_seekbar)), onnetBar = OnScreen.assertShown(home.findViewById(R.id.onnet_seekbar));
        assertEquals("1GB, 100 MIN", dataBar.getIndicator().getText().trim() + ", " + onnetBar.getIndicator().getText()); // each over its slider's thumb
        View pay = home.getCurrentFragment().getView().findViewById(R.id.proceedToPayBtn);
        OnScreen.assertTextShown(pay.getRootView(), "Proceed to pay").performClick();
        DialogFragment confirm = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertShown(await(() -> confirm.getView() == null ? null : findText(confirm.getView(), "Recharge 904")));
        OnScreen.assertTextShown(confirm.getView(), "Continue").performClick();
        OnScreen.assertShown(await(() -> onScreen(home, "You have bought Build your own pack for")));
        assertEquals(2500 - 904, account.balance);
        assertEquals(data + 1024, mum.dataMb);
    }

    /**
     * A business subscriber's B2BPLANS link opens the B2B tab on his plan; its change lists the business plans, and the
     * one picked and activated replaces his: the app says so and lists the new plan. Its unsubscribe, confirmed, ends it
     * at its renewal date, which the list then shows.
     */
    @Test
    public void aBusinessPlanChangedFromThePlansTabReplacesTheHeldOne() throws Exception {
        Account account = server.state().account(NUMBER);
        account.profile.put("usertype", "2"); // a business subscriber, whose login leaves his user type
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("b2busertype", "2");
        Pelnora home = login();
        controller.newIntent(StartApp.link("ALL##REDIRECT##B2BPLANS"));
        OnScreen.assertShown(await(() -> onScreen(home, "Your business plans")));
        OnScreen.assertShown(await(() -> onScreen(home, "Business 10 GB")));
        OnScreen.assertShown(onScreen(home, "Change plan")).performClick();
        View dialog = await(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return shown instanceof com.pelnora.selfcare.dialogfragments.ChangePlanDialog && shown.getView() != null
                    && findText(shown.getView(), "Business 25 GB") != null ? shown.getView() : null;
        });
        OnScreen.assertTextShown(dialog, "Your current plan"); // on his own plan's card
        OnScreen.assertTextShown(dialog, "30000 Ks");
        View card = OnScreen.assertTextShown(dialog, "Business 25 GB");
        while (card.getId() != R.id.rootLayout) card = (View) card.getParent();
        card.performClick();
        ShadowLooper.idleMainLooper();
        OnScreen.assertShown(dialog.findViewById(R.id.activate_button)).performClick();
        OnScreen.assertShown(await(() -> onScreen(home, "Your plan is now Business 25 GB, from today")));
        Fragment success = home.getSupportFragmentManager().findFragmentByTag("dialog");
        OnScreen.assertShown(success.getView().findViewById(R.id.tv_ok)).performClick();
        await(() -> success.isRemoving() || !success.isAdded()); // the message closes with its OK
        OnScreen.assertShown(await(() -> findText(home.getCurrentFragment().getView(), "Business 25 GB")));
        assertEquals("Plan changed to Business 25 GB", account.history.get(account.history.size() - 1).getString("desc"));

        OnScreen.assertShown(onScreen(home, "Unsubscribe")).performClick(); // the plan's second action, confirmed
        View confirm = await(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return shown != null && shown.getView() != null && findText(shown.getView(), "Do you want to unsubscribe?") != null ? shown.getView() : null;
        });
        OnScreen.assertShown(confirm.findViewById(R.id.tv_ok)).performClick();
        OnScreen.assertShown(await(() -> onScreen(home, "Your plan Business 25 GB is unsubscribed and ends on")));
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Ends on");
    }

    /** A business subscriber, whose tabs leave out Services, opens the BONUS link: the Bonus tab shows his bonus. */
    @Test
    public void aBusinessSubscribersBonusLinkOpensHisBonusTab() throws Exception {
        Account account = server.state().account(NUMBER);
        account.profile.put("usertype", "2");
        account.packs.add(new JSONObject().put("packid", "B1").put("packtype", "bonus").put("title", "Top-up bonus").put("dispamount", "500 Ks").put("validity", "7 days"));
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("b2busertype", "2");
        Pelnora home = login();
        controller.newIntent(StartApp.link("ALL##REDIRECT##BONUS"));
        OnScreen.assertShown(await(() -> onScreen(home, "Top-up bonus")));
    }

    /** The DATA link lists the data packs held, each with its usage bar filled to what is left. */
    @Test
    public void theDataTabShowsEachPacksUsageBar() throws Exception {
        server.state().account(NUMBER).packs.add(new JSONObject().put("packid", "D1").put("packtype", "data").put("title", "Night data").put("dispamount", "1,024 MB").put("validity", "7 days"));
        Pelnora home = login();
        controller.newIntent(StartApp.link("ALL##REDIRECT##DATA"));
        View row = (View) OnScreen.assertShown(await(() -> onScreen(home, "Night data"))).getParent();
        android.widget.ProgressBar bar = OnScreen.scrolledTo((android.widget.ProgressBar) row.findViewById(R.id.pbCounter));
        await(() -> bar.getProgress() == 1024);
    }

    /**
     * The balances page's MYSERVICES link lists the services held (the operator's and a partner's); a row's Cancel ends the
     * service: the app says so and the list drops it. The BONUS and ROAMING links land on their tabs with their packs.
     */
    @Test
    public void myServicesCancelsOneAndBonusAndRoamingShowTheirPacks() throws Exception {
        Account account = server.state().account(NUMBER);
        account.services.add(new JSONObject().put("id", "S7").put("name", "Daily horoscope"));
        account.services.add(new JSONObject().put("id", "X1").put("name", "Music streaming").put("apitype", "music"));
        account.bonus = 500;
        account.packs.add(new JSONObject().put("packid", "B1").put("packtype", "bonus").put("title", "Top-up bonus").put("dispamount", "500 Ks").put("validity", "7 days"));
        account.packs.add(new JSONObject().put("packid", "R1").put("packtype", "roaming").put("title", "Roaming data").put("dispamount", "1,024 MB").put("validity", "7 days"));
        Pelnora home = login();
        controller.newIntent(StartApp.link("ALL##REDIRECT##MYSERVICES"));
        OnScreen.assertShown(await(() -> onScreen(home, "Music streaming"))); // the partner's, listed after the operator's
        View row = OnScreen.assertShown(onScreen(home, "Daily horoscope"));
        OnScreen.assertShown(((View) row.getParent()).findViewById(R.id.tvActionText)).performClick(); // the row's Cancel
        OnScreen.assertShown(await(() -> onScreen(home, "You have unsubscribed from Daily horoscope.")));
        Fragment message = home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Close", OnScreen.assertShown((TextView) message.getView().findViewById(R.id.button_yes)).getText().toString());
        message.getView().findViewById(R.id.button_yes).performClick();
        await(() -> !message.isAdded()); // the message closes with its Close
        await(() -> onScreen(home, "Daily horoscope") == null && onScreen(home, "Music streaming") != null);
        assertEquals(1, account.services.size());

        controller.newIntent(StartApp.link("ALL##REDIRECT##BONUS"));
        OnScreen.assertShown(await(() -> onScreen(home, "Top-up bonus")));
        controller.newIntent(StartApp.link("ALL##REDIRECT##ROAMING"));
        OnScreen.assertShown(await(() -> onScreen(home, "Roaming data")));
    }

    @Test
    public void usageHistoryShowsTheStandInsRecords() throws Exception {
        Pelnora home = login();
        controller.newIntent(StartApp.link("ALL##REDIRECT##USAGEHISTORY"));
        OnScreen.assertShown(await(() -> onScreen(home, "120 MB")));
        controller.newIntent(StartApp.link("ALL##REDIRECT##TOPUPHISTORY")); // a link opens a page over it; Back shows its days and records again
        OnScreen.assertShown(await(() -> home.getCurrentFragment() instanceof TopUpHistory ? findText(home.getCurrentFragment().getView(), "You have no top-ups yet") : null));
        home.onBackPressed();
        OnScreen.assertShown(await(() -> home.getCurrentFragment() instanceof UsageHistory ? onScreen(home, "120 MB") : null));
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Yesterday");
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Free"); // a record's charge, Free or Charged
    }
}
