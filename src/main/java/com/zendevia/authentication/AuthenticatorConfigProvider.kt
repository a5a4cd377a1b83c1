package com.zendevia.authentication

/**
 * Who the SDK authenticates as: the host app's client id and the ids of this user and device.
 */
interface AuthenticatorConfigProvider {
    val publicKey: String

    val internalUserId: String

    val userId: String

    val uniqueId: String
}
