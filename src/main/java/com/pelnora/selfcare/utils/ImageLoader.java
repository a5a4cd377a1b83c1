/*
 * Loads remote, bundled and animated images into Android views through Glide, warms Glide's disk
 * cache from a JSON icon list, and writes bitmaps into the shared MediaStore images collection.
 * Most network loaders take the same path. The URL first goes through resolveIpDomain, then
 * through toGlideModel or toAuthGlideModel. A fresh animated ShimmerDrawable serves as the loading
 * placeholder, and a RequestListener stops its animation on success or failure. Those listeners
 * return false, so Glide still places the result or the error drawable into the target itself.
 * Most loaders catch and log every exception, so a failed setup leaves the view as it was instead
 * of throwing to the caller.
 */
package com.pelnora.selfcare.utils;


import app.core.PathTailRequest;
import app.core.SecurePrefs;
import app.core.AppDomains;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import androidx.core.util.Pair;

import java.io.File;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so it acts as a namespace and is never instantiated. The nested
 * MediaStoreSaver is the one inner type.
 */
public abstract class ImageLoader
{
    /**
     * Preloads every icon for the current operator type. The "pelnora" array is used for Pelnora
     * subscribers and "nonooredoo" for everyone else. A missing object, missing array or null
     * entry is skipped silently.
     */
    public static void preloadIcons(Context context, JSONObject jsonObject)
    {
        // Any exception from JSON access or from starting a preload is logged here, so a malformed
        // icon config never reaches the caller.
        try
        {
            if(jsonObject != null)
            {
                // Only one of the two arrays is read per call, chosen by the operator check. The
                // entries of the other array are not preloaded.
                JSONArray iconArray = AppUtils.isPelnoraOperator(context) ? jsonObject.optJSONArray("pelnora"): jsonObject.optJSONArray("nonooredoo");

                if(iconArray != null)
                {
                    for(int i = 0; i < iconArray.length(); i++)
                    {
                        JSONObject iconObject = iconArray.optJSONObject(i);
                        if(iconObject != null)
                        {
                            // optString returns an empty string for a missing key, so absent icons
                            // are skipped. An object holding only icon_en triggers one preload;
                            // one holding both keys triggers two.
                            if(!TextUtils.isEmpty(iconObject.optString("icon_mm")))
                                ImageLoader.preloadImage(context, iconObject.optString("icon_mm"));
                            if(!TextUtils.isEmpty(iconObject.optString("icon_en")))
                                ImageLoader.preloadImage(context, iconObject.optString("icon_en"));
                        }
                    }
                }
            }
        }
        catch(Exception e){ AppLogger.logException(e); }
    }

    public static Bitmap decodeBitmapFile(String filePath) {
        // A null or empty path returns null without touching the file system.
        // BitmapFactory.decodeFile also returns null for a file it cannot decode, so callers must
        // null-check either way. Without options the bitmap is decoded at full resolution.
        if(TextUtils.isEmpty(filePath))
            return null;
        return BitmapFactory.decodeFile(filePath);
    }

    private static Object toGlideModel(String iconPath)
    {
        if (iconPath.startsWith("http") || iconPath.startsWith("https"))
        {
            return new PathTailRequest(iconPath);
        }
        return iconPath;
    }

    /**
     * Splits remote and local paths in the same way as toGlideModel, but remote requests also
     * carry an X-IMI-OAUTH header. Its value is read from SecurePrefs through AppUtils.appContext
     * when the model is built, so a token stored later only applies to requests built after that.
     */
    private static Object toAuthGlideModel(String iconPath)
    {
        if (iconPath.startsWith("http") || iconPath.startsWith("https"))
        {
            return new PathTailRequest(iconPath, new LazyHeaders.Builder().addHeader("X-IMI-OAUTH",
                            SecurePrefs.getInstance(AppUtils.appContext).getString("oauth")).build());
        }
        return iconPath;
    }

    /**
     * Almost every network loader calls this first, so changing the fixed flags passed to
     * resolveHostWithFallback changes the URL every one of them fetches. The exceptions are
     * loadImageMaybeResolved when resolveIp is false and loadResourceImage, which skip it. The URL
     * is logged before and after resolution, which makes the rewrite visible in the logs.
     */
    public static String resolveIpDomain(Context context, String baseUrl)
    {
        AppLogger.logInfo("Glide URL", "Glide URL: before IPDomain "+baseUrl);
        String url = AppDomains.getInstance().resolveHostWithFallback(context, baseUrl, false, false, true, false);
        AppLogger.logInfo("Glide URL", "Glide URL: after IPDomain "+url);
        return url;
    }

