/*
 * Checks the settings dialog that switches the interface language. choose opens the dialog from
 * the settings button and expects two choices, ordered English then Arabic and written in the
 * current language. It clicks one and expects ActivityMain to finish and restart itself, then
 * builds the new instance from the captured intent. The chosen language is kept in default shared
 * preferences under "language", and the home tab title shows which resources are active.
 */
package ir.ixveria.DrHeysamApp.view.activity_main;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import ir.ixveria.DrHeysamApp.Harness;
import ir.ixveria.DrHeysamApp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LanguageTest extends Harness {

    static String home(ActivityMain a) {
        return a.<android.support.design.widget.BottomNavigationView>findViewById(R.id.navigation)
                .getMenu().findItem(R.id.navigation_home).getTitle().toString();
    }

    /** Picks item which of the settings dialog, checks the old screen closed, and starts the new one. */
    static ActivityMain choose(ActivityMain a, int which, String english, String arabic) {
        a.findViewById(R.id.btnSetting).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = list.getAdapter();
        assertEquals(2, items.getCount());
        assertEquals(english, items.getItem(0));
        assertEquals(arabic, items.getItem(1));
        list.performItemClick(null, which, which);
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMain.class, next).setup().get();
    }

    @Test
    public void settingsDialogSwitchesBetweenArabicAndEnglish() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // With no stored preference the app starts in Arabic, so the choices are listed in Arabic.
        assertEquals("الرئيسية", home(a));
        a = choose(a, 0, "الإنجليزية", "العربية");
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(a).getString("language", null));
        assertEquals("Home", home(a));
        // Strings fetched from the restarted activity also come from English resources, not only
        // the menu titles.
        assertEquals("Library", a.getString(R.string.title_library));
        a = choose(a, 1, "English", "Arabic");
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(a).getString("language", null));
        assertEquals("الرئيسية", home(a));
    }
}
