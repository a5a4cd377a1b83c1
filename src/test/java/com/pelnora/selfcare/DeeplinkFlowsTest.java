package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.core.SecurePrefs;
import app.databinding.CardHeaderBinding;
import app.databinding.InputFormBindingBase;
import app.databinding.ListBaseBinding;
import app.databinding.ProfileCardBaseBinding;
import app.databinding.RadioFormBinding;
import backend.Account;
import backend.BackendServer;
import com.pelnora.selfcare.controls.LoadingDialog;
import com.pelnora.selfcare.dialogfragments.AddAccountDialog;
import com.pelnora.selfcare.dialogfragments.CashInFragmentNew;
import com.pelnora.selfcare.dialogfragments.EditAccountDialog;
import com.pelnora.selfcare.dialogfragments.MoreMiniAppsBottomsheet;
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog;
import com.pelnora.selfcare.dialogfragments.sevensteps.PackSuccessDialog;
import com.pelnora.selfcare.rfgaemtns.BrowserFragment;
import com.pelnora.selfcare.rfgaemtns.PreviewFragment;
import com.pelnora.selfcare.rfgaemtns.blankpage.BlankFragment;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.MyAccountDetails;
import com.pelnora.selfcare.rfgaemtns.MySettingsSimRegistred;
import com.pelnora.selfcare.rfgaemtns.NiniFragment;
import com.pelnora.selfcare.rfgaemtns.TransactionStatus;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.ManageAccountsFragment;
import com.pelnora.selfcare.rfgaemtns.multipleaccounts.MyNumbers;
import com.pelnora.selfcare.rfgaemtns.homelocation.HomeLocation;
import com.pelnora.selfcare.rfgaemtns.homelocation.ProfileLocation;
import com.pelnora.selfcare.rfgaemtns.PacksAndUsageTest;
import com.pelnora.selfcare.rfgaemtns.referral.InviteAFriendTest;
import com.pelnora.selfcare.rfgaemtns.packs.NewPackages;
import com.pelnora.selfcare.rfgaemtns.packs.TransactionReceipt;
import com.pelnora.selfcare.rfgaemtns.simregistration.CBMUserRegistration;
import com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationSIM;
import com.pelnora.selfcare.dialogfragments.vipnew.BottomDialogFragment;
import com.pelnora.selfcare.rfgaemtns.vipnew.HistoryFragment;

