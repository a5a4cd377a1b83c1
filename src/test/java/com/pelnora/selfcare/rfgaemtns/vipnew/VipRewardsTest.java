package com.pelnora.selfcare.rfgaemtns.vipnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.databinding.VipDetailsBinding;
import backend.BackendServer;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.dialogfragments.CategoriesSelectionDialog;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;

/** The VIP rewards home, opened by its link: its points section and the redeem offers, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: what fits the 320x470 window here fits there
public class VipRewardsTest {
    private static final String NUMBER = "09412345670";

    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora pelnora;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        launch(NUMBER);
    }

    /** The app started on the number's saved session, at rest on its home. */
    private void launch(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, number);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        pelnora = controller.get();
        assertTrue("home tab", await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance
                && pelnora.getVipData() != null, 20));
    }

    @After
    public void tearDown() throws Exception {
        await(StartApp.AppRunner::noRequestOnItsWay, 30); // answered in this test, not in the next (see SettingsTest.tearDown)
        BackendServer.stop();
    }

    /** Runs the looper as a phone does, its clock 100 ms on a step, until the condition holds: at most seconds of that clock. */
    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int step = 0; step < seconds * 10; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private View section(int id) {
        View page = pelnora.getCurrentFragment().getView();
        return page == null ? null : page.findViewById(id);
    }

    /** Waits for the section to show its first text, scrolls to it and asserts each text shown; returns it. */
    private View assertSectionShows(int id, String... texts) throws Exception {
        assertTrue("section " + id, await(() -> section(id) != null && OnScreen.find(section(id), texts[0]) != null, 10));
        OnScreen.scrolledTo(section(id));
        for (String text : texts) {
            OnScreen.assertTextShown(section(id), text);
        }
        return section(id);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void openVipHome() throws Exception {
        controller.newIntent(StartApp.link("ALL##REDIRECT##viprewards"));
        assertTrue("VIP home", await(() -> pelnora.getCurrentFragment() instanceof VIPRewardsNew
                && section(301) != null && section(302) != null, 20));
    }

    @Test
    public void theVipLinkShowsThePointsSectionAndTheRedeemOffers() throws Exception {
        openVipHome();
        assertTrue("the account's points", await(() -> "120".equals(text(pelnora.getCurrentFragment().getView(), R.id.points_tv).replaceAll("[^0-9]", "")), 20));
        // the points section: those to spend, and the points that take the account to the next tier (Silver, 1000)
        assertEquals("120 points", OnScreen.scrolledTo((TextView) section(301).findViewById(R.id.totalTv)).getText().toString());
        OnScreen.assertTextShown(section(301), "Earn points: 880");

        View category = ((ViewGroup) section(302).findViewById(R.id.groupContainer)).getChildAt(0);
        assertEquals("Data", text(category, R.id.titleTv));
        OnScreen.scrolledTo(OnScreen.find(category, "Earn 880 more points to reach Silver How to earn >")); // the tier's message
        assertEquals(3, ((RecyclerView) category.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** A category without offers ahead of the others: the redeem section still shows the next category's offers. */
    @Test
    public void aCategoryWithoutOffersLeavesTheNextCategorysOffersShown() throws Exception {
        JSONObject vip = server.state().data("vip.json");
        JSONArray categories = new JSONArray().put(new JSONObject().put("id", "10").put("category_name", "Voice").put("promo_data", new JSONArray()));
        for (int i = 0; i < vip.getJSONArray("categories").length(); i++) categories.put(vip.getJSONArray("categories").get(i));
        server.state().serve("vip.json", vip.put("categories", categories));
        openVipHome();
        assertSectionShows(302, "1 GB data");
    }

    /** The VIP category link opens the VIP home with the popup of the stand-in's categories: a category tapped and
     *  confirmed is kept, and the popup opened again shows it chosen; its later closes it. */
    @Test
    public void theCategoryLinkKeepsTheCategoryChosen() throws Exception {
        controller.newIntent(StartApp.link("ALL##REDIRECT##VIPCATEGORYPOPUP"));
        assertTrue("the popup", await(() -> popup() != null && OnScreen.find(popup(), "Data") != null, 20));
        OnScreen.assertTextShown(popup(), "Choose the rewards you like");
        View cell = (View) OnScreen.assertTextShown(popup(), "Data").getParent();
        assertEquals(R.drawable.detail_item, Shadows.shadowOf(cell.getBackground()).getCreatedFromResId());
        cell.performClick();
        // until the snackbar is in, frames wait for the clock the wait moves: an unpaused Choreographer moves the clock 15 ms a
        // frame itself, so while a loading shimmer runs one idle passed seconds, and the 3 s snackbar came and went between two looks
        ShadowChoreographer.setPaused(true);
        OnScreen.assertTextShown(popup(), "Confirm").performClick();
        assertTrue("closed", await(() -> popup() == null, 10));
        // findViewById gives only the first snackbar view of the window, which may be an earlier one: the word is looked for in any
        TextView[] shown = new TextView[1];
        assertTrue("the app's word in its snackbar", await(() -> (shown[0] = OnScreen.find(pelnora.getWindow().getDecorView(),
                "Your reward preferences are saved")) != null && shown[0].getId() == R.id.snackbarMessage, 20));
        ShadowChoreographer.setPaused(false);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // its slide in (250 ms) ends
        OnScreen.assertShown(shown[0]);
        assertEquals("11", server.state().account(NUMBER).vipCategories);

        Thread.sleep(350); // DeeplinkHandler drops a second link within 300 ms
        controller.newIntent(StartApp.link("ALL##REDIRECT##VIPCATEGORYPOPUP"));
        assertTrue("the popup again", await(() -> popup() != null && OnScreen.find(popup(), "Data") != null, 20));
        cell = (View) OnScreen.assertTextShown(popup(), "Data").getParent();
        assertEquals(R.drawable.detail_item2, Shadows.shadowOf(cell.getBackground()).getCreatedFromResId());
        OnScreen.assertTextShown(popup(), "Update later >").performClick();
        assertTrue("closed", await(() -> popup() == null, 10));
        assertTrue(pelnora.getCurrentFragment() instanceof VIPRewardsNew);
    }

    private View popup() {
        Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof CategoriesSelectionDialog ? dialog.getView() : null;
    }

    /** An offer redeemed from the VIP home lowers the points the home shows, and those the points section has to spend. */
    @Test
    public void redeemingAnOfferOnTheVipHomeShowsTheLowerPoints() throws Exception {
        server.state().account(NUMBER).points = 1000;
        openVipHome();
        RecyclerView offers = ((ViewGroup) section(302).findViewById(R.id.groupContainer)).getChildAt(0).findViewById(R.id.recyclerView);
        offers.measure(0, 0);
        offers.layout(0, 0, 1000, 1000);
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        offers.getChildAt(0).performClick(); // "1 GB data" for 300 points
        assertTrue("redeem", await(() -> redeemButton() != null, 10));
        View confirm = redeemButton().getRootView();
        OnScreen.assertTextShown(confirm, "Redeem 1 GB data for 300 points?");
        assertEquals("300", OnScreen.assertShown((TextView) confirm.findViewById(R.id.point_text)).getText().toString());
        OnScreen.assertShown(redeemButton()).performClick();
        assertTrue(await(() -> "700".equals(text(pelnora.getCurrentFragment().getView(), R.id.points_tv).replaceAll("[^0-9]", "")), 20));
        assertTrue("points section", await(() -> section(301) != null && "700 points".equals(text(section(301), R.id.totalTv))
                && StartApp.AppRunner.noRequestOnItsWay(), 10)); // the rebuilt home's later sections move it on
        OnScreen.scrolledTo(section(301).findViewById(R.id.totalTv));
        assertTrue("redeem offers", await(() -> section(302) != null && OnScreen.find(section(302), "1 GB data") != null, 10));
        OnScreen.scrolledTo(OnScreen.find(section(302), "1 GB data")); // the rebuilt home still offers its redeem section
        pelnora.onBackPressed(); // home, which reloads the account after the redeem
        assertTrue("home", await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance
                && "700".equals(pelnora.getVipData().optString("current_om_points")), 20));
    }

    private View redeemButton() {
        Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.redeem_btn);
    }

    @Test
    public void theVipHomeShowsItsTierTabsAndLinkSections() throws Exception {
        openVipHome();
        assertTrue("link sections", await(() -> section(303) != null && section(304) != null && section(305) != null, 10));

        assertEquals(2, ((TabLayout) section(303).findViewById(R.id.tabs)).getTabCount());
        assertTrue("tier pages", ((ViewPager) section(303).findViewById(R.id.viewpager)).getChildCount() > 0);
        assertEquals("My points history", text(section(304), R.id.titleText));
        assertEquals("My benefits | ", ((TextView) ((ViewGroup) section(305)).getChildAt(0)).getText().toString());
        // the promotions banner section (bid 21): its title and link, and the banner in its pager
        assertTrue("promotions", await(() -> section(306) != null, 10));
        OnScreen.scrolledTo(OnScreen.find(section(306), "VIP promotions"));
        OnScreen.assertTextShown(section(306), "View all");
        ViewPager banners = section(306).findViewById(R.id.viewPager);
        assertTrue("banner", await(() -> banners.getChildCount() == 1, 10));
        OnScreen.scrolledTo(banners.getChildAt(0).findViewById(R.id.offerImage));
        // the earn-more title cards (bid 23), a card a link
        assertSectionShows(307, "packs", "Earn more points", "up");
        // the offer cards (bid 24): a card's title, text and button
        assertSectionShows(308, "Weekend data", "Offers for you", "Double data", "Get it");
        // the icon cards (tmplid 12, bid 25): the band the first item fills, then a card a link
        assertSectionShows(309, "History", "Ways to earn", "Earn points every day");
        // the wide cards (tmplid 13, bid 26, the title row hidden): the band, a card's title and text
        assertSectionShows(310, "1 GB data", "Spend your points", "For 300 points");
        // the banner card (tmplid 14, bid 27): the first banner's header over the next two's pictures
        OnScreen.assertShown(assertSectionShows(311, "Partner deals this week", "Partner deals").findViewById(R.id.square3));
        // the button cards (tmplid 1, bid 28)
        assertSectionShows(312, "Refer", "Shortcuts", "Buy packs");
        // the pictures (tmplid 7, banner group 97)
        OnScreen.assertShown(assertSectionShows(313, "VIP moments").findViewById(R.id.image_4));
        // the reward cards (tmplid 16): an offer of tmplid 37's points and name, one of 28's name and validity
        assertSectionShows(315, "1 GB data", "Reward cards", "300", "10 GB data", "30 days");
        // the reward pages (tmplid 17): a page of three offers under the title and its link
        assertSectionShows(316, "1 GB data", "Reward picks", "View all >", "10 GB data", "5 GB data");
    }

    /** The wide cards (tmplid 13) show their two cards twice over: a drag of the carousel past the first two starts again at the first card. */
    @Test
    public void theWideCardsCarouselDraggedPastItsCardsStartsAgainAtTheFirst() throws Exception {
        openVipHome();
        RecyclerView cards = (RecyclerView) ((ViewGroup) assertSectionShows(310, "1 GB data").findViewById(R.id.snapList)).getChildAt(0);
        LinearLayoutManager manager = (LinearLayoutManager) cards.getLayoutManager();
        int stride = manager.getDecoratedLeft(cards.getChildAt(1)) - manager.getDecoratedLeft(cards.getChildAt(0));
        for (int card = 0; card < 4; card++) {
            cards.scrollBy(stride, 0);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, manager.findFirstVisibleItemPosition());
    }

    /** The tier icon, the points card's My benefits, a benefits link (whose benefits Pelnora asks for) and a partner deals picture show the tiers at the user's. */
    @Test
    public void theTierIconAndMyBenefitsShowTheTiersAndTheirBenefits() throws Exception {
        openVipHome();
        View tierIcon = section(R.id.logo_iv);
        assertTrue("benefits", await(() -> {
            tierIcon.performClick(); // once the benefits are in, the tap opens their page
            pelnora.getSupportFragmentManager().executePendingTransactions();
            return pelnora.getCurrentFragment() instanceof BenefitsFragment;
        }, 20));
        assertBenefitsShown();
        BenefitsFragment benefits = (BenefitsFragment) pelnora.getCurrentFragment();
        assertTrue("earn-points grid", await(() -> benefits.binding.recycler.getChildCount() == 2, 10)); // the tier's bid_earn_points cards
        OnScreen.scrolledTo(benefits.binding.recycler.getChildAt(1));
        OnScreen.scrolledTo(OnScreen.find(benefits.bannerContainer, "Double points weekend")); // and its promotions (bid_special_benefits)

        pelnora.onBackPressed();
        assertTrue("VIP home", await(() -> pelnora.getCurrentFragment() instanceof VIPRewardsNew && section(301) != null, 10));
        section(301).findViewById(R.id.viewMyBenefits).performClick();
        assertTrue("my benefits", await(() -> pelnora.getCurrentFragment() instanceof BenefitsFragment, 20));
        assertBenefitsShown();

        pelnora.onBackPressed();
        assertTrue("VIP home", await(() -> pelnora.getCurrentFragment() instanceof VIPRewardsNew, 10));
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        controller.newIntent(StartApp.link("ALL##REDIRECT##VIPMYBENIFITS"));
        assertTrue("the benefits link", await(() -> pelnora.getCurrentFragment() instanceof BenefitsFragment, 20));
        assertBenefitsShown();

        pelnora.onBackPressed();
        assertTrue("VIP home", await(() -> pelnora.getCurrentFragment() instanceof VIPRewardsNew
                && section(311) != null && section(311).findViewById(R.id.square2) != null, 20));
        Thread.sleep(350);
        OnScreen.scrolledTo(section(311).findViewById(R.id.square2)).performClick(); // a picture of the partner deals carousel
        assertTrue("the partner deals picture", await(() -> pelnora.getCurrentFragment() instanceof BenefitsFragment, 20));
        assertBenefitsShown();
    }

    private void assertBenefitsShown() throws Exception {
        ViewPager pager = ((BenefitsFragment) pelnora.getCurrentFragment()).binding.childPager;
        // the pager glides to the user's tier far along its looping pages, keeping the pages it left until it rests with
        // the tier and two pages either side (the side padding shows parts of its neighbours)
        assertTrue("tier pages", OnScreen.slides(pager, () -> pager.getChildCount() == 5, 10));
        List<String> tiers = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            tiers.add(((VipDetailsBinding) DataBindingUtil.getBinding(pager.getChildAt(i))).labelText.getText().toString());
        }
        assertTrue(tiers.toString(), tiers.containsAll(Arrays.asList("Red", "Silver")));
        OnScreen.assertTextShown(pelnora.getWindow().getDecorView(), "Red member"); // the user's tier (120 points)
        OnScreen.assertTextShown(pelnora.getWindow().getDecorView(), "You have 120 points to spend"); // its card, below the tier colours
        for (String text : new String[]{"Earn 880 more points to reach Silver", "Birthday gift", "Data packs", "1,000 Ks", "History"}) {
            OnScreen.scrolledTo(OnScreen.find(pager, text)); // the tier's message, its special benefits, the points it earns and its short links
        }
    }

    /** The My discounts link (VIPMYDISCOUNTS) opens that page with the offers of each card kind; a category of sub-categories
     *  (a server's Bundles) shows them as tabs over their offers. */
    @Test
    public void theMyDiscountsLinkShowsTheOffers() throws Exception {
        JSONObject vip = server.state().data("vip.json");
        vip.getJSONArray("categories").put(new JSONObject().put("id", "12").put("category_name", "Bundles").put("promo_data", new JSONArray())
                .put("sub_catagories", new JSONArray().put(subCategory("Voice", "601", "100 minutes")).put(subCategory("SMS", "602", "200 SMS"))));
        server.state().serve("vip.json", vip);
        controller.newIntent(StartApp.link("ALL##REDIRECT##VIPMYDISCOUNTS"));
        assertTrue("my discounts", await(() -> pelnora.getCurrentFragment() instanceof RedeemPointsFragment
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "5 GB data") != null, 10));
        OnScreen.assertTextShown(pelnora.getWindow().getDecorView(), "My discounts");
        for (String offer : new String[]{"1 GB data", "10 GB data", "5 GB data"}) {
            OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), offer);
        }
        View page = pelnora.getCurrentFragment().getView();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the user reads the tabs
        OnScreen.assertShown(((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).view).performClick(); // Bundles
        assertTrue("its sub-categories", await(() -> OnScreen.find(page, "100 minutes") != null, 10));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TabLayout subTabs = page.findViewById(R.id.tabs);
        OnScreen.assertTextShown(subTabs, "Voice"); // its tabs over the first one's offers
        OnScreen.assertTextShown(subTabs, "SMS");
        OnScreen.assertShown(page.findViewById(R.id.tabPage).findViewById(R.id.end_image));
        OnScreen.assertTextShown(page.findViewById(R.id.tabPage), "100 minutes"); // the first-opened tab's offer name, under its picture
    }

    private static JSONObject subCategory(String name, String id, String offer) throws Exception {
        return new JSONObject().put("category_name", name).put("name", name).put("promo_data", new JSONArray().put(new JSONObject()
                .put("id", id).put("type_id", "4").put("promo_name", offer).put("points", "400").put("validity", "7 days")));
    }

    /** The redeem offers' View all first asks the rewards the user likes (their category's checkuserpreference), then
     *  opens Redeem points; so does the redeem section's View all: its category's tab and offers, the offer search. The picker
     *  is asked once per number: a second subscriber's Confirm with nothing ticked is kept too. */
    @Test
    public void viewAllOnTheVipHomeShowsTheRedeemPointsPage() throws Exception {
        openVipHome();
        assertTrue("redeem offers", await(() -> section(314) != null && OnScreen.find(section(314), "1 GB data") != null, 20));
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        OnScreen.scrolledTo(section(314).findViewById(R.id.recyclerView));
        OnScreen.assertTextShown(section(314), "10 GB data");
        OnScreen.scrolledTo(section(314).findViewById(R.id.viewAll)).performClick();
        assertTrue("the popup", await(() -> popup() != null && OnScreen.find(popup(), "Data") != null, 20));
        OnScreen.assertTextShown(popup(), "Choose the rewards you like");
        ((View) OnScreen.assertTextShown(popup(), "Data").getParent()).performClick();
        OnScreen.assertTextShown(popup(), "Confirm").performClick();
        assertTrue("redeem points", await(() -> pelnora.getCurrentFragment() instanceof RedeemPointsFragment
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "1 GB data") != null, 20));
        assertEquals("11", server.state().account(NUMBER).vipCategories);
        ViewGroup promotions = pelnora.getCurrentFragment().getView().findViewById(R.id.promoContainer); // the category's pref_bid
        assertTrue("its promotions", await(() -> promotions.getChildCount() == 1, 10));
        OnScreen.assertShown(promotions.findViewById(R.id.viewPager));
        pelnora.onBackPressed();
        assertTrue("VIP home", await(() -> pelnora.getCurrentFragment() instanceof VIPRewardsNew && section(302) != null, 20));
        Thread.sleep(350);
        OnScreen.scrolledTo(section(302).findViewById(R.id.viewAll)).performClick();
        assertTrue("redeem points", await(() -> pelnora.getCurrentFragment() instanceof RedeemPointsFragment
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "1 GB data") != null, 10));
        View page = pelnora.getCurrentFragment().getView();
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        assertEquals("Data", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals(View.GONE, tabs.getVisibility()); // its one category needs no tab strip
        OnScreen.assertTextShown(page, "1 GB data");
        OnScreen.assertTextShown(page, "Search offers");

        // a second subscriber on the phone: the picker is answered per number, so his first View all asks him; Confirm with
        // nothing ticked is kept as a ticked answer is, and his next View all opens Redeem points at once
        await(StartApp.AppRunner::noRequestOnItsWay, 30);
        controller.pause().stop().destroy();
        launch("09412345671");
        openVipHome();
        for (int round = 1; round <= 2; round++) {
            if (round == 2) {
                pelnora.onBackPressed();
                assertTrue("VIP home", await(() -> pelnora.getCurrentFragment() instanceof VIPRewardsNew, 20));
            }
            assertTrue("redeem offers", await(() -> section(314) != null && OnScreen.find(section(314), "1 GB data") != null, 20));
            Thread.sleep(350);
            OnScreen.tap(OnScreen.scrolledTo(section(314).findViewById(R.id.viewAll)));
            if (round == 1) {
                assertTrue("his picker", await(() -> popup() != null && OnScreen.find(popup(), "Data") != null, 20));
                OnScreen.tap(OnScreen.assertTextShown(popup(), "Confirm"));
            }
            assertTrue("redeem points at once, round " + round, await(() -> popup() == null && pelnora.getCurrentFragment()
                    instanceof RedeemPointsFragment && OnScreen.find(pelnora.getCurrentFragment().getView(), "1 GB data") != null, 20));
            OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "1 GB data");
        }
        page = pelnora.getCurrentFragment().getView();

        // the search: its field's word finds the offers whose names hold it
        OnScreen.find(page, "Search offers").performClick();
        assertTrue("search", await(() -> pelnora.getCurrentFragment() instanceof SearchFragment, 10));
        View search = pelnora.getCurrentFragment().getView();
        ((TextView) search.findViewById(R.id.et_serach)).setText("GB");
        OnScreen.assertShown(search.findViewById(R.id.ivSearch)).performClick();
        assertTrue("results", await(() -> OnScreen.find(search, "10 GB data") != null, 10));
        OnScreen.assertTextShown(search, "1 GB data");
        OnScreen.assertTextShown(search, "10 GB data");
        OnScreen.assertTextShown(search, "5 GB data");
    }
}
