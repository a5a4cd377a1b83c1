/*
 * Final, memberless FormatException subclass, so catching FormatException also handles it.
 */
package com.sylatix.mpqr.pushpayment.exception;

public final class ConflictiveTagException extends FormatException {

}
