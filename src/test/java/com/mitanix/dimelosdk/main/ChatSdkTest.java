/*
 * Runs the chat SDK end to end under Robolectric against a local ChatServer. Each test starts the
 * server with a secret, an agent name and a welcome text, configures ChatSdk with the same secret
 * and the user "Client", and then acts through ChatSdk or the ChatActivity it opens. Asynchronous
 * work is awaited by polling: waitFor advances the main looper and sleeps until a condition holds.
 * Assertions then read either what the server received (texts) or the rows drawn in the message
 * list (shownTexts). phonePictures registers a fake media provider so the attachment tray has
 * pictures to list.
 */
package com.mitanix.dimelosdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import app.resources2.ViewIds;
import messages.Message2;
import chatserver.ChatServer;
import com.pelnora.selfcare.OnScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat SDK against the stand-in chat server, entered through ChatSdk as the app enters it. */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {
    /**
     * The same value goes to the server and to configureAll, so both sides share it.
     */
    private static final String SECRET = "00112233445566778899aabbccddeeff";

    private ChatServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer(SECRET, "Ana", "Welcome to Pelnora support. How can we help?");
        server.start();
        app = RuntimeEnvironment.getApplication();
        // "Client" is the user name the server later reports for the user's messages; the other
        // slots stay empty, null or false.
        ChatSdk.setup(app).configureAll("", "", false, SECRET, "selfcare", "", "", "", "u1", "Client", null, null, false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // ChatSdk is reached through getInstance from every test, so a flag set on it is reset
        // here rather than carried into the next test.
        ChatSdk.getInstance().setThreadsListEnabled(false);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each of 100 ms looper time and 25 ms real sleep; it returns quietly
        // on timeout, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    private List<String> texts(String sender) {
        List<String> texts = new ArrayList<>();
        // Only messages whose sender equals the given string are kept, in the server's order;
        // "user" picks those the SDK sent.
        for (ChatServer.Message message : server.allMessages()) {
            if (message.sender.equals(sender)) {
                texts.add(message.text);
            }
        }
        return texts;
    }

    private static List<String> shownTexts(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        // Only children that are currently attached are read, so rows off screen are missed; rows
        // without a text view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(ViewIds.text);
            if (text != null) {
                shown.add(text.getText().toString());
            }
        }
        return shown;
    }

    /** The phone's pictures as the media provider lists them, in that order: each a PNG file of one colour. */
    private void phonePictures(int... colours) throws Exception {
        File[] files = new File[colours.length];
        for (int i = 0; i < colours.length; i++) {
            files[i] = new File(app.getCacheDir(), "picture" + i + ".png");
            // Each picture is a 60x60 bitmap filled with one colour and written to the cache
            // directory as a PNG, so the gallery has real files to decode.
            Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ContentProvider media = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(projection);
                for (int i = 0; i < files.length; i++) {
                    // A uri ending in "file" lists every picture, while one ending in an index
                    // lists just that picture; for example ".../1" gives the row with _ID 1 and
                    // the path of files[1].
                    if (uri.getLastPathSegment().equals("file") || uri.getLastPathSegment().equals(String.valueOf(i))) {
                        Map<String, Object> row = Map.of(MediaStore.MediaColumns._ID, i, MediaStore.MediaColumns.DATA, files[i].getPath());
                        // Values follow the projection's order; any column other than _ID and DATA
                        // gets null from the map lookup.
                        rows.addRow(Arrays.stream(projection).map(row::get).toArray());
                    }
                }
                return rows;
            }

            @Override
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                // The last path segment is parsed as an index into files, so only a uri ending in
                // a number can be opened.
                return ParcelFileDescriptor.open(files[Integer.parseInt(uri.getLastPathSegment())], ParcelFileDescriptor.MODE_READ_ONLY);
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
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
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo and then registration under MediaStore's authority route the app's resolver
        // queries to this provider.
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** The conversation screen, opened the way the app opens it: ChatSdk.openMainScreen. */
    private View openChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openMainScreen only starts an intent from the host; the test takes that intent from the
        // shadow and builds ChatActivity with it, so the screen gets the same extras.
        ChatSdk.getInstance().openMainScreen(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get().findViewById(ViewIds.thread_container);
    }

    private static void send(View chat, String text) {
        ((EditText) chat.findViewById(ViewIds.mitanix_message_field)).setText(text);
        // The click sends whatever the field holds at that moment, so the text must be set first.
        chat.findViewById(ViewIds.mitanix_send_button).performClick();
    }

    @Test
    public void messageTypedInTheChatReachesTheServerAndTheAgentsReplyIsShown() throws Exception {
        View root = openChat();
        RecyclerView list = root.findViewById(ViewIds.message_list);
        // the account's welcome message stands in the empty conversation as a system row
        waitFor(() -> shownTexts(list).contains("Welcome to Pelnora support. How can we help?"));
        OnScreen.assertTextShown(list, "Welcome to Pelnora support. How can we help?");
        OnScreen.assertShown(root.findViewById(ViewIds.mitanix_message_field));
        OnScreen.assertShown(root.findViewById(ViewIds.mitanix_send_button));

        send(root, "Hello, my data pack does not work");
        waitFor(() -> texts("user").contains("Hello, my data pack does not work"));
        // An exact list, so any extra or duplicated user message fails the test.
        assertEquals(List.of("Hello, my data pack does not work"), texts("user"));
        assertEquals("the agent sees the user's name", "Client", server.allMessages().get(0).userName);
        waitFor(() -> shownTexts(list).contains("Hello, my data pack does not work"));
        OnScreen.assertTextShown(list, "Hello, my data pack does not work");

        // The agent's message reaches the list asynchronously through the server, hence the wait
        // before the assertion.
        server.postAgentMessage("", "Hi, I am Ana. Let me check.");
        waitFor(() -> shownTexts(list).contains("Hi, I am Ana. Let me check."));
        OnScreen.assertTextShown(list, "Hi, I am Ana. Let me check.");
        // the input bar stays for the next message
        OnScreen.assertShown(root.findViewById(ViewIds.mitanix_message_field));

        // the agent's quick replies: the one tapped goes to the agent as the user's answer
        server.postAgentMessage("", "Is it about data or voice?", new JSONObject().put("type", "select").put("items", new JSONArray()
                .put(new JSONObject().put("type", "reply").put("title", "Data").put("uuid", "q1"))
                .put(new JSONObject().put("type", "reply").put("title", "Voice").put("uuid", "q2"))));
        // Waiting on the last reply's title means the whole quick-replies row has been drawn.
        waitFor(() -> OnScreen.find(list, "Voice") != null);
        OnScreen.assertTextShown(list, "Is it about data or voice?");
        OnScreen.assertTextShown(list, "Voice");
        // assertTextShown returns the view it found, so the click lands on the visible "Data"
        // reply, whose title goes back to the server as the user's text.
        OnScreen.assertTextShown(list, "Data").performClick();
        waitFor(() -> texts("user").contains("Data"));
        assertEquals(List.of("Hello, my data pack does not work", "Data"), texts("user"));

        // the agent's carousel: each card's title, text and button
        server.postAgentMessage("", "", new JSONObject().put("type", "carousel").put("items", new JSONArray()
                .put(new JSONObject().put("title", "Data 1.5 GB").put("subtitle", "7 days for 1,000 Ks")
                        .put("items", new JSONArray().put(new JSONObject().put("type", "reply").put("title", "Buy it").put("uuid", "c1"))))
                .put(new JSONObject().put("title", "Data 6 GB").put("subtitle", "30 days for 3,000 Ks"))));
        // The carousel's own text is empty, so the wait uses the first card's title.
        waitFor(() -> OnScreen.find(list, "Data 1.5 GB") != null);
        OnScreen.assertTextShown(list, "Data 1.5 GB");
        OnScreen.assertTextShown(list, "7 days for 1,000 Ks");
        OnScreen.assertTextShown(list, "Buy it");

        // the agent's template: its header's title and text over its button, a tap on which answers the agent
        server.postAgentMessage("", "", new JSONObject().put("type", "template").put("title", "Your pack ends today")
                .put("subtitle", "Data 6 GB again for 3,000 Ks").put("items", new JSONArray()
                        .put(new JSONObject().put("type", "reply").put("title", "Renew").put("uuid", "t1"))));
        waitFor(() -> OnScreen.find(list, "Your pack ends today") != null);
        OnScreen.assertTextShown(list, "Your pack ends today");
        OnScreen.assertTextShown(list, "Data 6 GB again for 3,000 Ks");
        // Tapping the template's button sends its title, "Renew", as the next user message.
        OnScreen.assertTextShown(list, "Renew").performClick();
        waitFor(() -> texts("user").contains("Renew"));
        assertEquals(List.of("Hello, my data pack does not work", "Data", "Renew"), texts("user"));

        // a later quick replies message, in a row the list may reuse: a tap on its reply answers the agent too
        server.postAgentMessage("", "Anything else?", new JSONObject().put("type", "select").put("items", new JSONArray()
                .put(new JSONObject().put("type", "reply").put("title", "No, thanks").put("uuid", "q3"))));
        waitFor(() -> OnScreen.find(list, "No, thanks") != null);
        OnScreen.assertTextShown(list, "No, thanks").performClick();
        waitFor(() -> texts("user").contains("No, thanks"));
        assertEquals(List.of("Hello, my data pack does not work", "Data", "Renew", "No, thanks"), texts("user"));
    }

    /** The attachment button opens the tray above the input bar with the gallery's Photo and the phone's pictures, one of which a tap picks, and a second tap slides it out again. */
    @Test
    public void attachmentButtonOpensTheTrayAndClosesIt() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user let the app at the photos
        phonePictures(Color.RED, Color.BLUE);
        View root = openChat();
        View footer = root.findViewById(ViewIds.footer);
        OnScreen.assertShown(root.findViewById(ViewIds.mitanix_attachment_image_view)).performClick();
        // The footer is open at translation 0 and closed when it is translated by its full height.
        waitFor(() -> footer.getTranslationY() == 0);
        OnScreen.assertShown(root.findViewById(ViewIds.gallery_image_view));
        // the gallery's pictures in a row under the tray's buttons: a tap on one picks it
        RecyclerView gallery = root.findViewById(ViewIds.gallery_list_view);
        // Two pictures were registered, so the gallery holds two rows once they are loaded.
        waitFor(() -> gallery.getChildCount() == 2);
        OnScreen.assertShown(gallery.getChildAt(1).findViewById(ViewIds.image));
        OnScreen.assertShown(gallery.getChildAt(0).findViewById(ViewIds.image_clickable_frame)).performClick();
        // The pick shows as the row's selected state, not as a separate view.
        waitFor(() -> gallery.getChildAt(0).isSelected());
        assertTrue(gallery.getChildAt(0).isSelected());
        root.findViewById(ViewIds.mitanix_attachment_image_view).performClick();
        waitFor(() -> footer.getTranslationY() == footer.getHeight());
        // A delta of 0 requires the footer to be fully slid out, not merely moving.
        assertEquals(footer.getHeight(), footer.getTranslationY(), 0);
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        // A message of spaces, CR and LF must not reach the server; waiting for the second message
        // gives the first one time to arrive, and the list must then hold only the second.
        ChatSdk.getInstance().sendMessage(" \r\n  ");
        ChatSdk.getInstance().sendMessage("after the blank one");
        waitFor(() -> texts("user").contains("after the blank one"));
        assertEquals(List.of("after the blank one"), texts("user"));
    }

    @Test
    public void sendFailsWhileTheServerIsDownAndTheRetrySendsItWhenItIsBack() throws Exception {
        View chat = openChat();
        server.stop();
        send(chat, "Are you there?");
        // A fixed 20 rounds (2 s of looper time, 1 s of sleep) is used because nothing is expected
        // to arrive; it only gives the send time to fail.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The client's pending list is read directly, and index 0 is taken as the failed message.
        Message2 local = (Message2) ChatSdk.getInstance().config.chatClient.getPendingThreads().get(0);
        assertEquals("Are you there?", local.text);
        assertFalse(local.sent);
        assertTrue(server.allMessages().isEmpty());
        // the message stays in the chat with its sending spinner
        RecyclerView list = chat.findViewById(ViewIds.message_list);
        // The spinner is looked up two parents above the text view, inside the user row that holds
        // it.
        OnScreen.assertShown(((View) OnScreen.assertTextShown(list, "Are you there?").getParent().getParent()).findViewById(ViewIds.mitanix_user_row_spinner));

        // The server is back: the phone's connectivity broadcast wakes the SDK, which registers again.
        server.start();
        // The test only restarts the server and sends the broadcast; the resend itself is left to
        // the SDK and awaited below.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts("user").contains("Are you there?"));
        assertEquals(List.of("Are you there?"), texts("user"));
    }
}
