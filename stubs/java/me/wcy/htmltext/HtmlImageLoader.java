// Stand-in for me.wcy.htmltext (HtmlText library): how HtmlText gets the images of <img> tags.
package me.wcy.htmltext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface HtmlImageLoader {

    interface Callback {
        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed();
    }

    void loadImage(String url, Callback callback);

    Drawable getDefaultDrawable();

    Drawable getErrorDrawable();

    int getMaxWidth();

    boolean fitWidth();
}
