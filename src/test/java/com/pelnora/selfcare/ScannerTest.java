package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import app.core.SecurePrefs;
import app.databinding.DashboardLayoutBinding;
import app.databinding.MainScreenBinding2;
import app.databinding.MainTabsBinding;
import app.databinding.PinEntryBindingBase;
import app.databinding.SendMoneyBinding;
import app.databinding.SendMoneyBinding2;
import backend.Account;
import backend.BackendServer;
import com.pelnora.selfcare.aisendmoney.SendMoneyFragment;
import com.pelnora.selfcare.aisendmoney.SendMoneySearchNumberFragment;
import com.pelnora.selfcare.dialogfragments.CashInFragmentNew;
import com.pelnora.selfcare.dialogfragments.RechargeWalletAgentPopup;
import com.pelnora.selfcare.dialogfragments.ScanSuccessDialog;
import com.pelnora.selfcare.dialogfragments.mpitesan.ui.MpitesanOTPPINDialog;
import com.pelnora.selfcare.rfgaemtns.BrowserFragment;
import com.pelnora.selfcare.rfgaemtns.merchant.MerchantTransactionStatus;
import com.pelnora.selfcare.rfgaemtns.merchant.PayToMerchantFragment;
import com.pelnora.selfcare.rfgaemtns.merchant.TransactionSuccessFragment;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpFragmentNew;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpNative;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.topup.TopupFast;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The scanners: by default (no isVisionEnabled in the config) the CameraX ones, which open on the camera and in which
 * ML Kit decodes nothing here; with the config's ML Kit off, the top-up tab's scan icon opens the ZXing scanner: the
 * camera (Robolectric's) hands the scanner's view a preview frame showing a voucher's QR code, ZXing decodes it, the
 * user confirms, and the voucher comes back into the tab's voucher field (MULTISCAN: an agent's code, its top-up).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private static final String NUMBER = "09791234572";

    private static ActivityController<Pelnora> controller;

    @After
    public void stop() throws Exception {
        if (controller != null) await(() -> StartApp.AppRunner.noRequestOnItsWay() ? true : null); // answered in this test, not in the next (see SettingsTest.tearDown)
        BackendServer.stop();
    }

    /** The main screen of a logged-in subscriber whose phone has a back camera and lets the app use it. */
    private static Pelnora home(BackendServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        return controller.get();
    }

    /** The scanner's camera (Robolectric's, once the scanner's view opens it) hands the view a frame showing the QR code of text. */
    private static void showCode(ZXingScannerView view, String text) throws Exception {
        Field wrapper = view.getClass().getSuperclass().getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        Camera camera = await(() -> {
            try {
                Object opened = wrapper.get(view);
                return opened == null ? null : (Camera) opened.getClass().getField("mCamera").get(opened);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        view.onPreviewFrame(frameShowing(text, view, camera), camera);
    }

    @Test
    public void scannedVoucherFillsTheTopUpVoucherField() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("isVisionEnabled", "false");
        Pelnora home = home(BackendServer.start());
        controller.newIntent(StartApp.link("ALL##REDIRECT##TOPUP"));
        MainScreenBinding2 tab = await(() -> {
            Fragment shown = home.getCurrentFragment();
            return shown instanceof TopupFast && shown.getView() != null ? DataBindingUtil.getBinding(shown.getView()) : null;
        });
        await(() -> tab.imageView.hasOnClickListeners() ? true : null);
        OnScreen.assertShown(tab.imageView).performClick(); // Scan
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        assertEquals(CommonFullScannerActivity.class.getName(), asked.intent.getComponent().getClassName());

        CommonFullScannerActivity scanner = Robolectric.buildActivity(CommonFullScannerActivity.class, asked.intent).setup().get();
        EditText field = scanner.findViewById(R.id.numberfield);
        field.setText("8800123"); // a typed code too short: Confirm says so, and Try again scans anew
        OnScreen.assertShown(scanner.findViewById(R.id.flash));
        OnScreen.assertShown(scanner.findViewById(R.id.confirm)).performClick();
        DialogFragment invalid = await(() -> (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(invalid.requireView(), "Invalid QR code");
        OnScreen.assertTextShown(invalid.requireView(), "Try again").performClick();
        await(() -> invalid.isAdded() || field.length() > 0 ? null : true);
        String voucher = "8800123456789012";
        showCode(scanner.findViewById(R.id.zxscan), voucher);
        await(() -> voucher.equals(field.getText().toString()) ? true : null);
        OnScreen.assertShown(field);
        OnScreen.assertShown(scanner.findViewById(R.id.confirm)).performClick();
        DialogFragment confirm = await(() -> (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(confirm.requireView(), "Are you sure you want to transfer");
        OnScreen.assertShown(confirm.requireView().findViewById(R.id.tv_ok)).performClick();
        assertEquals(2222, shadowOf(scanner).getResultCode());

        shadowOf(home).receiveResult(asked.intent, 2222, shadowOf(scanner).getResultIntent());
        await(() -> voucher.equals(tab.filterInput.getText().toString()) ? true : null);

        // with the config's ML Kit on (its default) Scan opens the camera scanner: when it reads nothing in its 20 seconds
        // the tab says so, and Try again closes the message
        SecurePrefs.getInstance(home).putString("isVisionEnabled", "true");
        Thread.sleep(500); // the tab drops a tap that comes within 500 ms (of real time) of its last one
        tab.imageView.performClick();
        ShadowActivity.IntentForResult again = await(() -> shadowOf(home).getNextStartedActivityForResult());
        assertEquals(VisionCommonFullScannerActivity.class.getName(), again.intent.getComponent().getClassName());
        VisionCommonFullScannerActivity none = Robolectric.buildActivity(VisionCommonFullScannerActivity.class, again.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        shadowOf(home).receiveResult(again.intent, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
        DialogFragment failed = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(failed.getView(), "Invalid card number");
        OnScreen.assertTextShown(failed.getView(), "Try again").performClick();
        await(() -> failed.isAdded() ? null : true);
    }

    /** The app left (Home) while a scanned voucher's success mark shows: back in the scanner, the voucher stands in its field. */
    @Test
    public void scannedVoucherStandsAfterTheAppIsLeftAndReopened() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("isVisionEnabled", "false");
        Pelnora home = home(BackendServer.start());
        controller.newIntent(StartApp.link("ALL##REDIRECT##TOPUP"));
        MainScreenBinding2 tab = await(() -> {
            Fragment shown = home.getCurrentFragment();
            return shown instanceof TopupFast && shown.getView() != null ? DataBindingUtil.getBinding(shown.getView()) : null;
        });
        await(() -> tab.imageView.hasOnClickListeners() ? true : null);
        OnScreen.assertShown(tab.imageView).performClick(); // Scan
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        ActivityController<CommonFullScannerActivity> scanning = Robolectric.buildActivity(CommonFullScannerActivity.class, asked.intent).setup();
        String voucher = "8800123456789012";
        showCode(scanning.get().findViewById(R.id.zxscan), voucher);
        await(() -> scanning.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ScanSuccessDialog) ? true : null);
        scanning.pause().stop(); // Home, the success mark still up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scanning.start().resume();
        EditText field = scanning.get().findViewById(R.id.numberfield);
        await(() -> voucher.equals(field.getText().toString()) ? true : null);
        OnScreen.assertShown(field);
    }

    /**
     * The MULTISCAN link opens the scanner; an agent's QR (number and amount), which the stand-in names an agent's, offers
     * that agent and, chosen, opens the link the stand-in gives: the agent's top-up with the amount, or another agent's cash-in.
     */
    @Test
    public void multiScanOfAnAgentsCodeOpensItsTopUpWithTheAmount() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("isVisionEnabled", "false");
        Pelnora home = home(BackendServer.start());
        multiScan(home, "09451112223|3000", ScannerTest::proceedWithAgent);
        await(() -> {
            Fragment shown = home.getCurrentFragment();
            MainTabsBinding topUp = shown instanceof TopUpFragmentNew && shown.getView() != null ? DataBindingUtil.getBinding(shown.getView()) : null;
            return topUp != null && "3000".equals(topUp.firstInput.getText().toString()) ? true : null;
        });

        multiScan(home, "09450002222|5000", ScannerTest::proceedWithAgent);
        await(() -> home.getCurrentFragment() instanceof CashInFragmentNew && home.getCurrentFragment().getView() != null ? true : null);
        // the cash-in page names the user's own number, whose wallet the agent's pays
        OnScreen.assertTextShown(home.getCurrentFragment().getView(), "09791234572");
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back).performClick(); // the header's Back
        await(() -> home.getCurrentFragment() instanceof TopUpFragmentNew ? true : null);
    }

    /**
     * The MULTISCAN link on a consumer's QR (a wallet user's number and an amount) opens send money with the number, whose
     * send button opens the amount step with that amount for that user; a code of a number that holds no account is refused.
     */
    @Test
    public void multiScanOfAConsumersCodeOpensSendMoneyWithTheNumberAndAmount() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("isVisionEnabled", "false");
        Pelnora home = home(BackendServer.start());
        multiScan(home, "09798887777|2000", scanner -> { });
        DialogFragment refused = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(refused.requireView(), "This QR code is not an M-Pitesan account");
        refused.dismiss();

        multiScan(home, "09791112222|2500", scanner -> { });
        SendMoneyBinding number = await(() -> home.getCurrentFragment() instanceof SendMoneySearchNumberFragment
                && home.getCurrentFragment().getView() != null ? DataBindingUtil.getBinding(home.getCurrentFragment().getView()) : null);
        assertEquals("09791112222", OnScreen.assertShown(number.amountInput).getText().toString());
        OnScreen.assertShown(number.sendIcon).performClick();
        SendMoneyBinding2 amount = await(() -> home.getCurrentFragment() instanceof SendMoneyFragment
                && home.getCurrentFragment().getView() != null ? DataBindingUtil.getBinding(home.getCurrentFragment().getView()) : null);
        assertEquals("Hla Hla", OnScreen.assertShown(amount.headerText).getText().toString());
        assertEquals("2,500", OnScreen.assertShown(amount.contactInput).getText().toString());

        // with the stand-in out of reach the code's check fails: the scanner says so and offers to scan again
        controller.newIntent(StartApp.link("ALL##REDIRECT##MULTISCAN"));
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        CommonFullScannerActivity scanner = Robolectric.buildActivity(CommonFullScannerActivity.class, asked.intent).setup().get();
        BackendServer.stop();
        showCode(scanner.findViewById(R.id.zxscan), "09791112222|2500");
        DialogFragment failed = await(() -> (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(failed.requireView(), "after some time");
        OnScreen.assertTextShown(failed.requireView(), "Try again");
    }

    private static void proceedWithAgent(CommonFullScannerActivity scanner) {
        DialogFragment agent;
        try {
            agent = await(() -> (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag(RechargeWalletAgentPopup.class.getName()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        OnScreen.assertShown(((ViewGroup) agent.requireView()).getChildAt(1)).performClick(); // proceed
    }

    /**
     * The MULTISCAN link on a merchant's QR opens the payment to that merchant; paid with the M-Pitesan PIN (a wrong one
     * refused), the amount moves from the wallet to the merchant's and the receipt shows the merchant; its Share row
     * offers the receipt's picture to the apps that share images.
     */
    @Test
    public void multiScanOfAMerchantsCodePaysItFromTheWalletWithThePin() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("isVisionEnabled", "false");
        BackendServer server = BackendServer.start();
        Account account = server.state().account(NUMBER);
        Account merchant = server.state().account("09450001111");
        account.mpin = "2580";
        account.profile.put("nickname", "Mya Mya");
        long wallet = account.wallet, merchantWallet = merchant.wallet;
        Pelnora home = home(server);
        multiScan(home, "09450001111|1500", scanner -> { });
        View pay = await(() -> home.getCurrentFragment() instanceof PayToMerchantFragment ? home.getCurrentFragment().getView() : null);
        await(() -> OnScreen.find(pay, "Golden Tea Shop"));
        OnScreen.assertTextShown(pay, "Mya Mya"); // the payer
        OnScreen.assertPictureShown(home.findViewById(R.id.pelnora_toolbar_icon), R.drawable.ic_back); // the header's Back
        for (String pin : new String[]{"1111", "2580"}) {
            OnScreen.scrolledTo(pay.findViewById(R.id.pay_btn)).performClick();
            DialogFragment dialog = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(MpitesanOTPPINDialog.class.getName()));
            PinEntryBindingBase entry = await(() -> dialog.getView() == null ? null : DataBindingUtil.getBinding(dialog.getView()));
            entry.pinEntry.setText(pin);
            if (pin.equals("1111")) {
                DialogFragment refused = await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment
                        && OnScreen.find(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).requireView(),
                        "The PIN you entered is incorrect") != null ? (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog") : null);
                assertEquals(wallet, account.wallet);
                refused.dismiss();
            }
        }
        View success = await(() -> home.getCurrentFragment() instanceof TransactionSuccessFragment ? home.getCurrentFragment().getView() : null);
        OnScreen.assertTextShown(success, "Success");
        View receipt = await(() -> home.getCurrentFragment() instanceof MerchantTransactionStatus ? home.getCurrentFragment().getView() : null);
        assertEquals("Golden Tea Shop", ((DashboardLayoutBinding) DataBindingUtil.getBinding(receipt)).promoTextTwo.getText().toString());
        OnScreen.assertTextShown(receipt, "Golden Tea Shop");
        View share = OnScreen.find(receipt, "Share");
        ((View) OnScreen.scrolledTo(share).getParent()).performClick();
        Intent chooser = await(() -> { // the scanner the link started comes first
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
        });
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", sent.getAction() + " " + sent.getType());
        assertTrue("the receipt's picture", sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        assertEquals(wallet - 1500, account.wallet);
        assertEquals(merchantWallet + 1500, merchant.wallet);
    }

    /** The amount to pay a merchant, typed from its decimal point, reads as less than one. */
    @Test
    public void merchantAmountTypedFromItsDecimalPointReadsAsLessThanOne() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("isVisionEnabled", "false");
        Pelnora home = home(BackendServer.start());
        multiScan(home, "09450001111|1500", scanner -> { });
        View pay = await(() -> home.getCurrentFragment() instanceof PayToMerchantFragment ? home.getCurrentFragment().getView() : null);
        EditText amount = OnScreen.scrolledTo((EditText) pay.findViewById(R.id.search_input));
        amount.setText(".5");
        assertEquals("0.5", amount.getText().toString());
    }

    /** The MULTISCAN link opens the scanner, which is shown code; the user's choice there, and its result back to the app. */
    private static void multiScan(Pelnora home, String code, java.util.function.Consumer<CommonFullScannerActivity> choose) throws Exception {
        controller.newIntent(StartApp.link("ALL##REDIRECT##MULTISCAN"));
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        CommonFullScannerActivity scanner = Robolectric.buildActivity(CommonFullScannerActivity.class, asked.intent).setup().get();
        showCode(scanner.findViewById(R.id.zxscan), code);
        choose.accept(scanner);
        await(() -> scanner.isFinishing() ? true : null);
        shadowOf(home).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The scan page the stand-in serves, opened by its link, on which the user presses Scan (the call its button makes); the page's browser. */
    private static ShadowWebView pressScanOnPage(Pelnora home) throws Exception {
        controller.newIntent(StartApp.link("https://zone.carrier.example/pages/scan.html"));
        ShadowWebView web = await(() -> home.getCurrentFragment() instanceof BrowserFragment && home.getCurrentFragment().getView() != null
                ? shadowOf((WebView) home.getCurrentFragment().getView().findViewById(R.id.webview)) : null);
        await(() -> String.valueOf(web.getLastLoadedUrl()).contains("/pages/scan.html") ? true : null);
        OnScreen.pressOnPage(web, "[^']*");
        return web;
    }

    /**
     * A web page's scan button, with ML Kit off, opens the ZXing scanner over the camera (its Back and its button for a
     * picture on screen); the QR code the camera shows it goes back to the page's script.
     */
    @Test
    public void aPagesScanButtonHandsThePageTheCodeTheScannerReads() throws Exception {
        SecurePrefs.getInstance(RuntimeEnvironment.getApplication()).putString("isVisionEnabled", "false");
        Pelnora home = home(BackendServer.start());
        ShadowWebView web = pressScanOnPage(home);
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        QRFullScannerForScript scanner = Robolectric.buildActivity(QRFullScannerForScript.class, asked.intent).setup().get();
        OnScreen.assertShown(scanner.findViewById(R.id.done));
        OnScreen.assertShown(scanner.findViewById(R.id.action_flash));
        OnScreen.assertShown(scanner.findViewById(R.id.back_from_form));
        showCode(OnScreen.assertShown(scanner.findViewById(R.id.scanView)), "PRIZE-0042");
        await(() -> scanner.isFinishing() ? true : null);

        shadowOf(home).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        await(() -> "javascript:scanned(\"PRIZE-0042\")".equals(web.getLastLoadedUrl()) ? true : null);
    }

    /** With ML Kit (the default) the page's scan button opens the camera scanner, which says when it has found no code in 20 seconds. */
    @Test
    public void aPagesScanButtonOpensTheMlKitScannerThatSaysWhenItFindsNoCode() throws Exception {
        Pelnora home = home(BackendServer.start());
        pressScanOnPage(home);
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        VisionQRFullScannerForScript scanner = Robolectric.buildActivity(VisionQRFullScannerForScript.class, asked.intent).setup().get();
        OnScreen.assertShown(scanner.findViewById(R.id.surfaceView));
        OnScreen.assertShown(scanner.findViewById(R.id.back_btn));
        OnScreen.assertShown(scanner.findViewById(R.id.flash_icon));
        OnScreen.assertShown(scanner.findViewById(R.id.submit_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        DialogFragment none = await(() -> (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(none.requireView(), "No QR code was found");
    }

    /** The TOPUPVOUCHERCODE link opens the scanner; a voucher typed there and confirmed tops up the user's own number. */
    @Test
    public void voucherCodeLinkTopsUpTheVoucherTheScannerTakes() throws Exception {
        BackendServer server = BackendServer.start();
        Account account = server.state().account(NUMBER);
        long before = account.balance;
        Pelnora home = home(server);
        controller.newIntent(StartApp.link("ALL##REDIRECT##TOPUPVOUCHERCODE"));
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        VisionCommonFullScannerActivity scanner = Robolectric.buildActivity(VisionCommonFullScannerActivity.class, asked.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.card_number)).setText("1234567890123456");
        OnScreen.assertShown(scanner.findViewById(R.id.preview_view));
        for (int bar : new int[] {R.id.iv_cancel, R.id.title_bar_title, R.id.flash, R.id.gallery_picker}) { // Cancel, Fast top up, Flash, Gallery
            OnScreen.assertShown(scanner.findViewById(bar));
        }
        OnScreen.assertShown(scanner.findViewById(R.id.tv_submit)).performClick();
        DialogFragment confirm = await(() -> (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(confirm.requireView(), "Are you sure you want to transfer");
        OnScreen.assertShown(confirm.requireView().findViewById(R.id.tv_ok)).performClick();

        shadowOf(home).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        await(() -> account.balance == before + 3000 ? true : null);
    }

    /** The top-up screen's scan icon opens the camera scanner; when it reads nothing in its 15 seconds the screen says so. */
    @Test
    public void topUpScanIconOpensTheCameraScannerThatSaysWhenItReadsNothing() throws Exception {
        Pelnora home = home(BackendServer.start());
        home.launchTopUp("Home page", "", new JSONArray());
        View screen = await(() -> home.getCurrentFragment() instanceof TopUpNative ? home.getCurrentFragment().getView() : null);
        screen.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        VisionFullScannerActivity scanner = Robolectric.buildActivity(VisionFullScannerActivity.class, asked.intent).setup().get();
        OnScreen.assertShown(scanner.findViewById(R.id.scanner_preview));
        OnScreen.assertTextShown(scanner.findViewById(R.id.scanner_back), "Back");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(scanner.isFinishing());

        shadowOf(home).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        DialogFragment failed = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("The camera scan failed", failed.requireArguments().getString("message"));
        OnScreen.assertTextShown(failed.getView(), "The camera scan failed");
        OnScreen.assertShown(failed.getView().findViewById(R.id.button_yes)).performClick();
        await(() -> failed.isAdded() ? null : true);

        // with the config's ML Kit off the same icon opens the ZXing scanner, whose Close goes back to the screen
        SecurePrefs.getInstance(home).putString("isVisionEnabled", "false");
        screen.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult zxingAsked = await(() -> shadowOf(home).getNextStartedActivityForResult());
        assertEquals(FullScannerActivity.class.getName(), zxingAsked.intent.getComponent().getClassName());
        FullScannerActivity zxing = Robolectric.buildActivity(FullScannerActivity.class, zxingAsked.intent).setup().get();
        OnScreen.assertShown(zxing.findViewById(R.id.scanner_view));
        OnScreen.assertShown(zxing.findViewById(R.id.iv_cancel)).performClick();
        assertTrue(zxing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(zxing).getResultCode());
    }

    /** A square preview frame (NV21) with the QR code of text inside the part the scanner's view finder decodes. */
    private static byte[] frameShowing(String text, ZXingScannerView view, Camera camera) throws Exception {
        int size = 480;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        Rect rect = view.getFramingRectInPreview(size, size);
        int side = Math.min(rect.width(), rect.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size * size * 3 / 2];
        Arrays.fill(frame, (byte) 0xE0);
        // the portrait scanner turns the camera's frame a quarter before decoding: (x, y) shows at (size - 1 - y, x)
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (qr.get(x, y)) frame[(rect.top + y) + (size - 1 - rect.left - x) * size] = 0x10;
        return frame;
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time");
    }
}
