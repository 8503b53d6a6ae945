/*
 * Robolectric tests for the Bundle helpers: values stored through BundleSizes and BundleUtils must
 * read back through Bundle's own getters, and a null key or null bundle must throw
 * NullPointerException.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleTest {
    @Test
    public void sizesComeBackOutAndANullKeyIsRefused() {
        Bundle bundle = new Bundle();
        BundleSizes.putSize(bundle, "size", new Size(3, 4));
        BundleSizes.putSizeF(bundle, "sizeF", new SizeF(1.5f, 2.5f));
        // Size and SizeF compare by value, so equality checks the stored dimensions.
        assertEquals(new Size(3, 4), bundle.getSize("size"));
        assertEquals(new SizeF(1.5f, 2.5f), bundle.getSizeF("sizeF"));
        // Bundle itself accepts a null key, so the exception has to come from BundleSizes.
        assertThrows(NullPointerException.class, () -> BundleSizes.putSize(bundle, null, new Size(1, 1)));
    }

    @Test
    public void putBinderStoresTheBinder() {
        Bundle bundle = new Bundle();
        Binder binder = new Binder();
        BundleUtils.putBinder(bundle, "binder", binder);
        assertSame(binder, bundle.getBinder("binder"));
        // A null bundle is refused outright.
        assertThrows(NullPointerException.class, () -> BundleUtils.putBinder(null, "binder", binder));
    }
}
