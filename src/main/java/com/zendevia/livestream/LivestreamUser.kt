/*
 * Pairs a participant's numeric uid with the view that renders their stream.
 */
package com.zendevia.livestream

import android.view.View

data class LivestreamUser(val uid: Int, val livestreamView: View)
