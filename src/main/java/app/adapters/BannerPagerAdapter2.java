/*
 * Builds the pages of a banner carousel from a JSON array, one page per banner object.
 * instantiateItem inflates either a fixed layout or a configurable one. It then picks a binder by
 * the banner's "tempId": bindVideoBanner or bindOfferBanner. Video pages get fullscreen buttons
 * that rotate the activity, change how the window treats system bars and resize the CustomBanners
 * view, keeping the old height in savedHeight between entering and leaving. Offer pages attach the
 * shared click listener and tag views with their JSON object so the listener can tell which banner
 * was tapped.
 */
package app.adapters;

import app.core.SecurePrefs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomBanners;
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerPagerAdapter2 extends PagerAdapter {

    private final Context context;
    /**
     * The carousel this adapter fills; bindVideoBanner uses this field to control auto scroll and
     * resize it, while instantiateItem and bindOfferBanner shadow the name with the inflated page.
     */
    private final CustomBanners bannerView;
    /**
     * Layout for dynamic pages; -1 selects new_banner_item.
     */
    private final int layoutId;
    private final int densityDpi;
    private JSONArray banners = new JSONArray();
    private View.OnClickListener clickListener = null;
    /**
     * Height captured when fullscreen is entered; zero until then, and on exit a value of zero or
     * less falls back to scaleToScreen(187).
     */
    private int savedHeight;
    /**
     * Stays null when no CustomBanners is passed in; scaleToScreen then returns 0.
     */
    private Activity activity;
    private boolean simpleLayout;

    public BannerPagerAdapter2(Context context, int layoutId, CustomBanners banner, boolean simpleLayout) {
        this.context = context;
        this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        this.layoutId = layoutId;
        bannerView = banner;
        this.simpleLayout = simpleLayout;
        if(banner!=null)
            activity = banner.getActivity();
    }

    @Override
    public int getCount() {
        return banners.length();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so a new banner list replaces the old pages.
        return POSITION_NONE;
    }

    /**
     * A null list becomes an empty one so getCount can call length directly. The pager is not
     * notified here; callers call notifyDataSetChanged for the change to show.
     */
    public void setBanners(JSONArray banners) {
        if (banners == null) {
            this.banners = new JSONArray();
        } else {
            this.banners = banners;
        }
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // simple banner layout
        if(this.simpleLayout) {
            // The simple layout is added with no binding, so it shows banner_item as inflated
            // whatever the banner data holds.
            View bannerView = View.inflate(context, R.layout.banner_item, null);
            container.addView(bannerView);
            return bannerView;
        }
        // dynamic banner layout
        View bannerView = View.inflate(context, layoutId== -1 ? R.layout.new_banner_item : layoutId, null);

        try {
            View imgContainer = bannerView.findViewById(R.id.login_bg);
            ImageView dynamicBanner = bannerView.findViewById(R.id.dynamicBannerImage);
            View videoView = bannerView.findViewById(R.id.offerVideoLayout);
            // getJSONObject throws for an out-of-range position or a non-object entry; the catch
            // below logs it.
            JSONObject banner = banners.getJSONObject(position);

            // A missing tempId defaults to 10, which is not 11, so such banners are bound as
            // offers.
            int templateId = banner.optInt("tempId", 10);
            boolean isVideoTemplate = 11 == templateId;

            if (isVideoTemplate) {
                bindVideoBanner(imgContainer, dynamicBanner, videoView, banner);
            } else {
                bindOfferBanner(bannerView, banner);
            }
            // Added at index 0 only after binding finishes; if a step above throws, the error is
            // logged and the page is returned without being added.
            container.addView(bannerView, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
       return bannerView;
    }

    private void bindVideoBanner(
            View imgContainer,
            ImageView dynamicBanner,
            View videoView,
            JSONObject banner
    ) {
        dynamicBanner.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        imgContainer.setVisibility(View.GONE);

        CustomVideoPlayer built = videoView.findViewById(R.id.videoPlayer);
        String videoUrl = banner.optString("video_url").trim();
        built.setMediaUrl(videoUrl);

        // An autoplay value of "1" turns auto scroll on and then stops it, leaving the carousel
        // not scrolling.
        if ("1".equalsIgnoreCase(banner.optString("autoplay"))) {
            bannerView.setAutoScroll(true);
            bannerView.stopAutoScroll();
        }

        // Player options are applied only on first initialization; an already initialized player
        // keeps its earlier settings but still gets the new URL set above.
        if (!built.isInitialized()) {
            built.setControlsEnabled(false).setLooping(false).setMuted(false).initialize();
            if ("1".equalsIgnoreCase(banner.optString("autoplay"))) {
                bannerView.setAutoScroll(true);
                bannerView.stopAutoScroll();
            }
        }

        // Fullscreen toggle buttons
        ImageView fsDown = built.findViewById(R.id.builtin_fullscreen_icon_down);
        ImageView fsUp = built.findViewById(R.id.builtin_fullscreen_icon_up);

        // Hide both toggle buttons.
        fsDown.setVisibility(View.GONE);
        // Both fullscreen buttons start hidden; setupFullscreenToggle only swaps visibility
        // between the two inside their click handlers.
        fsUp.setVisibility(View.GONE);

        setupFullscreenToggle(fsDown, fsUp);

        built.prepare();
    }


    private void setupFullscreenToggle(ImageView fsDown, ImageView fsUp) {
        fsUp.setOnClickListener(v -> {
            // Entering fullscreen forces landscape and passes false to a Pelnora activity's two
            // callbacks. The window then draws behind system bars on API 30 and up, or older
            // versions hide the status bar with SYSTEM_UI_FLAG_FULLSCREEN.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if (activity instanceof Pelnora) {
                ((Pelnora) activity).onConnectionChecked(false);
                ((Pelnora) activity).onLocaleChecked(false);
            }

            final View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.getWindow().setDecorFitsSystemWindows(false);
            } else {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }

            if (bannerView != null) {
                // The current height is kept before being replaced by the int stored under "dw",
                // so leaving fullscreen can put it back.
                savedHeight = bannerView.getLayoutParams().height;
                bannerView.getLayoutParams().height =
                        SecurePrefs.getInstance(activity).getInt("dw");
            }

            fsUp.setVisibility(View.GONE);
            fsDown.setVisibility(View.VISIBLE);
        });

        fsDown.setOnClickListener(v -> {
            // Leaving fullscreen reverses the entry steps: portrait orientation, true to both
            // callbacks, and the default system bar handling.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ((Pelnora) activity).onConnectionChecked(true);
            ((Pelnora) activity).onLocaleChecked(true);

            final View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.getWindow().setDecorFitsSystemWindows(true);
            } else {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE
                );
            }

            if (bannerView != null) {
                ViewGroup.LayoutParams bvLp = bannerView.getLayoutParams();
                // Restores the saved height, or falls back to scaleToScreen(187) when no height
                // above zero was saved.
                bvLp.height = savedHeight > 0
                        ? savedHeight
                        : scaleToScreen(187);
            }

            fsUp.setVisibility(View.VISIBLE);
            fsDown.setVisibility(View.GONE);
        });
    }


    private void bindOfferBanner(View bannerView, JSONObject banner) {
        ImageView dynamicBanner = bannerView.findViewById(R.id.offerImage);
        // The container and the page root both get the same listener and the banner JSON as tag,
        // so a tap on either lets the listener read the banner object.
        bannerView.findViewById(R.id.container).setOnClickListener(this.clickListener);
        bannerView.findViewById(R.id.container).setTag(banner);

        TextView megaPrizeCount = bannerView.findViewById(R.id.megaPrizeCount);
        if (banner.has("megaPrizeCount")) {
            String prizeCount = banner.optString("megaPrizeCount");
            // The count shows only when the key is present, non-empty and not the literal text
            // "null"; for example {"megaPrizeCount": "null"} hides it.
            if (!TextUtils.isEmpty(prizeCount) && !"null".equalsIgnoreCase(prizeCount)) {
                megaPrizeCount.setVisibility(View.VISIBLE);
                megaPrizeCount.setText(prizeCount);
            } else {
                megaPrizeCount.setVisibility(View.GONE);
            }
        } else {
            megaPrizeCount.setVisibility(View.GONE);
        }

        TextView offerName = bannerView.findViewById(R.id.offername);
        View offerNameLayout = bannerView.findViewById(R.id.offerNameLayout);

        // The name row appears whenever a "confirmationmsgtype" key exists, whatever its value; on
        // 240 dpi screens the name gets 13sp text and padding given in pixels.
        if (banner.has("confirmationmsgtype")) {
            offerNameLayout.setVisibility(View.VISIBLE);
            offerName.setText(banner.optString("offername").trim());
            if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                offerName.setTextSize(13f);
                offerName.setPadding(10, 5, 10, 20);
            }
        } else {
            offerNameLayout.setVisibility(View.GONE);
        }

        String imageUrl = banner.optString("img");
        // An absolute http or https "img" is used first, otherwise a non-empty "image_icon"; if
        // neither applies the ImageView keeps its layout image. Both loads fall back to
        // ic_login_bg on error.
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            ImageLoader.loadImageWithError(context, imageUrl, dynamicBanner, R.drawable.ic_login_bg);
        } else {
            try {
                String iconUrl = banner.optString("image_icon");
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.loadImageWithError(context, iconUrl, dynamicBanner, R.drawable.ic_login_bg);
                }
            }
            catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        bannerView.setTag(banner);
        bannerView.setOnClickListener(clickListener);
    }

    /**
     * Scales a size meant for a 375 dp wide design to the screen width in pixels; the *100 and
     * /100 steps cancel out. Example: value 187, widthPixels 1080, density 3 gives 360 dp, then
     * 187/375 × 360 = 179.52 dp, then × 3 = 538.56, returned as 538. Returns 0 with no activity or
     * on any exception.
     */
    public int scaleToScreen(int value) {
        try {
            int out = 0;
            if (this.activity == null) return out;

            DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
            final double scale = dm.density;
            int width = dm.widthPixels;
            float baseWidth = 375f;
            double multi = (value / baseWidth);
            double appWidth = (width / scale);
            double newWidth = appWidth * (multi * 100) / 100f;
            out = (int) (newWidth * scale);
            return out;
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
