package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import com.pelnora.selfcare.dialogfragments.AppUpdateDialog;
import com.pelnora.selfcare.dialogfragments.BannerDialog;
import com.pelnora.selfcare.dialogfragments.ContentPopupDialog;
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog;
import com.pelnora.selfcare.dialogfragments.ProfileUpdateContextualPopup;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.PromoDialog;
import com.pelnora.selfcare.dialogfragments.UpgradeDialog;
import com.pelnora.selfcare.rfgaemtns.MyAccountDetails;
import com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationSIM;
import com.pelnora.selfcare.rfgaemtns.UsageHistory;
import com.pelnora.selfcare.rfgaemtns.packs.NewPackages;
import com.pelnora.selfcare.dialogfragments.ContextualSIMDialog;
import com.pelnora.selfcare.dialogfragments.vipnew.VIPDailyRewardsDialog;
import com.pelnora.selfcare.rfgaemtns.packs.SpecialPackages;
import app.databinding.CardIconBindingBase;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import com.pelnora.selfcare.dialogfragments.sevensteps.ConfirmPackDialog;
import com.pelnora.selfcare.dialogfragments.sevensteps.SevenStepsOffersMOADialog;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;
import com.pelnora.selfcare.rfgaemtns.packs.TransactionReceipt;

/**
 * Offers and popups the app puts over the home of a logged-in subscriber: a tapped push's offer that
 * carries its own confirmation (the pack confirmation, bought at the backend stand-in), and a contextual
 * popup the stand-in's popup list schedules (its banner's button follows its link).
 */
