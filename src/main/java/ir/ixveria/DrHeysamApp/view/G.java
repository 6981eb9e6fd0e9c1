/*
 * Application subclass that stores itself as a static context and records the package name when
 * the process starts, for app-wide use. It then has HelperDB create the local database, which
 * happens before any activity is created.
 */
package ir.ixveria.DrHeysamApp.view;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import ir.ixveria.DrHeysamApp.model.db.HelperDB;

public class G extends Application

{
    private static final String TAG = "BILLING";
    /**
     * Assigned in onCreate and static, so any class can reach a Context without one being passed
     * in.
     */
    public static Context context;
    public static AppCompatActivity activity;
    public static String packageName;
    public String adMobBannerId = "";
    public String adMobInterstitialId = "";
    public String adMobRewardedVideo = "";

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;
        packageName = getPackageName();

        HelperDB helperDB = new HelperDB();
        helperDB.createDB();
    }

    private void startSetupAdMob()
    {
    }

    private void startSetupInAppBilling()
    {
    }
}
