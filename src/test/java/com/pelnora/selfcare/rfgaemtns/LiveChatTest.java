package com.pelnora.selfcare.rfgaemtns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.DialogFragment;

import app.core.SecurePrefs;
import backend.BackendServer;
import backend.WctChatApi;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.services.WCTChatService;

/**
 * The live chat (WCT, the one the stand-in's app config names) as a logged-in subscriber opens it from
 * contact us: the chat service's websocket and the chat REST calls against the backend stand-in's chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    private ActivityController<Pelnora> controller;
    private ServiceController<WCTChatService> service;

    @After
    public void tearDown() {
        // the chat and its service closed, so the stand-in's stopping reaches no screen of it, and the service's
        // socket, which connects again on its own, does not reach the next test's stand-in
        if (controller != null) controller.destroy();
        if (service != null) service.destroy();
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

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void messageReachesTheAgentAndTheReplyShows() throws Exception {
        BackendServer server = BackendServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        SecurePrefs prefs = SecurePrefs.getInstance(app);
        StartApp.session(app, server, "09412345670");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WCTChatService.class),
                new ComponentName(app, WCTChatService.class), (service = Robolectric.buildService(WCTChatService.class).create()).get().onBind(null));
        // the home as a login leaves it: it checks the header, whose answer carries the app config and its live chat
        controller = Robolectric.buildActivity(Pelnora.class,
                new Intent(app, Pelnora.class).putExtra("chkhdr", true)).setup();
        Pelnora home = controller.get();
        await(() -> !prefs.getString("wct_domain").isEmpty());

        controller.newIntent(StartApp.link("CONTACTUS"));
        View contact = await(() -> home.getCurrentFragment() instanceof Contact ? home.getCurrentFragment().getView() : null);
        contact.findViewById(R.id.llLiveChat).performClick();
        View root = home.getWindow().getDecorView();
        EditText input = await(() -> (EditText) root.findViewById(R.id.messageInput));
        OnScreen.assertShown(await(() -> findText(root, "Send us a message")));
        OnScreen.assertShown(input);
        OnScreen.assertShown(root.findViewById(R.id.attach)); // its word, Attach, on the button's picture

        // an empty message: the send button is not offered, and a tap on it sends nothing
        assertEquals(View.GONE, root.findViewById(R.id.send).getVisibility());
        root.findViewById(R.id.send).performClick();
        WctChatApi chat = server.wctChat();
        await(() -> !prefs.getString("flowNo").isEmpty());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(chat.userMessages().isEmpty());

        input.setText("My data pack is not working");
        ShadowLooper.idleMainLooper(); // the send button, shown with the text, is laid out
        OnScreen.assertShown(root.findViewById(R.id.send)).performClick();
        List<String> received = await(() -> chat.userMessages().isEmpty() ? null : chat.userMessages());
        assertEquals(List.of("My data pack is not working"), received);

        await(() -> {
            try {
                return chat.agentReply("Sorry to hear that, let me check your pack.");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        OnScreen.assertShown(await(() -> findText(root, "let me check your pack")));
        OnScreen.assertTextShown(root.findViewById(R.id.messageList), "My data pack is not working"); // above it, the user's own message

        // the attach sheet: camera and gallery start their pickers; the location one opens the share location screen
        // at once, its map above the button, its title readable on its clear header, its back icon returning to the chat
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, attach(home, "Camera").getAction());
        assertEquals(MediaStore.ACTION_PICK_IMAGES, attach(home, "Gallery").getAction());
        choose(home, "Share a location");
        TextView share = await(() -> home.getCurrentFragment() instanceof WCTChatLocationFragment ? (TextView) root.findViewById(R.id.tv_sendLoc) : null);
        assertEquals("Share location", OnScreen.assertShown(share).getText().toString());
        OnScreen.assertShown(root.findViewById(R.id.mapView));
        TextView title = OnScreen.assertShown(root.findViewById(R.id.pelnora_toolbar_title));
        assertEquals("Share location", title.getText().toString());
        assertEquals(android.graphics.Color.BLACK, title.getCurrentTextColor());
        OnScreen.assertShown(root.findViewById(R.id.pelnora_toolbar_icon)).performClick();
        await(() -> home.getCurrentFragment() instanceof WCTChatFragmentNew);
    }

    /** The agent's reply that comes once the user is back in the chat from the share location screen shows in it. */
    @Test
    public void replyShowsInTheChatTheUserComesBackToFromSharingALocation() throws Exception {
        BackendServer server = BackendServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, "09412345670");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WCTChatService.class),
                new ComponentName(app, WCTChatService.class), (service = Robolectric.buildService(WCTChatService.class).create()).get().onBind(null));
        controller = Robolectric.buildActivity(Pelnora.class,
                new Intent(app, Pelnora.class).putExtra("chkhdr", true)).setup();
        Pelnora home = controller.get();
        await(() -> !SecurePrefs.getInstance(app).getString("wct_domain").isEmpty());
        controller.newIntent(StartApp.link("CONTACTUS"));
        await(() -> home.getCurrentFragment() instanceof Contact ? home.getCurrentFragment().getView() : null)
                .findViewById(R.id.llLiveChat).performClick();
        View root = home.getWindow().getDecorView();
        await(() -> (EditText) root.findViewById(R.id.messageInput)).setText("My data pack is not working");
        ShadowLooper.idleMainLooper();
        OnScreen.assertShown(root.findViewById(R.id.send)).performClick();
        WctChatApi chat = server.wctChat();
        await(() -> chat.userMessages().isEmpty() ? null : true);

        choose(home, "Share a location");
        await(() -> home.getCurrentFragment() instanceof WCTChatLocationFragment);
        OnScreen.assertShown(root.findViewById(R.id.pelnora_toolbar_icon)).performClick();
        View chatView = await(() -> home.getCurrentFragment() instanceof WCTChatFragmentNew ? home.getCurrentFragment().getView() : null);
        await(() -> chatView.findViewById(R.id.dummyLayout).getVisibility() == View.GONE); // its history loaded again
        await(() -> {
            try {
                return chat.agentReply("Your pack works again.");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        OnScreen.assertShown(await(() -> findText(root, "Your pack works again")));
    }

    /** The attach button's sheet, the choice with those words tapped: the activity it starts. */
    private static Intent attach(Pelnora home, String choice) throws Exception {
        choose(home, choice);
        return await(() -> shadowOf(home).getNextStartedActivityForResult()).intent;
    }

    private static void choose(Pelnora home, String choice) throws Exception {
        home.findViewById(R.id.attach).performClick();
        View sheet = await(() -> {
            DialogFragment shown = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("bottomOptionsDialog");
            return shown == null || shown.getDialog() == null || OnScreen.find(shown.getDialog().getWindow().getDecorView(), choice) == null
                    ? null : shown.getDialog().getWindow().getDecorView();
        });
        OnScreen.assertTextShown(sheet, choice).performClick();
    }
}
