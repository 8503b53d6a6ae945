/*
 * Unit tests for the provider wrappers: DoubleCheck.wrap must call the inner provider once, return
 * the same value, not rewrap a wrapped provider, and reject a reentrant call yielding a different
 * object; InstanceFactory returns what it was given.
 */
package provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import javax.inject.Provider;

import org.junit.Test;

public class ProviderTest {
    private int made;

    @Test
    public void doubleCheckMakesTheValueOnceAndWrapsOnce() {
        Provider<Object> cached = DoubleCheck.wrap(() -> {
            made++;
            return new Object();
        });
        assertSame(cached.get(), cached.get());
        assertEquals(1, made);
        assertSame(cached, DoubleCheck.wrap(cached));
    }

    @Test
    public void doubleCheckRefusesARecursiveCallWithAnotherResult() {
        // The array lets the lambda reach the wrapper; made stops recursion after one reentry, and
        // each call makes its own object.
        Provider<Object>[] self = new Provider[1];
        self[0] = DoubleCheck.wrap(() -> {
            if (made++ == 0) {
                self[0].get();
            }
            return new Object();
        });
        assertThrows(IllegalStateException.class, self[0]::get);
    }

    @Test
    public void instanceFactoryReturnsItsInstance() {
        Object instance = new Object();
        assertSame(instance, new InstanceFactory<>(instance).get());
    }
}
