/*
 * Takes a voucher top-up through the report-issue form in Pelnora against a local BackendServer,
 * checking both the dialogs shown and the balances the server keeps. The test opens the contact
 * screen by link, picks the third category and second subcategory, then calls submit, which fills
 * the number and sixteen one-digit voucher boxes and confirms. A top-up for FRIEND must raise only
 * that account by 1000, and repeating the voucher must be refused with no change; a different
 * voucher for NUMBER then brings TopUpRewardPopupDialog, whose action opens BuyPacksContainer.
 * Here await takes a time limit in seconds instead of a round count.
 */
package com.pelnora.selfcare.shakescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.SecurePrefs;
import app.databinding.CardTextBinding;
import app.databinding.TopupBuypackBinding;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.rfgaemtns.Contact;
import com.pelnora.selfcare.rfgaemtns.SupportFragment;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;

/**
 * A voucher top-up from the report form (contact us, "Top up"): a friend's number's top-up reaches that
 * number only, a used voucher is refused; the stand-in adds the voucher to the caller's balance and its answer's reward shows in the top-up reward popup, whose button opens the packs tab on its Data packs.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpRewardTest {
    /**
     * NUMBER is the session's own account; FRIEND is a second account on the server whose balance
     * alone should move on a top-up made for it.
     */
    private static final String NUMBER = "09791234567";
    private static final String FRIEND = "09422224444";

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Polls against a real-clock deadline: each round runs main-looper tasks due within 100 ms,
     * checks the condition and sleeps 100 ms, so a limit of 20 allows roughly 100 rounds; seconds
     * * 1000L is computed as a long.
     */
    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void voucherTopUpShowsTheStandInsReward() throws Exception {
        BackendServer server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        // The footer data is saved before Pelnora is built, so the activity finds it during setup.
        SecurePrefs.getInstance(app).putString("footer", server.state().data("footer.json").toString());
        org.robolectric.android.controller.ActivityController<Pelnora> controller = Robolectric.buildActivity(Pelnora.class).setup();
        Pelnora pelnora = controller.get();
        // Starting balance of the session's account, compared after each submit.
        long balance = server.state().account(NUMBER).balance;

        controller.newIntent(StartApp.link("ALL##REDIRECT##CONTACTUS"));
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof Contact && pelnora.getCurrentFragment().getView() != null, 20));
        pelnora.getCurrentFragment().getView().findViewById(R.id.llReportIssue).performClick();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof SupportFragment && pelnora.getCurrentFragment().getView() != null, 10));
        View form = pelnora.getCurrentFragment().getView();
        Spinner category = form.findViewById(R.id.rai_category);
        // Three categories must load before one can be chosen; index 2 is the third, and choosing
        // it loads two subcategories.
        assertTrue(await(() -> category.getCount() == 3, 20));
        category.setSelection(2);
        Spinner subcategory = form.findViewById(R.id.rai_subcategory);
        assertTrue(await(() -> subcategory.getCount() == 2, 5));
        subcategory.setSelection(1);
        // Idling lets the subcategory selection's listener run before the form is filled.
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.rai_name)).setText("Aung Aung");
        long friend = server.state().account(FRIEND).balance;
        // The same voucher goes to FRIEND twice: the first round expects the success text and the
        // second the refusal, while the balance checks are identical because a refused voucher
        // must not add again.
        for (String expected : new String[]{"Your top-up of 1000 Ks for 09422224444 is successful", "This voucher has already been used"}) {
            submit(pelnora, form, FRIEND, "6543210987654321"); // a friend's number, then the same voucher again
            // The fragment under "dialog" is recorded right after submit, so the wait requires a
            // different dialog, the result, before its text is read.
            Fragment confirm = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
            assertTrue(expected, await(() -> pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialog
                    && pelnora.getSupportFragmentManager().findFragmentByTag("dialog") != confirm
                    && pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null
                    && OnScreen.find(pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView(), expected) != null, 20));
            ((MessageDialog) pelnora.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
            // For example, if FRIEND starts at 5000, both rounds expect 6000, since only the first
            // voucher use counts.
            assertEquals(friend + 1000, server.state().account(FRIEND).balance);
            assertEquals(balance, server.state().account(NUMBER).balance);
        }
        // A fresh voucher for the session's own number is what brings the reward popup.
        submit(pelnora, form, NUMBER, "1234567890123456");

        assertTrue("the reward popup shows", await(() ->
                pelnora.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TopUpRewardPopupDialog, 20));
        Fragment popup = pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(await(() -> popup.getView() != null, 5));
        CardTextBinding shown = DataBindingUtil.getBinding(popup.getView());
        assertEquals("You won 500 MB", OnScreen.assertShown(shown.titleText).getText().toString());
        assertEquals("Claim now", OnScreen.assertShown(shown.actionText).getText().toString());
        // This top-up adds 3000 to NUMBER, while the earlier one added 1000 to FRIEND.
        assertEquals(balance + 3000, server.state().account(NUMBER).balance);
        shown.actionText.performClick(); // the reward's link opens the packs tab
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof BuyPacksContainer && pelnora.getCurrentFragment().getView() != null, 20));
        View packs = pelnora.getCurrentFragment().getView();
        assertTrue(await(() -> OnScreen.find(packs, "Data 1.5 GB") != null, 20));
        TextView tab = packs.findViewById(R.id.tvTabLabelText); // the first tab's title
        assertEquals("Data", OnScreen.assertShown(tab).getText().toString());
        OnScreen.assertTextShown(packs, "Data 1.5 GB");
        // the page's own header, in place of the app's, which still had the report form's title
        assertEquals("Buy Pack", OnScreen.assertShown(((TopupBuypackBinding) DataBindingUtil.getBinding(packs)).numberInclude.labelText).getText().toString());
        // The app's toolbar title must be hidden while the packs page shows its own header.
        assertFalse(pelnora.findViewById(R.id.pelnora_toolbar_title).isShown());
    }

    /** Types the number and the voucher's 16 digits into the form, submits it and confirms. */
    private static void submit(Pelnora pelnora, View form, String number, String pin) throws Exception {
        ((EditText) form.findViewById(R.id.rai_phonenumber)).setText(number);
        // One box per voucher digit; the loop puts character i of pin into box i, so pin must be
        // at least 16 characters long or substring throws.
        int[] cards = {R.id.rai_card_1, R.id.rai_card_2, R.id.rai_card_3, R.id.rai_card_4, R.id.rai_card_5, R.id.rai_card_6,
                R.id.rai_card_7, R.id.rai_card_8, R.id.rai_card_9, R.id.rai_card_10, R.id.rai_card_11, R.id.rai_card_12,
                R.id.rai_card_13, R.id.rai_card_14, R.id.rai_card_15, R.id.rai_card_16};
        for (int i = 0; i < cards.length; i++) {
            ((EditText) form.findViewById(cards[i])).setText(pin.substring(i, i + 1));
        }
        Thread.sleep(350);
        form.findViewById(R.id.rai_submit).performClick();
        // Idling lets the confirmation dialog be created; its view is needed before the yes button
        // can be found and clicked.
        ShadowLooper.idleMainLooper();
        pelnora.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.button_yes).performClick();
    }
}
