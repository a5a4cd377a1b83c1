package com.zendevia.shopping

/**
 * Visibility defaults to true, so an instance built without arguments shows the link button.
 */
data class LinkButtonOptions(
    /**
     * Whether the link button should be visible by default.
     * @param isVisible whether the button is visible or not
     */
    val isVisible: Boolean = true
)
