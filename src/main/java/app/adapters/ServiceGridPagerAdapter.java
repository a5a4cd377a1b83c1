/*
 * Lays out service shortcuts as ViewPager pages. groups holds one JSON array per page, and each
 * page shows up to four items in one row. instantiateItem calls createPage, which builds the page
 * into the shared currentPage field, then adds and returns it. Each item is tagged with its JSON
 * object and wired to the shared click listener so a tap reports which service was chosen.
 */
package app.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceGridPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * A quarter of the given width, since a row holds four items.
     */
    private final int itemWidth;
    private JSONArray groups = new JSONArray();
    private LinearLayout currentPage = null;
    private View.OnClickListener itemClickListener;
    private final String languageCode;

    public ServiceGridPagerAdapter(Context context, int width) {
        this.context = context;
        this.itemWidth = (int) (width / 4);
        // The context must be a BaseActivity; its language code is read once and later decides
        // which part of a "##" title is shown.
        BaseActivity activity = (BaseActivity) context;
        languageCode = activity.getLanguage();
    }

    private int getSpacingPx(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float spacingDp = 20f;
        // Converts 20 dp to pixels; for example 480 dpi gives 20 × 3 = 60 px.
        return (int) (spacingDp * (densityDpi / 160f));
    }

    private void createPage(int position) {
        currentPage = new LinearLayout(context);
        currentPage.setOrientation(LinearLayout.HORIZONTAL);
        currentPage.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout rowLayout = new LinearLayout(context);
        try {
            JSONArray page = groups.getJSONArray(position);
            for (int index = 0; index < 4; index++) {
                // Stops after four items, or earlier when the page holds fewer.
                if (page.length() <= index) {
                    break;
                }

                JSONObject newObject = page.getJSONObject(index);
                View currentView = View.inflate(context, R.layout.service_grid_item, null);
                currentView.setOnClickListener(itemClickListener);
                currentView.setTag(newObject);
                String title = newObject.optString("servicename").trim();
                if (TextUtils.isEmpty(title)) {
                    title = newObject.optString("title").trim();
                }

                ((TextView) currentView.findViewById(R.id.text_label)).setText(context.getString(R.string.label_followed_by_space, title, " >"));

                // A title "A##B" shows B when the language code is "2"; otherwise the full title
                // set above, "##" included, stays.
                if (title.contains("##")) {
                    String[] names = title.split("##");
                    if (languageCode.equalsIgnoreCase("2")) {
                        ((TextView) currentView.findViewById(R.id.text_label)).setText(context.getString(R.string.label_followed_by_space, names[1], " >"));
                    }
                }

                ImageView icon = (ImageView) currentView.findViewById(R.id.service_icon);
                // Icons are square, item width minus spacing; for example width 1080 gives 270 px
                // items, and at 480 dpi icons of 270 − 60 = 210 px.
                int iconSize = itemWidth - getSpacingPx(context);

                icon.getLayoutParams().width = iconSize;
                icon.getLayoutParams().height = iconSize;

                String imageUrl = newObject.optString("img").trim();
                // Only values starting with "http" load, which covers "https" too; other icons
                // keep the layout image.
                if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                    ImageLoader.loadImageWithError(context, imageUrl, icon, R.drawable.ic_camera);
                }

                rowLayout.addView(currentView, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            currentPage.addView(rowLayout, rowLayoutParams);
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void clear() {
        groups = null;
        groups = new JSONArray();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Does not notify the pager; callers refresh it themselves.
     */
    public void setGroups(JSONArray groups) {
        this.groups = groups;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return this.groups.length();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes every page rebuild on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        createPage(position);
        container.addView(currentPage, 0);
        return currentPage;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state.
        return null;
    }
}