    /**
     * Returns a new ShimmerDrawable that is already animating. Each request gets its own instance,
     * so a listener stops only the shimmer of its own request. Callers set the circular or corner
     * shape after this returns.
     */
    private static ShimmerDrawable newRequestOptions() {
        ShimmerDrawable d = new ShimmerDrawable();
        d.startAnimation();
        return d;
    }

    /**
     * Reads the logo path from one of two preference keys chosen by isGold. A path ending in
     * ".json" is played as a Lottie animation; any other path is loaded as an image or GIF. An
     * empty path falls back to a bundled drawable. For gold, a failed remote load shows
     * app_logo_pink, while no configured path shows app_logo.
     */
    public static void setAppLogo(boolean isGold, LottieAnimationView logoImage, Context context)
    {
        String iconPath;

        if(isGold)
            iconPath = SecurePrefs.getInstance(context).getString("appLogo");
        else
            iconPath = SecurePrefs.getInstance(context).getString("loginLogo");

        AppLogger.logInfo("APP LOGO", "APP LOGO: isGold: "+isGold +", isGold: "+iconPath);

        if(!TextUtils.isEmpty(iconPath))
        {
            if(iconPath.endsWith(".json"))
            {
                // The second argument is the composition cache key. Using the URL lets repeated
                // calls for the same URL reuse the cached animation.
                logoImage.setAnimationFromUrl(iconPath, iconPath);
                // On failure the throwable is logged and playAnimation is still called, so the
                // view plays whatever composition it already holds.
                logoImage.setFailureListener(throwable -> {
                    logoImage.playAnimation();
                    AppLogger.logThrowable(throwable);
                });
            }
            else
            {
                // Goes through loadImageOrGif, which resolves the domain itself and plays a GIF
                // logo once.
                if(isGold)
                    ImageLoader.loadImageOrGif(context, iconPath, logoImage, R.drawable.app_logo_pink);
                else
                    ImageLoader.loadImageOrGif(context, iconPath, logoImage, R.drawable.ic_pelnora_logo);
            }
        }
        else
        {
            // With no configured path, the bundled logo is set through Glide. This also replaces
            // any Glide request still pending on the view.
            if(isGold)
                ImageLoader.loadResourceImage(context, logoImage, R.drawable.app_logo);
            else
                ImageLoader.loadResourceImage(context, logoImage, R.drawable.ic_pelnora_logo);
        }
    }

