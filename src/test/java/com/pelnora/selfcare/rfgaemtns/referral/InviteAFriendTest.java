/*
 * Runs the invite-a-friend screen end to end under Robolectric. The test starts BackendServer and
 * opens a session for NUMBER. It stores a referral code and the server's configured fragments in
 * SecurePrefs, makes one contact number a known account, and answers contacts queries from the
 * provider that phoneContacts registers. An INVITEAFRIEND deep link then opens InviteAFriend,
 * whose list must show only that one contact; ticking it and tapping invite must leave a single
 * invite record in NUMBER's history and show InviteFriendDialog. The await helper lets the main
 * looper and background work advance between checks.
 */
package com.pelnora.selfcare.rfgaemtns.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import app.core.SecurePrefs;
import backend.BackendServer;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.InviteFriendDialog;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/**
 * Inviting friends: the invite screen as the contacts sync (SyncDialog) opens it with the phone's contacts
 * that the backend stand-in knows as subscribers; the stand-in records each invite.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteAFriendTest {
    /**
     * The subscriber the session is opened for; invites are recorded in this account's history.
     */
    private static final String NUMBER = "09412345670";

    @After
    public void tearDown() {
        // Stops the server that the test started with BackendServer.start, after every test
        // whether it passed or failed.
        BackendServer.stop();
    }

    /**
     * Polls up to 200 rounds: each round runs main-looper tasks due within 100 ms, asks the
     * supplier, then sleeps 50 ms so server threads can answer. A null or Boolean.FALSE result
     * counts as not ready, so the supplier can be either a condition or a view lookup; the first
     * other value is returned, and after the last round it fails with "timed out".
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

    /** The phone's contacts as the contacts provider answers them: each person a name and a number, in that order. */
    public static void phoneContacts(String... people) {
        // Registered under the contacts authority, so every contacts query the app makes reaches
        // this provider; the URI, selection, arguments and sort order are ignored and all people
        // come back each time.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                String[] columns = projection == null ? new String[]{"photo_uri", "data1"} : projection; // the invite list's photo lookup, a picked contact's number
                MatrixCursor rows = new MatrixCursor(columns);
                // People are read in pairs, name then number, so contact_id is the pair's first
                // index: three people give ids 0, 2 and 4. An odd count makes people[i + 1] throw
                // on the last pair.
                for (int i = 0; i < people.length; i += 2) {
                    Map<String, Object> row = Map.of("contact_id", i, "display_name", people[i], "data1", people[i + 1], "photo_uri", "");
                    // Values follow the projection's column order; a column outside the map comes
                    // back null.
                    rows.addRow(Arrays.stream(columns).map(row::get).toArray());
                }
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Granting READ_CONTACTS lets the app query the provider without asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The INVITEAFRIEND link: the contacts sync lists the contacts the stand-in knows as subscribers; the ticked one is invited. */
    @Test
    public void inviteLinkListsTheSubscribersAmongTheContactsAndInvitesTheTickedOne() throws Exception {
        BackendServer server = BackendServer.start();
        StartApp.session(RuntimeEnvironment.getApplication(), server, NUMBER);
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("incode", "REF123");
        prefs.putString("fragments", server.state().data("appconfig.json").getString("fragments"));
        // Only this number exists as an account, so of the three contacts only Ko Ko should be
        // listed, which the wait for one child below relies on.
        server.state().account("09422222222");
        phoneContacts("Ko Ko", "09422222222", "Ma Ma", "+959433333333", "Aung", "09771234567");
        ActivityController<Pelnora> controller = Robolectric.buildActivity(Pelnora.class).setup();
        Pelnora home = controller.get();
        controller.newIntent(StartApp.link("ALL##REDIRECT##INVITEAFRIEND"));
        View root = await(() -> home.getCurrentFragment() instanceof InviteAFriend ? home.getCurrentFragment().getView() : null);
        RecyclerView list = root.findViewById(R.id.lv_contacts);
        await(() -> list.getChildCount() == 1);
        // the page's banner (the stand-in's group for it, its pager's page 1 between two clones) over the list
        ViewGroup banners = root.findViewById(R.id.bannersViewPager);
        View banner = await(() -> IntStream.range(0, banners.getChildCount()).mapToObj(banners::getChildAt)
                .filter(page -> Integer.valueOf(1).equals(page.getTag())).findFirst().orElse(null));
        OnScreen.assertTextShown(banner, "Your friends join, you earn points");
        // The await below reads this same list again, so records the server adds after the tap are
        // seen.
        List<JSONObject> history = server.state().account(NUMBER).history;

        OnScreen.assertShown(list.getChildAt(0).findViewById(R.id.tick)).performClick();
        // One tick makes the count label read the inviteddos string formatted with "1".
        assertEquals(home.getString(R.string.inviteddos, "1"), ((TextView) root.findViewById(R.id.selectedcount)).getText().toString());
        OnScreen.assertShown(root.findViewById(R.id.tv_invite)).performClick();
        await(() -> history.stream().anyMatch(h -> h.optString("desc").startsWith("Invite ")));
        // Exactly one invite, recorded with the number without its leading 0, the contact's name
        // and the stored code REF123.
        assertEquals(List.of("Invite 9422222222 Ko Ko code REF123"), history.stream().map(h -> h.optString("desc")).filter(d -> d.startsWith("Invite ")).toList());
        View sent = await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InviteFriendDialog
                ? home.getSupportFragmentManager().findFragmentByTag("dialog").getView() : null);
        OnScreen.assertTextShown(sent, "Your friend gets your invitation by SMS.");
        OnScreen.assertShown(sent.findViewById(R.id.btnOk));
    }
}
