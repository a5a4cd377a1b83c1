/*
 * Declares an empty public class; it holds no state and defines no behavior.
 */
package com.mitanix.dimelosdk.Image;

public class ImageProc {
}
