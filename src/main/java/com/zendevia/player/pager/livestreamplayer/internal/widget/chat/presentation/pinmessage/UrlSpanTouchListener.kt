/*
 * Makes URL spans in a TextView respond to touch. A press highlights the link under the finger by
 * selecting its range in the spannable, and the release calls the span's onClick. Touches away
 * from a link clear the selection and are left to the view.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.annotation.SuppressLint
import android.text.Selection
import android.text.Spannable
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

internal class UrlSpanTouchListener(private val spannable: Spannable) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val action = event.action

        if (view !is TextView) return false

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Maps the touch point into layout coordinates by removing padding and adding scroll:
            // x 120 with left padding 20 and scrollX 0 gives 100.
            val x = (event.x.toInt() - view.totalPaddingLeft) + view.scrollX
            val y = (event.y.toInt() - view.totalPaddingTop) + view.scrollY

            val layout = view.layout
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())

            val spans = spannable.getSpans(offset, offset, URLSpan::class.java)

            if (spans.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(view)
                } else {
                    Selection.setSelection(
                        spannable,
                        spannable.getSpanStart(spans[0]),
                        spannable.getSpanEnd(spans[0])
                    )
                }
                // Consuming both press and release keeps the view from handling taps that landed
                // on a link.
                return true
            } else {
                Selection.removeSelection(spannable)
            }
        }
        return false
    }
}
