package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list of sections, each a header (child 2i) over its content (child 2i+1); the pack
 * listings implement its listener.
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

    private OnAccordionExpandListener expandListener;

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewExpand(OnAccordionExpandListener listener) {
        expandListener = listener;
    }

    /** A tap on section i's header (child 2i) opens its content (child 2i+1). */
    public void setHeaderAction(int section) {
        getChildAt(2 * section).setOnClickListener(v -> expandSection(section));
    }

    /** Shows section i's content and tells the expand listener. */
    public void expandSection(int section) {
        View content = getChildAt(2 * section + 1);
        content.setVisibility(VISIBLE);
        if (expandListener != null) expandListener.onViewExpanded(section, getChildAt(2 * section), content);
    }
}
