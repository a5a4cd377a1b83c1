package com.pelnora.selfcare.rfgaemtns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.rfgaemtns.ooredooplay.PelnoraPlayHybrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import backend.Account;
import backend.BackendServer;

/** The fun zone and the name tones, as a logged-in subscriber reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunZoneTest {
    private static final String NUMBER = "09791234567";

    private BackendServer server;
    private Pelnora pelnora;
    private ActivityController<Pelnora> controller;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        account = server.state().account(NUMBER);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        pelnora = controller.get();
        await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance ? true : null);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static <T> T await(Supplier<T> found) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
            T value = found.get();
            if (value != null) return value;
        }
        throw new AssertionError("not reached in 15 s");
    }

    private <T extends Fragment> T screen(Class<T> type) throws InterruptedException {
        return await(() -> type.isInstance(pelnora.getCurrentFragment()) && pelnora.getCurrentFragment().getView() != null
                ? type.cast(pelnora.getCurrentFragment()) : null);
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        return await(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /** The app's message dialog shows the text; its yes (or only) button is tapped and the dialog closes. */
    private void answer(String text) throws InterruptedException {
        DialogFragment dialog = await(() -> {
            Fragment shown = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
            return shown instanceof DialogFragment && shown.getView() != null && OnScreen.find(shown.getView(), text) != null ? (DialogFragment) shown : null;
        });
        OnScreen.assertTextShown(dialog.getView(), text);
        OnScreen.assertShown(dialog.getView().findViewById(R.id.button_yes)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }

    private List<String> tones() {
        synchronized (account) {
            return account.history.stream().filter(e -> "tone".equals(e.optString("type"))).map(e -> e.optString("desc")).collect(Collectors.toList());
        }
    }

    /**
     * The fun zone link opens the fun zone with the stand-in's tabs in their order, the first tab's
     * page loaded in its browser; the games page's bridge call takes it back to live TV.
     */
    @Test
    public void funZoneShowsItsTabsAndItsPagesReachIt() throws Exception {
        controller.newIntent(StartApp.link("ALL##REDIRECT##funzone"));
        PelnoraPlayHybrid zone = screen(PelnoraPlayHybrid.class);
        TabLayout tabs = zone.getView().findViewById(R.id.tabLayout);
        await(() -> tabs.getTabCount() == 2 ? true : null);
        assertEquals("Live TV", tabs.getTabAt(0).getText().toString());
        assertEquals("Games", tabs.getTabAt(1).getText().toString());
        OnScreen.assertTextShown(pelnora.findViewById(R.id.pelnora_toolbar), "Pelnora Play"); // under the header, the tabs' words
        OnScreen.assertTextShown(tabs.getTabAt(0).getCustomView(), "Live TV");
        OnScreen.assertTextShown(tabs.getTabAt(1).getCustomView(), "Games");

        ViewPager2 pager = zone.getView().findViewById(R.id.viewPager);
        OnScreen.assertShown(tabs.getTabAt(1).view).performClick();
        Fragment games = await(() -> zone.getChildFragmentManager().findFragmentByTag("f1"));
        ShadowWebView web = Shadows.shadowOf((WebView) await(games::getView).findViewById(R.id.wvPelnora));
        await(() -> String.valueOf(web.getLastLoadedUrl()).endsWith("/pages/games.html") ? true : null);
        OnScreen.pressOnPage(web, "[^']*");
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());

        // a link opens a page over the fun zone; Back shows the fun zone with its tabs again
        controller.newIntent(StartApp.link("ALL##REDIRECT##TOPUPHISTORY"));
        screen(com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpHistory.class);
        pelnora.onBackPressed();
        TabLayout again = screen(PelnoraPlayHybrid.class).getView().findViewById(R.id.tabLayout);
        await(() -> again.getTabCount() == 2 ? true : null);
        OnScreen.assertTextShown(pelnora.findViewById(R.id.pelnora_toolbar), "Pelnora Play");
        OnScreen.assertTextShown(again.getTabAt(1).getCustomView(), "Games");
    }

    /** A tab of the video player's module (fwsdk) gets no page of its own; the tabs after it keep their own names. */
    @Test
    public void aPlayerTabFirstLeavesTheOtherTabsTheirNames() throws Exception {
        org.json.JSONObject zone = server.state().data("funzone.json");
        zone.getJSONArray("play_tabs").put(new org.json.JSONObject().put("id", 3).put("name", "Shorts").put("order", 0).put("module", "fwsdk"));
        server.state().serve("funzone.json", zone);
        controller.newIntent(StartApp.link("ALL##REDIRECT##funzone"));
        TabLayout tabs = screen(PelnoraPlayHybrid.class).getView().findViewById(R.id.tabLayout);
        await(() -> tabs.getTabCount() == 2 ? true : null);
        OnScreen.assertTextShown(tabs.getTabAt(0).getCustomView(), "Live TV");
        OnScreen.assertTextShown(tabs.getTabAt(1).getCustomView(), "Games");
    }

    /** The home's main balance card once it shows the amount (the clock moving as on a phone), or null. */
    private View mainBalanceShowing(String amount) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View section = pelnora.getCurrentFragment().getView().findViewById(R.id.dynamicLinearLayout).findViewById(1);
        RecyclerView cards = section == null ? null : section.findViewById(R.id.tertiary_list);
        View card = cards == null ? null : cards.getChildAt(0);
        return card != null && OnScreen.find(card, amount) != null ? card : null;
    }

    /** A fun tone link shows the tone's plans (those it has); the plan picked and confirmed is subscribed at its price, and the home shows the balance left. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: under LEGACY the card's balance is laid out 0 px high
    public void funToneLinkShowsTheTonesPlansAndSubscribesThePickedOne() throws Exception {
        long balance = account.balance;
        await(() -> mainBalanceShowing(String.format(Locale.US, "%,d", balance)));
        controller.newIntent(StartApp.link("ALL##ACTIVATE##funtone##FT301"));
        View plans = await(() -> {
            Fragment shown = pelnora.getSupportFragmentManager().findFragmentByTag("funtone");
            return shown == null ? null : shown.getView();
        });
        OnScreen.assertShown(plans.findViewById(R.id.daily));
        OnScreen.assertShown(plans.findViewById(R.id.btnOk));
        assertEquals(View.GONE, plans.findViewById(R.id.weekly).getVisibility());
        assertEquals("Daily - 50 Ks", ((RadioButton) plans.findViewById(R.id.daily)).getText().toString());
        RadioButton monthly = plans.findViewById(R.id.monthly);
        assertEquals("Monthly - 1200 Ks", monthly.getText().toString());
        OnScreen.assertShown(monthly).performClick();
        plans.findViewById(R.id.btnOk).performClick();
        answer("Subscribe to Fun tone Shwe Pyi?");
        answer("You have subscribed to Fun tone Shwe Pyi.");
        assertEquals(balance - 1200, account.balance);
        assertTrue(account.history.stream().anyMatch(e -> "Fun tone Shwe Pyi".equals(e.optString("desc"))));
        String left = String.format(Locale.US, "%,d", balance - 1200);
        OnScreen.assertTextShown(await(() -> mainBalanceShowing(left)), left);
    }
}
