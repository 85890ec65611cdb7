/*
 * A Glide bitmap target that can paint the result onto any view, not only an ImageView.
 * onResourceReady hands the bitmap to onBitmapLoaded, which subclasses may override to change or
 * extend what happens to it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Sets each loaded bitmap as the view's background.
 */
public class ImageTarget extends SimpleTarget<Bitmap> {
    private Context context;
    private View view;

    public ImageTarget(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        onBitmapLoaded(resource);
    }

    protected void onBitmapLoaded(Bitmap bitmap) {
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }
}
