/*
 * Final, memberless FormatException subclass; a FormatException catch also covers it.
 */
package com.sylatix.mpqr.pushpayment.exception;

public final class InvalidTagValueException extends FormatException {

}
