/*
 * Final, empty FormatException subclass; callers may catch it or its parent.
 */
package com.sylatix.mpqr.pushpayment.exception;

public final class MissingTagException extends FormatException {

}
