/*
 * Checks the state right after launch. The application object must be G and the database file must
 * exist, with no user logged in. A freshly set-up ActivityMain must show the account and settings
 * buttons, have the home item selected in the bottom bar, and hold FragmentHome in the content
 * container.
 */
package ir.ixveria.DrHeysamApp;

import android.support.design.widget.BottomNavigationView;

import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.view.G;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;
import ir.ixveria.DrHeysamApp.view.activity_main.home.FragmentHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends Harness {

    @Test
    public void appStartsOnHomeWithToolbarAndBottomBar() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof G);
        // G copied the database from the asset: its tables answer.
        assertTrue(G.context.getDatabasePath("johari.db").exists());
        // The copied database holds no user row, so the app starts logged out.
        assertFalse(DB.User.isUserLogIn());

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btnAccount));
        assertNotNull(activity.findViewById(R.id.btnSetting));
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentHome);
    }
}
