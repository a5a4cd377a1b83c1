/*
 * Rotates a JSON array of message entries through a TextSwitcher on a main-thread Handler, showing
 * one every 4 seconds. startFlashing shows entry 0 and posts flashRunnable. Each run advances the
 * shared index, rebuilds the two child views, formats the next entry through an HTML string
 * resource and reposts itself. stopFlashing removes the pending post. Entries come from
 * setTextsAndAction, and while none are set no text is shown.
 */
package com.pelnora.selfcare.controls;

import androidx.core.text.HtmlCompat;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFlashTextSwitcherActions extends TextSwitcher {

    // Flash
    private final Handler handler = new Handler(Looper.getMainLooper());
    // position of the text currently shown
    private int index = 0;
    // Main context
    private Context context;
    /**
     * Each entry is an object read for the keys message and btntext. The array is read again on
     * every tick, so replacing it takes effect on the next one.
     */
    private JSONArray textsAndAction;

    public CustomFlashTextSwitcherActions(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;

    }

    Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            try {


                index++;
                // Wraps to 0 after the last entry: with 3 entries the index goes 1, 2, then 3
                // becomes 0. With a null array the bound is 0, which an incremented index never
                // equals.
                if (index == (textsAndAction == null ? 0 : textsAndAction.length())) {
                    index = 0;
                }


                // ViewSwitcher accepts at most two children, so the old ones are dropped before
                // applyFactory adds a fresh pair.
                removeAllViewsInLayout();
                applyFactory();

                if (textsAndAction != null && textsAndAction.length() > 0) {
                    // The modulo keeps the position in range if the array was swapped for a
                    // shorter one mid-rotation, since the equality wrap above then no longer
                    // fires.
                    JSONObject texts = textsAndAction.optJSONObject(index % textsAndAction.length());
                    if (texts != null) {

                        // A non-empty button text gets a trailing " >". An empty or missing
                        // btntext passes an empty string as the second format argument.
                        Spanned sp = HtmlCompat.fromHtml(getContext().getString(R.string.customflashtextswitcheractions_flashRunnable,
                                texts.optString("message"), TextUtils.isEmpty(texts.optString("btntext")) ? "" :
                                        texts.optString("btntext") + " >"), 0);
                        SpannableString ss = new SpannableString(sp);

                        setText(ss);


                        setTag(texts);
                    }
                }


                // The repost is inside the try, so an exception earlier in this run ends the
                // rotation once it is logged.
                handler.postDelayed(this, 4 * 1000);

            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    };

    void applyFactory() {
        setFactory(() ->
                (TextView) View.inflate(context, R.layout.layout_text_textswitcheractions, null)
        );
    }

    public void resetView() {
        try {
            removeAllViewsInLayout();
            applyFactory();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    //region region - public - functions
    public void startFlashing() {
        try {
            // Removing any pending post first keeps repeated calls from running two rotations at
            // once.
            stopFlashing();
            resetView();
            index = 0;

            if (textsAndAction != null) {
                // The first entry is shown at once, without waiting for the first 4 second delay;
                // the index field is reset to 0, so the next run moves on to the second entry.
                JSONObject texts = textsAndAction.optJSONObject(0);
                if (texts != null) {

                    Spanned sp = HtmlCompat.fromHtml(getContext().getString(R.string.customflashtextswitcheractions_flashRunnable,
                            texts.optString("message"), TextUtils.isEmpty(texts.optString("btntext")) ? "" :
                                    texts.optString("btntext") + " >"), 0);
                    SpannableString ss = new SpannableString(sp);

                    setText(ss);


                    setTag(texts);
                }
            }

            // A single entry stays shown with no rotation. A null or empty array still schedules
            // the runnable, which then keeps reposting without setting any text.
            if (textsAndAction != null && textsAndAction.length() == 1) {
                return;
            }

            handler.postDelayed(flashRunnable, 4 * 1000);

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public void stopFlashing() {
        try {
            handler.removeCallbacks(flashRunnable);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    //endregion

    public void setTextsAndAction(JSONArray textsAndAction) {
        this.textsAndAction = textsAndAction;
    }

}
