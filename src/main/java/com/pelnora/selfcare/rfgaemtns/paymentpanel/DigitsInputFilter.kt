/*
 * An input filter that rejects any inserted text containing a character other than 0 to 9.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import android.text.InputFilter
import android.text.Spanned

class DigitsInputFilter : InputFilter {
    override fun filter(
        charSequence: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (charSequence != null) {
            // The whole source is tested, so empty text such as a deletion passes; returning an
            // empty string drops the insertion, while null keeps it as typed.
            if (!charSequence.matches(Regex("[0-9]*"))) {
                return ""
            }
        }
        return null
    }
}
