/*
 * Builder-style helpers that create a FwVideoFeedView from a context, fragment or activity and run
 * a configuration lambda on it, plus viewOptions, which fills a ViewOptions builder and passes the
 * built result to init.
 */
package com.zendevia.videofeed

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.zendevia.viewoptions.ViewOptions

inline fun fwVideoFeedView(context: Context, creationLambda: FwVideoFeedView.() -> Unit): FwVideoFeedView {
    return FwVideoFeedView(context).apply(creationLambda)
}

/**
 * requireContext throws if the fragment is not attached.
 */
inline fun Fragment.fwVideoFeedView(creationLambda: FwVideoFeedView.() -> Unit): FwVideoFeedView {
    return FwVideoFeedView(requireContext()).apply(creationLambda)
}

inline fun Activity.fwVideoFeedView(creationLambda: FwVideoFeedView.() -> Unit): FwVideoFeedView {
    return FwVideoFeedView(this).apply(creationLambda)
}

inline fun FwVideoFeedView.viewOptions(lambda: ViewOptions.Builder.() -> Unit) {
    val builder = ViewOptions.Builder()
    lambda(builder)
    init(builder.build())
}
