/*
 * Drives the app's send-money screens end to end under Robolectric, against a BackendServer each
 * test starts and tearDown stops. A link sent to the running Pelnora activity opens the first
 * page. The shown helper waits for each page and hands back its data binding. await polls the main
 * looper while background answers arrive, and enterPin taps the PIN keypad the way a user would.
 * The first test reads the sender's and receivers' Account objects straight from the server, so it
 * can check exactly how much each wallet moved.
 */
package com.pelnora.selfcare.aisendmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.databinding.ListCardBinding;
import app.databinding.PinEntryBinding3;
import app.databinding.SendMoneyBinding;
import app.databinding.SendMoneyBinding2;
import backend.Account;
import backend.BackendServer;

import androidx.databinding.DataBindingUtil;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;

/**
 * Send money from the app's SENDMONEY link: receiver's number, amount and reason, then the PIN. The back key and each
 * page's Back picture show the page before, where another number (amount) can be given. A wrong
 * PIN, tapped on the keypad, is refused with the server's message and moves nothing; its OK goes back to the amount,
 * whose Next asks the PIN again; the right one moves the amount at the
 * stand-in and shows the receipt. To a number of no wallet the money waits to be collected: the pending receipt's
 * Status opens a dialog whose Call asks to make the phone call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: what fits the 320x470 window here fits there
public class SendMoneyTest {
    private static final String NUMBER = "09412345670";
    private static final String RECEIVER = "09791112222";

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so the next test's start does not meet a
        // running server.
        BackendServer.stop();
    }

    /**
     * Returns false rather than throwing, so each caller adds its own assertion message; with
     * seconds = 20 it checks about 200 times before giving up.
     */
    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Runs the UI work that is due before each check, so posted results such as dialogs
            // and bound lists become visible.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            // Real sleep, not looper time: it gives the server's threads time to answer.
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * T is unchecked and is fixed by the caller's assignment or cast, so asking for the wrong
     * binding type fails at the caller with a ClassCastException.
     */
    private static <T extends androidx.databinding.ViewDataBinding> T shown(Pelnora pelnora, Class<?> screen) throws InterruptedException {
        assertTrue(screen.getSimpleName(), await(() -> screen.isInstance(pelnora.getCurrentFragment())
                && pelnora.getCurrentFragment().getView() != null, 20));
        // The view must exist before this call (the await above ensures it);
        // DataBindingUtil.getBinding gives null for a view that data binding did not inflate.
        return DataBindingUtil.getBinding(pelnora.getCurrentFragment().getView());
    }

    /** Tapped on the page's keypad, each whole key on screen: the field reports a full PIN once its pop-in animation ends. */
    private static void enterPin(PinEntryBinding3 pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Maps a digit to its keypad position: '1'..'9' go to 0..8 and '0' to 10, skipping 9.
            // For example, '5' gives 4 and '0' gives 9 + 1 = 10. A key that is not laid out has no
            // holder, and the lookup throws.
            View key = OnScreen.assertShown(pin.numbersList.findViewHolderForAdapterPosition("1234567890".indexOf(digit) + (digit == '0' ? 1 : 0)).itemView.findViewById(R.id.key));
            Rect seen = new Rect();
            key.getGlobalVisibleRect(seen);
            // The visible rectangle's height equals the key's height only when nothing clips the
            // key, such as the window's 470 px bottom.
            assertEquals("key " + digit + " seen whole", key.getHeight(), seen.height());
            key.performClick();
        }
        // Moves the looper clock forward one second so the last digit's animation ends before
        // anything reads the field.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void wrongPinIsRefusedAndTheRightOneSendsTheMoney() throws Exception {
        BackendServer server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        Account sender = server.state().account(NUMBER);
        Account receiver = server.state().account(RECEIVER);
        // Fixes the sender's PIN, so 1357 below is the right one and 0000 is wrong.
        sender.mpin = "1357";
        // Both wallets are recorded before any transfer; the closing checks are differences from
        // these values.
        long senderWallet = sender.wallet;
        long receiverWallet = receiver.wallet;
        ActivityController<Pelnora> controller = Robolectric.buildActivity(Pelnora.class).setup();
        Pelnora pelnora = controller.get();

        // newIntent hands the link to the already running activity, the way a browser forwards it.
        controller.newIntent(StartApp.link("ALL##REDIRECT##SENDMONEY"));
        SendMoneyBinding search = shown(pelnora, SendMoneySearchNumberFragment.class);
        OnScreen.assertTextShown(search.headerTitle, "Send money");
        OnScreen.assertPictureShown(search.backIcon, R.drawable.ic_back);
        OnScreen.assertShown(search.amountInput).setText("09791230000"); // another receiver than the one meant
        OnScreen.assertShown(search.sendIcon).performClick();
        // A number with a leading 0 appears in the header without it: 09791230000 shows as
        // 9791230000.
        OnScreen.assertTextShown(((SendMoneyBinding2) shown(pelnora, SendMoneyFragment.class)).headerText, "9791230000");
        // A full press needs both DOWN and UP; the activity sees the pair as one Back.
        pelnora.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the back key: the number page, to check the one meant
        pelnora.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SendMoneyBinding meant = shown(pelnora, SendMoneySearchNumberFragment.class);
        OnScreen.assertShown(meant.amountInput).setText(RECEIVER);
        OnScreen.assertShown(meant.sendIcon).performClick();

        SendMoneyBinding2 amount = shown(pelnora, SendMoneyFragment.class);
        assertEquals("the receiver's name", "Hla Hla", amount.headerText.getText().toString());
        // The reason chips come from the config asynchronously, so the test waits for all three.
        assertTrue("the reasons of the config", await(() -> amount.chipsLayout.getChildCount() == 3, 20));
        OnScreen.assertShown(amount.headerText);
        OnScreen.scrolledTo(amount.footerText).performClick(); // Next with no amount: the app asks for one
        // Every message dialog here is found under the fragment tag "dialog".
        assertTrue("no amount", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") != null, 20));
        Fragment noAmount = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        OnScreen.assertTextShown(noAmount.getView(), "Sorry");
        OnScreen.assertTextShown(noAmount.getView(), "Please enter an amount");
        OnScreen.assertShown(noAmount.getView().findViewById(R.id.button_yes)).performClick();
        // Waits for the dialog to close, so the amount typed next goes to the page and not under
        // the dialog.
        assertTrue("closed", await(() -> !noAmount.isAdded(), 20));
        OnScreen.assertShown(amount.contactInput).setText("1500");
        // The text's parent is the chip itself; tapping it copies the reason into the note field
        // checked next.
        OnScreen.assertShown((View) OnScreen.assertTextShown(amount.chipsLayout, "Family support").getParent()).performClick(); // its reason chip
        assertEquals("the chosen reason in the note", "Family support", OnScreen.assertShown(amount.extraInput).getText().toString());
        assertEquals("Next", OnScreen.scrolledTo(amount.footerText).getText().toString());
        amount.footerText.performClick();

        PinEntryBinding3 pin = shown(pelnora, SendMoneyPinEntry.class);
        // The fee is 1% of the amount: 1500 gives 15.00. It arrives from the server, so the test
        // waits for it.
        assertTrue("the service fee", await(() -> pin.subtitleText.getText().toString().contains("15.00"), 20));
        OnScreen.assertShown(pin.subtitleText);
        OnScreen.assertShown(pin.toolbar.icon); // back, over the page
        OnScreen.assertTextShown(OnScreen.assertWholeText(pin.titleText), "Send money to Hla Hla");
        // Both positions are window coordinates: index 0 holds x and index 1 holds y.
        int[] title = new int[2], back = new int[2];
        pin.titleText.getLocationInWindow(title);
        pin.toolbar.icon.getLocationInWindow(back);
        // The title's text, starting after its left padding, must begin at or right of Back's
        // right edge. With Back at x = 16 and 48 px wide, the text must start at 64 or later.
        assertTrue("the title starts at " + title[0] + ", under Back (to " + (back[0] + pin.toolbar.icon.getWidth()) + ")",
                title[0] + pin.titleText.getTotalPaddingLeft() >= back[0] + pin.toolbar.icon.getWidth());
        OnScreen.assertTextShown(pin.getRoot(), "Forgot PIN?");
        assertEquals("1", OnScreen.assertShown((TextView) pin.numbersList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.key)).getText().toString());
        // Position 11 is the submit key, an ImageButton; position 0 shows "1".
        android.widget.ImageButton submit = OnScreen.assertShown(pin.numbersList.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.key));
        assertTrue("the submit key's check mark", submit.getDrawable() != null && submit.getDrawable().getIntrinsicWidth() > 0);
        enterPin(pin, "0000");
        assertTrue("the server's refusal", await(() -> {
            Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
            return dialog != null && dialog.getView() != null && ((TextView) dialog.getView().findViewById(R.id.tv_msg))
                    .getText().toString().equals("The M-Pitesan PIN you entered is incorrect");
        }, 20));
        // After the refusal the sender's wallet is still exactly what it was.
        assertEquals(senderWallet, sender.wallet);
        View refusal = pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        OnScreen.assertTextShown(refusal, "The M-Pitesan PIN you entered is incorrect");
        // The refusal's OK goes back to the amount page, and that page's Next asks for the PIN
        // again.
        OnScreen.assertShown(refusal.findViewById(R.id.tv_ok)).performClick();
        SendMoneyBinding2 again = shown(pelnora, SendMoneyFragment.class);
        OnScreen.scrolledTo(again.footerText).performClick();
        PinEntryBinding3 retry = shown(pelnora, SendMoneyPinEntry.class);
        assertTrue("the service fee", await(() -> retry.subtitleText.getText().toString().contains("15.00"), 20));
        enterPin(retry, "1357");
        ListCardBinding receipt = shown(pelnora, SendMoneyTransactionReceipt.class);
        // The receipt shows the number in its 95 form: 09791112222 becomes 959791112222.
        assertEquals("You have sent 1500 Ks to 959791112222", receipt.footerText.getText().toString());
        assertEquals(4, receipt.itemsList.getAdapter().getItemCount());
        OnScreen.assertShown(receipt.footerText);
        OnScreen.assertTextShown(OnScreen.scrolledTo(receipt.valueText), "Contact customer care");
        OnScreen.assertTextShown(OnScreen.scrolledTo(receipt.amountText), "Save").performClick(); // the receipt as a picture in the gallery
        assertTrue("saved", await(() -> OnScreen.find(pelnora.getWindow().getDecorView(), "The image was saved") != null, 10));
        OnScreen.assertTextShown(pelnora.getWindow().getDecorView(), "The image was saved");
        // The sender pays the amount plus the fee (1500 + 15 = 1515), while the receiver gets only
        // the 1500.
        assertEquals(senderWallet - 1515, sender.wallet);
        assertEquals(receiverWallet + 1500, receiver.wallet);

        // to a number of no wallet the money waits to be collected: the pending receipt's Status offers a call to customer care
        long otherWallet = server.state().account("09791230000").wallet;
        // A second send to 09791230000, whose wallet is read just above; this time the pages are
        // reached through the on-screen Back icons instead of the back key.
        controller.newIntent(StartApp.link("ALL##REDIRECT##SENDMONEY"));
        SendMoneyBinding other = shown(pelnora, SendMoneySearchNumberFragment.class);
        OnScreen.assertShown(other.amountInput).setText("09791230000");
        other.sendIcon.performClick();
        OnScreen.assertShown(((SendMoneyBinding2) shown(pelnora, SendMoneyFragment.class)).toolbar.icon).performClick(); // Back: the number page
        OnScreen.assertShown(((SendMoneyBinding) shown(pelnora, SendMoneySearchNumberFragment.class)).sendIcon).performClick();
        SendMoneyBinding2 toOther = shown(pelnora, SendMoneyFragment.class);
        assertTrue("the reasons of the config", await(() -> toOther.chipsLayout.getChildCount() == 3, 20));
        toOther.contactInput.setText("1000");
        toOther.extraInput.setText("Shopping");
        OnScreen.scrolledTo(toOther.footerText).performClick();
        OnScreen.assertShown(((PinEntryBinding3) shown(pelnora, SendMoneyPinEntry.class)).toolbar.icon).performClick(); // Back: the amount page
        OnScreen.scrolledTo(((SendMoneyBinding2) shown(pelnora, SendMoneyFragment.class)).footerText).performClick();
        PinEntryBinding3 otherPin = shown(pelnora, SendMoneyPinEntry.class);
        // Fee for 1000 at 1%: 10.00.
        assertTrue("the service fee", await(() -> otherPin.subtitleText.getText().toString().contains("10.00"), 20));
        enterPin(otherPin, "1357");
        ListCardBinding pending = shown(pelnora, SendMoneyTransactionReceipt.class);
        // The number has no wallet, so the receipt reports the money as waiting instead of sent.
        OnScreen.assertTextShown(pending.getRoot(), "Your 1000 Ks waits for 959791230000");
        OnScreen.scrolledTo(pending.valueText).performClick(); // Status
        assertTrue("the call dialog", await(() -> {
            Fragment dialog = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
            return dialog != null && dialog.isAdded() && dialog.getView() != null && OnScreen.find(dialog.getView(), "Call customer care") != null;
        }, 20));
        androidx.fragment.app.DialogFragment call = (androidx.fragment.app.DialogFragment) pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        OnScreen.assertTextShown(call.getView(), "Call customer care");
        OnScreen.assertTextShown(call.getView(), "Call customer care for help with this transaction");
        OnScreen.assertShown(call.getView().findViewById(R.id.iv_close_popup));
        // The dialog's tv_ok is its Call button.
        OnScreen.assertShown((TextView) call.getView().findViewById(R.id.tv_ok)).performClick(); // Call, with customer care's number
        // Lets the dismissal and the permission request run before they are checked.
        ShadowLooper.idleMainLooper();
        assertTrue("closed", !call.isAdded());
        // Placing the call needs CALL_PHONE, so the app asks for it; Robolectric records the last
        // request.
        assertEquals(android.Manifest.permission.CALL_PHONE,
                org.robolectric.Shadows.shadowOf(pelnora).getLastRequestedPermission().requestedPermissions[0]);
        // 1010 = 1000 + 10 fee is debited, yet 09791230000's wallet does not change while the
        // money waits.
        assertEquals(senderWallet - 1515 - 1010, sender.wallet);
        assertEquals(otherWallet, server.state().account("09791230000").wallet);
        OnScreen.assertTextShown(OnScreen.scrolledTo(pending.subtitleText), "Go to home").performClick();
        // Go to home ends on the BalanceAllowance home fragment.
        assertTrue("the home", await(() -> pelnora.getCurrentFragment() instanceof com.pelnora.selfcare.rfgaemtns.BalanceAllowance, 20));
    }

    /** A link's amount that is no number (here with its unit) shows as given; Next refuses it with the allowed range. */
    @Test
    public void aLinksAmountThatIsNoNumberIsShownAndRefused() throws Exception {
        BackendServer server = BackendServer.start();
        StartApp.session(RuntimeEnvironment.getApplication(), server, NUMBER);
        ActivityController<Pelnora> controller = Robolectric.buildActivity(Pelnora.class).setup();
        Pelnora pelnora = controller.get();
        // The link's extra fields prefill the pages: the number on the first page and the text
        // "1500 Ks" as the amount.
        controller.newIntent(StartApp.link(new JSONObject().put("url", "ALL##REDIRECT##SENDMONEY").put("number", RECEIVER).put("amount", "1500 Ks")));
        SendMoneyBinding search = shown(pelnora, SendMoneySearchNumberFragment.class);
        OnScreen.assertTextShown(search.amountInput, RECEIVER);
        search.sendIcon.performClick();
        SendMoneyBinding2 amount = shown(pelnora, SendMoneyFragment.class);
        // The amount is shown exactly as the link gave it, with its unit.
        OnScreen.assertTextShown(amount.contactInput, "1500 Ks");
        assertTrue("the reasons of the config", await(() -> amount.chipsLayout.getChildCount() == 3, 20));
        OnScreen.assertShown((View) OnScreen.assertTextShown(amount.chipsLayout, "Family support").getParent()).performClick();
        OnScreen.scrolledTo(amount.footerText).performClick();
        assertTrue("refused", await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null, 20));
        // Next refuses it and states the allowed range, 100.0 to 500000.0.
        OnScreen.assertTextShown(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "Enter an amount from 100.0 to 500000.0");
        // The refusal also clears the amount field.
        assertEquals("", amount.contactInput.getText().toString());
    }
}
