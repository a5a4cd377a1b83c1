package com.pelnora.selfcare.controls.recyclerview;

import androidx.recyclerview.widget.LinearSnapHelper;

/** Snaps the item nearest the centre of a carousel into the centre when scrolling stops. */
public class CenterSnapHelper extends LinearSnapHelper {

    public void release() {
        attachToRecyclerView(null);
    }
}
