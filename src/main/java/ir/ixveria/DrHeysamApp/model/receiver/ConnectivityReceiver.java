/*
 * Reads the connectivity state through the app-wide G.context at the moment of the call; it only
 * queries and keeps no state.
 */
package ir.ixveria.DrHeysamApp.model.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.ixveria.DrHeysamApp.view.G;

public class ConnectivityReceiver {

    /**
     * True while the active network is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, and that counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
