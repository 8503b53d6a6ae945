/*
 * Tells listeners, per audio stream, when that stream's volume differs from the last value seen.
 * The constructor collects URIs for every system setting whose name matches "volume". A
 * ContentObserver on those URIs and an audio device callback both lead to notifyVolumeChanges,
 * which reads each registered stream's current volume from AudioManager. The first registered
 * listener attaches the observer and callback, and removing the last one detaches them. The
 * observer and callback are attached with the supplied handler.
 */
package audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import support.Checks;

public final class VolumeMonitor {
    public static final int[] VOLUME_STREAMS = {AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_DTMF, AudioManager.STREAM_ACCESSIBILITY};
    public final AudioDeviceCallback deviceCallback;
    public final AudioManager audioManager;
    public final ContentResolver contentResolver;
    public final Handler handler;
    /**
     * Last volume reported per stream. An absent entry makes the next check count as a change, and
     * entries stay after a stream's listeners leave.
     */
    public final LinkedHashMap<Integer, Integer> lastVolumes = new LinkedHashMap<>();
    /**
     * A stream key is kept only while its list has listeners, and whether this map is empty
     * decides if the observer and callback are attached.
     */
    public final LinkedHashMap<Integer, List<VolumeListener>> listeners = new LinkedHashMap<>();
    public final ContentObserver settingsObserver;
    public final List<Uri> volumeUris;

    public interface VolumeListener {
        void onVolumeChanged();
    }

    public VolumeMonitor(Context context, Handler handler) {
        Checks.checkParameter(context, "context");
        Checks.checkParameter(handler, "handler");
        this.handler = handler;
        AudioManager audioManager = compat.ContextHelper.Services.getSystemService(context, AudioManager.class);
        Checks.checkNonNull(audioManager);
        this.audioManager = audioManager;
        this.contentResolver = context.getContentResolver();
        // Reads only the name column of every system setting.
        Cursor query = this.contentResolver.query(Settings.System.CONTENT_URI, new String[]{"name"}, null, null);
        List list;
        if (query != null) {
            Throwable failure = null;
            try {
                ArrayList<String> names = new ArrayList<>();
                while (query.moveToNext()) {
                    names.add(query.getString(0));
                }
                ArrayList<String> volumeNames = new ArrayList<>();
                for (String name : names) {
                    Checks.checkValue(name, "it");
                    // A name is kept when StringSearch.indexOf finds "volume" in it.
                    if (text.StringSearch.indexOf(name, "volume", false, 2) >= 0) {
                        volumeNames.add(name);
                    }
                }
                ArrayList<Uri> uris = new ArrayList<>(volumeNames.size());
                Iterator<String> it = volumeNames.iterator();
                while (it.hasNext()) {
                    // Each URI is the system settings content URI with the setting name appended,
                    // so the observer watches that one setting.
                    uris.add(Uri.withAppendedPath(Settings.System.CONTENT_URI, it.next()));
                }
                list = uris;
            } catch (Throwable e) {
                // The failure is kept for closeFinally and then rethrown, so the finally block
                // knows whether the read failed.
                failure = e;
                throw e;
            } finally {
                Checks.closeFinally(query, failure);
            }
        } else {
            // A null cursor leaves an empty URI list and logs a warning; it is not
            // treated as an error.
            list = collections.EmptyItems.INSTANCE;
            Log.println(Log.WARN, VolumeMonitor.class.getSimpleName(), "ContentResolver.query() returned null");
        }
        this.volumeUris = list;
        this.settingsObserver = new ContentObserver(this.handler) {
            @Override
            public final void onChange(boolean selfChange, Uri uri) {
                // The changed URI is not mapped to a stream, so every stream with listeners is
                // rechecked.
                VolumeMonitor.this.notifyVolumeChanges();
            }
        };
        this.deviceCallback = new AudioDeviceCallback() {
            @Override
            public final void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
                Checks.checkParameter(devices, "devices");
                // Both additions and removals share one handler, since either can change stream
                // volumes.
                VolumeMonitor.onAudioDevicesChanged(VolumeMonitor.this, devices);
            }

            @Override
            public final void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
                Checks.checkParameter(devices, "devices");
                VolumeMonitor.onAudioDevicesChanged(VolumeMonitor.this, devices);
            }
        };
    }

    /**
     * The first listener registers the settings observer and the device callback.
     */
    public final void register(int stream, VolumeListener listener) {
        if (this.listeners.isEmpty()) {
            for (Uri uri : this.volumeUris) {
                // With notifyForDescendants false, only changes to each exact setting URI are
                // observed.
                this.contentResolver.registerContentObserver(uri, false, this.settingsObserver);
            }
            this.audioManager.registerAudioDeviceCallback(this.deviceCallback, this.handler);
        }
        // Registering the same listener twice stores it twice, so it is called twice per change;
        // unregister removes one occurrence.
        this.listeners.computeIfAbsent(stream, key -> new ArrayList<>()).add(listener);
    }

    /**
     * A stream with no listener left is dropped; when none is left, the observer and the callback
     * are unregistered.
     */
    public final void unregister(int stream, VolumeListener listener) {
        List<VolumeListener> streamListeners = this.listeners.get(stream);
        // The stream is dropped only when the listener was found in its list and that list is now
        // empty.
        if (streamListeners != null && streamListeners.remove(listener) && streamListeners.isEmpty()) {
            this.listeners.remove(stream);
        }
        if (this.listeners.isEmpty()) {
            this.contentResolver.unregisterContentObserver(this.settingsObserver);
            this.audioManager.unregisterAudioDeviceCallback(this.deviceCallback);
        }
    }

    /**
     * Rechecks volumes only when the changed devices include a sink. Example: [microphone]
     * notifies nothing; [microphone, speaker] stops at index 1 and notifies.
     */
    public static final void onAudioDevicesChanged(VolumeMonitor monitor, AudioDeviceInfo[] devices) {
        boolean hasSink;
        int length = devices.length;
        int i = 0;
        while (true) {
            // Reset to true on each pass and set to false only once the index runs past the end,
            // so it ends true exactly when the loop breaks on a sink.
            hasSink = true;
            if (i >= length) {
                hasSink = false;
                break;
            } else if (devices[i].isSink()) {
                break;
            } else {
                i++;
            }
        }
        if (hasSink) {
            monitor.notifyVolumeChanges();
        }
    }

    public final void notifyVolumeChanges() {
        for (Map.Entry<Integer, List<VolumeListener>> entry : this.listeners.entrySet()) {
            int stream = entry.getKey();
            int streamVolume = this.audioManager.getStreamVolume(stream);
            Integer lastVolume = this.lastVolumes.get(stream);
            // Example: stored 5 and read 5 does nothing, while reading 6 stores 6 and calls that
            // stream's listeners. A stream with no stored value always notifies.
            if (lastVolume == null || streamVolume != lastVolume.intValue()) {
                this.lastVolumes.put(Integer.valueOf(stream), Integer.valueOf(streamVolume));
                for (VolumeListener listener : entry.getValue()) {
                    listener.onVolumeChanged();
                }
            }
        }
    }
}
