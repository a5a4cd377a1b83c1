/*
 * Gives the chat screens a base fragment that owns an RcFragmentStyle, a set of public colour,
 * size, padding, typeface and icon fields with fixed colour defaults. loadDefaults fills the text
 * sizes from the display's scaled density and the icons from SDK drawables; until it runs, those
 * fields are zero. merge copies, by reflection, every field another style has set. notifyUpdate
 * runs this style's callback, then pushes the values into a linked listener style before running
 * that style's callback. The bubble methods turn the bubble colours into rounded shapes.
 */
package com.mitanix.dimelosdk.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.fragment.app.Fragment;

import app.resources2.RcDrawables;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;

/**
 * Base of the chat screens (conversation and threads list): each holds the style it draws with.
 */
public abstract class RcFragment extends Fragment {
    /** Exists from the start, so the hosting activity can theme with it before the view is made. */
    protected RcFragmentStyle style = new RcFragmentStyle(null);

    public RcFragmentStyle getStyle() {
        return style;
    }

    /** The style, which other screens register as a listener of their own style's updates. */
    public RcFragmentStyle getRcListener() {
        // Returns the same object as getStyle; other styles link to it with setListener.
        return style;
    }

    /**
     * Colours, sizes, paddings, typefaces and icons of the chat screens. -2 in backgroundColor,
     * sendButtonEnabledColor and bottomSheetIconsColor means "not set": the host app's colour
     * resource of that name is used instead, else the drawable as it is.
     */
    public static class RcFragmentStyle {
        /**
         * Opaque colours that many fields below reuse as defaults.
         */
        private static final int ACCENT = Color.rgb(0x1e, 0x88, 0xe5);
        private static final int LIGHT = Color.rgb(0xee, 0xee, 0xee);
        private static final int GREY = Color.rgb(0x75, 0x75, 0x75);

        /**
         * merge never writes these two fields, so each style keeps its own callback and link.
         */
        private Runnable callback;
        private RcFragmentStyle listener;

        /**
         * merge treats -2 in any numeric field as unset, so the colour whose int value is -2,
         * 0xFFFFFFFE, cannot be handed on by merge.
         */
        public int backgroundColor = -2;
        public int toolbarBackgroundColor = ACCENT;
        public int inputBarBackgroundColor = Color.WHITE;
        public int sendButtonEnabledColor = -2;
        public int sendButtonDisabledColor = GREY;
        public int bottomSheetIconsColor = -2;
        /**
         * Icon ids stay 0 until loadDefaults runs, and 0 is not a valid resource id.
         */
        public int attachmentIcon;
        public int attachmentIconColor = GREY;
        public int backButtonIcon;
        public int galleryFabBackgroundColor = ACCENT;
        public int galleryFabIcon;
        public int galleryFabIconColor = Color.WHITE;
        public int badgeBackgroundColor = Color.RED;
        public int badgeTextColor = Color.WHITE;
        /**
         * Text sizes are in pixels; they stay 0 until loadDefaults multiplies the sp values by
         * scaledDensity.
         */
        public float badgeTextSize;
        public Typeface badgeTypeface;
        public int titleTextColor = Color.BLACK;
        public float titleTextSize;
        public Typeface titleTypeface;
        public Typeface typeface;
        public float messageFieldTextSize;
        public int navigationBarTitleColor = Color.WHITE;
        public int navigationBarItemTintColor = Color.WHITE;
        public Typeface navigationBarTitleTypeface;

        public int userBubbleColor = ACCENT;
        public int agentBubbleColor = LIGHT;
        public int systemBubbleColor = Color.TRANSPARENT;
        public int userTextColor = Color.WHITE;
        public int messageTextColor = Color.BLACK;
        public int ownTextColor = Color.WHITE;
        public int otherTextColor = Color.BLACK;
        public int textColor = Color.BLACK;
        public float textSize;
        public float messageTextSize;
        public float systemTextSize;
        public Typeface textTypeface;
        public Typeface messageTypeface;
        public Typeface systemTextTypeface;
        /**
         * New styles get empty Rects, meaning no padding; agentNamePadding and bubbleHourPadding
         * start null instead.
         */
        public Rect userBubblePadding = new Rect();
        public Rect textPlaceholderPadding = new Rect();
        public Rect userImagePadding = new Rect();
        public Rect agentImagePadding = new Rect();
        public Rect systemImagePadding = new Rect();
        public Rect systemBubbleContainerPadding = new Rect();
        public int agentNameTextColor = GREY;
        public float agentNameTextSize;
        public Typeface agentNameTypeface;
        public Rect agentNamePadding;
        public int userNameColor = GREY;
        public float userNameTextSize;
        public Typeface userNameTypeface;
        public int bubbleHourTextColor = GREY;
        public float bubbleHourTextSize;
        public Typeface bubbleHourTypeface;
        public Rect bubbleHourPadding;
        public int hourTextColor = GREY;
        public float hourTextSize;
        public Typeface hourTypeface;
        public int dateTextColor = GREY;
        public int dateColor = GREY;
        public float dateTextSize;
        public Typeface dateTypeface;
        public DateFormat timeFormat;
        public int errorIconColor = Color.RED;
        public boolean showAvatars = true;

