/*
 * Thin Glide wrappers that load an image from a URL string or a Uri into an ImageView, showing the
 * same drawable resource while loading and when loading fails.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    public static void loadImage(Context context, ImageView imageView, String url, int placeholderRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, Uri uri, int placeholderRes) {
        Glide.with(context).load(uri).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }
}
