/*
 * Robolectric tests drive the daily reward screens through deep links against a backend server
 * started fresh for each test. logIn starts the server, stores a session for NUMBER and only then
 * builds the Pelnora activity, so every test begins on the logged-in main screen; stop shuts the
 * server afterwards. open sends a redirect link with a type segment and uses await until the
 * expected fragment shows, returning its data binding. Each test checks the reward text, that the
 * account's points rise by 50 and that a second visit shows the reward as already collected.
 */
package com.pelnora.selfcare.rfgaemtns.dailyrewards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.databinding.HomeCardBindingBase;
import app.databinding.LottieCardBinding2;
import backend.Account;
import backend.BackendServer;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/**
 * The daily visit reward as its link (DAILYVISITBONUS) opens it, against the backend stand-in: the
 * gift to tap, the gift animation or the reward video, then the reward, whose points come once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardsTest {
    private static final String NUMBER = "09791234571";

    private BackendServer server;
    private Pelnora home;
    private ActivityController<Pelnora> controller;
    private Account account;

    @Before
    public void logIn() throws Exception {
        server = BackendServer.start();
        StartApp.session(RuntimeEnvironment.getApplication(), server, NUMBER);
        // Tests poll this object's points field, waiting for it to change as the app's requests
        // reach the server.
        account = server.state().account(NUMBER);
        // The session is stored before this line, so the activity's setup already runs with it.
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        // Up to 300 rounds, each running main-looper work due within 100 ms and then sleeping 20
        // ms, so a wait gives up after about 30 s of looper time.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T found = value.get();
            // Any value other than null or Boolean.FALSE ends the wait, so a supplier can return
            // either a view to use or a plain condition.
            if (found != null && !Boolean.FALSE.equals(found)) return found;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private <T extends androidx.databinding.ViewDataBinding> T open(String type, Class<? extends Fragment> screen) throws Exception {
        // The link goes to the running activity; open("tap", ...) sends
        // "ALL##REDIRECT##DAILYVISITBONUS##SEG1##tap", and open("", ...) ends the link at
        // "SEG1##".
        controller.newIntent(StartApp.link("ALL##REDIRECT##DAILYVISITBONUS##SEG1##" + type));
        // Yields null until the fragment is the requested class, and also while its view is not
        // yet created, so await keeps polling.
        View view = await(() -> screen.isInstance(home.getCurrentFragment()) ? home.getCurrentFragment().getView() : null);
        return DataBindingUtil.getBinding(view);
    }

    /** Robolectric does not tell an image view its window is shown; the animations start when it is. */
    private static boolean shown(LottieCardBinding2 reward) {
        // Reports each animation's current visibility on every poll, and the method returns true
        // so it can lead an && chain inside await.
        reward.loadingAnimation.onVisibilityAggregated(reward.loadingAnimation.getVisibility() == View.VISIBLE);
        reward.successAnimation.onVisibilityAggregated(reward.successAnimation.getVisibility() == View.VISIBLE);
        return true;
    }

    @Test
    public void tappedGiftGivesTheDaysPointsOnceAndASecondVisitShowsItCollected() throws Exception {
        long before = account.points;
        open("tap", DailyRewardsTapFragment.class);
        OnScreen.assertShown(home.getCurrentFragment().getView().findViewById(R.id.root_layout)).performClick();
        LottieCardBinding2 reward = await(() -> home.getCurrentFragment() instanceof DailyRewardsFragment
                ? DataBindingUtil.getBinding(home.getCurrentFragment().getView()) : null);
        await(() -> shown(reward) && "50 points".contentEquals(reward.footerText.getText()));
        assertEquals("You won 50 points", reward.hintText.getText().toString());
        OnScreen.assertShown(reward.hintText);
        OnScreen.assertShown(reward.footerText);
        OnScreen.assertTextShown(reward.getRoot(), "Go back to home");
        // Points are credited asynchronously, so they are awaited rather than asserted at once.
        await(() -> account.points == before + 50);

        LottieCardBinding2 again = open("gift", DailyRewardsFragment.class);
        await(() -> shown(again) && "You have collected today's reward, come back tomorrow".contentEquals(again.hintText.getText()));
        OnScreen.assertShown(again.hintText);
        // Two more seconds let any late request run, so the check below would catch a second
        // credit.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(before + 50, account.points);
    }

    @Test
    public void rewardVideoShowsTheRewardWhenItEnds() throws Exception {
        long before = account.points;
        HomeCardBindingBase video = open("video", DailyRewardsVideoFragment.class);
        // The VideoView is the first child of the videoPlayer container.
        VideoView player = (VideoView) video.videoPlayer.getChildAt(0);
        await(() -> shadowOf(player).getOnCompletionListener() != null);
        // Calling the completion listener directly acts as the video reaching its end, which is
        // what triggers the reward.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        await(() -> "50 points".contentEquals(video.footerLabel.getText()));
        OnScreen.assertShown(video.footerLabel);
        OnScreen.assertShown(video.headerTitle);
        await(() -> account.points == before + 50);

        // the link without its type segment opens the reward, now collected
        LottieCardBinding2 again = open("", DailyRewardsFragment.class);
        await(() -> shown(again) && "You have collected today's reward, come back tomorrow".contentEquals(again.hintText.getText()));
    }
}
