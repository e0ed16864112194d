// Stand-in for me.wcy.htmltext (HtmlText library): HTML into a TextView, handing on to android.text.Html.
package me.wcy.htmltext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the HTML with Html.fromHtml. Each image shows the loader's default drawable until the
 * loader hands over its bitmap (or the error drawable); images and links call the listener.
 */
public class HtmlText {
    private final String source;
    private HtmlImageLoader imageLoader;
    private OnTagClickListener onTagClickListener;

    private HtmlText(String source) {
        this.source = source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source);
    }

    public HtmlText setImageLoader(HtmlImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public HtmlText setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
        return this;
    }

    public void into(final TextView textView) {
        final List<String> imageUrls = new ArrayList<>();
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String url) {
                imageUrls.add(url);
                final ImageDrawable drawable = new ImageDrawable();
                if (imageLoader == null) {
                    return drawable;
                }
                drawable.show(imageLoader.getDefaultDrawable(), imageLoader);
                imageLoader.loadImage(url, new HtmlImageLoader.Callback() {
                    @Override
                    public void onLoadComplete(Bitmap bitmap) {
                        drawable.show(new BitmapDrawable(textView.getResources(), bitmap), imageLoader);
                        textView.setText(textView.getText());
                    }

                    @Override
                    public void onLoadFailed() {
                        drawable.show(imageLoader.getErrorDrawable(), imageLoader);
                        textView.setText(textView.getText());
                    }
                });
                return drawable;
            }
        };
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(source == null ? "" : source, imageGetter, null));
        if (onTagClickListener != null) {
            ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
            for (int i = 0; i < images.length; i++) {
                final int position = i;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onTagClickListener.onImageClick(widget.getContext(), imageUrls, position);
                    }
                }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(link);
                int end = text.getSpanEnd(link);
                text.removeSpan(link);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onTagClickListener.onLinkClick(widget.getContext(), link.getURL());
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }

    /** Shows another drawable in place of the image, sized to the loader's width. */
    private static final class ImageDrawable extends Drawable {
        private Drawable shown;

        void show(Drawable drawable, HtmlImageLoader loader) {
            shown = drawable;
            if (drawable == null) {
                return;
            }
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            int maxWidth = loader.getMaxWidth();
            if (maxWidth > 0 && (loader.fitWidth() || width > maxWidth)) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            if (shown != null) {
                shown.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
