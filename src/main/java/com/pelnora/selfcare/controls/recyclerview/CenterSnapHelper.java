package com.pelnora.selfcare.controls.recyclerview;

import androidx.recyclerview.widget.LinearSnapHelper;

/** Snaps the carousel so the item nearest the middle settles in the middle; release detaches it. */
public class CenterSnapHelper extends LinearSnapHelper {

    public void release() {
        attachToRecyclerView(null);
    }
}
