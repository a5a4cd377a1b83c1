package com.pelnora.selfcare.controls;

import androidx.recyclerview.widget.RecyclerView;

/** The direction a {@link DiscreteScrollView} pages in. */
public enum ScrollOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL);

    final int value;

    ScrollOrientation(int value) {
        this.value = value;
    }
}
