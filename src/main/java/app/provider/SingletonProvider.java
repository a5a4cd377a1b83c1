package app.provider;

import P9.a_2;

/**
 * A provider that caches the value returned by a delegate provider. Objects of
 * this type are threadsafe.
 */
public final class SingletonProvider implements a_2 {

  private volatile Object cachedValue = UNINITIALIZED;

  /**
   * Private sentinel for "not yet computed", so a null result from the delegate is cached like any
   * other value.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile a_2 delegate;

  private SingletonProvider(a_2 delegate) {
    this.delegate = delegate;
  }

  /**
   * Wraps {@code provider} in a caching provider, unless it already is one.
   * The returned provider forwards to {@code delegate.get()} until the first call
   * completes without throwing an exception, then returns the same cached value on
   * every call.
   */
  public static a_2 of(a_2 provider) {
    NullChecks.checkNotNull(provider);
    if (provider instanceof SingletonProvider) {
      return provider;
    }
    return new SingletonProvider(provider);
  }

  // Returns the new value, failing if a different value was already cached
  // (which means the delegate re-entered this provider and produced another result).
  private static Object resolve(Object cached, Object newValue) {
    if (cached == UNINITIALIZED) {
      return newValue;
    }
    if (cached != newValue) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + cached
              + " & "
              + newValue
              + ". This is likely due to a circular dependency.");
    }
    return newValue;
  }

  // Double-checked locking around the first call to the delegate.
  @Override
  public Object get() {
    Object value = cachedValue;
    if (value == UNINITIALIZED) {
      synchronized (this) {
        value = cachedValue;
        if (value == UNINITIALIZED) {
          // If this throws, nothing is cached and the delegate is kept, so the next call retries.
          value = delegate.get();
          // Reads cachedValue again because delegate.get() may have re-entered this provider on
          // the same thread and cached a result already.
          cachedValue = resolve(cachedValue, value);
          delegate = null;  // so that delegate provider can be garbage-collected
        }
      }
    }
    return value;
  }
}
