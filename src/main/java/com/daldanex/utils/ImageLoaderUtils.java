/*
 * Static helpers that put images into an ImageView through Glide. The local-media methods build a
 * RequestOptions set: placeholder, error image, RGB_565 decoding, a fixed or caller-chosen size,
 * and automatic disk caching. Each of them both installs that set as the RequestManager default
 * and applies it to the request. The displayPic and displayerBg overloads accept a Context,
 * Activity or Fragment and pass down to one private RequestManager variant per family, where an
 * empty URL clears the image and shows the music_11 background.
 */
package com.daldanex.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.raltenia.rxdrone.R;

import java.io.File;

/**
 * 描述: UI相关的图片的加载<br>
 */

public class ImageLoaderUtils {

    /**
     * Callback shape for load results: the image URI and target view on success, plus a reason
     * string on failure.
     */
    public interface ImageLoadingListener {
        void onLoadingComplete(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view, String failReason);
    }


    private static final String TAG = ImageLoaderUtils.class.getSimpleName();

    public static void displayLoactionVideoCover(Context context, Uri cover, final ImageView imageView){
        // fitCenter after centerCrop replaces the crop transform, so the image is scaled to fit
        // 320x180 without cropping. Decoded as RGB_565 at 2 bytes per pixel, a 320x180 bitmap
        // takes 115200 bytes instead of 230400 in ARGB_8888.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.camera_defaut)
                .error(R.mipmap.camera_defaut)
                .format(DecodeFormat.PREFER_RGB_565)
                .fitCenter() // deal with centerCrop()
                .override(320, 180)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // setDefaultRequestOptions changes the RequestManager for this context, so later
        // Glide.with loads from the same context start from these options too; apply then adds
        // them to this request as well.
        Glide.with(context).setDefaultRequestOptions(options).load(cover).apply(options).into(imageView);
    }

