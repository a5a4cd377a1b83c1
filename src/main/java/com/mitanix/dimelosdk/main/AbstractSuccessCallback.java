/*
 * Empty abstract base for classes that implement ChatManager.SuccessCallback.
 */
package com.mitanix.dimelosdk.main;

abstract class AbstractSuccessCallback implements ChatManager.SuccessCallback {
}
