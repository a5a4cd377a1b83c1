/*
 * Value holder for the four identity strings the authenticator reads; equality compares all four.
 */
package com.zendevia.sdk.internal

import com.zendevia.authentication.AuthenticatorConfigProvider

internal data class AuthenticatorConfig(
    override val publicKey: String,
    override val internalUserId: String,
    override val userId: String,
    override val uniqueId: String,
) : AuthenticatorConfigProvider
