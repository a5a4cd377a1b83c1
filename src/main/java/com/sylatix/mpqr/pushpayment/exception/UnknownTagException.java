/*
 * Final FormatException subclass without members; handled by catch blocks for FormatException.
 */
package com.sylatix.mpqr.pushpayment.exception;

public final class UnknownTagException extends FormatException {

}
