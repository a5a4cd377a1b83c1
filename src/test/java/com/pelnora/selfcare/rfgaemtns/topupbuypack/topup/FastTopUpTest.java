package com.pelnora.selfcare.rfgaemtns.topupbuypack.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import app.core.SecurePrefs;
import app.databinding.EditFormBinding2;
import app.databinding.MainScreenBinding2;
import backend.Account;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.TopUpHistory;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.NonOPacksMpinDialog;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/** The footer's top-up tab (the TOPUP link opens TopupFast): a 16-digit voucher typed in its field tops up my number, which its History lists; an amount tapped leads to payment. */
@RunWith(RobolectricTestRunner.class)
public class FastTopUpTest {
    private static final String NUMBER = "09791234571";

    @After
    public void stop() {
        BackendServer.stop();
    }

    @Test
    public void voucherTypedOnTheTopUpTabTopsUpMyNumber() throws Exception {
        BackendServer server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, NUMBER);
        Account me = server.state().account(NUMBER);
        long before = me.balance;
        ActivityController<Pelnora> controller = Robolectric.buildActivity(Pelnora.class).setup();
        Pelnora home = controller.get();
        controller.newIntent(StartApp.link("ALL##REDIRECT##TOPUP"));
        MainScreenBinding2 screen = await(() -> {
            Fragment shown = home.getCurrentFragment();
            return shown instanceof TopupFast && shown.getView() != null ? DataBindingUtil.getBinding(shown.getView()) : null;
        });
        await(() -> screen.searchBarBinding.inputField.length() > 0 ? true : null); // the page is set up: my number in its bar
        OnScreen.assertShown(screen.filterInput).setText("1234567890123456");
        await(() -> screen.actionText.isEnabled() ? true : null);
        assertEquals("Top up", OnScreen.assertShown(screen.actionText).getText().toString());
        screen.actionText.performClick();
        await(() -> me.balance == before + 3000 ? true : null);
        Thread.sleep(600); // the page drops a second tap within 500 ms
        OnScreen.assertShown(screen.itemBinding.rightIcon).performClick(); // History
        RecyclerView list = await(() -> home.getCurrentFragment() instanceof TopUpHistory && home.getCurrentFragment().getView() != null
                ? home.getCurrentFragment().getView().findViewById(R.id.recyclerView) : null);
        TextView row = await(() -> list.findViewHolderForAdapterPosition(0) == null ? null : list.findViewHolderForAdapterPosition(0).itemView.findViewById(2131364368));
        assertEquals("Voucher top-up 3000 Ks", OnScreen.assertShown(row).getText().toString());
    }

    /**
     * A subscriber with an M-Pitesan profile taps the footer's top-up tab and types another network's number: that
     * network's amounts stand in place of this one's, and Top up under them, once one is tapped, asks my PIN (closed); a
     * third network's number, whose biller is no M-Pitesan merchant, is refused once my PIN is given (an operator with no
     * number prefixes, listed before it, takes no number).
     * A friend's number then, and 3,000 Ks tapped: the amount fills its field and
     * Top up shows under it, the other network's gone, which opens the payment choice; back on the tab (the page starts again at my number, as
     * each time it is shown), an amount tapped shows Top up again.
     */
    @Test
    public void anAmountTappedShowsTopUpWhichLeadsToPaymentAndBack() throws Exception {
        BackendServer server = BackendServer.start();
        StartApp.session(RuntimeEnvironment.getApplication(), server, NUMBER);
        SecurePrefs prefs = SecurePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("mpt_profile_status", "0");
        prefs.putString("footer", server.state().data("footer.json").toString());
        server.state().account(NUMBER).mpin = "2468"; // an M-Pitesan profile: another network's number can be topped up
        JSONObject topup = server.state().data("topup.json");
        topup.getJSONObject("agent").getJSONArray("packs").put(new JSONObject().put("id", "4").put("title", "Closed network").put("billercode", "CLOSED").put("op_theme_bg", "#898989")
                .put("order", 2).put("data", new JSONObject().put("fragments", ""))); // sorted before the third network
        server.state().serve("topup.json", topup);
        Pelnora home = Robolectric.buildActivity(Pelnora.class).setup().get();
        home.getTabLayout().getTabAt(1).select();
        MainScreenBinding2 screen = page(home);
        await(() -> OnScreen.find(screen.recyclerView, "3,000 Ks")); // my network's amounts: the page has its operators
        screen.searchBarBinding.inputField.setText("09851234567"); // another network's: its own amounts, Top up under them asks my PIN
        TextView other = await(() -> OnScreen.find(screen.listView, "3,000 Ks"));
        Thread.sleep(600);
        OnScreen.scrolledTo((View) other.getParent()).performClick();
        TextView pay = await(() -> screen.footnoteText.isShown() && screen.footnoteText.isEnabled() ? screen.footnoteText : null);
        assertFalse("my network's amounts are gone", screen.recyclerView.isShown());
        assertEquals("Top up", OnScreen.scrolledTo(pay).getText().toString());
        assertTrue("Top up stands under the amounts", pay.getTop() > screen.listView.getBottom());
        Thread.sleep(600);
        pay.performClick();
        NonOPacksMpinDialog pin = await(() -> home.getSupportFragmentManager().findFragmentByTag("verifympin") instanceof NonOPacksMpinDialog
                && home.getSupportFragmentManager().findFragmentByTag("verifympin").getView() != null ? (NonOPacksMpinDialog) home.getSupportFragmentManager().findFragmentByTag("verifympin") : null);
        OnScreen.assertTextShown(pin.getView(), "Submit");
        OnScreen.assertShown(((EditFormBinding2) DataBindingUtil.getBinding(pin.getView())).closeIcon).performClick();
        await(() -> pin.isAdded() ? null : true);
        // a third network's number, whose biller is no merchant of M-Pitesan: Top up with my PIN is refused, Close closes it
        screen.searchBarBinding.inputField.setText("09312345678");
        Thread.sleep(600);
        OnScreen.scrolledTo((View) await(() -> OnScreen.find(screen.listView, "1,000 Ks")).getParent()).performClick();
        TextView payThird = await(() -> screen.footnoteText.isShown() && screen.footnoteText.isEnabled() ? screen.footnoteText : null);
        Thread.sleep(600);
        OnScreen.scrolledTo(payThird).performClick();
        EditFormBinding2 form = await(() -> home.getSupportFragmentManager().findFragmentByTag("verifympin") instanceof NonOPacksMpinDialog
                ? DataBindingUtil.getBinding(home.getSupportFragmentManager().findFragmentByTag("verifympin").getView()) : null);
        form.inputField.setText("2468");
        form.subtitleText.performClick();
        Fragment refused = await(() -> home.getSupportFragmentManager().findFragmentByTag("dialog"));
        OnScreen.assertTextShown(await(() -> refused.getView()), "Top-up not available");
        OnScreen.assertTextShown(refused.getView(), "This network's numbers cannot be topped up with M-Pitesan yet.");
        OnScreen.assertTextShown(refused.getView(), "Close").performClick();
        await(() -> refused.isAdded() ? null : true);
        screen.searchBarBinding.inputField.setText("09791234569");
        tapAmount(screen, "3,000 Ks");
        assertEquals("3000", OnScreen.assertShown(screen.searchInput).getText().toString());
        assertFalse("the other network's Top up is gone", screen.footnoteText.isShown());
        Thread.sleep(600); // the page drops a second tap within 500 ms
        OnScreen.scrolledTo(screen.labelOne).performClick();
        await(() -> home.getCurrentFragment() instanceof PaymentPanelFragment ? true : null);

        home.onBackPressed();
        MainScreenBinding2 back = page(home);
        assertEquals("09791234571", OnScreen.scrolledTo(back.searchBarBinding.inputField).getText().toString()); // the page comes back scrolled as it was left
        tapAmount(back, "1,000 Ks");
        assertEquals("Top up", OnScreen.scrolledTo(back.labelOne).getText().toString());
    }

    /** The top-up tab once set up (its delayed init fills my number in its bar). */
    private static MainScreenBinding2 page(Pelnora home) throws Exception {
        MainScreenBinding2 screen = await(() -> {
            Fragment shown = home.getCurrentFragment();
            return shown instanceof TopupFast && shown.getView() != null ? DataBindingUtil.getBinding(shown.getView()) : null;
        });
        await(() -> screen.searchBarBinding.inputField.length() > 0 ? true : null);
        return screen;
    }

    /** Taps the amount on the tab's list once it is shown and the page is at rest (its list is built anew 100 ms after
     *  each answer of its details, which clears a tapped amount); Top up shows under the list, enabled. */
    private static void tapAmount(MainScreenBinding2 screen, String amount) throws Exception {
        Thread.sleep(600); // the page drops a second tap within 500 ms
        TextView shown = await(() -> StartApp.AppRunner.noRequestOnItsWay() ? OnScreen.find(screen.recyclerView, amount) : null);
        OnScreen.scrolledTo((View) shown.getParent()).performClick();
        await(() -> screen.labelOne.isShown() && screen.labelOne.isEnabled() ? true : null);
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time");
    }
}
