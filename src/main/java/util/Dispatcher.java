/*
 * Runs a callback once dispatching has started. start runs the current listener a single time, and
 * a listener set after start runs right away. The dispatching flag, guarded by this object's
 * monitor, makes setListener wait until a callback run by start has returned. Callbacks run
 * outside the lock.
 */
package util;

public final class Dispatcher {
    public Callback listener;
    public boolean started;
    public boolean dispatching;

    public interface Callback {
        void run();
    }

    public final void start() {
        Callback callback;
        synchronized (this) {
            // Later start calls return without running anything.
            if (this.started) {
                return;
            }
            this.started = true;
            this.dispatching = true;
            callback = this.listener;
        }
        if (callback != null) {
            try {
                callback.run();
            } catch (Throwable e) {
                // The flag is also cleared and waiters woken on failure, otherwise setListener
                // would wait forever.
                synchronized (this) {
                    this.dispatching = false;
                    notifyAll();
                }
                throw e;
            }
        }
        synchronized (this) {
            this.dispatching = false;
            notifyAll();
        }
    }

    public final void setListener(Callback callback) {
        synchronized (this) {
            // wait until a running start() has finished calling back
            while (this.dispatching) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            // Setting the current listener again does nothing, so it is not run twice.
            if (this.listener == callback) {
                return;
            }
            this.listener = callback;
            if (!this.started || callback == null) {
                return;
            }
        }
        // Runs outside the lock and without setting dispatching.
        callback.run();
    }
}
