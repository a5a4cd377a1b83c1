/*
 * Holds one static method that does nothing when called.
 */
package app.adapters;

public abstract class Stubs {

    public static void noOp() {
    }
}
