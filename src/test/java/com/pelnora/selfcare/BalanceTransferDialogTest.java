/*
 * Tests balance transfer through the home activity against a local BackendServer. logIn gives an
 * account a nickname and MPIN, leaves a session through StartApp.session and builds the home
 * activity. It then runs the header check and parses the configuration that comes back, so the app
 * has its config before any link is opened. openTransfer sends the BALANCETRANSFERVIAOTP link as a
 * new intent, fills the number and amount and taps Next. enterOtp reads the six digits from the
 * server's last SMS to the sender and types either that code or a different one, and moaMessage
 * returns the message of the result dialog.
 */
package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnora.selfcare.dialogfragments.BalanceTransferDialog;
import com.pelnora.selfcare.dialogfragments.MessageMOADialog;
import com.pelnora.selfcare.dialogfragments.VerifyMobileOTPBalanceTransferDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ApiCallbacks.ResponseListener;
import app.core.ApiRequests;
import app.core.AppConfigParser;
import backend.Account;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Balance transfer as a subscriber does it: the app's BALANCETRANSFERVIAOTP link opens the transfer
 * dialog on the home screen, Next asks the backend stand-in for an OTP, the code its SMS carries
 * goes into the OTP dialog, and the stand-in moves the balance; the receipt is the app's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceTransferDialogTest {
    /**
     * Both accounts start at 2500, as the refusal test's final asserts show, and the balance
     * asserts are computed from that.
     */
    private static final String NUMBER = "09512345670";
    private static final String FRIEND = "09791234599";

    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora home;
    /**
     * The number whose SMS enterOtp reads; logIn sets it, so it follows the logged-in number after
     * a switch.
     */
    private String sender;

    @Before
    public void logIn() throws Exception {
        server = BackendServer.start();
        logIn(NUMBER);
    }

    private void logIn(String number) throws Exception {
        sender = number;
        Account me = server.state().account(number);
        me.profile.put("nickname", "Tester");
        me.mpin = "2580";
        // a returning subscriber: the session a login left behind
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, me.fullNumber());
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
        // the splash's token check: its answer carries the app configuration the splash stores
        JSONObject[] config = new JSONObject[1];
        ApiRequests.getInstance().checkHeader(home, new ResponseListener() {
            @Override
            public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                config[0] = (JSONObject) response;
            }

            @Override
            public void onError2(int requestId, String error) {
            }
        }, 1, true);
        // await blocks until the answer has come, so the configuration is stored before any test
        // opens a link; if it never comes, the setup fails.
        new AppConfigParser().parseConfig(app, await(() -> config[0]), false);
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    private BalanceTransferDialog openTransfer(String to, String amount) throws Exception {
        // newIntent delivers the link to the running home activity instead of starting a new one.
        controller.newIntent(StartApp.link("BALANCETRANSFERVIAOTP"));
        BalanceTransferDialog dialog = (BalanceTransferDialog) await(() -> shown(BalanceTransferDialog.class));
        View root = dialog.getDialog().getWindow().getDecorView();
        OnScreen.assertShown((TextView) root.findViewById(R.id.mobileText)).setText(to);
        OnScreen.assertShown((TextView) root.findViewById(R.id.amountText)).setText(amount);
        OnScreen.assertTextShown(root, "Next").performClick();
        return dialog;
    }

    /** The code of the stand-in's last SMS to the subscriber, typed into the OTP dialog (6 digits submit). */
    private void enterOtp(boolean right) throws Exception {
        VerifyMobileOTPBalanceTransferDialog otp = (VerifyMobileOTPBalanceTransferDialog) await(() -> shown(VerifyMobileOTPBalanceTransferDialog.class));
        TextView sent = otp.getDialog().findViewById(R.id.txt_timer); // the OTP line with its countdown
        // The wait ends only once the line is followed by digits and "s", that is, once the
        // countdown has started.
        OnScreen.assertWholeText(await(() -> sent.getText().toString().matches("An OTP has been sent to your mobile number\\d+s") ? sent : null));
        // The first run of six digits in the last SMS to the sender is the code.
        Matcher code = Pattern.compile("(\\d{6})").matcher(server.state().lastSms(sender));
        assertTrue("the stand-in sent an OTP by SMS", code.find());
        // The wrong code always differs from the real one: "111111" if the real one is "000000",
        // and "000000" otherwise.
        String typed = right ? code.group(1) : (code.group(1).equals("000000") ? "111111" : "000000");
        OnScreen.assertShown((TextView) otp.getDialog().findViewById(R.id.edt_pin)).setText(typed);
    }

    private String moaMessage() throws Exception {
        return ((MessageMOADialog) await(() -> shown(MessageMOADialog.class))).getArguments().getString("message");
    }

    @Test
    public void transferGoesThroughOtpToTheReceiptAndMovesTheBalance() throws Exception {
        openTransfer(FRIEND, "1000");
        enterOtp(true);
        assertTrue(moaMessage().startsWith("You have transferred 1000 Ks"));
        View receipt = ((DialogFragment) shown(MessageMOADialog.class)).getDialog().getWindow().getDecorView();
        OnScreen.assertTextShown(receipt, "You have transferred 1000 Ks");
        OnScreen.assertShown(receipt.findViewById(R.id.tv_ok)).performClick();
        // await needs a non-null value, so the closed state maps to true and the open state to
        // null.
        await(() -> shown(MessageMOADialog.class) == null ? true : null); // the receipt closes with its button
        // The sender pays the amount plus 50 and the receiver gains only the amount: 2500 - 1050 =
        // 1450 and 2500 + 1000 = 3500.
        assertEquals(2500 - 1000 - 50, server.state().account(NUMBER).balance);
        assertEquals(2500 + 1000, server.state().account(FRIEND).balance);

        // Waiting for outstanding requests means the next login starts with none in flight.
        await(() -> StartApp.AppRunner.noRequestOnItsWay() ? true : null); // my balance's reload answered (it keeps its number as the session's)
        logIn(FRIEND); // and back: the friend (097) transfers to my number (095)
        openTransfer(NUMBER, "1000");
        enterOtp(true);
        OnScreen.assertTextShown(((DialogFragment) await(() -> shown(MessageMOADialog.class))).getDialog().getWindow().getDecorView(), "You have transferred 1000 Ks");
        // After the reverse transfer: 1450 + 1000 = 2450 for the first number, and 3500 - 1050 =
        // 2450 for the friend.
        assertEquals(2500 - 1000 - 50 + 1000, server.state().account(NUMBER).balance);
        assertEquals(2500 + 1000 - 1000 - 50, server.state().account(FRIEND).balance);
    }

    @Test
    public void wrongOtpOwnNumberAndLowBalanceAreRefused() throws Exception {
        openTransfer(FRIEND, "1000");
        enterOtp(false);
        VerifyMobileOTPBalanceTransferDialog otp = (VerifyMobileOTPBalanceTransferDialog) shown(VerifyMobileOTPBalanceTransferDialog.class);
        TextView timer = otp.getDialog().findViewById(R.id.txt_timer);
        // A wrong code keeps the OTP dialog open and puts the refusal on its timer line.
        assertNotNull(await(() -> timer.getText().toString().contains("The OTP you entered is incorrect") ? timer : null));
        OnScreen.assertShown(timer);
        OnScreen.assertShown(otp.getDialog().findViewById(R.id.dialog_close)).performClick();

        openTransfer(NUMBER, "1000");
        // The own-number refusal comes straight after Next, before any OTP is asked.
        assertEquals("You cannot transfer balance to your own number", moaMessage());
        ((DialogFragment) shown(MessageMOADialog.class)).dismiss();
        ((DialogFragment) shown(BalanceTransferDialog.class)).dismiss();

        openTransfer("09851234567", "1000"); // another network's number
        OnScreen.assertTextShown(((DialogFragment) await(() -> shown(MessageMOADialog.class))).getDialog().getWindow().getDecorView(), "This transfer is not allowed");
        ((DialogFragment) shown(MessageMOADialog.class)).dismiss();
        ((DialogFragment) shown(BalanceTransferDialog.class)).dismiss();

        // 5000 is more than the 2500 balance, so the refusal comes after the OTP and neither
        // balance moves.
        openTransfer(FRIEND, "5000");
        enterOtp(true);
        assertEquals("Your balance is not enough for this transfer. Please top up.", moaMessage());
        View notice = ((DialogFragment) shown(MessageMOADialog.class)).getDialog().getWindow().getDecorView();
        OnScreen.assertWholeText(OnScreen.assertTextShown(notice, "Your balance is not enough for this transfer. Please top up."));
        OnScreen.assertShown(notice.findViewById(R.id.tv_ok));
        assertEquals(2500, server.state().account(NUMBER).balance);
        assertEquals(2500, server.state().account(FRIEND).balance);
    }

    /** An amount too long for the transfer, with the number typed after it, keeps the form open and asks for no OTP. */
    @Test
    public void anAmountTooLongIsRefusedWithoutAnOtp() throws Exception {
        controller.newIntent(StartApp.link("BALANCETRANSFERVIAOTP"));
        View root = ((DialogFragment) await(() -> shown(BalanceTransferDialog.class))).getDialog().getWindow().getDecorView();
        TextView amount = OnScreen.assertShown((TextView) root.findViewById(R.id.amountText));
        amount.setText("10000000000");
        OnScreen.assertShown((TextView) root.findViewById(R.id.mobileText)).setText(FRIEND);
        OnScreen.assertTextShown(root, "Next").performClick();
        await(() -> StartApp.AppRunner.noRequestOnItsWay() ? true : null);
        // The field shows the amount with thousands separators once it has been typed.
        assertEquals("10,000,000,000", OnScreen.assertShown(amount).getText().toString());
        assertNull(shown(VerifyMobileOTPBalanceTransferDialog.class));
        assertEquals("", server.state().lastSms(NUMBER));
    }

    private Fragment shown(Class<?> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // A fragment counts only while its dialog exists and is showing, so dismissed dialogs
            // still held by the manager are ignored.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return fragment;
            }
        }
        return null;
    }

    private static <T> T await(java.util.function.Supplier<T> value) throws Exception {
        // Up to 300 rounds, each of 100 ms looper time and 100 ms sleep, then the test fails with
        // an AssertionError.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(100);
        }
        throw new AssertionError("not shown in time");
    }
}
