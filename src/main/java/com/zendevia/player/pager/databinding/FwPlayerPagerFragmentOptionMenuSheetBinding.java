/*
 * Holds typed references to the option menu sheet layout: a back button, an inner container, two
 * guidelines, two images, a caption and a nested binding for the included selection sheet. inflate
 * inflates the layout, attaches it to the parent only on request, and hands the root to bind. bind
 * resolves the children in a fixed order and builds the holder through the private constructor.
 * Every field is final and non-null once construction succeeds.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;

public final class FwPlayerPagerFragmentOptionMenuSheetBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final AppCompatButton btnBack;

    public final ConstraintLayout container;

    public final Guideline guideline15;

    public final Guideline guideline90;

    public final ImageView imgLogo;

    public final ImageView ivPoweredBy;

    /**
     * This is a nested binding, not a view; its root and list are reached through it, for example
     * moreOptionsContainer.menuRecyclerView.
     */
    public final FwPlayerPagerOptionMenuSelectionSheetBinding moreOptionsContainer;

    public final TextView tvCaption;

    /**
     * Shortcut with a null parent and no attaching, so the inflated root has no parent when bind
     * runs.
     */
    public static FwPlayerPagerFragmentOptionMenuSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FwPlayerPagerFragmentOptionMenuSheetBinding inflate(LayoutInflater inflater,
                                                                      ViewGroup parent,
                                                                      boolean attachToParent) {
        // attachToRoot is always false here; the parent is used only for layout params, and adding
        // is done below.
        View root = inflater.inflate(R.layout.fw_player_pager__fragment_option_menu_sheet, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return FwPlayerPagerFragmentOptionMenuSheetBinding.bind(root);
    }

    public static FwPlayerPagerFragmentOptionMenuSheetBinding bind(View rootView) {
        // Look up each required child view; the first missing one is reported by its id.
        int id;
        missingId:
        {
            // Checks run in this order: btn_back, container, guideline_15, guideline_90, imgLogo,
            // iv_powered_by, more_options_container, tv_caption. If both btn_back and tv_caption
            // are missing, only btn_back is reported.
            id = R.id.btn_back;
            AppCompatButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.guideline_15;
            Guideline guideline15 = ViewBindings.findChildViewById(rootView, id);
            if (guideline15 == null) {
                break missingId;
            }

            id = R.id.guideline_90;
            Guideline guideline90 = ViewBindings.findChildViewById(rootView, id);
            if (guideline90 == null) {
                break missingId;
            }

            id = R.id.imgLogo;
            ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
            if (imgLogo == null) {
                break missingId;
            }

            id = R.id.iv_powered_by;
            ImageView ivPoweredBy = ViewBindings.findChildViewById(rootView, id);
            if (ivPoweredBy == null) {
                break missingId;
            }

            id = R.id.more_options_container;
            // Found as a plain View because it is the root of an included layout, which is bound
            // separately below.
            View moreOptionsContainer = ViewBindings.findChildViewById(rootView, id);
            if (moreOptionsContainer == null) {
                break missingId;
            }
            // The nested bind runs before tv_caption is checked. It throws its own
            // NullPointerException naming menu_recycler_view if that child is missing, and it also
            // casts this view to ConstraintLayout.
            FwPlayerPagerOptionMenuSelectionSheetBinding binding_moreOptionsContainer = FwPlayerPagerOptionMenuSelectionSheetBinding.bind(moreOptionsContainer);

            id = R.id.tv_caption;
            TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
            if (tvCaption == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout or this cast throws ClassCastException.
            return new FwPlayerPagerFragmentOptionMenuSheetBinding((ConstraintLayout) rootView, btnBack, container,
                                                                   guideline15, guideline90, imgLogo, ivPoweredBy,
                                                                   binding_moreOptionsContainer, tvCaption);
        }
        // Reached only through a break, so id holds the first lookup that returned null;
        // getResourceName gives the full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private FwPlayerPagerFragmentOptionMenuSheetBinding(ConstraintLayout rootView,
                                                        AppCompatButton btnBack,
                                                        ConstraintLayout container,
                                                        Guideline guideline15,
                                                        Guideline guideline90,
                                                        ImageView imgLogo,
                                                        ImageView ivPoweredBy,
                                                        FwPlayerPagerOptionMenuSelectionSheetBinding moreOptionsContainer,
                                                        TextView tvCaption) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.container = container;
        this.guideline15 = guideline15;
        this.guideline90 = guideline90;
        this.imgLogo = imgLogo;
        this.ivPoweredBy = ivPoweredBy;
        this.moreOptionsContainer = moreOptionsContainer;
        this.tvCaption = tvCaption;
    }
}
