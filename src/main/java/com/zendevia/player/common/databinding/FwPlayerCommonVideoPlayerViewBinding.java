/*
 * Binds a layout that is inflated straight into a caller-supplied parent, which is why the root is
 * a plain View and there is no inflate overload without a parent. inflate attaches the layout's
 * views to parent and then binds against parent itself, finding progress and videoPlayerView
 * beneath it. bind stops at the first missing child and throws an exception naming its ID.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.zendevia.android.exoplayer2.ui.PlayerView;
import com.zendevia.player.common.R;
import com.zendevia.uikit.widget.FwProgressBar;

public final class FwPlayerCommonVideoPlayerViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FwProgressBar progress;

    @NonNull
    public final PlayerView videoPlayerView;

    private FwPlayerCommonVideoPlayerViewBinding(@NonNull View rootView,
            @NonNull FwProgressBar progress, @NonNull PlayerView videoPlayerView) {
        this.rootView = rootView;
        this.progress = progress;
        this.videoPlayerView = videoPlayerView;
    }

    @NonNull
    public static FwPlayerCommonVideoPlayerViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // progress is checked before videoPlayerView, so if both are missing the error names
            // progress.
            id = R.id.progress;
            FwProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.video_player_view;
            PlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
            if (videoPlayerView == null) {
                break missingId;
            }

            // rootView is kept uncast because the binding only needs a View that contains both
            // children.
            return new FwPlayerCommonVideoPlayerViewBinding(rootView, progress, videoPlayerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FwPlayerCommonVideoPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // parent is mandatory here because the views are attached to it and it becomes the binding
        // root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent and its return value is ignored. parent then
        // becomes the binding root, so getRoot returns the caller's own parent.
        inflater.inflate(R.layout.fw_player_common__video_player_view, parent);
        return bind(parent);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }
}
