/*
 * Cycles an array of strings through a TextSwitcher every 4 seconds on a main-thread Handler,
 * drawing the first string with a left icon and the others without. flashRunnable advances the
 * index, rebuilds the children with the matching factory and reposts itself. The attach and detach
 * callbacks stop the posts while the view is off screen. They resume them only once a run has set
 * flashStarted.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.pelnora.selfcare.R;

import androidx.core.content.ContextCompat;
public class CustomFlashTextSwitcherView extends TextSwitcher {

    private int status = -1;
    // Flash
    private final Handler handler = new Handler(Looper.getMainLooper());
    // true once the rotation has been started
    private boolean flashStarted = false;
    // position of the text currently shown
    private int index = 0;
    // Main context
    private Context context;
    private String[] texts;
    int textColorRes;
    int iconRes;

    public CustomFlashTextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;

    }

    /**
     * texts must be non-null and non-empty before this runs, since neither case is caught. An
     * empty array makes the modulo divide by zero.
     */
    Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            System.gc();


            // Wraps after the last text: with 3 texts the index runs 1, 2, 0, so the icon comes
            // back on every third tick.
            index++;
            if (index == texts.length) {
                index = 0;
            }

            // only the first text shows the icon
            if (index != 0) {
                removeAllViewsInLayout();
                applyFactory(textColorRes, -1);
            } else {
                removeAllViewsInLayout();
                applyFactory(textColorRes, iconRes);
            }


            setText(texts[index % texts.length]);


            flashStarted = true;
            handler.postDelayed(this, 4 * 1000);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts with a full 4-second wait, and removing first avoids a second queued copy.
        if (flashStarted) {
            handler.removeCallbacks(flashRunnable);
            handler.postDelayed(flashRunnable, 4 * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posts so the runnable does not keep swapping text while the view is detached.
        handler.removeCallbacks(flashRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * An iconRes of -1 clears the compound drawables, and any other value must be a drawable
     * resource. textColorRes must be a colour resource. Both are read each time the factory
     * inflates a view.
     */
    void applyFactory(int textColorRes, int iconRes) {
        setFactory(() -> {
            TextView tv = (TextView) View.inflate(context, R.layout.layout_text_textswitcher, null);
            tv.setTextColor(ContextCompat.getColor(context, textColorRes));
            if (iconRes == -1) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, iconRes), null, null, null);
            }
            return tv;
        });
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }
}
