/*
 * Robolectric tests for the three audio monitors, driven through AndroidHost and the shadowed
 * AudioManager. Each test registers listeners that append strings to heard, changes devices,
 * players or volume, and compares heard with the expected sequence. Device and volume changes
 * reach listeners only after the main looper is drained. The playback tests also check whether the
 * monitor's refreshTask is queued on the handler, and the volume tests check which settings URIs
 * the monitor watches and that unregistering removes its observer.
 */
package audio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioMonitorsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = context.getSystemService(AudioManager.class);
    private final ShadowAudioManager audio = shadowOf(audioManager);
    /**
     * Bound to the main looper, so work posted here runs only when the test drains it with idle or
     * idleFor.
     */
    private final Handler handler = new Handler(getMainLooper());
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Runs every task queued on the main looper; the assertions after device or volume changes
     * depend on it.
     */
    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void deviceMonitorReportsOnlyTheFirstOutputGainedAndTheLastLost() {
        // A built-in speaker is present before the monitor exists and is added without notifying
        // callbacks; the expected output shows it causes no report.
        audio.addOutputDevice(AndroidHost.device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 1, AndroidHost.SINK), false);
        AudioDeviceMonitor monitor = new AudioDeviceMonitor(audioManager, handler);
        monitor.register(new AudioDeviceMonitor.AudioDeviceListener() {
            @Override
            public void onOutputGained() {
                heard.add("gained");
            }

            @Override
            public void onOutputLost() {
                heard.add("lost");
            }
        });
        AudioDeviceInfo headset = AndroidHost.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 2, AndroidHost.SINK);
        AudioDeviceInfo headphones = AndroidHost.device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, 3, AndroidHost.SINK);
        // Two wired outputs, then an input-role headset; the single expected "gained" shows the
        // second output and the input add nothing.
        audio.addOutputDevice(headset, true);
        audio.addOutputDevice(headphones, true);
        audio.addInputDevice(AndroidHost.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 4, AndroidHost.SOURCE), true);
        idle();
        assertEquals(Arrays.asList("gained"), heard);
        // Only after both wired outputs are gone is "lost" expected, and the speaker added next
        // brings no "gained".
        audio.removeOutputDevice(headset, true);
        audio.removeOutputDevice(headphones, true);
        audio.addOutputDevice(AndroidHost.device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 5, AndroidHost.SINK), true);
        idle();
        assertEquals(Arrays.asList("gained", "lost"), heard);
    }

    /**
     * Records each added or removed player's interface ID and the size of each reported active
     * set.
     */
    private PlaybackMonitor.PlaybackListener playbackListener() {
        return new PlaybackMonitor.PlaybackListener() {
            @Override
            public void onActivePlayersChanged(Set<AudioPlaybackConfiguration> players) {
                heard.add("changed " + players.size());
            }

            @Override
            public void onPlaybackAdded(AudioPlaybackConfiguration player) {
                heard.add("added " + player.getPlayerInterfaceId());
            }

            @Override
            public void onPlaybackRemoved(AudioPlaybackConfiguration player) {
                heard.add("removed " + player.getPlayerInterfaceId());
            }
        };
    }

    @Test
    public void playbackMonitorReportsPlayersAddedAndRemoved() {
        PlaybackMonitor monitor = new PlaybackMonitor(audioManager, handler);
        monitor.register(playbackListener());
        AndroidHost.play(audioManager, 1, 2);
        AndroidHost.play(audioManager, 2);
        // Traced: play(1, 2) yields added 1, added 2, then changed 2; play(2) yields removed 1,
        // then changed 1, so per-player reports come before the set's size.
        assertEquals(Arrays.asList("added 1", "added 2", "changed 2", "removed 1", "changed 1"), heard);
        // At the default SDK level no periodic refresh is queued.
        assertFalse(handler.hasCallbacks(monitor.refreshTask));
    }

    @Test
    public void beforeApi28ActivePlayersAreRefreshedUntilTheLastUnregister() {
        // The monitor is built after this, so it sees level 27.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        PlaybackMonitor monitor = new PlaybackMonitor(audioManager, handler);
        PlaybackMonitor.PlaybackListener listener = playbackListener();
        // Player 1 is already active before registering; the expected list has no "added 1", so it
        // is not reported as new.
        AndroidHost.play(audioManager, 1);
        monitor.register(listener);
        AndroidHost.play(audioManager, 1, 2);
        assertEquals(Arrays.asList("added 2", "changed 2"), heard);
        assertTrue(handler.hasCallbacks(monitor.refreshTask));
        // Thirty seconds lets the queued PlaybackRefreshTask run; it re-reads the same two
        // players, so only another "changed 2" appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("added 2", "changed 2", "changed 2"), heard);
        monitor.unregister(listener);
        // Unregistering the last listener takes the refresh task off the handler.
        assertFalse(handler.hasCallbacks(monitor.refreshTask));
    }

    @Test
    public void volumeMonitorCallsAStreamsListenerWhenItsVolumeChanges() {
        // The expected volumeUris keep volume_music and volume_ring in the provider's order and
        // drop screen_brightness.
        AndroidHost.installSettings("volume_music", "screen_brightness", "volume_ring");
        VolumeMonitor monitor = new VolumeMonitor(context, handler);
        Uri music = Uri.withAppendedPath(Settings.System.CONTENT_URI, "volume_music");
        assertEquals(Arrays.asList(music, Uri.withAppendedPath(Settings.System.CONTENT_URI, "volume_ring")),
                monitor.volumeUris);
        // Reads the volume when called, so each entry shows the volume at callback time.
        VolumeMonitor.VolumeListener listener = () -> heard.add("music " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        monitor.register(AudioManager.STREAM_MUSIC, listener);
        ContentResolver resolver = context.getContentResolver();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        resolver.notifyChange(music, null);
        idle();
        // A second notification with the volume still at 5 adds no entry.
        resolver.notifyChange(music, null);
        idle();
        // The volume changes to 6 without a settings notification, and adding an input mic brings
        // no call either.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        audio.addInputDevice(AndroidHost.device(AudioDeviceInfo.TYPE_BUILTIN_MIC, 1, AndroidHost.SOURCE), true);
        idle();
        assertEquals(Arrays.asList("music 5"), heard);
        // Adding an output device makes the monitor look again and report 6.
        audio.addOutputDevice(AndroidHost.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 2, AndroidHost.SINK), true);
        idle();
        assertEquals(Arrays.asList("music 5", "music 6"), heard);
        monitor.unregister(AudioManager.STREAM_MUSIC, listener);
        assertTrue(monitor.listeners.isEmpty());
        // Unregistering the only listener also removes the content observer on the music URI.
        assertTrue(shadowOf(resolver).getContentObservers(music).isEmpty());
    }

    @Test
    public void volumeMonitorWithoutSettingsNamesWatchesNoUris() {
        // This test installs no settings names, and the monitor then watches no URIs.
        assertTrue(new VolumeMonitor(context, handler).volumeUris.isEmpty());
    }
}
