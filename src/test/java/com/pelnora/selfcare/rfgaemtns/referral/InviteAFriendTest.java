package com.pelnora.selfcare.rfgaemtns.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.core.SecurePrefs;
import backend.BackendServer;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.ContactDetails;

/**
 * Inviting friends: the invite screen as the contacts sync opens it (Pelnora.openInviteAFriend with
 * the invitable contacts), against the backend stand-in, which records each invite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InviteAFriendTest {
    private static final String NUMBER = "0941234567";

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
    public void selectedFriendsAreInvited() throws Exception {
        BackendServer server = BackendServer.start();
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("oauth", server.state().login(NUMBER));
        prefs.putString("mm", NUMBER);
        prefs.putString("incode", "REF123");
        Pelnora home = Robolectric.buildActivity(Pelnora.class).setup().get();
        List<ContactDetails> contacts = new ArrayList<>();
        contacts.add(new ContactDetails("1", "Ko Ko", "0942222222", "", "0942222222"));
        contacts.add(new ContactDetails("2", "Ma Ma", "0943333333", "", "0943333333"));
        home.openInviteAFriend(contacts, "");
        View root = home.getWindow().getDecorView();
        RecyclerView list = await(() -> (RecyclerView) root.findViewById(R.id.lv_contacts));
        await(() -> list.getChildCount() == 2);
        List<JSONObject> history = server.state().account(NUMBER).history;

        list.getChildAt(0).findViewById(R.id.tick).performClick();
        assertEquals(home.getString(R.string.inviteddos, "1"), ((TextView) root.findViewById(R.id.selectedcount)).getText().toString());
        root.findViewById(R.id.tv_invite).performClick();
        await(() -> history.stream().anyMatch(h -> h.optString("desc").startsWith("Invite ")));
        assertTrue(history.stream().anyMatch(h -> h.optString("desc").equals("Invite 0942222222 Ko Ko code REF123")));
        assertTrue(history.stream().noneMatch(h -> h.optString("desc").contains("0943333333")));
    }
}
