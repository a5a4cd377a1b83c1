/*
 * Binds the option menu selection sheet, a ConstraintLayout root holding one RecyclerView. inflate
 * inflates the layout, attaches it on request, and calls bind. bind may also be given an included
 * view, as the option menu sheet binding does, and it builds the holder through the private
 * constructor.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerOptionMenuSelectionSheetBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * Non-null after a successful bind, since a missing view aborts binding.
     */
    public final RecyclerView menuRecyclerView;

    /**
     * No parent is given, so nothing is attached.
     */
    public static FwPlayerPagerOptionMenuSelectionSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FwPlayerPagerOptionMenuSelectionSheetBinding inflate(LayoutInflater inflater,
                                                                       ViewGroup parent,
                                                                       boolean attachToParent) {
        // attachToRoot stays false; attaching happens only through addView below, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fw_player_pager__option_menu_selection_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FwPlayerPagerOptionMenuSelectionSheetBinding.bind(root);
    }

    public static FwPlayerPagerOptionMenuSelectionSheetBinding bind(View rootView) {
        // Look up the required child view; if it is missing, report its id.
        int id;
        missingId:
        {
            id = R.id.menu_recycler_view;
            RecyclerView menuRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (menuRecyclerView == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails here with ClassCastException, after the
            // child was found.
            return new FwPlayerPagerOptionMenuSelectionSheetBinding((ConstraintLayout) rootView, menuRecyclerView);
        }
        // With one lookup, id can only be menu_recycler_view here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private FwPlayerPagerOptionMenuSelectionSheetBinding(ConstraintLayout rootView,
                                                         RecyclerView menuRecyclerView) {
        this.rootView = rootView;
        this.menuRecyclerView = menuRecyclerView;
    }
}
