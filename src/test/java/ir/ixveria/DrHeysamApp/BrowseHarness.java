/*
 * Adds to Harness the controls the browsing tests need. It switches the device network through
 * Robolectric's ConnectivityManager shadow, stops the stub server and restarts it after any test
 * that left it down, and reaches RecyclerView rows by forcing a scroll and a fixed 1000 by 1000
 * layout.
 */
package ir.ixveria.DrHeysamApp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.view.G;

import org.junit.After;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the browsing tests: network state, laying out lists, started activities. */
abstract class BrowseHarness extends Harness {

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo makes ConnectivityReceiver.isConnected true, and null
        // makes it false.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static boolean serverDown;

    /** Stops or restarts the server replacement of this test class. */
    static void server(boolean up) throws Exception {
        if (up) server = StubServer.start(8642);
        else server.stop(0);
        serverDown = !up;
    }

    @After
    public void restartServer() throws Exception {
        if (serverDown) server(true);
    }

    static void layout(View v) {
        v.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(1000, EXACTLY));
        v.layout(0, 0, 1000, 1000);
    }

    /** Scrolls the list to the item, as a user would, and returns its view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
