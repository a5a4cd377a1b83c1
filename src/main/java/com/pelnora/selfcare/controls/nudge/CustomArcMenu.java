/*
 * Shows an arc menu of up to five sub-buttons around mainIcon, all reached through binding, so
 * binding must be set before any menu method runs. menuType selects which of layoutOne to
 * layoutFour and layoutTop take part. Opening and closing run as a chain of view animations:
 * startAnimation registers this view as the listener, and onAnimationEnd uses nextState to choose
 * the next animation, until state -2 clears busy and re-enables mainIcon. Clicks on menu icons
 * toggle their sub layouts, while sub-button clicks and ivClose lead to closeMenu. openedLayouts
 * is worked off from its end by delayed main-thread posts.
 */
package com.pelnora.selfcare.controls.nudge;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.ImageLoader2;

import java.util.ArrayList;

import ti.MenuBinding;

public class CustomArcMenu extends FrameLayout implements Animation.AnimationListener, View.OnClickListener {

    /**
     * Per hideAllButtons: 1 uses only the top button, 2 uses one and four, 3 uses one, four and
     * top, and any other value uses one through four.
     */
    public int menuType = 4;
    Context context;
    // state handled when the running animation ends
    int nextState;
    /**
     * Used as a stack: showLastLayout shows the last entry, and removeLastLayout hides and removes
     * it.
     */
    ArrayList openedLayouts = new ArrayList<>();
    /**
     * When closing is true, startAnimation makes the animated view visible and onAnimationEnd
     * leaves it shown; when false, each finished view is set invisible. closeIfOpen and hideMenu
     * act on closingFlag only while it is set.
     */
    boolean closing, closingFlag = false, busy = false;
    public boolean hideRequested;

    // not using currently for this case
    ArrayList levelOneItems = new ArrayList<>();
    ArrayList levelTwoItems = new ArrayList<>();
    ArrayList levelThreeItems = new ArrayList<>();
    ArrayList levelFourItems = new ArrayList<>();
    ArrayList levelFiveItems = new ArrayList<>();
    ArrayList levelSixItems = new ArrayList<>();

    /**
     * Empty or null means applyMenuIcon loads nothing.
     */
    private String menuIconName = "";
    MenuBinding binding;
    private Pelnora activity;
    private final ArrayList menuData = new ArrayList<>();
    private boolean reopenAfterClose = false;
    private int mode;

    // if close pressed before reach to closing state 0
    private boolean closePending;
    /**
     * The view passed to the latest startAnimation; onAnimationEnd hides this view, not
     * necessarily the one whose animation ended.
     */
    private View animatingView;
    public interface ArcMenuListener {}

