package androidx.activity;

import audio.PlaybackMonitor;

/**
 * The playback monitor's refresh task: re-reads the active playback configurations and hands them
 * to the monitor. The second constructor argument numbers the task among the host's tasks; 5 is
 * this one, the only one this library posts.
 */
public final class c implements Runnable {
    private final PlaybackMonitor monitor;

    public c(PlaybackMonitor monitor, int task) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.updatePlaybackConfigs(monitor.audioManager.getActivePlaybackConfigurations());
    }
}
