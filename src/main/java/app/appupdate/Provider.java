/*
 * Source of an object on demand, as wrapped by DoubleCheck.
 */
package app.appupdate;

public interface Provider {
    Object get();
}
