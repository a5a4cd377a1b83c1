package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list of sections, each a header over its content; the pack listings implement its
 * listener.
 */
public class AccordionView extends LinearLayout {

    /** A section closed: its index, header and content. */
    public interface AccordionListener {
        void onViewCollapsed(int position, View header, View content);
    }

    /** A section opened: its index, header and content. */
    public interface OnAccordionExpandListener {
        void onViewExpanded(int position, View header, View content);
    }

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
