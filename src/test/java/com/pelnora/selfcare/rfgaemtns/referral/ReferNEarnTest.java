package com.pelnora.selfcare.rfgaemtns.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.core.SecurePrefs;
import app.databinding.HomeBannersBinding;
import app.databinding.ListPanelBinding;
import backend.BackendServer;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.ContactDetails;

/**
 * Refer and earn against the backend stand-in: the terms page until they are accepted, then the share
 * page (how it works, the code shared as a link) and the rewards page listing the invited friends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ReferNEarnTest {
    private static final String NUMBER = "0941234572";

    @After
    public void tearDown() {
        BackendServer.stop();
    }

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
    public void sharedCodeAndInvitedFriendsShowAfterTheTermsAreAccepted() throws Exception {
        BackendServer server = BackendServer.start();
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("oauth", server.state().login(NUMBER));
        prefs.putString("mm", NUMBER);
        prefs.putBoolean(NUMBER + "rf", false);
        List<org.json.JSONObject> history = server.state().account(NUMBER).history;
        Pelnora home = Robolectric.buildActivity(Pelnora.class).setup().get();
        home.openReferNEarn();
        await(() -> home.getCurrentFragment() instanceof ReferNEarn);

        List<ContactDetails> contacts = new ArrayList<>();
        contacts.add(new ContactDetails("1", "Ko Ko", "0942222222", "", "0942222222"));
        home.openInviteAFriend(contacts, "");
        View invite = await(() -> home.getCurrentFragment() instanceof InviteAFriend ? home.getCurrentFragment().getView() : null);
        RecyclerView list = await(() -> (RecyclerView) invite.findViewById(R.id.lv_contacts));
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tick).performClick();
        invite.findViewById(R.id.tv_invite).performClick();
        await(() -> history.stream().anyMatch(h -> h.optString("type").equals("invite")));

        prefs.putBoolean(NUMBER + "rf", true);
        home.openReferNEarn();
        View page = await(() -> home.getCurrentFragment() instanceof ReferNEarnNew ? home.getCurrentFragment().getView() : null);
        HomeBannersBinding share = DataBindingUtil.getBinding(page);
        await(() -> share.referralInclude.itemList.getAdapter().getItemCount() == 3);
        page.findViewById(R.id.sms_share).performClick();
        assertEquals("https://pelnora.page.link/r/REF" + NUMBER.substring(1) + "?c=SMS", await(() -> prefs.getString("smslink").isEmpty() ? null : prefs.getString("smslink")));
        assertTrue(history.stream().anyMatch(h -> h.optString("desc").equals("Share SMS")));

        page.findViewById(R.id.btnReferRewards).performClick();
        View rewards = await(() -> home.getCurrentFragment() instanceof ReferralRewardScreen ? home.getCurrentFragment().getView() : null);
        ListPanelBinding shown = DataBindingUtil.getBinding(rewards);
        await(() -> shown.recyclerView.getAdapter().getItemCount() == 1);
    }
}
