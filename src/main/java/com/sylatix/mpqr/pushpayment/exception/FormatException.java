/*
 * Checked exception without members; every exception type in this package extends it.
 */
package com.sylatix.mpqr.pushpayment.exception;

public class FormatException extends Exception {

}
