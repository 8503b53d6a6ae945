package audio;

/**
 * The playback monitor's refresh task: re-reads the active playback configurations and hands them
 * to the monitor.
 */
public final class PlaybackRefreshTask implements Runnable {
    private final PlaybackMonitor monitor;

    public PlaybackRefreshTask(PlaybackMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.updatePlaybackConfigs(monitor.audioManager.getActivePlaybackConfigurations());
    }
}