        public int quickReplyTextColor = ACCENT;
        public int quickReplySelectedTextColor = Color.WHITE;
        public int quickReplyBorderColor = ACCENT;
        public int quickReplySelectedBorderColor = ACCENT;
        public int quickReplyBackgroundColor = Color.WHITE;
        public int quickReplyPressedBackgroundColor = ACCENT;
        /**
         * These plain numbers are not scaled by loadDefaults, unlike the text sizes.
         */
        public int quickReplyBorderWidth = 2;
        public int quickReplyItemHorizontalMargin = 8;
        public int quickReplyItemVerticalMargin = 8;
        public Rect quickReplyTextPadding = new Rect(24, 12, 24, 12);
        public float quickReplyTextSize;
        public Typeface quickReplyTypeface;

        public int itemBackgroundColor = Color.WHITE;
        public int altBackgroundColor = LIGHT;
        public int headerBackgroundColor = Color.WHITE;
        public int borderColor = LIGHT;
        public int itemTextColor = ACCENT;
        public float itemTextSize;
        public Typeface itemTypeface;
        public Rect itemPadding = new Rect(16, 16, 16, 16);
        public Rect containerPadding = new Rect();
        public int optionPressedBackgroundColor = LIGHT;
        public int optionPressedTextColor = ACCENT;
        public int subtitleTextColor = GREY;
        public float subtitleTextSize;
        public Typeface subtitleTypeface;
        public int subtitleTopMargin;
        public int urlTextColor = ACCENT;
        public float urlTextSize;
        public Typeface urlTypeface;
        public int urlTopMargin;

        public int rowBackgroundColor = Color.WHITE;
        public int separatorColor = LIGHT;
        public int closeIconResId;
        public int closeIconTint = GREY;
        public int tintColor = ACCENT;
        public int fabImageResource;
        public int fabColorFilter = Color.WHITE;
        /**
         * These are colour resource ids, not colour values.
         */
        public int[] colorSchemeResources = {android.R.color.holo_blue_dark};

        public RcFragmentStyle(Runnable callback) {
            this.callback = callback;
        }

        /** Sizes from the display density (text 15sp, small text 12sp), icons from the SDK's drawables. */
        public void loadDefaults(Context context, Resources resources) {
            // scaledDensity includes the user's font scale. At 3.0, body text becomes 45 px, the
            // title 51 px, the 13sp texts 39 px, and badge, hour and date text 36 px.
            float sp = resources.getDisplayMetrics().scaledDensity;
            // The chained assignment gives all five fields the same 15sp value.
            textSize = messageTextSize = messageFieldTextSize = itemTextSize = quickReplyTextSize = 15 * sp;
            titleTextSize = 17 * sp;
            systemTextSize = agentNameTextSize = userNameTextSize = subtitleTextSize = urlTextSize = 13 * sp;
            badgeTextSize = bubbleHourTextSize = hourTextSize = dateTextSize = 12 * sp;
            attachmentIcon = RcDrawables.ic_photo_white;
            backButtonIcon = androidx.appcompat.R.drawable.abc_ic_ab_back_material;
            galleryFabIcon = RcDrawables.ic_photo_library_black_24dp;
            closeIconResId = RcDrawables.rc_thread_closed;
            fabImageResource = RcDrawables.rc_start;
            // Follows the default locale at the moment this runs.
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }

        public void load(Context context, Resources resources) {
            // Any size or icon set before this call is overwritten.
            loadDefaults(context, resources);
        }

        public void loadResources(Context context, Resources resources) {
            loadDefaults(context, resources);
        }

