/*
 * Outcome of startPlayer: Success, or Failure carrying a readable reason.
 */
package com.zendevia.sdk

sealed class PlayerLaunchResult {
    class Failure(val message: String) : PlayerLaunchResult()

    object Success : PlayerLaunchResult()
}
