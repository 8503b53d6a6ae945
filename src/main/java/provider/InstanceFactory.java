/*
 * A Provider that returns the instance given at construction on every get, null included.
 */
package provider;

import javax.inject.Provider;

public final class InstanceFactory<T> implements Provider<T> {
    public final T instance;

    public InstanceFactory(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
