package com.pelnora.selfcare.rfgaemtns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.ooredooplay.PelnoraPlayHybrid;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.core.SecurePrefs;
import backend.Account;
import backend.BackendServer;

/** The fun zone and the name tones, as a logged-in subscriber reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunZoneTest {
    private static final String NUMBER = "09791234567";

    private BackendServer server;
    private Pelnora pelnora;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SecurePrefs.getInstance(app).putString("oauth", server.state().login(NUMBER));
        SecurePrefs.getInstance(app).putString("mm", NUMBER);
        account = server.state().account(NUMBER);
        pelnora = Robolectric.buildActivity(Pelnora.class).setup().get();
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
        pelnora.dispatchCallback(new JSONObject().put("url", "ALL##REDIRECT##funzone"), 0, true);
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
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        pelnora.dispatchCallback(new JSONObject().put("url", "ALL##REDIRECT##TOPUPHISTORY"), 0, true);
        screen(com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpHistory.class);
        pelnora.onBackPressed();
        TabLayout again = screen(PelnoraPlayHybrid.class).getView().findViewById(R.id.tabLayout);
        await(() -> again.getTabCount() == 2 ? true : null);
        OnScreen.assertTextShown(pelnora.findViewById(R.id.pelnora_toolbar), "Pelnora Play");
        OnScreen.assertTextShown(again.getTabAt(1).getCustomView(), "Games");
    }

    /** A fun tone link shows the tone's plans (those it has); the plan picked and confirmed is subscribed at its price. */
    @Test
    public void funToneLinkShowsTheTonesPlansAndSubscribesThePickedOne() throws Exception {
        long balance = account.balance;
        pelnora.dispatchCallback(new JSONObject().put("url", "ALL##ACTIVATE##funtone##FT301"), 0, true);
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
        monthly.performClick();
        plans.findViewById(R.id.btnOk).performClick();
        answer("Subscribe to Fun tone Shwe Pyi?");
        answer("You have subscribed to Fun tone Shwe Pyi.");
        assertEquals(balance - 1200, account.balance);
        assertTrue(account.history.stream().anyMatch(e -> "Fun tone Shwe Pyi".equals(e.optString("desc"))));
    }

    /**
     * Name tones: a search lists the stand-in's tones; the first one bought (confirmed) is charged
     * and set; with the one tone slot full, buying another opens the replace screen, which lists my
     * tone and replaces it with the new one.
     */
    @Test
    public void nameToneIsFoundBoughtAndReplaced() throws Exception {
        long balance = account.balance;
        pelnora.openNameTone();
        NameTone names = screen(NameTone.class);
        ((EditText) names.getView().findViewById(R.id.et_search)).setText("aung");
        OnScreen.assertShown(names.getView().findViewById(R.id.img_search)).performClick();
        RecyclerView list = names.getView().findViewById(R.id.tones);
        await(() -> list.getAdapter().getItemCount() == 2 ? true : null);

        OnScreen.assertShown(row(list, 0).findViewById(R.id.btn_buyNow)).performClick();
        answer("Set the name tone Aung Aung for 300 Ks?");
        answer("Aung Aung is now your caller tune.");
        assertEquals(List.of("NT101"), tones());
        assertEquals(balance - 300, account.balance);

        OnScreen.assertShown(row(list, 1).findViewById(R.id.btn_buyNow)).performClick();
        ReplaceTones replace = screen(ReplaceTones.class);
        OnScreen.assertTextShown(replace.getView(), "You are trying to set Aung Myo as your tone");
        RecyclerView mine = replace.getView().findViewById(R.id.mainList);
        await(() -> mine.getAdapter().getItemCount() == 1 ? true : null);
        OnScreen.assertShown(row(mine, 0).findViewById(R.id.text_title)).performClick();
        OnScreen.assertShown(replace.getView().findViewById(R.id.replaceToneButton)).performClick();
        answer("Replace Aung Aung with Aung Myo for 300 Ks?");
        // the result's OK only closes it: the replace is not sent again
        answer("Aung Myo replaces your caller tune.");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("NT102"), tones());
        assertNull(pelnora.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
