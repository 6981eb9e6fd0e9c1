/*
 * Keeps one process-wide ExoPlayer, bound to a PlayerView, that plays audio or video streams from
 * URLs. The first getSharedInstance call builds it and prepares a default mp3 source without
 * calling setPlayWhenReady. setPlayerListener must come before playback events arrive, because
 * onPlayerStateChanged and playStream invoke the listener. playStream picks an HLS or extractor
 * source, prepares it and starts it. When mPlayList is non-null, the end-of-track handler advances
 * playlistIndex and plays the next entry, stopping after the last one. readURLs fetches a text
 * file whose lines are URLs.
 */
package ir.ixveria.DrHeysamApp.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import ir.ixveria.DrHeysamApp.view.G;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class PlayerManager {

    private static final String TAG = "ExoPlayerManager";
    /**
     * Static, so it outlives any instance; it feeds the adaptive track selector's bandwidth
     * estimates.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private SimpleExoPlayer mPlayer;
    private static PlayerManager mInstance = null;
    PlayerView mPlayerView ;
    CallBacks.playerCallBack listner ;
    /**
     * The last URL given to the player. It starts as a sample mp3 that the constructor prepares,
     * and playStream overwrites it.
     */
    String uriString = "https://www.sample-videos.com/audio/mp3/wave.mp3" ;
    /**
     * Optional ordered track URLs. When non-null, playlistIndex is the zero-based position of the
     * current entry, and the end-of-track handler advances it.
     */
    ArrayList<String> mPlayList = null ;
    Integer playlistIndex = 0 ;
    /**
     * Built in the constructor and reused by playStream for every source, so all streams share the
     * same user agent and timeouts.
     */
    DefaultDataSourceFactory dataSourceFactory ;

    /**
     * Builds the instance on the first call using that call's context; later calls return the same
     * object and ignore their context.
     */
    public static PlayerManager getSharedInstance(Context context){

        if (mInstance == null) {
            mInstance = new PlayerManager(context);
        }
        return mInstance;
    }

    /**
     * Replaces any earlier listener; the state handler and playStream call whichever one is set at
     * that moment.
     */
    public void setPlayerListener(CallBacks.playerCallBack listner){

        this.listner = listner ;
    }

    // Private constructor
    private PlayerManager(Context context) {

        // Adaptive selection lets the selector switch between track variants based on
        // BANDWIDTH_METER's estimates.
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        mPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(adaptiveTrackSelectionFactory));

        // Created in code and bound to the player; getPlayerView hands out this same view.
        mPlayerView = new PlayerView(context);
        mPlayerView.setUseController(true);
        mPlayerView.requestFocus();
        mPlayerView.setPlayer(mPlayer);

        Uri uri = Uri.parse(uriString);

        // Produces DataSource instances through which media data is loaded.
        String userAgent = Util.getUserAgent(context, G.packageName);
        // Uses 8000 ms connect and read timeouts, and the true flag lets HTTP redirects cross
        // between http and https.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        // Wraps the HTTP factory so that non-HTTP URIs, such as local files or assets, can also be
        // read.
        dataSourceFactory  = new DefaultDataSourceFactory(context, null, defaultHttpDataSourceFactory);
        // Prepare the player with the source.
        mPlayer.prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri));

        // Only onPlayerStateChanged acts; every other callback just logs.
        mPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.i(TAG, "onTimelineChanged: ");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.i(TAG, "onTracksChanged: ");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

                Log.i(TAG, "onLoadingChanged: ");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i(TAG, "onPlayerStateChanged: ");


                // isPlayerPlaying reflects playWhenReady rather than actual output, so a buffering
                // player that still wants to play reports onPlayingBegin.
                if(isPlayerPlaying()){

                    listner.onPlayingBegin();
                }
                else

                    listner.onPlayingPause();

                // Example: with 3 entries and playlistIndex 1, 1+1<3, so the index becomes 2, the
                // listener learns the new position, and then that URL plays.
                if ((playbackState == Player.STATE_ENDED) && (mPlayList != null) && (playlistIndex + 1 < mPlayList.size())) {
                    Log.e(TAG, "Song Changed...");
                    playlistIndex++;
                    listner.onItemClickOnItem( playlistIndex);
                    playStream(mPlayList.get( playlistIndex));


                } else if ((playbackState == Player.STATE_ENDED) && (mPlayList != null) && (playlistIndex + 1 == mPlayList.size())) {
                    // The last entry has finished, e.g. index 2 of 3 since 2+1 == 3, so
                    // playWhenReady is cleared instead of advancing.
                    mPlayer.setPlayWhenReady(false);
                    Log.i("AAAA", "AAA");
                }

                // This runs on every ended state, including right after the advance above. The
                // listener therefore hears onItemClickOnItem, then onPlayingBegin from playStream,
                // then onPlayingEnd, all for one event.
                if ((playbackState == Player.STATE_ENDED) && (listner != null)) {

                    listner.onPlayingEnd();
                    Log.i("AAAA", "AAA");
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

                Log.i(TAG, "onRepeatModeChanged: ");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.i(TAG, "onShuffleModeEnabledChanged: ");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.i(TAG, "onPlayerError: ");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.i(TAG, "onPositionDiscontinuity: ");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.i(TAG, "onPlaybackParametersChanged: ");
            }

            @Override
            public void onSeekProcessed() {
                Log.i(TAG, "onSeekProcessed: ");
            }

        });

    }

    public PlayerView getPlayerView() {

        return mPlayerView;
    }

    /**
     * Replaces whatever is loaded: prepares a new source for url, starts it, and tells the
     * listener playback began.
     */
    public void playStream(String url) {

        uriString = url ;
        Uri uri = Uri.parse(uriString);

        // The test is a case-insensitive substring check, so any URL containing m3u8 anywhere,
        // even in its query, is treated as HLS.
        BaseMediaSource mediaSource = null;

        // HLS playlists get their own source, everything else goes through the extractor source
        if (uriString.toUpperCase().contains("M3U8"))

            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(uri, null, null);
        else{


            // The explicit DefaultExtractorsFactory lets the source probe common container formats
            // such as MP3 or MP4.
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory())
                    .createMediaSource(uri);
        }

        if (mPlayer != null && mediaSource != null) {
            // Prepare the player with the source.
            mPlayer.prepare(mediaSource);


            // Playback starts once enough is buffered, but the listener is told immediately,
            // before any sound is produced.
            mPlayer.setPlayWhenReady(true);
            listner.onPlayingBegin();
        }
    }
    /**
     * Only clears playWhenReady, keeping the position and loaded source so resumePlayer continues
     * where it stopped.
     */
    public void pausePlayer() {


        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.getPlaybackState();

        }
    }

    public void resumePlayer() {

        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            mPlayer.getPlaybackState();

        }
    }

    /**
     * True whenever playback is requested, including while buffering or after reaching the end
     * with the flag still set.
     */
    public Boolean isPlayerPlaying(){

        return mPlayer.getPlayWhenReady() ;
    }

    /**
     * Reads the text at urlPath into a list, one entry per line with blank lines included, on the
     * calling thread. It returns null for a null path or on any read or network failure, and an
     * empty list for an empty file.
     */
    public ArrayList<String> readURLs(String urlPath) {
        if (urlPath == null)

            return null;
        ArrayList<String> urlList = new ArrayList<String>();
        // try-with-resources closes the reader and its stream on both success and failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(urlPath).openStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {

                urlList.add(line);
            }
            return urlList;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }
}