/**
 * Links a logged-in subscriber opens while the app runs: the VIEW intent reaches Deeplinking,
 * which hands it to the running Pelnora, whose DeeplinkHandler routes it (a screen, or a pack
 * bought through PackActivationHandler against the backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkFlowsTest {
    private static final String NUMBER = "09412345670";

    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora pelnora;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        // what the splash keeps from the config for a saved session: the offers the app buys itself
        SecurePrefs.getInstance(app).putString("exclOfferIdsNpp",
                server.state().data("appconfig.json").getString("exclOfferIdsNpp"));
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        pelnora = controller.get();
        assertTrue("home tab", await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance, 20));
    }

    @After
    public void tearDown() throws Exception {
        await(StartApp.AppRunner::noRequestOnItsWay, 30); // answered in this test, not in the next (see SettingsTest.tearDown)
        BackendServer.stop();
    }

    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** The link as a browser hands it on: Deeplinking forwards it to the running Pelnora. */
    private void open(String link) throws InterruptedException {
        open(StartApp.link(link));
    }

    /** A notification's payload (its link and the fields it carries), as a tap on it hands it to Deeplinking. */
    private void open(JSONObject payload) throws InterruptedException {
        open(StartApp.link(payload));
    }

    private void open(Intent forwarded) {
        assertEquals(Pelnora.class.getName(), forwarded.getComponent().getClassName());
        controller.newIntent(forwarded);
        ShadowLooper.idleMainLooper();
    }

    /** The page the in-app browser on top loaded, or null. */
    private String browserUrl() {
        Fragment current = pelnora.getCurrentFragment();
        return current instanceof BrowserFragment && current.getView() != null
                ? Shadows.shadowOf((WebView) current.getView().findViewById(R.id.webview)).getLastLoadedUrl() : null;
    }

    private String dialogText(int id) {
        Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        if (!(dialog instanceof DialogFragment) || dialog.getView() == null) return null;
        TextView text = dialog.getView().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void linkOpensTheScreenItNamesAndAnUnknownOneIsIgnored() throws Exception {
        open("ALL##REDIRECT##NOSUCHPAGE");
        assertFalse(await(() -> !(pelnora.getCurrentFragment() instanceof BalanceAllowance), 3));

        open("ALL##REDIRECT##VIPPOINTHISTORY");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof HistoryFragment, 10));

        open("ALL##REDIRECT##BUYPACKS");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NewPackages, 10));
    }

    /** The VIP points history's terms and FAQ links open the loyalty terms and questions, the stand-in's pages, in the in-app browser. */
    @Test
    public void pointsHistoryTermsOpenInTheBrowser() throws Exception {
        open("ALL##REDIRECT##VIPPOINTHISTORY");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof HistoryFragment && pelnora.getCurrentFragment().getView() != null, 10));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Filter").performClick(); // its filter sheet, closed again
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag(BottomDialogFragment.class.getName()) != null, 10));
        View sheet = pelnora.getSupportFragmentManager().findFragmentByTag(BottomDialogFragment.class.getName()).getView();
        for (String shown : new String[] {"All", "From", "Clear", "Confirm"}) OnScreen.assertTextShown(sheet, shown);
        OnScreen.assertTextShown(sheet, "Close").performClick();
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag(BottomDialogFragment.class.getName()) == null, 10));
        String[][] links = {{"Terms and conditions", "lmstnc", "Loyalty terms and conditions"}, {"FAQs", "lmsfaq", "Loyalty questions"}};
        for (String[] link : links) {
            assertTrue(await(() -> pelnora.getCurrentFragment() instanceof HistoryFragment && pelnora.getCurrentFragment().getView() != null, 10));
            Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
            OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), link[0]).performClick();
            String url = "https://site.example/app/en/" + link[1];
            assertTrue(await(() -> url.equals(browserUrl()), 10));
            assertTrue(fetch(url).contains("<h1>" + link[2] + "</h1>"));
            pelnora.onBackPressed();
        }
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** With the connection off, the screen a link opens cannot load and the app shows its no-network dialog. */
    @Test
    public void withTheConnectionOffTheOpenedScreenShowsTheNoNetworkDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) pelnora.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        try {
            open("ALL##REDIRECT##VIPPOINTHISTORY");
            assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NoNetworkDialog, 20));
            View dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
            OnScreen.assertTextShown(dialog, "No internet connection. Please check your connection");
            OnScreen.assertShown(dialog.findViewById(R.id.cancelBtn));
        } finally {
            controller.pause().stop().destroy();
            NoNetworkDialog.visible = false; // the flag is static; a dialog left open keeps it for the next test
        }
    }

    /**
     * An activation link buys the pack from the main balance after the app's confirmation (the receipt shows the lower
     * balance, my active packs the pack); with the balance then too low for the next one, the app shows the server's
     * reason and nothing is bought, and a tap on the cheaper pack it suggests buys that one.
     */
    @Test
    public void activationLinkBuysThePackWhileTheBalanceLasts() throws Exception {
        Account account = server.state().account(NUMBER);
        open("ALL##ACTIVATE##PACKS##P1001");
        assertTrue("confirmation", await(() -> dialogText(R.id.msg) != null && dialogText(R.id.msg).contains("Data 1.5 GB"), 20));
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
        assertTrue("the receipt shows the lower balance", await(() -> pelnora.getCurrentFragment() instanceof TransactionReceipt
                && PacksAndUsageTest.findText(pelnora.getCurrentFragment().getView(), "1500 Ks") != null, 20));
        View receipt = pelnora.getCurrentFragment().getView();
        OnScreen.assertTextShown(receipt, "Data 1.5 GB");
        for (String row : new String[] {"1500 Ks", "Close"}) { // the balance row, and the way out under it
            TextView shown = OnScreen.find(receipt, row);
            OnScreen.scrolledTo(shown);
        }
        assertEquals(1500, account.balance);
        assertEquals("P1001", account.packs.get(account.packs.size() - 1).optString("packid"));
        open("ALL##REDIRECT##Data");
        assertTrue("my active packs list it", await(() -> pelnora.getCurrentFragment() instanceof MyAccountDetails && pelnora.getCurrentFragment().getView() != null
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "Data 1.5 GB") != null, 20));
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "Data 1.5 GB")); // the page scrolls down to the list under the balance cards
        int packs = account.packs.size();

        open("ALL##ACTIVATE##PACKS##P3001");
        assertTrue("confirmation", await(() -> dialogText(R.id.msg) != null && dialogText(R.id.msg).contains("Data 6 GB"), 20));
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
        assertTrue("the reason", await(() -> String.valueOf(dialogText(R.id.reason)).startsWith("Your main balance (1500 Ks) is not enough"), 20));
        assertEquals(1500, account.balance);
        assertEquals("nothing bought", packs, account.packs.size());
        View suggestions = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertTrue("its suggestion", await(() -> OnScreen.find(suggestions, "Data 700 MB") != null, 10));
        OnScreen.assertTextShown(suggestions, "Data 700 MB");
        assertEquals("paid from the balance", "Buy", OnScreen.assertShown(suggestions.<TextView>findViewById(R.id.postpaidbtn)).getText().toString());
        suggestions.findViewById(R.id.postpaidbtn).performClick();
        assertTrue("the suggestion bought", await(() -> pelnora.getCurrentFragment() instanceof TransactionReceipt
                && PacksAndUsageTest.findText(pelnora.getCurrentFragment().getView(), "800 Ks") != null, 20));
        assertEquals(800, account.balance);
        assertEquals("P0701", account.packs.get(account.packs.size() - 1).optString("packid"));

        // the server now has that suggestion bought through its loan request (isDirectOfferAct 0): being activated, then bought
        JSONObject served = server.state().data("packs.json");
        served.getJSONArray("offers").getJSONObject(1).getJSONArray("suggestedoffers").getJSONObject(0).put("packtid", "P0701").put("isDirectOfferAct", "0");
        server.state().serve("packs.json", served);
        open("ALL##ACTIVATE##PACKS##P3001");
        assertTrue("confirmation", await(() -> String.valueOf(dialogText(R.id.msg)).contains("Data 6 GB"), 20));
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
        assertTrue("the reason", await(() -> String.valueOf(dialogText(R.id.reason)).startsWith("Your main balance (800 Ks) is not enough"), 20));
        OnScreen.assertShown(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.postpaidbtn)).performClick();
        assertTrue("being activated", await(() -> "Your Data 700 MB is being activated.".equals(dialogText(R.id.tv_msg)), 20));
        View activating = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals("Data 700 MB", OnScreen.assertShown((TextView) activating.findViewById(R.id.tv_title)).getText().toString());
        OnScreen.assertShown(activating.findViewById(R.id.tv_msg));
        OnScreen.assertShown(activating.findViewById(R.id.progressView)); // its loader, until the app asks the offer's status
        assertTrue("bought", await(() -> {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return pelnora.getSupportFragmentManager().findFragmentByTag("dialog") != null && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null
                    && OnScreen.find(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "You have bought Data 700 MB.") != null;
        }, 20));
        OnScreen.assertTextShown(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "You have bought Data 700 MB.");
        assertEquals(100, account.balance);
    }

    /** An UNLOCKOFFER link's offer, one the user's promotion unlocks, is confirmed on screen and bought from the main balance. */
    @Test
    public void unlockOfferLinkConfirmsThePromotionsOfferAndBuysIt() throws Exception {
        Account account = server.state().account(NUMBER);
        open("ALL##ACTIVATE##UNLOCKOFFER##P1001##promo");
        assertTrue("confirmation", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof com.pelnora.selfcare.dialogfragments.sevensteps.ConfirmPackDialog && dialogText(R.id.txtMsg) != null, 20));
        View dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals("Unlock Data 1.5 GB for 7 days?", OnScreen.assertShown((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
        OnScreen.assertTextShown(dialog, "Price: 1000");
        OnScreen.assertShown(dialog.findViewById(R.id.btnBuyNow)).performClick();
        assertTrue("bought", await(() -> account.balance == 1500, 20));
        assertTrue("the receipt", await(() -> pelnora.getCurrentFragment() instanceof TransactionReceipt
                && PacksAndUsageTest.findText(pelnora.getCurrentFragment().getView(), "1500 Ks") != null, 20));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Data 1.5 GB");
        assertEquals("P1001", account.packs.get(account.packs.size() - 1).optString("packid"));
    }

    /**
     * A MULTI_OFFER link's offer, fetched by its id, is bought after the app's confirmation; the receipt's help calls
     * customer care (the call permitted), its play opens the pack's game, whose share (the page's "fbshare" call) offers
     * the game's link to the apps that share text.
     */
    @Test
    public void multiOfferLinkBuysItsOfferWhoseReceiptCallsCareAndPlaysItsGame() throws Exception {
        open("ALL##REDIRECT##MULTI_OFFER##V0501##Promo");
        assertTrue("confirmation", await(() -> dialogText(R.id.msg) != null && dialogText(R.id.msg).contains("Voice 60 minutes"), 20));
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
        assertTrue("the stand-in's receipt", await(() -> pelnora.getCurrentFragment() instanceof TransactionReceipt && pelnora.getCurrentFragment().getView() != null, 20));
        ProfileCardBaseBinding receipt = DataBindingUtil.getBinding(pelnora.getCurrentFragment().getView());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        receipt.row2.performClick();
        assertTrue("the care dialog", await(() -> dialogText(R.id.tv_ok) != null, 10));
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tv_ok).performClick();
        assertTrue("the call", await(() -> Shadows.shadowOf(pelnora).peekNextStartedActivity() != null, 10));
        Intent call = Shadows.shadowOf(pelnora).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:09000000000", call.getAction() + " " + call.getDataString());
        receipt.phoneText.performClick();
        assertTrue("the game", await(() -> pelnora.getCurrentFragment() instanceof BrowserFragment && pelnora.getCurrentFragment().getView() != null
                && String.valueOf(Shadows.shadowOf((WebView) pelnora.getCurrentFragment().getView().findViewById(R.id.webview)).getLastLoadedUrl()).endsWith("/pages/games.html"), 10));

        ShadowWebView web = Shadows.shadowOf((WebView) pelnora.getCurrentFragment().getView().findViewById(R.id.webview));
        OnScreen.pressOnPage(web, "fbshare");
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(pelnora).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://zone.carrier.example/pages/games.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * An MPT offer's link, for a number with an M-Pitesan profile, asks the M-Pitesan number and PIN; the stand-in pays
     * the pack from that number's wallet and leaves the main balance.
     */
    @Test
    public void mptOfferLinkAsksTheMpitesanPinAndPaysFromTheWallet() throws Exception {
        Account account = server.state().account(NUMBER);
        Account payer = server.state().account("09412345678");
        payer.mpin = "1234";
        account.mpin = "4321"; // this number has an M-Pitesan profile: status 0, as the profile answer stores it
        SecurePrefs.getInstance(pelnora).putString("mpt_profile_status", "0");
        long wallet = payer.wallet;
        long balance = account.balance;
        open("ALL##ACTIVATE##PACKS##M0901");
        assertTrue("the PIN form", await(() -> "Data 10 GB M-Pitesan".equals(dialogText(R.id.dailogTitle)), 20));
        assertTrue(dialogText(R.id.message).endsWith("30 days"));
        View form = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        ((TextView) form.findViewById(R.id.mobile_no)).setText("09412345678");
        ((TextView) form.findViewById(R.id.confirmPin)).setText("1234");
        form.findViewById(R.id.buy).performClick();
        // the stand-in charges the wallet, then adds the pack: the pack in, the wallet is charged
        assertTrue("the pack bought", await(() -> !account.packs.isEmpty() && "M0901".equals(account.packs.get(account.packs.size() - 1).optString("packid")), 20));
        assertEquals("paid from the wallet", wallet - 5000, payer.wallet);
        assertEquals(balance, account.balance);
    }

    /** The same link, for a number with no M-Pitesan profile, says so; its button opens the M-Pitesan wallet to register. */
    @Test
    public void mptOfferLinkWithoutAnMpitesanProfileOpensTheWalletToRegister() throws Exception {
        open("ALL##ACTIVATE##PACKS##M0901");
        assertTrue("the dialog", await(() -> dialogText(R.id.buy_btn) != null, 20));
        View dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(dialog, "Your M-Pitesan account is not active");
        OnScreen.assertTextShown(dialog, "Register now").performClick();
        assertTrue("the wallet", await(() -> "https://health.carrier.example".equals(browserUrl()), 10));
    }

    /**
     * A locked game's link (a push's) whose unlock offer is an M-Pitesan one: the seven-step popup lists it, its tap asks the
     * M-Pitesan number and PIN, and the unlock (request 702) pays it from that wallet; the app says so, and its OK closes that.
     */
    @Test
    public void lockedGameUnlockedWithAnMpitesanOfferIsPaidFromTheWallet() throws Exception {
        Account account = server.state().account(NUMBER);
        Account payer = server.state().account("09412345678");
        payer.mpin = "1234";
        long wallet = payer.wallet;
        JSONObject offer = new JSONObject().put("offerid", "M0901").put("title", "Data 10 GB M-Pitesan").put("name", "Data 10 GB M-Pitesan")
                .put("desc", "30 days").put("price", "5000").put("order", 1).put("ismptoffer", true);
        open(new JSONObject().put("url", "ALL##REDIRECT##funzone").put("game", new JSONObject().put("locked", "Y").put("transid", "G8")
                .put("unlockoffers", new org.json.JSONArray().put(new JSONObject().put("name", "Unlock with M-Pitesan")
                        .put("offers", new org.json.JSONArray().put(offer))))));
        assertTrue("the unlock offers", await(() -> dialogText(R.id.titleTv) != null, 20));
        View popup = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(popup, "Unlock with M-Pitesan");
        ((View) OnScreen.assertTextShown(popup, "Data 10 GB M-Pitesan").getParent()).performClick();
        assertTrue("the PIN form", await(() -> dialogText(R.id.confirmPin) != null, 20));
        View form = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(form, "Data 10 GB M-Pitesan");
        ((TextView) OnScreen.assertShown(form.findViewById(R.id.mobile_no))).setText("09412345678");
        ((TextView) OnScreen.assertShown(form.findViewById(R.id.confirmPin))).setText("1234");
        OnScreen.assertShown(form.findViewById(R.id.buy)).performClick();
        // the stand-in charges the wallet, then adds the pack: the pack in, the wallet is charged
        assertTrue("the pack bought", await(() -> !account.packs.isEmpty() && "M0901".equals(account.packs.get(account.packs.size() - 1).optString("packid")), 20));
        assertEquals("paid from the wallet", wallet - 5000, payer.wallet);
        String bought = "You have bought Data 10 GB M-Pitesan with M-Pitesan.";
        assertTrue("the app's answer", await(() -> bought.equals(dialogText(R.id.msg)), 20));
        View answer = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(answer, bought);
        OnScreen.assertShown(answer.findViewById(R.id.button_yes)).performClick();
        assertTrue("closed by its button", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") == null, 10));
    }

    /**
     * A pack the balance cannot pay for whose suggested offer is a seven-step one: the seven-step popup shows the reason and
     * that offer, whose buy takes it on a loan of its price and shows it bought; a second one, with that loan not repaid, is
     * refused with the reason.
     */
    @Test
    @Config(qualifiers = "w400dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: the reason's lines as a 400dp phone breaks them
    public void aPackTooDearWithASevenStepSuggestionIsBoughtOnLoanFromItsPopup() throws Exception {
        Account account = server.state().account(NUMBER);
        sevenStepPopup().findViewById(R.id.productBuyBtn).performClick();
        assertTrue("bought", await(() -> {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the app asks the offer's status after a wait
            return pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PackSuccessDialog && dialogText(R.id.txtName) != null;
        }, 20));
        View bought = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(bought, "Data 20 GB");
        OnScreen.assertTextShown(bought, "9000 Ks");
        OnScreen.assertTextShown(bought, "Play");
        assertEquals(2500, account.balance);
        assertEquals(9000, account.loanOwed);
        assertEquals("D9001", account.packs.get(account.packs.size() - 1).optString("packid"));
        int packs = account.packs.size();
        OnScreen.assertShown(bought.findViewById(R.id.btnClose)).performClick();
        assertTrue("closed by its Close", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") == null, 10));

        sevenStepPopup().findViewById(R.id.productBuyBtn).performClick();
        assertTrue("refused", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") != null && pelnora.getSupportFragmentManager()
                .findFragmentByTag("dialog").getView() != null && OnScreen.find(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "is not repaid yet") != null, 20));
        OnScreen.assertTextShown(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "your loan of 9000 Ks is not repaid yet");
        assertEquals(packs, account.packs.size());
        assertEquals(9000, account.loanOwed);
    }

    /** D9001's link, confirmed: the seven-step popup with the reason, the offer and its buy button. */
    private View sevenStepPopup() throws Exception {
        open("ALL##ACTIVATE##PACKS##D9001");
        assertTrue("confirmation", await(() -> dialogText(R.id.msg) != null && dialogText(R.id.msg).contains("Data 20 GB"), 20));
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
        assertTrue("the reason", await(() -> String.valueOf(dialogText(R.id.tvSuccess)).startsWith("Your main balance (2500 Ks) is not enough"), 20));
        assertEquals("Data 20 GB in seven steps", dialogText(R.id.title));
        View popup = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertWholeText((TextView) popup.findViewById(R.id.tvSuccess));
        OnScreen.assertTextShown(popup, "Data 20 GB in seven steps");
        OnScreen.assertTextShown(popup, "Buy on loan");
        OnScreen.assertShown(popup.findViewById(R.id.headerCloseImage));
        return popup;
    }

    /** The banner game link opens the config's game zip (id 4): the browser shows the game's page unpacked from the zip the stand-in serves;
     *  a zip the stand-in hasn't got (404) stops the page's loading. */
    @Test
    public void gameLinkOpensTheGamePageOfItsZip() throws Exception {
        // what the splash keeps from the config for a saved session: its web zips; first a game zip the stand-in hasn't got (404)
        String zips = server.state().data("appconfig.json").getJSONArray("zipFileInfos").toString();
        SecurePrefs.getInstance(pelnora).putString("offlinedwnslist", zips.replace("oomanji", "nogame"));
        open("ALL##REDIRECT##OOMANJIGAME");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BrowserFragment && ShadowDialog.getLatestDialog() instanceof LoadingDialog, 20));
        assertTrue("the page stops loading", await(() -> !ShadowDialog.getLatestDialog().isShowing(), 20));
        SecurePrefs.getInstance(pelnora).putString("offlinedwnslist", zips);
        java.io.File page = new java.io.File(pelnora.getFilesDir(), "assets/oomanji4/oomanji/oomanji.html");
        open("ALL##REDIRECT##OOMANJIGAME");
        assertTrue(await(() -> ("file://" + page.getPath()).equals(browserUrl()), 20));
        assertTrue(new String(java.nio.file.Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("<h1>Seven steps</h1>"));
        // the page gets the height its other views leave; OnScreen.assertShown can't see it: under Robolectric
        // WebView.setFrame goes to its no-op provider, so a WebView's frame stays 0x0 whatever its layout
        WebView web = pelnora.getCurrentFragment().getView().findViewById(R.id.webview);
        assertTrue("the page is " + web.getMeasuredWidth() + "x" + web.getMeasuredHeight(), web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 100);
    }

    /** The add/manage numbers link, while no number is linked, opens the form that adds one: its type, its number's label and Proceed. */
    @Test
    public void addOrManageNumbersLinkAddsANumberWhileNoneIsLinked() throws Exception {
        open("ALL##REDIRECT##ADDMANG");
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AddAccountDialog
                && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null, 20));
        View form = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        for (String shown : new String[] {"Prepaid", "Mobile number", "Proceed"}) OnScreen.assertTextShown(form, shown);
    }

    /** The add number link opens the form that adds one; the create M-Pitesan user link, the wallet registration. */
    @Test
    public void addNumberAndCreateWalletUserLinksOpenTheirForms() throws Exception {
        open("ALL##REDIRECT##ADDNUMBER");
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AddAccountDialog, 20));
        ((DialogFragment) pelnora.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        open("ALL##REDIRECT##CREATE_MPTUSER");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof CBMUserRegistration, 20));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "ID type");
        app.databinding.FormScreenBinding form = DataBindingUtil.getBinding(pelnora.getCurrentFragment().getView());
        OnScreen.assertTextShown(form.spinner, "Select your gender");
        for (TextView picker : new TextView[] {form.popupNrcSelect.hintText, form.popupNrcSelect.labelText, form.popupNrcSelect.helpText}) {
            assertTrue("the NRC picker says what it picks", OnScreen.scrolledTo(picker).getHint().length() > 0);
        }
        assertEquals("Submit", OnScreen.scrolledTo(form.noteFour).getText().toString());
    }

    /** A SUBREDIRECT link for the voice balance opens the balances page on its Voice tab. */
    @Test
    public void balanceLinkOpensTheBalancesOnItsMediaTab() throws Exception {
        open("ALL##SUBREDIRECT##Voice##Voice");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof MyAccountDetails && pelnora.getCurrentFragment().getView() != null
                && ((ViewPager2) pelnora.getCurrentFragment().getView().findViewById(R.id.pager_packs)).getCurrentItem() == 1, 20));
        assertTrue(await(() -> OnScreen.find(pelnora.getCurrentFragment().getView(), "You have no active packs") != null, 20));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "You have no active packs");
        com.google.android.material.tabs.TabLayout tabs = pelnora.getCurrentFragment().getView().findViewById(R.id.tablayout_packs);
        assertEquals("Voice", OnScreen.assertShown((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        OnScreen.assertShown(pelnora.getCurrentFragment().getView().findViewById(R.id.pager_packs));
    }

    /** The SIM registration link, for a number the stand-in has no registration for, opens the registration form,
     *  whose id types are shown; the one tapped is chosen and asks for its pages. */
    @Test
    public void simRegistrationLinkOpensTheFormForAnUnregisteredNumber() throws Exception {
        open("ALL##REDIRECT##simregistration");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof RegistrationSIM
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "Passport") != null, 20));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "NRC");
        android.widget.RadioButton passport = (android.widget.RadioButton) OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Passport");
        passport.performClick();
        assertTrue(passport.isChecked());
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Upload the address page of your passport");
    }

    /** An agent's cash-in QR lists the cash-in amounts; the one tapped is asked of the agent, whose wallet pays the caller's. */
    @Test
    public void cashInLinkListsTheAmountsAndTheRequestMovesTheAgentsWallet() throws Exception {
        Account account = server.state().account(NUMBER);
        Account agent = server.state().account("09450002222");
        long wallet = account.wallet;
        long agentWallet = agent.wallet;
        open(new JSONObject().put("url", "ALL##REDIRECT##SCANQR_CASHIN").put("number", "09450002222").put("name", "Agent Aung").put("amount", "5000"));
        assertTrue("the amounts", await(() -> pelnora.getCurrentFragment() instanceof CashInFragmentNew && pelnora.getCurrentFragment().getView() != null
                && ((RecyclerView) pelnora.getCurrentFragment().getView().findViewById(R.id.denominations)).getAdapter() != null, 20));
        View screen = pelnora.getCurrentFragment().getView();
        OnScreen.assertTextShown(screen, NUMBER);
        RecyclerView amounts = screen.findViewById(R.id.denominations);
        assertEquals(3, amounts.getAdapter().getItemCount());
        assertTrue(await(() -> amounts.findViewHolderForAdapterPosition(1) != null, 10));
        View tenThousand = amounts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container_price);
        OnScreen.assertTextShown(tenThousand, "10,000");
        tenThousand.performClick();
        assertEquals("10,000", ((TextView) screen.findViewById(R.id.amount)).getText().toString());
        screen.findViewById(R.id.btnSubmit).performClick();
        assertTrue("its status", await(() -> pelnora.getCurrentFragment() instanceof TransactionStatus && pelnora.getCurrentFragment().getView() != null
                && "From Agent Aung (959450002222)".equals(((TextView) pelnora.getCurrentFragment().getView().findViewById(R.id.shortdesc)).getText().toString()), 20));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "From Agent Aung (959450002222)");
        assertEquals(wallet + 10000, account.wallet);
        assertEquals(agentWallet - 10000, agent.wallet);
    }

    /** My numbers (the My info page's manage button) lists the linked numbers; a row's change renames one at the stand-in, its remove
     *  removes one; its button manages them. */
    @Test
    public void myNumbersListsTheLinkedNumbersAndAChangeRenamesOne() throws Exception {
        Account account = server.state().account(NUMBER);
        account.subAccounts.add(new JSONObject().put("mobileno", "9422222222").put("name", "Ko Ko").put("type", "prepaid"));
        account.subAccounts.add(new JSONObject().put("mobileno", "9433333333").put("name", "Mya Mya").put("type", "prepaid"));
        assertTrue(await(StartApp.AppRunner::noRequestOnItsWay, 20)); // the home's profile answer (a login keeps it before the home) names My info's button
        open("ALL##REDIRECT##MYNUMBERS");
        assertTrue("my info", await(() -> pelnora.getCurrentFragment() instanceof MySettingsSimRegistred
                && pelnora.getCurrentFragment().getView().findViewById(R.id.manageAccountBtn).isShown(), 20));
        pelnora.getCurrentFragment().getView().findViewById(R.id.manageAccountBtn).performClick();
        assertTrue("both listed", await(() -> numberRow(1) != null && "Mya Mya".equals(numberRow(1).amountText.getText().toString()), 20));
        assertEquals("9422222222", numberRow(0).dateText.getText().toString());

        numberRow(1).subtitleText.performClick();
        assertTrue("the edit form", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof EditAccountDialog
                && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null, 10));
        InputFormBindingBase form = DataBindingUtil.getBinding(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView());
        assertEquals("9433333333", OnScreen.assertShown(form.secondInput).getText().toString());
        OnScreen.assertShown(form.firstInput).setText("Mya Mya Gyi");
        OnScreen.assertShown(form.footerText).performClick();
        assertTrue("renamed", await(() -> numberRow(1) != null && "Mya Mya Gyi".equals(numberRow(1).amountText.getText().toString()), 20));
        View saved = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(saved, "The number has been updated");
        OnScreen.assertShown(saved.findViewById(R.id.button_yes)).performClick();
        assertTrue("closed", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") == null, 10));
        assertEquals("Mya Mya Gyi", account.subAccounts.get(1).optString("name"));
        OnScreen.assertShown(numberRow(1).amountText);

        OnScreen.assertShown(numberRow(0).logoImage).performClick(); // Remove: asked, then removed at the stand-in and from the list
        assertTrue("asked", await(() -> "Remove Ko Ko from your numbers?".equals(dialogText(R.id.msg)), 10));
        OnScreen.assertShown(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes)).performClick();
        assertTrue("removed", await(() -> account.subAccounts.size() == 1 && numberRow(0) != null && "Mya Mya Gyi".equals(numberRow(0).amountText.getText().toString()), 20));

        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Manage numbers").performClick();
        assertTrue("manage numbers", await(() -> pelnora.getCurrentFragment() instanceof ManageAccountsFragment, 10));
    }

    /** My info's Add number, while no number is linked, opens My numbers, whose Add number (at its top) opens the form that adds one;
     *  its Contacts asks for the contacts, and once allowed, the contact picked gives the form its number. */
    @Test
    public void myNumbersWithNoneLinkedAddsANumber() throws Exception {
        assertTrue(await(StartApp.AppRunner::noRequestOnItsWay, 20)); // the home's profile answer (a login keeps it before the home) names My info's button
        open("ALL##REDIRECT##MYNUMBERS");
        assertTrue("my info", await(() -> pelnora.getCurrentFragment() instanceof MySettingsSimRegistred
                && pelnora.getCurrentFragment().getView().findViewById(R.id.manageAccountBtn).isShown(), 20));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Add number >").performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof MyNumbers && OnScreen.find(pelnora.getCurrentFragment().getView(), "Add number") != null, 20));
        OnScreen.assertTextShown(pelnora.getCurrentFragment().getView(), "Add number").performClick();
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AddAccountDialog
                && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null, 20));
        RadioFormBinding form = DataBindingUtil.getBinding(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView());
        OnScreen.tap(OnScreen.assertPictureShown(form.secondIcon, R.drawable.contacts_pick)); // Contacts
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(pelnora).getLastRequestedPermission();
        assertTrue("asked for the contacts", asked != null && java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        InviteAFriendTest.phoneContacts("Ma Ma", "+95 9 433 333 333"); // allowed, with a contact in the phone
        pelnora.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        Intent picker = Shadows.shadowOf(pelnora).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " " + ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getAction() + " " + picker.getData());
        Shadows.shadowOf(pelnora).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(android.content.ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 0)));
        ShadowLooper.idleMainLooper();
        assertEquals("959433333333", OnScreen.assertShown(form.secondInput).getText().toString());
    }

    /** My numbers' row at the position; null until it is drawn. */
    private CardHeaderBinding numberRow(int position) {
        if (!(pelnora.getCurrentFragment() instanceof MyNumbers) || pelnora.getCurrentFragment().getView() == null) return null;
        RecyclerView list = ((ListBaseBinding) DataBindingUtil.getBinding(pelnora.getCurrentFragment().getView())).recyclerView;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : DataBindingUtil.getBinding(row.itemView);
    }

    /** The operator's pages a link names (terms, FAQs, stores, promotions) open in the in-app browser. */
    @Test
    public void sitePageLinksOpenTheBrowserOnTheirPage() throws Exception {
        String[][] routes = {{"TNC", "/app/en/apptnc"}, {"FAQ", "/app/en/appfaq"}, {"promotion", "/portal/en/promotions"}};
        for (String[] route : routes) {
            open("ALL##REDIRECT##" + route[0]);
            assertTrue(route[0], await(() -> {
                Fragment current = pelnora.getCurrentFragment();
                return current instanceof BrowserFragment && current.getView() != null && String.valueOf(Shadows.shadowOf(
                        (WebView) current.getView().findViewById(R.id.webview)).getLastLoadedUrl()).endsWith(route[1]);
            }, 10));
        }
    }

    /** The find retailers link opens the store locator in the in-app browser: the stand-in's page of its stores. */
    @Test
    public void findRetailersLinkShowsThePageOfTheStores() throws Exception {
        open("ALL##REDIRECT##FINDASTORE");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BrowserFragment && pelnora.getCurrentFragment().getView() != null, 10));
        ShadowWebView web = Shadows.shadowOf((WebView) pelnora.getCurrentFragment().getView().findViewById(R.id.webview));
        assertTrue(await(() -> String.valueOf(web.getLastLoadedUrl()).equals("https://stores.example/app/en/applocateus"), 10));
        String page = fetch(web.getLastLoadedUrl());
        assertTrue(page, page.contains("<li>Store Kamayut: 12 Pyay Road, Kamayut</li>"));
    }

    /** The home location link: the address typed and saved reaches the stand-in's profile, and the profile page shows it again. */
    @Test
    public void homeLocationLinkSavesTheTypedAddress() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open("ALL##REDIRECT##HOMELOCATION");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof ProfileLocation && pelnora.getCurrentFragment().getView() != null, 10));
        OnScreen.assertShown(pelnora.getCurrentFragment().getView().findViewById(R.id.id_877)).performClick(); // Change
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof HomeLocation && pelnora.getCurrentFragment().getView() != null, 10));
        View screen = pelnora.getCurrentFragment().getView();
        ((TextView) screen.findViewById(R.id.spinner)).setText("25 Inya Road, Kamayut");
        OnScreen.assertShown(screen.findViewById(R.id.spinner));
        OnScreen.assertTextShown(screen.findViewById(R.id.location_image), "Map"); // beside it, the map's picker
        OnScreen.assertTextShown(screen.findViewById(R.id.save_btn), "Save");
        screen.findViewById(R.id.save_btn).performClick();
        assertTrue(await(() -> "Your profile has been updated".equals(dialogText(R.id.msg)), 10));
        OnScreen.assertTextShown(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "Your profile has been updated");
        assertEquals("25 Inya Road, Kamayut", server.state().account(NUMBER).profile.optString("homeaddr"));

        open("ALL##REDIRECT##mysettings");
        assertTrue(await(StartApp.AppRunner::noRequestOnItsWay, 20)); // each profile answer (the home's own too) builds My info's rows anew
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof MySettingsSimRegistred && OnScreen.find(pelnora.getCurrentFragment().getView(), "25 Inya Road, Kamayut") != null, 10));
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "25 Inya Road, Kamayut"));
    }

    /** A MINIAPPS link lists the stand-in's banners of its group in the mini apps sheet; a tap follows that banner's link. */
    @Test
    public void miniAppsLinkListsItsBannerGroupAndATapFollowsOne() throws Exception {
        open("ALL##REDIRECT##MINIAPPS##1");
        assertTrue(await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MoreMiniAppsBottomsheet
                && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null, 20));
        RecyclerView list = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(await(() -> OnScreen.find(list, "Welcome") != null, 10));
        OnScreen.assertTextShown(list, "Welcome");
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        list.getChildAt(0).performClick(); // "Welcome": ALL##REDIRECT##BUYPACKSV1
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NewPackages, 10));
    }

    /** The NiNi page link shows the stand-in's banner strip and cards; a tap on a card follows that card's link. */
    @Test
    public void niniPageLinkShowsItsBannersAndCardsAndACardFollowsItsLink() throws Exception {
        open("ALL##REDIRECT##NINIPAGE");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NiniFragment && pelnora.getCurrentFragment().getView() != null
                && ((RecyclerView) pelnora.getCurrentFragment().getView().findViewById(R.id.second_list)).findViewHolderForAdapterPosition(0) != null, 20));
        RecyclerView banners = pelnora.getCurrentFragment().getView().findViewById(R.id.first_list);
        RecyclerView cards = pelnora.getCurrentFragment().getView().findViewById(R.id.second_list);
        assertEquals(2, banners.getAdapter().getItemCount());
        assertEquals(4, cards.getAdapter().getItemCount());
        OnScreen.assertShown(banners.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image));
        View buyPacks = OnScreen.assertShown(cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image));
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        buyPacks.performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the page follows the card's link a second after the tap
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NewPackages, 10));
    }

    /** A GETBANNERCLICK link fetches the stand-in's banner group and follows its first banner ("Welcome": BUYPACKSV1). */
    @Test
    public void bannerClickLinkFollowsTheBannerItNames() throws Exception {
        open("ALL##REDIRECT##GETBANNERCLICK##1##sms");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NewPackages, 20));
    }

    /** A TOPUPSHAKE link (the top-up reward popup's button) opens the reward page it names in the in-app browser. */
    @Test
    public void topUpShakeLinkOpensItsRewardPageInTheBrowser() throws Exception {
        open("ALL##REDIRECT##TOPUPSHAKE##https://portal.example/shake/reward");
        assertTrue(await(() -> {
            Fragment current = pelnora.getCurrentFragment();
            return current instanceof BrowserFragment && current.getView() != null && "https://portal.example/shake/reward".equals(
                    Shadows.shadowOf((WebView) current.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        }, 10));
    }

    /** A notification's promotion with a preview shows the preview first: its title, text and button, which goes on to the link. */
    @Test
    public void promotionWithAPreviewShowsItBeforeItsLink() throws Exception {
        open(new JSONObject().put("url", "ALL##REDIRECT##BUYPACKS").put("enablepreview", "true").put("preview",
                new JSONObject().put("title", "Weekend data").put("desc", "Data 3 GB at half price").put("btntext", "Get it")));
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof PreviewFragment && pelnora.getCurrentFragment().getView() != null, 10));
        View preview = pelnora.getCurrentFragment().getView();
        OnScreen.assertTextShown(preview, "Weekend data");
        OnScreen.scrolledTo(OnScreen.find(preview, "Data 3 GB at half price"));
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        OnScreen.assertTextShown(preview, "Get it").performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof NewPackages, 10));
    }

    /** The phone turned over a link's preview, then over an offer's confirmation, neither kept by the rebuilt app: each closes on the home. */
    @Test
    public void turningThePhoneOverAPreviewOrAConfirmationLeavesTheHome() throws Exception {
        open(new JSONObject().put("url", "ALL##REDIRECT##BUYPACKS").put("enablepreview", "true").put("preview",
                new JSONObject().put("title", "Weekend data").put("desc", "Data 3 GB at half price").put("btntext", "Get it")));
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof PreviewFragment && pelnora.getCurrentFragment().getView() != null, 10));
        pelnora = controller.recreate().get();
        assertTrue("home after the preview", await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance && pelnora.getCurrentFragment().getView() != null, 20));

        open("ALL##ACTIVATE##UNLOCKOFFER##P1001##promo");
        assertTrue("confirmation", await(() -> dialogText(R.id.txtMsg) != null, 20));
        pelnora = controller.recreate().get();
        assertTrue("no empty confirmation", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") == null
                && pelnora.getCurrentFragment() instanceof BalanceAllowance && pelnora.getCurrentFragment().getView() != null, 20));
        OnScreen.assertShown(pelnora.getCurrentFragment().getView());
    }

    /** A BLANKPAGE link's page shows the sections the stand-in lists for its page id; the user scrolls to the last one. */
    @Test
    public void blankPageLinkShowsItsPageSections() throws Exception {
        open("ALL##REDIRECT##BLANKPAGE##9##home");
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BlankFragment && pelnora.getCurrentFragment().getView() != null
                && OnScreen.find(pelnora.getCurrentFragment().getView(), "Data 3 GB at half price") != null, 20));
        assertTrue(await(StartApp.AppRunner::noRequestOnItsWay, 20)); // the page's later sections move its packs on
        ShadowLooper.idleMainLooper();
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "Popular packs"));
        OnScreen.scrolledTo(OnScreen.find(pelnora.getCurrentFragment().getView(), "Data 3 GB at half price"));
    }

    /**
     * A REPLACE, a WEBBLANKPAGE and an MPTOOMANJI link's page open in the in-app browser; an MPT link (and the game's
     * OMANJITOMPITESAN) opens the M-Pitesan wallet on its host, with the link as the wallet's deeplink.
     */
    @Test
    public void browserLinksOpenTheirPageAndMptLinksTheWallet() throws Exception {
        String[][] routes = {{"ALL##REDIRECT##OMANJITOMPITESAN", "https://health.carrier.example"},
                {"ALL##REPLACE##SIMSALES##https://zone.carrier.example/pages/help.html", "https://zone.carrier.example/pages/help.html"},
                {"ALL##REDIRECT##WEBBLANKPAGE##https://zone.carrier.example/pages/games.html##Games", "https://zone.carrier.example/pages/games.html"},
                {"ALL##REDIRECT##MPTOOMANJI##https://zone.carrier.example/pages/help.html", "https://zone.carrier.example/pages/help.html"},
                {"ALL##REDIRECT##MPT##CASHOUT", "https://health.carrier.example"}};
        for (String[] route : routes) {
            open(route[0]);
            assertTrue(route[0], await(() -> {
                Fragment current = pelnora.getCurrentFragment();
                return current instanceof BrowserFragment && current.getView() != null && route[1].equals(
                        Shadows.shadowOf((WebView) current.getView().findViewById(R.id.webview)).getLastLoadedUrl());
            }, 10));
        }
        assertTrue(((BrowserFragment) pelnora.getCurrentFragment()).isMptUrl());

        // the wallet a link opens under the app's header (its page options): the header's Menu slides the side menu in
        Thread.sleep(350); // DeeplinkHandler drops a link within 300 ms of the one before
        open(new JSONObject().put("url", "ALL##REDIRECT##MPITESAN").put("blankpage", new JSONObject().put("showheader", "true").put("fullscreen", "false")));
        assertTrue("the wallet under the header", await(() -> pelnora.getCurrentFragment() instanceof BrowserFragment
                && ((BrowserFragment) pelnora.getCurrentFragment()).isMptUrl() && pelnora.findViewById(R.id.pelnora_toolbar).isShown(), 10));
        OnScreen.assertPictureShown(pelnora.findViewById(R.id.pelnora_toolbar_icon), R.drawable.home_light).performClick();
        assertTrue("the side menu", OnScreen.slides(pelnora.getDrawerLayout(), () -> pelnora.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START), 10));
    }
}
