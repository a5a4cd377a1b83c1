/*
 * Null check that returns its argument; the message must be a String or null, or the cast throws.
 */
package app.appupdate;

public abstract class Preconditions {

    public static Object checkNotNull(Object reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException((String) errorMessage);
        }
        return reference;
    }
}
