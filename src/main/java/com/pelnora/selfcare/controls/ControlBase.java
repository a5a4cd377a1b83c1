/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.pelnora.selfcare.controls;

public abstract class ControlBase {
}
