package com.pelnora.selfcare.rfgaemtns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.core.SecurePrefs;
import backend.BackendServer;
import backend.HomeApi;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.YoutubeFullScreen;
import com.pelnora.selfcare.dialogfragments.sevensteps.ConfirmPackDialog;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.topup.TopupFast;

/**
 * The home tab of a subscriber whose session the app holds: DynamicSectionHandler asks the backend
 * stand-in for the page's section list and TemplatePackages builds each section from it (the balance
 * cards, a banner carousel, a pack card list, a countdown offer); a banner tap follows its link. An
 * empty or unreadable section list leaves the tab without sections.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeSectionsTest {
    private static final String NUMBER = "09412345670";

    private BackendServer server;
    private StartApp.AppRunner runner;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        if (runner != null) runner.close(); // no window this test marked shown draws in the next
        HomeApi.page(null);
        BackendServer.stop();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    private Pelnora start() throws Exception {
        return start(NUMBER);
    }

    private Pelnora start(String number) throws Exception {
        return start(number, true);
    }

    private Pelnora start(String number, boolean ownNetwork) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, number);
        SecurePrefs prefs = SecurePrefs.getInstance(app);
        prefs.putString("is_pelnora_op", String.valueOf(ownNetwork));
        prefs.putString("splashimages", server.state().data("splash.json").toString());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (runner != null) runner.close(); // a start again is the app started anew: the earlier run's screens are gone
        runner = new StartApp.AppRunner(app);
        Pelnora home = (Pelnora) runner.start(launcher).settle(Pelnora.class, 8, 60);
        assertTrue("home tab", await(() -> home.getCurrentFragment() instanceof BalanceAllowance, 20));
        return home;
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

    /** The banners, the pack cards and the countdown offer have all come in. */
    private static boolean allLoaded(Pelnora home) {
        return banners(home) != null && banners(home).getAdapter().getCount() == 4
                && findText(sections(home), "Data 1.5 GB") != null && findText(sections(home), "Data 3 GB at half price") != null;
    }

    private static ViewGroup sections(Pelnora home) {
        View tab = home.getCurrentFragment().getView();
        return tab == null ? null : tab.findViewById(R.id.dynamicLinearLayout);
    }

    private static ViewPager banners(Pelnora home) {
        View section = sections(home).findViewById(2);
        return section == null ? null : section.findViewById(R.id.bannersViewPager);
    }

    /** The shown text under root that contains the given text, or null. */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String texts(View root) {
        if (root instanceof TextView) return "[" + ((TextView) root).getText() + "]";
        StringBuilder all = new StringBuilder(root.getClass().getSimpleName() + "#" + root.getId() + "{");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.append("} ").toString();
    }

    @Test
    public void homeBuildsTheStandInsSectionsAndABannerFollowsItsLink() throws Exception {
        Pelnora home = start();
        // the banner carousel: both banners of the group, between the pager's two clones
        assertTrue("sections: " + texts(sections(home)), await(() -> allLoaded(home), 30));
        ViewPager banners = banners(home);
        // the second banner is a creative one: its texts and button in the page
        assertTrue(texts(banners), findText(banners, "Top up 5,000 Ks and get 500 Ks bonus") != null && findText(banners, "Top up now") != null);
        // the balance cards: the stand-in's main balance and the subscriber's O-coins
        assertTrue(await(() -> findText(sections(home).findViewById(1), "2,500") != null, 20));
        assertTrue(texts(sections(home).findViewById(1)), await(() -> findText(sections(home).findViewById(1), "120") != null, 10));
        // both on their cards, which BalanceSectionsAdapter makes 57/375 of the screen's width high
        RecyclerView cards = sections(home).findViewById(1).findViewById(R.id.tertiary_list);
        OnScreen.assertTextShown(cards.getChildAt(0), "2,500");
        OnScreen.assertTextShown(cards.getChildAt(1), "O-coins");
        OnScreen.assertTextShown(cards.getChildAt(1), "120");
        // the allowances, each with its unit once
        assertEquals("1,024 MB", findText(sections(home).findViewById(1), "1,024").getText().toString());
        // the pack card list: the collection's two packs
        RecyclerView packs = sections(home).findViewById(3).findViewById(R.id.recyclerView);
        assertEquals(2, packs.getAdapter().getItemCount());
        // the countdown offer: time left until the offer's end, two hours after the server's clock
        TextView timer = sections(home).findViewById(4).findViewById(R.id.cardTimer2);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("0[12]:[0-5]\\d:[0-5]\\d"));
        OnScreen.assertShown(timer);
        OnScreen.assertTextShown(sections(home).findViewById(4), "Data 3 GB at half price");
        // the quick links (template 1): the group's banners as button cards, the one with a button titled
        assertTrue(texts(sections(home).findViewById(5)), await(() -> findText(sections(home).findViewById(5), "Top up now >") != null, 20));
        OnScreen.assertTextShown(sections(home).findViewById(5), "Quick links");
        OnScreen.assertShown((View) OnScreen.assertTextShown(sections(home).findViewById(5), "Top up now >").getParent());
        // the offers section (its own url, template 8): its title and a card for each of its packs, with the pack's price
        assertTrue(await(() -> sections(home).findViewById(6) != null && findText(sections(home).findViewById(6), "Data 6 GB") != null, 20));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(6), "Offers for you"));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(6), "Data 6 GB"));
        OnScreen.assertTextShown(sections(home).findViewById(6), "3000 Ks");
        // a tap on the first card asks to confirm buying its pack, at its price; its close button dismisses it
        ((View) OnScreen.find(sections(home).findViewById(6), "Data 6 GB").getParent()).performClick();
        assertTrue("confirmation", await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ConfirmPackDialog, 20));
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        OnScreen.assertTextShown(confirm.getView(), "Buy Data 6 GB?");
        OnScreen.assertTextShown(confirm.getView(), "Price: 3000 Ks");
        OnScreen.assertShown(confirm.getView().findViewById(R.id.btnClose)).performClick();
        assertTrue(await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") == null, 10));
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms

        tapFirstBanner(home);
        // a link to banner group 44's games page: while it loads, the page shows its loader, one of the home's page loaders
        assertTrue(await(StartApp.AppRunner::noRequestOnItsWay, 20));
        runner.newIntent(StartApp.link("ALL##REDIRECT##GETBANNERCLICK##44##sms"));
        assertTrue(await(() -> home.getCurrentFragment() instanceof BrowserFragment && home.getCurrentFragment().getView() != null, 20));
        OnScreen.assertShown(home.getCurrentFragment().getView().findViewById(R.id.new_loader_container).findViewById(R.id.iv_logo));
    }

    /** A subscriber of another network: the main balance card offers the balance of the number, by its last four digits. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void anotherNetworksSubscriberIsOfferedTheBalanceOfTheNumber() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("mpt_profile_status", "0"); // a wallet profile: the app opens on home
        Pelnora home = start("09851234567", false);
        // each section list the home asks for as its answers come in builds the card row anew, and 100 ms after binding the
        // card it selects (the wallet's, once the wallet's profile is in) the row slides to it: the user waits for the home's
        // last list and for the row to rest on its selected card
        assertTrue(texts(sections(home)), await(() -> {
            View section = sections(home).findViewById(1);
            RecyclerView row = section == null ? null : section.findViewById(R.id.tertiary_list);
            if (row == null || OnScreen.find(row, "ending in 4567") == null || !StartApp.AppRunner.noRequestOnItsWay()
                    || row.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return false;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i).findViewById(R.id.selectedView).getVisibility() == View.VISIBLE) return true;
            }
            return false;
        }, 20));
        RecyclerView cards = sections(home).findViewById(1).findViewById(R.id.tertiary_list);
        OnScreen.scrolledTo(OnScreen.find(cards, "Balance of the number ending in 4567")); // the first card, the list scrolled back to it
    }

    /** On a small phone each allowance under the balance cards reads whole, its amount over its name, inside the card's body. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: what fits the 320x470 window here fits there
    public void theAllowancesReadWholeUnderTheBalanceCards() throws Exception {
        Pelnora home = start();
        assertTrue(await(() -> allLoaded(home) && findText(sections(home).findViewById(1), "1,024 MB") != null, 30)); // the allowances come in their own answer
        for (String text : new String[]{"1,024 MB", "Data", "Voice"}) {
            TextView shown = OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(1), text)); // the user scrolls back up to it
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(text + ": " + seen, shown.getLocalVisibleRect(seen) && seen.height() == shown.getHeight());
        }
    }

    /** The balance card's Refresh, offered again once the config's refresh time (300 s) has run out, shows the new balance. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure, as the allowances' test
    public void theBalanceCardsRefreshShowsTheNewBalance() throws Exception {
        Pelnora home = start();
        assertTrue(await(() -> allLoaded(home) && StartApp.AppRunner.noRequestOnItsWay(), 30));
        server.state().account(NUMBER).balance = 3000;
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        View card = sections(home).findViewById(1);
        RecyclerView cards = card.findViewById(R.id.tertiary_list);
        OnScreen.scrolledTo(OnScreen.find(cards.getChildAt(0), "2,500"));
        OnScreen.scrolledTo(card.findViewById(R.id.imgRefresh)).performClick();
        assertTrue(await(() -> findText(cards.getChildAt(0), "3,000") != null, 20));
        OnScreen.assertTextShown(cards.getChildAt(0), "3,000");
    }

    /** Taps the carousel's first banner, whose link (ALL##REDIRECT##BUYPACKSV1) opens the footer's buy-packs page. */
    private static void tapFirstBanner(Pelnora home) throws Exception {
        ViewPager banners = banners(home);
        View first = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(banners.getChildAt(i).getTag())) first = banners.getChildAt(i);
        }
        ImageView image = OnScreen.assertShown((ImageView) first.findViewById(R.id.imgCard));
        assertTrue("the banner's image", await(() -> image.getDrawable() != null, 10));
        first.performClick();
        assertTrue(await(() -> home.getCurrentFragment() instanceof BuyPacksContainer, 20));
    }

    /** A banner's page locks the side menu; back on home, the menu icon opens it again. */
    @Test
    public void theMenuOpensAgainAfterABannerTapAndBack() throws Exception {
        // a phone shows the started screen's window, so the menu's slide-in runs
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        Pelnora home = start();
        assertTrue(await(() -> allLoaded(home), 30));
        tapFirstBanner(home);
        home.onBackPressed();
        assertTrue(await(() -> home.getCurrentFragment() instanceof BalanceAllowance, 10));
        home.findViewById(R.id.pelnora_toolbar_icon).performClick();
        DrawerLayout drawer = home.findViewById(R.id.pelnora_drawer);
        assertTrue(OnScreen.slides(drawer, () -> drawer.isDrawerOpen(GravityCompat.START) && home.findViewById(R.id.pelnora_drawer_menu).isShown(), 10));
    }

    /** A video banner's button (its btntext) and an open game's picture follow their banner's link: the packs page, the points history. */
    @Test
    public void aVideoBannersButtonAndAGamesPictureFollowTheirLinks() throws Exception {
        JSONObject banners = server.state().data("banners.json");
        JSONObject video = new JSONObject().put("id", 981).put("tempId", 11).put("video_url", "").put("btntext", "Buy packs").put("url", "ALL##REDIRECT##BUYPACKS");
        JSONObject game = new JSONObject().put("id", 991).put("title", "Lucky wheel").put("img", "").put("url", "ALL##REDIRECT##VIPPOINTHISTORY").put("game", new JSONObject()
                .put("locked", "N").put("enabletimer", "Y").put("validity", "01/02/2026 10:00:00 AM").put("servertime", "01/01/2026 10:00:00 AM"));
        server.state().serve("banners.json", banners.put("banners", banners.getJSONArray("banners")
                .put(new JSONObject().put("bannerid", "98").put("promobanners", new JSONArray().put(video)))
                .put(new JSONObject().put("bannerid", "99").put("promobanners", new JSONArray().put(game)))));
        HomeApi.page(new JSONArray().put(new JSONObject().put("secid", 194).put("sectype", 1).put("tmplid", 94).put("order", 1).put("bid", "98"))
                .put(new JSONObject().put("secid", 172).put("sectype", 15).put("tmplid", 72).put("order", 2).put("bid", "99")));
        Pelnora home = start("09512345670");
        assertTrue(texts(sections(home)), await(() -> sections(home).findViewById(194) != null && findText(sections(home).findViewById(194), "Buy packs >") != null
                && sections(home).findViewById(172) != null, 30));
        ViewPager pager = sections(home).findViewById(194).findViewById(R.id.bannersViewPager);
        View page = null; // the banner's own page, between the pager's two clones
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(pager.getChildAt(i).getTag())) page = pager.getChildAt(i);
        }
        assertEquals("Buy packs >", OnScreen.scrolledTo((TextView) page.findViewById(R.id.btnAction)).getText().toString());
        page.findViewById(R.id.btnAction).performClick();
        assertTrue(await(() -> home.getCurrentFragment() instanceof BuyPacksContainer && findText(home.getCurrentFragment().getView(), "Data 1.5 GB") != null, 20));
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Data 1.5 GB"); // the packs of the number's network, this one's (095)

        home.onBackPressed();
        assertTrue(await(() -> home.getCurrentFragment() instanceof BalanceAllowance && sections(home) != null && sections(home).findViewById(172) != null
                && sections(home).findViewById(172).findViewById(R.id.imgGame).isShown(), 20)); // the home's sections built again
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        OnScreen.scrolledTo(sections(home).findViewById(172).findViewById(R.id.imgGame)).performClick();
        assertTrue(await(() -> home.getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.vipnew.HistoryFragment
                && findText(home.getCurrentFragment().getView(), "Filter") != null, 20));
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "Filter");
    }

    /** A pack card's tap on home starts that offer's purchase for the user's own number (stored with 11 digits): the app asks to confirm the pack. */
    @Test
    public void aPackCardStartsItsOffersPurchase() throws Exception {
        Pelnora home = start("09412345678");
        assertTrue(await(() -> allLoaded(home), 30));
        View card = findText(sections(home).findViewById(3), "Data 1.5 GB");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        card.findViewById(R.id.caption_four).performClick();
        assertTrue(await(() -> {
            Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return dialog instanceof DialogFragment && dialog.getView() != null && findText(dialog.getView(), "You are buying Data 1.5 GB") != null;
        }, 20));
        View confirm = home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(confirm, "You are buying Data 1.5 GB");
        OnScreen.assertShown(confirm.findViewById(R.id.button_yes));
    }

    /** The M-Pitesan card's eye, on the user's registered wallet, shows the wallet's balance on the card. */
    @Test
    public void theWalletCardsEyeShowsTheWalletBalance() throws Exception {
        Pelnora home = start();
        // the token's answer builds the home again (BalanceAllowance.refreshPromoBanners): the eye is tapped once that is done
        assertTrue(await(() -> allLoaded(home) && StartApp.AppRunner.noRequestOnItsWay(), 30));
        RecyclerView cards = sections(home).findViewById(1).findViewById(R.id.tertiary_list);
        View wallet = OnScreen.find(cards, "M-Pitesan");
        while (wallet.getParent() != cards) wallet = (View) wallet.getParent();
        View card = OnScreen.scrolledTo(wallet);
        OnScreen.scrolledTo(card.findViewById(R.id.imgEye)).performClick();
        assertTrue(texts(card), await(() -> findText(card, "50000") != null, 10));
        OnScreen.assertTextShown(card, "50000");
        OnScreen.assertTextShown(card, "M-Pitesan");
    }

    /** A wallet not yet active (the profile's level 0): its card's title, moved to the start by the code, reads whole on the card;
     *  a tap on the card asks to activate it. */
    @Test
    public void aWalletNotYetActiveKeepsItsCardsTitleWhole() throws Exception {
        server.state().account("09412345999").walletLevel = 0;
        Pelnora home = start("09412345999");
        assertTrue(await(() -> allLoaded(home), 30));
        RecyclerView cards = sections(home).findViewById(1).findViewById(R.id.tertiary_list);
        View wallet = OnScreen.find(cards, "M-Pitesan");
        while (wallet.getParent() != cards) wallet = (View) wallet.getParent();
        TextView title = OnScreen.assertTextShown(OnScreen.scrolledTo(wallet), "M-Pitesan");
        android.graphics.Rect seen = new android.graphics.Rect();
        boolean visible = title.getLocalVisibleRect(seen);
        assertTrue(seen + " of " + title.getWidth(), visible && seen.width() == title.getWidth()); // not cut by the card
        View card = wallet;
        OnScreen.scrolledTo(card.findViewById(R.id.layout_offer)).performClick();
        String activate = home.getString(R.string.L_Activate_CBM);
        assertTrue(texts(card), await(() -> findText(card, activate) != null, 10)); // its size only NATIVE measures: LEGACY fonts fill the card with the title
    }

    private static SwipeRefreshLayout swipe(Pelnora home) {
        return home.getCurrentFragment().getView().findViewById(R.id.swipeContainerhome);
    }

    /** The user pulls the home tab down: its refresh asks for the section list again. */
    private static void pullToRefresh(Pelnora home) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = swipe(home);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * The home at rest: for a second of its clock no request of the app on its way and the same section views. A section's banners
     * take their place 500 ms after their answer (DynamicSectionHandler.onDataLoaded), so a pull before then had them back after its
     * list took them away; and a request to the stand-in may come and go between two looks, its section drawn anew after the wait.
     */
    private static boolean atRest(Pelnora home) throws InterruptedException {
        int[] quiet = {0};
        java.util.List<?>[] seen = {null};
        return await(() -> {
            java.util.List<View> shown = new java.util.ArrayList<>();
            for (int i = 0; i < sections(home).getChildCount(); i++) shown.add(sections(home).getChildAt(i));
            quiet[0] = StartApp.AppRunner.noRequestOnItsWay() && shown.equals(seen[0]) ? quiet[0] + 1 : 0;
            seen[0] = shown;
            return quiet[0] == 10;
        }, 20);
    }

    @Test
    public void anEmptyOrUnreadableSectionListTakesTheSectionsAway() throws Exception {
        Pelnora home = start();
        assertTrue(await(() -> allLoaded(home), 30));
        // the lists the home asked for as it opened (again when the config's banners changed) are all in and laid out: none lands after the empty one
        assertTrue(atRest(home));
        HomeApi.page(new JSONArray());
        pullToRefresh(home);
        assertTrue(texts(sections(home)), await(() -> !swipe(home).isRefreshing() && sections(home).getChildCount() == 0, 20));

        HomeApi.page(null);
        pullToRefresh(home);
        assertTrue(await(() -> allLoaded(home), 30) && atRest(home));
        HomeApi.page("no list");
        pullToRefresh(home);
        assertTrue(texts(sections(home)), await(() -> !swipe(home).isRefreshing() && sections(home).getChildCount() == 0, 20));
    }

    /**
     * A home video section of a YouTube id: when its player asks for full screen, YoutubeFullScreen plays the video
     * from the time the page reports, and its exit hands the time it reached back to the home's player.
     */
    @Test
    public void aYoutubeVideoGoesFullScreenAndBackAtItsTime() throws Exception {
        HomeApi.page(new JSONArray().put(new JSONObject().put("secid", 9).put("sectype", 29).put("tmplid", 100).put("order", 1)
                .put("title", "Watch").put("shortlinks", new JSONArray().put(new JSONObject().put("url", "vid123")))));
        Pelnora home = start();
        assertTrue(await(() -> sections(home).findViewById(9) != null, 20));
        ShadowWebView player = Shadows.shadowOf((WebView) sections(home).findViewById(9).findViewById(R.id.webView));
        assertTrue(player.getLastLoadData().data.contains("embed/vid123"));

        player.getWebChromeClient().onShowCustomView(new View(home), null); // the page's video goes full screen
        player.getLastEvaluatedJavascriptCallback().onReceiveValue("42.7"); // getCurrentTime()
        player.getLastEvaluatedJavascriptCallback().onReceiveValue("true"); // isPlaying()
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        YoutubeFullScreen full = Robolectric.buildActivity(YoutubeFullScreen.class, started).setup().get();
        ShadowWebView fullPage = Shadows.shadowOf((WebView) full.findViewById(R.id.webview));
        assertTrue(fullPage.getLastLoadData().data.contains("embed/vid123?"));
        assertTrue(fullPage.getLastLoadData().data.contains("player.seekTo(42, true)"));

        full.findViewById(R.id.exit_fullscreen_icon).performClick();
        assertTrue(full.isFinishing());
        fullPage.getLastEvaluatedJavascriptCallback().onReceiveValue("50.2"); // getCurrentVideoTime()
        fullPage.getLastEvaluatedJavascriptCallback().onReceiveValue("false"); // isPlaying()
        assertTrue(await(() -> player.getLastLoadData().data.contains("player.seekTo(50, true)"), 5));
    }

    /** The home built anew by a pull leaves one video section listening for the full screen's return, not one for each build. */
    @Test
    public void aVideoSectionBuiltAnewListensOnceForItsReturn() throws Exception {
        HomeApi.page(new JSONArray().put(new JSONObject().put("secid", 9).put("sectype", 29).put("tmplid", 100).put("order", 1)
                .put("title", "Watch").put("shortlinks", new JSONArray().put(new JSONObject().put("url", "vid123")))));
        Pelnora home = start();
        assertTrue(await(() -> sections(home).findViewById(9) != null, 20) && atRest(home));
        pullToRefresh(home);
        assertTrue(await(() -> !swipe(home).isRefreshing(), 20) && atRest(home));
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        assertEquals(1, ((java.util.Map<String, java.util.List<?>>) actions.get(LocalBroadcastManager.getInstance(home)))
                .get("com.pelnora.selfcare.playback_youtube_video").size());
    }

    /** The footer's Scan QR tab opens the app's scanner. */
    @Test
    public void theFooterScanQrTabOpensTheScanner() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // the footer the stand-in serves (a config refresh) replaces the app's built-in one, whose Scan QR names no
        // scanner, from the next start on
        Pelnora first = start();
        assertTrue(await(() -> SecurePrefs.getInstance(first).getString("footer").contains("MULTISCAN"), 20));
        Pelnora home = start();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) ; // what the app started before the tap
        OnScreen.assertTextShown(home.getTabLayout(), "M-Pitesan"); // the longest name reads whole
        OnScreen.assertTextShown(home.getTabLayout(), "Scan QR");
        home.getTabLayout().getTabAt(2).view.performClick();
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null, 10));
        assertEquals("com.pelnora.selfcare.VisionCommonFullScannerActivity", started[0].getComponent().getClassName());
    }

    /** A banner with a preview opens its page: its title, pictures and description, and its button goes on to the banner's link. */
    @Test
    public void aBannersPreviewShowsItsPageAndItsButtonFollowsTheLink() throws Exception {
        Pelnora home = start();
        assertTrue(await(() -> allLoaded(home), 30));
        ViewPager banners = banners(home);
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (Integer.valueOf(2).equals(banners.getChildAt(i).getTag())) {
                banners.getChildAt(i).performClick();
                break;
            }
        }
        assertTrue(await(() -> home.getCurrentFragment() instanceof PreviewFragment && home.getCurrentFragment().getView() != null, 20));
        View preview = home.getCurrentFragment().getView();
        OnScreen.assertTextShown(preview, "Top up 5,000 Ks or more this week and get 500 Ks more");
        ImageView picture = preview.findViewById(R.id.offerImage);
        assertTrue("the preview's picture", await(() -> picture.getDrawable() != null, 10));
        OnScreen.assertShown(picture);
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        OnScreen.assertTextShown(preview, "Top up now").performClick();
        assertTrue(await(() -> home.getCurrentFragment() instanceof TopupFast, 20));
    }

    /**
     * Sections of the banner templates PromoAdapter3 draws (circle panels, cards, category cards, the banner strip, the
     * main category with its button, the promo banner with its tag): each shows its title and its first banner's picture
     * and words, read on a phone's screen.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theBannerTemplatesShowTheirBanners() throws Exception {
        int[] templates = {38, 91, 51, 53, 93, 70, 50, 49, 64};
        String[] words = {"Welcome", "Welcome", "Welcome", "Welcome", "Welcome", null, null, "Top up now", "Top up now"};
        JSONArray page = new JSONArray();
        for (int i = 0; i < templates.length; i++) {
            page.put(new JSONObject().put("secid", 20 + i).put("sectype", 1).put("tmplid", templates[i]).put("order", i + 1)
                    .put("bid", words[i] == null || words[i].equals("Welcome") ? "97" : "1").put("title", "Template " + templates[i]));
        }
        HomeApi.page(page);
        Pelnora home = start();
        BooleanSupplier drawn = () -> {
            for (int i = 0; i < templates.length; i++) {
                View section = sections(home).findViewById(20 + i);
                if (section == null || section.findViewById(R.id.ivBigImage) == null || words[i] != null && OnScreen.find(section, words[i]) == null) return false;
            }
            return true;
        };
        // the page is drawn again once the config's banners are in, each banner section 500 ms after its answer
        assertTrue(texts(sections(home)), await(drawn, 20) && atRest(home) && await(drawn, 20));
        for (int i = 0; i < templates.length; i++) {
            int secid = 20 + i;
            String word = words[i];
            View section = sections(home).findViewById(secid);
            OnScreen.scrolledTo(OnScreen.find(section, "Template " + templates[i]));
            OnScreen.scrolledTo(section.findViewById(R.id.ivBigImage));
            if (word != null) OnScreen.scrolledTo(OnScreen.find(section, word));
        }
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(28), "Top up 5,000 Ks and get 500 Ks bonus"));
    }

    /** The countdown offer's Get it asks to confirm its pack. */
    @Test
    public void theCountdownOffersGetItAsksToConfirmItsPack() throws Exception {
        Pelnora home = start();
        assertTrue(await(() -> allLoaded(home), 30));
        OnScreen.tap(OnScreen.assertTextShown(sections(home).findViewById(4), "Get it >")); // the user's finger on the card's word
        assertTrue(await(() -> {
            Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return dialog instanceof DialogFragment && dialog.getView() != null && findText(dialog.getView(), "Data 3 GB at half price") != null;
        }, 20));
        View confirm = home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(confirm, "You are buying Data 3 GB at half price");
        OnScreen.assertShown(confirm.findViewById(R.id.button_yes));
    }

    /** The config's banner sections of other templates each show their title and View all, and 5, 12 and 14 their banners;
     *  an offers section of template 9 its packs' cards,
     *  63 its title and link, 77 and 71 their line of news, 13 its band and cards, a group section (22) its groups' cards,
     *  95 its grid, 72 and 43 a game's picture over its unlock offers, 7 without metadata its title over its two banners. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void bannerSectionsOfOtherTemplatesShowTheirTitlesAndBanners() throws Exception {
        int[] templates = {5, 12, 14, 57, 58, 69};
        JSONArray page = new JSONArray();
        for (int t : templates) page.put(new JSONObject().put("secid", 100 + t).put("sectype", 1).put("tmplid", t).put("order", t).put("bid", "1")
                .put("title", "Template " + t).put("metadata", new JSONObject().put("moretitle", "All").put("moreurl", "ALL##REDIRECT##TOPUP")));
        for (int t : new int[]{63, 77, 71}) page.put(new JSONObject().put("secid", 100 + t).put("sectype", 29).put("tmplid", t).put("order", t)
                .put("metadata", new JSONObject().put("title", "Line " + t).put("moretitle", "See all")).put("shortlinks", new JSONArray().put(new JSONObject().put("longtext", "News " + t))));
        page.put(new JSONObject().put("secid", 113).put("sectype", 1).put("tmplid", 13).put("order", 13).put("bid", "1"));
        page.put(new JSONObject().put("secid", 122).put("sectype", 22).put("tmplid", 22).put("order", 22).put("metadata", new JSONObject())
                .put("groupdata", new JSONArray().put(new JSONObject().put("bid", "97").put("metadata", new JSONObject().put("title", "Group 22")))));
        page.put(new JSONObject().put("secid", 195).put("sectype", 1).put("tmplid", 95).put("order", 95).put("bid", "95").put("title", "Template 95"));
        JSONObject banners = server.state().data("banners.json"); // 95's group of nine banners: seven and More, or all nine and Less
        JSONArray nine = new JSONArray();
        for (int i = 1; i <= 9; i++) nine.put(new JSONObject().put("id", 950 + i).put("header", "Cell " + i).put("img", "").put("order", i).put("url", "ALL##REDIRECT##TOPUP"));
        server.state().serve("banners.json", banners.put("banners", banners.getJSONArray("banners").put(new JSONObject().put("bannerid", "95").put("promobanners", nine))));
        for (int t : new int[]{72, 43}) page.put(new JSONObject().put("secid", 100 + t).put("sectype", 15).put("tmplid", t).put("order", t).put("bid", "43"));
        for (int[] t : new int[][]{{4, 1, 1}, {41, 15, 1}, {7, 1, 97}, {6, 6, 1}}) page.put(new JSONObject().put("secid", 100 + t[0]).put("sectype", t[1]).put("tmplid", t[0])
                .put("order", t[0]).put("bid", String.valueOf(t[2])).put("title", "Template " + t[0]).put("metadata", new JSONObject().put("moretitle", "All").put("moreurl", "ALL##REDIRECT##TOPUP")));
        page.put(new JSONObject().put("secid", 207).put("sectype", 1).put("tmplid", 7).put("order", 8).put("bid", "51").put("title", "Template 7 of two")); // no metadata
        JSONObject offers = server.state().data("home_offers.json"); // the server's coupon offer of template 76: two offers
        offers.getJSONObject("coupon").put("tmplid", 76).getJSONArray("data").put(new JSONObject().put("id", "1").put("title", "Voice 100 Mins").put("shortdesc", "Ends today").put("imgurl", "").put("endsinminutes", 60));
        server.state().serve("home_offers.json", offers);
        page.put(new JSONObject().put("secid", 176).put("sectype", 24).put("tmplid", 75).put("order", 76));
        HomeApi.page(page.put(new JSONObject().put("secid", 6).put("sectype", 2).put("tmplid", 9).put("order", 9).put("url", "home/GetSectionOffers")));
        Pelnora home = start();
        assertTrue(texts(sections(home)), await(() -> sections(home).findViewById(112) != null && findText(sections(home).findViewById(112), "Welcome") != null
                && sections(home).findViewById(6) != null && findText(sections(home).findViewById(6), "Data 6 GB") != null
                && StartApp.AppRunner.noRequestOnItsWay(), 30));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // each section is drawn anew 500 ms after its banners come
        for (int t : templates) {
            OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(100 + t), "Template " + t));
            OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(100 + t), "All >"));
        }
        OnScreen.scrolledTo(sections(home).findViewById(105).findViewById(R.id.imgBanner)); // 5: the banners' pager
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(112), "Welcome")); // 12: the first banner's band
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(112), "Top up")); // and the other's card
        OnScreen.scrolledTo(sections(home).findViewById(114).findViewById(R.id.snapList)); // 14: the banners' cards
        OnScreen.scrolledTo(sections(home).findViewById(169).findViewById(R.id.icon_image)); // 69: its picture
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(6), "Data 6 GB")); // an offers section of template 9: its packs' cards
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(6), "3000 Ks"));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(163), "Line 63")); // 63: a title and its link
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(163), "See all"));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(177), "News 77")); // 77 and 71: a line of news
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(171), "News 71"));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(113), "Welcome")); // 13: the first banner's band
        OnScreen.scrolledTo(sections(home).findViewById(113).findViewById(R.id.ivBigImage)); // and the other's card
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(113), "Top up"));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(122), "Group 22")); // 22: a group's title and its banners' cards
        OnScreen.scrolledTo(sections(home).findViewById(122).findViewById(R.id.ivBigImage));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(122), "Welcome"));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(195), "Template 95")); // 95: its title over the banners' grid
        OnScreen.scrolledTo(sections(home).findViewById(195).findViewById(R.id.closeG));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(195), "Cell 7"));
        assertNull(OnScreen.find(sections(home).findViewById(195), "Cell 9"));
        ((View) OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(195), "More")).getParent()).performClick(); // More: all nine
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(195), "Cell 9"));
        ((View) OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(195), "Less")).getParent()).performClick(); // Less: seven again
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(195), "More"));
        for (int t : new int[]{72, 43}) { // 72 and 43: the game's picture over its unlock offers
            OnScreen.scrolledTo(sections(home).findViewById(100 + t).findViewById(R.id.imgGame));
            OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(100 + t), "Unlock with a pack"));
            OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(100 + t), "Data 1.5 GB"));
            OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(100 + t), "Buy"));
        }
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(104), "Welcome")); // 4 and 41: their banners' cards
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(141), "Welcome"));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(107), "Template 7")); // 7: its title, link and banners
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(107), "All"));
        OnScreen.scrolledTo(sections(home).findViewById(107).findViewById(R.id.img1));
        OnScreen.scrolledTo(sections(home).findViewById(107).findViewById(R.id.img4));
        View two = sections(home).findViewById(207); // 7 without metadata: its title over its group's two banners, no empty slot beside them
        OnScreen.scrolledTo(OnScreen.find(two, "Template 7 of two"));
        OnScreen.scrolledTo(two.findViewById(R.id.img2));
        assertFalse(two.findViewById(R.id.img3).isShown() || two.findViewById(R.id.img4).isShown());
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(106), "Data (GB)")); // 6: the build-your-own-pack page
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(158), "Welcome")); // 58: its carousel's tiles
        OnScreen.scrolledTo(sections(home).findViewById(158).findViewById(R.id.image_icon));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(176), "Voice 100 Mins")); // 76: its two offers, each with its time left
        OnScreen.scrolledTo(sections(home).findViewById(176).findViewById(R.id.cardText6));
        OnScreen.scrolledTo(OnScreen.find(sections(home).findViewById(176), "Data 3 GB at half price"));
        OnScreen.scrolledTo(sections(home).findViewById(176).findViewById(R.id.cardTimer2));
    }
}
