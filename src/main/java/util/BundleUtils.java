package util;

import android.os.Bundle;
import android.os.IBinder;

import support.Checks;

/**
 * Puts an IBinder into a Bundle after passing bundle and key to Checks.checkParameter.
 */
public final class BundleUtils {
    public static final void putBinder(Bundle bundle, String str, IBinder iBinder) {
        Checks.checkParameter(bundle, "bundle");
        Checks.checkParameter(str, "key");
        bundle.putBinder(str, iBinder);
    }
}
