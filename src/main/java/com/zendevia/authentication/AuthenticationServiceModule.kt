/*
 * Binds Authenticator to DefaultAuthenticator, whose config provider and HTTP client come from the
 * container.
 */
package com.zendevia.authentication

import com.zendevia.authentication.internal.DefaultAuthenticator
import com.zendevia.di.functions.module

val authenticationServiceModule = module {
    singleProvide<Authenticator> { DefaultAuthenticator(provide(), provide()) }
}
