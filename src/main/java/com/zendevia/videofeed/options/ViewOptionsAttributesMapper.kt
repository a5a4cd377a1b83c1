package com.zendevia.videofeed.options

import android.content.Context
import android.util.AttributeSet
import com.zendevia.viewoptions.ViewOptions

/**
 * The view options a feed view declared in XML starts with. The SDK declares no XML attributes for
 * its views, so these are the default options; init(options) sets the real ones.
 */
internal object ViewOptionsAttributesMapper {
    fun from(context: Context, attributeSet: AttributeSet?): ViewOptions = ViewOptions.Builder().build()
}
