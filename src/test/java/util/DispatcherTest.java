/*
 * Tests Dispatcher's one-shot start: a listener set before start runs once however often start is
 * called, a listener set afterwards runs immediately but only once, and a throwing listener does
 * not stop setListener from returning.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DispatcherTest {
    private int first;
    private int late;

    @Test
    public void startCallsOnceAndALateListenerAtOnce() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setListener(() -> first++);
        dispatcher.start();
        dispatcher.start();
        assertEquals(1, first);
        Dispatcher.Callback lateListener = () -> late++;
        dispatcher.setListener(lateListener);
        // Setting the same listener again does not call it a second time.
        dispatcher.setListener(lateListener);
        assertEquals(1, late);
        assertEquals(1, first);
    }

    /**
     * The timeout fails the test if setListener blocks after a failed start.
     */
    @Test(timeout = 5000)
    public void aThrowingListenerStillLetsSetListenerReturn() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setListener(() -> {
            throw new IllegalStateException("listener failed");
        });
        assertThrows(IllegalStateException.class, dispatcher::start);
        dispatcher.setListener(() -> late++);
        assertEquals(1, late);
    }
}
