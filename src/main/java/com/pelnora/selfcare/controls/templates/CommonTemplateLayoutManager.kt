/*
 * Linear layout manager built without a context; horizontal scrolling is allowed only while
 * CardHelper.check(null) returns false.
 */
package com.pelnora.selfcare.controls.templates

import androidx.recyclerview.widget.LinearLayoutManager
import cards.CardHelper

class CommonTemplateLayoutManager protected constructor() :
    LinearLayoutManager(null) {
    override fun canScrollHorizontally(): Boolean {
        return !CardHelper.check(null)
    }
}
