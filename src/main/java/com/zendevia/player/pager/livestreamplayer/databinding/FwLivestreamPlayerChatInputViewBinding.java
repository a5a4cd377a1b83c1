/*
 * Binds the chat input layout to typed fields. inflate builds the view tree from the layout
 * resource and passes its root to bind. bind looks up the text field, the emoji image and the send
 * text view by ID and keeps them with the root ConstraintLayout. The lookups run in a fixed order
 * and stop at the first child that is missing, throwing with that view's resource name, so a
 * returned instance always holds non-null references.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerChatInputViewBinding {
    public final AppCompatEditText etChatInput;
    public final ImageView ivEmoji;
    private final ConstraintLayout rootView;
    public final TextView tvSendMessage;

    public static FwLivestreamPlayerChatInputViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FwLivestreamPlayerChatInputViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent without being attached, so it gets parent-derived
        // layout params but inflate still returns the layout root rather than parent. It is then
        // added by hand, which means parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fw_livestream_player__chat_input_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRootView() {
        return getRoot();
    }

    private FwLivestreamPlayerChatInputViewBinding(ConstraintLayout rootView, AppCompatEditText etChatInput, ImageView ivEmoji, TextView tvSendMessage) {
        this.rootView = rootView;
        this.etChatInput = etChatInput;
        this.ivEmoji = ivEmoji;
        this.tvSendMessage = tvSendMessage;
    }

    public static FwLivestreamPlayerChatInputViewBinding bind(View rootView) {
        // id always holds the ID last looked up. For example, if et_chat_input is found but
        // iv_emoji is not, the exception below names iv_emoji.
        int id = R.id.et_chat_input;
        AppCompatEditText appCompatEditText = ViewBindings.findChildViewById(rootView, id);
        if (appCompatEditText != null) {
            id = R.id.iv_emoji;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView != null) {
                id = R.id.tv_send_message;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    // The cast requires the layout root to be a ConstraintLayout; any other root
                    // type fails with ClassCastException.
                    return new FwLivestreamPlayerChatInputViewBinding((ConstraintLayout) rootView, appCompatEditText, imageView, textView);
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
