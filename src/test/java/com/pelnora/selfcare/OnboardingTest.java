package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.resources2.ViewIds;
import backend.BackendServer;
import chatserver.ChatServer;
import com.mitanix.dimelosdk.main.ChatActivity;
import com.mitanix.dimelosdk.main.ChatSdk;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.WCTChatFragmentNew;
import com.pelnora.selfcare.rfgaemtns.packs.NewPackages;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.topup.TopupFast;
import com.pelnora.selfcare.services.MyFirebaseMessagingService;

/**
 * A new user's first start, through the app's own screens against the backend stand-in: the
 * launcher opens the splash, which sends a user without a session to Registration; the mobile
 * number asks for an OTP, the code the stand-in sent by "SMS" logs in, and the app routes on to
 * the profile/PIN steps or straight to the home tab of Pelnora.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private static final String NUMBER = "09412345670";

    private BackendServer server;
    private Application app;
    private StartApp.AppRunner runner;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        runner = new StartApp.AppRunner(app);
    }

    @After
    public void tearDown() throws Exception {
        runner.await(StartApp.AppRunner::noRequestOnItsWay, 30); // a late answer would store its profile for the next test's new user
        runner.close();
        BackendServer.stop();
    }

    private Registration launchToRegistration() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // the splash goes on when the header login's answer comes, however long it takes: no quiet time ends the wait
        Activity screen = runner.start(launcher).settle(Registration.class, 60, 60);
        assertTrue("the splash sends a new user to login, not " + screen, screen instanceof Registration);
        return (Registration) screen;
    }

    /** Enters the number, asks for the OTP and returns the code the stand-in's SMS carries. */
    private String requestOtp(Registration login) throws Exception {
        OnScreen.assertShown((EditText) login.findViewById(R.id.mobile_et)).setText(NUMBER);
        OnScreen.assertShown(login.findViewById(R.id.login_btn_layout)).performClick(); // Continue
        assertTrue("OTP step shown", runner.await(() -> login.findViewById(R.id.otp_rlayout).getVisibility() == View.VISIBLE, 20));
        OnScreen.assertShown(login.findViewById(R.id.otpView));
        OnScreen.assertShown(login.findViewById(R.id.tv_submit));
        Matcher code = Pattern.compile("(\\d{6})").matcher(server.state().lastSms(NUMBER));
        assertTrue("an SMS with a code was sent", code.find());
        return code.group(1);
    }

    /** A new user's login with the SMS code, then the profile and PIN steps where the app sends them. */
    private Activity onboard() throws Exception {
        Registration login = launchToRegistration();
        ((EditText) login.findViewById(R.id.otpView)).setText(requestOtp(login));

        Activity screen = runner.settle(Pelnora.class, 8, 60);
        if (screen instanceof UserProfile) {
            screen = fillProfile((UserProfile) screen);
        }
        if (screen instanceof MPIN) {
            screen = createPin((MPIN) screen);
        }
        assertTrue("home after onboarding, not " + screen, screen instanceof Pelnora);
        return screen;
    }

    @Test
    public void newUserLogsInWithTheSmsCodeAndReachesHome() throws Exception {
        Pelnora home = (Pelnora) onboard();
        assertTrue("home tab with the stand-in's sections", runner.await(() -> homeSections(home) > 0, 30));
        StartApp.AppRunner.capture(home, "onboarding-home");
        assertEquals("the stand-in holds the profile given", "Tester",
                server.state().account(NUMBER).profile.optString("nickname"));

        // a second start with the saved session goes straight to home
        Activity again = runner.start(launcherIntent()).settle(Pelnora.class, 8, 60);
        assertTrue("second start goes to home, not " + again, again instanceof Pelnora);
    }

    /** A returning user, with the session a login leaves and no splash pages cached: the splash animation plays, then home. */
    @Test
    public void aReturningUserWithoutSplashPagesGoesFromTheSplashToHome() throws Exception {
        Activity screen = startWithSavedSession();
        assertTrue("the splash goes on to home, not " + screen, screen instanceof Pelnora);
        assertTrue("home tab with the stand-in's sections", runner.await(() -> homeSections((Pelnora) screen) > 0, 30));
        // the home opens at its top, also once the banners' video is bound: the main balance card whole on screen
        assertTrue(runner.await(StartApp.AppRunner::noRequestOnItsWay, 30));
        runner.settle(null, 2, 10);
        View tab = ((Pelnora) screen).getCurrentFragment().getView();
        assertEquals("the home scrolled", 0, tab.findViewById(R.id.scrollView2).getScrollY());
        OnScreen.assertTextShown(OnScreen.assertShown(((RecyclerView) tab.findViewById(R.id.tertiary_list)).getChildAt(0)), "Main balance");
    }

    /**
     * The next launcher start, once the home has stored the stand-in's splash pages: its pictures and the Skip bar's
     * countdown show; a finger on Skip goes on to home at once, and on a picture (the first, or the next the pages
     * scroll to) goes on to home, which opens the picture's page once: Back shows the home, which stays.
     */
    @Test
    public void aReturningUsersSplashPagesTakeSkipAndAPicturesTap() throws Exception {
        // a countdown that outlasts the splash's first start under Robolectric (its clock moves some 4 s as it is made)
        server.state().serve("splash.json", server.state().data("splash.json").put("skipin", "10"));
        assertTrue(startWithSavedSession() instanceof Pelnora);
        assertTrue("the home stored the splash pages", runner.await(() -> SecurePrefs.getInstance(app).getString("splashimages").contains("topup.png"), 30));
        SplashFast splash = splashCountingDown();
        OnScreen.tap(OnScreen.assertTextShown(splash.getWindow().getDecorView(), "Skip"));
        Activity skipped = runner.settle(Pelnora.class, 2, 10);
        assertTrue("Skip goes on to home at once, not " + skipped, skipped instanceof Pelnora);
        assertTrue("home tab with the stand-in's sections", runner.await(() -> homeSections((Pelnora) skipped) > 0, 30));
        runner.settle(null, 3, 20);

        for (int picture = 0; picture < 2; picture++) {
            splash = splashCountingDown();
            ViewGroup pages = splash.findViewById(R.id.autoScrollPager);
            int shown = picture;
            assertTrue("picture " + picture + " shown", OnScreen.slides(pages, () -> shownPicture(pages) != null
                    && ((org.json.JSONObject) shownPicture(pages).getTag()).optInt("position") == shown, 5));
            OnScreen.tap(OnScreen.assertShown(shownPicture(pages)));
            Activity screen = runner.settle(Pelnora.class, 2, 10);
            assertTrue("a picture goes on to home, not " + screen, screen instanceof Pelnora);
            Pelnora home = (Pelnora) screen;
            Class<?> page = picture == 0 ? TopupFast.class : BuyPacksContainer.class;
            String shows = picture == 0 ? "3,000 Ks" : "Data 1.5 GB"; // an amount of the top-up page, a pack of the packs page
            assertTrue("the picture's page, not " + home.getCurrentFragment(), runner.await(() -> page.isInstance(home.getCurrentFragment())
                    && home.getCurrentFragment().getView() != null && OnScreen.find(home.getCurrentFragment().getView(), shows) != null, 20));
            OnScreen.assertTextShown(home.getCurrentFragment().getView(), shows);
            runner.settle(null, 3, 20); // the page done (the top-up page's own delayed set-up fails once it is closed)
            home.onBackPressed();
            assertTrue("the home, not " + home.getCurrentFragment(), runner.await(() -> home.getCurrentFragment() instanceof BalanceAllowance, 10));
            runner.settle(null, 3, 20);
            assertTrue("the page opened once, not " + home.getCurrentFragment(), home.getCurrentFragment() instanceof BalanceAllowance);
        }
    }

    /** The picture of the page the splash's pages have come to rest on, or null while they scroll. */
    private static View shownPicture(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) return pages.getChildAt(i).findViewById(R.id.end_image);
        }
        return null;
    }

    /** The launcher's splash with its pages, once its Skip bar counts down. */
    private SplashFast splashCountingDown() throws Exception {
        SplashFast splash = (SplashFast) runner.start(launcherIntent()).current();
        assertTrue("the Skip bar counts down", runner.await(() -> OnScreen.find(splash.getWindow().getDecorView(), "Starting in") != null, 10));
        return splash;
    }

    /**
     * The live chat's link with the session a login leaves and the app closed: the splash's home opens Customer care once
     * (Back shows the home), and the same link later opens it again.
     */
    @Test
    public void aReturningUsersLinkOpensItsPageFromTheStart() throws Exception {
        Pelnora home = (Pelnora) startWithSavedSession(new Intent(Intent.ACTION_VIEW, Uri.parse("pelnora://open?link=livechat")));
        assertSame("the splash's two starts reach one main screen", home, runner.settle(null, 3, 20));
        assertTrue("Customer care, not " + home.getCurrentFragment(), runner.await(() -> home.getCurrentFragment() instanceof WCTChatFragmentNew, 20));
        OnScreen.assertTextShown(home.findViewById(R.id.pelnora_toolbar_title), "Customer care");
        // opened once: Back shows the home; the same link later opens it again
        runner.settle(null, 3, 20);
        home.onBackPressed();
        assertTrue("the home, not " + home.getCurrentFragment(), runner.await(() -> home.getCurrentFragment() instanceof BalanceAllowance, 10));
        runner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("pelnora://open?link=livechat"))).settle(null, 3, 20);
        assertTrue("Customer care again", runner.await(() -> home.getCurrentFragment() instanceof WCTChatFragmentNew, 20));
    }

    /** A tapped push with the app closed: the splash's home opens its Buy Pack page once, and the push is viewed once. */
    @Test
    public void aReturningUsersPushOpensItsPageOnceFromTheStart() throws Exception {
        Bundle message = new Bundle();
        message.putString("from", "YOUR_FCM_SENDER_ID");
        message.putString("transid", "T200");
        message.putString("title", "Packs");
        message.putString("url", "ALL##REDIRECT##BUYPACKS");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        Pelnora home = (Pelnora) startWithSavedSession(tap);
        // the footer's Buy Pack tab, or the packs page while the footer is not yet known
        assertTrue("Buy Pack, not " + home.getCurrentFragment(), runner.await(() -> home.getCurrentFragment() instanceof BuyPacksContainer
                || home.getCurrentFragment() instanceof NewPackages, 20));
        runner.settle(null, 3, 20);
        assertEquals("viewed once", 1, server.state().account(NUMBER).history.stream().filter(e -> "T200 V".equals(e.optString("desc"))).count());
        home.onBackPressed();
        assertTrue("the home, not " + home.getCurrentFragment(), runner.await(() -> home.getCurrentFragment() instanceof BalanceAllowance, 10));
    }

    /** The launcher, with the session a login leaves; returns the screen the app settles on. */
    private Activity startWithSavedSession() throws Exception {
        return startWithSavedSession(launcherIntent());
    }

    private Activity startWithSavedSession(Intent start) throws Exception {
        StartApp.session(app, server, NUMBER);
        // a phone shows the started screen's window, so its animations run (Robolectric marks it shown only when asked)
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            return runner.start(start).settle(Pelnora.class, 8, 60);
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    /**
     * The config names the cow icon (index 2): once the app is in the background it replaces the
     * default one; when the config names the default icon again (read as the app comes back), the next background
     * brings it back.
     */
    @Test
    public void theConfigsLauncherIconReplacesTheShownOneOnceTheAppIsInTheBackground() throws Exception {
        server.state().serve("appconfig.json", server.state().data("appconfig.json").put("appLaunher", "2"));
        Activity screen = startWithSavedSession();
        assertTrue("home, not " + screen, screen instanceof Pelnora);
        // home asks the stand-in for the session's config (header check) as it opens
        assertTrue("the config reached the app", runner.await(() -> "2".equals(SecurePrefs.getInstance(app).getString("appLauncher")), 20));
        assertEquals("no switch while the app is in use", List.of(".LauncherDefault"), launcherIcons());
        int defaultIcon = shownIcon();
        runner.toBackground();
        assertTrue("the launcher shows the cow icon alone, not " + launcherIcons(),
                runner.await(() -> launcherIcons().equals(List.of(".LauncherCow")), 20));
        assertNotEquals("the cow is another picture", defaultIcon, shownIcon());

        server.state().serve("appconfig.json", server.state().data("appconfig.json").put("appLaunher", "0"));
        runner.toForeground();
        assertTrue("the config read again", runner.await(() -> "0".equals(SecurePrefs.getInstance(app).getString("appLauncher")), 20));
        runner.toBackground();
        assertTrue("the launcher shows the default icon alone, not " + launcherIcons(),
                runner.await(() -> launcherIcons().equals(List.of(".LauncherDefault")), 20));
    }

    /** The app's entries the launcher lists, as alias names. */
    private List<String> launcherIcons() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name.substring(app.getPackageName().length()));
        }
        return names;
    }

    /** The picture the launcher shows for the app's entry. */
    private int shownIcon() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return app.getPackageManager().queryIntentActivities(main, 0).get(0).getIconResource();
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Nickname, date of birth (through the app's date picker) and gender, then the app's success dialog. */
    private Activity fillProfile(UserProfile profile) throws Exception {
        ((EditText) profile.findViewById(R.id.edittext1)).setText("Tester");
        profile.findViewById(R.id.edittext2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView dob = profile.findViewById(R.id.edittext2);
        assertTrue("the picked date is shown", runner.await(() -> dob.getText().toString().equals("12-5-1990"), 5));
        ((Spinner) profile.findViewById(R.id.genderdropdown)).setSelection(1);
        OnScreen.scrolledTo(profile.findViewById(R.id.submit)).performClick(); // Confirm, the page scrolled to it
        assertTrue("the app confirms the update", runner.await(() -> dialogButton(profile, R.id.tv_ok) != null, 20));
        OnScreen.assertShown(dialogButton(profile, R.id.tv_ok)).performClick();
        return runner.settle(Pelnora.class, 8, 60);
    }

    private Activity createPin(MPIN pin) throws Exception {
        ((EditText) pin.findViewById(R.id.edittext_new_mpin)).setText("2580");
        ((EditText) pin.findViewById(R.id.edittext_confirmed_mpin)).setText("2580");
        pin.findViewById(R.id.button_submit).performClick();
        return runner.settle(Pelnora.class, 8, 60);
    }

    /** A view of a dialog fragment the activity shows. */
    private static View dialogButton(FragmentActivity activity, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View view = ((DialogFragment) fragment).getDialog().findViewById(id);
                if (view != null) return view;
            }
        }
        return null;
    }

    /** Sections the home tab has laid out. */
    private static int homeSections(Pelnora home) {
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.pelnora_container);
        ViewGroup sections = tab instanceof BalanceAllowance && tab.getView() != null
                ? tab.getView().findViewById(R.id.dynamicLinearLayout) : null;
        return sections == null ? 0 : sections.getChildCount();
    }

    /** With an app config that names the chat SDK as its live chat, the livechat link opens it, set up from that config, and a message reaches its server. */
    @Test
    public void livechatLinkOpensTheChatAndAMessageReachesTheChatServer() throws Exception {
        String secret = "00112233445566778899aabbccddeeff";
        server.state().serve("appconfig.json", server.state().data("appconfig.json").put("liveChatType", "mitanix")
                .put("livechat_param1", "selfcare").put("livechat_param2", secret).put("livechat_param3", ""));
        ChatServer chat = new ChatServer(secret, "Ana", null);
        chat.start();
        try {
            onboard();
            Activity screen = runner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("pelnora://open?link=livechat")))
                    .settle(ChatActivity.class, 8, 60);
            assertTrue("the chat screen, not " + screen, screen instanceof ChatActivity);
            ((EditText) screen.findViewById(ViewIds.mitanix_message_field)).setText("Hello from the app");
            screen.findViewById(ViewIds.mitanix_send_button).performClick();
            assertTrue("the chat server got the message", runner.await(() -> !chat.allMessages().isEmpty(), 30));
            assertEquals("Hello from the app", chat.allMessages().get(0).text);
        } finally {
            runner.current().finish(); // the chat drops the answers still in flight once its screen is closing
            chat.stop();
        }
    }

    @Test
    public void wrongOtpIsRefusedWithTheAppsMessage() throws Exception {
        Registration login = launchToRegistration();
        // the language button's dialog offers both languages and closes with its close mark
        OnScreen.assertShown(login.findViewById(R.id.tv_changelang)).performClick();
        assertTrue(runner.await(() -> dialogButton(login, R.id.tv_ok) != null, 10));
        OnScreen.assertTextShown(dialogButton(login, R.id.tv_ok), "English");
        OnScreen.assertTextShown(dialogButton(login, R.id.tv_close), "Myanmar");
        OnScreen.assertTextShown(dialogButton(login, R.id.tv_msg), "Please select your language");
        OnScreen.assertShown(dialogButton(login, R.id.iv_close_popup)).performClick();
        assertTrue(runner.await(() -> dialogButton(login, R.id.tv_ok) == null, 10));
        String otp = requestOtp(login);
        String wrong = otp.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.otpView)).setText(wrong);

        TextView message = login.findViewById(R.id.txtMessage);
        assertTrue(runner.await(() -> message.getText().toString().equals(
                AppStringsManager.getInstance().getStringOrResource(login, "wrongotp", R.string.wrongotp)), 20));
        // and the server's reason in the app's message dialog
        android.app.Dialog refusal = ShadowDialog.getLatestDialog();
        OnScreen.assertTextShown(refusal.getWindow().getDecorView(), "The OTP you entered is incorrect");
        OnScreen.assertShown(refusal.findViewById(R.id.button_yes)).performClick(); // its OK closes it
        assertTrue(runner.await(() -> !refusal.isShowing(), 10));
        assertEquals(login, runner.settle(null, 3, 10));
    }
}
