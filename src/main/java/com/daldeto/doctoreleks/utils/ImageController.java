package com.daldeto.doctoreleks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.ImageView;

import com.daldeto.doctoreleks.AppApplication;
import com.daldeto.doctoreleks.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Helper class for working with {@code ImageView} images
 */
public class ImageController {

    public static final int NO_IMAGE = -1;
    /**
     * Disk cache limit in bytes: 100 * 1024 * 1024 = 104857600.
     */
    private static final int MAX_CASH = 100 * 1024 * 1024; //100mb
    private static final int CORNER = 5;
    private static final int FADE_IN_DURATION = 500;

    /**
     * Built during class initialisation, so R resources must be resolvable when the class first
     * loads.
     */
    private static DisplayImageOptions options = getDefaultOptions();

    /**
     * Setup cache, base configuration
     *
     * @param context
     */
    public static void init(Context context) {
        // A weak-reference memory cache lets the runtime reclaim decoded bitmaps under memory
        // pressure, while the disk cache is capped at MAX_CASH.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(MAX_CASH).build();

        // Must run before any other method here, since they all go through the ImageLoader
        // singleton.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Passing true makes the loader serve only cached images and skip network fetches until called
     * again with false.
     */
    static void denyDownload(boolean b) {
        ImageLoader.getInstance().denyNetworkDownloads(b);
    }

    /**
     * Retrieve cache URI of {@code ImageView} images
     *
     * @param iv {@code ImageView} you wanna get if downloaded
     * @return caches URI; null if wasn't put here
     */
    public static String getCacheURI(ImageView iv) {
        return ImageLoader.getInstance().getLoadingUriForView(iv);
    }

    public static void displayImage(String uri, ImageView iv, DisplayImageOptions options) {
        displayImage(uri, iv, options, null);
    }

    /**
     * A null listener means no loading callbacks are delivered.
     */
    public static void displayImage(String uri, ImageView iv, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(uri, iv, options, imageLoadingListener);
    }

    public static DisplayImageOptions getDefaultOptions() {
        return getDefaultBuilder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .displayer(new FadeInBitmapDisplayer(FADE_IN_DURATION))
                .build();
    }

    public static DisplayImageOptions getRoundedOptions() {
        return getDefaultBuilder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .displayer(new RoundedBitmapDisplayer(CORNER))
                .build();
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost of
     * alpha; each caller adds its own stubs and displayer.
     */
    private static DisplayImageOptions.Builder getDefaultBuilder() {
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    /**
     * Paired with resumeLoad; loads queued while paused wait until resumed.
     */
    public static void pauseLoad() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoad() {
        ImageLoader.getInstance().resume();
    }

    /**
     * Create {@code DisplayImageOptions} for displaying images
     *
     * @param stubImageRes resource id of image, which will be shown if image hasn't been downloaded
     * @return setup {@code DisplayImageOptions}
     */
    public static DisplayImageOptions createSimpleOptions(int stubImageRes) {
        return getDefaultBuilder()
                .showImageOnLoading(stubImageRes)
                .showImageForEmptyUri(stubImageRes)
                .build();
    }

    /**
     * Create {@code DisplayImageOptions} for displaying images
     *
     * @param stubImageRes       resource id of image, which will be shown if image hasn't been downloaded
     *                           if {@code NO_IMAGE} then don't show stub image
     * @param stubEmptyImageRes resource id of image, which will be shown if Uri has wrong param
     * @return setup {@code DisplayImageOptions}
     */
    public static DisplayImageOptions createSimpleOptions(int stubImageRes, int stubEmptyImageRes) {
        // NO_IMAGE (-1) leaves the matching stub unset, so nothing is shown in that state.
        DisplayImageOptions.Builder builder = getDefaultBuilder();
        if (stubImageRes != NO_IMAGE) {
            builder.showImageOnLoading(stubImageRes);
        }
        if (stubEmptyImageRes != NO_IMAGE) {
            builder.showImageForEmptyUri(stubEmptyImageRes);
        }
        return builder.build();
    }

    // roundRadius is given in dp
    public static DisplayImageOptions createRoundOptions(int stubImageRes, int roundRadius) {
        // The radius is converted from dp to pixels with the app's display density; for example 4
        // dp at density 2.0 gives 8 px, truncated to int.
        return getDefaultBuilder()
                .showImageOnLoading(stubImageRes)
                .showImageForEmptyUri(stubImageRes)
                .displayer(new RoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, roundRadius, AppApplication.getAppResources().getDisplayMetrics())))
                .build();
    }
}
