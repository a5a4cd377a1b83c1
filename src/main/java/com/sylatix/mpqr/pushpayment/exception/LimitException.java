/*
 * Final FormatException subclass with no members, caught by any FormatException handler.
 */
package com.sylatix.mpqr.pushpayment.exception;

public final class LimitException extends FormatException {

}
