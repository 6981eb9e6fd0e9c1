// Stand-in for ExoPlayer 2.8's PlayerControlView: one Play/Pause button toggling the player's playWhenReady (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** The button reads "Pause" while the player's playWhenReady is true, else "Play". */
public class PlayerControlView extends FrameLayout {

    private final Button playPauseButton;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateButton();
        }
    };
    private Player player;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new Button(context);
        playPauseButton.setOnClickListener(v -> {
            if (player == null) return;
            player.setPlayWhenReady(!player.getPlayWhenReady());
            updateButton();
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateButton();
    }

    public Player getPlayer() {
        return player;
    }

    /** The player is listened to only while this view is attached to a window. */
    public void setPlayer(Player player) {
        if (this.player == player) return;
        if (this.player != null) this.player.removeListener(listener);
        this.player = player;
        if (player != null && isAttachedToWindow()) player.addListener(listener);
        updateButton();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player != null) player.addListener(listener);
        updateButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) player.removeListener(listener);
    }

    private void updateButton() {
        playPauseButton.setText(player != null && player.getPlayWhenReady() ? "Pause" : "Play");
    }
}
