/*
 * Drives the app's main activity under Robolectric against a BackendServer started fresh for each
 * test, opening screens through redirect links and then asserting on both the views and the
 * server's account balances. Each test logs in the same number, seeds the stored balance and
 * builds the activity, and only then opens its screen. It taps through confirm dialogs and waits
 * for the next one. The private helpers share the activity controller and the main activity. They
 * all poll through await, which runs the main looper until a condition yields a value.
 */
package com.pelnora.selfcare.rfgaemtns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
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

import java.time.Duration;
import java.util.function.Supplier;

import androidx.databinding.DataBindingUtil;

import app.core.SecurePrefs;
import app.databinding.LoanDetailBinding;
import app.databinding.LoanOfferItemBinding;
import app.databinding.RecyclerBinding;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.MyTopupSuccessMessageDialog;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanFragment;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/**
 * The low-balance screens the app's links open, against the backend stand-in: the balance transfer screen
 * (BALANCETRANSFER), the emergency credit of the low-balance options (lowbalanceoptions) and the KyoThone
 * loans (LOANS). Each grant or transfer moves the balance at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LowBalanceTest {
    private static final String NUMBER = "09791234570";
    private static final String FRIEND = "09791234571";

    private BackendServer server;
    private Pelnora home;
    private ActivityController<Pelnora> controller;

    @Before
    public void logIn() throws Exception {
        // A new server per test, stopped in stop, so balances changed by one test do not carry
        // into the next.
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The session for NUMBER must exist before the activity is built, or the main screen would
        // start logged out.
        StartApp.session(app, server, NUMBER);
        // the balance the home screen's card stored (the transfer screens and the low-balance options read it)
        SecurePrefs.getInstance(app).putString("current_balance", "" + server.state().account(NUMBER).balance);
        SecurePrefs.getInstance(app).putString("userdata", "" + server.state().account(NUMBER).balance);
        // setup() drives the activity through create, start and resume, so it has to run after the
        // preferences above are written, since the screens read them.
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
    }

    @After
    public void stop() throws Exception {
        BackendServer.stop();
    }

    private View open(String link, Class<?> screen) throws Exception {
        // A new intent on the running activity delivers the redirect link, as the app would
        // receive it; for example "LOANS" becomes "ALL##REDIRECT##LOANS".
        controller.newIntent(StartApp.link("ALL##REDIRECT##" + link));
        // The current fragment's view can still be null just after it is attached, in which case
        // await keeps polling.
        return await(() -> screen.isInstance(home.getCurrentFragment()) ? home.getCurrentFragment().getView() : null);
    }

    /** The message dialog shown next whose text passes the check. */
    private MessageDialog message(java.util.function.Predicate<String> text) throws Exception {
        return await(() -> {
            // This checks whatever dialog is tagged "dialog" now, so a matching dialog already on
            // screen is returned at once; callers dismiss or close the previous one before waiting
            // for another.
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("dialog");
            return shown instanceof MessageDialog && shown.getView() != null
                    && text.test(shown.getArguments().getString("message")) ? (MessageDialog) shown : null;
        });
    }

    private void confirm() throws Exception {
        // Accepts any message text and taps its yes button, so it must only be called once the
        // app's confirm question is the dialog shown.
        OnScreen.assertShown((View) message(text -> true).getView().findViewById(R.id.button_yes)).performClick();
    }

    @Test
    public void transferScreenMovesTheAmountAndRefusesMoreThanTheBalance() throws Exception {
        long before = server.state().account(NUMBER).balance;
        View screen = open("BALANCETRANSFER", BalanceTransfer.class);
        OnScreen.assertShown((TextView) screen.findViewById(R.id.edit_transfer_mobile)).setText(FRIEND);
        // 500 more than the whole balance, so the app refuses the transfer before it asks to
        // confirm.
        OnScreen.assertShown((TextView) screen.findViewById(R.id.edit_transfer_amount)).setText("" + (before + 500));
        OnScreen.assertTextShown(screen, "Next").performClick();
        // The refusal must equal the app's string for this resource id exactly, not just start
        // with it.
        DialogFragment refused = message(text -> text.equals(home.getString(2131952962)));
        // Dismissed so that the later message waits cannot pick up this refusal.
        refused.dismiss();

        ((TextView) screen.findViewById(R.id.edit_transfer_amount)).setText("1000");
        screen.findViewById(R.id.action_next).performClick();
        confirm();
        MessageDialog done = message(text -> text.startsWith("You have transferred 1000 Ks"));
        OnScreen.assertWholeText(OnScreen.assertTextShown(done.getDialog().getWindow().getDecorView(), "You have transferred 1000 Ks"));
        OnScreen.assertShown((View) done.getView().findViewById(R.id.button_yes)).performClick();
        await(() -> done.isAdded() ? null : true);
        // The sender pays the amount plus 50 on top: with a balance of 3000, a 1000 transfer
        // leaves 1950, while the receiver gains only the 1000.
        assertEquals(before - 1000 - 50, server.state().account(NUMBER).balance);
        assertEquals(before + 1000, server.state().account(FRIEND).balance);
    }

    /** A second credit is refused while the first is owed; a top-up pays it off first, and then credit is granted again. */
    @Test
    public void emergencyCreditIsOwedUntilATopUpRepaysIt() throws Exception {
        long before = server.state().account(NUMBER).balance;
        View screen = open("lowbalanceoptions", EmergencyService.class);
        // The balance is shown with US grouping, for example 2500 as "2,500".
        assertEquals(String.format(java.util.Locale.US, "%,d", before), OnScreen.assertShown((TextView) screen.findViewById(R.id.emer_balance)).getText().toString()); // my balance, over the options
        RecyclerView loans = screen.findViewById(R.id.recycler_loan);
        // Waits for both credit offers to load before it looks for their rows.
        await(() -> loans.getAdapter().getItemCount() == 2 ? loans : null);
        TextView loanSection = OnScreen.find(screen, "Loan");
        OnScreen.scrolledTo(loanSection).performClick(); // opens the loans' section
        for (String name : new String[]{"Emergency credit 500 Ks", "Emergency credit 1,000 Ks"}) {
            OnScreen.scrolledTo(await(() -> OnScreen.find(loans, name))); // each offer in the list, one under the other
        }
        // Position 0 is the 500 Ks offer, as the success message below confirms; the same view is
        // clicked again later, so it must stay bound to that row.
        View offer = await(() -> loans.findViewHolderForAdapterPosition(0) == null ? null : loans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button2));
        OnScreen.scrolledTo(offer);
        offer.performClick();
        confirm();
        message(text -> text.startsWith("Emergency credit 500 Ks is added"));
        assertEquals(before + 500, server.state().account(NUMBER).balance);

        // Closes the success message so that the next confirm finds the new question and not this
        // dialog.
        home.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
        offer.performClick();
        confirm();
        // The 500 credit is owed as 550, so a second request is refused and nothing is added.
        message(text -> text.startsWith("You already have a loan of 550 Ks")).dismiss();
        assertEquals(before + 500, server.state().account(NUMBER).balance);

        // A top-up link is delivered while the credit is owed; the server applies the 1000 and
        // takes the 550 debt out of it.
        controller.newIntent(StartApp.link("ALL##REDIRECT##STOPUP##6543210987654321"));
        await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MyTopupSuccessMessageDialog ? true : null);
        OnScreen.assertTextShown(home.getSupportFragmentManager().findFragmentByTag("dialog").getView(), "Your top-up of 1000 Ks is successful");
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        // For example, 2000 + 500 + 1000 − 550 = 2950: the credit stays, and the top-up is reduced
        // by what was owed.
        assertEquals(before + 500 + 1000 - 550, server.state().account(NUMBER).balance);
        offer.performClick();
        confirm();
        message(text -> text.startsWith("Emergency credit 500 Ks is added"));
        // 950 is the 500 + 1000 − 550 from above; with the debt repaid, the same offer grants
        // another 500.
        assertEquals(before + 950 + 500, server.state().account(NUMBER).balance);
    }

    @Test
    public void loanOfferIsGrantedAfterConfirmingAndThenShownAsOwed() throws Exception {
        long before = server.state().account(NUMBER).balance;
        View screen = open("LOANS", LoanFragment.class);
        RecyclerView loans = screen.findViewById(R.id.recyclerView);
        // The adapter is set only once the offers arrive, so a null adapter is treated as not
        // loaded yet.
        await(() -> loans.getAdapter() != null && loans.getAdapter().getItemCount() == 2 ? loans : null);
        View first = await(() -> loans.findViewHolderForAdapterPosition(0) == null ? null : loans.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Loan", OnScreen.assertShown((TextView) home.findViewById(R.id.pelnora_toolbar_title)).getText().toString()); // the header above the offers
        OnScreen.assertTextShown(first, "KyoThone 1,000 Ks");
        // The tap target is the row's amount text from its data binding, not the row itself.
        OnScreen.assertShown(((LoanDetailBinding) DataBindingUtil.getBinding(first)).amountText).performClick();
        confirm();
        MessageDialog done = message(text -> text.startsWith("KyoThone 1,000 Ks is added"));
        OnScreen.assertTextShown(done.getView(), "KyoThone 1,000 Ks is added");
        OnScreen.assertShown((View) done.getView().findViewById(R.id.button_yes)).performClick();
        await(() -> done.isAdded() ? null : true);
        // The loan adds its full 1000 to the balance; the amount owed shows up later as 1100.
        assertEquals(before + 1000, server.state().account(NUMBER).balance);
        // the list's other offer, asked with the list's used transid: refused, under its title
        OnScreen.scrolledTo(((LoanDetailBinding) DataBindingUtil.getBinding(loans.findViewHolderForAdapterPosition(1).itemView)).amountText).performClick();
        confirm();
        // Only the title and body of this refusal are checked, and the balance below confirms
        // nothing was granted.
        MessageDialog refused = message(text -> text.startsWith("Your request has expired"));
        OnScreen.assertTextShown(refused.getView(), "Loan not granted");
        OnScreen.assertTextShown(refused.getView(), "Your request has expired");
        OnScreen.assertShown((View) refused.getView().findViewById(R.id.button_yes)).performClick();
        await(() -> refused.isAdded() ? null : true);
        assertEquals(before + 1000, server.state().account(NUMBER).balance);

        // Opening the link again builds a fresh list, whose included status panel now shows the
        // debt in place of the offers.
        View again = open("LOANS", LoanFragment.class); // owed: the status panel over the loans, now not to be taken
        LoanOfferItemBinding status = ((RecyclerBinding) DataBindingUtil.getBinding(again)).includedItem;
        // 1100 owed for the 1000 loan taken above; the text fills in only after the server
        // answers, hence the wait.
        await(() -> status.descriptionText.getText().toString().startsWith("You owe 1100 Ks") ? status : null);
        OnScreen.assertShown(status.actionText);
        OnScreen.assertShown(status.descriptionText);
        assertEquals("Top up", OnScreen.assertShown(status.titleText).getText().toString());
    }

        /**
         * Polls up to 200 times, each time advancing the main looper by 100 ms and then sleeping
         * 50 ms of real time so background work can finish. It returns the first non-null value,
         * so a condition returns null to keep waiting and any object, such as true, to stop.
         */
        private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        // Reached after about 20 seconds of looper time with no result, which fails the test.
        throw new AssertionError("not shown in time");
    }
}
