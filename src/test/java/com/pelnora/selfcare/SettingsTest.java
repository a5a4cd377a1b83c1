package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import app.core.SecurePrefs;
import app.databinding.BannerListBindingBase;
import app.databinding.MainScreenBinding;
import app.databinding.ManageAccountBinding;
import app.databinding.RadioFormBinding;
import app.databinding.RelativeListBaseBinding;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.MySettingsSimRegistred;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.ManageAccountsFragment;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.UnlockGuideFragment;
import com.pelnora.selfcare.rfgaemtns.packs.NewPackages;
import backend.BackendServer;
import backend.BackendState;
import backend.SimApi;


/** Profile, settings and VIP rewards: the drawer's settings page (language, logout), my numbers, manage numbers, redeeming points; against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String NUMBER = "09512345670";

    private BackendServer server;
    private Application app;
    private StartApp.AppRunner runner;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        server.state().account(NUMBER).profile.put("nickname", "Aung Aung").put("dob", "05-03-1990").put("gender", "F")
                .put("emailid", "aung@example.com").put("altno", "09422223333").put("homeaddr", "12 Main Street");
        StartApp.session(app, server, NUMBER);
        SecurePrefs.getInstance(app).putString("splashimages", server.state().data("splash.json").toString()); // the splash pages the saved session cached
        runner = new StartApp.AppRunner(app);
        runner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).settle(Pelnora.class, 8, 60);
    }

    @After
    public void tearDown() throws Exception {
        // the app's requests on their way are answered in this test: a late one runs this test's app in the next, where an ended
        // session's "session expired" logs that test's user out (token and kept profile cleared) and a restarted splash logs in anew
        if (runner != null) runner.await(StartApp.AppRunner::noRequestOnItsWay, 30);
        BackendServer.stop();
    }

    private Pelnora pelnora() {
        return (Pelnora) runner.current();
    }

    /** The view showing the text, anywhere in the tree; null when none does. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The toolbar's menu icon tapped: the side menu slides in until it is open. */
    private void openSideMenu() throws Exception {
        pelnora().findViewById(R.id.pelnora_toolbar_icon).performClick();
        assertTrue("the side menu slides in", OnScreen.slides(pelnora().getDrawerLayout(), () -> pelnora().getDrawerLayout().isDrawerOpen(drawer()), 10));
    }

    private View drawer() {
        return pelnora().findViewById(R.id.pelnora_drawer_menu);
    }

    private Fragment dialog() {
        return pelnora().getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void languageSwitchRedrawsSettingsInTheOtherLanguageAndLogoutGoesToLogin() throws Exception {
        openSideMenu();
        // without an M-Pitesan profile the menu asks once a day to update the profile; Later closes the question
        assertTrue("the profile reminder", runner.await(() -> dialogShows("Would you like to update your profile?"), 30));
        OnScreen.assertTextShown(dialog().getView(), "Would you like to update your profile?");
        assertEquals("Update", OnScreen.assertShown((TextView) dialog().getView().findViewById(R.id.tv_ok)).getText().toString());
        OnScreen.assertTextShown(dialog().getView(), "Later").performClick();
        assertTrue(runner.await(() -> dialog() == null, 10));
        assertTrue("settings in English", runner.await(() -> find(drawer(), "Language: English") != null, 30));

        OnScreen.scrolledTo(find(drawer(), "Language: English")).performClick();
        assertTrue("settings redrawn in Myanmar", runner.await(() -> find(drawer(), "ဘာသာစကား: မြန်မာ") != null, 30));
        assertEquals("2", SecurePrefs.getInstance(app).getString("language"));
        assertEquals("2", server.state().account(NUMBER).profile.optString("lang"));

        MainScreenBinding settings = DataBindingUtil.getBinding(
                pelnora().getSupportFragmentManager().findFragmentById(R.id.pelnora_drawer_menu).getView());
        assertTrue(settings.actionText.getText().toString().startsWith("Log out (version "));
        String token = SecurePrefs.getInstance(app).getString("oauth");
        OnScreen.scrolledTo(settings.actionText).performClick();
        assertTrue(runner.await(() -> dialog() != null && dialog().getView() != null, 10));
        OnScreen.assertTextShown(dialog().getView(), "Are you sure you want to log out?");
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        assertEquals("", SecurePrefs.getInstance(app).getString("oauth"));
        assertTrue("the stand-in ended that session", runner.await(() -> server.state().accountForToken(token) == null, 20));
        android.app.Activity next = runner.settle(Registration.class, 8, 60);
        assertTrue("the next start goes to login, not " + next, next instanceof Registration);
    }

    /** The settings link (a banner's, a push's) slides the side menu in over the home, as its menu icon does. */
    @Test
    public void theSettingsLinkOpensTheSideMenu() throws Exception {
        assertTrue("home", runner.await(() -> runner.current() instanceof Pelnora && pelnora().getCurrentFragment() instanceof BalanceAllowance, 30));
        runner.newIntent(StartApp.link("ALL##REDIRECT##SETTINGS"));
        assertTrue("the side menu slides in", OnScreen.slides(pelnora().getDrawerLayout(), () -> pelnora().getDrawerLayout().isDrawerOpen(drawer()), 10));
        assertTrue("its settings", runner.await(() -> find(drawer(), "My numbers") != null, 30));
        OnScreen.assertTextShown(drawer(), "My numbers");
        OnScreen.assertTextShown(drawer(), "VIP member"); // the tier line under the header

        // its M-Pitesan opens the wallet's web app, whose page (as the browser asks it, with the app's headers) shows the wallet
        server.state().account(NUMBER).wallet = 42500;
        MainScreenBinding settings = DataBindingUtil.getBinding(
                pelnora().getSupportFragmentManager().findFragmentById(R.id.pelnora_drawer_menu).getView());
        assertEquals("M-Pitesan", OnScreen.scrolledTo(settings.titleText).getText().toString());
        settings.titleText.performClick();
        assertTrue("the wallet", runner.await(() -> pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.BrowserFragment
                && pelnora().getCurrentFragment().getView() != null && "https://health.carrier.example".equals(org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) pelnora().getCurrentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl()), 20));
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) pelnora().getCurrentFragment().getView().findViewById(R.id.webview));
        java.net.URLConnection page = new java.net.URL(web.getLastLoadedUrl()).openConnection();
        web.getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
        try (java.io.InputStream in = page.getInputStream()) {
            String shown = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(shown, shown.contains("Wallet 09512345670") && shown.contains("Balance: 42500 Ks"));
        }
    }

    /** The settings page's roaming and do-not-disturb switches show the state the stand-in keeps, and a tap changes it there. */
    @Test
    public void roamingAndDoNotDisturbSwitchesShowAndChangeTheStateTheOperatorKeeps() throws Exception {
        server.state().account(NUMBER).profile.put("dnd", "1");
        openSideMenu();
        assertTrue("do not disturb on, roaming off", runner.await(() -> toggle("Roaming") != null && !toggle("Roaming").isChecked()
                && toggle("Do not disturb").isChecked(), 30));

        OnScreen.scrolledTo(toggle("Do not disturb")).performClick();
        assertTrue(runner.await(() -> dialogShows("Do not disturb is now off"), 30));
        OnScreen.assertTextShown(dialog().getView(), "Do not disturb is now off");
        assertEquals("0", server.state().account(NUMBER).profile.optString("dnd"));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick(); // OK closes it
        assertTrue(runner.await(() -> !dialogShows("Do not disturb is now off"), 10));
        Thread.sleep(350);
        OnScreen.scrolledTo(toggle("Roaming")).performClick();
        assertTrue(runner.await(() -> dialogShows("Roaming is now on") && dialogShows("Roaming"), 30));
        OnScreen.assertTextShown(dialog().getView(), "Roaming is now on");
        OnScreen.assertTextShown(dialog().getView(), "Buy a roaming pack");
        assertEquals("1", server.state().account(NUMBER).profile.optString("roaming"));
        assertTrue(!toggle("Do not disturb").isChecked() && toggle("Roaming").isChecked());
        OnScreen.assertTextShown(dialog().getView(), "Close").performClick(); // the notice closes with its close mark
        assertTrue(runner.await(() -> !dialogShows("Roaming is now on"), 10)); // (the side menu's profile reminder stays under it)

        for (String now : new String[] {"off", "on"}) { // off (its notice's OK closes it) and on again
            Thread.sleep(350);
            OnScreen.scrolledTo(toggle("Roaming")).performClick();
            assertTrue(now, runner.await(() -> dialogShows("Roaming is now " + now), 30));
            assertEquals("on".equals(now) ? "1" : "0", server.state().account(NUMBER).profile.optString("roaming"));
            if ("off".equals(now)) OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
            assertTrue(runner.await(() -> "on".equals(now) || !dialogShows("Roaming is now off"), 10));
        }
        // Buy a roaming pack opens the buy-packs page at its roaming tab (id 9), which lists the stand-in's roaming packs
        OnScreen.assertTextShown(dialog().getView(), "Buy a roaming pack").performClick();
        assertTrue("the roaming tab", runner.await(() -> pelnora().getCurrentFragment() instanceof NewPackages
                && pelnora().getCurrentFragment().getView() != null && find(pelnora().getCurrentFragment().getView(), "Roaming data 1 GB") != null, 30));
        for (String pack : new String[] {"Roaming data 1 GB", "Roaming voice 30 minutes"}) {
            OnScreen.scrolledTo(OnScreen.find(pelnora().getCurrentFragment().getView(), pack)); // under the page's banner
        }
    }

    /** The switch on the settings page's row titled title; null until it is drawn. */
    private android.widget.CompoundButton toggle(String title) {
        View text = drawer() == null ? null : find(drawer(), title);
        return text == null ? null : (android.widget.CompoundButton) ((ViewGroup) text.getParent()).getChildAt(1);
    }

    @Test
    public void aSubAccountIsAddedOnlyWithTheOtpSentToThatNumber() throws Exception {
        myNumbers();
        assertTrue("my numbers page", runner.await(() -> numbersButton() != null && "Add number".equals(numbersButton().getText().toString()), 30));
        OnScreen.scrolledTo(numbersButton()).performClick();
        assertTrue(runner.await(() -> dialog() != null && dialog().getView() != null, 10));
        RadioFormBinding form = DataBindingUtil.getBinding(dialog().getView());
        form.firstInput.setText("Ko Ko");
        form.secondInput.setText("09422222222");
        OnScreen.assertShown(form.secondInput);
        OnScreen.assertShown(form.labelThree).performClick();
        assertTrue("OTP dialog", runner.await(() -> otpDialog() != null && otpDialog().getView() != null, 30));
        OnScreen.assertTextShown(otpDialog().getView(), "Enter the OTP sent to 9422222222");
        OnScreen.assertShown(otpDialog().getView().findViewById(R.id.sbmt_btn));
        Matcher code = Pattern.compile("(\\d{6})").matcher(server.state().lastSms("09422222222"));
        assertTrue(code.find());

        enterOtp(code.group(1).equals("000000") ? "111111" : "000000");
        assertTrue("wrong OTP refused", runner.await(() -> dialog() != null && dialog().getView() != null
                && find(dialog().getView(), "The OTP you entered is incorrect") != null, 30));
        OnScreen.assertTextShown(dialog().getView(), "The OTP you entered is incorrect");
        assertEquals(0, server.state().account(NUMBER).subAccounts.size());

        enterOtp(code.group(1));
        assertTrue("listed", runner.await(() -> numbers().recyclerView.getAdapter().getItemCount() == 1, 30));
        OnScreen.assertTextShown(numbers().getRoot(), "Ko Ko"); // the row and its button under it, unscrolled: no blank band above the list
        assertEquals("Manage numbers", OnScreen.assertShown(numbersButton()).getText().toString());
        assertEquals("9422222222", server.state().account(NUMBER).subAccounts.get(0).optString("mobileno"));

        // its Remove asks, then the number leaves the stand-in and the tab's list
        OnScreen.assertShown(((app.databinding.CardHeaderBinding) DataBindingUtil.getBinding(
                numbers().recyclerView.findViewHolderForAdapterPosition(0).itemView)).logoImage).performClick();
        assertTrue("asked", runner.await(() -> dialogShows("Remove Ko Ko from your numbers?"), 10));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        java.util.List<JSONObject> linked = server.state().account(NUMBER).subAccounts;
        assertTrue("removed", runner.await(() -> linked.isEmpty() && numbers().recyclerView.getAdapter().getItemCount() == 0, 20));
        assertEquals("Add number", OnScreen.assertShown(numbersButton()).getText().toString());
    }

    /** My info of a business (B2B) number asks the registration status on opening and shows the stand-in's answer, whose
     *  button opens the registration; a prepaid subscriber's My info lists the registration his profile answer brings. */
    @Test
    public void myInfoShowsTheRegistrationStatusItAsksFor() throws Exception {
        SecurePrefs.getInstance(app).putString("b2busertype", appsupport.AppConfig.B2B_USER_TYPE);
        server.state().account(NUMBER).profile.put("usertype", appsupport.AppConfig.B2B_USER_TYPE); // the app's config refreshes keep it
        runner.newIntent(StartApp.link("ALL##REDIRECT##profile"));
        assertTrue(runner.await(() -> myInfo() != null && find(myInfo(), "Not registered") != null
                && find(myInfo(), "Register your SIM") != null, 30));
        OnScreen.assertTextShown(myInfo(), "Not registered");
        OnScreen.assertTextShown(myInfo().findViewById(R.id.detailslayout), "Register your SIM");
        OnScreen.assertPictureShown(pelnora().findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back); // My profile's header: Back
        TextView register = OnScreen.assertShown((TextView) myInfo().findViewById(R.id.imgicon)); // its button opens the form for the own number
        assertEquals("Register now", register.getText().toString());
        // the user reads the page before his finger comes: its answers in, at rest, and past the link's own banner click
        // (DeeplinkHandler.handleBannerClick takes no other within 300 ms of the last)
        runner.await(StartApp.AppRunner::noRequestOnItsWay, 30);
        runner.settle(null, 1, 10);
        OnScreen.tap(OnScreen.assertShown(register));
        boolean form = runner.await(() -> pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationSIM
                && pelnora().getCurrentFragment().getView() != null && pelnora().getCurrentFragment().getView().findViewById(R.id.edtTxtMSISDN).isShown(), 30);
        assertTrue("the registration form, not " + pelnora().getCurrentFragment(), form);
        assertEquals(NUMBER, OnScreen.assertShown((TextView) pelnora().findViewById(R.id.edtTxtMSISDN)).getText().toString());

        // once its registration is approved, My info lists the registration's details
        SimApi.registrations.put(BackendState.normalize(NUMBER), new JSONObject().put("status", "approved")
                .put("name", "Aung Aung").put("idvalue", "12/KAMANA(N)123456"));
        runner.newIntent(StartApp.link("ALL##REDIRECT##profile"));
        assertTrue(runner.await(() -> myInfo() != null && find(myInfo(), "Registered with ID 12/KAMANA(N)123456") != null, 30)); // the nickname row shows "Aung Aung" before the answer
        for (String text : new String[] {"Name", "Aung Aung", "ID number", "12/KAMANA(N)123456", "Status", "Registered with ID 12/KAMANA(N)123456"}) {
            OnScreen.scrolledTo(find(myInfo(), text));
        }

        // the control over the picture reads what it opens, Edit profile; the header's Back goes back to My info
        TextView edit = OnScreen.assertWholeText(pelnora().findViewById(R.id.backIcon));
        assertEquals("Edit profile", edit.getText().toString());
        OnScreen.tap(edit);
        assertTrue("edit profile", runner.await(() -> unifiedProfile() != null && "Aung Aung".equals(text(unifiedProfile(), R.id.neif)), 10));
        OnScreen.assertTextShown(pelnora().findViewById(R.id.pelnora_toolbar), "Edit profile");
        OnScreen.scrolledTo(unifiedProfile().findViewById(R.id.neif));
        OnScreen.tap(pelnora().findViewById(R.id.pelnora_toolbar_icon));
        assertTrue("back to my info", runner.await(() -> unifiedProfile() == null && myInfo() != null && myInfo().isShown()
                && find(myInfo(), "Registered with ID 12/KAMANA(N)123456") != null, 10)); // its view made again, the status asked again
        OnScreen.assertTextShown(pelnora().findViewById(R.id.pelnora_toolbar), "My profile");
        OnScreen.scrolledTo(find(myInfo(), "Registered with ID 12/KAMANA(N)123456"));

        // another subscriber, prepaid, his registration approved: the launcher, the side menu's header, My info's registration rows
        String prepaid = "09512345683";
        server.state().account(prepaid).profile.put("nickname", "Ko Ko");
        SimApi.registrations.put(BackendState.normalize(prepaid), new JSONObject().put("status", "approved")
                .put("name", "Ko Ko").put("idvalue", "9/MAHTANA(N)654321"));
        runner.await(StartApp.AppRunner::noRequestOnItsWay, 30);
        runner.close();
        StartApp.session(app, server, prepaid);
        runner = new StartApp.AppRunner(app);
        runner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).settle(Pelnora.class, 8, 60);
        openSideMenu();
        long opened = android.os.SystemClock.uptimeMillis();
        assertTrue("the profile reminder", runner.await(() -> dialogShows("Later"), 30));
        OnScreen.tap(OnScreen.assertTextShown(dialog().getView(), "Later"));
        // the user reads the menu: his name in its header, and the status check it asks 3 s after opening answered
        assertTrue("the menu read", runner.await(() -> dialog() == null && find(drawer(), "Ko Ko") != null
                && android.os.SystemClock.uptimeMillis() > opened + 3000 && StartApp.AppRunner.noRequestOnItsWay(), 30));
        ShadowLooper.idleMainLooper();
        OnScreen.tap(OnScreen.assertShown(drawer().findViewById(R.id.content_layout_2)));
        assertTrue("my info", runner.await(() -> myInfo() != null && find(myInfo(), "Registered with ID 9/MAHTANA(N)654321") != null, 30));
        for (String text : new String[] {"Registered", "Name", "Ko Ko", "ID number", "9/MAHTANA(N)654321", "Status", "Registered with ID 9/MAHTANA(N)654321"}) {
            OnScreen.scrolledTo(find(myInfo(), text));
        }

        // a B2B subscriber whose registration was rejected registers again: My info's Register again, the rejected page's, the
        // form as for a new one; submitted, it is pending in My info
        String rejected = "09791234581";
        server.state().account(rejected).profile.put("usertype", appsupport.AppConfig.B2B_USER_TYPE);
        SimApi.registrations.put(BackendState.normalize(rejected), new JSONObject().put("status", "rejected").put("remarks", "The photo of your ID cannot be read"));
        runner.await(StartApp.AppRunner::noRequestOnItsWay, 30);
        runner.close();
        StartApp.session(app, server, rejected);
        runner = new StartApp.AppRunner(app);
        runner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).settle(Pelnora.class, 8, 60);
        runner.newIntent(StartApp.link("ALL##REDIRECT##profile"));
        assertTrue("rejected", runner.await(() -> myInfo() != null && find(myInfo(), "Register again") != null, 30));
        runner.await(StartApp.AppRunner::noRequestOnItsWay, 30);
        runner.settle(null, 1, 10);
        OnScreen.tap(OnScreen.assertTextShown(myInfo(), "Register again"));
        assertTrue("the rejected page", runner.await(() -> pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationRejectedStatus
                && OnScreen.find(pelnora().getCurrentFragment().getView(), "The photo of your ID cannot be read") != null, 30));
        runner.await(StartApp.AppRunner::noRequestOnItsWay, 30);
        runner.settle(null, 1, 10);
        OnScreen.tap(OnScreen.assertTextShown(pelnora().getCurrentFragment().getView(), "Register again"));
        boolean asks = runner.await(() -> pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationSIM
                && pelnora().findViewById(R.id.idTypeGroup).isShown() && pelnora().findViewById(2) != null, 30);
        runner.await(StartApp.AppRunner::noRequestOnItsWay, 30); // its status answer in
        runner.settle(null, 1, 10);
        assertTrue("the form, not " + (dialog() == null ? pelnora().getCurrentFragment() : dialog().getArguments().getString("message")), asks && dialog() == null);
        View again = pelnora().getCurrentFragment().getView();
        OnScreen.tap(OnScreen.scrolledTo(again.findViewById(2))); // Passport: its two pages' photos, from the camera
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        for (int page : new int[] {R.id.uploadImage, R.id.uploadPassport}) {
            OnScreen.tap(OnScreen.scrolledTo(again.findViewById(page)));
            assertTrue("the photo sheet", runner.await(() -> photoSheet() != null && photoSheet().findViewById(R.id.imgProof).isShown(), 10));
            OnScreen.tap(photoSheet().findViewById(R.id.imgProof));
            org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(pelnora());
            assertTrue("the camera", runner.await(() -> shadow.peekNextStartedActivityForResult() != null, 10));
            java.io.File photo = java.io.File.createTempFile("idpage", ".jpg");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
        }
        ((TextView) again.findViewById(R.id.edtTxtFullName)).setText("Maung Maung");
        ((TextView) again.findViewById(R.id.edtTxtIdNo)).setText("MB7654321");
        OnScreen.tap(OnScreen.scrolledTo(again.findViewById(R.id.chkBoxNationalID)));
        OnScreen.tap(OnScreen.scrolledTo(again.findViewById(R.id.chkBoxMobileFinanceConcent)));
        OnScreen.tap(OnScreen.scrolledTo(again.findViewById(R.id.btnSubmit)));
        assertTrue("submitted", runner.await(() -> dialogShows("Your registration has been submitted. We will review it within 24 hours."), 30));
        assertEquals("Maung Maung", SimApi.registrations.get(BackendState.normalize(rejected)).getString("name"));
        runner.newIntent(StartApp.link("ALL##REDIRECT##profile"));
        assertTrue("pending", runner.await(() -> myInfo() != null && find(myInfo(), "Your registration is pending review") != null, 30));
        OnScreen.scrolledTo(find(myInfo(), "Your registration is pending review"));
    }

    /** My info, the settings pager's first page; null until it is drawn. */
    private View myInfo() {
        Fragment settings = pelnora().getSupportFragmentManager().findFragmentByTag(MySettingsSimRegistred.class.getName());
        Fragment info = settings == null ? null : settings.getChildFragmentManager().findFragmentByTag("f0");
        return info == null ? null : info.getView();
    }

    @Test
    public void manageNumbersListsTheLinkedNumbersWithTheBalanceEachShows() throws Exception {
        server.state().account(NUMBER).subAccounts.add(new JSONObject().put("mobileno", "9422222222").put("name", "Ko Ko").put("type", "prepaid"));
        server.state().account("9422222222").balance = 2500;
        server.state().account(NUMBER).subAccounts.add(new JSONObject().put("mobileno", "9433333333").put("name", "Ma Ma").put("type", "prepaid"));
        myNumbers();
        assertTrue("my numbers page", runner.await(() -> numbersButton() != null && "Manage numbers".equals(numbersButton().getText().toString()), 30));
        OnScreen.scrolledTo(numbersButton()).performClick();
        assertTrue("listed", runner.await(() -> account(0) != null && "Ko Ko".equals(account(0).titleText.getText().toString()), 30));
        assertEquals("9422222222", account(0).dataText.getText().toString());
        OnScreen.assertTextShown(pelnora().findViewById(R.id.pelnora_toolbar), "Manage numbers"); // the page's header, its title from the list

        OnScreen.assertShown(account(0).headerLayout).performClick(); // check balance
        assertTrue("its own balance", runner.await(() -> "2,500".equals(account(0).balanceText.getText().toString()), 30));

        server.state().account("9422222222").balance = 3000;
        pelnora().onBackPressed(); // back to my numbers, both numbers listed, and in again: the row shows the balance it last checked, unasked
        assertTrue(runner.await(() -> numbersButton() != null && numbersButton().isShown(), 30));
        OnScreen.assertTextShown(numbers().getRoot(), "Ko Ko");
        OnScreen.scrolledTo(OnScreen.find(numbers().getRoot(), "9433333333")); // the second row, scrolled to
        OnScreen.scrolledTo(numbersButton()).performClick();
        assertTrue("the kept balance", runner.await(() -> account(0) != null && "2,500".equals(account(0).balanceText.getText().toString()), 30));
    }

    /** A linked broadband mini line's row opens on its data left of what its pack gave, the date its pack runs to and the pack. */
    @Test
    public void aBroadbandMiniLineShowsItsDataLeft() throws Exception {
        server.state().account(NUMBER).subAccounts.add(new JSONObject().put("mobileno", "9612345679").put("name", "Office wifi").put("type", "supernet"));
        server.state().account("9612345679").supernetMini = true; // 512 MB left of its pack's 1 GB
        server.state().account("9612345679").dataMb = 512;
        myNumbers();
        assertTrue("my numbers page", runner.await(() -> numbersButton() != null && "Manage numbers".equals(numbersButton().getText().toString()), 30));
        numbersButton().performClick();
        assertTrue("listed", runner.await(() -> account(0) != null && "Office wifi".equals(account(0).titleText.getText().toString()), 30));
        OnScreen.assertShown(account(0).bannerImage).performClick(); // the row opens
        assertTrue("its data left", runner.await(() -> account(0).supernetMiniItem.labelOne.isShown(), 30));
        // its packs come last and draw the row again in a new holder (the old one leaves the window): read the row once they are in
        assertTrue("its pack", runner.await(() -> OnScreen.find(account(0).supernetMiniItem.listContainer, "Welcome data 1 GB") != null, 30));
        assertEquals("512MB / ", OnScreen.scrolledTo(account(0).supernetMiniItem.labelOne).getText().toString());
        assertEquals("1024MB", OnScreen.scrolledTo(account(0).supernetMiniItem.labelTwo).getText().toString());
        assertTrue("its bar", runner.await(() -> OnScreen.scrolledTo(account(0).supernetMiniItem.progressBar).getProgress() == 50, 10));
        assertTrue(OnScreen.scrolledTo(account(0).supernetMiniItem.labelThree).getText().toString().startsWith("Expires "));
        OnScreen.scrolledTo(OnScreen.find(account(0).supernetMiniItem.listContainer, "Welcome data 1 GB"));
        OnScreen.scrolledTo(account(0).supernetMiniItem.optionsBinding.panelTwo);
    }

    /** A broadband (Supernet) number is added with the OTP sent to it; manage numbers lists it, with its balance and its packs' end,
     *  its lock (a locked line) and its unlock guide; its Buy packs opens its packs page. */
    @Test
    public void aBroadbandNumberIsAddedWithItsOtpAndShowsItsBalance() throws Exception {
        server.state().account("9612345678").balance = 12000;
        server.state().account("9612345678").supernetLocked = true;
        myNumbers();
        assertTrue("my numbers page", runner.await(() -> numbersButton() != null && "Add number".equals(numbersButton().getText().toString()), 30));
        numbersButton().performClick();
        assertTrue(runner.await(() -> dialog() != null && dialog().getView() != null, 10));
        RadioFormBinding form = DataBindingUtil.getBinding(dialog().getView());
        OnScreen.assertShown(form.secondRadio).performClick();
        assertEquals("Supernet number", OnScreen.assertShown(form.labelTwo).getText().toString()); // the number field's label
        form.firstInput.setText("Home wifi");
        form.secondInput.setText("9612345678");
        OnScreen.assertShown(form.labelThree).performClick();
        assertTrue("OTP dialog", runner.await(() -> otpDialog() != null && otpDialog().getView() != null, 30));
        OnScreen.assertTextShown(otpDialog().getView(), "Enter the OTP sent to 9612345678");
        Matcher code = Pattern.compile("(\\d{6})").matcher(server.state().lastSms("9612345678"));
        assertTrue(code.find());
        enterOtp(code.group(1));

        assertTrue("added", runner.await(() -> numbersButton() != null && "Manage numbers".equals(numbersButton().getText().toString()), 30));
        numbersButton().performClick();
        assertTrue("listed", runner.await(() -> account(0) != null && "Home wifi".equals(account(0).titleText.getText().toString()), 30));
        OnScreen.assertShown(account(0).headerLayout).performClick(); // check balance
        assertTrue("its balance", runner.await(() -> "12,000".equals(account(0).balanceText.getText().toString()), 30));
        OnScreen.assertShown(account(0).balanceText);
        OnScreen.assertShown(account(0).bannerImage).performClick(); // the row opens: its packs' end
        assertTrue(runner.await(() -> account(0).supernetItem.label1Text.isShown(), 30));
        OnScreen.assertTextShown(account(0).supernetItem.container, "Expires ");
        assertTrue("its lock", runner.await(() -> account(0).supernetItem.rootLayout.isShown(), 30));
        assertEquals("This broadband line is locked", OnScreen.scrolledTo(account(0).supernetItem.label3Text).getText().toString());
        OnScreen.scrolledTo(account(0).supernetItem.titleText).performClick(); // its unlock guide
        assertTrue("unlock guide", runner.await(() -> pelnora().getCurrentFragment() instanceof UnlockGuideFragment
                && OnScreen.find(pelnora().getCurrentFragment().getView(), "Put the broadband SIM in your phone") != null, 20));
        OnScreen.assertTextShown(pelnora().getCurrentFragment().getView(), "Put the broadband SIM in your phone");
        pelnora().onBackPressed();
        assertTrue("manage numbers", runner.await(() -> account(0) != null && account(0).bannerImage.isShown(), 20));
        account(0).bannerImage.performClick(); // the row, shown again closed, opens
        assertTrue(runner.await(() -> account(0).supernetItem.label1Text.isShown(), 30));

        OnScreen.scrolledTo(account(0).supernetItem.optionsInclude.panelTwo).performClick(); // its Buy packs: its page on the broadband portal
        String packs = "https://broadband.example/supernet/packs?no=9612345678";
        assertTrue("its packs page", runner.await(() -> pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.BrowserFragment
                && pelnora().getCurrentFragment().getView() != null && packs.equals(org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) pelnora().getCurrentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl()), 20));
        View web = pelnora().getCurrentFragment().getView().findViewById(R.id.webview); // its frame stays 0x0 under Robolectric: its measure counts
        assertTrue("the page is " + web.getMeasuredWidth() + "x" + web.getMeasuredHeight(), web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 100);
        try (java.io.InputStream page = new java.net.URL(packs).openStream()) {
            assertTrue("the number's packs", new String(page.readAllBytes(), "UTF-8").contains("<li>Welcome data 1 GB: expires "));
        }
        org.robolectric.Shadows.shadowOf((android.webkit.WebView) web).getWebViewClient().onPageFinished((android.webkit.WebView) web, packs); // as a phone's WebView: its loader goes
        backKey(); // back on my numbers, the row closed: it opens again and its Top up tops the number up by voucher
        assertTrue(runner.await(() -> account(0) != null && "12,000".equals(account(0).balanceText.getText().toString()), 30));
        OnScreen.assertShown(account(0).bannerImage).performClick();
        assertTrue("opened again", runner.await(() -> account(0).supernetItem.optionsInclude.panelFour.isShown(), 10));
        OnScreen.scrolledTo(account(0).supernetItem.optionsInclude.panelFour).performClick();
        assertTrue("its top-up", runner.await(() -> pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpNative
                && pelnora().getCurrentFragment().getView() != null, 20));
        View topUp = pelnora().getCurrentFragment().getView();
        assertEquals("9612345678", OnScreen.assertShown((TextView) topUp.findViewById(R.id.mno)).getText().toString());
        ((TextView) topUp.findViewById(R.id.voucher)).setText("1234567890123456");
        OnScreen.assertShown(topUp.findViewById(R.id.amountHint)).performClick();
        assertTrue(runner.await(() -> dialogShows("Are you sure you want to top up 09612345678 with this voucher?"), 10));
        OnScreen.assertTextShown(dialog().getView(), "Are you sure you want to top up 09612345678 with this voucher?");
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        String done = "Your top-up of 3000 Ks for 09612345678 is successful";
        assertTrue("topped up", runner.await(() -> dialogShows(done), 30));
        OnScreen.assertTextShown(dialog().getView(), done);
        assertEquals(15000, server.state().account("9612345678").balance);
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes)).performClick();
        backKey();
        assertTrue(runner.await(() -> account(0) != null && account(0).refreshIcon.isShown(), 30));
        account(0).refreshIcon.performClick(); // the row's refresh: its new balance
        assertTrue("new balance", runner.await(() -> "15,000".equals(account(0).balanceText.getText().toString()), 30));
        OnScreen.assertShown(account(0).balanceText);
    }

    /** The device's back key, pressed and let go. */
    private void backKey() {
        pelnora().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        pelnora().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** The manage numbers screen's row at the position; null until it is drawn. */
    private ManageAccountBinding account(int position) {
        Fragment screen = pelnora().getSupportFragmentManager().findFragmentByTag(ManageAccountsFragment.class.getName());
        if (screen == null || screen.getView() == null) return null;
        RecyclerView.ViewHolder row = ((BannerListBindingBase) DataBindingUtil.getBinding(screen.getView())).recyclerView.findViewHolderForAdapterPosition(position);
        return row == null ? null : DataBindingUtil.getBinding(row.itemView);
    }

    @Test
    public void redeemingPointsLowersThemAndShowsInTheHistoryAndTooFewPointsGetTheAppsMessage() throws Exception {
        server.state().account(NUMBER).points = 400;
        View root = pelnora().getWindow().getDecorView();
        runner.newIntent(StartApp.link("ALL##REDIRECT##viprewards")); // the VIP home's Redeem
        // read once its sections are all in: each answer draws the page anew
        assertTrue("VIP home", runner.await(() -> find(root, "Redeem") != null && StartApp.AppRunner.noRequestOnItsWay(), 30));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(350);
        OnScreen.scrolledTo(find(root, "Redeem")).performClick();
        assertTrue("offers", runner.await(() -> offer(root, "501") != null && StartApp.AppRunner.noRequestOnItsWay(), 30));
        OnScreen.scrolledTo(offer(root, "501")).performClick();
        assertTrue(runner.await(() -> dialog() != null && dialog().getView() != null && dialog().getView().findViewById(R.id.redeem_btn) != null, 10));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.redeem_btn)).performClick();
        assertTrue(runner.await(() -> dialogShows("You have redeemed 1 GB data"), 30));
        OnScreen.assertTextShown(dialog().getView(), "You have redeemed 1 GB data");
        assertEquals(100, server.state().account(NUMBER).points);

        ((androidx.fragment.app.DialogFragment) dialog()).dismiss(); // the user closes the success message
        assertTrue(runner.await(() -> dialog() == null && offer(root, "501") != null, 30));
        Thread.sleep(500); // DeeplinkHandler.handleBannerClick ignores a tap within 300 ms (wall clock) of the last one as a double tap
        offer(root, "501").performClick();
        assertTrue(runner.await(() -> dialog() != null && dialog().getView() != null && dialog().getView().findViewById(R.id.redeem_btn) != null, 10));
        OnScreen.assertShown(dialog().getView().findViewById(R.id.redeem_btn)).performClick();
        assertTrue(runner.await(() -> dialogShows("You do not have enough points to redeem 1 GB data"), 30));
        OnScreen.assertTextShown(dialog().getView(), "You do not have enough points to redeem 1 GB data");
        assertEquals(100, server.state().account(NUMBER).points);

        ((androidx.fragment.app.DialogFragment) dialog()).dismiss();
        Thread.sleep(500);
        runner.newIntent(StartApp.link("ALL##REDIRECT##VIPPOINTHISTORY")); // the VIP home's points history link
        assertTrue("the points history", runner.await(() -> find(root, "Redeemed 1 GB data") != null, 30));
        OnScreen.assertTextShown(root, "Redeemed 1 GB data");
        // its Filter opens the sheet of the movements' types; a tapped type stands as a chip above them
        OnScreen.assertShown(pelnora().getCurrentFragment().getView().findViewById(R.id.btn_fliter)).performClick();
        String sheet = com.pelnora.selfcare.dialogfragments.vipnew.BottomDialogFragment.class.getName();
        assertTrue("the filter sheet", runner.await(() -> {
            Fragment filter = pelnora().getSupportFragmentManager().findFragmentByTag(sheet);
            return filter != null && filter.getView() != null && find(filter.getView().findViewById(R.id.statusRecycler), "Earned") != null;
        }, 20));
        View filter = pelnora().getSupportFragmentManager().findFragmentByTag(sheet).getView();
        ((View) OnScreen.scrolledTo(find(filter.findViewById(R.id.statusRecycler), "Earned")).getParent()).performClick();
        OnScreen.scrolledTo(find(filter.findViewById(R.id.checkBoxFlowLayout), "Earned"));
    }

    @Test
    public void theProfilePictureOpensTheUnifiedProfileWhichSavesOnlyAValidEmailAndTakesAPicture() throws Exception {
        server.state().account(NUMBER).profile.put("is_email_verified", "N"); // an e-mail not yet verified: My info offers to verify it
        // the home's own profile request answered first: else its late answer rebuilds My info's rows while they are read
        assertTrue("the home tab's loyalty data and profile", runner.await(() -> pelnora().getVipData() != null
                && !SecurePrefs.getInstance(app).getString("profileData").isEmpty(), 30));
        runner.newIntent(StartApp.link("ALL##REDIRECT##profile"));
        String[] rows = {"Nickname", "Aung Aung", "Date of birth", "05-03-1990", "Gender", "Alternate number", "09422223333",
                "Email address", "aung@example.com", "Address", "12 Main Street"};
        // the header shows the nickname first; the user reads on once the details below have all come in and are laid out, the page
        // at rest: My info's own profile request (the link cleared the kept profile) answered, as its answer rebuilds the rows
        assertTrue("my info", runner.await(() -> {
            if (!StartApp.AppRunner.noRequestOnItsWay()) return false;
            ShadowLooper.idleMainLooper(); // an answer posted as its thread ended
            return pelnora().findViewById(R.id.detailsview) != null && java.util.Arrays.stream(rows).allMatch(row -> {
                TextView shown = OnScreen.find(pelnora().findViewById(R.id.detailsview), row);
                return shown != null && shown.getHeight() > 0;
            });
        }, 30));
        View details = pelnora().findViewById(R.id.detailsview);
        for (String row : rows) {
            TextView shown = OnScreen.find(details, row);
            OnScreen.scrolledTo(shown); // each row of My info's details
        }
        OnScreen.scrolledTo(OnScreen.find(details, "Verify"));
        OnScreen.find(details, "Verify").performClick();
        assertTrue("the link sent", runner.await(() -> dialogShows("A verification link has been sent to aung@example.com"), 30));
        ((androidx.fragment.app.DialogFragment) dialog()).dismiss();
        pelnora().findViewById(R.id.pictureRL).performClick();
        assertTrue(runner.await(() -> unifiedProfile() != null, 10));
        View page = unifiedProfile();
        assertEquals("Aung Aung|05-03-1990|aung@example.com|09422223333|12 Main Street|true", text(page, R.id.neif) + "|" + text(page, R.id.bsrtn)
                + "|" + text(page, R.id.ehik) + "|" + text(page, R.id.erqnen) + "|" + text(page, R.id.gess)
                + "|" + ((android.widget.RadioButton) page.findViewById(R.id.emfhia)).isChecked());

        ((TextView) page.findViewById(R.id.ehik)).setText("aung@");
        OnScreen.scrolledTo(page.findViewById(R.id.ermen)).performClick(); // Update, at the page's end
        String invalid = "Please enter a correct email ID";
        assertTrue("an invalid e-mail is refused", runner.await(() -> dialogShows(invalid), 10));
        OnScreen.assertTextShown(dialog().getView(), invalid);
        ((androidx.fragment.app.DialogFragment) dialog()).dismiss();
        ((TextView) page.findViewById(R.id.neif)).setText("Ma Ma");
        ((TextView) page.findViewById(R.id.ehik)).setText("mama@example.com");
        page.findViewById(R.id.ermen).performClick();
        org.json.JSONObject profile = server.state().account(NUMBER).profile;
        assertTrue("saved", runner.await(() -> "Ma Ma".equals(profile.optString("nickname")) && dialogShows("Your profile has been updated"), 30));
        OnScreen.assertTextShown(dialog().getView(), "Your profile has been updated");
        OnScreen.assertShown(dialog().getView().findViewById(R.id.button_yes));
        assertEquals("Ma Ma|05-03-1990|mama@example.com|09422223333", profile.optString("nickname") + "|" + profile.optString("dob") + "|" + profile.optString("emailid") + "|" + profile.optString("altno"));
        // the e-mail check a link asks for (Pelnora's request): its answer shows as My info shows its own
        ((androidx.fragment.app.DialogFragment) dialog()).dismiss();
        runner.newIntent(StartApp.link("ALL##REDIRECT##VERIFYEMAIL"));
        assertTrue("the link sent", runner.await(() -> dialogShows("A verification link has been sent to mama@example.com"), 30));
        OnScreen.assertTextShown(dialog().getView(), "A verification link has been sent to mama@example.com");
        // back in the profile, the saved date of birth shows as it was entered
        ((androidx.fragment.app.DialogFragment) dialog()).dismiss();
        pelnora().onBackPressed();
        assertTrue(runner.await(() -> unifiedProfile() == null && pelnora().findViewById(R.id.pictureRL) != null, 10));
        pelnora().findViewById(R.id.pictureRL).performClick();
        assertTrue(runner.await(() -> unifiedProfile() != null && "Ma Ma".equals(text(unifiedProfile(), R.id.neif)), 10));
        assertEquals("05-03-1990", text(unifiedProfile(), R.id.bsrtn));

        // its picture: taken with the camera, not picked (the gallery left), then picked; shown on the page; removed
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        android.graphics.Bitmap taken = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        taken.eraseColor(android.graphics.Color.RED);
        choosePhoto("Camera", android.app.Activity.RESULT_OK, new Intent().putExtra("data", taken));
        assertTrue("uploaded", runner.await(() -> profile.optString("img").endsWith("/pics/" + NUMBER.substring(1) + "-1.jpg") && dialogShows("Your profile picture has been updated"), 30));
        ((androidx.fragment.app.DialogFragment) dialog()).dismiss();
        android.widget.ImageView picture = unifiedProfile().findViewById(R.id.omeske);
        assertTrue("shown", runner.await(() -> picture.getDrawable().getConstantState() != androidx.core.content.ContextCompat.getDrawable(app, R.drawable.cgj).getConstantState(), 30));
        OnScreen.assertShown(picture);
        choosePhoto("Gallery", android.app.Activity.RESULT_CANCELED, new Intent());
        java.io.File photo = java.io.File.createTempFile("picked", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            taken.eraseColor(android.graphics.Color.BLUE);
            taken.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        choosePhoto("Gallery", android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertTrue("the picked one uploaded", runner.await(() -> profile.optString("img").endsWith("-2.jpg") && dialogShows("Your profile picture has been updated"), 30));
        assertEquals(2, server.state().pictures.size());
        ((androidx.fragment.app.DialogFragment) dialog()).dismiss();
        assertTrue("kept for the side menu's header", SecurePrefs.getInstance(app).getString("profilepic_path").endsWith("/pics/" + NUMBER.substring(1) + "-2.jpg"));
        for (int back = 0; back < 3 && !(pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.BalanceAllowance); back++) {
            pelnora().onBackPressed(); // home, and its side menu: the header shows the picked picture
            runner.await(() -> false, 1);
        }
        openSideMenu();
        android.widget.ImageView header = drawer().findViewById(R.id.profile_image_2);
        assertTrue("the side menu's header shows the picked picture", runner.await(() -> { // Glide's load of the stored path, done
            Object load = header.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            return load instanceof com.bumptech.glide.request.Request && ((com.bumptech.glide.request.Request) load).isComplete()
                    && load.toString().contains("model=pics/" + NUMBER.substring(1) + "-2.jpg") && header.getDrawable().getConstantState()
                    != androidx.core.content.ContextCompat.getDrawable(app, R.drawable.profile_image_placeholder).getConstantState();
        }, 30));
        OnScreen.scrolledTo(header);
        OnScreen.assertTextShown(drawer(), "Ma Ma");
        OnScreen.assertShown(drawer().findViewById(R.id.content_layout_2)).performClick(); // the header opens my settings
        assertTrue(runner.await(() -> pelnora().findViewById(R.id.pictureRL) != null && pelnora().findViewById(R.id.pictureRL).isShown(), 10));
        pelnora().findViewById(R.id.pictureRL).performClick();
        assertTrue(runner.await(() -> unifiedProfile() != null, 10));
        choosePhoto("Remove photo", 0, null);
        assertTrue("removed", runner.await(() -> profile.optString("img").isEmpty() && dialogShows("Your profile picture has been removed"), 30));
        OnScreen.assertTextShown(dialog().getView(), "Your profile picture has been removed");
    }

    /** The profile page's photo sheet: the option with those words tapped, and the activity it starts answered with result. */
    private void choosePhoto(String option, int resultCode, Intent result) throws Exception {
        Thread.sleep(350);
        unifiedProfile().findViewById(R.id.uqrshe).performClick();
        assertTrue("the photo sheet", runner.await(() -> photoSheet() != null && OnScreen.find(photoSheet(), option) != null, 10));
        OnScreen.assertTextShown(photoSheet(), option).performClick();
        if (result != null) {
            org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(pelnora());
            assertTrue(option, runner.await(() -> shadow.peekNextStartedActivityForResult() != null, 10));
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, result);
        }
    }

    private View photoSheet() {
        Fragment sheet = pelnora().getSupportFragmentManager().findFragmentByTag("bottomOptionsDialog");
        return sheet == null || ((androidx.fragment.app.DialogFragment) sheet).getDialog() == null ? null
                : ((androidx.fragment.app.DialogFragment) sheet).getDialog().getWindow().getDecorView();
    }

    /** The drawer's terms item opens the terms page, the stand-in's, in the in-app browser. */
    @Test
    public void theDrawersTermsItemOpensTheTermsPage() throws Exception {
        openSideMenu();
        assertTrue("settings", runner.await(() -> find(drawer(), "Terms and conditions") != null, 30));
        OnScreen.scrolledTo(find(drawer(), "Terms and conditions")).performClick();
        assertTrue(runner.await(() -> pelnora().getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.BrowserFragment
                && pelnora().getCurrentFragment().getView() != null && "https://site.example/app/en/apptnc".equals(org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) pelnora().getCurrentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl()), 20));
        assertTrue("the side menu slides out", OnScreen.slides(pelnora().getDrawerLayout(), () -> !pelnora().getDrawerLayout().isDrawerVisible(drawer()), 10));
        OnScreen.assertPictureShown(pelnora().findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back); // the page's header: Back
        try (java.io.InputStream page = new java.net.URL("https://site.example/app/en/apptnc").openStream()) {
            assertTrue("the stand-in's terms page", new String(page.readAllBytes(), "UTF-8").contains("<h1>Terms and conditions</h1>"));
        }
    }

    private View unifiedProfile() {
        Fragment page = pelnora().getSupportFragmentManager().findFragmentByTag(
                com.pelnora.selfcare.rfgaemtns.vipnew.UnifiedProfileFragment.class.getName());
        return page == null ? null : page.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The offer panel whose tag is the offer with this id; null while none is drawn. */
    private static View offer(View view, String id) {
        if (view.getTag() instanceof org.json.JSONObject && id.equals(((org.json.JSONObject) view.getTag()).optString("id"))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = offer(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean dialogShows(String text) {
        return dialog() != null && dialog().getView() != null && find(dialog().getView(), text) != null;
    }

    /** The my numbers tab (the settings pager's second page); null until it is drawn. */
    private RelativeListBaseBinding numbers() {
        Fragment settings = pelnora().getSupportFragmentManager().findFragmentByTag(MySettingsSimRegistred.class.getName());
        Fragment numbers = settings == null ? null : settings.getChildFragmentManager().findFragmentByTag("f1");
        return numbers == null || numbers.getView() == null ? null : DataBindingUtil.getBinding(numbers.getView());
    }

    /** The side menu's My numbers item, tapped. */
    private void myNumbers() throws Exception {
        openSideMenu();
        assertTrue("side menu", runner.await(() -> find(drawer(), "My numbers") != null, 30));
        OnScreen.scrolledTo(find(drawer(), "My numbers")).performClick();
    }

    private TextView numbersButton() {
        return numbers() == null ? null : numbers().titleText;
    }

    private Fragment otpDialog() {
        return pelnora().getSupportFragmentManager().findFragmentByTag("verifyotp");
    }

    private void enterOtp(String code) {
        ((TextView) otpDialog().getView().findViewById(R.id.edt_pin)).setText(code);
        otpDialog().getView().findViewById(R.id.sbmt_btn).performClick();
    }
}
