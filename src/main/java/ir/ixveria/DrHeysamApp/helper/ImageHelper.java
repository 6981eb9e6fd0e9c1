/*
 * Loads an image into an ImageView through Glide, from either a URL string or a resource id; both
 * overloads apply the same center crop and cross-fade before binding.
 */
package ir.ixveria.DrHeysamApp.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageHelper {

    public static void load(Context context, String url, ImageView imageView){

        Glide.with(context)
                .load(url)
                .centerCrop()
                .crossFade()
                .into(imageView);
    }

    public static void load(Context context, int imageResourcreId, ImageView imageView){

        Glide.with(context)
                .load(imageResourcreId)
                .centerCrop()
                .crossFade()
                .into(imageView);
    }
}
