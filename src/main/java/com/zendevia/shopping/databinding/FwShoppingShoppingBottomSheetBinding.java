/*
 * Holds typed references to the shopping bottom sheet's views, found once so callers need no
 * lookups by id. inflate creates the layout and hands it to bind. bind looks up each required
 * child in a fixed order and fails on the first one missing. The root is cast to
 * CoordinatorLayout, so the layout's top view must be one.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zendevia.shopping.R;
import com.zendevia.shopping.view.ShoppingCartView;
import com.zendevia.shopping.view.ShoppingCtaButton;

/**
 * Binding for the shopping bottom sheet: a CoordinatorLayout holding the sheet, whose header has
 * the back arrow and the cart, then the page pager and the add-to-cart button.
 */
public final class FwShoppingShoppingBottomSheetBinding implements ViewBinding {
    /**
     * Exposed only through getRoot.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final LinearLayout bottomSheetLayout;

    @NonNull
    public final ViewPager2 bottomSheetPager;

    @NonNull
    public final ShoppingCtaButton btnCta;

    @NonNull
    public final ImageView ivNavigateBack;

    @NonNull
    public final ShoppingCartView ivShoppingCart;

    /**
     * Private, so instances come only from bind, after all five views have been found.
     */
    private FwShoppingShoppingBottomSheetBinding(@NonNull CoordinatorLayout rootView,
            @NonNull LinearLayout bottomSheetLayout, @NonNull ViewPager2 bottomSheetPager,
            @NonNull ShoppingCtaButton btnCta, @NonNull ImageView ivNavigateBack,
            @NonNull ShoppingCartView ivShoppingCart) {
        this.rootView = rootView;
        this.bottomSheetLayout = bottomSheetLayout;
        this.bottomSheetPager = bottomSheetPager;
        this.btnCta = btnCta;
        this.ivNavigateBack = ivNavigateBack;
        this.ivShoppingCart = ivShoppingCart;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FwShoppingShoppingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent still supplies layout params even though it is not attached here; the view is
        // added below instead. With attachToParent true, a null parent throws NullPointerException
        // at addView.
        View root = inflater.inflate(R.layout.fw_shopping__shopping_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FwShoppingShoppingBottomSheetBinding bind(@NonNull View rootView) {
        // id keeps the last id tried, so after a break it names the view that was missing.
        int id;
        // Labeled block: a missing view breaks out to the error path below, and reaching its end
        // means all five were found.
        missingId: {
            id = R.id.bottom_sheet_layout;
            // findChildViewById searches below rootView, so rootView itself never matches.
            LinearLayout bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetLayout == null) {
                break missingId;
            }

            id = R.id.bottom_sheet_pager;
            ViewPager2 bottomSheetPager = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetPager == null) {
                break missingId;
            }

            id = R.id.btn_cta;
            ShoppingCtaButton btnCta = ViewBindings.findChildViewById(rootView, id);
            if (btnCta == null) {
                break missingId;
            }

            id = R.id.iv_navigate_back;
            ImageView ivNavigateBack = ViewBindings.findChildViewById(rootView, id);
            if (ivNavigateBack == null) {
                break missingId;
            }

            id = R.id.iv_shopping_cart;
            ShoppingCartView ivShoppingCart = ViewBindings.findChildViewById(rootView, id);
            if (ivShoppingCart == null) {
                break missingId;
            }

            // This cast throws ClassCastException if the root is not a CoordinatorLayout.
            return new FwShoppingShoppingBottomSheetBinding((CoordinatorLayout) rootView,
                    bottomSheetLayout, bottomSheetPager, btnCta, ivNavigateBack, ivShoppingCart);
        }
        // Turns the numeric id into its resource name, such as package:id/btn_cta, for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