    /**
     * Same options as the video cover, except that a loading image is shown while the file
     * decodes; camera_defaut is still used on error.
     */
    public static void displayLoactionPic(Context context, File cover, final ImageView imageView){
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.camera_defaut)
                .format(DecodeFormat.PREFER_RGB_565)
                .fitCenter() // deal with centerCrop()
                .override(320, 180)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(context).setDefaultRequestOptions(options).load(cover).apply(options).into(imageView);
    }

    /**
     * Uri form of the File overload above, with identical options.
     */
    public static void displayLoactionPic(Context context, Uri cover, final ImageView imageView){
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.camera_defaut)
                .format(DecodeFormat.PREFER_RGB_565)
                .fitCenter() // deal with centerCrop()
                .override(320, 180)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(context).setDefaultRequestOptions(options).load(cover).apply(options).into(imageView);
    }

    /**
     * centerInside replaces centerCrop, so an image larger than width x height is scaled down to
     * fit inside it with its aspect ratio kept. For example, 4000x3000 into 400x400 gives 400x300,
     * while a smaller image keeps its size.
     */
    public static void displayLoactionPicS(Context context, Uri cover, final ImageView imageView, int width, int height){

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.camera_defaut)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerInside() // deal with centerCrop()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(context).setDefaultRequestOptions(options).load(cover).apply(options).into(imageView);

    }

    private static void displayHead(RequestManager glide, Context context, String url, final ImageView imageView, int defaultId) {
    }

    /**
     * 加载图片，或者设定哟个默认显示图
     *
     */
    public static void displayPic(Context context, String url, final ImageView imageView) {
        // The RequestManager follows this context's lifecycle; radius 0 and no listener are passed
        // on.
        displayPic(Glide.with(context), context, url, imageView, 0, null);
    }

    public static void displayPic(Activity activity, String url, final ImageView imageView) {
        // Glide.with(activity) ties the request to the activity's lifecycle, while only the
        // application context is passed further down.
        displayPic(Glide.with(activity), activity.getApplicationContext(), url, imageView, 0, null);
    }

    public static void displayPic(Fragment fragment, String url, final ImageView imageView) {
        displayPic(fragment, url, imageView, 0);
    }

    /**
     * @param cornerRadiusDp 图片有默认是直角的，如果需要圆角 dp 单位 大小设定最好和 imageView 的大小相关，
     */
    public static void displayPic(Context context, String url, final ImageView imageView, int cornerRadiusDp) {
        displayPic(Glide.with(context), context, url, imageView, cornerRadiusDp, null);
    }


    public static void displayPic(Activity activity, String url, final ImageView imageView, int cornerRadiusDp) {
        // Same lifecycle split as the shorter Activity overload, with the caller's corner radius.
        displayPic(Glide.with(activity), activity.getApplicationContext(), url, imageView, cornerRadiusDp, null);
    }

    public static void displayPic(Fragment fragment, String url, final ImageView imageView, int cornerRadiusDp) {
        displayPic(fragment, url, imageView, cornerRadiusDp, null);
    }


    public static void displayPic(Context context, String url, final ImageView imageView, int cornerRadiusDp, final ImageLoadingListener imageLoadingListener) {
        displayPic(Glide.with(context), context, url, imageView, cornerRadiusDp, imageLoadingListener);
    }


    public static void displayPic(Activity activity, String url, final ImageView imageView, int cornerRadiusDp, ImageLoadingListener imageLoadingListener) {
        // Full Activity form: lifecycle from the activity, application context passed down, plus
        // the caller's radius and listener.
        displayPic(Glide.with(activity), activity.getApplicationContext(), url, imageView, cornerRadiusDp, imageLoadingListener);

    }

    public static void displayPic(Fragment fragment, String url, final ImageView imageView, int cornerRadiusDp, final ImageLoadingListener imageLoadingListener) {
    }

    private static void displayPic(RequestManager glide, Context context, String url, final ImageView imageView, int cornerRadiusDp, final ImageLoadingListener imageLoadingListener) {
        // TextUtils.isEmpty is true for both null and "". The drawable is cleared first so the
        // music_11 background set next is not hidden behind an older image.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(R.mipmap.music_11);
        }
    }


    public static void displayerBg(Context context, String url, final ImageView imageView) {
        // The displayerBg overloads mirror displayPic: each Context or Activity form supplies the
        // RequestManager and passes radius 0 unless one is given.
        displayerBg(Glide.with(context), context, url, imageView, 0, null);
    }

    public static void displayerBg(Activity activity, String url, final ImageView imageView) {
        // Lifecycle comes from the activity, but the application context is passed down.
        displayerBg(Glide.with(activity), activity.getApplicationContext(), url, imageView, 0, null);
    }

    public static void displayerBg(Fragment fragment, String url, final ImageView imageView) {
        displayerBg(fragment, url, imageView, 0);
    }

    /**
     * @param cornerRadiusDp 图片有默认是直角的，如果需要圆角 dp 单位 大小设定最好和 imageView 的大小相关，
     */
    public static void displayerBg(Context context, String url, final ImageView imageView, int cornerRadiusDp) {
        displayerBg(Glide.with(context), context, url, imageView, cornerRadiusDp, null);
    }


    public static void displayerBg(Activity activity, String url, final ImageView imageView, int cornerRadiusDp) {
        displayerBg(Glide.with(activity), activity.getApplicationContext(), url, imageView, cornerRadiusDp, null);
    }

    public static void displayerBg(Fragment fragment, String url, final ImageView imageView, int cornerRadiusDp) {
    }

    private static void displayerBg(RequestManager glide, Context context, String url, final ImageView imageView, int cornerRadiusDp, final ImageLoadingListener imageLoadingListener) {
        // Same empty-URL handling as displayPic: a null or empty url clears the image and shows
        // music_11 behind it.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(R.mipmap.music_11);
        }
    }

    /**
     * http 地址增加 Keep-Alive 头部
     *
     * @param url
     * @return
     */
    private static GlideUrl wrapUrl(String url) {
        if(url.startsWith("http")) {
            LazyHeaders lazyHeaders = new LazyHeaders.Builder().addHeader("Keep-Alive", "timeout=60").build();
            GlideUrl glideUrl = new GlideUrl(url, lazyHeaders);
            return glideUrl;
        }else {
            return new GlideUrl(url);
        }
    }

}
