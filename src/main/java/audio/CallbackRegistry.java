/*
 * Holds a listener set and calls onFirstRegistered before the first listener is added and
 * onLastUnregistered after the set empties, so subclasses hold system hooks only while listened
 * to.
 */
package audio;

import java.util.LinkedHashSet;

public abstract class CallbackRegistry<L> {
    public final LinkedHashSet<L> callbacks = new LinkedHashSet<>();

    public abstract void onFirstRegistered();

    public abstract void onLastUnregistered();

    public final void register(L l) {
        if (this.callbacks.isEmpty()) {
            onFirstRegistered();
        }
        this.callbacks.add(l);
    }

    public final void unregister(L l) {
        this.callbacks.remove(l);
        if (this.callbacks.isEmpty()) {
            onLastUnregistered();
        }
    }
}
