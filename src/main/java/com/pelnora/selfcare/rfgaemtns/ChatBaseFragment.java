/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.pelnora.selfcare.rfgaemtns;

public abstract class ChatBaseFragment {
}
