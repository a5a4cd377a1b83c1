/*
 * Shows a snackbar that slides down from the top of a container found by walking up from a given
 * view. make picks the container (a CoordinatorLayout, the content frame, or a sibling after a
 * Toolbar) and inflates a SnackbarLayout for it without attaching it. show passes the duration and
 * a callback to the SnackbarManager singleton, and that callback turns show and dismiss requests
 * into messages on a main-looper handler. The handler runs showView or dismissView. showView
 * attaches the view, slides it in and reports onShown at the end; a dismissal slides it out, and
 * then removeView reports onDismissed and detaches the view.
 */
package com.pelnora.selfcare.controls.topsnackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.pelnora.selfcare.R;

public final class TopSnackbar {
    private final ViewGroup container;
    private final Context context;
    private final SnackbarLayout view;

    private int duration;

    /**
     * This callback is the only handle to this snackbar that the manager gets. Both methods post
     * messages instead of acting directly, so showView and dismissView always run on the main
     * thread, whatever thread calls in.
     */
    private final SnackbarManager.Callback callback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            handler.sendMessage(handler.obtainMessage(MSG_SHOW, TopSnackbar.this));
        }

        @Override
        public void dismiss(final int event) {
            handler.sendMessage(handler.obtainMessage(MSG_DISMISS, event, 0, TopSnackbar.this));
        }
    };

    private final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * One static handler serves every instance: message.obj carries the target snackbar and arg1
     * carries the dismiss event. Unknown message codes return false.
     */
    static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW:
                    ((TopSnackbar) message.obj).showView();
                    return true;
                case MSG_DISMISS:
                    ((TopSnackbar) message.obj).dismissView(message.arg1);
                    return true;
            }
            return false;
        }
    });

    private TopSnackbar(ViewGroup container) {
        this.container = container;
        this.context = container.getContext();
        // Inflating with the container as root but without attaching gives the view layout params
        // of the container's type. showView checks that type to tell whether the view sits in a
        // CoordinatorLayout.
        this.view = (SnackbarLayout) LayoutInflater.from(context).inflate(R.layout.mt_layout_snackbar, container, false);
    }

    /**
     * Switches to the action layout. A tap runs the caller's action first and then, if
     * dismissOnTap is true, asks the manager to dismiss with DISMISS_EVENT_ACTION.
     */
    private TopSnackbar showAction(CharSequence title, CharSequence message,
                                   final boolean dismissOnTap, final View.OnClickListener action) {
        view.getLayoutNormal().setVisibility(View.GONE);
        view.getLayoutAction().setVisibility(View.VISIBLE);
        final TextView titleView = view.getActionTitle();
        final TextView actionView = view.getAction();
        actionView.setOnClickListener(action);
        titleView.setText(title);
        actionView.setText(message);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.onClick(v);
                if (dismissOnTap) dismissWith(DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    /**
     * The action button always dismisses the snackbar after running the action.
     */
    private TopSnackbar setAction(CharSequence title, CharSequence message, View.OnClickListener action) {
        return showAction(title, message, true, action);
    }

    /**
     * Both ids are string resources, resolved through the container's context.
     */
    public TopSnackbar setActionWithRes(int titleRes, int btnTextRes, View.OnClickListener action) {
        return setAction(context.getText(titleRes), context.getText(btnTextRes), action);
    }

    public TopSnackbar setActionTextColor(int color) {
        view.getAction().setTextColor(color);
        return this;
    }

    /**
     * Switches to the normal layout. An empty title or message hides that text view with GONE.
     */
    public TopSnackbar setText(String title, String message) {
        view.getLayoutAction().setVisibility(View.GONE);
        view.getLayoutNormal().setVisibility(View.VISIBLE);
        final TextView titleView = view.getTitle();
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }
        titleView.setText(title);

        final TextView messageView = view.getMessage();
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }else{
            messageView.setVisibility(View.GONE);
        }

        return this;
    }

    public TopSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Leaves the view alone; it appears only after callback.show is invoked and posts MSG_SHOW.
     */
    public void show() {
        SnackbarManager.getInstance().show(duration, callback);
    }

    /**
     * Goes through the manager like every other dismissal, so the view is removed only once
     * MSG_DISMISS is handled.
     */
    public void dismiss() {
        dismissWith(DISMISS_EVENT_MANUAL);
    }

    /**
     * The view is added only when it has no parent, so a repeated MSG_SHOW does not add it twice.
     * Swipe-to-dismiss is set up only when the params are CoordinatorLayout ones, that is, when
     * make found a CoordinatorLayout.
     */
    private void showView() {
        if (view.getParent() == null) {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();

            if (lp instanceof CoordinatorLayout.LayoutParams) {
                final SwipeDismissBehavior<SnackbarLayout> behavior = new SnackbarSwipeBehavior();
                // The view starts fading after 10% of the swipe distance and is fully faded at
                // 60%. A completed swipe dismisses with DISMISS_EVENT_SWIPE.
                behavior.setStartAlphaSwipeDistance(0.1f);
                behavior.setEndAlphaSwipeDistance(0.6f);
                behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
                behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
                    @Override
                    public void onDismiss(View view) {
                        dismissWith(DISMISS_EVENT_SWIPE);
                    }

                    @Override
                    public void onDragStateChanged(int state) {
                        switch (state) {
                            case SwipeDismissBehavior.STATE_DRAGGING:
                            case SwipeDismissBehavior.STATE_SETTLING:
                                // If the view is being dragged or settling, pause the timeout
                                SnackbarManager.getInstance().pauseTimeout(callback);
                                break;
                            case SwipeDismissBehavior.STATE_IDLE:
                                // If the view has been released and is idle, restore the timeout
                                SnackbarManager.getInstance().restoreTimeout(callback);
                                break;
                        }
                    }
                });
                ((CoordinatorLayout.LayoutParams) lp).setBehavior(behavior);
            }

            container.addView(view);
        }

        // If the view is detached from its window while still current, SnackbarAttachListener
        // posts removeView so the manager is still told.
        view.setOnAttachStateChangeListener(new SnackbarAttachListener(this));
        // animateIn needs the view's height. If no layout has happened yet, the animation waits
        // for the first onLayout, and the listener is then cleared so later layouts do not replay
        // it.
        if (ViewCompat.isLaidOut(view)) {
            animateIn();
        } else {
            view.setOnLayoutChangeListener(new SnackbarLayout.LayoutChangeListener() {
                @Override
                public void onLayoutChanged(View view, int left, int top, int right, int bottom) {
                    animateIn();
                    TopSnackbar.this.view.setOnLayoutChangeListener(null);
                }
            });
        }
    }

    /**
     * The view starts one full height above its place and slides to 0 over 250 ms; for a 100 px
     * view, translation goes from -100 to 0. The content fades in over 180 ms, starting 70 ms into
     * the slide. The manager hears onShown only when the slide ends.
     */
    private void animateIn() {
        view.setTranslationY(-view.getHeight());
        ViewCompat.animate(view).translationY(0.0F).setInterpolator(interpolator).setDuration(SLIDE_DOWN_DURATION).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                TopSnackbar.this.view.fadeIn(70, FADE_DURATION);
            }

            @Override
            public void onAnimationEnd(View view) {
                SnackbarManager.getInstance().onShown(TopSnackbar.this.callback);
            }
        }).start();
    }

    /**
     * Slides the view up by its height over 250 ms while the content fades out at once over 180
     * ms. removeView runs only when the slide finishes.
     */
    private void animateOut(final int event) {
        ViewCompat.animate(view).translationY(-view.getHeight()).setInterpolator(interpolator).setDuration(SLIDE_UP_DURATION).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                TopSnackbar.this.view.fadeOut(0, FADE_DURATION);
            }

            @Override
            public void onAnimationEnd(View view) {
                removeView(event);
            }
        }).start();
    }

    /**
     * An invisible view, or one being dragged or settling, is removed without the slide-out,
     * because the swipe is already moving it.
     */
    private void dismissView(int event) {
        if (view.getVisibility() == View.VISIBLE && !isBeingSwiped()) {
            animateOut(event);
        } else {
            removeView(event);
        }
    }

    /**
     * A drag state that is not idle (dragging or settling) counts as swiping. Outside a
     * CoordinatorLayout there is no behavior, so the result is false.
     */
    private boolean isBeingSwiped() {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            if (behavior instanceof SwipeDismissBehavior) {
                return ((SwipeDismissBehavior) behavior).getDragState()
                        != SwipeDismissBehavior.STATE_IDLE;
            }
        }
        return false;
    }

    public View getView() {
        return view;
    }

    public boolean isShownOrQueued() {
        return SnackbarManager.getInstance().isCurrentOrNext(callback);
    }

    private void dismissWith(int event) {
        SnackbarManager.getInstance().dismiss(callback, event);
    }

    /**
     * view must be, or sit under, a CoordinatorLayout, FrameLayout or Toolbar. Otherwise
     * findParent returns null and the constructor fails when it reads the container's context.
     */
    public static TopSnackbar make(View view, int duration) {
        ViewGroup parent = findParent(view);
        TopSnackbar snackbar = new TopSnackbar(parent);
        snackbar.setDuration(duration);
        return snackbar;
    }

    /**
     * Durations in milliseconds for the slide and for the content fade.
     */
    private static final int SLIDE_UP_DURATION = 250;
    private static final int SLIDE_DOWN_DURATION = 250;

    private static final int FADE_DURATION = 180;

    /**
     * Dismiss events travel as arg1 of MSG_DISMISS and end up in removeView.
     */
    static final int DISMISS_EVENT_MANUAL = 3;
    public static final int DISMISS_EVENT_ACTION = 1;
    public static final int DISMISS_EVENT_SWIPE = 0;
    private static final int MSG_SHOW = 0;
    private static final int MSG_DISMISS = 1;

    static abstract class SnackbarInfo {
    }

    /**
     * Tells the manager onDismissed before removing the view, so the manager is told even when the
     * view has no parent. SnackbarAttachListener also reaches this method after a window detach.
     */
    final void removeView(int event) {
        SnackbarManager.getInstance().onDismissed(callback);
        final ViewParent vp = view.getParent();
        if (vp instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
    }

    public boolean isShown() {
        return SnackbarManager.getInstance().isCurrent(callback);
    }

    /**
     * Only SnackbarLayout children can be swipe-dismissed.
     */
    final class SnackbarSwipeBehavior extends SwipeDismissBehavior {
        @Override
        public boolean canSwipeDismissView(View child) {
            return child instanceof SnackbarLayout;
        }
    }

    /**
     * Root view of mt_layout_snackbar. It inflates the shared content layout into itself and gives
     * TopSnackbar access to its parts. The polite live region lets accessibility services announce
     * the text without interrupting.
     */
    public static class SnackbarLayout extends LinearLayout {
        private AttachStateListener attachListener;

        private int maxWidth;

        private ViewGroup contentView;
        private TextView messageView;
        private TextView actionView;
        private TextView titleView;
        private TextView actionTitleView;
        private ViewGroup normalLayout;
        private LayoutChangeListener layoutListener;

        private ViewGroup actionLayout;

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setClickable(true); //这一句是为了防止点击穿透
            LayoutInflater.from(context).inflate(R.layout.mt_layout_include_snackbar_content, this);
            ViewCompat.setAccessibilityLiveRegion(this, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
        }

        /**
         * A positive maxWidth caps the width: if the first pass measures wider, the view is
         * measured again with exactly maxWidth. For example, maxWidth 600 and a 720-wide result
         * give 600. A maxWidth of 0 means no cap.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (maxWidth > 0 && getMeasuredWidth() > maxWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        /**
         * Children are looked up here, after inflation has finished; until this runs, the getters
         * return null.
         */
        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            contentView = (ViewGroup) findViewById(R.id.snackbarContentLayout);
            titleView = (TextView) findViewById(R.id.snackbarTitle);
            actionTitleView = (TextView) findViewById(R.id.snackbarActionTitle);
            messageView = (TextView) findViewById(R.id.snackbarMessage);
            actionView = (TextView) findViewById(R.id.snackbarAction);
            normalLayout = (ViewGroup) findViewById(R.id.snackbarNormalLayout);
            actionLayout = (ViewGroup) findViewById(R.id.snackbarActionLayout);
        }

        void setOnLayoutChangeListener(LayoutChangeListener listener) {
            this.layoutListener = listener;
        }

        /**
         * Each layout pass is forwarded to the listener after the children are placed; showView
         * uses this to start the first slide-in.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (layoutListener != null) {
                layoutListener.onLayoutChanged(this, l, t, r, b);
            }
        }
        /* package */ interface LayoutChangeListener {
            void onLayoutChanged(View view, int l, int t, int r, int b);
        }

        public ViewGroup getLayoutNormal() {
            return normalLayout;
        }

        public ViewGroup getLayoutAction() {
            return actionLayout;
        }

        public TextView getAction() {
            return actionView;
        }
        public TextView getMessage() {
            return messageView;
        }

        public TextView getTitle() {
            return titleView;
        }

        public TextView getActionTitle() {
            return actionTitleView;
        }
        /* package */ void setOnAttachStateChangeListener(AttachStateListener listener) {
            this.attachListener = listener;
        }
        /* package */ void fadeIn(int delay, int duration) {
            // fadeIn and fadeOut set the starting alpha explicitly, so each fade begins from fully
            // transparent or fully opaque even if an earlier fade was cut short.
            contentView.setAlpha(0.0F);
            ViewCompat.animate(contentView).alpha(1.0F).setDuration(duration).setStartDelay(delay)
                    .start();
        }

        /* package */ void fadeOut(int delay, int duration) {
            contentView.setAlpha(1.0F);
            ViewCompat.animate(contentView).alpha(0.0F).setDuration(duration).setStartDelay(delay)
                    .start();
        }

        /**
         * Passing the detach on to attachListener lets TopSnackbar end its dismissal when the
         * window goes away.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (attachListener != null) {
                attachListener.onViewDetachedFromWindow(this);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (attachListener != null) {
                attachListener.onViewAttachedToWindow(this);
            }
        }
        /* package */ interface AttachStateListener {
            public void onViewAttachedToWindow(View v);

            public void onViewDetachedFromWindow(View v);
        }

    }

    /**
     * Climbs from the view toward the root. The first CoordinatorLayout wins, the content frame
     * android.R.id.content ends the search, and a Toolbar hands off to findToolbarParent. Other
     * FrameLayouts are remembered, each higher one replacing the last. The last one is returned
     * only if the walk reaches the top without a match, and with none at all the result is null.
     */
    private static ViewGroup findParent(View view) {
        final int androidContent = android.R.id.content;
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == androidContent) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            } else if (view instanceof Toolbar) {
                return findToolbarParent(view);
            }
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        return fallback;
    }

    /**
     * If the Toolbar shares its parent with other children, the first ViewGroup after it becomes
     * the container; for example, children [Toolbar, TextView, FrameLayout] give the FrameLayout.
     * Otherwise the Toolbar itself, which is a ViewGroup, is used.
     */
    private static ViewGroup findToolbarParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            if (parent.getChildCount() > 1) {
                final int index = parent.getChildCount();
                final ViewGroup siblingGroup = findSiblingViewGroup(view, parent, index);
                if (siblingGroup != null) {
                    return siblingGroup;
                }
            }
        }

        return (ViewGroup) view;
    }

    /**
     * viewIndex is the parent's child count, so the outer loop covers every child. It finds view
     * and then scans only the siblings after it. The result is null when view is last or none of
     * those siblings is a ViewGroup.
     */
    private static ViewGroup findSiblingViewGroup(View view, ViewGroup parent, int viewIndex) {
        for (int i = 0; i < viewIndex; i++) {
            final View sibling = parent.getChildAt(i);
            if (sibling == view) {
                if (i < viewIndex - 1) {
                    for (int j = i + 1; j < viewIndex; j++) {
                        final View siblingView = parent.getChildAt(j);
                        if (siblingView instanceof ViewGroup) {
                            return (ViewGroup) siblingView;
                        }
                    }
                }
                break;
            }
        }
        return null;
    }
}
