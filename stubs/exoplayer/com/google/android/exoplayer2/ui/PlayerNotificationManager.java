// Stand-in for ExoPlayer 2.8's PlayerNotificationManager: an ongoing media notification for a player (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.android.exoplayer2.Player;

/**
 * While a player is set, notification notificationId shows the adapter's title, text, content
 * intent and large icon, and is re-posted on every player state change (settings changed later show
 * from then on); with play/pause actions on it has one action toggling playWhenReady. setPlayer(null)
 * cancels it.
 */
public class PlayerNotificationManager {

    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        /** May return null and hand the icon later to callback.onBitmap. */
        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    /** Re-posts the notification with a large icon that arrived late. */
    public final class BitmapCallback {
        private final Player forPlayer;

        private BitmapCallback(Player forPlayer) {
            this.forPlayer = forPlayer;
        }

        public void onBitmap(Bitmap bitmap) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bitmap != null && player == forPlayer) postNotification(bitmap);
            });
        }
    }

    private static int instanceCount;

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter adapter;
    private final NotificationManager notificationManager;
    private final String playPauseAction;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            postNotification(null);
        }
    };
    private final BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    };
    private Player player;
    private int color;
    private int visibility = NotificationCompat.VISIBILITY_PRIVATE;
    private boolean usePlayPauseActions = true;
    private boolean ongoing = true;

    private PlayerNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter adapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.adapter = adapter;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        playPauseAction = "com.google.android.exoplayer.playpause." + context.getPackageName() + "." + (instanceCount++);
    }

    /** Creates the channel (API 26+, low importance, named by channelName) and a manager posting to it. */
    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId, int channelName,
                                                                         int notificationId, MediaDescriptionAdapter adapter) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        return new PlayerNotificationManager(context, channelId, notificationId, adapter);
    }

    public void setPlayer(Player player) {
        if (this.player == player) return;
        if (this.player != null) {
            this.player.removeListener(listener);
            context.unregisterReceiver(playPauseReceiver);
            notificationManager.cancel(notificationId);
        }
        this.player = player;
        if (player == null) return;
        player.addListener(listener);
        IntentFilter filter = new IntentFilter(playPauseAction);
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(playPauseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(playPauseReceiver, filter);
        postNotification(null);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setUsePlayPauseActions(boolean usePlayPauseActions) {
        this.usePlayPauseActions = usePlayPauseActions;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    private void postNotification(Bitmap largeIcon) {
        if (player == null) return;
        if (largeIcon == null) largeIcon = adapter.getCurrentLargeIcon(player, new BitmapCallback(player));
        // The small icon is fixed to the platform play drawable and no media style is applied,
        // whereas ExoPlayer's manager uses its own small-icon resource and a MediaStyle
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(adapter.getCurrentContentTitle(player))
                .setContentText(adapter.getCurrentContentText(player))
                .setContentIntent(adapter.createCurrentContentIntent(player))
                .setLargeIcon(largeIcon)
                .setColor(color)
                .setVisibility(visibility)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true);
        // Only a single play/pause toggle with a fixed English label is added here; ExoPlayer's
        // manager sends separate play and pause broadcasts, takes its labels from its string
        // resources, and can also show previous, rewind, fast-forward, next and stop actions.
        if (usePlayPauseActions) {
            boolean playing = player.getPlayWhenReady();
            Intent intent = new Intent(playPauseAction).setPackage(context.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                    playing ? "Pause" : "Play", pi);
        }
        notificationManager.notify(notificationId, builder.build());
    }
}
