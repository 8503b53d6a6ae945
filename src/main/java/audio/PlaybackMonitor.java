/*
 * Mirrors the set of active playback configurations that AudioManager reports, and reports each
 * added and removed configuration, then the whole set, to listeners. The set is seeded at first
 * registration, then updated by a playback callback on the handler, which hands each reported list
 * to updatePlaybackConfigs for diffing. Below API 28, while players remain, refreshTask is posted
 * again with a 30 second delay after every update.
 */
package audio;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Build;
import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import support.Checks;

public final class PlaybackMonitor extends CallbackRegistry<PlaybackMonitor.PlaybackListener> {
    public final LinkedHashSet<AudioPlaybackConfiguration> activePlayers = new LinkedHashSet<>();
    public final AudioManager audioManager;
    public final AudioManager.AudioPlaybackCallback playbackCallback;
    /**
     * Refers to the same set object as activePlayers, so listeners handed it see its later changes
     * too.
     */
    public final LinkedHashSet<AudioPlaybackConfiguration> observedPlayers = this.activePlayers;
    public final Handler handler;
    public final PlaybackRefreshTask refreshTask;

    public interface PlaybackListener {
        void onActivePlayersChanged(Set<AudioPlaybackConfiguration> set);

        void onPlaybackAdded(AudioPlaybackConfiguration audioPlaybackConfiguration);

        void onPlaybackRemoved(AudioPlaybackConfiguration audioPlaybackConfiguration);
    }

    public PlaybackMonitor(AudioManager audioManager, Handler handler) {
        Checks.checkParameter(audioManager, "audioManager");
        Checks.checkParameter(handler, "handler");
        this.audioManager = audioManager;
        this.handler = handler;
        this.playbackCallback = new AudioManager.AudioPlaybackCallback() {
            @Override
            public final void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> list) {
                Checks.checkParameter(list, "configs");
                PlaybackMonitor.this.updatePlaybackConfigs(list);
            }
        };
        this.refreshTask = new PlaybackRefreshTask(this);
    }

    /**
     * Example: stored {A, B} and reported [B, C] give onPlaybackAdded(C), then
     * onPlaybackRemoved(A), then onActivePlayersChanged with {B, C}.
     */
    public final void updatePlaybackConfigs(List<AudioPlaybackConfiguration> list) {
        for (AudioPlaybackConfiguration audioPlaybackConfiguration : list) {
            if (!this.activePlayers.contains(audioPlaybackConfiguration)) {
                this.activePlayers.add(audioPlaybackConfiguration);
                for (PlaybackListener listener : this.callbacks) {
                    listener.onPlaybackAdded(audioPlaybackConfiguration);
                }
            }
        }
        // An explicit iterator lets stale entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<AudioPlaybackConfiguration> playerIterator = this.activePlayers.iterator();
        while (playerIterator.hasNext()) {
            AudioPlaybackConfiguration knownPlayer = playerIterator.next();
            if (!list.contains(knownPlayer)) {
                playerIterator.remove();
                for (PlaybackListener listener : this.callbacks) {
                    listener.onPlaybackRemoved(knownPlayer);
                }
            }
        }
        for (PlaybackListener listener : this.callbacks) {
            // Sent after every update, even one with no additions or removals.
            listener.onActivePlayersChanged(this.observedPlayers);
        }
        if (!this.observedPlayers.isEmpty()) {
            // before API 28 the state is refreshed periodically while players are active
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Removing before posting keeps one pending refresh, so repeated updates push the
                // deadline back rather than stacking tasks.
                this.handler.removeCallbacks(this.refreshTask);
                this.handler.postDelayed(this.refreshTask, 30000);
            }
        } else {
            // An empty set cancels any pending refresh on every API level.
            this.handler.removeCallbacks(this.refreshTask);
        }
    }

    @Override
    public void onFirstRegistered() {
        List<AudioPlaybackConfiguration> activePlaybackConfigurations = this.audioManager.getActivePlaybackConfigurations();
        Checks.checkValue(activePlaybackConfigurations, "audioManager.activePlaybackConfigurations");
        // Seeding notifies nobody; register adds the first listener only after this returns, so
        // seeded players never produce onPlaybackAdded.
        this.activePlayers.addAll(activePlaybackConfigurations);
        this.audioManager.registerAudioPlaybackCallback(this.playbackCallback, this.handler);
    }

    @Override
    public void onLastUnregistered() {
        // Cancelled first so that no refresh runs after the callback is gone.
        this.handler.removeCallbacks(this.refreshTask);
        this.audioManager.unregisterAudioPlaybackCallback(this.playbackCallback);
        // Cleared so the next first registration reseeds from AudioManager.
        this.activePlayers.clear();
    }
}
