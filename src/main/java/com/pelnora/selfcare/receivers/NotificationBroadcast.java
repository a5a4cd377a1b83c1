/*
 * Turns media-button broadcasts from headsets and hardware keys into playback commands on the
 * static service held by MediaNotificationManager. Only key-down events are acted on. The
 * play/pause and headset-hook keys toggle based on the shared PlaybackFlags.paused flag, while
 * each dedicated key maps to one service call. Any exception raised while handling is logged and
 * not rethrown.
 */
package com.pelnora.selfcare.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelnora.selfcare.services.MediaNotificationManager;
import com.pelnora.selfcare.utils.AppLogger;

import state.PlaybackFlags;

public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Uses the runtime class, so a subclass reports its own name, not this one.
     */
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction() != null)
                if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                    if (intent.getExtras() == null) {
                        return;
                    }

                    KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (keyEvent == null) {
                        return;
                    }

                    // Each press arrives as a down and an up event; acting only on ACTION_DOWN
                    // yields one command per press.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return;
                    }
                    // Key codes not listed below fall through the switch with no effect.
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // The toggle decides from the shared PlaybackFlags.paused flag, not
                            // from the service's own player state, so the two must be kept in step
                            // elsewhere.
                            if (!PlaybackFlags.paused) {
                                MediaNotificationManager.service.pausePlayback();
                            } else {
                                MediaNotificationManager.service.startPlayback();
                            }

                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            MediaNotificationManager.service.startPlayback();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            MediaNotificationManager.service.pausePlayback();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            MediaNotificationManager.service.stopPlayback();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            MediaNotificationManager.service.playNextTrack();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            MediaNotificationManager.service.playPreviousTrack();
                            break;
                    }
                }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
