/*
 * Renders a numbered list of guide steps from a JSON array, each with an image, a title and a
 * description. setItems stores the array and redraws, and onBindViewHolder casts the holder and
 * calls bindGuide. bindGuide sizes the icon, writes the texts, offsets the divider and loads the
 * image. Any failure is logged and swallowed, so one bad entry leaves its row partly filled
 * instead of crashing.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import app.databinding.GuidelineBinding;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideAdapter extends RecyclerView.Adapter {

    Context context;
    Activity activity;
    private LayoutInflater inflater;
    private JSONArray items;

    /**
     * The context must be an Activity, since it is cast here and used for screen-width scaling;
     * any other Context throws ClassCastException.
     */
    public GuideAdapter(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    public void bindGuide(GuideViewHolder holder, int position) {

        try {

            JSONObject jsonObject = items.optJSONObject(position);

            holder.binding.icon.getLayoutParams().width = AppUtils.scaleForScreenWidth(90, activity);
            holder.binding.icon.getLayoutParams().height = AppUtils.scaleForScreenWidth(90, activity);

            // Steps are numbered from one: position 0 shows "1".
            holder.binding.subtitleText.setText(String.valueOf(position + 1));
            holder.binding.footerText.setText(jsonObject.optString("title"));
            holder.binding.titleText.setText(jsonObject.optString("desc"));

            ConstraintLayout.LayoutParams marginParams = (ConstraintLayout.LayoutParams) holder.binding.divider.getLayoutParams();
            // The divider's right margin is half the scaled icon size, so if the scaling call
            // returns 180 the margin is 90.
            marginParams.setMargins(0, 0, AppUtils.scaleForScreenWidth(90, activity) / 2, 0);
            holder.binding.divider.setLayoutParams(marginParams);

            String image = jsonObject.optString("image");
            ImageLoader.loadImageWithError(context, image, holder.binding.icon, R.drawable.ic_placeholder_img);

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        GuidelineBinding guidelineBinding = DataBindingUtil.inflate(inflater, R.layout.item_howitworks, parent, false);
        return new GuideViewHolder(guidelineBinding);
    }

    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGuide((GuideViewHolder) holder, position);
    }

    public class GuideViewHolder extends RecyclerView.ViewHolder {

        GuidelineBinding binding;

        public GuideViewHolder(GuidelineBinding b) {
            super(b.getRoot());
            binding = b;
        }

    }
}
