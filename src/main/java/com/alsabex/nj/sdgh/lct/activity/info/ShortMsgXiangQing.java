/*
 * Shows one message's detail from the JSON string in the "DETAIL" intent extra. The "ggbt" value
 * becomes the navigation bar title, "ggsj" fills the time label and "ggnr" is HTML rendered into
 * the content TextView. The main rendering path is fromText: HtmlText parses the markup, Glide
 * loads each image asynchronously, images are limited to the screen width minus the view's
 * padding, and taps on images or links open an ACTION_VIEW intent. testMode is a second path that
 * runs Html.fromHtml on a worker thread. Its ImageGetter either downloads a URL synchronously
 * through getUrlDrawable or decodes an inline base64 payload through stringToBitmap, choosing
 * between them with checkIsUrl, and then posts the finished text back to the UI thread.
 */
package com.alsabex.nj.sdgh.lct.activity.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import me.wcy.htmltext.HtmlImageLoader;
import me.wcy.htmltext.HtmlText;
import me.wcy.htmltext.OnTagClickListener;

import retrofit2.Retrofit;

public class ShortMsgXiangQing extends AppBaseRetrofitActivity {


    private static final String TAG = "ShortMsgXiangQing";
    private TextView msg_lbl_time;
    private TextView mTextView;
    private NavigationBar navbar;


    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the Retrofit instance held by the application object, so this screen shares its
        // base URL and configuration.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // The status bar style is set as a side effect of supplying the layout id.
        Common.setStatusBarNoColor(this);
        return R.layout.msg_xiangqing;
    }

    @Override
    protected void initializData() {

    }

    @Override
    protected void setupView() {

        // Every field below is read from this object, so the extra must be present and must hold a
        // JSON object with the keys ggbt, ggsj and ggnr.
        JSONObject dxx = JSON.parseObject(getIntent().getStringExtra("DETAIL"));

        navbar = findViewById(R.id.msg_title);
        navbar.setTitle(dxx.getString("ggbt"));

        msg_lbl_time = findViewById(R.id.msg_lbl_time);
        msg_lbl_time.setText(dxx.getString("ggsj"));
        mTextView = findViewById(R.id.msg_lbl_neirong);

        String ggnr = dxx.getString("ggnr");

        fromText(ggnr);
    }

    /**
     * The parsing runs on a new thread because the ImageGetter can block on a network download;
     * only the final setText is handed back to the main thread.
     */
    public void testMode(final String ggnr){
        new Thread(new Runnable() {
            public void run() {


                Html.ImageGetter imageGetter = new Html.ImageGetter() {

                    @SuppressLint("NewApi")
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        // Html.fromHtml calls this once per img tag with its src attribute.
                        // Returning null means no drawable is supplied for that tag.
                        if (source == null) {
                            return null;

                        }else if(checkIsUrl(source)){

                            drawable = getUrlDrawable(mTextView.getContext(), source);

                        }else{
                            // For "data:image/png;base64,AAAA", indexOf returns 15 and adding the
                            // 7 characters of "base64," gives 22, so the substring starts right
                            // after the comma. If "base64," is absent, indexOf gives -1, i becomes
                            // 6, and the first six characters are skipped.
                            int i = source.indexOf("base64,") + 7;
                            String base64 = source.substring(i);
                            Log.d(TAG, "getDrawable: imageContent length ="+base64.length());
                            Bitmap bitmap = stringToBitmap(base64);
                            drawable = new BitmapDrawable(mTextView.getContext().getResources(), bitmap);//创建drawable
                            // A Drawable's bounds start empty, so without this call the image
                            // would be laid out with zero size.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());//设置大小

                        }
                        return drawable;
                    }
                };



                // fromHtml invokes imageGetter synchronously on this worker thread, so all
                // downloads and decodes finish before charSequence exists.
                final CharSequence charSequence = Html.fromHtml(ggnr,imageGetter,null);
                // Views may only be changed on the UI thread, so the parsed text is posted there.
                ShortMsgXiangQing.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextView.setText(charSequence);

                    }
                });



            }
        }).start();

    }

    private void jupActivity(int index, List<String> imageUrlList) {

    }



    /**
     * Example: a 1080 px wide display with 24 px left and right padding gives 1032 px. This is the
     * maximum image width reported to HtmlText.
     */
    private int getTextWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
    }

    private void fromText(String ggnr) {

        Log.d(TAG, "setupView: ggnr="+ggnr);
        // Without LinkMovementMethod the clickable spans that HtmlText creates would not receive
        // taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlText.from(ggnr)
                .setImageLoader(new HtmlImageLoader() {
                    @Override
                    public void loadImage(final String url, final Callback callback) {

                        Log.d(TAG, "loadImage: url=" + url);
                        // Glide.with(Activity) ties the request to this activity's lifecycle, and
                        // the bitmap is delivered asynchronously to the target below.
                        Glide.with(ShortMsgXiangQing.this)
                                .asBitmap()
                                .load(url)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // Hands the decoded bitmap to HtmlText so it can place it
                                        // in the rendered text.
                                        callback.onLoadComplete(resource);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                    }
                                });
                    }

                    @Override
                    public Drawable getDefaultDrawable() {
                        // The same rotating drawable serves as both the loading placeholder and
                        // the error image.
                        Drawable drawable = ContextCompat.getDrawable(ShortMsgXiangQing.this, R.drawable.load_anim_rotation);
                        return drawable;
                    }

                    @Override
                    public Drawable getErrorDrawable() {
                        Drawable drawable = ContextCompat.getDrawable(ShortMsgXiangQing.this, R.drawable.load_anim_rotation);
                        return drawable;
                    }

                    @Override
                    public int getMaxWidth() {
                        return getTextWidth();
                    }

                    @Override
                    public boolean fitWidth() {
                        return false;
                    }
                })
                .setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onImageClick(Context context, List<String> imageList, int position) {

                        Log.d(TAG, "onImageClick: imageUrlList.size =" + imageList.size());
                        // position indexes the list of image URLs that HtmlText collected from the
                        // markup.
                        String url = imageList.get(position);
                        // ACTION_VIEW lets any installed app that handles the URI open it. If none
                        // can, the thrown exception is only printed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLinkClick(Context context, String url) {
                        // Links are opened the same way as images, with failures only printed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                })
                .into(mTextView);
    }


    /**
     * 将base64转换成bitmap图片
     *
     * @param string base64字符串
     * @return bitmap
     */

    private static Bitmap stringToBitmap(String string) {
        byte[] bitmapArray;
        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null when the bytes are not a decodable image.
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }


    /**
     * 判断字符串是否为带主机名的url
     */
    private static boolean checkIsUrl(String string){

        boolean isUrl = false;
        try {
            Log.d(TAG, "checkIsUrl"+string);
            URL url = new URL(string);
            if(url.getHost()==null){
                isUrl = false;
            }else{
                isUrl = true;

            }

        }catch (Exception e){


        }
        return isUrl;
    }


    // 从url下载图片并生成drawable，失败时返回null
    private static Drawable getUrlDrawable(final Context context, final String urlpath) {
        Drawable drawable = null;
        try {
            URL url = new URL(urlpath);
            // openStream performs blocking network I/O, so this must not be called on the main
            // thread. testMode calls it only from its worker thread.
            InputStream is = url.openStream();
            Log.d(TAG, "is is "+is.toString());
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            drawable = new BitmapDrawable(context.getResources(), bitmap);

            // As with the base64 case, the bounds must be set or the drawable would be laid out
            // with zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }



}
