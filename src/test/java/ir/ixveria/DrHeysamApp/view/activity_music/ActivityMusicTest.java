package ir.ixveria.DrHeysamApp.view.activity_music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

import ir.ixveria.DrHeysamApp.Harness;
import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMusicTest extends Harness {
    static final String URL = "http://127.0.0.1:8642/files/sample.mp3";
    static final File MP3 = new File("stubs/server/data/files/sample.mp3");
    ActivityMain main;

    /**
     * ActivityMusic keeps its notification manager in a static field, which outlives one test's
     * application unless it is set back to null by reflection.
     */
    @Before
    public void setUp() {
        // Each test is a fresh start of the app: no notification is left from the one before.
        ReflectionHelpers.setStaticField(ActivityMusic.class, "playerNotificationManager", null);
        // Registers URL as 60000 ms long with no preparation delay; without this the MediaPlayer
        // behind the control view could not prepare the stream and the player would never reach
        // READY.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        main = Robolectric.buildActivity(ActivityMain.class).setup().get(); // the player is reached from the main screen
    }

    /** Opens "Winter Garden" (book 2 of the server) with the extras AdapterBook gives. */
    ActivityMusic open() {
        // Size is the served file's own length, so the saved file can be checked against MP3;
        // downloads "8" and plays "25" are the counts the tests expect to rise.
        Intent i = new Intent(main, ActivityMusic.class).putExtra("title", "Winter Garden").putExtra("url", URL)
                .putExtra("catImg", "http://127.0.0.1:8642/files/cover11.png").putExtra("downloads", "8")
                .putExtra("plays", "25").putExtra("id", 2).putExtra("size", MP3.length());
        return Robolectric.buildActivity(ActivityMusic.class, i).setup().get();
    }

    /**
     * Finds the library row for book 2 of type 1, or null; only rows handed to the listener before
     * selectLibraryBooks returns are seen, and the fail callback leaves null.
     */
    static StBook audioRow() {
        StBook[] found = {null};
        DB.Library.selectLibraryBooks(new DB.Library.OnLibrarySelectListener() {
            public void onLibrarySelectDataReceive(ArrayList<StBook> list) {
                for (StBook b : list) if (b.id == 2 && b.type == 1) found[0] = b;
            }

            public void onLibrarySelectFail() {
            }
        });
        return found[0];
    }

    @Test
    public void playsStreamCountsThePlayAndShowsNotification() {
        ActivityMusic a = open();
        // The player is reached through the control view it is bound to; READY comes only after
        // the MediaPlayer prepare callback is posted on the main looper, so it is awaited rather
        // than read at once.
        Player p = ((PlayerControlView) a.findViewById(R.id.control_view)).getPlayer();
        waitFor(() -> p.getPlaybackState() == Player.STATE_READY);
        assertTrue(p.getPlayWhenReady());
        // The extras gave 25 plays, so a count above 25 shows that playing reported a play to the
        // server.
        waitFor(() -> count(2, "CountPlays") > 25);
        // Notification 1080 must be on channel "1300", carry the title as its text and be ongoing
        // while playback runs.
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(1080);
        assertEquals("1300", n.getChannelId());
        assertEquals("Winter Garden", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void shareNeedsADownloadWhichIsStoredWithProgress() {
        ActivityMusic a = open();
        // Before any download there is no file to share, so there is only a toast and no chooser
        // is started.
        a.findViewById(R.id.lnr_share).performClick();
        assertEquals(a.getString(R.string.txt_first_download_for_share), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.lnr_download).performClick();
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        File f = new File(BOOK_FILES, "Winter Garden.mp3");
        // The dialog closes once the download ends; by then progress is 100 and the file, named
        // from the title, has the served size.
        waitFor(() -> !d.isShowing());
        assertEquals(100, d.getProgress());
        assertEquals(MP3.length(), f.length());
        assertEquals(main.getString(R.string.download_finished), ShadowToast.getTextOfLatestToast());
        assertNotNull(audioRow());
        // The extras gave 8 downloads, so 9 shows exactly one download was counted.
        waitFor(() -> count(2, "CountDownloads") == 9);

        a.findViewById(R.id.lnr_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content Uri under bookfile rather than as a file path.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("/bookfile/Winter Garden.mp3"));
    }

    @Test
    public void failedDownloadClosesItsDialogWithAMessage() {
        // The server answers HTTP 500 with an empty body for the mp3, so the download fails.
        serverAnswers("files/sample.mp3", 500, "");
        ActivityMusic a = open();
        a.findViewById(R.id.lnr_download).performClick();
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        waitFor(() -> !d.isShowing());
        assertEquals(a.getString(R.string.txt_download_error), ShadowToast.getTextOfLatestToast());
        // A failed download leaves no library row behind.
        assertNull(audioRow());
    }

    @Test
    public void reopenedPlayerKeepsOneNotificationBound() {
        open();
        open();
        // Counts receivers registered for the notification's play/pause action; opening the screen
        // twice must leave exactly one, not one per opening.
        long bound = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.getAction(0).startsWith("com.google.android.exoplayer.playpause")).count();
        assertEquals(1, bound);
    }

    @Test
    public void favouriteToggles() {
        ActivityMusic a = open();
        View fav = a.findViewById(R.id.lnr_fav);
        ImageView img = a.findViewById(R.id.img_fav);
        fav.performClick();
        // Each tap flips isFav in the stored row, and the toast and icon follow the new value.
        assertEquals(1, audioRow().isFav);
        fav.performClick();
        assertEquals(0, audioRow().isFav);
        assertEquals(a.getString(R.string.txt_toast_rem_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_add_favorite, shadowOf(img.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertEquals(1, audioRow().isFav);
        assertEquals(a.getString(R.string.txt_toast_add_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_del_favorite, shadowOf(img.getDrawable()).getCreatedFromResId());
        // A new screen shows the stored favourite state rather than a default.
        ImageView reopened = open().findViewById(R.id.img_fav);
        assertEquals(R.drawable.ic_del_favorite, shadowOf(reopened.getDrawable()).getCreatedFromResId());
    }
}
