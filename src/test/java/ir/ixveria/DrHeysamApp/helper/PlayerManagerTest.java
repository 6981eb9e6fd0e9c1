/*
 * Drives the shared PlayerManager through a two-item playlist on Robolectric's shadow media player
 * and records the listener callbacks in order. Each stub URL is registered as lasting 1000 ms, so
 * advancing the main looper by 1500 ms plays the current item past its end. After the first item
 * ends, the manager must report the next index and the end, then start the second item. After the
 * second item ends, it must report another end and stop rather than wrap around.
 */
package ir.ixveria.DrHeysamApp.helper;

import android.os.Looper;

import com.google.android.exoplayer2.Player;

import ir.ixveria.DrHeysamApp.Harness;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sits in the helper package to set PlayerManager's package-private playlist. */
public class PlayerManagerTest extends Harness {
    /**
     * Obtained through getSharedInstance, so every test that uses the player sees this same object
     * and its playlist.
     */
    final PlayerManager pm = PlayerManager.getSharedInstance(RuntimeEnvironment.getApplication());
    final List<String> events = new ArrayList<>();

    @After
    public void clearPlaylist() {
        pm.mPlayList = null; // the instance outlives this test
        pm.playlistIndex = 0;
    }

    @Test
    public void playlistMovesToNextItemAtEachEndAndStopsAfterTheLast() {
        String one = "http://127.0.0.1:8642/files/one.mp3", two = "http://127.0.0.1:8642/files/two.mp3";
        // A duration of 1000 ms and zero preparation delay let the item reach READY at once and
        // finish within one 1500 ms idle.
        for (String u : new String[]{one, two})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), new ShadowMediaPlayer.MediaInfo(1000, 0));
        pm.setPlayerListener(new CallBacks.playerCallBack() {
            public void onPlayingBegin() {
            }

            public void onPlayingPause() {
            }

            public void onItemClickOnItem(Integer pos) {
                events.add("item " + pos);
            }

            public void onPlayingEnd() {
                events.add("end");
            }
        });
        pm.mPlayList = new ArrayList<>(Arrays.asList(one, two));
        pm.playStream(one);
        Player p = pm.getPlayerView().getPlayer();
        waitFor(() -> p.getPlaybackState() == Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // item one plays to its end
        waitFor(() -> p.getPlaybackState() == Player.STATE_READY && two.equals(pm.uriString));
        // By this point the listener has reported index 1 before the end of item one, and the
        // second URI is playing with play-when-ready still set.
        assertEquals(Arrays.asList("item 1", "end"), events);
        assertTrue(p.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> p.getPlaybackState() == Player.STATE_ENDED && !p.getPlayWhenReady());
        assertEquals(two, pm.uriString);
        // subList(0, 3) is used because any callbacks after the last end are not pinned down here.
        assertEquals(Arrays.asList("item 1", "end", "end"), events.subList(0, 3));
    }
}
