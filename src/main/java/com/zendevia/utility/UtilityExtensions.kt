/*
 * Wraps a click lambda in a SingleClickListener, so the lambda runs only from that listener's
 * onSingleClick.
 */
package com.zendevia.utility

import android.view.View

import com.zendevia.utility.internal.SingleClickListener

fun View.setOnSingleClick(doClick: (v: View) -> Unit) {
    setOnClickListener(object : SingleClickListener() {

        override fun onSingleClick(view: View) {
            doClick(view)
        }
    })
}
