/*
 * Binds a JSON array of banners to RecyclerView rows, each showing an image plus a localized title
 * and points text taken from the banner's "data" object. The hosting activity supplies the
 * image-loading context, the language code and the points string. setBanners and setClickListener
 * only store values, and rows pick them up the next time they are bound, so callers notify the
 * adapter themselves after changing data.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be set to null through setBanners, in which case getItemCount reports 0 and no row is
     * bound.
     */
    private JSONArray banners;
    private View.OnClickListener clickListener = null;
    private final com.pelnora.selfcare.Pelnora activity;

    public BannerAdapter2(com.pelnora.selfcare.Pelnora activity) {
        banners = new JSONArray();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if (null == banners) {
            return 0;
        }
        return banners.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.banner_item_layout, parent, false);
        return new BannerViewHolder(root);
    }

    public void setBanners(JSONArray banners) {
        this.banners = banners;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BannerViewHolder.
        bindBanner((BannerViewHolder) holder, position);
    }

    /**
     * Any exception, such as a position past the end of a replaced array, is logged, and the row
     * keeps whatever its recycled view showed before.
     */
    private void bindBanner(BannerViewHolder holder, int position) {
        try {
            JSONObject obj = banners.getJSONObject(position);
            String imageUrl = obj.optString("imageUrl");
            ImageLoader.loadImageWithError(activity,imageUrl,holder.bannerImage,R.drawable.dummy);
            JSONObject rewardObj = obj.optJSONObject("data");
            // The container carries three tags for the click listener: the offer id under type_id,
            // the whole banner under tag, and the displayed name as the plain tag, which is set
            // below.
            holder.container.setTag(R.id.type_id,obj.optString("offerid"));
            holder.container.setTag(R.id.tag,obj);
            // Without "data", the title and points views and the name tag are cleared.
            if (null != rewardObj) {

                // Language code "2" selects the nameMY fields. Any other value, including null,
                // falls back to nameEN.
                if("2".equalsIgnoreCase(activity.getLanguage())){
                    holder.titleView.setText(rewardObj.optString("nameMY"));
                    holder.container.setTag(rewardObj.optString("nameMY"));
                }else{
                    holder.titleView.setText(rewardObj.optString("nameEN"));
                    holder.container.setTag(rewardObj.optString("nameEN"));
                }
                holder.pointsView.setText(activity.getString(R.string.points, rewardObj.optString("points")));
            } else {
                holder.titleView.setText("");
                holder.pointsView.setText("");
                holder.container.setTag(null);
            }
            // The listener is read at bind time, so one set after binding reaches only rows bound
            // later.
            holder.container.setOnClickListener(this.clickListener);
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }

    }


    public void onPositionSelected(int position) {


    }

    public void onPositionChanged(int newPosition) {


    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView bannerImage;
        private final TextView pointsView;
        private final TextView titleView;
        private final View container;

        private BannerViewHolder(View cellView) {
            super(cellView);
            bannerImage = cellView.findViewById(R.id.icon);
            pointsView = cellView.findViewById(R.id.points);
            titleView = cellView.findViewById(R.id.label);
            container = cellView.findViewById(R.id.banner_container);
        }
    }
}
