/*
 * Follows the referral programme against BackendServer. A REFERAFRIEND link opens ReferNEarn's
 * terms, whose accept is refused with a snackbar until the box is ticked; the acceptance is then
 * recorded and ReferNEarnNew, the share page, opens. Its SMS share stores the referral link and
 * opens InviteAFriend over the two contacts that are accounts, both invited through select-all.
 * The terms and FAQ links each load the server's page in BrowserFragment and return with back, My
 * rewards lists both friends, and the toolbar icon opens the side menu. Contacts come from
 * InviteAFriendTest.phoneContacts.
 */
package com.pelnora.selfcare.rfgaemtns.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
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
import org.robolectric.shadows.ShadowLooper;

import app.core.SecurePrefs;
import app.databinding.HomeBannersBinding;
import app.databinding.ListPanelBinding;
import backend.BackendServer;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.BrowserFragment;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/**
 * Refer and earn against the backend stand-in: the terms page (REFERAFRIEND link) until they are accepted
 * with the box ticked, then the share page (how it works; the SMS share saves the code's link and opens the
 * contacts sync's invite screen; its terms and FAQs open the stand-in's pages in the in-app browser) and the rewards
 * page listing the invited friends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferNEarnTest {
    /**
     * The referral code is REF followed by this number without its leading 0, so REF9412345720;
     * the SMS link and the invite record both carry it.
     */
    private static final String NUMBER = "09412345720";

    @After
    public void tearDown() throws Exception {
        await(StartApp.AppRunner::noRequestOnItsWay); // answered in this test, not in the next (see SettingsTest.tearDown)
        BackendServer.stop();
    }

    /**
     * Same polling as InviteAFriendTest.await: 200 rounds of 100 ms main-looper time and a 50 ms
     * sleep, with null and Boolean.FALSE meaning not yet.
     */
    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void acceptedTermsOpenTheSharePageWhoseSmsShareInvitesTheContacts() throws Exception {
        BackendServer server = BackendServer.start();
        StartApp.session(RuntimeEnvironment.getApplication(), server, NUMBER);
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("fragments", server.state().data("appconfig.json").getString("fragments"));
        // Both contact numbers exist as accounts, so the invite list must come to hold two rows.
        server.state().account("09422222222");
        server.state().account("09433333333");
        InviteAFriendTest.phoneContacts("Ko Ko", "09422222222", "Ma Ma", "09433333333");
        List<JSONObject> history = server.state().account(NUMBER).history;
        ActivityController<Pelnora> controller = Robolectric.buildActivity(Pelnora.class).setup();
        Pelnora home = controller.get();
        controller.newIntent(StartApp.link("ALL##REDIRECT##REFERAFRIEND"));
        View terms = await(() -> home.getCurrentFragment() instanceof ReferNEarn ? home.getCurrentFragment().getView() : null);
        TextView accept = terms.findViewById(R.id.txtSubmitReferral);
        // The button is waited for until it reads Accept, so the text checks below run only after
        // its label is set.
        await(() -> "Accept".contentEquals(accept.getText()));
        OnScreen.assertTextShown(terms, "Invite friends and earn points");
        OnScreen.assertTextShown(terms, "I accept the terms of the referral programme");
        OnScreen.assertTextShown(terms, "Terms and conditions");
        OnScreen.assertShown(terms.findViewById(R.id.chkTCRefferal));
        OnScreen.assertShown(accept);
        // With the box still unticked this tap must not accept; the snackbar's message is awaited
        // next.
        accept.performClick();
        assertEquals("Please accept the terms and conditions", ((TextView) await(() -> home.findViewById(R.id.snackbarMessage))).getText().toString());
        ((CheckBox) terms.findViewById(R.id.chkTCRefferal)).setChecked(true);
        Thread.sleep(350); // DeeplinkHandler drops the accepted page's link within 300 ms of the link that opened the terms
        accept.performClick();
        View page = await(() -> home.getCurrentFragment() instanceof ReferNEarnNew ? home.getCurrentFragment().getView() : null);
        // The first tap was refused, so only this one leaves a Terms record, and exactly one.
        assertEquals(List.of("Terms REFERRAL accepted y"), history.stream().map(h -> h.optString("desc")).filter(d -> d.startsWith("Terms")).toList());

        HomeBannersBinding share = DataBindingUtil.getBinding(page);
        await(() -> share.referralInclude.itemList.getAdapter().getItemCount() == 3);
        OnScreen.assertTextShown(page, "Send your referral link to a friend");
        // the top banner the stand-in serves for the page, on the carousel's page in sight (its clones lie beside it)
        ViewGroup banners = share.customizedBanners.findViewById(R.id.bannersViewPager);
        // The carousel keeps clones of its pages beside the visible one, so the banner in sight is
        // the child whose left edge equals the pager's scroll offset. Inside it the view with the
        // text is found and scrolled into view; a null result keeps await polling.
        OnScreen.scrolledTo(await(() -> {
            for (int i = 0; i < banners.getChildCount(); i++) {
                if (banners.getChildAt(i).getLeft() == banners.getScrollX()) return OnScreen.find(banners.getChildAt(i), "Earn 100 points");
            }
            return null;
        }));
        OnScreen.assertShown(page.findViewById(R.id.sms_share)).performClick();
        View invite = await(() -> home.getCurrentFragment() instanceof InviteAFriend ? home.getCurrentFragment().getView() : null);
        // The saved SMS link ends in the code built from NUMBER.substring(1), that is
        // REF9412345720, followed by the parameter c=SMS.
        assertEquals("https://pelnora.page.link/r/REF" + NUMBER.substring(1) + "?c=SMS", prefs.getString("smslink"));
        assertTrue(history.stream().anyMatch(h -> h.optString("desc").equals("Share SMS")));
        RecyclerView list = invite.findViewById(R.id.lv_contacts);
        await(() -> list.getAdapter().getItemCount() == 2);
        OnScreen.assertShown(invite.findViewById(R.id.selctall)).performClick(); // both friends
        invite.findViewById(R.id.tv_invite).performClick();
        // Only Ko Ko's record is waited for; it carries the same REF code that went into the SMS
        // link.
        await(() -> history.stream().anyMatch(h -> h.optString("desc").equals("Invite 9422222222 Ko Ko code REF" + NUMBER.substring(1))));

        // With the terms accepted, the same link is expected to open the share page directly,
        // which sharePage waits for each time it is called.
        controller.newIntent(StartApp.link("ALL##REDIRECT##REFERAFRIEND"));
        Supplier<View> sharePage = () -> home.getCurrentFragment() instanceof ReferNEarnNew ? home.getCurrentFragment().getView() : null;
        // its terms and questions open the stand-in's pages in the in-app browser; back, the page again
        int[] links = {R.id.txtDetailsReferral, R.id.txtFaqRefferal};
        // Each row matches links by index: the link's visible text, the page's last path segment
        // on the server, and the heading its HTML must contain.
        String[][] pages = {{"Terms and conditions", "appstnc", "Referral terms and conditions"}, {"FAQs", "appfaqs", "Referral questions"}};
        for (int i = 0; i < links.length; i++) {
            String[] link = pages[i];
            TextView tap = OnScreen.assertTextShown(OnScreen.scrolledTo(await(sharePage).findViewById(links[i])), link[0]);
            Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
            tap.performClick();
            String url = "https://site.example/app/en/" + link[1];
            // The browser counts as open only once the WebView's shadow reports the expected URL
            // as last loaded, so an earlier page in the same fragment is not accepted.
            View browser = await(() -> home.getCurrentFragment() instanceof BrowserFragment && home.getCurrentFragment().getView() != null
                    && url.equals(Shadows.shadowOf((WebView) home.getCurrentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl())
                    ? home.getCurrentFragment().getView() : null);
            View web = browser.findViewById(R.id.webview); // its frame stays 0x0 under Robolectric: its measure counts
            // Both sizes must be positive and the height above 100, so a collapsed web view fails
            // with its measured size in the message.
            assertTrue("the page is " + web.getMeasuredWidth() + "x" + web.getMeasuredHeight(), web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 100);
            // The same URL is fetched directly from the server to check that the served page has
            // the expected h1 heading; try-with-resources closes the stream.
            try (InputStream served = new URL(url).openStream()) {
                assertTrue(link[1], new String(served.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + link[2] + "</h1>"));
            }
            // Back is expected to return to the share page, which the next round, and then the
            // step after the loop, awaits through sharePage.
            home.onBackPressed();
        }
        View again = await(sharePage);
        OnScreen.assertTextShown(OnScreen.scrolledTo(again.findViewById(R.id.btnReferRewards)), "My rewards").performClick();
        View rewards = await(() -> home.getCurrentFragment() instanceof ReferralRewardScreen ? home.getCurrentFragment().getView() : null);
        ListPanelBinding shown = DataBindingUtil.getBinding(rewards);
        // Two rows, one for each invited friend.
        await(() -> shown.recyclerView.getAdapter().getItemCount() == 2);
        OnScreen.assertTextShown(rewards, "Invited");
        for (String friend : new String[]{"9422222222", "9433333333"}) { // the friends invited, one under the other
            OnScreen.scrolledTo(await(() -> OnScreen.find(shown.recyclerView, friend)));
        }
        OnScreen.assertTextShown(rewards, "Back").performClick(); // the page's back link, with its word
        // Negating the instanceof yields a Boolean, so await keeps polling while it is false and
        // returns once another fragment is current.
        await(() -> !(home.getCurrentFragment() instanceof ReferralRewardScreen)); // back from My rewards
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.home_light).performClick(); // the share page's Menu
        assertTrue("the side menu", OnScreen.slides(home.getDrawerLayout(), () -> home.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START), 10));
    }
}