        /** Takes the values the other style has set: objects, numbers other than -2 that are non-zero or differ from the defaults, booleans that are true or differ from the defaults. */
        public void merge(RcFragmentStyle other) {
            if (other == null || other == this) {
                return;
            }
            // The yardstick for what counts as set: a fresh style whose sizes and icons are still
            // 0, since loadDefaults is not called on it.
            RcFragmentStyle defaults = new RcFragmentStyle(null);
            try {
                // The declared fields include the static colour constants, callback and listener;
                // the check below keeps merge from writing any of them.
                for (Field field : RcFragmentStyle.class.getDeclaredFields()) {
                    Object value = field.get(other);
                    Object initial = field.get(defaults);
                    // A number counts as set unless its int value is -2, and then only when it is
                    // non-zero or differs from the default. So 0 in attachmentIconColor (default
                    // GREY) is copied, but 0 in subtitleTopMargin (default 0) is not, and merge
                    // cannot reset such a field to 0. A boolean counts when true or off its
                    // default, so showAvatars false is copied. Any non-null object counts.
                    boolean set = value instanceof Number ? ((Number) value).intValue() != -2
                            && (((Number) value).floatValue() != 0 || !value.equals(initial))
                            : value instanceof Boolean ? (Boolean) value || !value.equals(initial) : value != null;
                    if (set && !Modifier.isStatic(field.getModifiers()) && !field.getName().equals("callback")
                            && !field.getName().equals("listener")) {
                        // Objects are assigned, not cloned, so after a merge both styles share the
                        // same Rect, Typeface and DateFormat instances; editing one shared Rect
                        // changes both styles.
                        field.set(this, value);
                    }
                }
            } catch (IllegalAccessException e) {
                // Rethrown unchecked, so callers need not handle it.
                throw new IllegalStateException(e);
            }
        }

        public void setOnUpdate(Runnable callback) {
            // setOnUpdate and setUpdateCallback write the same field; the last call wins.
            this.callback = callback;
        }

        public void setUpdateCallback(Runnable callback) {
            this.callback = callback;
        }

        public void setListener(RcFragmentStyle listener) {
            // Each style holds one listener; a new call replaces the previous link.
            this.listener = listener;
        }

        /** Runs this style's callback; a listening style takes the values and redraws too. */
        public void notifyUpdate() {
            if (callback != null) {
                callback.run();
            }
            // If the listener links back to this style, nothing is merged into it or run on it, so
            // only a one-way link passes values on. The listener's notifyUpdate is not called
            // here, so values are not pushed on to a third style.
            if (listener != null && listener.listener != this) {
                // Merging before the callback lets the listener redraw with the new values.
                listener.merge(this);
                if (listener.callback != null) {
                    listener.callback.run();
                }
            }
        }

        public void apply() {
            // Another name for notifyUpdate.
            notifyUpdate();
        }

        private static Drawable bubble(Context context, int color) {
            GradientDrawable shape = new GradientDrawable();
            // 16dp corners: at density 2.0 the radius is 32 px.
            shape.setCornerRadius(16 * context.getResources().getDisplayMetrics().density);
            shape.setColor(color);
            return shape;
        }

        public Drawable userBubbleDrawable(Context context) {
            return bubble(context, userBubbleColor);
        }

        public Drawable agentBubbleDrawable(Context context) {
            return bubble(context, agentBubbleColor);
        }

        public Drawable systemBubbleDrawable(Context context) {
            return bubble(context, systemBubbleColor);
        }

        public Drawable userImageBubbleDrawable(Context context) {
            // Image bubbles reuse the text bubble colours, so each image method draws the same
            // shape as its text counterpart.
            return bubble(context, userBubbleColor);
        }

        public Drawable agentImageBubbleDrawable(Context context) {
            return bubble(context, agentBubbleColor);
        }

        public Drawable systemImageBubbleDrawable(Context context) {
            return bubble(context, systemBubbleColor);
        }

        public int agentImageBackgroundColor() {
            return agentBubbleColor;
        }

        /** Bubble pictures come only from a host app's style; this SDK draws plain bubbles. */
        public boolean hasUserBubbleImage() {
            // Returns a constant false, like the five checks below it.
            return false;
        }

        public boolean hasAgentBubbleImage() {
            return false;
        }

        public boolean hasSystemBubbleImage() {
            return false;
        }

        public boolean hasUserImageBubble() {
            return false;
        }

        public boolean hasAgentImageBubble() {
            return false;
        }

        public boolean hasRoundedSystemImage() {
            return false;
        }
    }
}
