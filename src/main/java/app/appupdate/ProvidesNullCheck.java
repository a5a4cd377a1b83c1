/*
 * Rejects a null result from a @Provides method with a NullPointerException and otherwise returns
 * the instance unchanged.
 */
package app.appupdate;

public abstract class ProvidesNullCheck {

    public static Object checkNotNullFromProvides(Object instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return instance;
    }
}
