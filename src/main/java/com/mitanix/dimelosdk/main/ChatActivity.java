/*
 * Hosts one Chat fragment in a full-window container and lets it handle back presses first.
 */
package com.mitanix.dimelosdk.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.resources2.ViewIds;

/**
 * The conversation screen when the threads list is off: one Chat fragment filling the window,
 * under the action bar unless the intent's "addActionBar" is false.
 */
public class ChatActivity extends AppCompatActivity {
    static final String CHAT_FRAGMENT_TAG = "mitanix_activity_chat_fragment";

    private Chat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(ViewIds.thread_container);
        setContentView(container);

        // The extra defaults to true, so the bar is hidden only when the intent passes false.
        if (!getIntent().getBooleanExtra("addActionBar", true) && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // After recreation the fragment manager has restored the earlier Chat under this tag, so a
        // new one is added only when none is found.
        chat = (Chat) getSupportFragmentManager().findFragmentByTag(CHAT_FRAGMENT_TAG);
        if (chat == null) {
            chat = ChatSdk.getOrCreate(this).createChat();
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.thread_container, chat, CHAT_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the chat consumed the press, and the activity stays open.
        if (chat != null && chat.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