    /**
     * An empty URL sets the placeholder directly and returns before Glide is involved. Otherwise a
     * circular shimmer shows while the image loads, and placeHolder is also used as the error
     * drawable.
     */
    public static void loadImageOrPlaceholder(Context context,
                                              String url,
                                              ImageView imageView,
                                              int placeHolder) {
        try {
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(placeHolder);
                return;
            }
            url = resolveIpDomain(context, url);
            ShimmerDrawable shimmer = newRequestOptions();
            // Circular, unlike the rectangular shimmer used by the other shimmer loaders in this
            // class.
            shimmer.setCircular(true);

            // Glide.with(context) ties the request to that context's lifecycle, so the load is
            // cancelled when the owning screen is destroyed.
            Glide.with(context)
                    .load(toGlideModel(url))
                    .placeholder(shimmer)
                    .error(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            // Both callbacks stop the shimmer, so it never keeps animating after
                            // Glide replaces it. Returning false lets Glide go on to set the image
                            // or the error drawable.
                            shimmer.stopAnimation();
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * download() fetches the source bytes into Glide's disk cache and yields a File. submit() runs
     * the request with no view attached, so a later load of the same URL can be served from disk.
     * There is no empty-URL check here; preloadIcons filters empty values before calling.
     */
    public static void preloadImage(Context context, String url) {
        try {
            url = resolveIpDomain(context, url);

            Glide.with(context)
                    .download(toGlideModel(url))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onResourceReady(File resource, Object model,
                                                       Target<File> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            // Returning true marks the result as handled, so Glide does not pass
                            // it on to the target. Nothing keeps the returned future, so the
                            // cached file is the only lasting effect.
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<File> target, boolean isFirstResource) {
                            // Failure is passed on without logging, so a failed preload is silent.
                            return false;
                        }
                    })
                    .submit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Uses submit() instead of into(), so Glide does not manage the view. The drawable is applied
     * as the view's background from the listener, which lets this work for any View, not only an
     * ImageView.
     */
    public static void setBackgroundImage(Context context, String url,
                                          int backgroundImage, final View imageView) {
        try {
            url = resolveIpDomain(context, url);
            ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);
            Glide.with(context)
                    .load(toGlideModel(url))
                    .placeholder(shimmer)
                    .error(backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(final Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // View methods must run on the UI thread, and callbacks from a
                            // submitted request are not guaranteed to arrive there, so the update
                            // is posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    if(shimmer != null)
                                        shimmer.stopAnimation();

                                    // A background drawable is stretched to the view's bounds, so
                                    // the image's aspect ratio is not kept.
                                    imageView.setBackground(drawable);
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logInfo("In UnlockImage", "In UnlockImage onLoadFailed::");
                            // On failure only the shimmer is stopped, and the view's background is
                            // left unchanged.
                            if(shimmer != null)
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    shimmer.stopAnimation();
                                });
                            return false;
                        }
                    })
                    .submit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Every call fetches again, with no placeholder and no error drawable. This suits images that
     * change under the same URL.
     */
    public static void loadImageNoCache(Context context, String url, ImageView imageView) {
        try {
            url = resolveIpDomain(context, url);
            Glide.with(context)
                    .load(toGlideModel(url))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * An empty URL shows errorResId at once. Otherwise the load behaves like
     * loadImageOrPlaceholder, with a rectangular shimmer and the memory-saving decode options.
     */
    public static void loadImageWithError(Context context, String url, ImageView imageView, int errorResId) {
        try {
            if(TextUtils.isEmpty(url)){
                imageView.setImageResource(errorResId);
                return;
            }

            url = resolveIpDomain(context, url);
            final ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);

            Glide.with(context)
                    .load(toGlideModel(url))
                    .placeholder(shimmer)
                    .error(errorResId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            shimmer.stopAnimation();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The only shimmer loader that sends the OAuth header, and the only one where the caller
     * chooses the disk cache strategy. There is no empty-path shortcut before the request is
     * built.
     */
    public static void loadImageWithTransform(Context context, final String imagePath,
                                              final ImageView imageView,
                                              int placeHolder,
                                              DiskCacheStrategy diskCacheStrategy) {
        try {
            String url = resolveIpDomain(context, imagePath);
            final ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);

            Glide.with(context)
                    .load(toAuthGlideModel(url))
                    .placeholder(shimmer)
                    .error(placeHolder)
                    .diskCacheStrategy(diskCacheStrategy)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (shimmer != null)
                                shimmer.stopAnimation();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (shimmer != null)
                                shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * When resolveIp is false, the URL reaches Glide exactly as given. This is for callers that
     * already hold a resolved URL.
     */
    public static void loadImageMaybeResolved(Context context, String url, ImageView imageView, int placeholder, boolean resolveIp) {
        try {
            if (resolveIp) url = resolveIpDomain(context, url);
            final ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);

            Glide.with(context)
                    .load(toGlideModel(url))
                    .placeholder(shimmer)
                    .error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override public boolean onResourceReady(Drawable r, Object m, Target<Drawable> t, DataSource d, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                        @Override public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> t, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The drawable is shown as the TextView's left compound drawable. Glide decodes for 100×100
     * pixels because a CustomTarget has no view to measure. With intrinsic bounds, the drawable's
     * own size sets how large it appears.
     */
    public static void setTextViewDrawable(Context context, String url, final TextView textView, int placeHolder) {
        try {
            url = resolveIpDomain(context, url);
            final ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);

            Glide.with(context)
                    .load(toGlideModel(url))
                    .placeholder(shimmer)
                    .error(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override public boolean onResourceReady(Drawable r, Object m, Target<Drawable> t, DataSource d, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                        @Override public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> t, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(new CustomTarget<Drawable>(100, 100) {
                        @Override
                        public void onResourceReady(Drawable resource,
                                      Transition<? super Drawable> transition) {
                            // Replaces any existing compound drawables. The top, right and bottom
                            // slots are set to null.
                            applyDrawable(resource, transition);
                        }

                        private void applyDrawable(Drawable drawable,
                                                   Transition<? super Drawable> transition) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // Glide calls this when the request is cleared, for example when the
                            // lifecycle ends. The loaded drawable must not stay in use after that,
                            // so it is swapped for the placeholder, which may be null and then
                            // leaves no left drawable.
                            textView.setCompoundDrawablesWithIntrinsicBounds(placeholder, null, null, null);
                        }
                    });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Loads with the OAuth header and crops the result to a circle, using the same resource as
     * both placeholder and error drawable. An empty path shows that resource without a request.
     */
    public static void loadAuthImage(Context context, String iconPath, ImageView imageView, int placeholder) {
        try {
            if(TextUtils.isEmpty(iconPath)){
                imageView.setImageResource(placeholder);
                return;
            }
            iconPath = resolveIpDomain(context, iconPath);

            Glide.with(context)
                    .load(toAuthGlideModel(iconPath))
                    .placeholder(placeholder)
                    .circleCrop()
                    .error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The argument placeholder is used only for an empty path and as the error drawable. While
     * loading, app_logo_pink is always shown.
     */
    public static void loadImageFixedPlaceholder(Context context, String iconPath, ImageView imageView,
                                          int placeholder) {
        try {
            if(TextUtils.isEmpty(iconPath)){
                imageView.setImageResource(placeholder);
                return;
            }
            iconPath = resolveIpDomain(context, iconPath);
            final ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);
            Glide.with(context)
                    .load(toGlideModel(iconPath))
                    .placeholder(R.drawable.app_logo_pink)
                    .error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .addListener(new RequestListener<Drawable>() {
                        @Override public boolean onResourceReady(Drawable r, Object m,
                                                                 Target<Drawable> t, DataSource d, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                        @Override public boolean onLoadFailed(GlideException e, Object m,
                                                              Target<Drawable> t, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * =============================================================
     * IMAGE METHODS
     * =============================================================
     */

    public static void playLottieFromUrl(Context context, String lottieUrl) {
        // Returns without doing anything when the context is null or the URL is empty.
        if (context == null || TextUtils.isEmpty(lottieUrl))
            return;
        // Create a LottieAnimationView programmatically
        LottieAnimationView lottieView = new LottieAnimationView(context);
        // Set Lottie animation from URL
        lottieView.setAnimationFromUrl(lottieUrl);
        // Listen for loading events
        lottieView.addLottieOnCompositionLoadedListener(composition -> {
            // Playback starts only once the composition has loaded, because the view has nothing
            // to animate before that.
            lottieView.playAnimation();
            AppLogger.logInfo("Lottie", "Animation fully loaded and ready to play.");
        });
        // The failure is only logged, and playAnimation is still called on whatever composition
        // the view holds.
        lottieView.setFailureListener(throwable -> {
            AppLogger.logInfo("throwable", ""+throwable);
            lottieView.playAnimation();
        });
    }

    /**
     * The branch is chosen by the extension of the resolved URL. "a.gif" or "a.GIF" is played
     * once, while "a.Gif" or "a.gif?v=2" takes the plain branch, where Glide still decodes the
     * content but no loop count is set. An empty path shows the placeholder without a request.
     */
    public static void loadImageOrGif(Context context, String imagePath, ImageView imageView, int placeholder) {
        try {
            if(TextUtils.isEmpty(imagePath)){
                imageView.setImageResource(placeholder);
                return;
            }
            imagePath = resolveIpDomain(context, imagePath);

            if(imagePath.endsWith(".gif")||imagePath.endsWith(".GIF")){
                Glide.with(context)
                        .load(toGlideModel(imagePath))
                        .error(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new DrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                playGif(resource, transition);
                            }
                            private void playGif(Drawable drawable, Transition<? super Drawable> transition) {
                                if(drawable instanceof GifDrawable) {
                                    GifDrawable gifDrawable = (GifDrawable) drawable;
                                    // A loop count of 1 plays the animation a single time.
                                    gifDrawable.setLoopCount(1);
                                    gifDrawable.start();
                                }
                                // The superclass sets the drawable on the ImageView. Drawables
                                // that are not GIFs pass straight through unchanged.
                                super.onResourceReady(drawable, transition);
                            }
                        });
            } else{
                Glide.with(context)
                        .load(toGlideModel(imagePath))
                        .error(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Going through Glide instead of setImageResource also clears any request still pending on
     * this view. Without that, a late network result could overwrite the resource.
     */
    public static void loadResourceImage(Context context, ImageView imageView, int resId) {
        try {
            Glide.with(context)
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void loadBlurredImage(Context context, String iconPath, ImageView imageView, int placeHolder) {
        try {
            iconPath = resolveIpDomain(context, iconPath);
            final ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);
            // The same 20-pixel radius as the image transform below, so the loading shimmer has
            // the shape of the final image.
            shimmer.setCornerRadius(20);

            Glide.with(context)
                    .load(toGlideModel(iconPath))
                    .placeholder(shimmer)
                    .transform(new RoundedCorners(20))
                    .error(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override public boolean onResourceReady(Drawable r, Object m,
                                                                 Target<Drawable> t, DataSource d, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                        @Override public boolean onLoadFailed(GlideException e, Object m,
                                                              Target<Drawable> t, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Rounding here comes from the view, not from a Glide transform. A RoundedImageView gets a
     * radius of 40. Any other ImageView shows the loaded image with square corners, and only the
     * shimmer is rounded.
     */
    public static void loadRoundedImage(Context context, String iconPath, ImageView imageView, int placeHolder) {
        try{
            float cornerRadius = 40;
            iconPath = resolveIpDomain(context, iconPath);
            final ShimmerDrawable shimmer = newRequestOptions();
            shimmer.setCircular(false);
            shimmer.setCornerRadius(cornerRadius);

            if(imageView instanceof RoundedImageView){
                ((RoundedImageView)imageView).setCornerRadius(cornerRadius);
            }

            Glide.with(context)
                    .load(toGlideModel(iconPath))
                    .placeholder(shimmer)
                    .error(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override public boolean onResourceReady(Drawable r, Object m,
                                                                 Target<Drawable> t, DataSource d, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                        @Override public boolean onLoadFailed(GlideException e, Object m,
                                                              Target<Drawable> t, boolean f) {
                            if (shimmer != null) shimmer.stopAnimation();
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }


    /**
     * Holds the MediaStore write logic, and saveBitmapToGallery is its only caller in this class.
     */
    private static abstract class MediaStoreSaver {
        /**
         * The Pair carries the resolver and the row values built by the caller. The bitmap is
         * always written as PNG, whatever MIME type those values declare.
         */
        static String insertBitmap(Pair<ContentResolver, ContentValues> resolverAndValues, Bitmap bitmap) {
            ContentResolver resolver = resolverAndValues.first;
            ContentValues values = resolverAndValues.second;
            // Stays empty when the insert returns no Uri or when any step throws. Callers can
            // therefore treat an empty result as "not saved". The Uri string is recorded only
            // after the bitmap is written.
            String filename = "";
            Uri uri = null;
            try {
                // insert creates the gallery row first and returns its content Uri. The image
                // bytes are then written to that Uri through a stream.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    // try-with-resources closes the stream even when compress throws, which
                    // completes the write before the Uri is reported.
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        if (out != null) {
                            // PNG is lossless, so the quality value 100 is ignored for this
                            // format.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            filename = uri.toString();
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                filename = "";
                // Deletes the row created by insert, so a failed write does not leave an empty
                // entry in the gallery.
                if (uri != null) resolver.delete(uri, null, null);
            }

            return filename;
        }
    }

    /**
     * Returns the content Uri string of the new image, or an empty string when nothing was saved.
     * Called with "x.png" and "image/png" on Android 10 or later, the image lands under Pictures.
     * On older versions MediaStore picks the location.
     */
    public static String saveBitmapToGallery(ContentResolver resolver, Bitmap bitmap, String filename, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The RELATIVE_PATH column exists only from API 29, so earlier versions must not set
            // it.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        String filenameInserted = "";
        try {
            // insertBitmap already catches its own failures. This guard also covers anything
            // thrown outside that try, such as building the Pair, and keeps the empty-string
            // result in that case.
            filenameInserted = MediaStoreSaver.insertBitmap(new Pair<>(resolver, values), bitmap);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return filenameInserted;
    }


}
