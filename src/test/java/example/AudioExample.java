/*
 * Walks through the monitors under Robolectric: one listener per monitor prints what it receives,
 * and the script prints a line before each host event, so the console pairs each event with the
 * reactions that follow. After device and volume steps the main looper is drained, so callbacks
 * posted there run before the next step is printed; AndroidHost.play calls the registered playback
 * callbacks directly, so playback lines appear without draining.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;
import android.provider.Settings;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import audio.AndroidHost;
import audio.AudioDeviceMonitor;
import audio.PlaybackMonitor;
import audio.VolumeMonitor;

/**
 * The README's example: Robolectric plays Android, this class plays the host around it, and each
 * registered listener prints what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        ShadowAudioManager android = shadowOf(audioManager);
        Handler handler = new Handler(getMainLooper());
        // screen_brightness is among the names, and the volume tests expect the monitor to ignore
        // it.
        AndroidHost.installSettings("volume_music", "volume_ring", "screen_brightness");

        // Reports gains and losses of outputs as a whole, so a single headset in and out gives one
        // line each.
        new AudioDeviceMonitor(audioManager, handler).register(new AudioDeviceMonitor.AudioDeviceListener() {
            @Override
            public void onOutputGained() {
                System.out.println("devices: output gained");
            }

            @Override
            public void onOutputLost() {
                System.out.println("devices: output lost");
            }
        });
        new PlaybackMonitor(audioManager, handler).register(new PlaybackMonitor.PlaybackListener() {
            @Override
            public void onActivePlayersChanged(Set<AudioPlaybackConfiguration> players) {
                System.out.println("playback: " + players.size() + " active");
            }

            @Override
            public void onPlaybackAdded(AudioPlaybackConfiguration player) {
                System.out.println("playback: player " + player.getPlayerInterfaceId() + " added");
            }

            @Override
            public void onPlaybackRemoved(AudioPlaybackConfiguration player) {
                System.out.println("playback: player " + player.getPlayerInterfaceId() + " removed");
            }
        });
        // Reads the volume when called, so the printed number is the one current at callback time.
        new VolumeMonitor(context, handler).register(AudioManager.STREAM_MUSIC, () -> System.out.println(
                "volume: music at " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));

        System.out.println("host: wired headset in, then out");
        AudioDeviceInfo headset = AndroidHost.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 1, AndroidHost.SINK);
        android.addOutputDevice(headset, true);
        shadowOf(getMainLooper()).idle();
        android.removeOutputDevice(headset, true);
        shadowOf(getMainLooper()).idle();

        System.out.println("host: players 1 and 2 start, 1 stops, 2 stops");
        // Player 2 stays active across the first two calls, and the call with no IDs leaves the
        // active list empty.
        AndroidHost.play(audioManager, 1, 2);
        AndroidHost.play(audioManager, 2);
        AndroidHost.play(audioManager);

        System.out.println("host: music volume set to 7");
        // The listener reads the AudioManager's volume; the volume_music setting is also written,
        // and draining the looper lets any resulting callback run.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Settings.System.putInt(context.getContentResolver(), "volume_music", 7);
        shadowOf(getMainLooper()).idle();
    }
}
