/*
 * Non-final, empty FormatException subclass that can itself be extended further.
 */
package com.sylatix.mpqr.pushpayment.exception;

public class RFUTagException extends FormatException {

}
