package ir.ixveria.DrHeysamApp.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, where no phone is: Robolectric hosts the app as a device would (the
 * Application G from the manifest, then ActivityMain), against the server replacement in
 * stubs/server. It waits while the home screen loads, prints the texts on screen and saves a PNG
 * of the screen (target/screen.png). JUnit only carries Robolectric; this is not a test.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h900dp")
    public static class Screen {

        @Test
        public void start() throws Exception {
            HttpServer server = StubServer.start(8642);
            try {
                ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
                LinearLayout lists = activity.findViewById(R.id.lnrHomeList);
                for (int i = 0; i < 200 && (lists == null || lists.getChildCount() < 3); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    lists = activity.findViewById(R.id.lnrHomeList);
                }
                // A little longer for the covers.
                for (int i = 0; i < 40; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                View screen = activity.getWindow().getDecorView();
                printTexts(screen);
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen saved: target/screen.png");
            } finally {
                server.stop(0);
            }
        }

        private void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
