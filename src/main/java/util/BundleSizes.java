/*
 * Static helpers that put a Size or SizeF into a Bundle under a key after passing bundle and key
 * to Checks.checkParameter; the size itself is not checked.
 */
package util;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

import support.Checks;

public final class BundleSizes {
    public static final void putSize(Bundle bundle, String str, Size size) {
        Checks.checkParameter(bundle, "bundle");
        Checks.checkParameter(str, "key");
        bundle.putSize(str, size);
    }

    public static final void putSizeF(Bundle bundle, String str, SizeF sizeF) {
        Checks.checkParameter(bundle, "bundle");
        Checks.checkParameter(str, "key");
        bundle.putSizeF(str, sizeF);
    }
}