@RunWith(RobolectricTestRunner.class)
public class OfferPopupsTest {
    private static final String NUMBER = "09412345670";

    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora pelnora;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
    }

    @After
    public void tearDown() throws Exception {
        await(StartApp.AppRunner::noRequestOnItsWay, 30); // answered in this test, not in the next (see SettingsTest.tearDown)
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

    /** The launcher start of the saved session a login leaves (with the splash pages it cached): the splash opens the home, which starts its popups. */
    private void launchHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurePrefs.getInstance(app).putString("splashimages", server.state().data("splash.json").toString());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        pelnora = (Pelnora) new StartApp.AppRunner(app).start(launcher).settle(Pelnora.class, 8, 60);
        assertTrue("home tab", await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance, 20));
    }

    private static JSONArray popup(String cid) throws Exception {
        return new JSONArray().put(new JSONObject().put("id", "2" + cid).put("cid", cid).put("show", "Y").put("order", 1));
    }

    /** Whether the stand-in has charged the account down to balance, read under the account's lock: the stand-in charges and adds the pack in one block under it. */
    private static boolean charged(Account account, long balance) {
        synchronized (account) {
            return account.balance == balance;
        }
    }

    private DialogFragment dialog() {
        Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof DialogFragment && dialog.getView() != null ? (DialogFragment) dialog : null;
    }

    private String text(int id) {
        return ((TextView) dialog().getView().findViewById(id)).getText().toString();
    }

    /** The text of the dialog's view, which the user sees in the dialog. */
    private String shown(int id) {
        return OnScreen.assertShown((TextView) dialog().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aPushOfferIsConfirmedAndBoughtFromTheMainBalance() throws Exception {
        startHome();
        Account account = server.state().account(NUMBER);
        long balance = account.balance;
        JSONObject offer = new JSONObject().put("offerid", "P1001").put("transid", "T1").put("price", "1000")
                .put("confirmationmsgtype", "1").put("confirmationmsg", "Unlock the game with Data 1.5 GB?");
        controller.newIntent(StartApp.link(offer));

        assertTrue("confirmation", await(() -> dialog() instanceof ConfirmPackDialog, 20));
        assertEquals("Unlock the game with Data 1.5 GB?", shown(R.id.txtMsg));
        assertTrue(text(R.id.txtPrice), shown(R.id.txtPrice).contains("1000"));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.btnBuyNow)).performClick();
        assertTrue("bought", await(() -> charged(account, balance - 1000), 20));
        assertEquals("P1001", account.packs.get(account.packs.size() - 1).optString("packid"));
        assertTrue("the receipt", await(() -> pelnora.getCurrentFragment() instanceof TransactionReceipt, 20));
        assertTrue("the push viewed", account.history.stream().anyMatch(e -> "push".equals(e.optString("type")) && "T1 V".equals(e.optString("desc"))));
    }

    /** A pushed offer the balance cannot pay for: after the confirmation the app shows the server's reason, and nothing is bought. */
    @Test
    public void aPushOfferTooDearShowsTheReason() throws Exception {
        startHome();
        Account account = server.state().account(NUMBER);
        account.balance = 1000;
        int packs = account.packs.size();
        controller.newIntent(StartApp.link(new JSONObject().put("offerid", "P3001").put("transid", "T2").put("price", "3000")
                .put("confirmationmsgtype", "1").put("confirmationmsg", "Unlock with Data 6 GB?")));
        assertTrue("confirmation", await(() -> dialog() instanceof ConfirmPackDialog, 20));
        dialog().getView().findViewById(R.id.btnBuyNow).performClick();
        assertTrue("the reason", await(() -> dialog() != null && dialog().getView().findViewById(R.id.reason) != null
                && text(R.id.reason).startsWith("Your main balance (1000 Ks) is not enough"), 20));
        OnScreen.assertWholeText((TextView) dialog().getView().findViewById(R.id.reason));
        assertEquals(packs, account.packs.size());
    }

    @Test
    public void aContextualPopupShowsOverTheHomeAndItsButtonFollowsItsLink() throws Exception {
        // a registration popup (cid 5): the app fetches banner 86 for it and shows its first banner
        PopupApi.popups(new JSONArray().put(new JSONObject().put("id", "9").put("cid", "5").put("show", "Y").put("order", 1)));
        launchHome();
        assertTrue("popup", await(() -> dialog() instanceof ContextualSIMDialog, 20));
        assertEquals("Get 1 GB free with your first data pack", shown(R.id.TVDescription));
        assertEquals("Buy packs", shown(R.id.TVActionOne));
        dialog().getView().findViewById(R.id.TVActionOne).performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BuyPacksContainer, 20));
    }

    /** A pushed service asks its double consent in the banner popup; subscribing charges the stand-in's plan price. */
    @Test
    public void aPushedServiceIsSubscribedAfterItsDoubleConsent() throws Exception {
        startHome();
        Account account = server.state().account(NUMBER);
        long balance = account.balance;
        controller.newIntent(StartApp.link(new JSONObject().put("serviceid", "S7").put("planid", "D").put("servicename", "Daily horoscope").put("price", "100")
                .put("doubleconsentmessage", "Subscribe to !TITLE! for !PRICE! Ks a day?").put("img", "")));
        assertTrue("consent", await(() -> dialog() instanceof BannerDialog, 20));
        CardIconBindingBase consent = DataBindingUtil.getBinding(dialog().getView());
        assertEquals("Subscribe to Daily horoscope for 100 Ks a day?", OnScreen.assertShown(consent.valueText).getText().toString());
        OnScreen.assertShown(consent.subtitleText).performClick();
        assertTrue("subscribed", await(() -> account.balance == balance - 100, 20));
        assertTrue(await(() -> dialog() != null && dialog().getView().findViewById(R.id.msg) != null
                && text(R.id.msg).contains("You have subscribed to Daily horoscope."), 20));
    }

    /** A locked game's push lists its unlock offers in the seven-step dialog; one is confirmed and bought from the main balance. */
    @Test
    public void aLockedGameListsItsUnlockOffersAndOneIsBought() throws Exception {
        startHome();
        Account account = server.state().account(NUMBER);
        long balance = account.balance;
        JSONArray offers = new JSONArray()
                .put(new JSONObject().put("offerid", "P1001").put("title", "Data 1.5 GB").put("desc", "7 days").put("price", "1000").put("order", 1)
                        .put("confirmationmsgtype", "1").put("confirmationmsg", "Unlock the game with Data 1.5 GB?"))
                .put(new JSONObject().put("offerid", "V0501").put("title", "Voice 60 minutes").put("desc", "7 days").put("price", "500").put("order", 2)
                        .put("confirmationmsgtype", "1").put("confirmationmsg", "Unlock the game with Voice 60 minutes?"));
        controller.newIntent(StartApp.link(new JSONObject().put("url", "ALL##REDIRECT##funzone").put("game", new JSONObject().put("locked", "Y").put("transid", "G7")
                .put("unlockoffers", new JSONArray().put(new JSONObject().put("name", "Unlock with a pack").put("offers", offers))))));

        assertTrue("unlock offers", await(() -> dialog() instanceof SevenStepsOffersMOADialog, 20));
        RecyclerView list = dialog().getView().findViewById(R.id.groupContainer).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Unlock with a pack", OnScreen.assertShown((TextView) dialog().getView().findViewById(R.id.titleTv)).getText().toString());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Data 1.5 GB", OnScreen.assertShown((TextView) first.findViewById(R.id.tvProductName)).getText().toString());
        OnScreen.assertTextShown(first, "7 days");
        OnScreen.assertShown(first.findViewById(R.id.tvProductType));
        assertEquals("Voice 60 minutes", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvProductName)).getText().toString());
        first.performClick();
        assertTrue("confirmation", await(() -> dialog() instanceof ConfirmPackDialog, 20));
        assertEquals("Unlock the game with Data 1.5 GB?", shown(R.id.txtMsg));
        dialog().getView().findViewById(R.id.btnBuyNow).performClick();
        assertTrue("bought", await(() -> charged(account, balance - 1000), 20));
        assertEquals("P1001", account.packs.get(account.packs.size() - 1).optString("packid"));
    }

    /** A special-offers push opens the offers it names, as the stand-in answers them; an offer's Buy now asks to confirm, then buys it. */
    @Test
    public void aSpecialOffersPushListsTheOffersItNames() throws Exception {
        startHome();
        Account account = server.state().account(NUMBER);
        long balance = account.balance;
        controller.newIntent(StartApp.link(new JSONObject().put("notifytype", "specialoffers").put("ids", "P1001,P3001").put("url", "")));
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof SpecialPackages && pelnora.getCurrentFragment().getView() != null
                && ((RecyclerView) pelnora.getCurrentFragment().getView().findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() == 2, 20));
        ShadowLooper.idleMainLooper();
        View card = (View) OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Data 6 GB").getParent(); // the second offer
        OnScreen.assertShown(card.findViewById(R.id.buy));
        card = (View) OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Data 1.5 GB").getParent();
        OnScreen.assertTextShown(card, "Validity: 7 days");
        OnScreen.assertShown(card.findViewById(R.id.buy)).performClick();
        assertTrue("confirmation", await(() -> dialog() instanceof com.pelnora.selfcare.dialogfragments.MessageDialog, 10));
        assertEquals("You will activate Data 1.5 GB offer, valid for 7 days, price 1000, press OK to continue", shown(R.id.msg));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        assertTrue("bought", await(() -> account.balance == balance - 1000 && dialog() != null
                && "You have bought Data 1.5 GB. It is valid for 7 days.".equals(text(R.id.msg)), 20));
        assertEquals("You have bought Data 1.5 GB. It is valid for 7 days.", shown(R.id.msg));
        assertEquals("P1001", account.packs.get(account.packs.size() - 1).optString("packid"));

        // its Gift: the friend's number typed in the gift dialog and confirmed, the pack reaches that number
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        card = (View) OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Data 1.5 GB").getParent();
        OnScreen.assertShown(card.findViewById(R.id.gift)).performClick();
        assertTrue("the gift dialog", await(() -> dialog() instanceof GiftBPartyDialog, 10));
        OnScreen.assertShown((TextView) dialog().getView().findViewById(R.id.editText)).setText("09422222222");
        OnScreen.assertShown(dialog().getView().findViewById(R.id.giftTV)).performClick();
        assertTrue("the gift's confirmation", await(() -> dialog() instanceof com.pelnora.selfcare.dialogfragments.MessageDialog
                && text(R.id.msg).startsWith("Gift"), 10));
        assertEquals("Gift Data 1.5 GB, valid for 7 days, to +959422222222 for 1000?", shown(R.id.msg));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        assertTrue("gifted", await(() -> account.balance == balance - 2000 && dialog() != null
                && text(R.id.msg).startsWith("You have gifted Data 1.5 GB"), 20));
        assertEquals("You have gifted Data 1.5 GB to 959422222222. It is valid for 7 days.", shown(R.id.msg));
        Account friend = server.state().account("09422222222");
        assertEquals("P1001", friend.packs.get(friend.packs.size() - 1).optString("packid"));
    }

    /** A loyalty alert (cid 4) shows the home's alert of the stand-in's VIP data, beside a hidden popup listed without an order; its button follows the alert's link. */
    @Test
    public void aLoyaltyAlertShowsOverTheHomeAndItsButtonFollowsItsLink() throws Exception {
        PopupApi.popups(new JSONArray().put(new JSONObject().put("id", "8").put("cid", "4").put("show", "Y").put("order", 1))
                .put(new JSONObject().put("id", "9").put("cid", "4").put("show", "N").put("order", "")));
        startHome();
        assertTrue("alert", await(() -> dialog() instanceof VIPDailyRewardsDialog, 20));
        assertEquals("Double points weekend", shown(R.id.headingTextView));
        dialog().getView().findViewById(R.id.button1).performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BuyPacksContainer, 20));
    }

    /** A closable loyalty alert (enableclose Y) shows its close mark, which closes it. */
    @Test
    public void aClosableLoyaltyAlertClosesWithItsCloseMark() throws Exception {
        PopupApi.popups(new JSONArray().put(new JSONObject().put("id", "8").put("cid", "4").put("show", "Y").put("order", 1).put("enableclose", "Y")));
        startHome();
        assertTrue("alert", await(() -> dialog() instanceof VIPDailyRewardsDialog, 20));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.crossImageView)).performClick();
        assertTrue("closed", await(() -> dialog() == null, 10));
    }

    /** A content popup (cid 3) shows the stand-in's content banners in its three places; a tapped banner follows its link. */
    @Test
    public void aContentPopupShowsItsBannersAndOneFollowsItsLink() throws Exception {
        PopupApi.popups(popup("3"));
        launchHome();
        assertTrue("content banners", await(() -> dialog() instanceof ContentPopupDialog
                && ((ViewPager) dialog().getView().findViewById(R.id.viewPager)).getAdapter().getCount() == 1, 20));
        View top = dialog().getView().findViewById(R.id.viewPager);
        ViewGroup dotted = dialog().getView().findViewById(R.id.banners_layout);
        assertEquals(4, ((ViewPager) dotted.findViewById(R.id.viewPager)).getAdapter().getCount()); // two banners, padded for endless paging
        ViewGroup scroller = dialog().getView().findViewById(R.id.mybannerscroller);
        assertEquals(1, scroller.getChildCount());
        ViewGroup row = (ViewGroup) ((ViewGroup) scroller.getChildAt(0)).getChildAt(0); // the second banners, each as high as their row
        assertEquals(2, row.getChildCount());
        assertEquals(scroller.getHeight(), OnScreen.assertShown(row.getChildAt(1)).getHeight());
        View banner = ((ViewGroup) top).getChildAt(0);
        assertEquals("Your usage", ((JSONObject) banner.getTag()).optString("title"));
        banner.performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof UsageHistory, 20));
        assertTrue("today's data records", await(() -> OnScreen.find(pelnora.getCurrentFragment().getView(), "120 MB") != null, 20));
        assertEquals("Usage history", OnScreen.assertShown((TextView) pelnora.findViewById(R.id.pelnora_toolbar_title)).getText().toString());
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "120 MB")); // the user scrolls the day's records to it
    }

    /** A content popup whose update time has changed since its banners were loaded loads them anew: the server's new top banner shows. */
    @Test
    public void aContentPopupLoadsItsBannersAnewOnceTheirUpdateTimeChanges() throws Exception {
        PopupApi.popups(new JSONArray().put(popup("3").getJSONObject(0).put("updatetime", "1")));
        launchHome();
        assertTrue("the banners", await(() -> "Your usage".equals(topBanner()), 20));
        JSONObject content = server.state().data("popups.json"); // the server's top banner changes, and with it the popup's update time
        content.getJSONArray("contentbanners").getJSONObject(0).getJSONArray("banner").getJSONObject(0).put("title", "Your data");
        server.state().serve("popups.json", content);
        PopupApi.popups(new JSONArray().put(popup("3").getJSONObject(0).put("updatetime", "2")));
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("homesectionstime_local", ""); // the home starts its popups again
        launchHome();
        assertTrue("the new banners", await(() -> "Your data".equals(topBanner()), 20));
    }

    /** The title of the content popup's top banner, once it shows one; else null. */
    private String topBanner() {
        if (!(dialog() instanceof ContentPopupDialog)) return null;
        ViewGroup top = dialog().getView().findViewById(R.id.viewPager);
        return top.getChildCount() > 0 ? ((JSONObject) top.getChildAt(0).getTag()).optString("title") : null;
    }

    /** The config's update notice (forceupdate y, skip allowed) shows over the home; its update button opens the app's store page and closes the app. */
    @Test
    public void anUpdateNoticeShowsOverTheHomeAndItsButtonOpensTheStore() throws Exception {
        JSONObject config = server.state().data("appconfig.json");
        config.getJSONObject("forceupdate").put("forceupdate", "y").put("showskip", "Y").put("title", "A new version is out")
                .put("description", "Update for the newest features").put("buttontext", "Update now").put("skipbuttontext", "Later");
        server.state().serve("appconfig.json", config);
        launchHome();
        assertTrue("update notice", await(() -> dialog() instanceof AppUpdateDialog, 20));
        OnScreen.assertTextShown(dialog().getView(), "A new version is out");
        OnScreen.assertTextShown(dialog().getView(), "Update for the newest features");
        OnScreen.assertTextShown(dialog().getView(), "Later");
        OnScreen.assertTextShown(dialog().getView(), "Update now").performClick();
        assertEquals("market://details?id=" + pelnora.getPackageName(), Shadows.shadowOf(pelnora).getNextStartedActivity().getDataString());
        assertTrue(pelnora.isFinishing());
    }

    /** The config's roaming notice for a subscriber abroad shows over the home; its button opens the packs. */
    @Test
    public void aRoamingNoticeShowsOverTheHomeAndItsButtonOpensThePacks() throws Exception {
        server.state().serve("appconfig.json", server.state().data("appconfig.json").put("roaming", new JSONObject().put("isUserOnRoaming", "1")
                .put("headerText", "You are abroad").put("status_desc", "Save with a roaming pack").put("buttonText", "See packs").toString()));
        launchHome();
        assertTrue("roaming notice", await(() -> dialog() instanceof MessageDialog, 20));
        for (String shown : new String[] {"You are abroad", "Save with a roaming pack", "Disable roaming"}) OnScreen.assertTextShown(dialog().getView(), shown);
        OnScreen.assertTextShown(dialog().getView(), "See packs").performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NewPackages, 20));
    }

    /** A promo popup (cid 2) shows the stand-in's promo banner, plain and as its schedule's template 46; its button follows the banner's link. */
    @Test
    public void aPromoPopupShowsItsOfferAndItsButtonFollowsItsLink() throws Exception {
        for (JSONArray schedule : new JSONArray[] {null, new JSONArray().put(new JSONObject().put("tmplid", 46).put("count", 9).put("days", 1).put("enableclose", "Y"))}) {
            PopupApi.popups(new JSONArray().put(popup("2").getJSONObject(0).put("schedule", schedule)));
            // the home's sections changed since the last start: it loads them anew and checks the header, which starts its
            // popups (sections from the cache start none)
            SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("homesectionstime_local", "");
            launchHome();
            assertTrue("promo", await(() -> dialog() instanceof PromoDialog, 20));
            assertEquals("Weekend offer: 6 GB for 30 days", shown(R.id.shorttext));
            assertEquals("See packs", shown(R.id.btn));
            assertTrue("the promo's picture", await(() -> ((android.widget.ImageView) dialog().getView().findViewById(R.id.img)).getDrawable() != null, 10));
            OnScreen.assertShown(dialog().getView().findViewById(R.id.img));
            if (schedule != null) OnScreen.assertShown(dialog().getView().findViewById(R.id.closeIconButton)); // the template's close
            dialog().getView().findViewById(R.id.btn).performClick();
            assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BuyPacksContainer, 20));
        }
    }

    /** An upgrade popup (cid 6) offers its reward to an eligible subscriber; taking it adds the reward pack and opens my packs. */
    @Test
    public void anUpgradePopupGivesItsRewardAndOpensMyPacks() throws Exception {
        PopupApi.popups(popup("6"));
        launchHome();
        assertTrue("upgrade offer", await(() -> dialog() instanceof UpgradeDialog && "Get 500 MB".equals(text(R.id.ok)), 20));
        assertEquals("Thanks for updating the app: 500 MB is yours", shown(R.id.subtext));
        Account account = server.state().account(NUMBER);
        long data = account.dataMb;
        dialog().getView().findViewById(R.id.ok).performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof MyAccountDetails, 20));
        assertEquals(data + 500, account.dataMb);
        assertEquals("U0500", account.packs.get(account.packs.size() - 1).optString("packid"));
        assertTrue(await(() -> OnScreen.find(pelnora.getCurrentFragment().getView(), "Upgrade reward 500 MB") != null, 20));
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "Upgrade reward 500 MB"));
    }

    /** A self-registration popup (cid 1) shows the registration banner to a number whose registration was not sent; its button opens the registration form. */
    @Test
    public void aSelfRegistrationPopupShowsTheRegistrationBannerAndItsButtonFollowsItsLink() throws Exception {
        PopupApi.popups(popup("1"));
        launchHome();
        assertTrue("registration popup", await(() -> dialog() instanceof ContextualSIMDialog, 20));
        assertEquals("Register your SIM to keep your number", shown(R.id.TVDescription));
        assertEquals("Register now", shown(R.id.TVActionOne));
        OnScreen.tap(dialog().getView().findViewById(R.id.TVActionOne));
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof RegistrationSIM && pelnora.getCurrentFragment().getView() != null
                && pelnora.findViewById(R.id.edtTxtMSISDN).isShown(), 20));
        assertEquals(NUMBER, OnScreen.assertShown((TextView) pelnora.findViewById(R.id.edtTxtMSISDN)).getText().toString()); // his own number
    }

    /** A profile update popup (cid 7) shows its banner's long text, and its button follows the banner's link. */
    @Test
    public void aProfileUpdatePopupShowsItsMessageAndItsButtonFollowsItsLink() throws Exception {
        PopupApi.popups(popup("7"));
        launchHome();
        assertTrue("profile popup", await(() -> dialog() instanceof ProfileUpdateContextualPopup && !text(R.id.txtCTAButton).isEmpty(), 20));
        assertEquals("Complete your profile and get 1 GB free with your first data pack", shown(R.id.txtBannerMeessage));
        assertEquals("Buy packs", shown(R.id.txtCTAButton));
        OnScreen.assertTextShown(dialog().getView(), "Get 1 GB free with your first data pack >");
        dialog().getView().findViewById(R.id.txtCTAButton).performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BuyPacksContainer, 20));
    }
}
