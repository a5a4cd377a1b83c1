/*
 * Non-final, memberless FormatException subclass, open to further subclassing and caught as
 * FormatException.
 */
package com.sylatix.mpqr.pushpayment.exception;

public class DuplicateTagException extends FormatException {

}
