/*
 * Wraps a layout whose root is itself a PlayerPagerView, so binding needs no child lookups.
 * inflate inflates the layout, optionally attaches it, then calls bind, which casts the root once
 * for both fields.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.PlayerPagerView;
import com.zendevia.player.pager.R;

public final class FwPlayerPagerFragmentPlayerPagerBinding implements ViewBinding {

    private final PlayerPagerView rootView;

    /**
     * Same instance as rootView, exposed publicly under its own name.
     */
    public final PlayerPagerView playerPagerView;

    public static FwPlayerPagerFragmentPlayerPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public PlayerPagerView getRoot() {
        return this.rootView;
    }

    public static FwPlayerPagerFragmentPlayerPagerBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.fw_player_pager__fragment_player_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FwPlayerPagerFragmentPlayerPagerBinding.bind(root);
    }

    public static FwPlayerPagerFragmentPlayerPagerBinding bind(View rootView) {
        // With no child lookups nothing else dereferences rootView, so null is rejected
        // explicitly; the message names the parameter.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any root that is not a PlayerPagerView fails this cast with ClassCastException.
        return new FwPlayerPagerFragmentPlayerPagerBinding((PlayerPagerView) rootView, (PlayerPagerView) rootView);
    }

    private FwPlayerPagerFragmentPlayerPagerBinding(PlayerPagerView rootView,
                                                    PlayerPagerView playerPagerView) {
        this.rootView = rootView;
        this.playerPagerView = playerPagerView;
    }
}