    public CustomArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The context must be an Pelnora activity, otherwise this cast throws while the view is
        // inflated.
        this.activity = (Pelnora)context;
        // The cast and getDeviceMode run during inflation, before any attribute is read.
        this.mode = activity.getDeviceMode();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customArcMenu);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = typedArray.getIndex(i);
            // The menu type is kept; the drawable is read but not kept.
            if (attr == R.styleable.customArcMenu_menuType) {
                // Falls back to 4 when the attribute is present but holds no integer.
                menuType = typedArray.getInteger(attr, 4);
            } else if (attr == R.styleable.customArcMenu_menuIcon) {
                typedArray.getDrawable(attr);
            }
        }
        // The TypedArray must be recycled once read; no attribute can be read after this point.
        typedArray.recycle();

    }

    /**
     * The tag is ignored; a sub-button click closes the menu only while closingFlag is set.
     */
    private void onSubButtonClick(String tag) {
        closeIfOpen();
    }

    /**
     * Hides only the sub layouts that the current menuType uses.
     */
    private void hideAllButtons() {
        switch (menuType) {
            case 1:
                binding.layoutTop.subParent.setVisibility(GONE);
                break;
            case 2:
                binding.layoutOne.subParent.setVisibility(GONE);
                binding.layoutFour.subParent.setVisibility(GONE);
                break;
            case 3:
                binding.layoutOne.subParent.setVisibility(GONE);
                binding.layoutFour.subParent.setVisibility(GONE);
                binding.layoutTop.subParent.setVisibility(GONE);
                break;
            default:
                binding.layoutOne.subParent.setVisibility(GONE);
                binding.layoutTwo.subParent.setVisibility(GONE);
                binding.layoutThree.subParent.setVisibility(GONE);
                binding.layoutFour.subParent.setVisibility(GONE);
        }
    }

    /**
     * A visible layout is hidden; otherwise this type's other layouts are hidden first, then this
     * one is shown.
     */
    public void toggleLayout(ConstraintLayout layoutParent) {
        if (layoutParent.getVisibility() == View.VISIBLE) {
            layoutParent.setVisibility(View.GONE);
        } else {
            hideAllButtons();
            setView(layoutParent);
        }
    }

    /**
     * Example for menuType 4: layoutOne runs animation 18 with nextState 2; then layoutTwo runs
     * 19, layoutThree runs 20, layoutFour runs 21, and the chain ends at state -2. Because closing
     * is false, each finished icon is set invisible.
     */
    public void closeMenu() {
        hideAllButtons();
        this.closePending = true;
        closing = false;
        if (menuType == 1) {
            nextState = -2;
            startAnimation(binding.layoutTop.menuIcon, 25);
        } else {
            if(menuType==2) nextState = 4;
            else if(menuType==3) nextState = 23;
            else nextState = 2;
            startAnimation(binding.layoutOne.menuIcon, 18);
        }
    }

    /**
     * Clears both flags before closing, so a repeated call does nothing until closingFlag is set
     * again.
     */
    public void closeIfOpen() {
        if (closingFlag) {
            closingFlag = false;
            closing = false;
            closeMenu();
        }
    }

    /**
     * While closingFlag is set, the menu closes first and reopenAfterClose makes state -2 call
     * hideMenu again. On that call closingFlag is false, so mainIcon slides down by its height
     * plus 20 px over 400 ms.
     */
    public void hideMenu() {
        this.hideRequested = true;
        if (closingFlag) {
            reopenAfterClose = true;
            closingFlag = false;
            closeMenu(); // hides again once the close animation ends
            return;
        }
        binding.mainIcon.animate()
                .translationY(binding.mainIcon.getHeight() + 20f)
                .setDuration(400)
                .start();
    }

    public void setMenuIcon(String menuIconUrl) {
        this.menuIconName = menuIconUrl;
        applyMenuIcon();
    }

    /**
     * Affects only later hides and animations; layouts already visible are not changed.
     */
    public void setChildCount(int count) {
        this.menuType = count;
    }

    public void setClickListener(ArcMenuListener item) {
    }

    public Animation startAnimation(View v, int id) {
        animatingView = v;
        if (closing) v.setVisibility(View.VISIBLE);
        Animation animation = NudgeAnimations.create(id);
        v.startAnimation(animation);
        animation.setAnimationListener(this);
        return animation;
    }

    public void setView(ConstraintLayout lay) {
        lay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Dispatches on nextState, which each step sets before starting its animation, so the next end
     * event continues the chain.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (!closing) animatingView.setVisibility(View.INVISIBLE);
        switch (nextState) {
            // With no pending close, this goes to state 1 and runs animateOpen. With a close
            // pending, the flag is cleared, mainIcon runs animation 22, and the chain ends at -2.
            case 0:
                if (!closePending) {
                    nextState = 1;
                    animateRoot(false);
                } else { // close pressed before reach state 0
                    closePending = false;
                    animateRoot(true);
                    nextState = -2;
                }
                break;
            case 1:
                animateFirstLevel();
                break;
            // States 2 and 3 walk layoutTwo and then layoutThree, choosing animations 14 and 15
            // while closing, or 19 and 20 otherwise.
            case 2:
                nextState = 3;
                if(closing) startAnimation(binding.layoutTwo.menuIcon, 14);
                else startAnimation(binding.layoutTwo.menuIcon, 19);
                break;
            case 3:
                nextState = 4;
                if(closing) startAnimation(binding.layoutThree.menuIcon, 15);
                else startAnimation(binding.layoutThree.menuIcon, 20);
                 break;
            case 4:
                animateFourthButton();
                break;
            case 23:
                animateTopButton();
                break;
            // State -1 ends the chain through scheduleNextLayout, which shows the last opened
            // layout 500 ms later.
            case -1:
                nextState = -2;
                scheduleNextLayout();
                break;
            // Final state: busy is cleared and mainIcon accepts clicks again, then any hide
            // deferred by hideMenu runs.
            case -2:
                busy = false;
                binding.mainIcon.setClickable(true);
                if (reopenAfterClose) {
                    reopenAfterClose = false;
                    hideMenu();
                }
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    /**
     * For menuType 2 the chain moves to layoutFour (state 4), for 3 to the top button (state 23),
     * and for 4 to layoutTwo (state 2).
     */
    private void animateFirstLevel(){
        if(menuType==4) nextState = 2;
        else if(menuType==2) nextState = 4;
        else if(menuType==3) nextState = 23;
        if(closing) startAnimation(binding.layoutOne.menuIcon, 11);
        else startAnimation(binding.layoutOne.menuIcon, 18);
    }

    private void setEachButtonData(final int position) {
        // always fails: per-button data is never bound
        android.support.v4.media.a_2.a(menuData.get(position));
        throw null;
    }

    /**
     * While closing, the chain ends at -1 when closingFlag is unset, which also schedules the
     * layout stack, or at -2 otherwise. When not closing, it ends at -2 and clears closePending.
     */
    private void animateFourthButton(){
        if(closing) {
            if (!closingFlag) nextState = -1; else nextState = -2;
            startAnimation(binding.layoutFour.menuIcon, 13);
        } else {
            nextState = -2;
            closePending = false;
            startAnimation(binding.layoutFour.menuIcon, 21);
        }
    }

    /**
     * For menuType 3 the next step is layoutFour; for menuType 1 the chain ends here, with the
     * same -1 or -2 choice as animateFourthButton.
     */
    private void animateTopButton(){
        if(menuType==3)nextState = 4;
        if(closing){
            if(menuType==1)
                if (!closingFlag) nextState = -1; else nextState = -2;
            startAnimation(binding.layoutTop.menuIcon, 24);
        } else {
            if(menuType==1){ nextState = -2; closePending = false; }
            startAnimation(binding.layoutTop.menuIcon, 25);
        }
    }


    /**
     * Example with two opened layouts: the last is hidden and removed; 500 ms later the remaining
     * one is shown; 800 ms after that it is removed; the stack is then empty, so closeMenu runs
     * 400 ms later.
     */
    private void removeLastLayout() {
        if (openedLayouts.size() - 1 != -1) {
            ((ConstraintLayout) openedLayouts.get(openedLayouts.size() - 1)).setVisibility(View.GONE);
            openedLayouts.remove(openedLayouts.size() - 1);

            if (!openedLayouts.isEmpty()) {
                scheduleNextLayout();
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(this::closeMenu, 400);
            }
        }
    }

    /**
     * An empty stack stops the cycle, because no removal is posted.
     */
    private void showLastLayout() {
        if (!openedLayouts.isEmpty()) {
            ((ConstraintLayout) openedLayouts.get(openedLayouts.size() - 1)).setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(this::removeLastLayout, 800);
        }
    }


    private void animateRoot(boolean open){
        if(open) startAnimation(binding.mainIcon,22);
        else animateOpen();
    }
    /**
     * Hands the stored URL, mainIcon and a drawable resource to ImageLoader2; nothing happens
     * until a non-empty name is set.
     */
    private void applyMenuIcon() {
        if (menuIconName != null && !menuIconName.isEmpty()) {
            ImageLoader2.load(
                    context,
                    menuIconName,
                    binding.mainIcon,
                    R.drawable.nini
            );
        }
    }

    /**
     * Follows the same paths as closeMenu but starts layoutOne with animation 11. For menuType 1
     * it runs only the top button's animation 24, then ends at -1 or -2 depending on closingFlag.
     */
    public void animateOpen(){
        switch (menuType) {
            case 1:
                if(!closingFlag) nextState = -1; else nextState = -2;
                startAnimation(binding.layoutTop.menuIcon, 24);
                break;
            case 2:
                nextState = 4;
                startAnimation(binding.layoutOne.menuIcon, 11);
                break;
            case 3:
                nextState = 23;
                startAnimation(binding.layoutOne.menuIcon, 11);
                break;
            default:
                nextState = 2;
                startAnimation(binding.layoutOne.menuIcon, 11);
        }
    }

    /**
     * Posted on the main looper, so the layout change runs on the UI thread after 500 ms.
     */
    private void scheduleNextLayout() {
        new Handler(Looper.getMainLooper()).postDelayed(this::showLastLayout, 500);
    }


    /**
     * Menu icon ids toggle their sub layouts, sub-parent ids pass a position tag to
     * onSubButtonClick, and ivClose closes the menu; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menu_icon_one:toggleLayout(binding.layoutOne.subParent);
                 break;
            case R.id.menu_icon_two:toggleLayout(binding.layoutTwo.subParent);
                break;
            case R.id.menu_icon_three:toggleLayout(binding.layoutThree.subParent);
                break;
            case R.id.menu_icon_top:toggleLayout(binding.layoutTop.subParent);
                break;
            case R.id.menu_icon_four:toggleLayout(binding.layoutFour.subParent);
                break;
            case R.id.layout_one_sub_parent:onSubButtonClick("BUTTON_LEFT");
                 break;
            case R.id.layout_two_sub_parent:onSubButtonClick("BUTTON_TOP_LEFT");
                 break;
            case R.id.layout_three_sub_parent:onSubButtonClick("BUTTON_TOP_RIGHT");
                 break;
            case R.id.layout_four_sub_parent:onSubButtonClick("BUTTON_RIGHT");
                 break;
            case R.id.layout_top_sub_parent:onSubButtonClick("BUTTON_TOP");
                 break;
            case R.id.ivClose: closeMenu();
                break;
        }
    }


}
