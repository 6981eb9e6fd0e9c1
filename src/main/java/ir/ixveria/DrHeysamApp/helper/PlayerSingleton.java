/*
 * Keeps a single lazily created MediaPlayer subclass; the private constructor forces every caller
 * through getInstance to share it.
 */
package ir.ixveria.DrHeysamApp.helper;

import android.media.MediaPlayer;

public class PlayerSingleton  extends MediaPlayer {

    private static PlayerSingleton PlayerSingleton;

    public static PlayerSingleton getInstance() {

        if (PlayerSingleton == null) {

            PlayerSingleton = new PlayerSingleton();
        }

        return PlayerSingleton;

    }

    private PlayerSingleton() {
        super();
    }
}
