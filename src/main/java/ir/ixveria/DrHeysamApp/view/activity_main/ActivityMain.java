/*
 * Hosts the main screen, made of a toolbar with account and settings buttons, a bottom navigation
 * bar, and a content area whose fragment replaceContentWith swaps. Before the layout is inflated,
 * the saved "language" preference (default "ar") is applied to the resources. Choosing a new
 * language saves it and restarts the activity so it takes effect. The static activity, navigation
 * and handler fields let other classes reach this screen, and activity must be set before
 * replaceContentWith runs. The account button and the library tab both branch on
 * DB.User.isUserLogIn.
 */
package ir.ixveria.DrHeysamApp.view.activity_main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityLogin;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityProfile;
import ir.ixveria.DrHeysamApp.view.activity_main.category.FragmentCategory;
import ir.ixveria.DrHeysamApp.view.activity_main.home.FragmentHome;
import ir.ixveria.DrHeysamApp.view.activity_main.library.FragmentLibrary;
import ir.ixveria.DrHeysamApp.view.activity_main.library.FragmentNoLibrary;
import ir.ixveria.DrHeysamApp.view.activity_main.search.FragmentSearch;

import java.util.Locale;

public class ActivityMain extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it is created once per class load and shared by every instance of this activity.
     */
    public static Handler handler = new Handler();
    /**
     * Set in onCreate. After a language restart it points to the newest instance, which is the one
     * replaceContentWith then uses.
     */
    public static AppCompatActivity activity;
    public static BottomNavigationView navigation;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    /**
     * One home fragment is reused each time the home tab is chosen, while the other tabs build a
     * new fragment on every selection.
     */
    private FragmentHome home = new FragmentHome();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must run before setContentView, so the inflated layout uses strings for the saved
        // locale.
        configResource();

        setContentView(R.layout.activity_main);
        activity = this;
        initToolbar();
        initBottomNavigation();

        // Shows home at startup, matching the tab selected in initBottomNavigation.
        replaceContentWith(home);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.btnAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user opens the profile; anyone else opens the login screen.
                if (DB.User.isUserLogIn()) {
                    startActivity(new Intent(ActivityMain.this, ActivityProfile.class));
                } else {
                    startActivity(new Intent(ActivityMain.this, ActivityLogin.class));
                }
            }
        });
        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeLanguageDialog();
            }
        });

    }

    private void initBottomNavigation() {
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        // Home is selected before this activity becomes the listener, so this first selection does
        // not reach onNavigationItemSelected. onCreate shows home itself.
        navigation.setSelectedItemId(R.id.navigation_home);
        navigation.setOnNavigationItemSelectedListener(this);
    }

    /**
     * Static, so other classes can switch the content. replace removes whatever fragment currently
     * fills R.id.content.
     */
    public static void replaceContentWith(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void showChangeLanguageDialog() {

        // The order of this array must match the switch below: index 0 is English and index 1 is
        // Arabic.
        final String[] languages = {
                getResources().getString(R.string.lang_english),
                getResources().getString(R.string.lang_arabic)};

        new AlertDialog.Builder(this)
                .setTitle(R.string.change_language)
                .setItems(languages, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:     // English
                                changeLanguage("en");
                                break;

                            case 1:     // Arabic
                                changeLanguage("ar");
                                break;
                        }

                        // Restarting makes onCreate run configResource again, which reads the
                        // newly saved code. For example, picking Arabic stores "ar" and the new
                        // instance opens with an Arabic locale.
                        finish();
                        startActivity(new Intent(ActivityMain.this, ActivityMain.class));
                    }
                })
                .show();
    }

    public void changeLanguage(String language) {
        // Only saves the code. The locale is applied on the next onCreate.
        preferences.edit().putString("language", language).apply();
    }

    private void configResource() {
        // Falls back to "ar" when no language has been saved, so a first launch starts in Arabic.
        String language = preferences.getString("language", "ar");
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // The change goes into this activity's resources before any view is inflated.
        conf.setLocale(new Locale(language));
        resources.updateConfiguration(conf, dm);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true marks the tapped tab as selected; false for an unknown id leaves the
        // selection unchanged.
        switch (item.getItemId()) {
            case R.id.navigation_home: {
                replaceContentWith(home);
                return true;
            }
            case R.id.navigation_category: {
                replaceContentWith(new FragmentCategory());
                return true;
            }
            case R.id.navigation_search: {
                replaceContentWith(new FragmentSearch());
                return true;
            }
            case R.id.navigation_library: {
                // Shows FragmentLibrary for a logged-in user and FragmentNoLibrary otherwise. An
                // exception from the check or the transaction is caught, and the tab is still
                // reported as selected.
                try {
                    if (DB.User.isUserLogIn())
                        replaceContentWith(new FragmentLibrary());
                    else
                        replaceContentWith(new FragmentNoLibrary());
                } catch (Exception e) {
                    /* do nothing*/
                }
                return true;
            }
        }
        return false;
    }
}
