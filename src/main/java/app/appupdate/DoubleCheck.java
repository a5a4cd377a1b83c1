/*
 * Lazily memoizing Provider: the first get() calls the wrapped provider once under a lock and
 * stores the result, and later calls return that result without locking.
 */
package app.appupdate;

public final class DoubleCheck implements Provider {
    private static final Object UNINITIALIZED = new Object();
    private volatile Object instance = UNINITIALIZED;
    private volatile Provider provider;

    private DoubleCheck(Provider delegate) {
        this.provider = delegate;
    }

    public static Provider wrap(Provider delegate) {
        // Forces a NullPointerException on a null delegate; an existing DoubleCheck is returned as
        // is, so it is never wrapped twice.
        delegate.getClass();
        return delegate instanceof DoubleCheck ? delegate : new DoubleCheck(delegate);
    }

    @Override
    public final Object get() {
        Object result = this.instance;
        Object obj = UNINITIALIZED;
        if (result == obj) {
            synchronized (this) {
                result = this.instance;
                if (result == obj) {
                    result = this.provider.get();
                    // The delegate may re-enter get() on this thread, because the lock is
                    // reentrant, and store an instance first; a different second result means a
                    // dependency cycle.
                    Object currentInstance = this.instance;
                    if (!(currentInstance == obj || currentInstance == result)) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    this.instance = result;
                    // Once instance is set, the provider is never called again, so its reference
                    // is dropped.
                    this.provider = null;
                }
            }
        }
        return result;
    }
}
