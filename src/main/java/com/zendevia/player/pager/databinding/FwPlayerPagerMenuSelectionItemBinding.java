/*
 * Holds typed references to a menu selection item row: an arrow icon plus result and title text
 * views inside a ConstraintLayout root. inflate inflates the row, attaches it only when asked,
 * then calls bind. bind resolves the three children and passes them to the private constructor, so
 * every public field is final and set once.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerMenuSelectionItemBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * Always non-null after bind; a missing view fails binding instead of leaving the field null.
     */
    public final AppCompatImageView ivArrowRight;

    public final AppCompatTextView tvOptionMenuSelectionResult;

    public final AppCompatTextView tvOptionMenuSelectionTitle;

    public static FwPlayerPagerMenuSelectionItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * parent may be null only when attachToParent is false; otherwise addView below throws
     * NullPointerException.
     */
    public static FwPlayerPagerMenuSelectionItemBinding inflate(LayoutInflater inflater,
                                                                ViewGroup parent,
                                                                boolean attachToParent) {
        // The parent only supplies layout params here; adding is deferred to the check below.
        View root = inflater.inflate(R.layout.fw_player_pager__menu_selection_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FwPlayerPagerMenuSelectionItemBinding.bind(root);
    }

    public static FwPlayerPagerMenuSelectionItemBinding bind(View rootView) {
        // Look up each required child view; the first missing one is reported by its id.
        int id;
        missingId:
        {
            // Lookup order is arrow, result, title; for example, a row missing both text views
            // reports tv_option_menu_selection_result.
            id = R.id.iv_arrow_right;
            AppCompatImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
            if (ivArrowRight == null) {
                break missingId;
            }

            id = R.id.tv_option_menu_selection_result;
            AppCompatTextView tvOptionMenuSelectionResult = ViewBindings.findChildViewById(rootView, id);
            if (tvOptionMenuSelectionResult == null) {
                break missingId;
            }

            id = R.id.tv_option_menu_selection_title;
            AppCompatTextView tvOptionMenuSelectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvOptionMenuSelectionTitle == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, else ClassCastException.
            return new FwPlayerPagerMenuSelectionItemBinding((ConstraintLayout) rootView, ivArrowRight,
                                                             tvOptionMenuSelectionResult, tvOptionMenuSelectionTitle);
        }
        // id still holds the resource of the failed lookup; getResourceName turns it into a
        // readable name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private FwPlayerPagerMenuSelectionItemBinding(ConstraintLayout rootView,
                                                  AppCompatImageView ivArrowRight,
                                                  AppCompatTextView tvOptionMenuSelectionResult,
                                                  AppCompatTextView tvOptionMenuSelectionTitle) {
        this.rootView = rootView;
        this.ivArrowRight = ivArrowRight;
        this.tvOptionMenuSelectionResult = tvOptionMenuSelectionResult;
        this.tvOptionMenuSelectionTitle = tvOptionMenuSelectionTitle;
    }
}
