package audio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part beside Robolectric, for the tests and the README's example: devices with
 * their own IDs and roles, players with their own IDs, and the system settings' names.
 */
public final class AndroidHost {
    public static final int SINK = 2;
    public static final int SOURCE = 1;

    private AndroidHost() {
    }

    /** Robolectric's builder leaves every ID at 0 and no role: both are set on the device's port. */
    public static AudioDeviceInfo device(int type, int id, int role) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mRole", role);
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return device;
    }

    /** Makes the given players the active ones and tells the registered playback callbacks. */
    public static void play(AudioManager audioManager, int... playerIds) {
        ShadowAudioManager shadow = shadowOf(audioManager);
        List<AudioAttributes> attributes = new ArrayList<>();
        for (int ignored : playerIds) {
            attributes.add(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        }
        shadow.setActivePlaybackConfigurationsFor(attributes, false);
        List<AudioPlaybackConfiguration> configs = audioManager.getActivePlaybackConfigurations();
        for (int i = 0; i < playerIds.length; i++) {
            ReflectionHelpers.setField(configs.get(i), "mPlayerIId", playerIds[i]);
        }
        Set<AudioManager.AudioPlaybackCallback> callbacks = ReflectionHelpers.getField(shadow, "audioPlaybackCallbacks");
        for (AudioManager.AudioPlaybackCallback callback : callbacks) {
            callback.onPlaybackConfigChanged(configs);
        }
    }

    /** Serves the given names for the system settings, as Android's settings provider does. */
    public static void installSettings(String... names) {
        ShadowContentResolver.registerProviderInternal("settings", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"name"});
                for (String name : names) {
                    cursor.addRow(new Object[]{name});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
    }
}
