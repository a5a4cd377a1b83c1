package com.pelnora.selfcare.rfgaemtns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import app.core.AppStringsManager;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Deeplinking;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.shakescan.TopUpRewardPopupDialog;
import com.pelnora.selfcare.services.WCTChatService;

/**
 * The help screens as a logged-in subscriber opens them from the main screen: contact us, and the
 * issue form it leads to, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    private static final String NUMBER = "09791234567";

    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora pelnora;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // a reported issue ends in the live chat, whose service binds as on a device
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new android.content.Intent(app, WCTChatService.class),
                new android.content.ComponentName(app, WCTChatService.class), Robolectric.setupService(WCTChatService.class).onBind(null));
        StartApp.session(app, server, NUMBER);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        pelnora = controller.get();
        assertTrue("the home tab shows", await(() -> current() instanceof BalanceAllowance && current().getView() != null, 10));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the clock moves as on a phone (Inbox draws its list 50 ms after an answer)
    }

    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private Fragment current() {
        return pelnora.getCurrentFragment();
    }

    @Test
    public void contactUsShowsItsActions() throws Exception {
        open("ALL##REDIRECT##CONTACTUS");
        assertTrue(await(() -> current() instanceof Contact && current().getView() != null, 10));
        View report = current().getView().findViewById(R.id.llReportIssue);
        assertEquals(AppStringsManager.getInstance().getStringOrResource(pelnora, "rai", 2131952595),
                ((TextView) report.findViewById(R.id.textView17)).getText().toString());
        OnScreen.assertPictureShown(pelnora.findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back).performClick(); // the header's Back
        assertTrue("back on the home", await(() -> current() instanceof BalanceAllowance, 10));
    }

    /** The app's link as a browser hands it on: Deeplinking forwards it to the running Pelnora. */
    private void open(String link) throws InterruptedException {
        controller.newIntent(StartApp.link(link));
    }

    /**
     * Make a request, from its link: the form lists the topics; without comments it is refused with the app's
     * message and nothing is sent; filled in, it reaches the stand-in with its topic and the app thanks the user.
     */
    @Test
    public void makeARequestNeedsItsCommentsAndReachesTheOperator() throws Exception {
        open("makearequest");
        assertTrue(await(() -> current() instanceof MakeARequest && current().getView() != null, 10));
        View form = current().getView();
        Spinner topics = form.findViewById(R.id.spinner);
        assertEquals(10, topics.getCount());
        java.util.Set<String> hints = new java.util.HashSet<>(); // each field says what it takes
        for (int id : new int[] {R.id.first_name, R.id.last_name, R.id.phone_number, R.id.email, R.id.comments}) {
            hints.add(OnScreen.assertShown((EditText) form.findViewById(id)).getHint().toString());
        }
        assertEquals(hints.toString(), 5, hints.size());
        ((EditText) form.findViewById(R.id.first_name)).setText("Aung");
        ((EditText) form.findViewById(R.id.last_name)).setText("Min");
        ((EditText) form.findViewById(R.id.email)).setText("aung@example.com");
        ((EditText) form.findViewById(R.id.phone_number)).setText("09791234567");
        form.scrollTo(0, form.getHeight()); // the user scrolls down to Submit
        idle();
        OnScreen.assertShown(form.findViewById(R.id.submit_btn)).performClick();
        idle();
        assertEquals(AppStringsManager.getInstance().getStringOrResource(pelnora, "pwyc", R.string.PWYC), dialogMessage());
        closesWithOk(dialogMessage());

        ((EditText) form.findViewById(R.id.comments)).setText("No signal at home");
        choose(topics, 3);
        form.findViewById(R.id.submit_btn).performClick();
        String thanks = AppStringsManager.getInstance().getStringOrResource(pelnora, "yris", R.string.YRIS);
        assertTrue("thanked", await(() -> thanks.equals(dialogMessage()), 20));
        closesWithOk(thanks);
        assertTrue(server.state().account(NUMBER).history.stream().anyMatch(h ->
                h.optString("desc").equals("Request (Network) from Aung Min, aung@example.com: No signal at home")));
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    /** The message dialog shows the text and its OK, whose tap closes it. */
    private void closesWithOk(String text) throws Exception {
        View shown = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(shown, text);
        assertEquals("OK", OnScreen.assertShown((TextView) shown.findViewById(R.id.button_yes)).getText().toString());
        shown.findViewById(R.id.button_yes).performClick();
        assertTrue("closed", await(() -> dialogMessage() == null, 5));
    }

    private String dialogMessage() {
        Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof DialogFragment && dialog.getArguments() != null ? dialog.getArguments().getString("message") : null;
    }

    /**
     * Report an issue, reached from contact us: the categories come from the stand-in; without the
     * description the issue calls for the form is refused with the app's message, and filled in it
     * reaches the stand-in, which records the ticket.
     */
    @Test
    public void reportedIssueNeedsItsDescriptionAndReachesTheOperator() throws Exception {
        open("ALL##REDIRECT##CONTACTUS");
        assertTrue(await(() -> current() instanceof Contact && current().getView() != null, 10));
        current().getView().findViewById(R.id.llReportIssue).performClick();
        assertTrue(await(() -> current() instanceof SupportFragment && current().getView() != null, 10));
        View form = current().getView();
        Spinner category = form.findViewById(R.id.rai_category);
        assertTrue("categories from the stand-in", await(() -> category.getCount() == 3, 20));
        choose(category, 1);
        Spinner subcategory = form.findViewById(R.id.rai_subcategory);
        assertTrue(await(() -> subcategory.getCount() == 3, 5));
        choose(subcategory, 1);
        Spinner description = form.findViewById(R.id.rai_ssub_category);
        assertTrue(await(() -> description.getCount() == 3, 5));
        ((EditText) form.findViewById(R.id.rai_name)).setText("Aung Aung");
        OnScreen.assertTextShown(OnScreen.scrolledTo(category), "Network"); // the user reads what each spinner holds
        OnScreen.assertTextShown(OnScreen.scrolledTo(subcategory), "No signal");

        form.findViewById(R.id.rai_submit).performClick();
        idle();
        assertEquals("Please describe the issue", dialogMessage());
        closesWithOk("Please describe the issue");
        java.util.List<org.json.JSONObject> history = server.state().account(NUMBER).history;
        assertTrue(history.stream().noneMatch(h -> h.optString("desc").startsWith("Support")));

        choose(description, 2);
        OnScreen.assertTextShown(OnScreen.scrolledTo(description), "Everywhere");
        form.findViewById(R.id.rai_submit).performClick();
        assertTrue("the ticket reaches the stand-in", await(() -> history.stream()
                .anyMatch(h -> h.optString("desc").startsWith("Support") && h.optString("desc").contains("Everywhere")
                        && h.optString("desc").contains("Aung Aung")), 20));
        String thanks = "Thank you, we have logged your feedback. Our customer service team will get back to you soon";
        assertTrue("the app's thanks in its snackbar", await(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // one shown before it times out first
            TextView shown = pelnora.findViewById(R.id.snackbarMessage);
            return shown != null && thanks.equals(shown.getText().toString());
        }, 10));
        OnScreen.assertShown((TextView) pelnora.findViewById(R.id.snackbarMessage));
    }

    /**
     * The damaged-voucher link opens the issue form on its top-up: a damaged voucher's serial and the first 8 digits it
     * still shows top up the number once at the stand-in (a mistyped serial, or the voucher once used, is refused with
     * the stand-in's message); the voucher's 16 digits typed in and confirmed top up the number, and the app shows the
     * reward the top-up brings.
     */
    @Test
    public void damagedVoucherLinkTopsUpTheNumberByItsDigits() throws Exception {
        View form = voucherForm();
        EditText serial = form.findViewById(R.id.rai_scan_edit);
        serial.setText("DV2024000999"); // one digit of the serial mistyped
        type(form, "98765432");
        OnScreen.assertTextShown(form.findViewById(R.id.topup_panel), "Voucher code"); // the user reads what the digits are
        java.util.Set<String> hints = new java.util.HashSet<>(); // and what each other field takes
        for (int id : new int[] {R.id.rai_phonenumber, R.id.rai_name, R.id.rai_scan_edit, R.id.rai_datetime, R.id.rai_desc}) {
            hints.add(((EditText) form.findViewById(id)).getHint().toString());
        }
        assertEquals(hints.toString(), 5, hints.size());
        OnScreen.assertTextShown(OnScreen.scrolledTo(form.findViewById(R.id.rai_scan_icon)), "Scan"); // beside the serial, its scanner
        OnScreen.assertTextShown(OnScreen.scrolledTo(form.findViewById(R.id.calender_icon)), "Date").performClick(); // beside the date, its picker
        assertTrue("the date picker", ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        long balance = server.state().account(NUMBER).balance;
        submitConfirmed(form);
        assertTrue("refused", await(() -> "No voucher has this serial number and these digits".equals(dialogMessage()), 20));
        closesWithOk("No voucher has this serial number and these digits");

        serial.setText("DV2024000123");
        submitConfirmed(form);
        assertTrue("topped up", await(() -> "Your top-up of 5000 Ks is successful".equals(dialogMessage()), 20));
        View done = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(done, "Your top-up of 5000 Ks is successful");
        assertEquals(balance + 5000, server.state().account(NUMBER).balance);
        OnScreen.assertTextShown(done, "Close").performClick(); // its Close closes it and the form
        assertTrue("closed", await(() -> dialogMessage() == null && !(current() instanceof SupportFragment), 10));

        form = voucherForm();
        ((EditText) form.findViewById(R.id.rai_scan_edit)).setText("DV2024000123");
        type(form, "98765432");
        submitConfirmed(form);
        assertTrue("used", await(() -> "This voucher has already been used".equals(dialogMessage()), 20));
        closesWithOk("This voucher has already been used");
        assertEquals(balance + 5000, server.state().account(NUMBER).balance);

        type(form, "1234567890123456"); // a voucher of the stand-in, worth 3000 Ks
        OnScreen.assertShown((EditText) ((android.view.ViewGroup) form.findViewById(R.id.rai_card_1).getParent()).getChildAt(15));
        submitConfirmed(form);
        assertTrue("the reward", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TopUpRewardPopupDialog
                && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null, 20));
        OnScreen.assertTextShown(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "Claim now");
        assertEquals(balance + 8000, server.state().account(NUMBER).balance);
    }

    /** The damaged-voucher link's form, on its top-up. */
    private View voucherForm() throws Exception {
        open("ALL##REDIRECT##damagevoucher");
        assertTrue(await(() -> current() instanceof SupportFragment && current().getView() != null
                && current().getView().findViewById(R.id.topup_panel).getVisibility() == View.VISIBLE, 20));
        return current().getView();
    }

    /** The voucher's digits typed in its 16 places from the first. */
    private static void type(View form, String code) {
        android.view.ViewGroup digits = (android.view.ViewGroup) form.findViewById(R.id.rai_card_1).getParent();
        for (int i = 0; i < code.length(); i++) {
            ((EditText) digits.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** The form's submit, scrolled to and tapped, and its confirmation's Yes. */
    private void submitConfirmed(View form) throws Exception {
        View submit = form.findViewById(R.id.rai_submit);
        submit.requestRectangleOnScreen(new android.graphics.Rect(0, 0, submit.getWidth(), submit.getHeight()), true); // the user scrolls to it
        idle();
        OnScreen.assertShown(submit).performClick();
        assertTrue("confirmation", await(() -> String.valueOf(dialogMessage()).startsWith("Are you sure you want to top up"), 5));
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
    }

    private static java.util.List<String> titles(RecyclerView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_message)).getText().toString().trim());
        }
        return titles;
    }

    /**
     * The inbox lists the operator's notifications from the stand-in, newest first, and CleverTap's inbox message;
     * opening that one marks it read (its unread mark goes); removing a notification (its swipe action, then the undo
     * window) removes it at the stand-in and from the list,
     * unless the window's Undo is tapped.
     */
    @Test
    public void inboxListsTheMessagesMarksOneReadAndRemovesOne() throws Exception {
        // what CleverTap's server hands its SDK for the inbox (none is reachable here), as the SDK's inbox response does
        com.clevertap.android.sdk.ControllerManager clevertap = pelnora.getClevertap().getCoreState().getControllerManager();
        clevertap.initializeInbox();
        assertTrue(await(() -> clevertap.getCTInboxController() != null, 10));
        clevertap.getCTInboxController().updateMessages(new org.json.JSONArray().put(new JSONObject().put("_id", "ct1")
                .put("date", 1767571200).put("wzrk_ttl", System.currentTimeMillis() / 1000 + 86400).put("msg", new JSONObject()
                        .put("type", "simple").put("content", new org.json.JSONArray().put(new JSONObject()
                                .put("title", new JSONObject().put("text", "Weekend bonus"))
                                .put("message", new JSONObject().put("text", "Double data on Sunday")))))));
        open("ALL##REDIRECT##INBOX");
        assertTrue(await(() -> current() instanceof Inbox && current().getView() != null, 10));
        RecyclerView list = current().getView().findViewById(R.id.fi_messagelist);
        assertTrue("listed", await(() -> OnScreen.find(list, "Your data pack is active") != null, 20));
        OnScreen.assertTextShown(list, "Your data pack is active"); // the newest, as the inbox shows it
        list.measure(0, 0);
        assertTrue("the messages", await(() -> {
            list.layout(0, 0, 480, 2000);
            return titles(list).equals(java.util.Arrays.asList("Your data pack is active", "Top up bonus", "Weekend bonus"));
        }, 20));

        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.image_status).getVisibility());
        list.getChildAt(2).findViewById(R.id.layout_inbox_content).performClick();
        assertTrue("read", await(() -> {
            list.layout(0, 0, 480, 2000);
            return list.getChildAt(2).findViewById(R.id.image_status).getVisibility() == View.GONE
                    && pelnora.getClevertap().getInboxMessageUnreadCount() == 0;
        }, 10));

        list.getChildAt(0).findViewById(R.id.lay_remove_from_list).performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the snackbar slides in
        OnScreen.assertTextShown(pelnora.findViewById(R.id.snackbarActionLayout), "The message is being removed");
        TextView undo = OnScreen.assertShown((TextView) pelnora.findViewById(R.id.snackbarAction));
        assertEquals("Undo", undo.getText().toString());
        undo.performClick();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("undone: the message stays", !await(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            list.layout(0, 0, 480, 2000);
            return titles(list).size() != 3;
        }, 3));

        list.getChildAt(0).findViewById(R.id.lay_remove_from_list).performClick();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("removed at the stand-in and from the list", await(() -> {
            // Inbox redraws its list 50 ms after each answer: let that time pass too.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            list.layout(0, 0, 480, 2000);
            return titles(list).equals(java.util.Arrays.asList("Top up bonus", "Weekend bonus"));
        }, 20));
        OnScreen.assertPictureShown(pelnora.findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back).performClick(); // the header's Back
        assertTrue("back on the home", await(() -> current() instanceof BalanceAllowance, 10));
    }

    /**
     * A banner's link opens the in-app browser on a page the stand-in serves; the page's button
     * calls the app through the browser's JS bridge, which opens the issue form. Robolectric runs no
     * script, so the test reads the page the browser loads and makes the call its button makes.
     */
    @Test
    public void bannerOpensTheBrowserWhosePageReachesTheAppThroughItsBridge() throws Exception {
        open("https://zone.carrier.example/pages/help.html");
        assertTrue("the browser", await(() -> current() instanceof BrowserFragment && current().getView() != null, 10));
        ShadowWebView web = Shadows.shadowOf((WebView) current().getView().findViewById(R.id.webview));
        assertTrue("the page", await(() -> String.valueOf(web.getLastLoadedUrl()).endsWith("/pages/help.html"), 10));
        OnScreen.pressOnPage(web, "[^']*");
        assertTrue("the issue form", await(() -> current() instanceof SupportFragment, 10));
    }
}
