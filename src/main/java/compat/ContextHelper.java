/*
 * Forwards a system-service lookup by class to the given Context; neither class can be
 * instantiated.
 */
package compat;

import android.content.Context;

public final class ContextHelper {
    private ContextHelper() {
    }

    public static final class Services {
        private Services() {
        }

        public static <T> T getSystemService(Context context, Class<T> serviceClass) {
            return context.getSystemService(serviceClass);
        }
    }
}
