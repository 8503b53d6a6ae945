package support;

import android.database.Cursor;
import android.media.AudioDeviceInfo;

/**
 * Null checks on parameters and values, the output devices the monitors report, and cursor
 * closing.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Outputs a listener can plug in or pair; built-in ones such as the earpiece and speaker are not.
     */
    public static boolean isSupportedDevice(AudioDeviceInfo device) {
        switch (device.getType()) {
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_HEARING_AID:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                return true;
            default:
                return false;
        }
    }

    /**
     * Closes the cursor; an error from closing is added to the given failure, or thrown when there
     * is none.
     */
    public static void closeFinally(Cursor cursor, Throwable failure) {
        try {
            cursor.close();
        } catch (Throwable closeFailure) {
            if (failure == null) {
                throw closeFailure;
            }
            failure.addSuppressed(closeFailure);
        }
    }
}
