// Stand-in for ExoPlayer 2.8's PlayerView: a frame holding a PlayerControlView for its player (no registry serves the 2.8 API the app calls).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private final PlayerControlView controller;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        controller.setVisibility(View.GONE);
    }

    public void setUseController(boolean useController) {
        controller.setVisibility(useController ? View.VISIBLE : View.GONE);
    }

    public void setPlayer(Player player) {
        controller.setPlayer(player);
    }

    public Player getPlayer() {
        return controller.getPlayer();
    }
}
