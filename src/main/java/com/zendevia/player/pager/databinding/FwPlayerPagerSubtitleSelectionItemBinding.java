/*
 * Binds a subtitle selection item: a ConstraintLayout root holding a single AppCompatButton.
 * inflate inflates the layout, adds it to the parent only when attachToParent is true, and calls
 * bind. bind resolves the button and passes both views to the private constructor.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerSubtitleSelectionItemBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * Typed AppCompatButton; non-null after a successful bind.
     */
    public final AppCompatButton tvSubtitleSelectionTitle;

    /**
     * Passes a null parent and false, so the addView branch is never taken.
     */
    public static FwPlayerPagerSubtitleSelectionItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FwPlayerPagerSubtitleSelectionItemBinding inflate(LayoutInflater inflater,
                                                                    ViewGroup parent,
                                                                    boolean attachToParent) {
        View root = inflater.inflate(R.layout.fw_player_pager__subtitle_selection_item, parent, false);
        if (attachToParent) {
            // Throws NullPointerException here if attachToParent is true with a null parent.
            parent.addView(root);
        }
        return FwPlayerPagerSubtitleSelectionItemBinding.bind(root);
    }

    public static FwPlayerPagerSubtitleSelectionItemBinding bind(View rootView) {
        // Look up the required child view; if it is missing, report its id.
        int id;
        missingId:
        {
            id = R.id.tv_subtitle_selection_title;
            // The generic return is cast at this assignment, so a view of another type under this
            // id fails with ClassCastException.
            AppCompatButton tvSubtitleSelectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitleSelectionTitle == null) {
                break missingId;
            }

            return new FwPlayerPagerSubtitleSelectionItemBinding((ConstraintLayout) rootView, tvSubtitleSelectionTitle);
        }
        // Only one lookup exists, so the message always names tv_subtitle_selection_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private FwPlayerPagerSubtitleSelectionItemBinding(ConstraintLayout rootView,
                                                      AppCompatButton tvSubtitleSelectionTitle) {
        this.rootView = rootView;
        this.tvSubtitleSelectionTitle = tvSubtitleSelectionTitle;
    }
}
