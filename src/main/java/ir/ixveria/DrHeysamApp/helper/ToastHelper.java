/*
 * Static shortcuts that build and show a new Android toast, either short or long, from a string
 * resource id or from literal text.
 */
package ir.ixveria.DrHeysamApp.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, int textResourceId) {
        Toast.makeText(context, textResourceId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int textResourceId) {
        Toast.makeText(context, textResourceId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
