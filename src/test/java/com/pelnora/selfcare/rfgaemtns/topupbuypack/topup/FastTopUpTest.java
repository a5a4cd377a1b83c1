package com.pelnora.selfcare.rfgaemtns.topupbuypack.topup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import app.core.SecurePrefs;
import app.databinding.MainScreenBinding2;
import backend.Account;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/** The footer's top-up tab (the TOPUP link opens TopupFast): a 16-digit voucher typed in its field tops up my number. */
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
        SecurePrefs.getInstance(app).putString("oauth", server.state().login(NUMBER));
        SecurePrefs.getInstance(app).putString("mm", NUMBER);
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
