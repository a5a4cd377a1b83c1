package com.pelnora.selfcare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zendevia.example.VideoFeedExampleActivity;
import com.zendevia.player.pager.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videosdk.VideoSdkServer;

/**
 * Runs the video SDK's example (README): the host activity initialises the SDK and shows the feed
 * of the SDK servers' stand-in (target/screenshots/videosdk-feed.png); a tap on its first video
 * opens the SDK's player, with its title bar and its progress bar a third filled (videosdk-player.png). Run with
 * mvn -q test -Dtest=VideoSdkExample -Drobolectric.graphicsMode=NATIVE; a plain mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSdkExample {

    @After
    public void stopServer() throws Exception {
        VideoSdkServer.stop();
    }

    @Test
    public void start() throws Exception {
        VideoSdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.AppRunner runner = new StartApp.AppRunner(app).start(new Intent(app, VideoFeedExampleActivity.class));
        Activity feed = runner.current();
        RecyclerView list = feed.findViewById(com.zendevia.videofeed.R.id.recycler_view);
        runner.await(() -> list.getChildCount() > 0, 20);
        System.out.println("VideoSdkExample: " + StartApp.AppRunner.capture(feed, "videosdk-feed").getAbsolutePath());
        list.getChildAt(0).performClick();
        Activity player = runner.settle(PlayerActivity.class, 5, 20);
        runner.await(() -> { View more = player.findViewById(com.zendevia.player.common.R.id.imgMore); return more != null && more.isShown(); }, 20);
        // a third of the video played: its bar shows that share
        ProgressBar bar = player.findViewById(com.zendevia.player.common.R.id.progress);
        runner.await(() -> bar.getMax() > 1 && bar.getProgress() > bar.getMax() / 3, 20);
        System.out.println("VideoSdkExample: " + StartApp.AppRunner.capture(player, "videosdk-player").getAbsolutePath());
    }
}
