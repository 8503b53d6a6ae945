/*
 * Caches the first value obtained from a wrapped Provider and returns it on later get calls. It
 * uses double-checked locking on volatile fields and drops the delegate once the value is stored.
 */
package provider;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T> {
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider<T> delegate;
    public volatile Object value = UNINITIALIZED;

    public static <P extends Provider<T>, T> Provider<T> wrap(P p) {
        // A DoubleCheck is returned as is, so caching is never layered twice.
        return p instanceof DoubleCheck ? p : new DoubleCheck<>(p);
    }

    public DoubleCheck(Provider<T> provider) {
        this.delegate = provider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object result = this.value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Read again under the lock, because another thread may have stored a value after
                // the first check.
                result = this.value;
                if (result == UNINITIALIZED) {
                    result = this.delegate.get();
                    // The lock is reentrant, so delegate.get() may have reentered get and stored a
                    // value; checkResult throws if the two results differ.
                    this.value = checkResult(this.value, result);
                    // Dropped after use, since later calls read only value.
                    this.delegate = null;
                }
            }
        }
        return (T) result;
    }

    public static Object checkResult(Object previous, Object current) {
        if (previous != UNINITIALIZED && previous != current) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                    + previous + " & " + current + ". This is likely due to a circular dependency.");
        }
        return current;
    }
}
