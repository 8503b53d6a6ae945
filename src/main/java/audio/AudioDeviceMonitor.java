/*
 * Tracks whether any supported output device is present and tells listeners only when that changes
 * between none and some. When the first listener registers, it seeds a set of device ids from
 * AudioManager's current outputs and then registers a device callback on the given handler. Each
 * callback compares presence before and after updating the set, so adding or removing one of
 * several devices reports nothing. When the last listener leaves, the callback is unregistered and
 * the set is cleared.
 */
package audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import support.Checks;

public final class AudioDeviceMonitor extends CallbackRegistry<AudioDeviceMonitor.AudioDeviceListener> {
    public final AudioManager audioManager;
    public final AudioDeviceCallback deviceCallback;
    public final Handler handler;
    /**
     * Ids of sinks that Checks.isSupportedDevice accepts; listeners only see whether this set is
     * empty.
     */
    public final LinkedHashSet<Integer> outputDeviceIds = new LinkedHashSet<>();

    public interface AudioDeviceListener {
        void onOutputGained();

        void onOutputLost();
    }

    public AudioDeviceMonitor(AudioManager audioManager, Handler handler) {
        Checks.checkParameter(audioManager, "audioManager");
        Checks.checkParameter(handler, "handler");
        this.audioManager = audioManager;
        this.handler = handler;
        this.deviceCallback = new AudioDeviceCallback() {
            @Override
            public final void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
                Checks.checkParameter(devices, "devices");
                // Taken before the update, so the comparison below finds a change only when the
                // set moves between empty and non-empty.
                boolean hasOutputDevices = AudioDeviceMonitor.this.hasOutputDevices();
                for (AudioDeviceInfo device : devices) {
                    if (device.isSink() && Checks.isSupportedDevice(device)) {
                        AudioDeviceMonitor.this.outputDeviceIds.add(device.getId());
                    }
                }
                // Example: with {3} stored, adding id 7 leaves presence true before and after, so
                // nothing fires; starting empty, adding 7 turns false into true and onOutputGained
                // runs.
                if (hasOutputDevices != AudioDeviceMonitor.this.hasOutputDevices()) {
                    for (AudioDeviceListener listener : AudioDeviceMonitor.this.callbacks) {
                        listener.onOutputGained();
                    }
                }
            }

            @Override
            public final void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
                Checks.checkParameter(devices, "devices");
                boolean hasOutputDevices = AudioDeviceMonitor.this.hasOutputDevices();
                for (AudioDeviceInfo device : devices) {
                    // Removal applies no sink or support filter; ids that were never stored are
                    // simply not found.
                    AudioDeviceMonitor.this.outputDeviceIds.remove(device.getId());
                }
                if (hasOutputDevices != AudioDeviceMonitor.this.hasOutputDevices()) {
                    for (AudioDeviceListener listener : AudioDeviceMonitor.this.callbacks) {
                        listener.onOutputLost();
                    }
                }
            }
        };
    }

    public final boolean hasOutputDevices() {
        return !this.outputDeviceIds.isEmpty();
    }

    @Override
    public void onFirstRegistered() {
        // Seeds the set with the current outputs before any device callback can run.
        AudioDeviceInfo[] devices = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        Checks.checkValue(devices, "audioManager.getDevices(\u2026ager.GET_DEVICES_OUTPUTS)");
        ArrayList<AudioDeviceInfo> supportedDevices = new ArrayList<>();
        for (AudioDeviceInfo device : devices) {
            Checks.checkValue(device, "it");
            if (Checks.isSupportedDevice(device)) {
                supportedDevices.add(device);
            }
        }
        ArrayList<Integer> deviceIds = new ArrayList<>(supportedDevices.size());
        for (AudioDeviceInfo device : supportedDevices) {
            deviceIds.add(device.getId());
        }
        this.outputDeviceIds.addAll(deviceIds);
        this.audioManager.registerAudioDeviceCallback(this.deviceCallback, this.handler);
    }

    @Override
    public void onLastUnregistered() {
        this.audioManager.unregisterAudioDeviceCallback(this.deviceCallback);
        // Clearing ensures the next first registration reseeds from the current devices instead of
        // keeping stale ids.
        this.outputDeviceIds.clear();
    }
}
