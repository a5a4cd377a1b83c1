package com.zendevia.shopping

import androidx.fragment.app.Fragment

/**
 * Gives the host app's cart screen, shown inside the shopping sheet when the cart behaviour is
 * [Shopping.CartBehaviour.Embedded].
 */
fun interface EmbeddedCartFactory {
    fun getInstance(): Fragment
}
